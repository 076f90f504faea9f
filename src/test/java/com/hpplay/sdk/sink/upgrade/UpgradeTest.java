package com.hpplay.sdk.sink.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The business upgrade the cloud switches on: downloaded 10 s after the server starts, md5-checked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class UpgradeTest extends CastTestBase {
    @BeforeClass
    public static void switchUpgradesOn() {
        System.setProperty("cloud.switches", "{\"fixupdate\":1}");
    }

    @AfterClass
    public static void switchUpgradesOff() {
        System.clearProperty("cloud.switches");
    }

    @Test
    public void aWrongMd5IsRefusedAndTheNextStartLandsTheUpgrade() throws Exception {
        File folder = new File(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, "90013");
        // 10 s after the start the TV asks for an upgrade; the cloud's md5 doesn't match the zip:
        // the download folder is deleted.
        tv.cloud.updateMd5 = "00000000000000000000000000000000";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> tv.cloud.find("/update/bu.zip") != null && !folder.exists());
        assertNotNull(tv.cloud.find("/Author/UpdateApp/?api_version=60044&bu_version=90012"));
        // The next server start asks again; now it matches, its config checks out and bu.dex lands.
        tv.cloud.updateMd5 = null;
        tv.sdk.performAction(4099);
        tv.pump(500);
        tv.sdk.performAction(4098);
        tv.pump(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> new File(folder, "bu.dex").isFile());
    }

    @Test
    public void aQuickRestartAsksForTheUpgradeOnce() throws Exception {
        // The server restarts within the 10 s: the TV asks once, 10 s after the last start.
        tv.sdk.performAction(4099);
        tv.pump(500);
        tv.sdk.performAction(4098);
        tv.pump(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> tv.cloud.find("/Author/UpdateApp/") != null);
        tv.pump(2000);
        assertEquals(1, tv.cloud.all().stream().filter(r -> r.startsWith("/Author/UpdateApp/")).count());
    }
}
