/*
 * Shared constants: the load-mode values stored in InstalledPlugin.auto, and the group and plugin
 * ID strings that Config joins into map keys.
 */
package com.hpplay.sdk.sink.support.plugin;

public class PluginConstant {
    public static final int LOAD_AUTO = 1;
    public static final int LOAD_MANUAL = 2;

    public static final String PLUGIN_GROUP_BUSINESS = "PLUGIN_BUSINESS";//业务插件组
    public static final String PLUGIN_ID_SERVICE_MONITOR = "S_WATCHER";//服务监控模块
    public static final String PLUGIN_GROUP_MIRROR = "PLUGIN_MIRROR";//镜像插件组
    public static final String PLUGIN_ID_YOUME = "YOUMI";
    public static final String PLUGIN_ID_DING = "DINGDING";
}
