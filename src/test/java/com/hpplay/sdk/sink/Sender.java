package com.hpplay.sdk.sink;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's part in tests: a line client of the engine stand-in's control port. Lines the
 * TV sends back are kept in order.
 */
public class Sender implements AutoCloseable {
    private final Socket socket;
    private final OutputStream out;
    private final List<String> received = new ArrayList<>();

    public Sender(int port) throws Exception {
        socket = new Socket("127.0.0.1", port);
        out = socket.getOutputStream();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (received) {
                        received.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void send(String line) throws Exception {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The first received line that starts with the prefix, or null. */
    public String find(String prefix) {
        synchronized (received) {
            for (String line : received) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        }
        return null;
    }

    /** How many received lines start with the prefix. */
    public long count(String prefix) {
        synchronized (received) {
            return received.stream().filter(line -> line.startsWith(prefix)).count();
        }
    }

    public List<String> all() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
