/*
 * Exercises URL casts from the simulated sender through the player screen: opening, sender
 * commands, remote keys, replacement by a new cast, refusal and player errors. Most tests call
 * cast(), wait for the _start line the sender records, then drive the screen with press or
 * dispatchKeyEvent and check the sender's lines or tv.activities. Each test uses its own session
 * ID, so lookups match only that cast. The audio-focus test changes global Robolectric build
 * values and fields of the Session singleton, and resets them in finally because later tests share
 * them.
 */
package com.hpplay.sdk.sink.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.player.MediaControllerView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.store.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A sender's URL cast reaches the player screen, its controls and its keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class UrlCastTest extends CastTestBase {

    @Test
    public void videoPlaysAndTheSendersControlsActOnIt() throws Exception {
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        Activity activity = screen();
        assertTrue(activity instanceof BusinessActivity);
        assertNotNull(find(activity.getWindow().getDecorView(), PlayerView.class));
        assertNotNull(find(activity.getWindow().getDecorView(), MediaControllerView.class));
        // The 60000 ms duration must already have been reported by the time _start is seen.
        assertNotNull(sender.find("_setDuration sessionID=s1 duration=60000"));

        // what=102 must be followed by a _pause report, and what=104 with position=30 by a seek.
        sender.send("what=102 sessionID=s1 urlID=u1");
        waitFor(() -> sender.find("_pause sessionID=s1") != null);
        sender.send("what=104 sessionID=s1 urlID=u1 position=30");
        // Either line is accepted, because the seek may show up as a completed seek or as a
        // position update.
        waitFor(() -> sender.find("_seekComplete sessionID=s1") != null || sender.find("_setCurrentPosition sessionID=s1 position=30") != null);
    }

    @Test
    public void centreKeyPausesAndBackTwiceClosesTheScreen() throws Exception {
        cast("s2", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s2") != null);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> sender.find("_pause sessionID=s2") != null);
        // One back leaves the screen open. Only the second stops playback and closes the screen.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(!screen().isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        waitFor(() -> sender.find("_stop sessionID=s2") != null);
        waitFor(() -> tv.activities.get(0).get().isFinishing());
    }

    @Test
    public void aPcSourceIsToldOnceWhenANewCastReplacesItsCast() throws Exception {
        // A pass message with version 1 and type 4 goes first. Waiting for _sendPassThroughData
        // makes sure it was handled before the cast.
        pass(1, 4, "{\"sm\":\"27,1\",\"plat\":1}");
        waitFor(() -> sender.find("_sendPassThroughData") != null);
        // The source fields mark this cast as coming from the PC source named in the test.
        sender.send("what=203 castType=1 mimeType=102 url=http://127.0.0.1:9/first.mp4 sessionID=s9 urlID=u1"
                + " sourceUid=c1 sourceID=pc1 sourceDeviceType=103");
        waitFor(() -> sender.find("_start sessionID=s9") != null);
        cast("s10", 102, "http://127.0.0.1:9/second.mp4");
        // The replacing cast must have stopped s9 before the count is taken.
        waitFor(() -> sender.find("_stop sessionID=s9") != null);
        // Exactly one pass-through with manifestType 27 is allowed. Zero means the source was
        // never told, and two means it was told twice.
        assertEquals(1, sender.all().stream().filter(line -> line.startsWith("_sendPassThroughData")
                && line.contains("\"manifestType\":27")).count());
    }

    @Test
    public void stopFromTheSenderClosesTheScreen() throws Exception {
        cast("s3", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s3") != null);
        sender.send("what=103 sessionID=s3 urlID=u1");
        waitFor(() -> tv.activities.get(0).get().isFinishing());
    }

    @Test
    public void aNewCastOnALiveScreenPlaysInTheSameActivity() throws Exception {
        cast("s6", 102, "http://127.0.0.1:9/first.mp4");
        waitFor(() -> sender.find("_start sessionID=s6") != null);
        Activity first = screen();
        cast("s7", 102, "http://127.0.0.1:9/second.mp4");
        waitFor(() -> sender.find("_start sessionID=s7") != null);
        // A single entry in tv.activities shows the second cast reused the screen instead of
        // opening another.
        assertEquals(1, tv.activities.size());
        assertTrue(!first.isFinishing());
    }

    @Test
    public void rightKeySeeksAndAHeldKeyStepsFurther() throws Exception {
        cast("s8", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s8") != null);
        // Advances the TV's clock 1000 ms after start, before the first key.
        tv.pump(1000);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> sender.find("_seekComplete sessionID=s8") != null);
        // once is the position reached by a single press.
        int once = seekPosition(sender.find("_seekComplete sessionID=s8"));
        // A held key repeats and steps further than one press.
        Activity activity = screen();
        // 40 DOWN events with rising repeat counts, 30 ms apart, look like a key held for about
        // 1200 ms.
        for (int repeat = 0; repeat < 40; repeat++) {
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, repeat));
            tv.pump(30);
        }
        // The UP event ends the hold. The wait that follows needs a second _seekComplete.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        waitFor(() -> sender.count("_seekComplete sessionID=s8") > 1);
        // reduce keeps the last matching line, which is the seek made by the held key.
        int held = seekPosition(sender.all().stream().filter(line -> line.startsWith("_seekComplete sessionID=s8")).reduce((a, b) -> b).get());
        // held - once is how far the hold moved past the first seek, and it must exceed once. For
        // example, with once=15, held must be above 30.
        assertTrue(held - once > once);
    }

    private static int seekPosition(String line) {
        // Keeps only the digits after position=, allowing a minus sign. A line without position=
        // is returned whole, and parseInt then throws.
        return Integer.parseInt(line.replaceAll(".*position=(-?\\d+).*", "$1"));
    }

    @Test
    public void emptyUrlIsRefused() throws Exception {
        // The message carries no url field at all, and the TV app's error callback must report
        // that.
        sender.send("what=203 castType=1 mimeType=102 sessionID=s4 urlID=u1");
        waitFor(() -> heard("onError service 0 what 1 extra 100"));
    }

    @Test
    public void aUrlThePlayerCannotOpenIsReportedAndTheScreenCloses() throws Exception {
        // The media info is 60000 ms long with a 100 ms preparation, but it schedules an error
        // (what 1, extra -1004) at 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 100);
            info.scheduleErrorAtOffset(500, 1, -1004);
            return info;
        });
        cast("s5", 102, "http://127.0.0.1:9/broken.mp4");
        // isEmpty is checked first because get(0) would throw before the screen opens.
        waitFor(() -> !tv.activities.isEmpty() && tv.activities.get(0).get().isFinishing());
        waitFor(() -> sender.find("_stop sessionID=s5") != null);
    }

    @Test
    public void onTheBoxThatMustHoldAudioFocusARefusedFocusKeepsTheVideoStill() throws Exception {
        // The shadow build is set to the box the test name refers to.
        ShadowBuild.setManufacturer("QUALCOMM");
        ShadowBuild.setModel("MSM8996 for arm64");
        // The TV's Session read the build once; it reads this box's anew.
        ReflectionHelpers.setField(Session.getInstance(), "mManufacturer", "");
        ReflectionHelpers.setField(Session.getInstance(), "mModel", "");
        try {
            // The next audio focus request fails, which is the case this box must respect.
            shadowOf((AudioManager) tv.app.getSystemService(Context.AUDIO_SERVICE))
                    .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
            // Collects every MediaPlayer created during the cast. The list is copy-on-write so the
            // listener can add while the stream below reads.
            List<MediaPlayer> players = new CopyOnWriteArrayList<>();
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            cast("s11", 102, "http://127.0.0.1:9/movie.mp4");
            waitFor(() -> sender.find("_start sessionID=s11") != null);
            tv.pump(500);
            // A non-empty list proves a player was created, so noneMatch below cannot pass
            // vacuously.
            assertFalse(players.isEmpty());
            assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
        } finally {
            // Later tests' TVs are the default build again.
            ShadowBuild.reset();
            ReflectionHelpers.setField(Session.getInstance(), "mManufacturer", "");
            ReflectionHelpers.setField(Session.getInstance(), "mModel", "");
        }
    }
}
