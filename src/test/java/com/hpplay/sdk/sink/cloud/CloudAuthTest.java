/*
 * Checks the SDK's auth against the cloud the TV app points it at: the token and TID it keeps, the
 * push report root it moves to the cloud's root, and that a refused auth turns later casts away. A
 * second test checks the login report and the push reports a cast's start and stop produce.
 */
package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.store.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The SDK auth and data reports against the cloud stand-in the TV app points the SDK at. */
@RunWith(RobolectricTestRunner.class)
public class CloudAuthTest extends CastTestBase {

    @Test
    public void authKeepsTheTokenMovesTheRootsAndARefusalStopsCasts() throws Exception {
        waitFor(() -> heard("onAuthSDK 1"));
        Session session = Session.getInstance();
        // The token is expected as token-appId-uid; for example appId 100 and uid 7 give
        // token-100-7.
        assertEquals("token-" + session.mAppId + "-" + session.getUid(), session.mToken);
        assertEquals("tid-" + session.getUid(), session.mTID);
        assertEquals(tv.cloud.root + "/push?", CloudAPI.sReportPush);

        // Later auths are answered with 401 and this tip; the stop and restart below make the SDK
        // authenticate against them.
        tv.cloud.status = 401;
        tv.cloud.tip = "Service expired";
        tv.sdk.performAction(4099);
        waitFor(() -> heard("onStop"));
        tv.sdk.performAction(4098); // the restarted server authenticates again
        waitFor(() -> heard("onAuthSDK 2"));
        sender.close();
        // The sender reconnects to the port the restarted server reports.
        sender = new Sender(tv.serverInfo.serverPort);
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> "Service expired".equals(ShadowToast.getTextOfLatestToast()));
        // The refused auth shows its tip as a toast and opens no activity.
        assertTrue(tv.activities.isEmpty());
    }

    @Test
    public void loginAndTheCastsReportsReachTheCloud() throws Exception {
        waitFor(() -> tv.cloud.find("/loginr") != null);
        Session session = Session.getInstance();
        assertTrue(tv.cloud.find("/loginr").startsWith("/loginr?tid=" + session.mTID + "&u="));
        assertTrue(tv.cloud.find("/loginr").contains("&sc=" + session.mAppId + "&"));
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        sender.send("what=103 sessionID=s1 urlID=u1");
        // A push with sn=5 is waited on first; by then a push with sn=4, status=1, uri u1 and mt
        // 102 must also be recorded.
        waitFor(() -> tv.cloud.all().stream().anyMatch(r -> r.startsWith("/push?") && r.contains("sn=5")));
        assertTrue(tv.cloud.all().stream().anyMatch(r -> r.startsWith("/push?") && r.contains("sn=4")
                && r.contains("status=1") && r.contains("uri=u1") && r.contains("mt=102")));
    }
}
