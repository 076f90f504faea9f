/*
 * Caches Android system properties in a concurrent map so callers avoid repeated property reads.
 * Loading the class submits a background task that prefetches a fixed set of keys.
 * getConstProperty reads through the cache and fills it on a miss, while getCacheProperty reads
 * the cache alone. Because the prefetch is asynchronous, an early getCacheProperty call can miss a
 * key that appears later.
 */
package com.hpplay.sdk.sink.adapter;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供部分设备信息的接口、主要是系统属性。
 * 常用属性在后台异步预加载到缓存中。
 */
public class FeatureProperty {
    private static ConcurrentHashMap<String, String> sDevicePropertyMap = new ConcurrentHashMap<>();

    static {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                String[] keys = {
                        "ro.hardware",
                        "ro.build.TPV.SCALER",
                        "ro.build.TPV.OS",
                        "ro.build.firmwaretag",
                        "ro.factory.name",
                        "sys.wifi.fake_standby.mode",
                        "persist.sys.hotel_menu_mode",
                        "persist.B2B.multiscreen.switch",
                        "ro.B2B.product.name",
                        "xgimi.product.name",
                        "ro.product.device",
                        "ro.his.rotation_support",
                        "ro.product.series",
                        "sys.tvbox.state",
                        "sys.jamdeo.tv.scanning",
                        "sys.HiJian.is_running",
                        "ro.build.version.lebover",
                        "ro.product.firmware",
                        "ro.sw.version",
                        "ro.product.hisense.model"
                };
                for (String key : keys) {
                    String value = DeviceUtil.getProperty(key);
                    // Empty or null values are never stored, since ConcurrentHashMap rejects null
                    // values; getConstProperty therefore reads such keys again on demand.
                    if (sDevicePropertyMap == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    sDevicePropertyMap.put(key, value);
                }
            }
        }, null);
    }

    /**
     * 获取系统属性，缓存没有时直接读取
     */
    public static String getConstProperty(String key) {
        String value = "";
        // The null-key check matters because ConcurrentHashMap.get throws on a null key, and such
        // a call returns "" instead. On a miss, the direct read is returned as it comes and cached
        // only when non-empty.
        if (sDevicePropertyMap != null && key != null) {
            value = sDevicePropertyMap.get(key);
            if (TextUtils.isEmpty(value)) {
                value = DeviceUtil.getProperty(key);
                if (!TextUtils.isEmpty(value)) {
                    sDevicePropertyMap.put(key, value);
                }
            }
        }
        return value;
    }

    public static String getCacheProperty(String key) {
        String value = "";
        if (sDevicePropertyMap != null && key != null) {
            // Returns cached values only; for a key that was never prefetched or never had a
            // non-empty value, the map gives null, not "".
            value = sDevicePropertyMap.get(key);
        }
        return value;
    }


}
