/*
 * Checks whether a play URL's host starts with everything before the device IP's last dot, as a
 * text-only same-subnet test. Empty inputs, an IP with no dot after its first character, or a URL
 * without a host give false.
 */
package com.hpplay.sdk.sink.control;

import android.net.Uri;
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
                String host = Uri.parse(playUrl).getHost();
                // The added dot keeps prefix 192.168.1 from matching host 192.168.10.5.
                if (!TextUtils.isEmpty(desStr) && host != null && host.startsWith(desStr + ".")) {
                    ret = true;
                    LeLog.i(TAG, "isLocalNet,true ");
                }
            }
        }
        return ret;
    }
}
