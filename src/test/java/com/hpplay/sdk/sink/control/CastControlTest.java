/*
 * Checks that each cast is reported to /CastMgr with its session, plays when allowed, and when
 * castRefusal is set shows the reason in a tip activity and is stopped without starting.
 */
package com.hpplay.sdk.sink.control;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.TipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cast control: the cloud's verdict on each cast (/CastMgr) lets it play or refuses it with a tip. */
@RunWith(RobolectricTestRunner.class)
public class CastControlTest extends CastTestBase {

    @Test
    public void anAllowedCastPlaysAndARefusedOneShowsTheReason() throws Exception {
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        assertTrue(tv.cloud.find("/CastMgr").contains("s=s1"));

        // Set between casts, so the refusal reaches only s2; s1 has already started.
        tv.cloud.castRefusal = "Not licensed here";
        cast("s2", 102, "http://127.0.0.1:9/other.mp4");
        waitFor(() -> tv.activities.get(tv.activities.size() - 1).get() instanceof TipActivity);
        assertTrue(!viewsWithText(screen().getWindow().getDecorView(), "Not licensed here").isEmpty());
        waitFor(() -> sender.find("_stop sessionID=s2") != null);
        assertNull(sender.find("_start sessionID=s2"));
    }
}
