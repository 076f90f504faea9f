/*
 * Turns cumulative counters from a mirroring session (decoded frames, fed frames, data length)
 * into per-second rates between successive input calls. It keeps the peak and lowest data rate and
 * an average over the time since the first input. release resets all state, so the next input
 * starts a fresh session.
 */
package com.hpplay.sdk.sink.util.bandwidth;

public class MirrorBandWidth extends BandWidth {
    private int mOutFps;
    private int mInFps;
    private int mBandWidth;
    private long mPreRefreshTime = -1;
    private long mFps_decode = 0;
    private long mFps_feed = 0;
    private long mFps_data = 0;
    private long mCount = 0;
    private long mStartStamp = -1;

    private int mMaxBandwidth;
    /**
     * -1 marks that no rate has been measured yet.
     */
    private int mMinBandWidth = -1;

    @Override
    public void input(long fps_decode, long fps_feed, long len) {
        if (mStartStamp == -1) {
            mStartStamp = System.currentTimeMillis();
        }
        // The first call only records the time and counters as baselines, so no rate exists until
        // the second call.
        if (mPreRefreshTime > 0) {
            double time = (System.currentTimeMillis() - mPreRefreshTime) / 1000d;
            mPreRefreshTime = System.currentTimeMillis();
            mOutFps = (int) ((fps_decode - mFps_decode) / time);
            mInFps = (int) ((fps_feed - mFps_feed) / time);
            // Rate is the counter delta divided by elapsed seconds: len going from 1,000,000 to
            // 1,500,000 over 500 ms gives 1,000,000 per second.
            mBandWidth = (int) ((len - mFps_data) / time);
            if (mBandWidth > mMaxBandwidth) {
                mMaxBandwidth = mBandWidth;
            }
            if (mMinBandWidth == -1) {
                mMinBandWidth = mBandWidth;
            } else if (mBandWidth < mMinBandWidth) {
                mMinBandWidth = mBandWidth;
            }
        } else {
            mPreRefreshTime = System.currentTimeMillis();
        }
        mFps_decode = fps_decode;
        mFps_feed = fps_feed;
        mFps_data = len;
        mCount = len;

    }

    @Override
    public long getMaxBandWidth() {
        return mMaxBandwidth;
    }

    @Override
    public long getMinBandWidth() {
        return mMinBandWidth;
    }

    @Override
    public long getAvgBandWidth() {
        long time = System.currentTimeMillis() - mStartStamp;
        // Uses the latest cumulative len, so 6,000,000 after 3,000 ms averages 2,000,000 per
        // second; when no time has elapsed it returns 0.
        return time > 0 ? (long) (mCount * 1000d / time) : 0;
    }

    @Override
    public int getFps() {
        return mInFps;
    }

    @Override
    public void release() {
        mPreRefreshTime = -1;
        mFps_decode = 0;
        mFps_feed = 0;
        mFps_data = 0;
        mCount = 0;
        mStartStamp = -1;
        mOutFps = 0;
        mInFps = 0;
        mBandWidth = 0;
        mMaxBandwidth = 0;
        mMinBandWidth = -1;
    }


}
