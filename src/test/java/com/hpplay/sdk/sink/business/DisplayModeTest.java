package com.hpplay.sdk.sink.business;

import static org.junit.Assert.assertEquals;

import android.view.SurfaceView;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV app's display mode (option 65542) acts on the video the TV plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class DisplayModeTest extends CastTestBase {

    @Test
    public void fullScreenModeStretchesA4By3Video() throws Exception {
        tv.videoWidth = 1440;
        tv.videoHeight = 1080;
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        SurfaceView video = find(screen().getWindow().getDecorView(), SurfaceView.class);
        // The original mode keeps the picture's shape on the 1920x1080 screen.
        waitFor(() -> video.getWidth() == 1440 && video.getHeight() == 1080);
        assertEquals(0, tv.sdk.setOption(65542, 1));
        waitFor(() -> video.getWidth() == 1920 && video.getHeight() == 1080);
    }
}
