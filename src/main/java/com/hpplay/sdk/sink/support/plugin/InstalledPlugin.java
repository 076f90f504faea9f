/*
 * Holds one plugin's configuration as public mutable fields. PluginConfigs persists each entry as
 * a single JSON string in SharedPreferences, using toJson to write it and formJson to read it
 * back. The constructor sets only the identity, version, dex and class fields; url, md5, auto,
 * disable and path are filled in afterwards.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class InstalledPlugin {
    private static final String TAG = "InstalledPlugin";
    public String groupID;
    public String pluginID;
    public int version;
    public String dexName;
    public String path;
    public String support;
    public String url;
    public String md5;
    /**
     * Compared against PluginConstant.LOAD_AUTO and LOAD_MANUAL. An entry read from JSON without
     * this field gets 0, which matches neither constant.
     */
    public int auto;
    public boolean disable = false;

    public InstalledPlugin(String groupID, String pluginID, int version, String dexName, String support) {
        this.groupID = groupID;
        this.pluginID = pluginID;
        this.version = version;
        this.dexName = dexName;
        this.support = support;
    }

    /**
     * Returns null when any put throws. Callers chain toString() inside their own try blocks, so a
     * null result ends up as a caught exception there.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("groupID", groupID);
            json.put("pluginID", pluginID);
            json.put("version", version);
            json.put("dexName", dexName);
            json.put("support", support);
            json.put("url", url);
            json.put("md5", md5);
            json.put("auto", auto);
            json.put("disable", disable);
            json.put("path", path);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            json = null;
        }
        return json;
    }

    /**
     * Fields missing from the JSON fall back to the opt defaults: an empty string, 0 or false. So
     * an absent url comes back as "" rather than null. Text that is not valid JSON makes the
     * method return null.
     */
    public static InstalledPlugin formJson(String json) {
        InstalledPlugin plugin = null;
        try {
            JSONObject object = new JSONObject(json);
            plugin = new InstalledPlugin(object.optString("groupID"),
                    object.optString("pluginID"),
                    object.optInt("version"),
                    object.optString("dexName"),
                    object.optString("support")
            );
            plugin.url = object.optString("url");
            plugin.md5 = object.optString("md5");
            plugin.auto = object.optInt("auto");
            plugin.disable = object.optBoolean("disable");
            plugin.path = object.optString("path");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            plugin = null;
        }
        return plugin;
    }
}
