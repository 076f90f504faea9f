package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads Wi-Fi scan results for the network monitor.
 */
public class WifiUtil {
    private static final String TAG = "WifiUtil";

    /**
     * The networks of the last scan, one WifiBean each. The list is a new mutable list and is
     * empty when Wi-Fi is unavailable or the scan results may not be read.
     */
    public static List<WifiBean> getWifiList(Context context) {
        List<WifiBean> list = new ArrayList<WifiBean>();
        if (context == null) {
            return list;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return list;
            }
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null) {
                return list;
            }
            for (ScanResult result : results) {
                list.add(new WifiBean(result));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getWifiList " + e);
        }
        return list;
    }

    /**
     * Maps a frequency in MHz to its Wi-Fi channel: 2412 gives 1, 2484 gives 14, 5180 gives 36 and
     * 5955 (6 GHz band) gives 1. Unknown frequencies give -1.
     */
    public static int getChannelByFrequency(int frequency) {
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 2412 && frequency <= 2472) {
            return (frequency - 2407) / 5;
        }
        if (frequency >= 4910 && frequency <= 4980) {
            return (frequency - 4000) / 5;
        }
        if (frequency >= 5150 && frequency <= 5925) {
            return (frequency - 5000) / 5;
        }
        if (frequency >= 5955 && frequency <= 7115) {
            return (frequency - 5950) / 5;
        }
        return -1;
    }
}
