/*
 * Base for seek-step strategies: it holds the media duration, and startSeek stamps the current
 * time while clearing the previous-seek timestamp back to -1.
 */
package com.hpplay.sdk.sink.business.player;

public abstract class AbsSeekCalculator {
    protected long mStartTimestamp = -1;
    protected long mPreSeekTimestamp = -1;

    protected int mDuration;

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void startSeek() {
        mStartTimestamp = System.currentTimeMillis();
        mPreSeekTimestamp = -1;
    }

    public abstract int getSeekStep();
}
