/*
 * Measures device-wide download throughput by sampling TrafficStats.getTotalRxBytes on the main
 * looper every second, independent of the input method. The constructor starts the repeating
 * sample, which records the lowest and highest per-second byte counts until release removes it.
 * The average is the bytes received since start divided by the whole seconds elapsed.
 */
package com.hpplay.sdk.sink.util.bandwidth;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

@Deprecated
public class SystemBandWidth extends BandWidth {
    private final String TAG = "SystemBandWidth";
    private long mPreRxBytes = 0;
    private long mStartTime = 0;
    private long mStartNetBytes = 0;
    private long mMinBandWidth = -1;
    private long mMaxBandWidth = 0;
    private long mAvgBandWidth = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself after each run, so it repeats about every 1000 ms until removeCallbacks; the
     * first sample counts bytes since startCalculateNetSpeed.
     */
    private Runnable mSpeedRunnable = new Runnable() {

        @Override
        public void run() {
            long speed = getNetSpeed();
            if (speed > mMaxBandWidth) {
                mMaxBandWidth = speed;
            }
            if (mMinBandWidth < 0) {
                mMinBandWidth = speed;

            } else if (speed < mMinBandWidth) {
                mMinBandWidth = speed;
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    public SystemBandWidth() {
        startCalculateNetSpeed();
    }

    @Override
    public void input(long fps_decode, long fps_feed, long len) {
        // Not used; the speed is sampled from the device's total received bytes
    }

    /**
     * Returns the bytes received since the previous call and advances the baseline, so calling it
     * from elsewhere shortens the interval the next periodic sample covers. A zero baseline is
     * seeded first, which makes that call return 0.
     */
    public long getNetSpeed() {
        long curRxBytes = getNetworkRxBytes();
        if (mPreRxBytes == 0) {
            mPreRxBytes = curRxBytes;
        }
        long bytes = curRxBytes - mPreRxBytes;
        mPreRxBytes = curRxBytes;
        return bytes;
    }

    private long getNetworkRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    private void startCalculateNetSpeed() {
        mPreRxBytes = getNetworkRxBytes();
        // Removing pending runs first keeps a restart from leaving two copies of the loop running.
        mHandler.removeCallbacks(mSpeedRunnable);
        mMinBandWidth = -1;
        mMaxBandWidth = 0;
        mAvgBandWidth = 0;
        mStartNetBytes = 0;
        mStartTime = System.currentTimeMillis();
        mStartNetBytes = getNetworkRxBytes();
        mHandler.postDelayed(mSpeedRunnable, 1000);
    }

    @Override
    public long getMinBandWidth() {
        return mMinBandWidth;
    }

    @Override
    public long getMaxBandWidth() {
        return mMaxBandWidth;
    }

    @Override
    public long getAvgBandWidth() {
        // Uses whole seconds from integer division: 3,000,000 bytes over 2,500 ms gives 3,000,000
        // / 2 = 1,500,000. Under one second, the last cached average (0 at first) is returned.
        long time = (System.currentTimeMillis() - mStartTime) / 1000;
        if (time > 0) {
            mAvgBandWidth = (getNetworkRxBytes() - mStartNetBytes) / time;
        }
        return mAvgBandWidth;
    }

    @Override
    public int getFps() {
        //System bandwidth do not implement getFps method.
        return 0;
    }

    @Override
    public void release() {
        stopCalculateNetSpeed();
    }

    private void stopCalculateNetSpeed() {
        mHandler.removeCallbacks(mSpeedRunnable);
    }


}
