// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * Device identity read from Android: ids, serials, MAC and IP addresses, system properties.
 * MAC addresses are upper-case and colon separated, e.g. "00:1A:2B:3C:4D:5E".
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String FAKE_MAC = "02:00:00:00:00:00";

    private static String sPermissionDid;
    private static int sPermissionDidType = -1;

    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            Log.w(TAG, e);
            return "";
        }
    }

    /**
     * Build serial; from API 26 it needs READ_PHONE_STATE, so ro.serialno is the fallback.
     */
    @SuppressWarnings("deprecation")
    public static String getAndroidSerial() {
        String serial = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            // no permission
        }
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
            serial = getProperty("ro.serialno");
        }
        return serial == null ? "" : serial;
    }

    /**
     * The "Serial" line of /proc/cpuinfo, or "" when the kernel does not expose one.
     */
    public static String getCPUSerial() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Serial")) {
                    int index = line.indexOf(':');
                    if (index >= 0) {
                        return line.substring(index + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getCPUSerial " + e);
        } finally {
            FileUtil.close(reader);
        }
        return "";
    }

    /**
     * Number of CPU cores listed under /sys/devices/system/cpu, else the runtime's count.
     */
    public static int getNumCores() {
        try {
            final Pattern pattern = Pattern.compile("cpu[0-9]+");
            File[] files = new File("/sys/devices/system/cpu/").listFiles();
            int count = 0;
            if (files != null) {
                for (File file : files) {
                    if (pattern.matcher(file.getName()).matches()) {
                        count++;
                    }
                }
            }
            if (count > 0) {
                return count;
            }
        } catch (Exception e) {
            Log.w(TAG, "getNumCores " + e);
        }
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * android.os.SystemProperties.get(key), or "" when unset or unreachable.
     */
    public static String getProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Throwable e) {
            Log.w(TAG, "getProperty " + key + " " + e);
            return "";
        }
    }

    /**
     * Hardware address of the named interface (e.g. "wlan0", "eth0"), or null.
     */
    public static String getMac(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface != null) {
                return formatMac(networkInterface.getHardwareAddress());
            }
        } catch (Exception e) {
            Log.w(TAG, "getMac " + interfaceName + " " + e);
        }
        return null;
    }

    /**
     * MAC of the network in use now.
     */
    public static String getMac(Context context) {
        return getActiveMac(context);
    }

    /**
     * A MAC that does not change with the active network: Ethernet first, then Wi-Fi, then any
     * other real interface.
     */
    public static String getUniqueMac(Context context) {
        String mac = getMac("eth0");
        if (!isValidMac(mac)) {
            mac = getWifiMac(context);
        }
        if (!isValidMac(mac)) {
            mac = getAnyInterfaceMac();
        }
        return isValidMac(mac) ? mac : "";
    }

    public static String getMacNoneColon(Context context) {
        return getUniqueMac(context).replace(":", "");
    }

    /**
     * MAC of the interface that holds the current IPv4 address, falling back to the connected
     * network type and then to the unique MAC.
     */
    public static String getActiveMac(Context context) {
        String mac = null;
        try {
            String ip = getIPAddress(context);
            if (!TextUtils.isEmpty(ip)) {
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
                if (networkInterface != null) {
                    mac = formatMac(networkInterface.getHardwareAddress());
                }
            }
            if (!isValidMac(mac)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    mac = getWifiMac(context);
                } else if (info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    mac = getMac("eth0");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getActiveMac " + e);
        }
        return isValidMac(mac) ? mac : getUniqueMac(context);
    }

    /**
     * MAC used as the licence device id: type 1 Wi-Fi, type 2 Ethernet, anything else the unique
     * MAC. The value is cached until clearPermissionDidCach. An unreadable interface gives the
     * placeholder "02:00:00:00:00:00".
     */
    public static synchronized String getPermissionDid(Context context, int didType) {
        if (!TextUtils.isEmpty(sPermissionDid) && sPermissionDidType == didType) {
            return sPermissionDid;
        }
        String mac;
        if (didType == 1) {
            mac = getWifiMac(context);
        } else if (didType == 2) {
            mac = getMac("eth0");
        } else {
            mac = getUniqueMac(context);
        }
        if (!isValidMac(mac)) {
            // not cached, so the next call reads again
            return FAKE_MAC;
        }
        sPermissionDid = mac;
        sPermissionDidType = didType;
        return mac;
    }

    public static synchronized void clearPermissionDidCach(Context context) {
        sPermissionDid = null;
        sPermissionDidType = -1;
    }

    /**
     * IPv4 address of the connected Wi-Fi, else the first site-local IPv4 of any interface that
     * is up, else "".
     */
    public static String getIPAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo info = wifiManager.getConnectionInfo();
                int ip = info == null ? 0 : info.getIpAddress();
                if (ip != 0) {
                    return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getIPAddress wifi " + e);
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getIPAddress " + e);
        }
        return "";
    }

    /**
     * Closes the process's streams and kills it.
     */
    public static void destroyProcess(Process process) {
        if (process == null) {
            return;
        }
        FileUtil.close(process.getOutputStream());
        FileUtil.close(process.getInputStream());
        FileUtil.close(process.getErrorStream());
        process.destroy();
    }

    @SuppressWarnings("deprecation")
    private static String getWifiMac(Context context) {
        String mac = getMac("wlan0");
        if (isValidMac(mac)) {
            return mac;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress().toUpperCase();
            }
        } catch (Exception e) {
            Log.w(TAG, "getWifiMac " + e);
        }
        return null;
    }

    private static String getAnyInterfaceMac() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback() || networkInterface.isVirtual()) {
                    continue;
                }
                String mac = formatMac(networkInterface.getHardwareAddress());
                if (isValidMac(mac)) {
                    return mac;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getAnyInterfaceMac " + e);
        }
        return null;
    }

    private static boolean isValidMac(String mac) {
        return !TextUtils.isEmpty(mac) && !FAKE_MAC.equals(mac) && !"00:00:00:00:00:00".equals(mac);
    }

    private static String formatMac(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
