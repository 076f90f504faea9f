package com.hpplay.sdk.sink.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pass-through messages from a sender, framed L[[[[[describe]]]]]LL[[[[[body]]]]]L. */
@RunWith(RobolectricTestRunner.class)
public class PassThroughTest extends CastTestBase {

    private void pass(String describe, String body) throws Exception {
        sender.send("pass p1 L[[[[[" + describe + "]]]]]LL[[[[[" + body + "]]]]]L");
    }

    @Test
    public void playerInfoIsKeptForItsUri() throws Exception {
        pass("{\"ver\":1,\"id\":1,\"handler\":2,\"manifestType\":1,\"cuid\":\"c1\"}",
                "{\"uri\":\"u-1\",\"vuuid\":\"vu1\",\"aes\":{\"mode\":1,\"key\":\"k\",\"iv\":\"i\"}}");
        waitFor(() -> Parser.getInstance().getPlayInfoBean("u-1") != null);
        PlayerInfoBean info = Parser.getInstance().getPlayInfoBean("u-1");
        assertEquals("vu1", info.vuuid);
        assertEquals("k", info.aes.key);
        assertNull(sender.find("_sendPassThroughData"));
    }
}
