/*
 * Hosts the mirroring player for one cast session inside a layout that other code attaches. init
 * accepts only mirror video casts: it reports an error when the platform is below API 16 or has no
 * media codec, and otherwise builds the player, its controller overlay and the heartbeat reporter.
 * Player callbacks feed state back: size changes update the heartbeat and notify
 * ServerTaskManager, errors set the finish reason, and completion stops the cast. stopCast runs
 * once, whether reached from onStop, onDestroy, detach or completion; it stops the video, sends
 * one stop or complete to the active bridge control, and closes the heartbeat. mFinishReason must
 * be set before stopCast runs, because it picks the message and whether the connection is forced
 * closed.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.cloud.MirrorHeart;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.bandwidth.BandWidth;
import com.hpplay.sdk.sink.util.bandwidth.MirrorBandWidth;

public class PopMirrorController extends RelativeLayout {
    private static final String TAG = "PopMirrorController";

    /**
     * Values stored in mFinishReason; stopCast and forceStopConnect treat only COMPLETE,
     * INTERNAL_CHANGE and ERROR specially, and every other value takes the default path.
     */
    public static final int FINISH_DEFAULT = 0;
    public static final int FINISH_USER_INTERRUPT = 1;
    public static final int FINISH_PROTOCOL_INTERRUPT = 2;
    public static final int FINISH_COMPLETE = 3;
    public static final int FINISH_ERROR = 4;
    public static final int FINISH_INTERNAL_CHANGE = 5;


    private Context mContext;

    private RelativeLayout mPlayerContainer;

    private PlayerView mVideoView;
    private AbsControllerView mMediaController;

    /**
     * Stays FINISH_DEFAULT unless completion or an error changes it, so a plain lifecycle stop
     * sends stop with a forced disconnect.
     */
    private int mFinishReason = FINISH_DEFAULT;
    private Session mSession = Session.getInstance();
    private BridgeContext mBridgeContext = BridgeContext.getInstance();
    private BandWidth mBandWidth;
    private OutParameters mReportBean;
    private OutParameters mPlayInfo;
    private MirrorHeart mMirrorHeart;

    /**
     * Only counts callbacks for the log line; nothing reads it otherwise.
     */
    private int sizeChangeCount = 0;

    /**
     * One-shot guards that are never reset, so sendStop, stopCast, release and success reporting
     * each act at most once and an instance serves a single session.
     */
    private boolean isSendStop = false;
    private boolean isReportSuccess = false;
    private boolean isStopCast = false;
    private boolean isReleased = false;
    private boolean isFinished = false;

    /**
     * Only stores the play info; the views, listeners and heartbeat exist only after init, so
     * callbacks and stopVideo do nothing useful before init runs.
     */
    public PopMirrorController(Context context, OutParameters playInfo) {
        super(context);
        mContext = context;
        mPlayInfo = playInfo;
        SinkLog.i(TAG, "dispatch mPlayInfo out:" + System.identityHashCode(mPlayInfo));
    }

    /**
     * With null play info or a non-mirror cast, no views are added and mVideoView stays null, so
     * later stop and display calls skip the player.
     */
    public void init() {
        if (mPlayInfo != null) {
            SinkLog.i(TAG, "init castType:" + mPlayInfo.castType + " mimeType:" + mPlayInfo.mimeType);
            // castType 2 / mimeType 102: screen mirroring
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                mPlayerContainer = new RelativeLayout(mContext);
                RelativeLayout.LayoutParams playLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(mPlayerContainer, playLayoutParams);
                // Stays null only when the SDK level is 16 or higher and a codec exists;
                // makeMirrorError gets extra -1, so it always records FINISH_ERROR, and the
                // container stays empty.
                String errorCode = null;
                if (Build.VERSION.SDK_INT < 16) {
                    errorCode = "100102002";
                } else if (!DeviceUtils.isMediaCodecExist()) {
                    errorCode = "100102003";
                }
                if (errorCode != null) {
                    makeMirrorError(errorCode, -1);
                } else {
                    initMirrorPlayer();
                }
            }
        }
    }

    /**
     * Requires mPlayerContainer from init. The player goes into the container and the controller
     * goes onto this layout afterwards, so the controller is drawn above the video.
     */
    private void initMirrorPlayer() {
        SinkLog.i(TAG, "initMirrorPlayer performance");
        mVideoView = new PlayerView(mContext, mPlayInfo);

        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus is requested on the player so key events reach it rather than this container.
        mVideoView.setFocusable(true);
        mVideoView.setFocusableInTouchMode(true);
        mVideoView.requestFocus();
        mPlayerContainer.addView(mVideoView, playerLayoutParams);
        // Runs after the player is added, so the test-channel label sits on top of the video
        // inside the container.
        checkSdkChannel();
        mVideoView.setPlayInfo(mPlayInfo);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnVideoSizeChangeListener(mOnVideoSizeChangedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnInfoListener(mOnInfoListener);

        // The same bandwidth object is handed to the heartbeat below, which reports from it.
        mBandWidth = new MirrorBandWidth();

        // Repeats init's check, so it always holds when called from init; the controller and
        // heartbeat exist only for mirror video.
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            mMediaController = MediaControllerProcessor.getMediaController(mContext, mPlayInfo);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mMediaController, layoutParams);
            mVideoView.setControllerView(mMediaController);
            // 启动镜像服务上报服务
            mMirrorHeart = new MirrorHeart();
            mMirrorHeart.startReport(mPlayInfo, mBandWidth);
        }
    }

    /**
     * Adds a red text label only on the test channel, anchored to the bottom-left of the player
     * container with margins scaled by Utils.getRelativeWidth.
     */
    private void checkSdkChannel() {
        SinkLog.i(TAG, "checkSdkChannel " + ConfigControl.IS_TEST_CHANNEL);
        if (ConfigControl.IS_TEST_CHANNEL) {
            TextView logo = CreateUtils.createLogo(mContext, "\u6b64\u7248\u672c\u4ec5\u4f9b\u6d4b\u8bd5\uff0c\u8bf7\u52ff\u6b63\u5f0f\u96c6\u6210", Utils.getRelativeWidth(25));
            logo.setTextColor(Color.RED);
            RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            logoLayoutParams.bottomMargin = Utils.getRelativeWidth(100);
            logoLayoutParams.leftMargin = Utils.getRelativeWidth(30);
            logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPlayerContainer.addView(logo, logoLayoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        if (mVideoView != null) {
            mVideoView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * onResume and onPause only log; unlike onStop, they leave the cast running.
     */
    protected void onResume() {
        SinkLog.i(TAG, "onResume");
    }

    protected void onPause() {
        SinkLog.i(TAG, "onPause");
    }

    protected void onStop() {
        SinkLog.i(TAG, "onStop");
        stopCast();
    }

    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        stopCast();
        CreateUtils.removePlayInfo(mPlayInfo);
    }

    /**
     * forceStopConnect is computed before stopVideo and sendStop, and release runs last so the
     * heartbeat closes after the stop message. Example: after completion, the reason is COMPLETE,
     * so complete(key) is sent; with DEFAULT, stop(key, true) is sent.
     */
    private void stopCast() {
        if (isStopCast) {
            SinkLog.w(TAG, "stopCast ignore, already stopped");
            return;
        }
        isStopCast = true;
        SinkLog.i(TAG, "stopCast mFinishReason: " + mFinishReason);
        boolean forceStopConnect = forceStopConnect();
        stopVideo();
        // INTERNAL_CHANGE and the default branch send the same stop; only COMPLETE sends complete
        // instead.
        switch (mFinishReason) {
            case FINISH_COMPLETE:
                sendStop(true, forceStopConnect);
                break;
            case FINISH_INTERNAL_CHANGE:
                sendStop(false, forceStopConnect);
                break;
            default:
                sendStop(false, forceStopConnect);
        }
        release();
    }

    /**
     * Worked cases: DEFAULT gives true; COMPLETE or INTERNAL_CHANGE give false; ERROR gives false,
     * except with protocol 2, which gives true.
     */
    private boolean forceStopConnect() {
        boolean forceStopConnect = true;
        if (mFinishReason == FINISH_COMPLETE || mFinishReason == FINISH_INTERNAL_CHANGE || mFinishReason == FINISH_ERROR) {
            forceStopConnect = false;
        }
        //对于协议类型2，即使播放中断，也要断开服务器连接
        if (mPlayInfo.protocol == 2 && mFinishReason == FINISH_ERROR) {
            forceStopConnect = true;
        }
        return forceStopConnect;
    }

    /**
     * Always returns false, so the caller handles every key itself.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }


    /**
     * Closes only the heartbeat and does so once; it does not stop the player, which stopCast
     * handles before calling it.
     */
    public void release() {
        SinkLog.i(TAG, "release " + isReleased);
        if (!isReleased) {
            isReleased = true;
            if (mMirrorHeart != null) {
                mMirrorHeart.closeReport();
            }
        }
    }

    public void stopVideo() {
        if (mVideoView != null) {
            mVideoView.stop();
        }
    }

    /**
     * Only sets the flag; it neither stops playback nor detaches the view.
     */
    public void finish() {
        SinkLog.i(TAG, "finish " + isFinished);
        if (!isFinished) {
            isFinished = true;
        }
    }

    /**
     * The flag is set before the null check on activeControl, so when there is no active control
     * the stop is dropped and never retried.
     */
    private void sendStop(boolean complete, boolean forceStopConnect) {
        if (isSendStop) {
            SinkLog.w(TAG, "sendStop ignore, already send");
            return;
        }
        SinkLog.i(TAG, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        isSendStop = true;
        if (mBridgeContext.activeControl != null) {
            if (complete) {
                mBridgeContext.activeControl.complete(mPlayInfo.getKey());
            } else {
                mBridgeContext.activeControl.stop(mPlayInfo.getKey(), forceStopConnect);
            }
        }
    }

    /**
     * An extra of exactly 1 only reports and leaves the finish reason untouched; any other value
     * records FINISH_ERROR, which matters only when stopCast later runs.
     */
    private void makeMirrorError(String error, int extra) {
        reportVideoFailed(error);
        if (extra != 1) {
            mFinishReason = FINISH_ERROR;
            finish();
        }
    }

    /**
     * Only logs; the extra line is written for a URL cast that already reported success, which a
     * mirror session never matches.
     */
    private void reportVideoFailed(String errorCode) {
        SinkLog.i(TAG, "reportVideoFailed");
        if (mPlayInfo != null && mPlayInfo.castType == OutParameters.CAST_TYPE_URL && isReportSuccess) {
            SinkLog.i(TAG, "reportVideoFailed ignore, reason is reported success");
        }
    }

    IPlayer.OnPreparedListener mOnPreparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer mp) {
            SinkLog.i(TAG, "onPreparedListener onPrepared performance");
        }
    };

    /**
     * The heartbeat receives every size, including zero. Success is reported once, at the first
     * positive size, and the fixer singleton is released after that check. A size notification
     * with code 103 goes to ServerTaskManager on every call, whatever the dimensions.
     */
    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IPlayer mp, int width, int height) {
            sizeChangeCount++;
            SinkLog.i(TAG, "onVideoSizeChangedListener onVideoSizeChanged performance " + width + "/" + height + "  " + sizeChangeCount);
            if (mMirrorHeart != null) {
                mMirrorHeart.setResolution(width, height);
            }
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO && width > 0 && height > 0) {
                if (!isReportSuccess) {
                    reportVideoSuccess(width, height);
                }
                MirrorFixer mirrorFixer = MirrorFixer.getInstance();
                if (mirrorFixer != null) {
                    boolean fix = mirrorFixer.isFixed(mPlayInfo);
                    if (fix) {
                        mirrorFixer.saveFixedDevice(mPlayInfo);
                    }
                    MirrorFixer.release();
                }
            }
            CastInfo info = CreateUtils.createCastInfo(mPlayInfo, 103);
            info.sizeInfo = new CastInfo.SizeInfo();
            info.sizeInfo.width = width;
            info.sizeInfo.height = height;
            SinkLog.i(TAG, "notifySizeChanged " + info.sizeInfo.width + "/" + info.sizeInfo.height);
            ServerTaskManager.getInstance().onCast(0, info);
        }
    };

    /**
     * Only sets the flag that stops later size changes from reporting success again.
     */
    private void reportVideoSuccess(int videoWidth, int videoHeight) {
        SinkLog.i(TAG, "reportVideoSuccess");
        isReportSuccess = true;
    }

    /**
     * Only mirror casts convert the error; returning false leaves further handling to the player.
     */
    IPlayer.OnErrorListener mOnErrorListener = new IPlayer.OnErrorListener() {
        @Override
        public boolean onError(IPlayer mp, int what, int extra) {
            SinkLog.i(TAG, "onError");

            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                makeMirrorError(ErrorFormat.formatMirrorError(what), extra);
            }
            return false;
        }
    };

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    /**
     * The reason is set before stopCast so that stopCast sends complete instead of a forced stop.
     */
    IPlayer.OnCompletionListener mOnCompletionListener = new IPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IPlayer mp) {
            mFinishReason = FINISH_COMPLETE;
            stopCast();
        }
    };

    IPlayer.OnInfoListener mOnInfoListener = new IPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IPlayer mp, int what, int extra) {
            return false;
        }
    };

    /**
     * Does the same as onDestroy; the guard in stopCast makes the repeat harmless when both run.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG, "onDetachedFromWindow");
        stopCast();
        CreateUtils.removePlayInfo(mPlayInfo);
    }

    /**
     * Does nothing until initMirrorPlayer has created the player.
     */
    public void updateDisplay() {
        SinkLog.i(TAG, "updateDisplay");
        if (mVideoView != null) {
            mVideoView.setDisplay();
        }
    }
}
