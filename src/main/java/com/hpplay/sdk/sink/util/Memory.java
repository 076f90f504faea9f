/*
 * Caches process and device memory figures in public static fields that update refreshes; the
 * fields read 0 before the first call and keep their last values afterwards.
 * getSDCardVideoCacheSize separately sizes a video cache from the free space on external storage.
 */
package com.hpplay.sdk.sink.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.hpplay.sdk.sink.business.monitor.MonitorUtil;

public class Memory {

    public static long processFreeMemory;
    public static long processMaxMemory;
    public static long processAllocMemory;
    public static long RAM;
    public static long freeRAM;

    public static void update(Context context) {
        // Only java.lang.Error is caught and silently dropped; exceptions, such as a null
        // ActivityManager, propagate to the caller.
        try {
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            processAllocMemory = MonitorUtil.getProcessAllocMemory(activityMgr);
            processFreeMemory = MonitorUtil.getProcessFreeMemory(activityMgr);
            processMaxMemory = MonitorUtil.getProcessMaxMemory(activityMgr);
            ActivityManager.MemoryInfo memoryInfo = MonitorUtil.getRAM(activityMgr);
            // totalMem exists only from API 16, so on older releases RAM keeps its previous value,
            // 0 if never set.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RAM = memoryInfo.totalMem;
            }
            freeRAM = memoryInfo.availMem;
        } catch (java.lang.Error error) {

        }
    }

    /**
     * At most 512 MiB: 2 GiB free gives 536,870,912, 500 MiB free gives 0.7 × 524,288,000 =
     * 367,001,600, and zero free space or a failed query gives 0. The int cast cannot overflow,
     * because this branch sees at most 1 GiB.
     */
    public static long getSDCardVideoCacheSize() {
        long size = 0;
        try {
            size = Environment.getExternalStorageDirectory().getFreeSpace();
        } catch (Exception e) {

        }
        int cacheSize = 0;
        if (size <= 0) {
            cacheSize = 0;
        } else if (size > ((long) 1024 * 1024 * 1024)) {
            cacheSize = 512 * 1024 * 1024;

        } else {
            cacheSize = (int) (size * 0.7);
        }
        return cacheSize;
    }
}
