// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Ids generated locally from the device's hardware identity, and waking a companion app.
 */
public class LeboUtil {
    private static final String TAG = "LeboUtil";

    /**
     * Positive 32-bit id derived from the device identity; stable across calls and installs.
     */
    public static int getUid(Context context) {
        String md5 = EncryptUtil.md5EncryData(getIdentity(context));
        return (int) (Long.parseLong(md5.substring(0, 8), 16) & 0x7fffffffL);
    }

    /**
     * Positive 64-bit id derived from the device identity.
     */
    public static long getUid64(Context context) {
        String md5 = EncryptUtil.md5EncryData(getIdentity(context));
        return Long.parseLong(md5.substring(0, 15), 16);
    }

    /**
     * Hardware id: MD5 hex of MAC, CPU serial and Android serial.
     */
    public static String getHID(Context context) {
        String mac = context == null ? "" : DeviceUtil.getMacNoneColon(context);
        return EncryptUtil.md5EncryData(mac + DeviceUtil.getCPUSerial() + DeviceUtil.getAndroidSerial());
    }

    /**
     * Wakes another app: starts its service with the given action and sends its receiver action
     * as a broadcast to that package. Failures (app missing, background limits) are only logged.
     */
    public static void wu(Context context, String packageName, String serviceClass, String serviceAction,
                          String receiverAction) {
        if (context == null) {
            return;
        }
        try {
            Intent service = new Intent(serviceAction);
            service.setComponent(new ComponentName(packageName, serviceClass));
            context.startService(service);
        } catch (Exception e) {
            Log.w(TAG, "wu startService " + e);
        }
        try {
            Intent broadcast = new Intent(receiverAction);
            broadcast.setPackage(packageName);
            context.sendBroadcast(broadcast);
        } catch (Exception e) {
            Log.w(TAG, "wu sendBroadcast " + e);
        }
    }

    private static String getIdentity(Context context) {
        String androidId = context == null ? "" : DeviceUtil.getAndroidID(context);
        return getHID(context) + androidId;
    }
}
