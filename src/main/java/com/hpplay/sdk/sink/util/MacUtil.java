/*
 * Resolves a MAC address string for the device, first through model-specific paths and otherwise
 * through DeviceUtil. getUniqueMac and getActiveMac both try getMacByFeature first. That returns a
 * value only for the Hi3798MV310 model or when Feature.isDomyBox() is true. When it yields an
 * empty result, each falls back to its own DeviceUtil method. The colon-free and MD5 forms are
 * built on top of those two lookups. getMacByInterface scans the system network interfaces by
 * display name and formats the hardware bytes itself through convertToMac.
 */
package com.hpplay.sdk.sink.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.log.LeLog;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class MacUtil {
    private static final String TAG = "MacUtil";

    public static final String FAKE_MAC = "02:00:00:00:00:00";
    public static final String INVALID_MAC = "00:00:00:00:00:00";

    public static final int DID_TYPE_DEFAULT = 0;
    public static final int DID_TYPE_WIFI = 1;
    public static final int DID_TYPE_ETHERNET = 2;

    /**
     * A null or "" result from the model-specific path triggers the DeviceUtil fallback, and
     * whatever that returns, null included, is passed back unchanged.
     */
    public static String getUniqueMac(Context context) {
        String mac = getMacByFeature(context);

        if (TextUtils.isEmpty(mac)) {
            mac = DeviceUtil.getUniqueMac(context);
        }

        return mac;
    }

    /**
     * A null MAC becomes "" so callers always get a string; for example "AA:BB:CC:DD:EE:FF"
     * becomes "AABBCCDDEEFF".
     */
    public static String getMacNoneColon(Context context) {
        String mac = getUniqueMac(context);
        if (mac != null) {
            return mac.replace(":", "");
        } else {
            return "";
        }
    }
    
    /**
     * The hash is taken over the upper-cased, colon-free MAC and the digest is upper-cased again,
     * so the letter case of the source address does not change the result; an empty MAC or an
     * empty digest gives "".
     */
    public static String getMacMd5(Context context) {
        String mac = getMacNoneColon(context);
        if (TextUtils.isEmpty(mac)) {
            return "";
        }

        String macMd5 = EncryptUtil.md5EncryData(mac.toUpperCase());
        if (TextUtils.isEmpty(macMd5)) {
            return "";
        }

        return macMd5.toUpperCase();
    }

    /**
     * Same order as getUniqueMac, but the fallback is DeviceUtil.getActiveMac instead of
     * DeviceUtil.getUniqueMac.
     */
    public static String getActiveMac(Context context) {
        SinkLog.i(TAG, "getActiveMac");
        String mac = getMacByFeature(context);

        if (TextUtils.isEmpty(mac)) {
            mac = DeviceUtil.getActiveMac(context);
        }

        return mac;
    }

    public static String getActiveMacNoneColon(Context context) {
        String mac = getActiveMac(context);
        if (mac != null) {
            return mac.replace(":", "");
        } else {
            return "";
        }
    }

    public static String getPermissionDid(Context context, int didType) {
        return DeviceUtil.getPermissionDid(context, didType);
    }

    /**
     * Compares interfaceName exactly and case-sensitively with each interface's display name and
     * stops at the first match. It returns null when nothing matches, when the matched interface
     * has no hardware address, or when anything in the loop throws; a null interfaceName lands in
     * the catch block.
     */
    public static String getMacByInterface(String interfaceName) {
        String address = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                String name = networkInterface.getDisplayName();
                SinkLog.i(TAG, "getMacByInterface interfaceName:" + name);
                if (name != null && interfaceName.equals(name)) {
                    address = convertToMac(networkInterface.getHardwareAddress());
                    if (address != null && address.startsWith("0:")) {
                        address = "0" + address;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            SinkLog.w(TAG, "getMacByInterface " + ex);
        }
        SinkLog.i(TAG, "getMacByInterface mac:" + address);
        return address;
    }

    /**
     * The model check wins over the box check. Returning "" rather than null when neither applies
     * is what sends both public lookups to their DeviceUtil fallback.
     */
    private static String getMacByFeature(Context context) {
        if (isHiSi()) {
            return getHisiMac();
        }
        if (Feature.isDomyBox()) {
            return getDomyBoxMac(context);
        }
        return "";
    }

    private static String getHisiMac() {
        SinkLog.i(TAG, "getHisiMac");
        String result = null;
        result = DeviceUtil.getMac("wlan0");
        SinkLog.i(TAG, "mac:" + result);
        return result;
    }

    private static boolean isHiSi() {
        // Case-insensitive match against the model string held by the Session singleton.
        return "Hi3798MV310".equalsIgnoreCase(Session.getInstance().getModel());
    }

    private static String getDomyBoxMac(Context context) {
        String result = "";
        // From API 23 onward the eth0 address is read through DeviceUtil; older releases read the
        // framework's Wi-Fi connection info instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = DeviceUtil.getMac("eth0");
        } else {
            try {
                Context appContext = null;
                // System services are fetched from the application context; a context that is
                // already the Application is used as is.
                if (context instanceof Application) {
                    appContext = context;

                } else {
                    appContext = context.getApplicationContext();
                }

                ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connManager.getActiveNetworkInfo();
                // isWifi starts true, so with no active or no connected network the Wi-Fi MAC is
                // still read. Only a connected network whose type name is "Ethernet" or "ETH", in
                // any case, skips it, which leaves result as "" and makes callers fall back to
                // DeviceUtil.
                boolean isWifi = true;
                if (info != null && info.isConnected()) {
                    String typeName = info.getTypeName();
                    if (typeName.equalsIgnoreCase("Ethernet") || typeName.equalsIgnoreCase("ETH")) {
                        isWifi = false;
                    }
                }

                if (isWifi) {
                    WifiManager mgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = mgr.getConnectionInfo();
                    result = wifiInfo.getMacAddress();
                }
            } catch (Exception e) {
                // Any failure in the lookup, such as a missing system service, is only logged, and
                // the method returns "".
                LeLog.w(TAG, String.format("getDomyBoxMac Error: %s", e.getMessage()));
            }
        }
        return result;
    }

    /**
     * Writes each byte as two upper-case hex digits plus a colon, then drops the trailing colon.
     * For example, bytes {0x0A, (byte) 0xFF} give "0A:FF", because Formatter adds 256 to a
     * negative byte. An empty array gives "" and a null array gives null.
     */
    private static String convertToMac(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X:", b));
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
