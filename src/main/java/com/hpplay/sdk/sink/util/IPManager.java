/*
 * Picks and caches this device's local IPv4 address for whichever link is in use: ethernet, Wi-Fi,
 * mobile data, or the hotspot this device serves. getActiveNets reads the connected network type
 * from ConnectivityManager plus a cached hotspot flag and returns numeric link codes. getIPAddress
 * and syncIPAddress take the highest code and return the matching cached string. They fill it
 * through updateIPAddress, which walks the network interfaces or, when none are listed, parses
 * ifconfig output. The hotspot flag is only set by updateAPState on a background thread, so the
 * hotspot is ranked only after that call has finished.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IPManager {

    private final static String TAG = "IPManager";
    /**
     * Rank used for the hotspot in getActiveNets; overwritten with PREFER_IP_AP or DEFAULT_IP_AP
     * on every getActiveNets call, so readers see the value from the latest ranking.
     */
    public static int mIP_AP_Level = 0;
    public static final int IP_ETH0 = 1;
    public static final int IP_WLAN0 = 2;
    public static final int IP_MOBILE = 3;

    /**
     * The link codes double as priorities: callers sort descending and take the first. At 0 the
     * hotspot loses to ethernet (1) and Wi-Fi (2); at 4 it beats both.
     */
    public static final int DEFAULT_IP_AP = 0;
    public static final int PREFER_IP_AP = 4;
    /**
     * Prefix and exact address that updateIPAddress looks for when deciding which interface is the
     * hotspot; the exact address wins immediately.
     */
    private static final String DEFAULT_AD_IP_PREFIX = "192.168.43.";
    private static final String DEFAULT_AD_IP = DEFAULT_AD_IP_PREFIX + "1";

    private static IPManager sInstance;

    /**
     * Link list from the most recent getActiveNets call; the ifconfig fallback in updateIPAddress
     * uses it to decide which interfaces to query.
     */
    private List<Integer> mActNets;
    private String mIP_ETH0 = "";
    private String mIP_WLAN0 = "";
    private String mIP_AP = "";
    private String mIP_MOBILE = "";

    /**
     * Written by the background task in updateAPState and read by getActiveNets on other threads,
     * hence volatile; stays false until updateAPState has completed once.
     */
    private volatile boolean isAPOpen = false;

    private IPManager() {

    }

    /**
     * Queries hotspot state off the calling thread, because getActiveNets only reads the cached
     * flag and never queries it itself.
     */
    public void updateAPState(final Context context) {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                isAPOpen = NetworkUtils.isWifiApOpen(context);
            }
        }, null);
    }

    public static synchronized IPManager getInstance() {
        if (sInstance == null) {
            sInstance = new IPManager();
        }
        return sInstance;
    }

    /**
     * Lazy variant: reuses the cached address for the top-ranked link and refreshes only when that
     * cache is empty. It returns null when no link is active, and may return null or an empty
     * string if the refresh finds nothing.
     */
    public synchronized String getIPAddress(Context context) {
        List<Integer> list = getActiveNets(context);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Descending sort puts the preferred link first. For example, ethernet plus a default-rank
        // hotspot gives [1, 0] and picks ethernet; with the preferred rank it gives [4, 1] and
        // picks the hotspot.
        Collections.sort(list, Collections.reverseOrder());
        SinkLog.i(TAG, "getIPAddress " + getIPType(list.get(0)));
        switch (list.get(0)) {
            // Both hotspot ranks pass -1, which skips the per-link fallback at the end of
            // updateIPAddress and relies only on the hotspot detection there.
            case DEFAULT_IP_AP:
                if (TextUtils.isEmpty(mIP_AP)) {
                    updateIPAddress(context, -1);
                }
                return mIP_AP;
            case IP_ETH0:
                if (TextUtils.isEmpty(mIP_ETH0)) {
                    updateIPAddress(context, IP_ETH0);
                }
                return mIP_ETH0;
            case IP_WLAN0:
                if (TextUtils.isEmpty(mIP_WLAN0)) {
                    updateIPAddress(context, IP_WLAN0);
                }
                return mIP_WLAN0;
            case IP_MOBILE:
                if (TextUtils.isEmpty(mIP_MOBILE)) {
                    updateIPAddress(context, IP_MOBILE);
                }
                return mIP_MOBILE;
            case PREFER_IP_AP:
                if (TextUtils.isEmpty(mIP_AP)) {
                    updateIPAddress(context, -1);
                }
                return mIP_AP;
        }
        return null;
    }

    /**
     * Same ranking as getIPAddress, but always rescans the interfaces before returning, so a
     * changed address is picked up at the cost of a full refresh on each call.
     */
    public synchronized String syncIPAddress(Context context) {
        List<Integer> list = getActiveNets(context);
        if (list == null || list.isEmpty()) {
            return null;
        }
        Collections.sort(list, Collections.reverseOrder());
        SinkLog.i(TAG, "getIPAddress " + getIPType(list.get(0)));
        switch (list.get(0)) {
            case DEFAULT_IP_AP:
                updateIPAddress(context, -1);
                return mIP_AP;
            case IP_ETH0:
                updateIPAddress(context, IP_ETH0);
                return mIP_ETH0;
            case IP_WLAN0:
                updateIPAddress(context, IP_WLAN0);
                return mIP_WLAN0;
            case IP_MOBILE:
                updateIPAddress(context, IP_MOBILE);
                return mIP_MOBILE;
            case PREFER_IP_AP:
                updateIPAddress(context, -1);
                return mIP_AP;
        }
        return null;
    }

    /**
     * True when getActiveNets finds at least one link; as a side effect it also refreshes mActNets
     * and mIP_AP_Level.
     */
    public boolean hasValidNet(Context context) {
        List<Integer> actNets = getActiveNets(context);
        return !(actNets == null || actNets.isEmpty());
    }

    /**
     * Log label for a link code; mobile data and unknown codes are printed as the bare number.
     */
    private String getIPType(int type) {
        String typeString = "";
        switch (type) {
            case IP_ETH0:
                typeString = "IP_ETH0";
                break;
            case IP_WLAN0:
                typeString = "IP_WLAN0";
                break;
            case DEFAULT_IP_AP:
                typeString = "DEFAULT_IP_AP";
                break;
            case PREFER_IP_AP:
                typeString = "PREFER_IP_AP";
                break;
            default:
                typeString = type + "";
                break;
        }
        return typeString;
    }

    /**
     * Refreshes every cached address on a worker thread with no per-link fallback, then calls
     * NetworkUtils.updateAppNetWorkBean so it sees the refreshed values.
     */
    public void updateIPAddress(Context context) {
        updateIPAddressInSubThread(context, -1);
    }

    private void updateIPAddressInSubThread(final Context context, final int netType) {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                updateIPAddress(context, netType);
                NetworkUtils.updateAppNetWorkBean();
            }
        }, null);
    }

    /**
     * Rescans addresses into the cached fields; netType names the link whose empty cache may be
     * filled with any found address, and -1 asks for no such fallback. Synchronized with
     * getIPAddress and syncIPAddress so they never read a half-updated set of fields.
     */
    private synchronized void updateIPAddress(Context context, int netType) {
        String ethName0 = "eth0";
        String ethName = "eth1";
        String usbName = "usbnet0";
        String wiFiName = "wlan0";
        String ip;
        String name;
        String targetIP = null;
        String targetWIFI_IP = null;
        Map<String, String> ipMap = new HashMap<>();
        Enumeration<NetworkInterface> en = null;
        try {
            en = NetworkInterface.getNetworkInterfaces();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        try {
            // No interfaces listed: clear the caches, then ask ifconfig only for links the last
            // getActiveNets reported. Returning here skips hotspot detection and the netType
            // fallback, so mIP_AP stays null.
            if (en == null || !en.hasMoreElements()) {
                mIP_ETH0 = null;
                mIP_WLAN0 = null;
                mIP_AP = null;
                SinkLog.i(TAG, "updateIPAddress invalid NetworkInterface");
                if (mActNets != null && mActNets.contains(IP_WLAN0)) {
                    ip = getIpByCmd(wiFiName);
                    if (!TextUtils.isEmpty(ip)) {
                        mIP_WLAN0 = ip;
                    }
                }
                if (mActNets != null && mActNets.contains(IP_ETH0)) {
                    ip = getIpByCmd(ethName0);
                    if (!TextUtils.isEmpty(ip)) {
                        mIP_ETH0 = ip;
                    }
                }
                return;
            }
            while (en.hasMoreElements()) {
                NetworkInterface ni = en.nextElement();
                Enumeration<InetAddress> ee = ni.getInetAddresses();
                while (ee.hasMoreElements()) {
                    InetAddress ia = ee.nextElement();
                    // Only non-loopback IPv4 addresses are kept; if one interface has several, the
                    // last one seen overwrites the earlier ones in both the map and the per-link
                    // field.
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        ip = ia.getHostAddress();
                        name = ni.getDisplayName();
                        SinkLog.i(TAG, "updateIPAddress getIPAddress: " + ip + " name:" + name);
                        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(name)) {
                            ipMap.put(name, ip);
                            // eth0, eth1 and usbnet0 all feed the single ethernet cache; whichever
                            // is enumerated last wins.
                            if (name.equals(ethName0) || name.equals(usbName)
                                    || name.equals(ethName)) {
                                mIP_ETH0 = ip;
                            } else if (name.equals(wiFiName)) {
                                mIP_WLAN0 = ip;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Hotspot detection runs only while the hotspot is reported open. Otherwise mIP_AP keeps
        // its previous value, or the null set by the no-interface branch above.
        if (NetworkUtils.isWifiApOpen(context)) {
            try {
                Iterator<String> iterator = ipMap.keySet().iterator();
                while (iterator.hasNext()) {
                    name = iterator.next();
                    ip = ipMap.get(name);
                    // An exact match on the default hotspot address ends the whole method, so the
                    // netType fallback below does not run on this path.
                    if (DEFAULT_AD_IP.equals(ip)) {
                        SinkLog.i(TAG, "updateIPAddress get ap ip form map");
                        mIP_AP = DEFAULT_AD_IP;
                        return;
                    }
                    // wlan0 carrying the hotspot prefix is the first candidate.
                    if (ip.contains(DEFAULT_AD_IP_PREFIX) && wiFiName.equals(name)) {
                        SinkLog.i(TAG, "updateIPAddress key:" + name + ", value:" + ip);
                        targetIP = ip;
                    }
                    // Any interface other than eth0 and wlan0, including eth1 and usbnet0, is a
                    // backup candidate; with several, the last in map iteration order is kept.
                    if (!ethName0.equals(name) && !wiFiName.equals(name)) {
                        targetWIFI_IP = ip;
                        SinkLog.i(TAG, "updateIPAddress backIP key:" + name + " value:" + ip);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // Choice order: the wlan0 prefix match when there is no backup; else the backup,
            // unless the manufacturer reported by Session is the one string excluded here; else
            // the fixed default address.
            if (TextUtils.isEmpty(targetWIFI_IP) && !TextUtils.isEmpty(targetIP)) {
                mIP_AP = targetIP;
            } else if (!TextUtils.isEmpty(targetWIFI_IP)
                    && !"TPV".equals(Session.getInstance().getManufacturer())) {
                SinkLog.i(TAG, "updateIPAddress use back ip " + targetWIFI_IP);
                mIP_AP = targetWIFI_IP;
            } else {
                SinkLog.i(TAG, "updateIPAddress use default ap ip");
                mIP_AP = DEFAULT_AD_IP;
            }
        }
        // Fallback for the requested link only: if scanning left its cache empty, take an
        // arbitrary address from the map via getFistIP.
        switch (netType) {
            case IP_ETH0:
                if (TextUtils.isEmpty(mIP_ETH0)) {
                    if (ipMap.size() > 0) {
                        mIP_ETH0 = getFistIP(ipMap);
                    }
                }
                break;
            case IP_WLAN0:
                if (TextUtils.isEmpty(mIP_WLAN0)) {
                    if (ipMap.size() > 0) {
                        mIP_WLAN0 = getFistIP(ipMap);
                    }
                }
                break;
            case IP_MOBILE:
                if (TextUtils.isEmpty(mIP_MOBILE)) {
                    if (ipMap.size() > 0) {
                        mIP_MOBILE = getFistIP(ipMap);
                    }
                }
                break;
        }
    }

    /**
     * Returns the value of the first key in the map's key set; for a HashMap that order is not
     * defined, so the chosen interface is arbitrary. Returns an empty string for a null or empty
     * map.
     */
    private String getFistIP(Map<String, String> ipMap) {
        if (ipMap != null && ipMap.size() > 0) {
            try {
                Object[] keyArray = ipMap.keySet().toArray();
                if (keyArray.length > 0) {
                    String key = keyArray[0].toString();
                    String ip = ipMap.get(key);
                    SinkLog.w(TAG, "getFistIP use first as target ip " + key + "/" + ip);
                    return ip;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return "";
    }

    /**
     * Builds the ranked link list and stores it in mActNets. Only the single active network from
     * ConnectivityManager is classified, so at most one of ethernet, Wi-Fi or mobile is set. The
     * hotspot is added from the cached flag.
     */
    private List<Integer> getActiveNets(Context context) {
        if (isPreferAP()) {
            mIP_AP_Level = PREFER_IP_AP;
        } else {
            mIP_AP_Level = DEFAULT_IP_AP;
        }
        boolean eth0 = false;
        boolean wlan0 = false;
        boolean mobile_data = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A missing or disconnected network, or an exception such as a null
            // ConnectivityManager, leaves all three flags false rather than failing.
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                SinkLog.w(TAG, "getActiveNets invalid networkInfo:" + activeNetwork);
            } else {
                String typeName = activeNetwork.getTypeName();
                SinkLog.i(TAG, "getActiveNets type: " + typeName);
                if (typeName.equalsIgnoreCase("Ethernet") ||
                        typeName.equalsIgnoreCase("ETH")) {
                    eth0 = true;
                } else if (typeName.equalsIgnoreCase("WIFI")) {
                    wlan0 = true;
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                    mobile_data = true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        boolean ap = isAPOpen;
        SinkLog.i(TAG, "getActiveNets eth0:" + eth0 + " wifi:" + wlan0 + " mobile:" + mobile_data
                + " ap:" + ap);
        List<Integer> list = new ArrayList<>();
        if (eth0) {
            list.add(IP_ETH0);
        }
        if (wlan0) {
            list.add(IP_WLAN0);
        }
        if (ap) {
            list.add(mIP_AP_Level);
        }
        // Mobile data is listed only when nothing else is, so it is picked only as the sole link.
        if (mobile_data && list.size() == 0) {
            list.add(IP_MOBILE);
        }
        mActNets = list;
        return list;
    }

    /**
     * The prefer_ip preference overrides everything: 1 forces hotspot priority and 2 disables it.
     * Any other value, including the default 0, decides from the manufacturer and model reported
     * by Session.
     */
    private boolean isPreferAP() {
        int preferType = Preference.getInstance().getInt("prefer_ip", 0);
        boolean preferAP;
        switch (preferType) {
            case 1:
                preferAP = true;
                break;
            case 2:
                preferAP = false;
                break;
            default:
                if ("TPV".equals(Session.getInstance().getManufacturer())) {
                    SinkLog.i(TAG, "isPreferAP hair");
                    preferAP = true;
                } else {
                    String model = Session.getInstance().getModel();
                    if ("Q3051".equals(model)) {
                        SinkLog.i(TAG, "isPreferAP skyworth dongle");
                        preferAP = true;
                    } else {
                        preferAP = false;
                    }
                }
                break;
        }
        return preferAP;
    }

    /**
     * Parses the IPv4 address of an interface from ifconfig output, accepting either of two label
     * formats. Returns null on empty output, a missing label, a non-numeric part, or any
     * exception.
     */
    private String getIpByCmd(String name) {
        try {
            String ifconfigCmd = "ifconfig " + name;
            String res = DeviceUtils.exec(ifconfigCmd);
            SinkLog.i(TAG, "getIpByCmd " + res);
            String ipLabel = "inet addr:";
            if (!TextUtils.isEmpty(res)) {
                if (!res.contains(ipLabel)) {
                    ipLabel = "wlan0: ip ";
                    if (!res.contains(ipLabel)) {
                        return null;
                    }
                }
                // Takes the text after the label up to the next space; if no space follows,
                // substring throws and the catch returns null.
                String afterLabel = res.substring(res.indexOf(ipLabel) + ipLabel.length());
                String targetIP = afterLabel.substring(0, afterLabel.indexOf(" "));
                if (!TextUtils.isEmpty(targetIP)) {
                    // Each dot-separated part must be digits only, which rejects text such as a
                    // hostname caught after the label.
                    String[] nums = targetIP.split("\\.");
                    if (nums != null) {
                        for (int i = 0; i < nums.length; i++) {
                            String num = nums[i];
                            if (!TextUtils.isDigitsOnly(num)) {
                                return null;
                            }
                        }
                    }
                    return targetIP;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Fixed order: Wi-Fi, ethernet, hotspot. Entries may be empty or null, and the fields are read
     * without the lock used by updateIPAddress.
     */
    public String[] getAllIP() {
        String[] allIp = new String[3];
        allIp[0] = mIP_WLAN0;
        allIp[1] = mIP_ETH0;
        allIp[2] = mIP_AP;
        return allIp;
    }
}
