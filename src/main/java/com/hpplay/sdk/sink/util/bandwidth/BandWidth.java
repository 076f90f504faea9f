package com.hpplay.sdk.sink.util.bandwidth;

/**
 * Tracks the receive bandwidth of a cast session. Values are bytes per second unless a subclass
 * says otherwise.
 */
public abstract class BandWidth {

    /**
     * Feeds running totals: decoded frames, fed frames and received bytes.
     */
    public abstract void input(long fps_decode, long fps_feed, long len);

    public abstract long getMaxBandWidth();

    public abstract long getMinBandWidth();

    public abstract long getAvgBandWidth();

    public abstract int getFps();

    /**
     * Stops any sampling and resets the state.
     */
    public abstract void release();
}
