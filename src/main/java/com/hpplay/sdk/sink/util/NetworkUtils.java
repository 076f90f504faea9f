/*
 * Reports the device's current network name, a numeric network type and the Wi-Fi BSSID. Each
 * getter first checks a NetworkBean cached from the server config by updateAppNetWorkBean. If that
 * bean holds a usable value, it is returned without touching the system. Otherwise the value is
 * derived from ConnectivityManager and WifiManager, with hidden Wi-Fi hotspot and band methods
 * reached by reflection. The cache holds nothing until updateAppNetWorkBean runs, so the override
 * applies only after that call.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NetworkUtils {
    private static final String TAG = "NetWork";
    /**
     * Shared override for all three getters; null means every value comes from the system
     * services.
     */
    private static NetworkBean sNetWorkBean = null;

    /**
     * Re-reads the override from the session's server config; a missing config clears any earlier
     * override, so system values are used again.
     */
    public static void updateAppNetWorkBean() {
        if (null != Session.getInstance().mServerConfig){
            sNetWorkBean = Session.getInstance().mServerConfig.onConfigNet();
        }else {
            sNetWorkBean = null;
        }
    }

    public static NetworkBean getNetWorkBean() {
        return sNetWorkBean;
    }


    /**
     * An override name is used only when non-empty. Otherwise: with no active connection, the
     * hotspot SSID or the error string; on Ethernet, the wired label; on Wi-Fi, the SSID; any
     * failure gives the error string.
     */
    public static String getNetWorkName(Context mContext) {
        String wired_network, net_error;
        if (null != sNetWorkBean) {
            SinkLog.i(TAG, "getNetWorkName sNetWorkBean " + sNetWorkBean.netName);
            if (!TextUtils.isEmpty(sNetWorkBean.netName)) {
                return wired_network = sNetWorkBean.netName;
            }
        }
        wired_network = Resource.getString("key_wired_net");
        net_error = Resource.getString("key_net_error");
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
            // With no active network the device may still be serving a hotspot, so its SSID is
            // preferred over the error label.
            if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                // 如果执行这里，说明没有联网
                String mAPName = getAPName(mContext);
                if (!TextUtils.isEmpty(mAPName)) {
                    return mAPName;
                } else {
                    return net_error;
                }
            } else {
                String netName = mNetworkInfo.getTypeName();
                if (netName.equalsIgnoreCase("Ethernet")) {
                    return wired_network;
                } else if (netName.equalsIgnoreCase("WIFI")) {
                    String tmpssid = getWifiSSID(mContext);
                    // SSIDs containing "unknown" or "0x" are replaced by the wired label. An empty
                    // SSID from getWifiSSID matches neither test and is returned as "".
                    if (tmpssid.contains("unknown")) {
                        tmpssid = wired_network;
                    } else if (tmpssid.contains("0x")) {
                        tmpssid = wired_network;
                    }
                    return tmpssid;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return net_error;
        }
        // Reached when connected through a type that is neither Ethernet nor Wi-Fi; such networks
        // are named with the wired label.
        return wired_network;
    }

    /**
     * Returns the configured hotspot SSID when the hotspot is on; "" when it is off or when the
     * reflective call fails.
     */
    private static String getAPName(Context mContext) {
        if (isWifiApOpen(mContext)) {
            try {
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                Method method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration"); //热点的配置类
                WifiConfiguration apConfig = (WifiConfiguration) method.invoke(wifiManager);
                return apConfig.SSID;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return "";
    }


    /**
     * 判断是否打开了WIFI热点
     */
    public static boolean isWifiApOpen(Context mContext) {
        try {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // getWifiApState and the WIFI_AP_STATE_ENABLED constant are both looked up by
            // reflection. Any lookup or cast failure is logged and treated as "hotspot off".
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            int state = (int) method.invoke(wifiManager);
            Field field = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            int value = (int) field.get(wifiManager);
            return state == value;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
    }


    /**
     * Result codes, as the branches assign them: 0 means not connected or an error, 1 is 2.4G
     * Wi-Fi, 2 is 5G Wi-Fi, 3 is Ethernet or any other connected case, and 4 is a hotspot. An
     * override is used only if its netType is positive.
     */
    public static int getNetType(Context mContext) {
        if (null != sNetWorkBean) {
            SinkLog.i(TAG, "getNetType sNetWorkBean " + sNetWorkBean.netType);
            if (sNetWorkBean.netType > 0) {
                return sNetWorkBean.netType;
            }
        }
        // Default for connected cases that no branch below changes, e.g. Wi-Fi whose SSID contains
        // "unknown" stays 3.
        int connectStatus = 3;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

            if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                connectStatus = 0;
                return connectStatus;
            } else {
                String netName = mNetworkInfo.getTypeName();
                if (netName.equalsIgnoreCase("Ethernet")) {
                    connectStatus = 3;
                } else if (netName.equalsIgnoreCase("WIFI")) {
                    String tmpssid = getWifiSSID(mContext);
                    // An SSID containing "unknown" or "0x" leaves the code at 3, so the band is
                    // only checked for a readable SSID.
                    if (tmpssid.contains("unknown")) {
                    } else if (tmpssid.contains("0x")) {
                    } else {
                        if (getWifiType(mContext) == 0) {
                            connectStatus = 1;
                        } else {
                            connectStatus = 2;//属于5g的wifi
                        }
                    }
                } else {
                    // A connected network that is neither Ethernet nor Wi-Fi reports 4 only if a
                    // hotspot SSID exists; otherwise it stays 3.
                    String mAPName = getAPName(mContext);
                    if (!TextUtils.isEmpty(mAPName)) {
                        connectStatus = 4;//ap热点
                    }

                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            connectStatus = 0;
        }
        return connectStatus;
    }

    /**
     * Returns 1 for 5 GHz and 0 for 2.4 GHz, or -1 when WifiManager is unavailable. It tries
     * WifiInfo.is5GHz by reflection on API 21+ and falls back to the scan-result lookup when that
     * fails or on older releases.
     */
    private static int getWifiType(Context mContext) {
        int wifiType = 0;
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (null == mWifiManager) {
            return wifiType = -1;
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> c1 = Class.forName(WifiInfo.class.getName());
                Method m1 = c1.getDeclaredMethod("is5GHz");
                boolean is5GHz = (boolean) m1.invoke(wifiInfo);
                SinkLog.i(TAG, "true 5G");
                return wifiType = is5GHz ? 1 : 0;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                SinkLog.i(TAG, "exception " + e.toString());
                return getTypeUnder21(mContext);
            }
        } else {
            return getTypeUnder21(mContext);
        }

    }

    /**
     * //android 5.0 以下，获取wifi的频段，返回0表示2.4G，1表示5.0G
     */
    private static int getTypeUnder21(Context mContext) {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int freq = -1;
        String wifiSssid = null;
        try {
            String tempSsidString = wifiInfo.getSSID();
            wifiSssid = tempSsidString;
            // From API 17 the SSID comes wrapped in double quotes, so the first and last
            // characters are dropped. For example, "\"Home\"" becomes "Home" to match
            // ScanResult.SSID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (tempSsidString != null && tempSsidString.length() > 2) {
                    wifiSssid = tempSsidString.substring(1, tempSsidString.length() - 1);
                }
            }
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            // The first scan result with the same SSID whose frequency lies strictly between 4900
            // and 5900 MHz counts as 5 GHz. A 2412 MHz match is skipped, and the loop keeps
            // looking for another access point with that name.
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.equals(wifiSssid)) {
                    freq = scanResult.frequency;
                    if (freq > 4900 && freq < 5900) {
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * Strips every double quote from the connected SSID. Returns "" when there is no WifiManager,
     * no connection info or an empty SSID.
     */
    private static String getWifiSSID(Context mContext) {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (null == mWifiManager) {
            return "";
        }
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        if (mWifiInfo == null || TextUtils.isEmpty(mWifiInfo.getSSID())) {
            return "";
        }
        String wifiName = mWifiInfo.getSSID();
        if (wifiName.contains("\"")) {
            wifiName = wifiName.replace("\"", "");
        }
        return wifiName;
    }

    /**
     * A non-empty override BSSID wins; otherwise the connection info's BSSID is returned, and ""
     * only if reading it throws.
     */
    public static String getWifiBSSID(Context mContext) {
        if (null != sNetWorkBean) {
            SinkLog.i(TAG, "getWifiBSSID sNetWorkBean " + sNetWorkBean.wifiBSSID);
            if (!TextUtils.isEmpty(sNetWorkBean.wifiBSSID)) {
                return sNetWorkBean.wifiBSSID;
            }
        }
        String wifiBSSID = "";
        try {
            WifiManager wifiService = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiService.getConnectionInfo();
            wifiBSSID = wifiinfo.getBSSID();
            return wifiBSSID;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return wifiBSSID;
    }

}
