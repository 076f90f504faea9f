package com.hpplay.sdk.sink.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.support.plugin.InstalledPlugin;
import com.hpplay.sdk.sink.support.plugin.PluginPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Plugins the cloud publishes: downloaded, md5-checked, unpacked and loaded on demand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class PluginTest extends CastTestBase {

    @Test
    public void dingModeLoadsThePluginAndAFailedLoadFetchesItAgain() throws Exception {
        InstalledPlugin ding = new InstalledPlugin("PLUGIN_MIRROR", "DINGDING", 1, null, null);
        File jar = new File(PluginPath.getPluginVersionDir(ding), "hpplay-ding-dex.jar");
        File zip = new File(PluginPath.getPluginDownloadPath(ding));
        // Ding mode loads the plugin the cloud's list named at start. A JVM loads no dex, so the
        // plugin is dropped and asked for again: the zip lands, matches its md5 and is unpacked.
        assertEquals(0, tv.sdk.performAction(24598));
        waitFor(() -> requests("pluginId=DINGDING") == 1 && jar.isFile());
        long downloads = requests("/plugin/DINGDING-1.zip");
        // Again, and now the cloud's md5 doesn't match: the download is deleted, nothing unpacked.
        tv.cloud.pluginMd5 = "00000000000000000000000000000000";
        assertEquals(0, tv.sdk.performAction(24598));
        waitFor(() -> requests("pluginId=DINGDING") == 2 && requests("/plugin/DINGDING-1.zip") == downloads + 1 && !zip.exists());
        assertFalse(jar.exists());
    }

    private long requests(String part) {
        return tv.cloud.all().stream().filter(r -> r.contains(part)).count();
    }
}
