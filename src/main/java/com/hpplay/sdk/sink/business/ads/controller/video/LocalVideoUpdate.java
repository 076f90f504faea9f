/*
 * Counts down a locally played ad video on the Handler of the constructing thread. onVideoPrepared
 * takes the duration from the player, or from the bean when the player fails or reports zero or
 * less, and starts a tick that repeats every second. A tick subtracts a second only while the
 * player is playing, so pausing freezes the countdown even though resume and pause do nothing
 * here. releaseUpdate stops the loop.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.os.Handler;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LocalVideoUpdate implements IVideoUpdate {
    private final String TAG = "AD_LocalVideoUpdate";
    private VideoADController mADController;
    private AbsPlayerView mPlayerView;

    private int mDuration;
    private int mLeftDuration;
    private final int TIME_INTERVAL = 1000;
    private Handler mHandler = new Handler();
    private Runnable mShowDurationRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports before subtracting, so the first tick shows the full duration. The loop does
            // not stop at zero, and later ticks pass negative values.
            mADController.updateCountdown(mDuration, mLeftDuration);
            if (mPlayerView.isPlaying()) {
                mLeftDuration = mLeftDuration - TIME_INTERVAL;
            }
            // After releaseUpdate the handler is null, so a tick already running does not repost
            // itself.
            if (mHandler != null) {
                mHandler.postDelayed(this, TIME_INTERVAL);
            }
        }
    };

    public LocalVideoUpdate(Context context) {
    }

    @Override
    public void onVideoStartLoad(VideoADController controller) {
        mADController = controller;
    }

    @Override
    public void onVideoPrepared(AbsPlayerView playerView, EffectiveBean bean) {
        mPlayerView = playerView;
        mDuration = 0;
        try {
            mDuration = mPlayerView.getDuration();
            SinkLog.i(TAG, "onVideoPrepared use player duration");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mDuration = 0;
        }
        // Example: the player throws or returns 0, so the bean's durationMill, say 15000, is used
        // instead.
        if (mDuration <= 0) {
            mDuration = bean.durationMill;
            SinkLog.i(TAG, "onVideoPrepared use server duration");
        }
        mLeftDuration = mDuration;
        SinkLog.i(TAG, "onVideoPrepared duration: " + mDuration);
        if (mHandler != null) {
            // Posted rather than run, so the first tick happens on the next pass of the message
            // loop.
            mHandler.post(mShowDurationRunnable);
        }
    }

    @Override
    public void onVideoResume(AbsPlayerView playerView, EffectiveBean bean) {

    }

    @Override
    public void onVideoPause(AbsPlayerView playerView, EffectiveBean bean) {

    }

    @Override
    public void releaseUpdate() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
