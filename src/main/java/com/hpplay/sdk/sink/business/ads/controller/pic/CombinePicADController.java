/*
 * Stretches one image ad over its own time plus a trailing remaining window: the countdown starts
 * at the two added together. Once the countdown falls into that window, every later tick reports a
 * patch with the seconds since the last report.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class CombinePicADController extends PicADController {

    /**
     * Total length in milliseconds given to the base skip logic, which computes played time as
     * this value minus the countdown.
     */
    private int mDuration;

    /**
     * Extra milliseconds added to the image's own duration. For example, with an image duration of
     * 5000 and a remaining duration of 10000, the countdown starts at 15000, and the patch reports
     * begin on the tick that lowers it to 10000.
     */
    private int mRemainingDuration;

    public CombinePicADController(Context context) {
        super(context);
        TAG = "AD_CombinePicADController";
    }

    public void setRemainingDuration(int remainingDuration) {
        mRemainingDuration = remainingDuration;
    }

    public void setDuration(int duration) {
        SinkLog.i(TAG, "setDuration " + duration);
        mDuration = duration;
    }

    @Override
    protected void updateCountDown() {
        super.updateCountDown();
        if (mCountdown > 0 && mCountdown <= mRemainingDuration) {
            makePatch();
        }
    }

    @Override
    protected int getDuration() {
        SinkLog.i(TAG, "getDuration " + mDuration);
        return mDuration;
    }

    @Override
    protected void makePatch() {
        SinkLog.i(TAG, "makePatch");
        if (mADCallback != null) {
            if (mADStartTime > 0) {
                long duration = System.currentTimeMillis() - mADStartTime;
                int roundDuration = (int) duration / 1000;
                mADCallback.onADPatch(this, roundDuration);
                mADStartTime = System.currentTimeMillis();
            } else {
                mADCallback.onADPatch(this, -1);
            }
        }
    }

    @Override
    public void updateAD(boolean isADPatch) {
        super.updateAD(isADPatch);
        mCountdown = mEffectiveBean.durationMill + mRemainingDuration;
    }

}
