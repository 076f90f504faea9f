/*
 * Builds the on-disk plugin paths under one root that the static initializer computes once.
 * root/groupID/pluginID holds a plugin's downloaded archives and version directories, and
 * root/groupID/pluginID/version is where each version is unpacked.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.support.Config;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.util.BuUtils;

import java.io.File;

public class PluginPath {
    private static final String TAG = "PluginPath";

    private static String mPluginRootDir = null;

    static {
        //插件存放的路径
        mPluginRootDir = ContextPath.jointPath(ContextPath.getPath("data_update"), BuUtils.API_VERSION, 25700);
    }

    /**
     * Creates the plugin directory if it is missing and names the archive "<key>-<version>.zip"
     * inside it.
     */
    public static String getPluginDownloadPath(InstalledPlugin plugin) {
        String dir = getPluginDir(plugin);
        if (!new File(dir).exists()) {
            new File(dir).mkdirs();
        }
        return ContextPath.jointPath(dir, Config.getKey(plugin) + "-" + plugin.version + ".zip");
    }

    public static String getPluginDir(InstalledPlugin plugin) {
        return ContextPath.jointPath(mPluginRootDir, plugin.groupID, plugin.pluginID);
    }

    public static String getPluginVersionDir(InstalledPlugin plugin) {
        return ContextPath.jointPath(mPluginRootDir, plugin.groupID, plugin.pluginID, plugin.version);
    }
}
