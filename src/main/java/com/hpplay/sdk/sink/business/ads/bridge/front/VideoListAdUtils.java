/*
 * Spaces out ad requests while a playlist plays, through a single shared instance.
 * canRequestVideoListAD allows a request and, when a positive spacing time is stored, closes the
 * gate and posts a delayed main-looper message that reopens it. When the play info has no urls,
 * the pending message is dropped and the gate reopened. release clears the handler and the
 * instance.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 播放列表视频广告
 */
public class VideoListAdUtils {

    private static final String TAG = "AD_VideoListAdUtils";

    private static final int MSG_VIDEO_LIST_AD_SPACE_TIME = 1;

    /**
     * True means the next request may go; it is cleared only in canRequestVideoListAD and set back
     * by the timer, the no-urls branch or release.
     */
    private boolean isRequestVideoListAD = true;
    private Handler mHandler;

    private static VideoListAdUtils sInstance = null;

    public static synchronized VideoListAdUtils getInstance() {
        if (sInstance == null) {
            sInstance = new VideoListAdUtils();
        }
        return sInstance;
    }

    private VideoListAdUtils() {
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_VIDEO_LIST_AD_SPACE_TIME) {
                    SinkLog.i(TAG, "msg, video list ad space time");
                    isRequestVideoListAD = true;
                }
                return false;
            }
        });
    }

    public boolean canRequestVideoListAD(OutParameters playInfo) {
        //视频已经播放则判断间隔时间
        if (playInfo.urls != null && playInfo.urls.length > 0) {
            SinkLog.i(TAG, "canRequestVideoListAD " + isRequestVideoListAD);
            if (isRequestVideoListAD) {
                int videoListAdSpaceTime = BuPreference.getVideoListAdSpaceTime();
                if (videoListAdSpaceTime > 0) {
                    // Stored seconds become milliseconds, so 30 waits 30000 ms; with 0 or less no
                    // timer is set and every call returns true.
                    mHandler.sendEmptyMessageDelayed(MSG_VIDEO_LIST_AD_SPACE_TIME, videoListAdSpaceTime * 1000);
                    isRequestVideoListAD = false;
                }
                return true;
            }
            SinkLog.i(TAG, "loadVideoPatchAD, canLoadAD  false,request ad time not coming ");
            return false;
        } else {//播放列表结束则中断广告回调,并重置播放广告间隔时间标志位
            // Passing null removes every pending message on this handler, including the reset
            // timer.
            mHandler.removeCallbacksAndMessages(null);
            isRequestVideoListAD = true;
        }
        return true;
    }

    /**
     * mHandler ends up null, so this object must not be used again; getInstance then builds a new
     * one because sInstance is cleared.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        isRequestVideoListAD = true;
        sInstance = null;
    }

    /**
     * Clears only the static reference; the old handler and any pending timer are left as they
     * are.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
