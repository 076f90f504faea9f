package com.hpplay.sdk.sink.business.monitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The mirror monitor: held OK opens it; the engine's delays show on it and reach the cloud's report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class MonitorTest extends CastTestBase {

    @Test
    public void holdingOkShowsTheMonitorWithTheLagsTheEngineReportsAndTheCloudHearsTheirCount() throws Exception {
        // The mirror monitor is on (option 65607).
        tv.sdk.setOption(65607, 1);
        sender.send("what=203 castType=2 mimeType=102 sessionID=m1 urlID=u1 width=1920 height=1080 fps=30");
        waitFor(() -> sender.find("MirrorPlayer._start sessionID=m1") != null);
        Activity activity = screen();
        for (int repeat = 0; repeat <= 8; repeat++) {
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        MonitorView monitor = find(activity.getWindow().getDecorView(), MonitorView.class);
        assertNotNull(monitor);
        TextView device = (TextView) monitor.getChildAt(0), tip = (TextView) monitor.getChildAt(1),
                counts = (TextView) monitor.getChildAt(2);
        waitFor(() -> device.getText().toString().matches("(?s)内存.*APP最大可用：[1-9].*"));
        // The engine measures a network delay of 350 ms (info 700), then the sender turns its screen.
        sender.send("mirror-notify m1 200 700 350");
        waitFor(() -> tip.getText().toString().equals("极卡   延时:350") && counts.getText().toString().contains("网络卡顿1次"));
        sender.send("mirror-notify m1 2 1280 720");
        // The mirror's keep-alive on a size change carries the lag count to the cloud.
        waitFor(() -> tv.cloud.find("/keepalive") != null);
        String report = tv.cloud.find("/keepalive");
        assertTrue(report, report.matches(".*[?&]lag=1(&.*|$)") && report.matches(".*[?&]res=1280\\*720(&.*|$)"));
    }
}
