/*
 * Checks the screens other than mirroring end to end: music, the video menu, the comment overlay,
 * the language option and photos. Each cast goes through the sender, and each test waits for a
 * recorded _start or for a view to appear before asserting, because the screens open
 * asynchronously. Media is faked: ShadowMediaPlayer supplies durations, and most URLs point at
 * port 9 on the loopback address. Only the photo test starts a real local HTTP server, and it
 * stops that server in finally. hasText is the one local helper, a text match used by the music
 * test.
 */
package com.hpplay.sdk.sink.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hpplay.danmaku.ui.widget.DanmakuView;
import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.sun.net.httpserver.HttpServer;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.controller.MenuListView;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.util.Resource;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/** The music screen, the settings menu and the TV app's language on the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class ScreensTest extends CastTestBase {

    @Test
    public void audioPlaysOnTheMusicScreenAndClosesWhenTheTrackEnds() throws Exception {
        // Every source gets a 3000 ms duration and a 100 ms preparation delay. The track therefore
        // ends soon, and the final wait for the destroyed activity needs no long clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        // mediaTitle Song is the text that hasText must find on the music controller.
        sender.send("what=203 castType=1 mimeType=101 url=http://127.0.0.1:9/song.mp3 sessionID=m1 urlID=u1"
                + " mediaTitle=Song mediaArtist=Singer");
        waitFor(() -> sender.find("_start sessionID=m1") != null);
        Activity activity = screen();
        MusicPlayController music = find(activity.getWindow().getDecorView(), MusicPlayController.class);
        assertNotNull(music);
        assertTrue(hasText(music, "Song"));
        // Passes only once the 3000 ms track has run out and the screen has closed itself.
        waitFor(() -> activity.isDestroyed());
    }

    @Test
    public void menuKeyOpensTheSettingsMenuOnAVideo() throws Exception {
        cast("v1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=v1") != null);
        View decor = screen().getWindow().getDecorView();
        // Checked absent before the key, so a menu found afterwards must come from MENU, not from
        // the screen opening.
        assertNull(find(decor, MenuListView.class));
        press(KeyEvent.KEYCODE_MENU);
        waitFor(() -> find(decor, MenuListView.class) != null);
        // Finding the 1.5 text shows that the menu holds its entries, not just an empty list.
        assertNotNull(findText(decor, "1.5"));
    }

    @Test
    public void commentsSentForThePlayingUrlAppearOverTheVideo() throws Exception {
        cast("d1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=d1") != null);
        View decor = screen().getWindow().getDecorView();
        // No overlay exists before any comment arrives, so the one found later comes from the pass
        // message.
        assertNull(find(decor, DanmakuView.class));
        // Two bracketed JSON blocks go in one pass message. The first is a header with
        // manifestType 6 and cuid c1. The second is the comment, keyed by the URL being played.
        sender.send("pass p1 L[[[[[{\"ver\":1,\"handler\":2,\"manifestType\":6,\"cuid\":\"c1\"}]]]]]L"
                + "L[[[[[{\"uri\":\"http://127.0.0.1:9/movie.mp4\",\"content\":\"hello\",\"immShow\":true}]]]]]L");
        waitFor(() -> find(decor, DanmakuView.class) != null);
    }

    @Test
    public void aCommentWithAStrayPercentSignLeavesTheVideoPlaying() throws Exception {
        cast("d1", 102, "http://127.0.0.1:9/movie.mp4");
        waitFor(() -> sender.find("_start sessionID=d1") != null);
        View decor = screen().getWindow().getDecorView();
        // Comments for the playing cast carry its urlID; their content comes URL-encoded.
        pass(1, 6, "{\"uri\":\"u1\",\"content\":\"100%\",\"immShow\":true}");
        waitFor(() -> find(decor, DanmakuView.class) != null);
        // Pumping 300 ms gives any failure in the overlay time to close the screen before the
        // check.
        tv.pump(300);
        assertFalse(screen().isDestroyed());
    }

    @Test
    public void languageOptionChangesTheScreenTexts() throws Exception {
        // 0 is the success return. The pump lets the switch take effect before the strings are
        // read.
        assertEquals(0, tv.sdk.setOption(65545, 1));
        tv.pump(200);
        assertEquals("授权校验失败", Resource.getString("license_check_error"));
        // Switching back to 0 checks the default English text as well as restoring it.
        assertEquals(0, tv.sdk.setOption(65545, 0));
        tv.pump(200);
        assertEquals("Check license fail", Resource.getString("license_check_error"));
    }

    @Test
    public void photoIsFetchedAndShown() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A PNG from the app's own assets gives real image data that can be decoded.
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/hpplay/en/music_default_album.png"));
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The length is announced up front, so the body written next must be exactly
            // png.length bytes.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            cast("p1", 103, "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png");
            Activity activity = screen();
            waitFor(() -> find(activity.getWindow().getDecorView(), PhotoView.class) != null);
            // The photo was fetched and shown: its size reaches the TV app.
            waitFor(() -> heard("onCast 103"));
            // Without a rotate plan (a vendor setting) the photo is not turned or zoomed.
            IRotateControl control = (IRotateControl) tv.sdk.getOption(393319);
            RotateBean turn = new RotateBean();
            turn.direction = 2;
            // Both turn and zoom return -1, the refusal.
            assertEquals(-1, control.rotate(turn));
            ScaleBean zoom = new ScaleBean();
            zoom.scale = 1.5f;
            assertEquals(-1, control.scale(zoom));

            // Holding centre saves the photo into the folder the TV app set.
            File saveDir = new File(tv.app.getFilesDir(), "photos");
            // mkdirs must return true, so the folder is new and empty. The list() check below then
            // counts only the saved photo.
            assertTrue(saveDir.mkdirs());
            // External storage is marked mounted, and StatFs is given 100000 total, free and
            // available blocks, so a storage or space check during saving can pass.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            assertEquals(0, tv.sdk.setOption(65604, saveDir.getPath()));
            // A DOWN event with repeat count 10 reads as a held key rather than a tap.
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 10));
            // The first file must also not end in .tmp, so a save that is still being written does
            // not pass.
            waitFor(() -> saveDir.list().length > 0 && !saveDir.list()[0].endsWith(".tmp"));
        } finally {
            // stop(0) frees the port at once, even when an assertion above failed.
            server.stop(0);
        }
    }

    /**
     * Walks the view tree for a TextView whose text equals the string exactly. contentEquals
     * compares the CharSequence without converting it to a String.
     */
    private static boolean hasText(View view, String text) {
        return find(view, TextView.class, shown -> text.contentEquals(shown.getText())) != null;
    }
}
