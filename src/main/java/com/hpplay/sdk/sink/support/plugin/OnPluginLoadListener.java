/*
 * Receives a plugin's load success, load failure and disable events, each identified by its
 * group-plugin key.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.support.ISupport;

public interface OnPluginLoadListener {
    void onPluginLoaded(String key, ISupport support);

    void onPluginLoadFailed(String key, int what, int extra);//加载失败

    void onPluginDisable(String key);//插件已被禁用
}
