/*
 * Snapshot of one Wi-Fi scan result that copies its identifiers, signal level and frequency,
 * derives a channel from the frequency, and orders instances so the strongest signal sorts first.
 */
package com.hpplay.sdk.sink.util;

import android.net.wifi.ScanResult;
import android.os.Build;

public class WifiBean implements Comparable<WifiBean> {
    public String wifiSSID;
    public String wifiBSSID;
    public int level;
    public long timestamp;
    private String capabilities;
    private int frequency;
    private int channelWidth;
    public int channel;

    /**
     * Fields gated by SDK level stay 0 on older devices: channelWidth below API 23 and timestamp
     * below API 17.
     */
    public WifiBean(ScanResult scanResult) {
        this.wifiSSID = scanResult.SSID;
        this.wifiBSSID = scanResult.BSSID;
        this.capabilities = scanResult.capabilities;
        this.frequency = scanResult.frequency;
        this.level = scanResult.level;
        if (Build.VERSION.SDK_INT >= 23) {
            this.channelWidth = scanResult.channelWidth;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            this.timestamp = scanResult.timestamp;
        }
        this.channel = WifiUtil.getChannelByFrequency(frequency);
    }

    @Override
    public String toString() {
        return "WifiBean{" +
                "wifiSSID='" + wifiSSID + '\'' +
                ", frequency=" + frequency +
                ", level=" + level +
                ", channel=" + channel +
                '}';
    }

    /**
     * Orders by level, highest first: with -40 and -70, -40 > -70 returns -1, so -40 sorts before
     * -70; equal levels compare as 0.
     */
    @Override
    public int compareTo(WifiBean other) {
        if (level == other.level) {
            return 0;
        }
        return level > other.level ? -1 : 1;
    }
}
