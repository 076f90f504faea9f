/*
 * Keeps the current configuration of every plugin in memory, keyed by Config.getKey. Each entry is
 * also stored as one JSON string per key in the "support_res" preferences file. On construction,
 * the file is wiped if its stored version differs from Session.sBUVersion; cached entries are then
 * merged with Config's defaults, with cached entries winning. syncPluginConfig applies a server
 * response: it records new plugins, starts downloads for new, newer or missing-on-disk versions,
 * then marks listed plugins disabled and reports that through the listener NewPluginManager
 * installs. Session's context must be set before the first getInstance.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.Config;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PluginConfigs {
    private static final String TAG = "PluginConfigs";
    private static PluginConfigs sInstance;
    private Context mContext;
    /**
     * Installed by NewPluginManager's constructor. Until then, disable changes are only persisted,
     * not reported.
     */
    private OnPluginLoadListener mPluginListener;

    private PluginConfigs() {
        mContext = Session.getInstance().mContext;
        mPreference = mContext.getSharedPreferences(PLUGIN_FILE_NAME, Context.MODE_PRIVATE);
        // A missing entry reads as -1, which counts as a mismatch unless sBUVersion is itself -1.
        int version = mPreference.getInt(KEY_VERSION, -1);
        if (version != com.hpplay.sdk.sink.store.Session.sBUVersion) {
            // The wipe removes every cached plugin entry, so mergeMap then starts from defaults
            // only.
            mPreference.edit().clear().commit();
        }
        // Written on every construction. It is stored under KEY_VERSION, which readCacheMap skips.
        mPreference.edit().putInt(KEY_VERSION, com.hpplay.sdk.sink.store.Session.sBUVersion).commit();
        // Field initializers ran before this body, so mPluginMap already exists and mPreference
        // holds the value assigned above.
        mergeMap();
    }

    public synchronized static PluginConfigs getInstance() {
        if (sInstance == null) {
            sInstance = new PluginConfigs();
        }
        return sInstance;
    }

    public void setOnPluginLoadListener(OnPluginLoadListener listener) {
        mPluginListener = listener;
    }

    public static void releaseInstance() {
        // Drops only the static reference. The next getInstance builds a new instance and re-reads
        // preferences.
        sInstance = null;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        mPluginMap.clear();
    }

    public InstalledPlugin getPlugin(String groupID, String pluginID) {
        // Both IDs must be non-empty. Otherwise the key is null, and ConcurrentHashMap.get throws
        // NullPointerException on a null key.
        return mPluginMap.get(Config.getKey(groupID, pluginID));
    }


    private SharedPreferences mPreference = null;
    private final String PLUGIN_FILE_NAME = "support_res";
    private final ConcurrentHashMap<String, InstalledPlugin> mPluginMap = new ConcurrentHashMap<>();

    public Map<String, InstalledPlugin> getPluginMap() {
        // Returns the live map, not a copy. NewPluginManager passes it to
        // PluginLoader.autoLoadPlugin.
        return mPluginMap;
    }

    private final String KEY_VERSION = "key_version";

    /**
     * Example: if the cache holds key A and the defaults hold A and B, the map ends up with the
     * cached A and the default B, and B is also written to preferences.
     */
    private void mergeMap() {
        Map<String, InstalledPlugin> cacheMap = readCacheMap();
        Map<String, InstalledPlugin> defaultMap = readDefaultMap();
        // Right after a version wipe, only KEY_VERSION is left and it is skipped, so this branch
        // is taken. The defaults then go into memory only and are not persisted.
        if (cacheMap == null || cacheMap.isEmpty()) {
            if (defaultMap != null) {
                mPluginMap.putAll(defaultMap);
            }
            printMap();
        } else {
            if (defaultMap != null && !defaultMap.isEmpty()) {
                Set<String> set = defaultMap.keySet();
                for (String key : set) {//遍历默认插件配置
                    if (!cacheMap.containsKey(key)) {//缓存中没有的默认插件配置补充进去
                        InstalledPlugin plugin = defaultMap.get(key);
                        if (plugin != null) {
                            cacheMap.put(key, plugin);
                            try {
                                // A null from toJson surfaces as an exception here and only gets
                                // logged; the entry stays in cacheMap either way.
                                mPreference.edit().putString(Config.getKey(plugin), plugin.toJson().toString()).apply();
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    }
                }
                mPluginMap.putAll(cacheMap);
                mPreference.edit().commit();
                printMap();
            } else {
                mPluginMap.putAll(cacheMap);
                printMap();
            }
        }
    }

    private void printMap() {

    }

    private Map<String, InstalledPlugin> readCacheMap() {
        Map<String, InstalledPlugin> map = null;
        Map<String, ?> cacheMap = mPreference.getAll();
        if (cacheMap == null) {
            map = null;
        } else {
            map = new HashMap<>();
            for (String key : cacheMap.keySet()) {
                try {
                    // The version entry is an int, not plugin JSON, so it is skipped.
                    if (!KEY_VERSION.equals(key)) {
                        String value = cacheMap.get(key).toString();
                        InstalledPlugin plugin = InstalledPlugin.formJson(value);
                        if (plugin != null) {
                            // The entry is stored under the key rebuilt from its JSON fields, not
                            // under its preference key.
                            map.put(Config.getKey(plugin), plugin);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return map;
    }

    private Map<String, InstalledPlugin> readDefaultMap() {
        Map<String, InstalledPlugin> map = null;
        List<InstalledPlugin> list = Config.sPluginList;
        if (list == null || list.isEmpty()) {
            map = null;
        } else {
            map = new HashMap<>();
            for (InstalledPlugin plugin : list) {
                map.put(Config.getKey(plugin), plugin);
            }
        }
        return map;
    }


    /**
     * Removes the entry from both memory and preferences; no files are touched here.
     */
    public void removePlugin(InstalledPlugin plugin) {
        String key = Config.getKey(plugin);
        if (!TextUtils.isEmpty(key)) {
            try {
                mPluginMap.remove(key);//从ConcurrentHashMap中移除
                mPreference.edit().remove(key).commit();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * 同步云端插件配置，版本更新或本地文件缺失时重新下载，并处理禁用列表
     */
    public void syncPluginConfig(PluginInfoBean pluginInfo) {
        if (pluginInfo == null || pluginInfo.data == null) {
            return;
        }

        if (pluginInfo.data.pluginInfoList != null && !pluginInfo.data.pluginInfoList.isEmpty()) {
            for (PluginInfoBean.DataBean.PluginInfoListBean info : pluginInfo.data.pluginInfoList) {
                // An entry without a download URL, an MD5 or an ID is skipped before anything is
                // stored or downloaded.
                if (TextUtils.isEmpty(info.downUrl) || TextUtils.isEmpty(info.md5) || TextUtils.isEmpty(info.pluginId)) {
                    SinkLog.w(TAG, "syncPluginConfig ignore, " + info.pluginId + "/" + info.md5);
                    continue;
                }
                // The group comes from the server entry, while the dex name and implementation
                // class come from Config, looked up by ID.
                InstalledPlugin plugin = new InstalledPlugin(info.pluginGroupId, info.pluginId, info.pluginVersion, Config.getDexName(info.pluginId), Config.getPluginImpl(info.pluginId));
                plugin.url = info.downUrl;
                plugin.md5 = info.md5;
                plugin.disable = false;
                plugin.auto = info.isAuto;
                // Only IDs Config knows reach this point. Others get a null implementation class
                // and are dropped.
                if (!TextUtils.isEmpty(Config.getPluginImpl(plugin.pluginID))) {
                    InstalledPlugin cachePlugin = mPluginMap.get(Config.getKey(plugin));
                    if (cachePlugin == null) {
                        try {
                            mPreference.edit().putString(Config.getKey(plugin), plugin.toJson().toString()).apply();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                        mPluginMap.put(Config.getKey(plugin), plugin);
                        PluginDownLoader.getInstance().downloadPlugin(plugin);
                    } else {
                        // Example: cached 105 and server 106 writes 106 to preferences and
                        // downloads it. The in-memory map still holds the cached 105 object.
                        if (plugin.version > cachePlugin.version) {
                            try {
                                mPreference.edit().putString(Config.getKey(plugin), plugin.toJson().toString()).apply();
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                            PluginDownLoader.getInstance().downloadPlugin(plugin);
                        } else if (plugin.version == cachePlugin.version) {
                            String dstPath = PluginPath.getPluginVersionDir(cachePlugin);
                            if (!new File(dstPath).exists()) {
                                PluginDownLoader.getInstance().downloadPlugin(plugin);
                            }
                        }
                    }
                }
            }
        }


        if (pluginInfo.data.disabledList != null && !pluginInfo.data.disabledList.isEmpty()) {
            for (PluginInfoBean.DataBean.DisabledListBean info : pluginInfo.data.disabledList) {
                // The key uses Config's group for the ID, and an unknown ID gives null, so that
                // entry is skipped.
                String key = Config.getKey(info.pluginId);
                if (!TextUtils.isEmpty(key)) {
                    try {
                        InstalledPlugin plugin = mPluginMap.get(key);
                        if (plugin != null) {
                            // The plugin is disabled when the listed version is at least the
                            // cached one. For example, with 105 cached, "105" or "106" disables
                            // it, "104" does not, and "abc" fails the digits check. An empty
                            // string passes isDigitsOnly but then parseInt throws, and that
                            // exception is caught below.
                            if (TextUtils.isDigitsOnly(info.pluginVersion) && Integer.parseInt(info.pluginVersion) >= plugin.version) {
                                plugin.disable = true;
                                mPreference.edit().putString(Config.getKey(plugin), plugin.toJson().toString()).apply();//将禁用后的插件信息缓存下来
                                if (mPluginListener != null) {//通知插件模块
                                    // NewPluginManager forwards this to the listener for that key,
                                    // which sets disable on the matching BaseSupport.
                                    mPluginListener.onPluginDisable(Config.getKey(plugin));
                                }
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
        }
    }

}
