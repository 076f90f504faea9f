/*
 * Single entry point to the plugin system. The first getInstance installs one shared listener on
 * PluginLoader and PluginConfigs, then starts auto-loading from PluginConfigs' map. Load, failure
 * and disable events are routed by key to the one listener registered for that key, and events for
 * keys with no listener are dropped. Support lookups go to PluginLoader by key. Session's context
 * must be set before the first call, because both this constructor and PluginConfigs read it.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.Config;
import com.hpplay.support.ISupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NewPluginManager {
    public static String TAG = "NewPluginManager";
    private static NewPluginManager sInstance;

    /**
     * mListener and mListenerMap are field initializers, so they are already built when this body
     * runs. The listener is also installed before autoLoadPlugin starts, so events raised during
     * auto-load are routed.
     */
    private NewPluginManager() {
        PluginLoader.getInstance().setOnPluginLoadListener(mListener);
        PluginConfigs.getInstance().setOnPluginLoadListener(mListener);
        PluginLoader.getInstance().autoLoadPlugin(Session.getInstance().mContext, PluginConfigs.getInstance().getPluginMap());
    }

    /**
     * Holds one listener per key; registering the same key again overwrites the earlier listener.
     */
    private Map<String, OnPluginLoadListener> mListenerMap = new HashMap<>();
    private OnPluginLoadListener mListener = new OnPluginLoadListener() {
        @Override
        public void onPluginLoaded(String key, ISupport support) {
            OnPluginLoadListener listener = mListenerMap.get(key);
            if (listener != null) {
                listener.onPluginLoaded(key, support);
            }
        }

        @Override
        public void onPluginLoadFailed(String key, int what, int extra) {
            OnPluginLoadListener listener = mListenerMap.get(key);
            if (listener != null) {
                listener.onPluginLoadFailed(key, what, extra);
            }
        }

        @Override
        public void onPluginDisable(String key) {
            OnPluginLoadListener listener = mListenerMap.get(key);
            if (listener != null) {
                listener.onPluginDisable(key);
            }
        }
    };

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static NewPluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new NewPluginManager();
        }
        return sInstance;
    }


    /**
     * Checks only that a config entry exists and that its version directory is on disk. It does
     * not check whether the plugin is loaded or disabled.
     */
    public boolean hasValidPlugin(String groupID, String pluginID) {
        InstalledPlugin plugin = getInstallPlugin(groupID, pluginID);
        if (plugin != null) {
            String dstPath = PluginPath.getPluginVersionDir(plugin);
            if (new File(dstPath).exists()) {
                return true;
            }
        }
        return false;
    }

    public InstalledPlugin getInstallPlugin(String groupID, String pluginID) {
        return PluginConfigs.getInstance().getPlugin(groupID, pluginID);
    }

    public ISupport getSupport(String groupID, String pluginID) {
        String key = Config.getKey(groupID, pluginID);
        return TextUtils.isEmpty(key) ? null : PluginLoader.getInstance().getSupport(key);
    }

    public ISupport getSupport(InstalledPlugin plugin) {
        String key = Config.getKey(plugin);
        return TextUtils.isEmpty(key) ? null : PluginLoader.getInstance().getSupport(key);
    }


    /**
     * Synchronized on the manager, so two loadPlugin calls never run at the same time.
     */
    public synchronized boolean loadPlugin(InstalledPlugin plugin) {
        return PluginLoader.getInstance().loadPlugin(Session.getInstance().mContext, plugin);
    }


    public void release() {
    }

    public static void releaseInstance() {
    }


    /**
     * The call is ignored when either ID is empty, since no key can be built.
     */
    public void registerPluginLoadListener(String groupID, String pluginID, OnPluginLoadListener listener) {
        String key = Config.getKey(groupID, pluginID);
        if (!TextUtils.isEmpty(key)) {
            mListenerMap.put(key, listener);
        }
    }

    public void unRegisterPluginLoadListener(String groupID, String pluginID) {
        String key = Config.getKey(groupID, pluginID);
        if (!TextUtils.isEmpty(key)) {
            mListenerMap.remove(key);
        }
    }
}
