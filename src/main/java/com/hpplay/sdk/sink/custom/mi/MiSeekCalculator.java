/*
 * Picks the seek step for a held key from the time since mStartTimestamp and from mDuration.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.player.AbsSeekCalculator;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MiSeekCalculator extends AbsSeekCalculator {
    private final String TAG = "MI_SeekCalculator";

    @Override
    public int getSeekStep() {
        int step = 0;
        long currentTime = System.currentTimeMillis();
        long holdTime = currentTime - mStartTimestamp;
        if (holdTime < 0) {
            SinkLog.w(TAG, "getSeekStep never should be here");
        } else if (mPreSeekTimestamp < 0) {
            mPreSeekTimestamp = currentTime;
            step = Math.max(1000, (int) (mDuration / 180.0f));
            step = Math.min(10000, step);
        } else if (currentTime - mStartTimestamp >= 512L) {
            step = mDuration / 120;
        }
        return step;
    }
}
