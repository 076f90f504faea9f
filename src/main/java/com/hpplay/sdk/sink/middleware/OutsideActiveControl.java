/*
 * Stands in as the IMultipleActiveControl when the built-in player is unusable, and tracks the
 * play info of one outside cast at a time. Most control calls are dropped unless their key matches
 * that play info. Matching calls are forwarded to the bridge's active control and push a numeric
 * state to OutsideReverseControl. They also drive the OutsideADProcessor: setDuration loads pause
 * and back ads, pause shows the pause ad, and start dismisses both. Success, failure and end are
 * each reported through SinkDataReport at most once per key, using the state stored in
 * mCastHistory.
 */
package com.hpplay.sdk.sink.middleware;

import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.multiple.IMultipleActiveControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class OutsideActiveControl implements IMultipleActiveControl {
    /**
     * The report gates compare these values with >=, so their order IDLE < SUCCESS < ERROR < STOP
     * matters.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_STOP = 3;

    private final String TAG = "AD_OutsideActiveControl";
    private static OutsideActiveControl sInstance;

    private IActiveControl mInnerActiveControl;
    private OutsideADProcessor mOutsideADProcessor;
    private OutParameters mOutsidePlayInfo;

    /**
     * Maps each cast key to the last state reported for it. The report methods read it to avoid
     * reporting the same key twice.
     */
    private Map<String, Integer> mCastHistory = new HashMap<>();

    /**
     * The bridge's active control is captured once here. A control set on BridgeContext later is
     * not seen until releaseInstance() and a new getInstance().
     */
    public OutsideActiveControl() {
        mOutsidePlayInfo = null;
        mInnerActiveControl = BridgeContext.getInstance().activeControl;
    }

    /**
     * Returns null when the built-in player is usable, so every caller must null-check. Otherwise
     * it lazily creates the single instance under the class lock.
     */
    public static synchronized OutsideActiveControl getInstance() {
        if (Switch.getInstance().isLelinkPlayerUseable()) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new OutsideActiveControl();
        }
        return sInstance;
    }

    //更新对外投屏的信息
    public void updatePlayInfo(OutParameters info) {
        SinkLog.i(TAG, "updatePlayInfo " + info);
        mOutsidePlayInfo = info;
    }

    //移除对外投屏的信息
    public void removePlayInfo(String uuid) {
        if (mOutsidePlayInfo == null) {
            SinkLog.w(TAG, "removePlayInfo ignore, invalid outside playInfo here");
            return;
        }
        if (!TextUtils.equals(mOutsidePlayInfo.getKey(), uuid)) {
            SinkLog.w(TAG, "removePlayInfo ignore, unEqual key:" + uuid + "\n" + mOutsidePlayInfo);
            return;
        }
        SinkLog.i(TAG, "removePlayInfo key: " + uuid);
        mOutsidePlayInfo = null;
    }

    public void setOutsideADProcessor(OutsideADProcessor adProcessor) {
        SinkLog.i(TAG, "setOutsideADProcessor adProcessor:" + adProcessor);
        mOutsideADProcessor = adProcessor;
    }

    @Override
    public int getDuration(String uuid) {
        return 0;
    }

    @Override
    public int getCurrentPosition(String uuid) {
        return 0;
    }

    /**
     * After forwarding, it reports state 3 to the reverse control and hides both the pause ad and
     * the back ad.
     */
    @Override
    public void start(String uuid) throws IllegalStateException {
        if (!checkCast(uuid)) {
            SinkLog.w(TAG, "start ignore " + uuid);
            return;
        }
        SinkLog.i(TAG, "start key:" + uuid + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.start(uuid);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 3);
        }
        if (mOutsideADProcessor != null) {
            mOutsideADProcessor.dismissPauseAD();
            mOutsideADProcessor.dismissBackAD();
        }
    }

    /**
     * It reports state 4, hides the back ad and shows the pause ad.
     */
    @Override
    public void pause(String uuid) throws IllegalStateException {
        if (!checkCast(uuid)) {
            SinkLog.w(TAG, "pause ignore " + uuid);
            return;
        }
        SinkLog.i(TAG, "pause key:" + uuid + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.pause(uuid);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 4);
        }
        if (mOutsideADProcessor != null) {
            mOutsideADProcessor.dismissBackAD();
            mOutsideADProcessor.showPauseAD();
        }
    }

    /**
     * No checkCast here. A non-null key is always passed to reportEnd, and when there is no
     * outside play info the stop is still forwarded. Example: if the slot holds key "a", stop("b")
     * records an end for "b" and returns; with an empty slot, stop("b") is forwarded and state 6
     * is pushed with null play info.
     */
    @Override
    public void stop(String uuid, boolean stopConnect) throws IllegalStateException {
        SinkLog.i(TAG, "stop key: " + uuid + " forceStopConnect:" + stopConnect + " " + mInnerActiveControl);
        if (uuid == null) {
            SinkLog.i(TAG, "stop ignore");
            return;
        }
        // This runs before the key comparison, so an end is recorded even for a key that is not
        // the current cast.
        reportEnd(uuid);
        if (mOutsidePlayInfo != null && !TextUtils.equals(uuid, mOutsidePlayInfo.getKey())) {
            SinkLog.i(TAG, "stop ignore, key not equals:" + mOutsidePlayInfo.getKey());
            return;
        }
        if (mInnerActiveControl != null) {
            mInnerActiveControl.stop(uuid, stopConnect);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 6);
        }
        ExternalPlayerControl.getInstance().cancelTask(uuid);
    }

    @Override
    public void setCurrentPosition(String uuid, int positionMs) {
        if (!checkCast(uuid)) {
            SinkLog.w(TAG, "setCurrentPosition ignore " + uuid);
            return;
        }

        if (mInnerActiveControl != null) {
            mInnerActiveControl.setCurrentPosition(uuid, positionMs);
        } else {
            SinkLog.w(TAG, "setCurrentPosition invalid mInnerActiveControl, key:" + uuid);
        }
    }

    @Override
    public void setInfo(String uuid, int type, int extra) {
        if (!checkCast(uuid)) {
            SinkLog.w(TAG, "setInfo ignore " + uuid);
            return;
        }
        SinkLog.i(TAG, "setInfo key:" + uuid + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.setInfo(uuid, type, extra);
        }
    }

    /**
     * Completing the external task and reporting success happen before checkCast, so they apply to
     * any key. Only the current cast forwards the duration, reports state 2 and loads the pause
     * and back ads.
     */
    @Override
    public void setDuration(String uuid, int duration) {
        SinkLog.i(TAG, "setDuration key:" + uuid + " " + mInnerActiveControl);
        ExternalPlayerControl.getInstance().completeTask(uuid);
        reportSuccess(uuid);
        if (!checkCast(uuid)) {
            SinkLog.w(TAG, "setDuration ignore " + uuid);
            return;
        }
        SinkLog.i(TAG, "setDuration " + uuid);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.setDuration(uuid, duration);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 2);
        }

        if (mOutsideADProcessor != null) {
            mOutsideADProcessor.loadPauseAD();
            mOutsideADProcessor.loadBackAD();
        }
    }

    /**
     * Reports the failure and state -1 without checkCast and without forwarding to the inner
     * control.
     */
    @Override
    public void setError(String uuid, int type, int code) {
        SinkLog.i(TAG, "setError " + mInnerActiveControl);
        reportFailed(uuid);
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, -1);
        }
    }

    /**
     * Records the end, forwards the call, reports state 5 and cancels the external task, all
     * without checkCast.
     */
    @Override
    public void complete(String uuid) {
        SinkLog.i(TAG, "complete " + mInnerActiveControl);
        reportEnd(uuid);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.complete(uuid);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 5);
        }
        ExternalPlayerControl.getInstance().cancelTask(uuid);
    }

    @Override
    public void setPlayerVolume(String uuid, float currVolume) {

    }


    @Override
    public float getPlayerVolume(String uuid) {
        return 0;
    }

    @Override
    public void seekStart(String uuid, int currentPosition) {
        if (!checkCast(uuid)) {
            SinkLog.w(TAG, "seekStart ignore " + uuid);
            return;
        }
        SinkLog.i(TAG, "seekStart key:" + uuid + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.seekStart(uuid, currentPosition);
        }
    }

    @Override
    public void seekComplete(String uuid, int currentPosition) {
        if (!checkCast(uuid)) {
            SinkLog.w(TAG, "seekComplete ignore " + uuid);
            return;
        }
        SinkLog.i(TAG, "seekComplete key:" + uuid + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.seekComplete(uuid, currentPosition);
        }
    }

    /**
     * Forwarded without checkCast, unlike the other playback calls.
     */
    @Override
    public void updateVolume(String uuid) {
        if (mInnerActiveControl != null) {
            mInnerActiveControl.updateVolume(uuid);
        }
    }

    /**
     * True only when an outside play info exists and its key equals the given key. A null key
     * against a null-key play info also matches, because TextUtils.equals treats two nulls as
     * equal.
     */
    private boolean checkCast(String uuid) {
        boolean ret = false;
        if (mOutsidePlayInfo == null) {
            SinkLog.w(TAG, "checkCast failed, invalid Outside PlayInfo");
        } else if (!TextUtils.equals(mOutsidePlayInfo.getKey(), uuid)) {
            SinkLog.w(TAG, "checkCast key not equal current playInfo,key: " + uuid + " \n " + mOutsidePlayInfo);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * A key with no history is recorded as IDLE and goes on to report. A key already at SUCCESS,
     * ERROR or STOP is skipped. If the session has no entry for the key, the key stays IDLE, so a
     * later call can still report it.
     */
    private void reportSuccess(String uuid) {
        Integer status = mCastHistory.get(uuid);
        if (status == null) {
            mCastHistory.put(uuid, STATE_IDLE);
        } else if (status >= STATE_SUCCESS) {
            SinkLog.i(TAG, "reportSuccess ignore,should be reported");
            return;
        }

        OutParameters info = Session.getInstance().sourceMap.get(uuid);
        if (info == null) {
            SinkLog.i(TAG, "reportSuccess ignore, can not find reportBean");
            return;
        }
        boolean report = false;
        // Only audio, video and image casts are reported. Any other mime type leaves the history
        // unchanged.
        switch (info.mimeType) {
            case OutParameters.MIMETYPE_AUDIO:
                report = true;
                break;
            case OutParameters.MIMETYPE_VIDEO:
                report = true;
                break;
            case OutParameters.MIMETYPE_IMAGE:
                report = true;
                break;
            default:
                SinkLog.i(TAG, "reportSuccess ignore, unknown mime type");
                break;
        }

        if (report) {
            mCastHistory.put(uuid, STATE_SUCCESS);
            SinkDataReport.getInstance().onPushSuccess(info, "");
        }
    }

    /**
     * Uses the same >= SUCCESS gate as reportSuccess, so a failure is not reported after a success
     * or an end. Each media type sends its own fixed error code.
     */
    private void reportFailed(String uuid) {
        Integer status = mCastHistory.get(uuid);
        if (status == null) {
            mCastHistory.put(uuid, STATE_IDLE);
        } else if (status >= STATE_SUCCESS) {
            SinkLog.i(TAG, "reportFailed ignore,should be reported");
            return;
        }

        OutParameters info = Session.getInstance().sourceMap.get(uuid);
        if (info == null) {
            SinkLog.i(TAG, "reportFailed ignore, can not find reportBean");
            return;
        }
        String errorCode = "";
        boolean report = false;
        switch (info.mimeType) {
            case OutParameters.MIMETYPE_AUDIO:
                report = true;
                errorCode = "100103100";
                break;
            case OutParameters.MIMETYPE_VIDEO:
                report = true;
                errorCode = "100103001";
                break;
            case OutParameters.MIMETYPE_IMAGE:
                report = true;
                errorCode = "100103200";
                break;
            default:
                SinkLog.i(TAG, "reportFailed ignore, unknown mime type");
                break;
        }
        if (report) {
            mCastHistory.put(uuid, STATE_ERROR);
            SinkDataReport.getInstance().onPushError(info, errorCode);
        }
    }

    /**
     * The gate is >= ERROR, so an end is reported after IDLE or SUCCESS but not after an error or
     * an earlier end. Example: success sets the key to 1, the first stop records 3, and a second
     * stop is skipped.
     */
    private void reportEnd(String uuid) {
        Integer status = mCastHistory.get(uuid);
        if (status == null) {
            mCastHistory.put(uuid, STATE_IDLE);
        } else if (status >= STATE_ERROR) {
            SinkLog.i(TAG, "reportEnd ignore,should be reported");
            return;
        }

        OutParameters info = Session.getInstance().sourceMap.get(uuid);
        if (info == null) {
            SinkLog.i(TAG, "reportEnd ignore, can not find reportBean");
            return;
        }
        boolean report = false;
        switch (info.mimeType) {
            case OutParameters.MIMETYPE_AUDIO:
                report = true;
                break;
            case OutParameters.MIMETYPE_VIDEO:
                report = true;
                break;
            case OutParameters.MIMETYPE_IMAGE:
                report = true;
                break;
            default:
                SinkLog.i(TAG, "reportEnd ignore, unknown mime type");
                break;
        }
        if (report) {
            mCastHistory.put(uuid, STATE_STOP);
            SinkDataReport.getInstance().onPushEnd(info, 0L, 0L, 0, 0, -1, -1, -1);
        }
    }

    /**
     * Only drops the reference. The next getInstance() builds a fresh object with empty history
     * and no play info, and re-reads the bridge's active control.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
