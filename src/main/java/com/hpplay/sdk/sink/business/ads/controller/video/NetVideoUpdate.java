/*
 * Manages the countdown and timeouts of a streamed ad video on a single Handler. onVideoStartLoad
 * arms a 3-second load timeout, and onVideoPrepared cancels it, starts the per-second countdown
 * and optionally arms a max-play-time timer that ends the ad. The countdown uses the player
 * position when the player gave a positive duration, and otherwise a tick counter over the bean's
 * duration. Pause cancels the countdown and the play timer. Resume restarts both, with the play
 * timer at its full length. releaseUpdate cancels everything, and later calls are ignored.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.os.Handler;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class NetVideoUpdate implements IVideoUpdate {
    private final String TAG = "AD_NetVideoUpdate";
    private VideoADController mADController;
    private AbsPlayerView mPlayerView;
    private Context mContext;
    private int mDuration;
    private int mLeftDuration;
    private final int TIME_INTERVAL = 1000;
    private final int TIMEOUT_LOADING = 3000;
    /**
     * True only when the player reported a positive duration. It switches off for good if reading
     * the position ever throws.
     */
    private boolean useRealDuration = false;
    private Handler mHandler = new Handler();
    private Runnable mShowDurationRunnable = new Runnable() {
        @Override
        public void run() {
            if (useRealDuration) {
                try {
                    int duration = mPlayerView.getCurrentPosition();
                    // Example: mDuration 15000 and position 4000 give 11000 remaining.
                    int leftDuration = mDuration - duration;
                    mADController.updateCountdown(mDuration, leftDuration);
                } catch (Exception e) {
                    SinkLog.w(TAG, "mShowDurationRunnable useRealDuration exception,change countdown " + e);
                    useRealDuration = false;
                }
            }
            // Also runs in the same tick in which the position path just failed, so no tick goes
            // without an update.
            if (!useRealDuration) {
                // restart the countdown once it has run out
                if (mLeftDuration <= 0) {
                    // Example: with 3000 ms, ticks report 3000, 2000, 1000 and then 3000 again.
                    // This path never passes zero or less to updateCountdown.
                    mLeftDuration = mDuration;
                }
                mADController.updateCountdown(mDuration, mLeftDuration);
                mLeftDuration = mLeftDuration - TIME_INTERVAL;
            }
            if (mHandler != null) {
                mHandler.postDelayed(this, TIME_INTERVAL);
            }
        }
    };

    private Runnable mLoadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            SinkLog.i(TAG, "mLoadTimeoutRunnable makeError");
            // Passes a fixed error code to the controller when loading takes longer than
            // TIMEOUT_LOADING.
            mADController.makeError("208004");
        }
    };

    private Runnable mPlayTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            SinkLog.i(TAG, "mPlayTimeoutRunnable makeEnd");
            mADController.makeEnd();
            // Releasing right after ending cancels the countdown loop and any other pending
            // callback.
            releaseUpdate();
        }
    };

    public NetVideoUpdate(Context context) {
        mContext = context;
    }

    @Override
    public void onVideoStartLoad(VideoADController controller) {
        if (mHandler != null) {
            mADController = controller;
            SinkLog.i(TAG, "onVideoStartLoad");
            // The controller is stored only while not released. A call after release leaves it
            // unset and arms no timeout.
            mHandler.postDelayed(mLoadTimeoutRunnable, TIMEOUT_LOADING);
        }
    }

    @Override
    public void onVideoPrepared(AbsPlayerView playerView, EffectiveBean bean) {
        mPlayerView = playerView;
        mDuration = 0;
        try {
            mDuration = mPlayerView.getDuration();
            useRealDuration = true;
            SinkLog.i(TAG, "onVideoPrepared use player duration");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mDuration = 0;
        }
        if (mDuration <= 0) {
            useRealDuration = false;
            mDuration = bean.durationMill;
            SinkLog.i(TAG, "onVideoPrepared use server duration");
        }
        SinkLog.i(TAG, "onVideoPrepared duration: " + mDuration);
        if (mHandler != null) {
            // Loading finished in time, so the pending load error is dropped.
            mHandler.removeCallbacks(mLoadTimeoutRunnable);
            mHandler.post(mShowDurationRunnable);
            if (bean.maxPlayTime > 0) {
                SinkLog.i(TAG, "onVideoPrepared maxPlayTime: " + bean.maxPlayTime);
                mHandler.removeCallbacks(mPlayTimeoutRunnable);
                // maxPlayTime is in seconds: 30 gives a 30000 ms timer. Removing first keeps a
                // repeated prepare from stacking two timers.
                mHandler.postDelayed(mPlayTimeoutRunnable, bean.maxPlayTime * 1000);
            }
        }
    }

    @Override
    public void onVideoResume(AbsPlayerView playerView, EffectiveBean bean) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeCallbacks(mPlayTimeoutRunnable);
        if (bean.maxPlayTime > 0) {
            // The timer starts over at its full length, so each pause and resume gives the ad a
            // fresh maxPlayTime.
            mHandler.postDelayed(mPlayTimeoutRunnable, bean.maxPlayTime * 1000);
        }

        //开始播放才开始更新倒计时
        mHandler.removeCallbacks(mShowDurationRunnable);
        // Removing before posting keeps two countdown loops from running at once.
        mHandler.post(mShowDurationRunnable);
    }

    @Override
    public void onVideoPause(AbsPlayerView playerView, EffectiveBean bean) {
        if (mHandler == null) {
            return;
        }
        //暂停后停止开始播放倒计时 停止更新倒计时
        mHandler.removeCallbacks(mPlayTimeoutRunnable);
        mHandler.removeCallbacks(mShowDurationRunnable);
    }

    @Override
    public void releaseUpdate() {
        if (mHandler == null) {
            SinkLog.i(TAG, "releaseController ignore,already released");
            return;
        }
        SinkLog.i(TAG, "releaseController");
        mHandler.removeCallbacksAndMessages(null);
        // Once the handler is null, a tick already running no longer reposts, and a second call
        // only logs.
        mShowDurationRunnable = null;
        mLoadTimeoutRunnable = null;
        mPlayTimeoutRunnable = null;
        mHandler = null;
    }
}
