package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.BusinessActivity;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.Encode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** Cloud casting: messages the cloud pushes over the IM connection the SDK keeps with it. */
@RunWith(RobolectricTestRunner.class)
public class CloudCastTest extends CastTestBase {

    private boolean imSent(String text) {
        return tv.cloud.all().stream().anyMatch(r -> r.startsWith("IM ") && r.contains(text));
    }

    private boolean shown(Class<?> type) {
        return !tv.activities.isEmpty() && type.isInstance(tv.activities.get(tv.activities.size() - 1).get());
    }

    @Test
    public void aPushPlaysAPassIsParsedAndARejectStopsTheCast() throws Exception {
        tv.sdk.setOption(65543, 0, 100); // net casts: free mode
        waitFor(() -> imSent("\"type\":\"login\""));
        tv.cloud.imSend(0x020001FF, "{\"sid\":\"c1\",\"suid\":\"phone1\",\"uri\":\"u1\",\"mt\":\"102\","
                + "\"url\":\"http%3A%2F%2F127.0.0.1%3A9%2Fmovie.mp4\"}");
        waitFor(() -> shown(BusinessActivity.class));
        // The TV's play status goes back to the sender through the cloud: 0x020003FF, st 1 (started).
        waitFor(() -> imSent("\"action\":" + 0x020003FF + ",\"to\":\"phone1\"") && imSent("\\\"st\\\":\\\"1\\\""));

        // A pass message: the framed messages, listed in JSON, URL-encoded and XORed with the app secret.
        String pass = new JSONArray().put("L[[[[[{\"ver\":1,\"id\":1,\"handler\":2,\"manifestType\":1,\"cuid\":\"phone1\"}]]]]]L"
                + "L[[[[[{\"uri\":\"u1\",\"vuuid\":\"vu1\"}]]]]]L").toString();
        String pc = Encode.encode(URLEncoder.encode(pass, "utf-8"), Session.getInstance().mAppSecret);
        tv.cloud.imSend(0x020017FF, new JSONObject().put("pc", pc).toString());
        waitFor(() -> Parser.getInstance().getPlayInfoBean("u1") != null);

        tv.cloud.imSend(0x020014FF, "{\"allowcast\":0,\"reason\":\"Not in this room\"}");
        waitFor(() -> shown(TipActivity.class));
        assertTrue(!viewsWithText(screen().getWindow().getDecorView(), "Not in this room").isEmpty());
        waitFor(() -> imSent("\\\"st\\\":\\\"3\\\""));
    }
}
