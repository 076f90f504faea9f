/*
 * Sends framed pass-through messages through pass(describe, body) and checks what the receiver
 * does with each. A player-info body is stored by its uri. A connect (manifestType 4) gets an
 * answer, and a later message with an unknown handler gets an error reply. An app message reaches
 * an IPassCallback registered by setOption, and the TV app's answer, given to performAction, goes
 * back to the sender. Every check waits on the parser's state or on the sender's recorded lines,
 * because handling runs apart from the test thread.
 */
package com.hpplay.sdk.sink.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.store.Session;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pass-through messages from a sender, framed L[[[[[describe]]]]]LL[[[[[body]]]]]L. */
@RunWith(RobolectricTestRunner.class)
public class PassThroughTest extends CastTestBase {

    @Test
    public void playerInfoIsKeptForItsUri() throws Exception {
        // The first string is the describe header and the second the body. With handler 2 and
        // manifestType 1, the body is kept as player info under its uri, "u-1".
        pass("{\"ver\":1,\"id\":1,\"handler\":2,\"manifestType\":1,\"cuid\":\"c1\"}",
                "{\"uri\":\"u-1\",\"vuuid\":\"vu1\",\"aes\":{\"mode\":1,\"key\":\"k\",\"iv\":\"i\"}}");
        waitFor(() -> Parser.getInstance().getPlayInfoBean("u-1") != null);
        PlayerInfoBean info = Parser.getInstance().getPlayInfoBean("u-1");
        assertEquals("vu1", info.vuuid);
        assertEquals("k", info.aes.key);
        // Keeping player info answers nothing, so no _sendPassThroughData line may appear.
        assertNull(sender.find("_sendPassThroughData"));
    }

    @Test
    public void aConnectIsAnsweredAndAWrongHandlerGetsAnError() throws Exception {
        // The connect's reply is awaited before the bad message, so cuid c2 is already connected
        // when handler 9 arrives.
        pass("{\"ver\":1,\"id\":3,\"handler\":2,\"manifestType\":4,\"cuid\":\"c2\"}", "{\"sm\":\"phone\",\"plat\":1}");
        waitFor(() -> sender.find("_sendPassThroughData") != null);
        // Handler 9 is not handled; its reply is still a _sendPassThroughData line, told apart by
        // the text "wrong handler".
        pass("{\"ver\":1,\"id\":4,\"handler\":9,\"manifestType\":1,\"cuid\":\"c2\"}", "{}");
        waitFor(() -> sender.all().stream().anyMatch(line -> line.startsWith("_sendPassThroughData")
                && line.contains("wrong handler")));
    }

    @Test
    public void appMessagesReachTheTvAppAndItsAnswerGoesBack() throws Exception {
        final List<PassBean> received = new ArrayList<>();
        // setOption must accept the callback with 0; the callback only collects each message the
        // TV app is given.
        assertEquals(0, tv.sdk.setOption(393252, new IPassCallback() {
            @Override
            public void onReceivePassMessage(PassBean bean) {
                received.add(bean);
            }

            @Override
            public void onError(PassErrorBean bean) {
            }
        }));
        // The same cuid c3 connects first, so the app message below comes from a connected sender.
        pass("{\"ver\":1,\"id\":5,\"handler\":2,\"manifestType\":4,\"cuid\":\"c3\"}", "{\"sm\":\"phone\"}");
        // The appID is the receiver's own, read from Session, and the data object is what later
        // shows up in the callback's msg.
        pass("{\"ver\":1,\"id\":6,\"handler\":1,\"manifestType\":10000,\"cuid\":\"c3\"}",
                "{\"appID\":\"" + Session.getInstance().mAppId + "\",\"data\":{\"hello\":\"tv\"}}");
        waitFor(() -> !received.isEmpty());
        assertTrue(received.get(0).msg.contains("hello"));

        // The answer reuses the received passSessionID so it goes back to that sender; handler 1
        // and sourceAppID fill its In header.
        PassBean answer = new PassBean();
        answer.passSessionID = received.get(0).passSessionID;
        answer.msg = "{\"hello\":\"phone\"}";
        answer.in = new PassBean.In();
        answer.in.handler = 1;
        answer.in.sourceAppID = "app1";
        assertEquals(0, tv.sdk.performAction(24580, answer));
        // The body is matched two ways: with its quotes escaped inside a JSON string, or as plain
        // JSON.
        waitFor(() -> sender.all().stream().anyMatch(line -> line.startsWith("_sendPassThroughData")
                && line.contains("phone\\\"")) || sender.all().stream().anyMatch(line -> line.contains("\"hello\":\"phone\"")));
    }
}
