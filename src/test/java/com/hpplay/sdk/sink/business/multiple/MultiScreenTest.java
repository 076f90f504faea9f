/*
 * Drives casts from a sender into a TV receiver under Robolectric and checks where they are drawn:
 * in containers the TV app owns, or in the pop window's container for protocol 2 mirrors. A
 * cloud.switches property is set before the class and cleared after it, turning on a mirror
 * heartbeat that the second test counts as /keepalive requests on the cloud side. Each test starts
 * casts with what=203 lines and stops them with what=103 lines, then waits on the start and stop
 * lines the sender records. The last test checks that a speed chosen in a full-screen player does
 * not make a container's player reopen the next video.
 */
package com.hpplay.sdk.sink.business.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.PopMirrorController;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Multi-screen and the pop window: casts play in the containers (and surfaces) the TV app hands in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class MultiScreenTest extends CastTestBase {
    @BeforeClass
    public static void switchMirrorHeartbeatOn() {
        // Set before any receiver starts, so the switch is already in place when the SDK reads it;
        // interval 10 matches the 10-second looper idles in the heartbeat test.
        System.setProperty("cloud.switches", "{\"mirrorheart\":{\"enable\":1,\"interval\":10}}");
    }

    @AfterClass
    public static void switchMirrorHeartbeatOff() {
        // Cleared so the switch does not carry into test classes that run later in the same JVM.
        System.clearProperty("cloud.switches");
    }

    @Test
    public void castsDrawIntoTheContainersTheTvAppHandsIn() throws Exception {
        // Taken before any cast, so both the mirror and the music below are drawn in containers
        // the TV app hands in.
        tv.ownScreen(393316, 1);
        sender.send("what=203 castType=2 mimeType=102 sessionID=m1 urlID=u1 sourceUid=a width=1280 height=720 fps=30");
        waitFor(() -> sender.find("MirrorPlayer._start sessionID=m1") != null);
        sender.send("what=203 castType=1 mimeType=101 sessionID=s2 urlID=u2 sourceUid=b url=http://127.0.0.1:9/a.mp3");
        // A second phone's music is drawn into a second container once it is laid out.
        View root = tv.home.get().getWindow().getDecorView();
        // The music controller's parent is the music container, captured next so its emptying can
        // be watched.
        waitFor(() -> tv.containers.size() == 2 && find(root, MusicPlayController.class) != null);
        FrameLayout music = (FrameLayout) find(root, MusicPlayController.class).getParent();
        sender.send("what=103 castType=1 mimeType=101 sessionID=s2 urlID=u2");
        // Only s2 is stopped: its container empties and the count drops back to 1, while m1 keeps
        // playing, so no MirrorPlayer._stop may appear.
        waitFor(() -> music.getChildCount() == 0 && tv.containers.size() == 1);
        assertNull(sender.find("MirrorPlayer._stop"));

        // The pop window: a protocol 2 mirror plays in the container the TV app hands in.
        tv.sdk.setOption(393316, 0);
        // The multi-screen screen is given up first, then the pop window's is taken, so the
        // protocol 2 mirror goes to the pop container.
        tv.ownScreen(393362, 1);
        sender.send("what=203 castType=2 mimeType=102 protocol=2 sessionID=w1 urlID=u1 width=1280 height=720 fps=30");
        waitFor(() -> sender.find("MirrorPlayer._start sessionID=w1") != null);
        assertNotNull(find(root, PopMirrorController.class));
        sender.send("what=103 castType=2 mimeType=102 protocol=2 sessionID=w1 urlID=u1");
        // Both must hold: the stop reaches the sender and the PopMirrorController has left the
        // view tree.
        waitFor(() -> sender.find("MirrorPlayer._stop sessionID=w1") != null && find(root, PopMirrorController.class) == null);
    }

    @Test
    public void thePopMirrorsHeartbeatStopsWithIt() throws Exception {
        tv.ownScreen(393362, 1);
        sender.send("what=203 castType=2 mimeType=102 protocol=2 sessionID=w2 urlID=u1 width=1280 height=720 fps=30");
        waitFor(() -> sender.find("MirrorPlayer._start sessionID=w2") != null);
        // Moving the main looper's clock 10 s ahead lets the heartbeat fire once before the mirror
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> beats() == 1);
        sender.send("what=103 castType=2 mimeType=102 protocol=2 sessionID=w2 urlID=u1");
        waitFor(() -> sender.find("MirrorPlayer._stop sessionID=w2") != null);
        // Another 10 s after the stop would bring a second beat if the heartbeat were still
        // scheduled, so the count must stay at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        tv.pump(1000);
        assertEquals(1, beats());
    }

    private long beats() {
        // Counts the recorded cloud requests whose path starts with /keepalive.
        return tv.cloud.all().stream().filter(r -> r.startsWith("/keepalive")).count();
    }

    @Test
    public void aSpeedTheSystemPlayerCannotTakeDoesNotReopenTheVideoOverAndOver() throws Exception {
        // 1.5 from the menu of a full-screen video; the phone's next video keeps it.
        sender.send("what=203 castType=1 mimeType=102 url=http://127.0.0.1:9/movie.mp4 sourceIp=127.0.0.1 sessionID=v1 urlID=u1");
        waitFor(() -> sender.find("_start sessionID=v1") != null);
        Activity player = screen();
        View decor = player.getWindow().getDecorView();
        // MENU opens the player's menu, where the 1.5 entry is found by its text and clicked.
        press(KeyEvent.KEYCODE_MENU);
        waitFor(() -> findText(decor, "1.5") != null);
        findText(decor, "1.5").performClick();
        sender.send("what=103 castType=1 mimeType=102 sessionID=v1 urlID=u1");
        waitFor(player::isFinishing);

        // In a container the system player plays it once, without the speed its library would give.
        tv.ownScreen(393316, 1);
        sender.send("what=203 castType=1 mimeType=102 url=http://127.0.0.1:9/next.mp4 sourceIp=127.0.0.1 sessionID=v2 urlID=u2");
        waitFor(() -> sender.find("_start sessionID=v2") != null);
        tv.pump(3000);
        // Over 3 s of pumping, v2 must start exactly once; a count of 2 or more means the video
        // was reopened.
        assertEquals(1, sender.count("_start sessionID=v2"));
    }
}
