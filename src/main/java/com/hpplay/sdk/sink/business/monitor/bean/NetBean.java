/*
 * Takes a snapshot of the device's network when constructed: the connection name and type, the
 * scanned Wi-Fi list sorted by WifiBean's own ordering, the entry whose BSSID matches the
 * connected one, and a short list of other networks. The sorted scan is kept so that getChannelDes
 * can count how many networks share a channel. getLevelDes maps a signal level to a strength
 * label.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.WifiBean;
import com.hpplay.sdk.sink.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetBean {
    public String connectName;
    public WifiBean connectWifiBean;
    public int netType = 0;
    public List<WifiBean> wifiBeans = new ArrayList<>();
    private List<WifiBean> wifiList;

    public NetBean(Context context) {
        connectName = NetworkUtils.getNetWorkName(context);
        netType = NetworkUtils.getNetType(context);
        // The BSSID is read only for netType 1, 2 or 4; for any other type it stays null while the
        // scan is matched against it.
        String bssid = null;
        if (netType == 1
                || netType == 2
                || netType == 4) {
            bssid = NetworkUtils.getWifiBSSID(context);
        }
        wifiList = WifiUtil.getWifiList(context);
        Collections.sort(wifiList);
        for (int i = 0; i < wifiList.size(); i++) {
            WifiBean bean = wifiList.get(i);
            if (TextUtils.equals(bean.wifiBSSID, bssid)) {
                connectWifiBean = bean;
            } else {
                // Other entries are added while the list holds three or fewer. Once it holds
                // three, the loop stops if no BSSID was read, or as soon as the connected entry
                // has been found. Otherwise it keeps scanning and can add one more, reaching four.
                if (wifiBeans.size() <= 3) {
                    wifiBeans.add(bean);
                }
                if (wifiBeans.size() >= 3) {
                    if (TextUtils.isEmpty(bssid)) {
                        break;
                    } else {
                        if (!TextUtils.isEmpty(bssid) && connectWifiBean != null) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts the scanned networks on the given channel, picks a crowding label by thresholds from
     * more than ten down to exactly one, and then appends the count. For example, five networks on
     * a channel give the second label followed by "/5", and zero networks give just "/0".
     */
    public String getChannelDes(int channel) {
        if (wifiList == null) return "";
        int count = 0;
        for (WifiBean bean : wifiList) {
            if (channel == bean.channel)
                count++;
        }
        String des = "";
        if (count > 10) {
            des = "极度拥堵";
        } else if (count > 4) {
            des = "拥堵";
        } else if (count > 1) {
            des = "良好";
        } else if (count == 1) {
            des = "极好";
        }

        des += "/" + count;
        return des;
    }

    /**
     * Signal levels of -50 and above get the first label, -51 to -70 the second, and lower ones
     * the third; for example, -65 returns the middle label.
     */
    public String getLevelDes(int level) {
        if (level >= -50) return "强";
        if (level >= -70) return "普通";
        return "弱";
    }

}
