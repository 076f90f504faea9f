package com.hpplay.sdk.sink.business.monitor.bean;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;

/**
 * CPU facts shown by the monitor view: chip name and core count.
 */
public class CpuBean {
    public String cpuName;
    public int cpuCount;

    /**
     * Fills in values that were not available when the bean was created: the chip name is loaded
     * asynchronously by Session, and the core count is -1 when it could not be read, in which case
     * the number of cores available to the process is used.
     */
    public void update(Context context) {
        if (TextUtils.isEmpty(cpuName)) {
            cpuName = Session.getInstance().getAVCName();
        }
        if (cpuCount <= 0) {
            cpuCount = Session.getInstance().getNumCores();
            if (cpuCount <= 0) {
                cpuCount = Runtime.getRuntime().availableProcessors();
            }
        }
    }
}
