/*
 * Specializes the video ad controller for an ad streamed from a URL. getVideoPath takes the URL
 * from the effective bean and installs a NetVideoUpdate, which drives updateCountdown once per
 * second. Once the remaining time reaches the threshold from setRemainingDuration, each tick
 * reports elapsed play time to the ad callback as a patch. Each tick also refreshes the skip tip,
 * and the ad ends when the remaining time reaches zero.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

public class CombineVideoADController extends VideoADController {

    private Context mContext;
    /**
     * Threshold in milliseconds, compared with the remaining time. At or below it, every countdown
     * tick calls makePatch. Left at 0, patching starts only on a tick whose remaining time is zero
     * or less.
     */
    private int mRemainingDuration;

    public CombineVideoADController(Context context) {
        super(context);
        TAG = "AD_CombineVideoADController";
        mContext = context;
    }

    public void setRemainingDuration(int remainingDuration) {
        this.mRemainingDuration = remainingDuration;
    }

    /**
     * Reports whole seconds played since mADStartTime, then resets the start to now, so repeated
     * calls report increments. For example, a start 10 500 ms ago reports 10. Without a start time
     * it reports -1.
     */
    @Override
    public void makePatch() {
        SinkLog.i(TAG, "makePatch");
        if (mADCallback != null) {
            if (mADStartTime > 0) {
                long patch = System.currentTimeMillis() - mADStartTime;
                mADCallback.onADPatch(this, (int) patch / 1000);
                mADStartTime = System.currentTimeMillis();
            } else
                mADCallback.onADPatch(this, -1);
        }
    }

    @Override
    protected void updateCountdown(int duration, int remaining) {
        SinkLog.i(TAG, "updateCountdown  duration:" + duration + " countdown:" + remaining + " mRemainingDuration:" + mRemainingDuration);
        if (mCountdownTxt != null) {
            if (remaining <= mRemainingDuration) {
                makePatch();
            }
            // Math.round rounds half up: 1499 ms shows 1 and 1500 ms shows 2. A value that rounds
            // to 0, such as 400 ms, is shown as 1.
            int showTime = (int) Math.round(remaining / 1000.0);
            if (showTime == 0) {
                showTime = 1;
            }
            updateSkipTip(duration, remaining, showTime + Resource.getString("second"));
            // Ending comes after the tip update, so the last tip is drawn before makeEnd.
            if (remaining <= 0) {
                makeEnd();
            }
        }
    }

    @Override
    protected String getVideoPath() {
        SinkLog.i(TAG, "getVideoPath");
        String connectAdUrl = null;
        if (mEffectiveBean == null) {
            SinkLog.w(TAG, "getVideoPath,value is invalid");
        } else {
            // The updater is created here as a side effect. Without a bean, the method returns
            // null and no updater is made.
            mVideoUpdate = new NetVideoUpdate(mContext);
            connectAdUrl = mEffectiveBean.sourceUrl;
        }
        return connectAdUrl;
    }

    @Override
    protected int getDefaultPlayerType() {
        return 1;
    }
}
