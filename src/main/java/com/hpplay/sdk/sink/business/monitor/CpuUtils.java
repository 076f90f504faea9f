/*
 * Estimates overall CPU usage by sampling the aggregate cpu line of /proc/stat twice, one second
 * apart. getMap parses the counters into named strings, and getTime sums seven of them into a
 * total. getCpuRate turns the change in total and idle time into a percentage. Any read or parse
 * failure makes getCpuRate return 0.0.
 */
package com.hpplay.sdk.sink.business.monitor;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * CPU相关工具类
 */
public class CpuUtils {

    private static final String TAG = "CpuUtils";

    /**
     * Blocks its caller for about one second between the two samples.
     */
    public static double getCpuRate() {
        try {
            Map<String, String> cpuInfoBegin = getMap();
            long totalTime1 = getTime(cpuInfoBegin);
            // An empty map from getMap makes get return null, and parseLong(null) throws
            // NumberFormatException. That exception lands in the outer catch, so the method
            // returns 0.0.
            long idleTime1 = Long.parseLong(cpuInfoBegin.get("idle"));
            try {
                Thread.sleep(1000);
            } catch (Exception cpuException) {
                SinkLog.w(TAG, cpuException);
            }
            Map<String, String> cpuInfoEnd = getMap();
            long totalTime2 = getTime(cpuInfoEnd);
            long idleTime2 = Long.parseLong(cpuInfoEnd.get("idle"));
            // Gives the busy share of the interval. For example, totals of 1000 then 1200 and idle
            // of 800 then 950 give 100 * (200 - 150) / 200 = 25.0. The arithmetic is done in
            // double, so an unchanged total yields NaN rather than an exception.
            return 100.0 * (totalTime2 - totalTime1 - (idleTime2 - idleTime1))
                    / (totalTime2 - totalTime1);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0.0;
    }

    /**
     * Throws NumberFormatException to the caller if any of the seven keys is missing, as happens
     * with an empty map.
     */
    public static long getTime(Map<String, String> cpuInfo) {
        long totalTime = Long.parseLong(cpuInfo.get("user")) +
                Long.parseLong(cpuInfo.get("nice")) +
                Long.parseLong(cpuInfo.get("system")) +
                Long.parseLong(cpuInfo.get("idle")) +
                Long.parseLong(cpuInfo.get("iowait")) +
                Long.parseLong(cpuInfo.get("irq")) +
                Long.parseLong(cpuInfo.get("softirq"));
        return totalTime;
    }

    public static Map<String, String> getMap() {
        String[] cpuInfos = null;
        FileInputStream fis = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream("/proc/stat");
            inputStreamReader = new InputStreamReader(fis);
            br = new BufferedReader(inputStreamReader);
            // Only the first line, the aggregate across all CPUs, is read.
            String readLine = br.readLine();
            fis.close();
            inputStreamReader.close();
            br.close();
            // If the file is empty, readLine returns null and split throws. The catch then leaves
            // cpuInfos null, so an empty map is returned.
            cpuInfos = readLine.split(" ");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (fis != null) fis.close();
                if (inputStreamReader != null) inputStreamReader.close();
                if (br != null) br.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        Map<String, String> map = new HashMap<>();
        // indices 2..8 hold user..softirq ("cpu" is followed by two spaces)
        if (null != cpuInfos && cpuInfos.length > 8) {
            map.put("user", cpuInfos[2]);
            map.put("nice", cpuInfos[3]);
            map.put("system", cpuInfos[4]);
            map.put("idle", cpuInfos[5]);
            map.put("iowait", cpuInfos[6]);
            map.put("irq", cpuInfos[7]);
            map.put("softirq", cpuInfos[8]);
        }
        return map;
    }
}
