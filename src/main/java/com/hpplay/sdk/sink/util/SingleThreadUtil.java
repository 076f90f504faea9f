/*
 * Hands out one lazily created single-thread executor shared by the whole process. Tasks submitted
 * to it run one at a time in submission order on one worker thread. Both the instance and the
 * executor are created on first request under synchronization.
 */
package com.hpplay.sdk.sink.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadUtil {

    private ExecutorService singleThreadExecutor;

    private static final String TAG = "SingleThreadUtil";
    private SingleThreadUtil() {

    }

    private volatile static SingleThreadUtil mInstance = null;

    public static synchronized SingleThreadUtil getInstance() {
        if (mInstance == null) {
            synchronized (SingleThreadUtil.class) {
                if (mInstance == null) {
                    mInstance = new SingleThreadUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Creates the executor on first call only; every later call returns the same executor.
     */
    public synchronized ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null) {
            synchronized (SingleThreadUtil.class) {
                if (singleThreadExecutor == null) {
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return singleThreadExecutor;
    }


}
