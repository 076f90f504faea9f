/*
 * Starts the reverse-control server through pass messages and checks its answer. A connect (4)
 * comes first, then message 11, whose answer carries status, ip and tcpChannelPort. One test
 * connects to the port it is told. The other holds the first port and the next two itself and
 * expects status -1.
 */
package com.hpplay.sdk.sink.reversecontrol;

import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;

/** Pass message 11 from a connected sender starts the reverse-control server and tells its port. */
@RunWith(RobolectricTestRunner.class)
public class ReverseControlTest extends CastTestBase {

    @Test
    public void reverseControlServerStartsAndTellsItsPort() throws Exception {
        pass(1, 4, "{\"sm\":\"phone\",\"plat\":1}");
        // The connect's reply is awaited before message 11, so the sender is connected when it
        // asks.
        waitFor(() -> sender.find("_sendPassThroughData") != null);
        pass(2, 11, "{\"touchEventType\":0}");
        waitFor(() -> sender.all().stream().anyMatch(l -> l.contains("tcpChannelPort")));
        String answer = sender.all().stream().filter(l -> l.contains("tcpChannelPort")).findFirst().get();
        assertTrue(answer.contains("{\"status\":0,\"ip\":\"127.0.0.1\""));
        // The port is cut out of the answer with a regex; for example,
        // ..."tcpChannelPort":5123,... gives 5123.
        int port = Integer.parseInt(answer.replaceAll(".*\"tcpChannelPort\":(\\d+).*", "$1"));
        new Socket("127.0.0.1", port).close(); // the server listens there; a refusal would throw
    }

    @Test
    public void reverseControlServerWhosePortsAreAllTakenTellsTheSenderItFailed() throws Exception {
        pass(1, 4, "{\"sm\":\"phone\",\"plat\":1}");
        waitFor(() -> sender.find("_sendPassThroughData") != null);
        // getPort gives the port the server starts from. The test binds it and the next two, so
        // none of these three is free when message 11 comes.
        int first = ReverseController.getInstance().getPort();
        try (ServerSocket a = new ServerSocket(first); ServerSocket b = new ServerSocket(first + 1);
             ServerSocket c = new ServerSocket(first + 2)) {
            pass(2, 11, "{\"touchEventType\":0}");
            waitFor(() -> sender.all().stream().anyMatch(l -> l.contains("tcpChannelPort")));
        }
        assertTrue(sender.all().stream().anyMatch(l -> l.contains("tcpChannelPort") && l.contains("\"status\":-1")));
    }
}
