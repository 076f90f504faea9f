/*
 * Shifts decoded video frame timestamps so the first frame seen, audio or video, becomes time
 * zero, then passes every decoded video and audio frame on to the frame callback held by the
 * session. One shared instance keeps that base timestamp until resetStartTime clears it, so a new
 * stream needs a reset before its first frame.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;

public class FrameDispatcher implements IFrameCallback {
    private static FrameDispatcher sInstance;

    private Session mSession;
    private long mOutPts, mPrePts, mAudioNum, mStartTime;

    private FrameDispatcher() {
        mSession = Session.getInstance();
    }

    /**
     * Returns null when the class lookup fails, so callers must check the result.
     */
    public synchronized static FrameDispatcher getInstance() {
        if (sInstance == null && ApiSupport.findClassByName("com.hpplay.sdk.sink.middleware.FrameDispatcher")) {
            sInstance = new FrameDispatcher();
        }
        return sInstance;
    }

    /*
        视频绝对时间戳归零
     */
    public void onDecodedVideoFrame(String uid, VideoFrame videoFrame) {
        if (videoFrame.yuvData != null) {
            if (mStartTime == 0) {
                mStartTime = videoFrame.yuvData.pts;
            }
            // With a base of 5000, a frame at 5040 goes out with pts 40.
            videoFrame.yuvData.pts = videoFrame.yuvData.pts - mStartTime;
        }
        if (mSession.mFrameCallback != null) {
            mSession.mFrameCallback.onDecodedVideoFrame(uid, videoFrame);
        }
    }

    public void onDecodedAudioFrame(String uid, AudioFrame audioFrame) {
        // Audio frames can set the base, but they are passed on with their own pts unchanged.
        if (mStartTime == 0) {
            mStartTime = audioFrame.pts;
        }
        if (mSession.mFrameCallback != null) {
            mSession.mFrameCallback.onDecodedAudioFrame(uid, audioFrame);
        }
    }

    public void resetStartTime() {
        mStartTime = 0;
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
