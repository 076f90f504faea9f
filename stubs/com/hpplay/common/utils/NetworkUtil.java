// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Current network type, name and router BSSID.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    private static final int NET_TYPE_NONE = 0;
    private static final int NET_TYPE_WIFI_24G = 1;
    private static final int NET_TYPE_WIFI_5G = 2;
    private static final int NET_TYPE_ETHERNET = 3;
    private static final int NET_TYPE_MOBILE = 4;

    /**
     * 0 not connected, 1 Wi-Fi 2.4 GHz, 2 Wi-Fi 5 GHz, 3 Ethernet (or other wired), 4 mobile.
     */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                WifiInfo wifiInfo = getWifiInfo(context);
                int frequency = wifiInfo == null ? 0 : wifiInfo.getFrequency();
                return frequency > 4900 ? NET_TYPE_WIFI_5G : NET_TYPE_WIFI_24G;
            case ConnectivityManager.TYPE_MOBILE:
                return NET_TYPE_MOBILE;
            default:
                return NET_TYPE_ETHERNET;
        }
    }

    /**
     * Wi-Fi SSID without quotes, or the connected type's name (e.g. "ETHERNET"); "" when offline.
     */
    public static String getNetWorkName(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifiInfo = getWifiInfo(context);
            String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
            if (ssid != null) {
                if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }
        return info.getTypeName() == null ? "" : info.getTypeName();
    }

    /**
     * BSSID of the connected access point, or "" when not on Wi-Fi.
     */
    public static String getWifiBSSID(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return "";
        }
        WifiInfo wifiInfo = getWifiInfo(context);
        String bssid = wifiInfo == null ? null : wifiInfo.getBSSID();
        return bssid == null ? "" : bssid;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }

    private static WifiInfo getWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }
}
