/*
 * Starts the receiver as different vendor builds of the TV app, each chosen by the
 * example.mediaController system property, and checks that build's controls: the Mi seek step and
 * menu, the Skyworth dongle's 4K dialog and close key, a TCL rotate and scale of a photo, and the
 * Hisense mirror's scale tip and rotation lock. startReceiver is overridden to do nothing, so each
 * test sets its options and model first and then calls start with its controller type. The
 * session's stored model is blanked before each start and after each test, so the SDK reads the
 * device model again.
 */
package com.hpplay.sdk.sink.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.custom.hisense.CaliperView;
import com.hpplay.sdk.sink.custom.hisense.ScaleTipView;
import com.hpplay.sdk.sink.custom.mi.MiMediaControllerView;
import com.hpplay.sdk.sink.custom.mi.MiMenuController;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthCountDownDialog;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthDongleMediaControllerView;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.feature.ILockSwitchCallback;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.IRotateLockCallback;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.store.Session;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Vendor builds of the TV app: their player controls, dialogs, rotate plans and scale tip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class VendorTest extends CastTestBase {

    /**
     * Left empty; each test starts the receiver itself, after setting any model or option it
     * needs.
     */
    @Override
    public void startReceiver() {
        // Each test starts the receiver itself, as the vendor's build of the TV app.
    }

    private void start(int mediaController) throws Exception {
        // A new device: the SDK reads its model again.
        ReflectionHelpers.setField(Session.getInstance(), "mModel", "");
        // The property is only set while the receiver starts and is cleared in finally, so even a
        // failed start leaves no controller type for the next test.
        System.setProperty("example.mediaController", String.valueOf(mediaController));
        try {
            super.startReceiver();
        } finally {
            System.clearProperty("example.mediaController");
        }
    }

    @After
    public void forgetTheModel() {
        ReflectionHelpers.setField(Session.getInstance(), "mModel", "");
    }

    @Test
    public void miControllerSeeksByItsStepAndOpensItsMenu() throws Exception {
        start(AbsControllerView.MEDIA_CONTROLLER_MI);
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        tv.pump(1000);
        MiMediaControllerView controller = find(decor(), MiMediaControllerView.class);
        assertNotNull(controller);
        // The Mi step for a 60 s video is its floor of one second.
        int from = controller.getProgressPosition();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> sender.find("_seekComplete sessionID=s1") != null);
        // The seek lands exactly 1000 ms past the controller's position, for example from 5000 to
        // 6000.
        assertEquals("_seekComplete sessionID=s1 position=" + (from + 1000), sender.find("_seekComplete sessionID=s1"));
        press(KeyEvent.KEYCODE_MENU);
        waitFor(() -> find(decor(), MiMenuController.class) != null);
    }

    @Test
    public void skyworthDongleTellsOf4KAndItsNetworkKeyCloses() throws Exception {
        // Set before start, so the fresh model read picks up this model.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Q3051");
        start(AbsControllerView.MEDIA_CONTROLLER_SKYWORTH_DONGLE);
        assertEquals(0, tv.sdk.setOption(393282, 1));
        // A 3840x2160 video is what the dongle's countdown dialog is waited on for.
        tv.videoWidth = 3840;
        tv.videoHeight = 2160;
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        assertNotNull(find(decor(), SkyworthDongleMediaControllerView.class));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SkyworthCountDownDialog);
        Activity activity = screen();
        // The key press must both finish the captured activity and stop s1.
        press(223);
        waitFor(() -> activity.isFinishing() && sender.find("_stop sessionID=s1") != null);
    }

    @Test
    public void tclPlanTurnsAndScalesAPhoto() throws Exception {
        start(AbsControllerView.MEDIA_CONTROLLER_DEFAULT);
        assertEquals(0, tv.sdk.setOption(393330, 1));
        // A local HTTP server on a free port returns the bundled PNG for any path, so the photo
        // cast has a real image; it is stopped in finally.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/hpplay/en/music_default_album.png"));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            // Plan 1 turns what a protocol 2 sender casts.
            sender.send("what=203 castType=1 mimeType=103 protocol=2 url=http://127.0.0.1:"
                    + server.getAddress().getPort() + "/photo.png sessionID=p1 urlID=u1");
            waitFor(() -> heard("onCast 103"));
            IRotateControl control = (IRotateControl) tv.sdk.getOption(393319);
            RotateBean turn = new RotateBean();
            turn.direction = 2;
            turn.duration = 100;
            // Direction 2 with a 100 ms duration turns the photo, and the angle read back is 90.
            assertEquals(0, control.rotate(turn));
            ScaleBean zoom = new ScaleBean();
            zoom.scale = 1.5f;
            assertEquals(0, control.scale(zoom));
            // Scale 1.5 shows as the PhotoImageView's scaleX, and RotationInfo reports it again.
            assertEquals(1.5f, find(decor(), PhotoImageView.class).getScaleX(), 0.01f);
            RotationInfo info = (RotationInfo) tv.sdk.getOption(393328);
            assertEquals(90f, info.angle, 0.01f);
            assertEquals(1.5f, info.scaleX, 0.01f);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void hisenseMirrorShowsTheScaleTipAndOkLocksTheRotation() throws Exception {
        start(AbsControllerView.MEDIA_CONTROLLER_HISENSE);
        List<Integer> locks = new ArrayList<>();
        assertEquals(0, tv.sdk.setOption(393330, 3));
        assertEquals(0, tv.sdk.setOption(393360, 1));
        // The switch callback answers 1, which is the first value the lock callback records.
        assertEquals(0, tv.sdk.setOption(393337, (ILockSwitchCallback) () -> 1));
        assertEquals(0, tv.sdk.setOption(393336, (IRotateLockCallback) locks::add));
        sender.send("what=203 castType=2 mimeType=102 sessionID=m1 urlID=u1 width=1920 height=1080 fps=30");
        waitFor(() -> !tv.activities.isEmpty() && find(decor(), ScaleTipView.class) != null
                && find(decor(), ScaleTipView.class).getVisibility() == View.VISIBLE);
        assertNotNull(find(decor(), CaliperView.class));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Two OKs turn the lock over twice, giving the 0 and the final 1.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        sender.send("what=103 sessionID=m1 urlID=u1");
        // The mirror is stopped, and its activity finishes, before the recorded locks are checked.
        waitFor(() -> tv.activities.get(0).get().isFinishing());
        // The tip opens locked; each OK turns the lock over and tells the TV app.
        assertEquals(List.of(1, 0, 1), locks);
    }
}
