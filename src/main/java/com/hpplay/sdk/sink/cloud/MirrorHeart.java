/*
 * Sends a periodic mirror-alive report while a mirroring session runs, taking the enable flags and
 * the interval from Switch. startReport stores the session info and schedules mTimeRunnable on the
 * main-looper Handler. The runnable reports and then reposts itself until closeReport removes it.
 * YIM-protocol sessions use a separate report that also carries the room ID, and closing such a
 * session sends one final report.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.bandwidth.BandWidth;

public class MirrorHeart {

    private String TAG = "MirrorHeart";

    /**
     * Sequence number shared by heartbeat reports and addIndex. Each use post-increments it, so
     * every report gets the next value, and startReport does not reset it.
     */
    private int index;
    private int mLagTimes = 0;
    private long mSpaceTime = 60000;
    private Handler mHandler;
    private OutParameters mPlayInfo;
    private BandWidth mBandWidth;
    private int mWidth;
    private int mHeight;

    public MirrorHeart() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void startReport(OutParameters outParameters, BandWidth bandWidth) {
        // Calling closeReport first cancels any pending beat, so repeated starts never stack two
        // runnables. For a previous YIM session it also sends that session's final report before
        // the fields are replaced.
        closeReport();
        mBandWidth = bandWidth;
        mPlayInfo = outParameters;
        mLagTimes = 0;
        Session.getInstance();
        if (outParameters.protocol == Bridge.PROTOCOL_NET_YIM) {
            if (Switch.getInstance().isYimMirrorHearEnable()) {
                int heartInterval = Switch.getInstance().getYimMirrorHeartInterval();
                SinkLog.i(TAG, "startReport " + heartInterval);
                start(heartInterval);
            }
        } else {
            if (Switch.getInstance().isMirrorHeartEnable()) {
                int heartInterval = Switch.getInstance().getMirrorHeartInterval();
                SinkLog.i(TAG, "startReport " + heartInterval);
                start(heartInterval);
            }
        }
    }

    private void start(int heartInterval) {
        if (heartInterval > 0) {
            // The interval arrives in seconds and is floored at 10 seconds: 5 gives 10000 ms, and
            // 60 gives 60000 ms.
            mSpaceTime = Math.max(10000, heartInterval * 1000);
            mHandler.postDelayed(mTimeRunnable, mSpaceTime);
        } else {
            SinkLog.w(TAG, "startReport heartInterval invalid");
        }
    }

    private void closeYimHear() {
        if (mPlayInfo != null && mPlayInfo.protocol == Bridge.PROTOCOL_NET_YIM) {
            String roomId = YoumeEntrance.getInstance().getRoomID();
            SinkDataReport.getInstance().onYimMirrorAlive(mPlayInfo, mBandWidth,
                    mLagTimes, mWidth, mHeight, index++, roomId, 0);
        }
    }

    public void closeReport() {
        closeYimHear();
        mHandler.removeCallbacks(mTimeRunnable);
    }

    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayInfo.protocol == Bridge.PROTOCOL_NET_YIM) {
                String roomId = YoumeEntrance.getInstance().getRoomID();
                SinkDataReport.getInstance().onYimMirrorAlive(mPlayInfo, mBandWidth,
                        mLagTimes, mWidth, mHeight, index++, roomId, 0);
            } else {
                SinkDataReport.getInstance().onMirrorAlive(mPlayInfo, mBandWidth,
                        mLagTimes, mWidth, mHeight, index++, 0);
            }
            // The first report fires only after one full interval. Each run reposts itself, so
            // reports repeat until closeReport.
            mHandler.postDelayed(this, mSpaceTime);
        }
    };

    public void addLagTime() {
        mLagTimes++;
    }

    /**
     * Returns the value before incrementing, so the next heartbeat skips the index handed out
     * here.
     */
    public int addIndex() {
        return index++;
    }

}
