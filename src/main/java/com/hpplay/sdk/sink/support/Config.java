/*
 * Holds the static plugin catalogue. It keeps a list of built-in default entries and maps each
 * known plugin ID to its group, dex file name and implementation class. getKey joins a group and
 * plugin ID into the string key shared by PluginConfigs' map, NewPluginManager's listener map and
 * the loader lookups. For example, group PLUGIN_MIRROR with ID YOUMI gives the key
 * "PLUGIN_MIRROR-YOUMI".
 */
package com.hpplay.sdk.sink.support;

import android.text.TextUtils;

import com.hpplay.sdk.sink.support.plugin.InstalledPlugin;
import com.hpplay.sdk.sink.support.plugin.PluginConstant;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

public class Config {
    private static final String TAG = "Support_Config";
    /**
     * PluginConfigs.readDefaultMap turns these entries into default configs. The same instances
     * are placed in its map, not copies.
     */
    public static List<InstalledPlugin> sPluginList = new ArrayList<InstalledPlugin>();
    private static final int YOUME_SUPPORT_VERSION = 105;

    static {
        // Runs once when the class loads and adds a single default entry at version 105, marked
        // LOAD_MANUAL. Its path is joined by ContextPath from the hpplay/dat directory and
        // youme.zip.
        InstalledPlugin youme = new InstalledPlugin(PluginConstant.PLUGIN_GROUP_MIRROR, PluginConstant.PLUGIN_ID_YOUME, YOUME_SUPPORT_VERSION, "hpplay-youme-dex.jar", "com.hpplay.sdk.sink.mirror.youme.YoumeImpl");
        SinkLog.i(TAG, "youme support version: " + YOUME_SUPPORT_VERSION);
        youme.auto = PluginConstant.LOAD_MANUAL;
        youme.path = ContextPath.jointPath("hpplay/dat", "youme.zip");
        sPluginList.add(youme);
    }

    /**
     * Unknown IDs map to null, which makes getKey(pluginID) return null as well.
     */
    public static String getGroupID(String pluginID) {
        if (PluginConstant.PLUGIN_ID_SERVICE_MONITOR.equals(pluginID)) {
            return PluginConstant.PLUGIN_GROUP_BUSINESS;
        } else
            return (PluginConstant.PLUGIN_ID_YOUME.equals(pluginID) || PluginConstant.PLUGIN_ID_DING.equals(pluginID)) ? PluginConstant.PLUGIN_GROUP_MIRROR : null;
    }

    /**
     * Only the three IDs in PluginConstant have a dex name; any other ID gives null.
     */
    public static String getDexName(String pluginID) {
        if (PluginConstant.PLUGIN_ID_SERVICE_MONITOR.equals(pluginID)) {
            return "business-monitor-dex.jar";
        } else if (PluginConstant.PLUGIN_ID_YOUME.equals(pluginID)) {
            return "hpplay-youme-dex.jar";
        } else if (PluginConstant.PLUGIN_ID_DING.equals(pluginID)) {
            return "hpplay-ding-dex.jar";
        }
        return null;
    }

    /**
     * PluginConfigs.syncPluginConfig skips server entries for which this returns null, so only
     * these three IDs can be added by a sync.
     */
    public static String getPluginImpl(String pluginID) {
        if (PluginConstant.PLUGIN_ID_SERVICE_MONITOR.equals(pluginID)) {
            return "com.hpplay.sdk.monitor.MonitorImpl";
        } else if (PluginConstant.PLUGIN_ID_YOUME.equals(pluginID)) {
            return "com.hpplay.sdk.sink.mirror.youme.YoumeImpl";
        } else if (PluginConstant.PLUGIN_ID_DING.equals(pluginID)) {
            return "com.hpplay.sdk.sink.mirror.ding.DingImpl";
        }
        return null;
    }

    /**
     * Derives the group from the ID alone, so a group sent by the server is not used for keys
     * built here.
     */
    public static String getKey(String pluginID) {
        return getKey(Config.getGroupID(pluginID), pluginID);
    }

    /**
     * Gives null unless both parts are non-empty. Callers test the result with TextUtils.isEmpty
     * before using it.
     */
    public static String getKey(String groupID, String pluginID) {
        if (!TextUtils.isEmpty(groupID) && !TextUtils.isEmpty(pluginID)) {
            return groupID + "-" + pluginID;
        } else {
            return null;
        }
    }

    public static String getKey(InstalledPlugin plugin) {
        if (plugin != null) {
            return getKey(plugin.groupID, plugin.pluginID);
        }
        return null;
    }
}
