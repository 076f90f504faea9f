/*
 * Catches one sequence on the FP protocol. A mirror cast is stopped by the remote player, a URL
 * video cast is then stopped some other way, and a mirror request follows from the same source
 * with the stored session ID within 500 ms. Such a request is rejected. stopCast records the two
 * pieces of state, the stopped mirror info and the URL stop time, and rejectMirror reads them, so
 * stops must be reported before the next request is checked. Any rejection, and any stop on
 * another protocol, clears both.
 */
package com.hpplay.sdk.sink.adapter;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

public class UnusualMirrorStrategy {
    private final String TAG = "UnusualMirrorStrategy";
    private static UnusualMirrorStrategy sInstance;
    /**
     * -1 means no stamp. The elapsed time against -1 is then larger than the interval, so the time
     * test cannot pass.
     */
    private long mLastFPVideoStamp = -1;
    /**
     * Milliseconds, compared with the time elapsed since the URL stop.
     */
    private final long UNUSUAL_MIRROR_INTERVAL = 500;
    /**
     * The last FP mirror cast stopped by the remote player; its session ID is what a new request
     * must match.
     */
    private OutParameters mPreMirrorInfo = null;

    public static synchronized UnusualMirrorStrategy getInstance() {
        if (sInstance == null) {
            sInstance = new UnusualMirrorStrategy();
        }
        return sInstance;
    }

    private UnusualMirrorStrategy() {

    }

    /**
     * Rejects a mirror request that follows a stopped cast of the same session from the same source
     * within the unusual mirror interval.
     *
     * @param prePlayInfo
     * @param newPlayInfo
     * @return
     */
    public boolean rejectMirror(OutParameters prePlayInfo, OutParameters newPlayInfo) {
        // Null inputs never reject and leave the stored state as it is.
        if (prePlayInfo == null) {
            return false;
        }

        if (newPlayInfo == null) {
            return false;
        }

        SinkLog.i(TAG, "rejectMirror print " + (System.currentTimeMillis() - mLastFPVideoStamp));

        // The session ID is matched against the stored mirror, not against prePlayInfo. Example: a
        // stamp taken at 1000 ms rejects a request at 1300 ms (300 < 500) but not one at 1600 ms.
        if (prePlayInfo.protocol == Bridge.PROTOCOL_LELINK_FP &&
                newPlayInfo.protocol == prePlayInfo.protocol &&
                TextUtils.equals(prePlayInfo.sourceIp, newPlayInfo.sourceIp) &&
                mPreMirrorInfo != null &&
                TextUtils.equals(mPreMirrorInfo.sessionID, newPlayInfo.sessionID) &&
                prePlayInfo.castType == OutParameters.CAST_TYPE_URL &&
                prePlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO &&
                newPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR &&
                newPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO &&
                System.currentTimeMillis() - mLastFPVideoStamp < UNUSUAL_MIRROR_INTERVAL
        ) {
            SinkLog.e(TAG, "no crash, rejectMirror");
            SinkLog.i(TAG, "rejectMirror newPlayInfo: " + newPlayInfo);
            SinkLog.i(TAG, "rejectMirror prePlayInfo: " + prePlayInfo);
            SinkLog.i(TAG, "rejectMirror preMirrorInfo: " + mPreMirrorInfo);
            // Clearing here means one recorded stop can cause at most one rejection.
            resetStrategy();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the stored state from a finished cast; a null playInfo is ignored.
     */
    public void stopCast(OutParameters playInfo, int stopType) {
        SinkLog.i(TAG, "stopCast " + FormatUtils.formatStopType(stopType) + "\n out:" + System.identityHashCode(playInfo));
        if (playInfo == null) {
            return;
        }

        // Any stop on another protocol drops both the mirror info and the stamp.
        if (playInfo.protocol != Bridge.PROTOCOL_LELINK_FP) {
            SinkLog.i(TAG, "stopCast clear strategy 1");
            resetStrategy();
        } else {
            // A remote-player stop keeps the mirror as the candidate session; other stop types
            // clear everything.
            if (playInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                if (stopType == Bridge.STOP_REMOTE_PLAYER) {
                    setMirrorInfo(playInfo);
                } else {
                    SinkLog.i(TAG, "stopCast clear strategy 2");
                    resetStrategy();
                }
            }

            // A URL cast stopped by the remote player clears the state. Other stop types start the
            // 500 ms window and keep the stored mirror info. FP casts of other types change
            // nothing.
            if (playInfo.castType == OutParameters.CAST_TYPE_URL) {
                if (stopType == Bridge.STOP_REMOTE_PLAYER) {
                    SinkLog.i(TAG, "stopCast clear strategy 2");
                    resetStrategy();
                } else {
                    updateLastFPVideoStamp();
                }
            }
        }
    }

    private void resetStrategy() {
        resetLastFPVideoStamp();
        setMirrorInfo(null);
    }

    private void setMirrorInfo(OutParameters MirrorInfo) {
        SinkLog.i(TAG, "setMirrorInfo " + MirrorInfo);
        mPreMirrorInfo = MirrorInfo;
    }

    private void updateLastFPVideoStamp() {
        SinkLog.i(TAG, "updateLastFPVideoStamp");
        mLastFPVideoStamp = System.currentTimeMillis();
    }

    private void resetLastFPVideoStamp() {
        SinkLog.i(TAG, "resetLastFPVideoStamp");
        mLastFPVideoStamp = -1;
    }



    public static void releaseInstance(){
        sInstance=null;
    }

}
