package com.hpplay.sdk.sink.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.CloudStandIn;

import java.io.File;
import java.nio.file.Files;

/** The lebo player's library, downloaded from the maker's fixed host and md5-checked before use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class DownloadTest extends CastTestBase {
    @Test
    public void speedFromTheMenuWantsTheLeboPlayerButTheDownloadedLibraryIsRefused() throws Exception {
        // The library's download host is fixed in the code; this machine reaches it through the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + tv.cloud.getListeningPort());
        try {
            // Every video open looks for the library and, missing, downloads it into the SDK's folder.
            sender.send("what=203 castType=1 mimeType=102 url=http://127.0.0.1:9/movie.mp4 sourceIp=127.0.0.1 sessionID=v1 urlID=u1");
            waitFor(() -> sender.find("_start sessionID=v1") != null);
            File library = new File(tv.app.getFilesDir(), "hpplay/common/liblbffmpeg.so");
            waitFor(library::isFile);
            assertArrayEquals(CloudStandIn.PLAYER_LIBRARY, Files.readAllBytes(library.toPath()));
            assertNotNull(tv.cloud.find("http://download.example/"));
            // 1.5 from the menu: the system player can't, and the lebo player's library was refused, so
            // the video plays on in the system player, opened once.
            View decor = screen().getWindow().getDecorView();
            press(KeyEvent.KEYCODE_MENU);
            waitFor(() -> findText(decor, "1.5") != null);
            findText(decor, "1.5").performClick();
            tv.pump(3000);
            assertEquals(1, sender.count("_start sessionID=v1"));
            assertEquals(1, find(decor, PlayerView.class).getPlayerType());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
