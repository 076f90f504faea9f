package com.hpplay.sdk.sink.control;

import android.text.TextUtils;

import com.hpplay.common.log.LeLog;

public class Utils {
    private static final String TAG = "ControlUtils";

    public static boolean isLocalNet(String playUrl, String deviceIp) {
        LeLog.i(TAG, "isLocalNet,deviceIp " + deviceIp);
        boolean ret = false;
        if (!TextUtils.isEmpty(deviceIp) && !TextUtils.isEmpty(playUrl)) {
            int desIndex = deviceIp.lastIndexOf(".");
            if (desIndex > 0) {
                String desStr = deviceIp.substring(0, desIndex);
                if (!TextUtils.isEmpty(desStr) && playUrl.contains(desStr)) {
                    ret = true;
                    LeLog.i(TAG, "isLocalNet,true ");
                }
            }
        }
        return ret;
    }
}
