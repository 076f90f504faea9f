package com.hpplay.sdk.sink.middleware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.VideoFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** With a frame callback for raw video and PCM, a mirror's frames go to the TV app, not to a screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class RawFrameTest extends CastTestBase {

    @Test
    public void declaredFramesReachTheFrameCallbackThroughTheRawDataPlayer() throws Exception {
        List<VideoFrame> videos = new CopyOnWriteArrayList<>();
        List<AudioFrame> audios = new CopyOnWriteArrayList<>();
        assertEquals(0, tv.sdk.setOption(393224, new IFrameCallback() {
            public void onDecodedVideoFrame(String uid, VideoFrame frame) {
                videos.add(frame);
            }

            public void onDecodedAudioFrame(String uid, AudioFrame frame) {
                audios.add(frame);
            }
        }, 1000, 2000));
        sender.send("what=203 castType=2 mimeType=102 sessionID=r1 urlID=u1 width=640 height=360 fps=25");
        waitFor(() -> sender.find("MirrorPlayer._start sessionID=r1") != null && heard("onCast"));
        sender.send("frame r1 video=3 audio=1 size=8");
        waitFor(() -> videos.size() == 3 && audios.size() == 1);
        VideoFrame.RawData third = videos.get(2).rawData;
        assertEquals(1000, videos.get(2).type);
        assertEquals(640, third.width);
        assertEquals(360, third.height);
        assertEquals(80, third.pts);
        assertArrayEquals(new byte[]{2, 3, 4, 5, 6, 7, 8, 9}, third.data);
        assertEquals(2000, audios.get(0).type);
        assertEquals(8, audios.get(0).length);
        // Handled outside: the TV app plays it, no player screen opens.
        assertTrue(tv.activities.isEmpty());
        sender.send("what=103 castType=2 mimeType=102 sessionID=r1 urlID=u1");
        // The sender's stop ends the raw player and the TV app hears it (102).
        waitFor(() -> sender.find("MirrorPlayer._stop sessionID=r1") != null && heard("onCast 102"));
        tv.sdk.setOption(393224, (Object) null); // the SDK's session outlives the test
    }
}
