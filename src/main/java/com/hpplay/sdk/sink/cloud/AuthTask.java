/*
 * Schedules SDK re-authentication on the main looper. refreshAuth plans a single refresh some
 * hours ahead, and reAuth starts a retry chain that calls AuthSDK again after 10, 30, 60 and 90
 * minutes, four attempts in all. refreshAuth and reAuth call release before scheduling, so only
 * one of the two runnables is ever pending.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.TimeUnit;

public class AuthTask {
    private final String TAG = "AuthTask";
    private int[] INTERVAL_ARR = new int[]{10 * 60 * 1000, 30 * 60 * 1000,
            60 * 60 * 1000, 90 * 60 * 1000};
    private int mIntervalIndex = 0;
    private Handler mHandler = null;
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            SinkLog.i(TAG, "mRetryRunnable run");
            AuthSDK.getInstance().authSDK();
            // Trace: reAuth posts at index 0 (10 min), and each run advances the index and
            // reposts. After the fourth run the index is 4 and the chain stops. A release sets
            // mHandler to null, which also stops reposting.
            mIntervalIndex++;
            if (mHandler != null && mIntervalIndex < INTERVAL_ARR.length) {
                mHandler.postDelayed(this, INTERVAL_ARR[mIntervalIndex]);
            } else {
                SinkLog.i(TAG, "mRetryRunnable complete");
            }
        }
    };
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            SinkLog.i(TAG, "mRefreshRunnable run");
            AuthSDK.getInstance().authSDK();
        }
    };

    public void refreshAuth(int reAuth) {
        release();
        // One hour less than reAuth, but at least one: reAuth 24 gives 23 hours, and 0 or 1 gives
        // 1 hour. The retry index is reset so a later reAuth starts again from 10 minutes.
        int hours = Math.max(reAuth - 1, 1);
        SinkLog.i(TAG, "refreshAuth " + hours);
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(mRefreshRunnable, TimeUnit.HOURS.toMillis(hours));
        resetIntervalIndex();
    }

    public void reAuth() {
        // Once all four retries are used, further calls do nothing until refreshAuth or
        // resetIntervalIndex sets the index back to 0.
        if (mIntervalIndex >= INTERVAL_ARR.length) {
            SinkLog.i(TAG, "reAuth ignore");
        } else {
            release();
            mHandler = new Handler(Looper.getMainLooper());
            SinkLog.i(TAG, "reAuth " + INTERVAL_ARR[mIntervalIndex]);
            mHandler.postDelayed(mRetryRunnable, INTERVAL_ARR[mIntervalIndex]);
        }
    }

    private boolean isWorking() {
        return mHandler != null && mIntervalIndex < INTERVAL_ARR.length;
    }

    public void resetIntervalIndex() {
        mIntervalIndex = 0;
    }

    public void release() {
        if (mHandler != null) {
            SinkLog.i(TAG, "release");
            mHandler.removeCallbacks(mRetryRunnable);
            mHandler.removeCallbacks(mRefreshRunnable);
            mHandler = null;
        }
    }
}
