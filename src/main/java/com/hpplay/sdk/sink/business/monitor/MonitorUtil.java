/*
 * Reports memory and thread statistics for the current process and device. Java heap figures come
 * from Runtime, system RAM from ActivityManager, and the thread count from /proc. Each method is
 * static and independent of the others.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.app.ActivityManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.RandomAccessFile;

public class MonitorUtil {
    private static final String TAG = "MonitorUtil";

    /**
     * Returns the Java heap limit from Runtime. The ActivityManager memory class is only printed
     * to standard output.
     */
    public static long getProcessMaxMemory(ActivityManager am) {
        int memoryClass = am.getMemoryClass();
        System.out.println("memory: " + memoryClass);
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * am is not used here. The value is the heap currently reserved by the VM.
     */
    public static long getProcessAllocMemory(ActivityManager am) {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getProcessFreeMemory(ActivityManager am) {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Fills a fresh MemoryInfo from the system on every call.
     */
    public static ActivityManager.MemoryInfo getRAM(ActivityManager am) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo;
    }

    /**
     * Returns 0 when the status file cannot be read, has no line containing Threads, or holds a
     * value that does not parse.
     */
    public static int getThreadCount() {
        RandomAccessFile reader = null;
        int pidThreadCount = 0;
        try {
            reader = new RandomAccessFile("/proc/" + android.os.Process.myPid()
                    + "/status", "r");
            String load = "";
            while ((load = reader.readLine()) != null) {
                if (load.contains("Threads")) {
                    String[] arrayThreadCount = load.split(":");
                    // A line such as "Threads:\t42" splits on the colon into a tab-prefixed "42",
                    // which trim reduces to "42" for parseInt.
                    String strThreadCount = arrayThreadCount[1].trim();
                    pidThreadCount = Integer.parseInt(strThreadCount);
                    break;
                }
            }
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return pidThreadCount;
    }


}
