/*
 * Opens a socket to the telecontrol port read from the engine's info line and writes raw frames: a
 * 4-byte big-endian length that counts itself, one type byte, then arguments. A daemon reader
 * thread splits the TV's replies the same way into replies. A callback set with option 393299
 * records each command the TV app hears in heard, as the type or as type=first argument. The first
 * test follows pause, play, volume, seek, progress and rate through a cast video. The second sends
 * one text frame across two writes.
 */
package com.hpplay.sdk.sink.telecontrol;

import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A remote on the telecontrol port: frames of int length, type byte and arguments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class TelecontrolTest extends CastTestBase {
    /**
     * heard is filled by the callback and replies by the reader thread, and each is read and
     * written only while holding its own lock.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<byte[]> replies = new ArrayList<>();

    /**
     * Looks for a reply whose first byte is type and whose next bytes equal values, each narrowed
     * to a byte. For example, replied(76, 0, 0, 0xea, 0x60) matches a frame starting 76, 0, 0,
     * -22, 96, the int 60000 in big-endian order.
     */
    private boolean replied(int type, int... values) {
        synchronized (replies) {
            return replies.stream().anyMatch(r -> {
                if (r[0] != type) {
                    return false;
                }
                for (int i = 0; i < values.length; i++) {
                    // The cast makes 0xea compare as the signed byte -22 that the array holds.
                    if (r[1 + i] != (byte) values[i]) {
                        return false;
                    }
                }
                return true;
            });
        }
    }

    @Test
    public void remoteCommandsActOnTheVideoAndReachTheTvApp() throws Exception {
        // The callback records msgType alone when no arguments came, and otherwise adds =in[0], as
        // in "13=40".
        tv.sdk.setOption(393299, (ITelecontrolCallBack) device -> {
            synchronized (heard) {
                heard.add(device.msgType + (device.in == null ? "" : "=" + device.in[0]));
            }
        });
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        sender.send("info");
        waitFor(() -> sender.find("info ") != null);
        // The port is cut from the info line by regex; for example, ...teleControlPort=5124 ...
        // gives 5124.
        int port = Integer.parseInt(sender.find("info ").replaceAll(".*teleControlPort=(\\d+).*", "$1"));

        try (Socket remote = new Socket("127.0.0.1", port)) {
            DataOutputStream out = new DataOutputStream(remote.getOutputStream());
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(remote.getInputStream());
                    while (true) {
                        // The length counts its own four bytes, so the rest of the frame is length
                        // minus 4. For example, 0,0,0,5 leaves 1 byte, the type.
                        byte[] frame = new byte[in.readInt() - 4];
                        in.readFully(frame);
                        synchronized (replies) {
                            replies.add(frame);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // As a daemon, a reader blocked on readInt cannot keep the JVM alive. Closing the
            // socket at the end of the try makes its read throw, and that ends the loop.
            reader.setDaemon(true);
            reader.start();

            // Length 5 is the 4 length bytes plus the type byte 5, with no arguments.
            out.write(new byte[]{0, 0, 0, 5, 5}); // pause
            waitFor(() -> sender.find("_pause sessionID=s1") != null);
            out.write(new byte[]{0, 0, 0, 5, 4}); // play
            waitFor(() -> sender.count("_start sessionID=s1") > 1);
            // Length 6 is type 13 plus one argument byte, 40.
            out.write(new byte[]{0, 0, 0, 6, 13, 40}); // volume 40 %
            waitFor(() -> replied(69)); // the TV reports its new volume back
            // Length 9 is type 10 plus a 4-byte big-endian int, 0x7530 = 30000.
            out.write(new byte[]{0, 0, 0, 9, 10, 0, 0, 0x75, 0x30}); // seek to 30 000 ms
            waitFor(() -> sender.find("_seekComplete sessionID=s1") != null);
            out.write(new byte[]{0, 0, 0, 5, 24}); // progress: duration 60 000 ms, then position
            // Only the first four argument bytes are checked, so the position after them may be
            // any value.
            waitFor(() -> replied(76, 0, 0, 0xea, 0x60));
            // rate step 4 is 1.5x; the speed itself needs the IJK player, which has no native library here
            out.write(new byte[]{0, 0, 0, 6, 18, 4});
            waitFor(() -> {
                synchronized (heard) {
                    return heard.contains("18=1.5");
                }
            });
        }
        synchronized (heard) {
            // Besides the rate, the TV app heard pause, play, the volume with 40, the seek with
            // 30000, and the progress request.
            assertTrue(heard.containsAll(List.of("5", "4", "13=40", "10=30000", "24")));
        }
    }

    @Test
    public void aTextArrivingInTwoPiecesIsReadWhole() throws Exception {
        tv.sdk.setOption(393299, (ITelecontrolCallBack) device -> {
            synchronized (heard) {
                heard.add(device.msgType + (device.in == null ? "" : "=" + device.in[0]));
            }
        });
        sender.send("info");
        waitFor(() -> sender.find("info ") != null);
        int port = Integer.parseInt(sender.find("info ").replaceAll(".*teleControlPort=(\\d+).*", "$1"));

        try (Socket remote = new Socket("127.0.0.1", port)) {
            OutputStream out = remote.getOutputStream();
            // Length 16 covers 4 length bytes, type 3 and 11 text bytes, but only 5 of those text
            // bytes go out here, so the reader must wait for the rest.
            out.write(new byte[]{0, 0, 0, 16, 3, 'h', 'e', 'l', 'l', 'o'}); // the text "hello world", its first piece
            out.flush();
            // The pump between writes lets the TV read the first piece on its own before the rest
            // arrives.
            tv.pump(300);
            out.write(" world".getBytes(StandardCharsets.UTF_8));
            // A pause frame right behind the text checks that the text's end is found by its
            // length and that the next frame is read from there.
            out.write(new byte[]{0, 0, 0, 5, 5}); // then pause
            waitFor(() -> {
                synchronized (heard) {
                    return heard.contains("5");
                }
            });
        }
        synchronized (heard) {
            // The text is heard once, whole, as "3=hello world", not as two pieces.
            assertTrue(heard.contains("3=hello world"));
        }
    }
}
