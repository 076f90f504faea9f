package com.hpplay.sdk.sink.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.store.BuPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the TV viewer does during a mirror: keys, touches, the mirror menu, pause and snapshots, and a PC's mouse. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class MirrorControlTest extends CastTestBase {

    private Activity mirror(String session) throws Exception {
        sender.send("what=203 castType=2 mimeType=102 sessionID=" + session + " urlID=u1 sourceUid=c1 width=1920 height=1080 fps=30");
        waitFor(() -> sender.find("MirrorPlayer._start sessionID=" + session) != null);
        return screen();
    }

    @Test
    public void keysGoBackThroughTheEngineAndTouchesToTheReverseControlClient() throws Exception {
        // The three pass-through messages come before the mirror so that the reverse control port
        // is known and connected before any touch is dispatched.
        pass(1, 4, "{\"sm\":\"phone\",\"plat\":1}");
        pass(2, 28, "{\"regist\":1}");
        pass(3, 11, "{\"touchEventType\":0}");
        waitFor(() -> sender.all().stream().anyMatch(l -> l.contains("tcpChannelPort")));
        String answer = sender.all().stream().filter(l -> l.contains("tcpChannelPort")).findFirst().get();
        // The regex keeps only the digits after "tcpChannelPort": a line holding
        // "tcpChannelPort":40001 gives 40001.
        int port = Integer.parseInt(answer.replaceAll(".*\"tcpChannelPort\":(\\d+).*", "$1"));
        Socket client = new Socket("127.0.0.1", port);
        Activity activity = mirror("m1");
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // KEYCODE_DPAD_LEFT is 21, and the key is expected back as a manifestType 29 pass-through
        // carrying that code.
        waitFor(() -> sender.all().stream().anyMatch(l -> l.startsWith("_sendPassThroughData")
                && l.contains("\"manifestType\":29") && l.contains("{\"manifestVer\":1,\"keyCode\":21,\"action\":1}")));
        // A tap in the middle of the mirror view: down and up at (0.5, 0.5), one pointer packet each.
        MirrorControllerView view = find(activity.getWindow().getDecorView(), MirrorControllerView.class);
        long t = SystemClock.uptimeMillis();
        // (960, 540) is the centre of the 1920x1080 TV screen, which is why the packets are
        // expected to carry the position (0.5, 0.5).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 960, 540, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 960, 540, 0));
        // Without this timeout, readFully would block forever if fewer than 30 bytes arrived.
        client.setSoTimeout(5000);
        // The two pointer packets are 15 bytes each. Byte 12 of a packet is its action, so index
        // 27 is the up packet's action, and the down packet's action is the 0 at index 12.
        byte[] packets = new byte[30];
        new DataInputStream(client.getInputStream()).readFully(packets);
        assertArrayEquals(new byte[]{127, 127, 0, 11, 0, 0, 0, 63, 0, 0, 0, 63, 0, 0, 0}, Arrays.copyOfRange(packets, 0, 15));
        assertEquals(MotionEvent.ACTION_UP, packets[27]);
        client.close();
    }

    @Test
    public void theMirrorMenuShowsItsEntriesAndEachChoiceReachesTheEngineOrItsPreference() throws Exception {
        tv.sdk.setOption(65634, 1);
        Activity activity = mirror("m2");
        waitFor(() -> heard("onCast 103")); // the full screen entry waits for the video size
        press(KeyEvent.KEYCODE_MENU);
        tv.pump(300);
        View root = activity.getWindow().getDecorView();
        // The entries are looked up by their shown text, so a change to their labels breaks this
        // loop.
        for (String entry : new String[]{"Display full", "Mirroring resolution", "Max frame rate", "Mirroring mode", "Force rotation"}) {
            assertFalse(entry, viewsWithText(root, entry).isEmpty());
        }
        // In each row (full screen, resolution, max fps, surface type, reset player) the first of two
        // options not checked yet: the D-pad moves the focus to it (Robolectric does no focus search
        // for unhandled arrows) and the centre key picks it.
        String[][] rows = {{"全屏显示", "原始比例"}, {"标清", "超清"}, {"60FPS", "30FPS"}, {"Normal mode", "Compatibility mode"}, {"Force", "Not force"}};
        List<String> picked = new ArrayList<>();
        for (String[] row : rows) {
            press(KeyEvent.KEYCODE_MENU);
            tv.pump(300); // the menu focuses its first row as it opens
            // For each row, the first option that is shown with one of the two labels and is not
            // checked yet, so every pick changes a value.
            SubMenuView option = find(root, SubMenuView.class, v -> Arrays.asList(row).contains(v.getShowStr()) && !v.isChecked());
            picked.add(option.getValueStr());
            option.requestFocus();
            press(KeyEvent.KEYCODE_DPAD_CENTER);
            tv.pump(800);
        }
        assertEquals(Integer.parseInt(picked.get(0)), BuPreference.getDisplayMode());
        // A resolution value such as 1280*720 becomes the expected line _setResolution width=1280
        // height=720.
        assertNotNull(sender.find("_setResolution width=" + picked.get(1).replace("*", " height=")));
        assertNotNull(sender.find("_setMaxFps fps=" + picked.get(2)));
        assertEquals(Integer.parseInt(picked.get(3)), BuPreference.getSurfaceType());
        assertEquals(Integer.parseInt(picked.get(4)), BuPreference.resetMirrorPlayer());
    }

    @Test
    public void pauseResumeAndASnapshotReachTheMirrorPlayerAndReportBack() throws Exception {
        List<Integer> shots = new ArrayList<>();
        List<byte[]> images = new ArrayList<>();
        // The listener keeps each result code together with its data at the same index, so
        // images.get(shots.indexOf(3)) returns the data of the first code 3.
        tv.sdk.setOption(393221, (ISnapShotListener) (code, data) -> {
            shots.add(code);
            images.add(data);
        });
        tv.sdk.setOption(65585, 2); // the GL surface, through which snapshots are taken
        mirror("m3");
        assertEquals(0, tv.sdk.performAction(24583, 1));
        waitFor(() -> sender.find("_pause sessionID=m3") != null);
        assertEquals(0, tv.sdk.performAction(24583, 0));
        // Resuming starts the mirror player again, so a second start line for the same session
        // shows that the resume took effect.
        waitFor(() -> sender.count("MirrorPlayer._start sessionID=m3") == 2);
        assertEquals(0, tv.sdk.performAction(24577));
        waitFor(() -> shots.contains(3));
        assertNotNull(sender.find("DecoderGLSurface._native_snapshot width=1920 height=1080"));
        assertTrue(images.get(shots.indexOf(3)).length > 0);
    }

    @Test
    public void aPcMirrorsCursorImageAndPositionReachTheMouseViewAndHide() throws Exception {
        View root = mirror("m4").getWindow().getDecorView();
        sender.send("mouse-image sessionID=m4 width=32 height=32 hex=" + PNG);
        // The cursor view is the first ImageView whose drawable became a bitmap once the mouse
        // image arrived.
        waitFor(() -> find(root, ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable) != null);
        View cursor = find(root, ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable);
        // (700, 300) in the PC's 3840x2160 picture, shown on the whole 1920x1080 screen: (350, 150).
        sender.send("mouse sessionID=m4 x=700 y=300 width=3840 height=2160");
        // The cursor must both move and become visible; the mouse-hide message below then sets it
        // to GONE.
        waitFor(() -> cursor.getX() == 350 && cursor.getY() == 150 && cursor.getVisibility() == View.VISIBLE);
        sender.send("mouse-hide sessionID=m4");
        waitFor(() -> cursor.getVisibility() == View.GONE);
    }

    /** A 1x1 white PNG cursor. */
    private static final String PNG = "89504e470d0a1a0a0000000d49484452000000010000000108060000001f15c489"
            + "0000000b49444154789c63f80f040009fb03fdfb5e6b2b0000000049454e44ae426082";
}
