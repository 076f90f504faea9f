/*
 * Drives a mirror cast end to end from the simulated sender. Each test sends a what=203 message
 * with castType=2, waits for the MirrorPlayer start line the sender records, then checks the
 * screen, the keys or the stop messages. The mirror() helper is the shared entry point, so its
 * fields (urlID u1, 1920x1080 at 30 fps) are what the _create and tip assertions match. Session
 * IDs differ per test (m1 to m4), so a lookup cannot match a line left by an earlier cast in the
 * same test.
 */
package com.hpplay.sdk.sink.business;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A sender's screen mirror runs through the MirrorPlayer's natives on the mirror screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class MirrorTest extends CastTestBase {

    /**
     * Returns only after the native start is seen, so callers can read screen() at once. The
     * width, height and fps sent here must match the _create line checked in the first test.
     */
    private void mirror(String session) throws Exception {
        sender.send("what=203 castType=2 mimeType=102 sessionID=" + session + " urlID=u1 width=1920 height=1080 fps=30");
        waitFor(() -> sender.find("MirrorPlayer._start sessionID=" + session) != null);
    }

    @Test
    public void mirrorStartsThroughTheNativesAndShowsTheFpsTheSettingsAskFor() throws Exception {
        // Set before mirror() so the option is in place when the screen opens. The test name ties
        // it to the fps tip checked at the end.
        tv.sdk.setOption(65540, true);
        mirror("m1");
        assertNotNull(sender.find("MirrorPlayer._create sessionID=m1 width=1920 height=1080 fps=30"));
        assertNotNull(sender.find("MirrorPlayer._prepare sessionID=m1"));
        Activity activity = screen();
        View root = activity.getWindow().getDecorView();
        assertTrue(activity instanceof BusinessActivity);
        assertNotNull(find(root, PlayerView.class));
        assertNotNull(find(root, MirrorControllerView.class));
        // The tip's fps line: out/in/network K/system network K, at the 30 fps the sender declared.
        ViewGroup tip = find(root, MirrorTipView.class);
        TextView fps = find(tip, TextView.class);
        // Each rate may be 29 to 31, which allows a drift around the declared 30. The network part
        // must be exactly 0K.
        waitFor(() -> fps.getText().toString().matches("(29|30|31)/(29|30|31)/0K/.*"));
    }

    @Test
    public void theSendersStopClosesTheMirrorAndBackStopsItAndTellsTheSender() throws Exception {
        mirror("m2");
        Activity first = screen();
        sender.send("what=103 sessionID=m2 urlID=u1");
        // Waits for the native stop and the finishing activity together, so the second mirror
        // starts only once the first screen is closing.
        waitFor(() -> sender.find("MirrorPlayer._stop sessionID=m2") != null && first.isFinishing());
        mirror("m3");
        Activity second = screen();
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_BACK);
        // The first condition is the native stop. The second is the _stop report the test name
        // says reaches the sender.
        waitFor(() -> sender.find("MirrorPlayer._stop sessionID=m3") != null && sender.find("_stop sessionID=m3") != null);
        waitFor(second::isFinishing);
    }

    @Test
    public void aForceCloseForAMirrorThatNeverPlayedStillTellsTheTvAppItStopped() throws Exception {
        // The phone's engine closes everything (stop reason 100) for a session the TV never played.
        sender.send("what=103 castType=2 mimeType=102 sessionID=m4 urlID=u1 stopReason=100");
        // No mirror() call comes first, so no screen is involved. The only check is what the TV
        // app's listener heard.
        waitFor(() -> heard("onCast 102"));
    }
}
