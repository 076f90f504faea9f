package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.bpi.IBPI;

/**
 * Holds what the shell hands the SDK's own parts: the running IBPI and the activity entity in
 * front (null while no SDK screen is shown).
 */
public class LelinkManager {
    private static LelinkManager sInstance;

    public IBPI iBPI;
    public BaseActivity iActivity;

    public static synchronized LelinkManager getInstance() {
        if (sInstance == null) {
            sInstance = new LelinkManager();
        }
        return sInstance;
    }
}
