/*
 * Keeps an IP-to-MAC cache built from the device's ARP table, refreshed once a minute. startTask
 * posts a repeating runnable on the main looper, and each run hands the ARP scan to a worker
 * thread that adds entries to a synchronized map. getArpMac answers from that map and, on a miss,
 * reads /proc/net/arp directly on the calling thread. The static methods act on a single shared
 * instance; stopTask removes the pending runnable, and release drops the instance so the static
 * lookups return early.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacTask {
    private final static String TAG = "MacTask";
    /**
     * Refresh period in milliseconds: 60 seconds.
     */
    private final int INTERVAL_TASK = 1000 * 60;
    private static MacTask sMacTask;
    /**
     * Entries are only added or overwritten here, never removed, so a MAC seen once stays cached
     * for its IP until a later scan replaces it.
     */
    private Map<String, String> mMacMap = Collections.synchronizedMap(new HashMap<String, String>());

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static void startTask() {
        // Stopping first removes any pending runnable, so repeated startTask calls do not stack
        // several refresh loops on the handler.
        stopTask();
        SinkLog.i(TAG, "startTask");
        if (sMacTask == null) {
            sMacTask = new MacTask();
        }
        sMacTask.startInnerTask();
    }

    public static void stopTask() {
        if (sMacTask != null) {
            SinkLog.i(TAG, "stopTask");
            sMacTask.stopInnerTask();
        }
    }

    public static void updateMacList() {
        if (sMacTask == null) {
            SinkLog.i(TAG, "updateMacList ignore, task already stopped");
        } else {
            sMacTask.updateInnerMacList();
        }
    }

    /**
     * Returns an empty string when no instance exists. Otherwise it returns the cached MAC or, on
     * a miss, the first ARP row for the IP whose hardware column looks like a MAC; if none matches
     * it returns whatever the cache held, possibly null.
     */
    public static String getArpMac(String targetIp) {
        if (sMacTask == null) {
            SinkLog.i(TAG, "getArpMac ignore, task already stopped");
            return "";
        }
        String mac = sMacTask.getMac(targetIp);
        if (TextUtils.isEmpty(mac)) {
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            LineNumberReader connectionReader = null;
            long curTime = System.currentTimeMillis();
            try {
                Process process = Runtime.getRuntime().exec("cat /proc/net/arp ");
                inputStream = process.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream);
                connectionReader = new LineNumberReader(inputStreamReader);
                String line;
                while ((line = connectionReader.readLine()) != null) {
                    // Columns are split on runs of spaces; the first column is the IP and the
                    // fourth the hardware address. Rows with fewer than four columns, such as
                    // short lines, are skipped.
                    String[] elements = line.split(" +");
                    if (elements == null || elements.length < 4) {
                        continue;
                    }
                    String linkLocalAddress = elements[0];
                    String bssid = elements[3];
                    // The pattern only checks for six two-character groups separated by colons, so
                    // any such value passes.
                    if (bssid.matches("..:..:..:..:..:..") &&
                            linkLocalAddress.trim().equals(targetIp.trim())) {
                        SinkLog.i(TAG, "bssid=" + EncryptUtil.logEncode(bssid));
                        mac = bssid;
                        break;
                    }
                }
                DeviceUtil.destroyProcess(process);
            } catch (Exception e) {
                SinkLog.w(TAG, "arp exp:" + e.getClass().getSimpleName());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                try {
                    if (connectionReader != null) {
                        connectionReader.close();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            SinkLog.w(TAG, "arp cost " + (System.currentTimeMillis() - curTime));
        }
        return mac;
    }

    private MacTask() {

    }

    private void startInnerTask() {
        mHandler.post(mTaskRunnable);
    }

    /**
     * Scans immediately and restarts the one-minute countdown from now, instead of waiting for the
     * next scheduled run.
     */
    public void updateInnerMacList() {
        mHandler.removeCallbacks(mTaskRunnable);
        getMacList();
        mHandler.postDelayed(mTaskRunnable, INTERVAL_TASK);
    }

    /**
     * Runs on the main looper but does only scheduling there; the scan itself runs in getMacList
     * on a worker thread.
     */
    private Runnable mTaskRunnable = new Runnable() {
        @Override
        public void run() {
            getMacList();
            mHandler.postDelayed(this, INTERVAL_TASK);
        }
    };

    private void stopInnerTask() {
        mHandler.removeCallbacks(mTaskRunnable);
    }

    /**
     * The scan runs asynchronously, so the map may not yet hold new entries when this method
     * returns.
     */
    private void getMacList() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<PraDeviceInfo> list = DeviceUtils.getArpDeviceList();
                if (list != null && list.size() > 0) {
                    for (PraDeviceInfo info : list) {
                        mMacMap.put(info.ip, info.mac);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeRunnable(runnable, null);
    }

    private String getMac(String ip) {
        return mMacMap.get(ip);
    }

    public static void release() {
        SinkLog.i(TAG, "release");
        sMacTask = null;
    }
}
