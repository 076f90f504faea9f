/*
 * Process-wide holder for one exclusive mirroring cast's session and the controller view that
 * plays it. setPlayInfo stores the session and reports cast start (code 100) to ServerTaskManager.
 * loadMirror then builds a PopMirrorController from that session, adds it to the container and
 * registers the session in BridgeContext's dyingSessions, and stopMirror reports the stop (code
 * 102) and asks the active control to stop it. setPlayInfo must come before loadMirror, which
 * dereferences the stored session.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

/**
 * 镜像独占业务逻辑
 */
public class PopBusinessEntity {
    private static final String TAG = "PopBusinessEntity";
    /**
     * Created lazily on the first getInstance call; releaseInstance drops it so the next call
     * builds a new one.
     */
    private static PopBusinessEntity sInstance;
    private OutParameters mPlayInfo;
    private PopMirrorController mPlayController;

    private PopBusinessEntity() {
    }

    public static PopBusinessEntity getInstance() {
        if (sInstance == null) {
            sInstance = new PopBusinessEntity();
        }
        return sInstance;
    }

    public void setPlayInfo(OutParameters info) {
        SinkLog.i(TAG, "setPlayInfo ");
        mPlayInfo = info;
        // 通知投屏开始成功
        CastInfo castInfo = CreateUtils.createCastInfo(info, 100);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    public OutParameters getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo " + mPlayInfo);
        return mPlayInfo;
    }

    /**
     * 加载投屏
     */
    public void loadMirror(String key, Context context, FrameLayout playContainer) {
        SinkLog.i(TAG, "loadMirror w:" + playContainer.getWidth());
        // A new controller is built on each call; the field keeps only the latest one for
        // updateDisplay.
        mPlayController = new PopMirrorController(context, mPlayInfo);
        mPlayController.init();
        mPlayController.setBackgroundColor(0x000000);
        playContainer.addView(mPlayController);
        BridgeContext.getInstance().dyingSessions.put(mPlayInfo.getKey(), mPlayInfo);
    }

    public void stopMirror(OutParameters info) {
        SinkLog.i(TAG, "stopMirror mPlayInfo:" + mPlayInfo);
        if (mPlayInfo != null) {
            // A stop for an audio-only mirror of the same session is ignored and leaves the cast
            // running.
            if (info != null && info.castType == OutParameters.CAST_TYPE_MIRROR && info.mimeType == OutParameters.MIMETYPE_AUDIO
                    && TextUtils.equals(mPlayInfo.sessionID, info.sessionID)) {
                return;
            }
            // 通知停止投屏
            CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, 102);
            ServerTaskManager.getInstance().onCast(0, castInfo);
            BridgeContext.getInstance().activeControl.stop(mPlayInfo.getKey(), true);
        }
    }

    /**
     * Only logs; no view state is restored from the bundle.
     */
    public void initView(Bundle savedInstanceState) {
        SinkLog.i(TAG, "initView ");
    }

    public void updateDisplay() {
        SinkLog.i(TAG, "updateDisplay");
        if (mPlayController != null) {
            mPlayController.updateDisplay();
        }
    }
    public static void releaseInstance() {
        sInstance = null;
    }
}
