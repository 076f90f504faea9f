/*
 * Splits the server port list read from BuPreference into two groups. The first JAVA_PORT_SIZE
 * entries are the Java ports, and the remainder are the base ports. Both getters return fresh
 * copies and yield null unless the list has more than ten entries.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PortManager {
    private int[] mPorts = null;
    private final int JAVA_PORT_SIZE = 10;

    private final String TAG = "PortManager";

    private static PortManager sInstance = null;

    private PortManager() {
        updatePorts();
    }

    public static synchronized PortManager getInstance() {
        if (sInstance == null) {
            sInstance = new PortManager();
        }
        return sInstance;
    }

    /**
     * Re-reads the stored ports; callers must call this after the preference changes, since
     * getters use the cached array.
     */
    public void updatePorts() {
        mPorts = BuPreference.getServerPorts();
    }

    /**
     * With 14 stored ports this returns indices 0–9. With exactly 10 it returns null, because the
     * check is strictly greater.
     */
    public int[] getJavaPorts() {
        if (mPorts != null && mPorts.length > JAVA_PORT_SIZE) {
            int[] javaPorts = new int[JAVA_PORT_SIZE];
            System.arraycopy(mPorts, 0, javaPorts, 0, javaPorts.length);
            return javaPorts;
        }
        return null;
    }

    /**
     * With 14 stored ports this returns the 4 entries at indices 10–13.
     */
    public int[] getBasePorts() {
        if (mPorts != null && mPorts.length > JAVA_PORT_SIZE) {
            int[] basePorts = new int[mPorts.length - JAVA_PORT_SIZE];
            System.arraycopy(mPorts, JAVA_PORT_SIZE, basePorts, 0, basePorts.length);
            SinkLog.i(TAG, "getBasePorts length = " + basePorts.length);
            return basePorts;
        }
        return null;
    }
}
