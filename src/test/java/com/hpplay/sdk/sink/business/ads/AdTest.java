/*
 * Drives cast ads against the fake cloud. Each test adds positions to tv.cloud.adPositions, casts,
 * and then checks both the ad views on the screen and the request paths the cloud recorded, such
 * as fetches, monitor show and end events, and reports. The first test walks through pre-roll,
 * pause and post-roll in order. The other two reuse playWithAdAsked and then test one ad's key or
 * pause handling. The session ID appears inside the ad IDs in the recorded paths (ads-s1-2 and so
 * on), which ties each assertion to its cast.
 */
package com.hpplay.sdk.sink.business.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.ads.controller.VideoPostADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.view.BackADView;
import com.hpplay.sdk.sink.business.ads.view.PauseADView;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** The ads the cloud lists: before the video, on pause and after it; none listed, the video plays at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class AdTest extends CastTestBase {

    @Test
    public void preRollPauseAndPostRollAdsShowAndAreReported() throws Exception {
        // Positions 2 and 12 are listed but not 1, so the first cast plays with no pre-roll, and
        // the creative fetch still goes out.
        tv.cloud.adPositions.addAll(Arrays.asList("2", "12"));
        cast("s0", 102, "http://video.example/first.mp4");
        waitFor(() -> sender.find("_start sessionID=s0") != null);
        assertNull(find(decor(), PicADController.class));
        assertNotNull(tv.cloud.find("/adEngine/fetchCreative"));
        sender.send("what=103 sessionID=s0 urlID=u1");
        // The first screen must be closing before the second cast, because the later wait expects
        // two entries in tv.activities.
        waitFor(() -> tv.activities.get(0).get().isFinishing());

        // Adding position 1 gives the next cast a pre-roll picture ad.
        tv.cloud.adPositions.add("1");
        cast("s1", 102, "http://video.example/movie.mp4");
        waitFor(() -> tv.activities.size() == 2 && find(decor(), PicADController.class) != null
                && find(decor(), PicADController.class).isShown());
        // There is no _start yet while the pre-roll is visible, so playback waits for the ad.
        assertNull(sender.find("_start sessionID=s1"));
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        // The pre-roll's end event is reported with its ad ID.
        waitFor(() -> tv.cloud.find("/admonitor?pos=1&cid=1&ads=ads-s1-1&event=end") != null);

        // The pause ad is asked for when the pre-roll ends; its answer is in before the viewer pauses.
        waitFor(() -> tv.cloud.all().stream().anyMatch(r -> r.contains(" adpos=2&") && r.contains("&s=s1&")));
        tv.pump(500);
        // The first centre press pauses and brings up the pause ad. The second, after the show
        // event, resumes playback.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> find(decor(), PauseADView.class).getVisibility() == View.VISIBLE);
        waitFor(() -> tv.cloud.find("/admonitor?pos=2&cid=2&ads=ads-s1-2&event=show") != null);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The viewer watches 30 s, the play time (the switches' pathAdTime) the post-roll ad needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Two backs leave the video, which brings up the post-roll controller.
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_BACK);
        waitFor(() -> find(decor(), VideoPostADController.class) != null);
        // Both the post-roll image fetch and its show event must be recorded. This show path
        // carries no cid or ads.
        waitFor(() -> tv.cloud.find("/img/ad12.png") != null && tv.cloud.find("/admonitor?pos=12&event=show") != null);
        // The pause ad from earlier must also appear in an /adreport request.
        assertTrue(tv.cloud.all().stream().anyMatch(r -> r.startsWith("/adreport") && r.contains("&ads=ads-s1-2&")));
    }

    @Test
    public void aSecondPauseFromThePhoneKeepsOnePauseAdOnScreen() throws Exception {
        playWithAdAsked("s2", "2");
        sender.send("what=102 sessionID=s2 urlID=u1");
        waitFor(() -> tv.cloud.find("/admonitor?pos=2&cid=2&ads=ads-s2-2&event=show") != null);
        sender.send("what=102 sessionID=s2 urlID=u1");
        // The repeated pause gets 1000 ms, enough time to add a second ad if it were going to.
        tv.pump(1000);
        PauseADView pauseAD = find(decor(), PauseADView.class);
        assertEquals(View.VISIBLE, pauseAD.getVisibility());
        // One child in the container means the repeated pause did not add another ad view.
        assertEquals(1, pauseAD.getADContainer().getChildCount());
    }

    @Test
    public void afterContinueOnTheExitAdBackLeavesTheVideo() throws Exception {
        playWithAdAsked("s3", "3");
        press(KeyEvent.KEYCODE_BACK);
        waitFor(() -> tv.cloud.find("/admonitor?pos=3&cid=3&ads=ads-s3-3&event=show") != null);
        // Continue (right of Exit) closes the exit ad; the next back goes to the player, not to the ad again.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> find(decor(), BackADView.class).getVisibility() != View.VISIBLE);
        press(KeyEvent.KEYCODE_BACK);
        // Checked right after the press with no wait, so the exit ad must not come back even
        // briefly.
        assertTrue(find(decor(), BackADView.class).getVisibility() != View.VISIBLE);
        press(KeyEvent.KEYCODE_BACK);
        // This back reaches the player and stops the cast.
        waitFor(() -> sender.find("_stop sessionID=s3") != null);
    }

    /** Casts a video with an ad listed at the position, and waits until the ad has been asked for. */
    private void playWithAdAsked(String sessionID, String position) throws Exception {
        tv.cloud.adPositions.add(position);
        cast(sessionID, 102, "http://video.example/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=" + sessionID) != null);
        // Matches on the adpos and s parameters including their delimiters, so adpos=2 cannot
        // match adpos=12.
        waitFor(() -> tv.cloud.all().stream().anyMatch(r -> r.contains(" adpos=" + position + "&") && r.contains("&s=" + sessionID + "&")));
        // The extra 500 ms lets the ad answer arrive before the caller's first key.
        tv.pump(500);
    }
}
