/*
 * Gates each Sonic call behind BuFeature.isPublishSonicEnable. When the feature is off, start,
 * publish and stop do nothing, isPublishSuccess returns false, and the Sonic singleton is never
 * created.
 */
package com.hpplay.sdk.sink.service.publish;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SonicProxy {
    private static final String TAG = "SonicProxy";

    public static void startPublish(String sonicId) {
        if (BuFeature.isPublishSonicEnable()) {
            Sonic.getInstance().startPublish(sonicId);
        }
    }

    public static void publishSonicService() {
        if (BuFeature.isPublishSonicEnable()) {
            String deviceCode = BuPreference.getDeviceCode();
            SinkLog.i(TAG, "publishSonicService deviceCode:" + deviceCode);

            // An empty device code skips publishing altogether, so no start time or flag reset
            // happens.
            if (!TextUtils.isEmpty(deviceCode)) {
                startPublish(deviceCode);
            }
        }
    }

    public static boolean isPublishSuccess() {
        if (!BuFeature.isPublishSonicEnable()) {
            return false;
        }
        return Sonic.getInstance().isPublishSuccess();
    }

    public static void stopPublish() {
        if (BuFeature.isPublishSonicEnable()) {
            Sonic.getInstance().stopPublish();
        }
    }
}
