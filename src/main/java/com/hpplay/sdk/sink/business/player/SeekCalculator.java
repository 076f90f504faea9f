/*
 * Computes an accelerating seek step while a seek key is held. The time since the inherited start
 * timestamp picks a gear and a minimum interval between steps. A step is issued only when that
 * interval has passed since the previous one; otherwise the result is 0. The step size grows with
 * the media duration, in whole seconds converted to milliseconds.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SeekCalculator extends AbsSeekCalculator {
    private final String TAG = "SeekCalculator+PlayerView";
    // 各档调整速度的时间间隔，单位毫秒
    private final int SPACE_1 = 512;
    private final int SPACE_2 = 256;
    private final int SPACE_3 = 128;
    private final int SPACE_4 = 64;
    private final int SPACE_5 = 32;

    @Override
    public int getSeekStep() {
        int nextSeekStep = 0;
        long currentTimestamp = System.currentTimeMillis();
        long pressSeekGearMillis = currentTimestamp - mStartTimestamp;
        // 调整的步长档位
        int seekGear = 0;
        // 下次调整之间的间隔
        int seekSpace = 0;
        if (pressSeekGearMillis < 0) {
            //不应该走到这里
            SinkLog.w(TAG, "getSeekStep never should be here");
        } else {
            // Example: held 2.5 s gives case 2, with a 128 ms interval and gear 2. For 45-minute
            // media, getStep returns 15*2=30, so the result is 30000 ms.
            switch (((int) pressSeekGearMillis) / 1000) {
                case 0:
                    seekSpace = SPACE_1;
                    seekGear = 1;
                    break;
                case 1:
                    seekSpace = SPACE_2;
                    seekGear = 1;
                    break;
                case 2:
                case 3:
                    seekSpace = SPACE_3;
                    seekGear = 2;
                    break;
                case 4:
                case 5:
                    seekSpace = SPACE_4;
                    seekGear = 3;
                    break;
                default:
                    seekSpace = SPACE_5;
                    seekGear = 4;
                    break;
            }
            // 首次seek或距上次seek超过了间隔时间，则按当前档位计算步长
            boolean adjustSeekStep = mPreSeekTimestamp < 0 || currentTimestamp - mPreSeekTimestamp > seekSpace;
            if (adjustSeekStep) {
                mPreSeekTimestamp = currentTimestamp;
                if (seekSpace == SPACE_1) {
                    // During the first second the step is capped at 10 s. Example: media over an
                    // hour gives 23*1=23, which is capped to 10, so the result is 10000 ms.
                    nextSeekStep = Math.min(getStep(seekGear), 10) * 1000;
                } else {
                    nextSeekStep = getStep(seekGear) * 1000;
                }
            }
        }
        return nextSeekStep;
    }

    private int getStep(int seekGear) {
        // Per-gear seconds are 1 up to 60 s inclusive, 8 below 30 minutes, 15 below 60 minutes,
        // and 23 otherwise.
        if (mDuration <= 60 * 1000) {
            return 1 * seekGear;
        } else if (mDuration < 30 * 60 * 1000) {
            return 8 * seekGear;
        } else if (mDuration < 60 * 60 * 1000) {
            return 15 * seekGear;
        } else {
            return 23 * seekGear;
        }
    }
}
