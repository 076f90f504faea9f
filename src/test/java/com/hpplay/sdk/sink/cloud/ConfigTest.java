package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The configs the cloud hands out are fetched and applied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class ConfigTest extends CastTestBase {

    @Test
    public void playerConfigFpsAgreementPageAndWatermarkComeFromTheCloud() throws Exception {
        // Player config: the cloud's 60 fps is the mirror's frame-rate cap the mirror report tells.
        sender.send("what=203 castType=2 mimeType=102 sessionID=m1 urlID=u1 width=1920 height=1080 fps=30");
        waitFor(() -> tv.cloud.all().stream().anyMatch(r -> r.startsWith("/mirror?") && r.contains("&fps=60&")));
        sender.send("what=103 sessionID=m1 urlID=u1");
        waitFor(() -> tv.activities.get(0).get().isFinishing());

        // Resource position: the agreement page; watermark: the cloud's logo on the video with the TV
        // app's logo text.
        assertEquals(0, tv.sdk.setOption(393241, "Living Room TV"));
        tv.sdk.setOption(65605, 1);
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> tv.activities.size() == 2 && tv.cloud.find("/img/logo.png?appid=10000") != null);
        View logo = (View) find(screen().getWindow().getDecorView(), TextView.class,
                text -> text.getText().toString().equals("Living Room TV")).getParent();
        assertTrue(logo.isShown());
        waitFor(() -> ((ImageView) ((ViewGroup) logo).getChildAt(0)).getDrawable() != null);
        WebView agreement = find(screen().getWindow().getDecorView(), WebView.class);
        assertEquals(tv.cloud.root + "/page/TVSDK_AGREEMENT", shadowOf(agreement).getLastLoadedUrl());
    }
}
