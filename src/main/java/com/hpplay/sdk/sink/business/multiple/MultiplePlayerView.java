/*
 * Runs one cast playback session inside a multi-player screen. setPlayInfo stores the cast
 * parameters, and openVideo builds a LelinkPlayer, wires its callbacks and starts asynchronous
 * preparation, routing output through a DecoderGLSurface when that applies. The player callbacks
 * move mCurrentState (1 preparing, 2 prepared, 3 playing, 4 paused or buffering, 5 completed, -1
 * error). They also forward events to the outer listeners, the controller view and the
 * ProtocolProcessor, which reports to the sender under the play info's key. Errors go through a
 * main-looper Handler that reopens with the other player choice up to three times before reporting
 * failure. setSurface must be called before setPlayInfo, because openVideo returns without a
 * surface.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsSeekCalculator;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.player.ProtocolProcessor;
import com.hpplay.sdk.sink.business.player.SnapShotTask;
import com.hpplay.sdk.sink.business.view.IJKDownLoad;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerRate;
import com.hpplay.sdk.sink.player.PlayerType;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.nio.ByteBuffer;

public class MultiplePlayerView extends PlayerView implements IMediaPlayer, OnSeekListener {

    private static final String TAG = "MultiplePlayerView";
    /**
     * Milliseconds between an error and the queued WHAT_RETRY message being handled by process.
     */
    private static final int DELAY = 250;
    /**
     * process compares mRetryCount with this using >=, so three reopens are tried and the fourth
     * failure is reported.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int WHAT_RETRY = 1;
    private static final int WHAT_PLAYER_SEEK = 2;
    /**
     * Seek phase values for mSeekState; the drag and D-pad handlers set SEEK_PROCESSING.
     */
    private static final int SEEK_IDLE = 1;
    private static final int SEEK_PROCESSING = 2;
    private static final int SEEK_COMPLETED = 3;
    private Context mContext;
    private Surface mSurface;

    /**
     * Current player; replaced on each openVideo and set to null by stop_l, so every use must
     * allow null.
     */
    private ILelinkPlayer mMediaPlayer;
    private AbsControllerView mMediaController;
    private DanmakuController mDanmakuController;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set to 1 rather than incremented when buffering starts after prepare and outside the seek
     * window; reportEnd passes it to the video end report.
     */
    private int mLagCount = 0;//播放器卡顿次数
    /**
     * True from each seek until two seconds after the last one, so buffering caused by a seek is
     * not recorded as a lag.
     */
    private boolean mHasSeek = false;
    /**
     * Written by openVideo (1), onPrepared (2), startInner and buffer end (3), pause and buffer
     * start (4), completion (5), error (-1) and stop_l (0).
     */
    private int mCurrentState = 0;
    private int mSeekState = SEEK_IDLE;
    /**
     * True while a drag or D-pad seek is choosing its target; buffer-end and seek-complete
     * callbacks then pause instead of resuming.
     */
    private boolean isDragging = false;
    /**
     * Cleared by seekTo and set again by the seek-complete callback; onSeekByDPAD ignores presses
     * while it is false, so D-pad steps cannot pile up behind a pending seek.
     */
    private boolean isSeekComplete = true;
    /**
     * Cached duration in ms, -1 while unknown; reset on every open, every stop_l and whenever
     * getDuration runs outside the playback states.
     */
    private long mDuration;
    private int mSeekPosition = 0;
    /**
     * Becomes false when a type 3 player reports MirrorPlayer.MEDIA_INFO_HISI_SURFACE; after that
     * setDisplay returns early once a video size is known.
     */
    private boolean isLeboSurface = true;
    /**
     * Last volume passed to setPlayerVolume; getPlayerVolume reports it only while a player
     * exists.
     */
    private float playerVolume = 1f;

    private OutParameters mPlayInfo;
    private PlayerPositionReader mPositionReader;
    private ProtocolProcessor mProtocolProcessor;

    private int mCurrentBufferPercentage;

    /**
     * Listeners registered by the owner; the private m*Listener fields below receive the player's
     * events and forward to these.
     */
    private IPlayer.OnPreparedListener mOnPreparedListener;
    private IPlayer.OnCompletionListener mOnCompletionListener;
    private IPlayer.OnErrorListener mOnErrorListener;
    private IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IPlayer.OnInfoListener mOnInfoListener;
    private int mRetryCount = 0;
    /**
     * Main-looper handler: WHAT_RETRY runs process to reopen or give up, and WHAT_PLAYER_SEEK ends
     * the seek window by clearing mHasSeek.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SinkLog.i(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case WHAT_RETRY:
                    process(msg);
                    break;
                case WHAT_PLAYER_SEEK:
                    mHasSeek = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private Session mSession;

    /**
     * One decoder surface per view, reused across opens; stop_l stops it before each new player.
     */
    private DecoderGLSurface mDecoderGLSurface;
    private SnapShotTask mSnapShotTask;
    private ISnapShotListener mSnapShotListener;

    /**
     * Takes the Session singleton before initVideoView, which reads the snapshot listener from it.
     */
    public MultiplePlayerView(Context context) {
        super(context);
        mSession = Session.getInstance();
        initVideoView(context);
    }

    /**
     * Only stores the surface; openVideo uses it, and a later call does not affect a player
     * already open.
     */
    public void setSurface(Surface surface) {
        this.mSurface = surface;
    }

    public void setDisplay() {
        SinkLog.i(TAG, "setDisplay w/h: " + mVideoWidth + "/" + mVideoHeight);
        if ((mVideoHeight > 0 || mVideoWidth > 0) && !isLeboSurface) {
            SinkLog.w(TAG, "setDisplay ignore, not lebo surface");
            return;
        }
    }

    /**
     * Resets the video size, registers this view as its own seek listener and creates the decoder
     * surface and the snapshot task bound to it.
     */
    protected void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;
        this.isLeboSurface = true;
        setOnSeekListener(this);
        initView();
        // Read once here, so a listener set on the session later is not seen by this view.
        mSnapShotListener = Session.getInstance().mSnapShotListener;
        mDecoderGLSurface = new DecoderGLSurface();
        mSnapShotTask = new SnapShotTask();
        mSnapShotTask.setDecoderGLSurface(mDecoderGLSurface);
        mCurrentState = 0;
    }

    /**
     * Empty hook, called at construction and by reopen before openVideo; a subclass can override
     * it to rebuild its views.
     */
    protected void initView() {
    }

    /**
     * Creates a new ProtocolProcessor for each play info, opens the player, then completes the
     * ExternalPlayerControl task registered for the same key.
     */
    public void setPlayInfo(OutParameters info) {
        mPlayInfo = info;
        mProtocolProcessor = new ProtocolProcessor();
        openVideo();

        requestLayout();
        invalidate();
        ExternalPlayerControl.getInstance().completeTask(info.getKey());
    }

    public void setDanmakuController(DanmakuController controller) {
        this.mDanmakuController = controller;
    }

    /**
     * Builds and prepares a new player from mPlayInfo; process and reopen call it again with
     * changed play info for retries.
     */
    private void openVideo() {
        SinkLog.i(TAG, "openVideo: mPlayInfo: " + mPlayInfo + " mSurface: " + mSurface);
        final OutParameters playInfo = mPlayInfo;
        if (playInfo == null) {
            return;
        }
        if (mSurface == null) {
            return;
        }
        // Non-ad URL casts start the IJK download when the ffmpeg library is missing; this open
        // continues without waiting for it.
        if (playInfo.castType == OutParameters.CAST_TYPE_URL && isNeedDownFfmpeg() && !mPlayInfo.isAD) {
            downloadIJK();
        }
        // Broadcasts the music service pause command so local music does not play over the cast
        // audio.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        ComponentTrigger.sendBroadcast(mContext, intent);
        // Releases any previous player first, so a retry or reopen never leaves two players
        // running.
        stop_l();
        try {
            mDuration = -1L;
            mCurrentBufferPercentage = 0;
            mMediaPlayer = new LelinkPlayer(mContext, mPlayInfo);
            // Only non-ad sessions are registered for reverse control under their key.
            if (!mPlayInfo.isAD) {
                BridgeContext.getInstance().reverseControls.put(playInfo.getKey(), this);
            }
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);

            // Stays -1 unless the decoder surface path runs; snapShot only works for capture type
            // 2.
            mCaptureType = -1;//初始化
            Surface surface = mSurface;
            int playerType = ((LelinkPlayer) mMediaPlayer).getPlayerType();
            // Type 1 is chosen for mirror casts when a frame callback exists and the preferred
            // frame type is 1001, and frames then reach mFrameListener. Otherwise type 2 is
            // chosen. If start returns no surface, the player draws straight to the view's
            // surface.
            if (PlayerType.isDecoderGLSurface(mContext, playerType, mPlayInfo.protocol)) {
                if (mSession.mFrameCallback != null
                        && BuPreference.getVideoFrameType() == 1001
                        && playInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                    mCaptureType = 1;
                    mDecoderGLSurface.setOnCaptureFrameListener(mFrameListener);
                } else {
                    mCaptureType = 2;
                }

                Surface videoSurface = mDecoderGLSurface.start(mContext, surface, mCaptureType, 0, 0.0f);
                if (videoSurface != null) {
                    SinkLog.i(TAG, "player use DecoderGLSurface");
                    surface = videoSurface;
                    mMediaPlayer.setSurface(surface);
                } else {
                    SinkLog.i(TAG, "player use SurfaceView");
                    mMediaPlayer.setSurface(surface);
                }
            } else {
                SinkLog.i(TAG, "player use SurfaceView");
                mMediaPlayer.setSurface(surface);
            }

            // Plugin values 1 and 2 hand this view to their render entrance before the data source
            // is set.
            if (mPlayInfo.plugin == 1) {
                YoumeEntrance.getInstance().startRender(this, mPlayInfo);
            } else if (mPlayInfo.plugin == 2) {
                DingEntrance.getInstance().startRender(this, mPlayInfo);
            }
            mMediaPlayer.setDataSource(mPlayInfo);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous; the state stays 1, outside the playback states, until
            // onPrepared sets 2.
            mMediaPlayer.prepareAsync();
            mCurrentState = 1;
            attachMediaController();
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
            mCurrentState = -1;
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    /**
     * Reopens the same cast at the current position with the preferred player type, for example
     * after a speed change.
     */
    public void reopen(int position) {
        if (mMediaPlayer == null) {
            SinkLog.w(TAG, "reopen failed mMediaPlayer is null");
            return;
        }
        SinkLog.i(TAG, "reopen");

        // Detaches the old player's callbacks so its late events cannot change state or queue
        // retries for the new player.
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);

        // getCurrentPosition returns 0 outside the playback states, in which case the reopened
        // player starts from the beginning.
        mPlayInfo.position = getCurrentPosition();
        mPlayInfo.playerChoice = BuPreference.getPlayerType();
        mRetryCount = 0;
        // Also drops the pending WHAT_PLAYER_SEEK message along with any queued retry.
        mHandler.removeCallbacksAndMessages(null);
        // Only the ProtocolProcessor receives the position argument; openVideo resumes from
        // mPlayInfo.position.
        mProtocolProcessor.reopen(mPlayInfo, position);
        initView();
        openVideo();
    }

    public void setControllerView(AbsControllerView controller) {
        mMediaController = controller;
        attachMediaController();
    }

    public void setPositionReader(PlayerPositionReader reader) {
        mPositionReader = reader;
    }

    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
    }

    /**
     * Trace with playerChoice 1: first error sets count 1 and choice 2, second sets 2 and choice
     * 1, third sets 3 and choice 2, and the fourth finds 3 >= 3 and reports. The error listener
     * can set the count to the maximum first, making the first message report at once.
     */
    private void process(Message msg) {
        if (mRetryCount >= MAX_RETRY_COUNT) {
            mRetryCount = 0;//用于下次连接，否则会没有retry机制
            SinkLog.w(TAG, "play failed, max retry count, exit player");
            if (mMediaController != null) {
                mMediaController.stop();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
            }
            // The final failure goes to the ProtocolProcessor under the key and to the data
            // report, formatted as a mirror or a video error by cast type.
            mProtocolProcessor.setInfo(mPlayInfo.getKey(), msg.arg1, msg.arg2);
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                makeMirrorError(mPlayInfo, ErrorFormat.formatMirrorError(msg.arg1), msg.arg2);
            } else {
                makeVideoError(mPlayInfo, ErrorFormat.formatVideoError(msg.arg1, msg.arg2));
            }
        } else {
            mRetryCount++;
            SinkLog.w(TAG, "play failed, retry count: " + mRetryCount);
            // switch between the two players on each retry
            switch (mPlayInfo.playerChoice) {
                case 0:
                    SinkLog.w(TAG, "never here, player should not be default");
                    break;
                case 1:
                    mPlayInfo.playerChoice = 2;
                    break;
                case 2:
                    mPlayInfo.playerChoice = 1;
                    break;
            }
            openVideo();
        }
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    @Override
    public void setOnVideoSizeChangeListener(IPlayer.OnVideoSizeChangedListener onVideoSizeChangeListener) {
        mOnVideoSizeChangedListener = onVideoSizeChangeListener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * Tells the ProtocolProcessor that playback of this key ended; requires setPlayInfo to have
     * run.
     */
    public void complete() {
        mProtocolProcessor.complete(mPlayInfo.getKey());
    }

    /**
     * Sends a stop for this key through the ProtocolProcessor.
     */
    public void sendStop(boolean forceStopConnect) {
        mProtocolProcessor.stop(mPlayInfo.getKey(), forceStopConnect);
    }

    /**
     * Clears queued retries and the seek-window message, releases the player, stops the controller
     * and position reader and notifies reverse control; it returns true in every case and expects
     * play info to be set.
     */
    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + FormatUtils.formatPlayerState(mCurrentState));
        mHandler.removeCallbacksAndMessages(null);
        stop_l();
        if (mMediaController != null) {
            mMediaController.stop();
        }
        if (mPositionReader != null) {
            mPositionReader.stopRead();
        }
        OutsideMultipleReverseControl.getInstance().stop(mPlayInfo.getKey());//sdk reverse control
        return true;
    }

    /**
     * Player release, state reset and the stop report happen only when a player exists, while the
     * decoder surface is stopped on every call.
     */
    public void stop_l() {
        mDuration = -1L;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = 0;
            reportStopEvent(mPlayInfo);
        }
        mDecoderGLSurface.stop();
        if (mPlayInfo != null && !mPlayInfo.isAD && mSnapShotListener != null) {
            // Tells the snapshot listener with code 2 that frames for this non-ad session stopped.
            mSnapShotListener.onSnapShot(2, null);
        }
    }

    /**
     * Starts a seek gesture; playback of 10 s or less, or an unknown duration (-1), is not
     * seekable, and the toast appears only once prepared.
     */
    @Override
    public void onSeekStart() {
        SinkLog.i(TAG, "onSeekStart");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 10 * 1000) {
            if (mCurrentState >= 2) {
                LeboToast.show(mContext, Resource.getString("unsupported_seek"), LeboToast.LENGTH_LONG);
            }
            return;
        }
        mSeekPosition = 0;
        if (mSeekCalculator != null) {
            mSeekCalculator.setDuration(getDuration());
            mSeekCalculator.startSeek();
        }
        if (mMediaController != null) {
            mMediaController.startSeek(-1);
        }
    }

    /**
     * Moves the target by duration times distanceX over screen width. Example: 600000 ms duration,
     * distanceX 192 and width 1920 give 60000. From 100000 with direction 1 that makes min(160000,
     * 595000) = 160000.
     */
    @Override
    public void onSeekX(double distanceX, int direction) {
        SinkLog.i(TAG, "onSeekX distanceX: " + distanceX + " direction: " + direction);
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }

        long currentT = mMediaPlayer.getCurrentPosition();
        double value = getDuration() * distanceX / Utils.SCREEN_WIDTH;
        switch (direction) {
            case -1:
                // Backward targets never go below 1000 ms, and forward ones stay at least 5 s
                // before the end; any other direction is ignored.
                mSeekPosition = Math.max((int) (currentT + value), 1000);
                break;
            case 1:
                mSeekPosition = Math.min((int) (currentT + value), getDuration() - 5000);
                break;
            default:
                return;
        }
        mSeekState = SEEK_PROCESSING;
        isDragging = true;
        // The target is only shown on the controller here, which must be set because it is not
        // null-checked.
        mMediaController.setProgressPosition(mSeekPosition);
    }

    /**
     * Steps from the controller's displayed position, not the player's, so repeated presses
     * accumulate. Example: progress 30000 ms, step 10000 and direction -1 give max(20000, 1000) =
     * 20000; from 5000 the result is 1000.
     */
    @Override
    public void onSeekByDPAD(int direction) {
        if (!isSeekComplete) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        // A step of zero or less from the seek calculator disables D-pad seeking.
        int value = mSeekCalculator.getSeekStep();
        if (value <= 0) {
            return;
        }
        int currentT = mMediaController.getProgressPosition();
        switch (direction) {
            case -1:
                mSeekPosition = Math.max(currentT - value, 1000);
                break;
            case 1:
                mSeekPosition = Math.min(currentT + value, getDuration() - 5000);
                break;
            default:
                return;
        }
        mSeekState = SEEK_PROCESSING;
        isDragging = true;
        mMediaController.setProgressPosition(mSeekPosition);
    }

    /**
     * Hands the chosen target to the controller's stopSeek, clears the drag flag and opens the
     * two-second seek window that suppresses lag counting.
     */
    @Override
    public void onSeekEnd() {
        SinkLog.i(TAG, "onSeekEnd");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        if (mMediaController != null) {
            mMediaController.stopSeek(mSeekPosition);
        }
        this.isDragging = false;
        handlePlayerSeek();
    }

    /**
     * Toggles play and pause; pause still refuses while buffering or when control is disabled.
     */
    @Override
    public void onSeekClick() {
        SinkLog.i(TAG, "onSeekClick");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Outside the playback states keys go straight to the parent. Otherwise the parent's
     * handleKeyEvent gets the first chance, and remaining volume and media-stop keys are handled
     * here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDispatched;
        if (!isInPlaybackState()) {
            isDispatched = super.dispatchKeyEvent(event);
        } else if (handleKeyEvent(event)) {
            isDispatched = true;
        } else {
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Volume keys update the player and report the new volume on key down, but
                    // still pass to the parent so the system volume changes too.
                    if (this.mMediaPlayer != null && action == KeyEvent.ACTION_DOWN) {
                        this.mMediaPlayer.updateVolume();
                        mProtocolProcessor.updateVolume(mPlayInfo.getKey());
                    }
                    isDispatched = super.dispatchKeyEvent(event);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Media stop is consumed even when control is disabled, so it never reaches
                    // the parent.
                    if (mEnableControl && action == KeyEvent.ACTION_DOWN) {
                        stop();
                    }
                    isDispatched = true;
                    break;
                default:
                    isDispatched = super.dispatchKeyEvent(event);
                    break;
            }
        }
        return isDispatched;
    }

    /**
     * Begins playback after prepare, seeking to the requested start. Example with duration 200000
     * ms: position 0.25 gives 50000, 30000 stays 30000, and 250000 is not below the duration so
     * playback starts from the beginning.
     */
    @Override
    public void startByCastControl() {
        int durationMillis = getDuration();
        if (mPlayInfo.position > 0 && durationMillis > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            int positionMillis = 0;
            // values below 1.0 are a fraction of the duration
            if (mPlayInfo.position < 1.0) {
                positionMillis = (int) (durationMillis * mPlayInfo.position);
            } else {
                positionMillis = (int) mPlayInfo.position;
            }
            // Cleared so a later call does not seek again; the error listener stores a new
            // position before a retry.
            mPlayInfo.position = 0;
            if (positionMillis < durationMillis) {
                // startInner skips the protocol start report; the seek-complete callback then
                // calls start, which sends it.
                startInner();
                seekTo(positionMillis);
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
                start();
            }
        } else {
            start();
        }
        // Reapplies a requested speed, which also makes a reopened player pick it up again.
        if (mPlayInfo.playSpeed > 0) {
            setSpeed(mPlayInfo.playSpeed);
        }
    }

    /**
     * Mirrors an external state on the controller only: 3 shows playing and 4 shows paused, and
     * other values or a missing controller do nothing.
     */
    public void updateUI(int state) {
        SinkLog.i(TAG, "updateUI: " + FormatUtils.formatPlayerState(state)
                + " mCurrentState: " + FormatUtils.formatPlayerState(mCurrentState)
                + " mMediaController: " + mMediaController);
        if (mMediaController != null && isInPlaybackState()) {
            switch (state) {
                case 3:
                    mMediaController.start();
                    break;
                case 4:
                    mMediaController.pause();
                    break;
            }
        }
    }

    /**
     * The display mode argument is not used; only setDisplay runs.
     */
    public void updateDisplayMode(int displayMode) {
        setDisplay();
    }

    /**
     * Resumes danmaku even when startInner refuses; the protocol start report is sent only for
     * non-ad sessions.
     */
    @Override
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (mDanmakuController != null) {
            mDanmakuController.resume();
        }
        if (startInner()) {
            if (!mPlayInfo.isAD) {
                mProtocolProcessor.start(mPlayInfo.getKey());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the player without reporting to the sender; returns false outside the playback
     * states.
     */
    private boolean startInner() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            mMediaPlayer.start();
            mCurrentState = 3;
            if (mMediaController != null) {
                // While buffering, the controller keeps showing buffering until the buffer-end
                // event updates it.
                if (isBuffering) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mMediaController.start();
                }
            }
            if (mPositionReader != null) {
                mPositionReader.startRead(mPlayInfo);
            }
            OutsideMultipleReverseControl.getInstance().start(mPlayInfo.getKey());//sdk reverse control
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pauses only a playing player in a playback state; while buffering or with control disabled
     * it returns false and changes nothing.
     */
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (isBuffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        if (!mEnableControl) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (mDanmakuController != null) {
            mDanmakuController.pause();
        }
        if (isInPlaybackState() && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = 4;
            mProtocolProcessor.pause(mPlayInfo.getKey());
            if (mMediaController != null) {
                mMediaController.pause();
            }
            if (mPositionReader != null) {
                mPositionReader.stopRead();
            }
            OutsideMultipleReverseControl.getInstance().pause(mPlayInfo.getKey());//sdk reverse control
            return true;
        } else {
            return false;
        }
    }

    /**
     * Caches the first positive duration from the player; a zero or negative value is not cached
     * and is queried again on the next call.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            if (mDuration > 0) {
                return (int) mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return (int) mDuration;
        }
        // Outside the playback states the cache is reset, so a new player's duration is read
        // fresh.
        mDuration = -1L;
        return (int) mDuration;
    }

    /**
     * Returns 0 before prepare and after stop or error.
     */
    public int getCurrentPosition() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getState() {
        return mCurrentState;
    }

    /**
     * Tells the ProtocolProcessor the position the seek starts from, then seeks. isSeekComplete
     * stays false until the player's seek-complete callback.
     */
    public void seekTo(int msec) {
        if (!mEnableControl) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + msec + " duration: " + getDuration());
        if (isInPlaybackState()) {
            mProtocolProcessor.seekStart(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
            // isInPlaybackState already requires a player, so this check always passes here.
            if (mMediaPlayer != null) {
                isSeekComplete = false;
                mMediaPlayer.seekTo(msec);
                handlePlayerSeek();
            }
            if (mDanmakuController != null) {
                mDanmakuController.seekTo(msec);
            }
            OutsideMultipleReverseControl.getInstance().seekTo(mPlayInfo.getKey(), msec);//sdk reverse control
        }
    }

    /**
     * Each call reschedules the clear, so mHasSeek stays true until two seconds after the last
     * seek.
     */
    private void handlePlayerSeek() {
        mHasSeek = true;
        mHandler.removeMessages(WHAT_PLAYER_SEEK);
        mHandler.sendEmptyMessageDelayed(WHAT_PLAYER_SEEK, 2 * 1000);
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Reports 0 without a player, though the last percentage is kept until the next open resets
     * it.
     */
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    public boolean canPause() {
        return mMediaPlayer != null ? mMediaPlayer.canPause() : false;
    }

    public boolean canSeek() {
        return mMediaPlayer != null ? mMediaPlayer.canSeek() : false;
    }

    /**
     * True only with a player in states 2 to 5; preparing (1), idle (0) and error (-1) are
     * excluded.
     */
    protected boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != -1 &&
                mCurrentState != 0 &&
                mCurrentState != 1);
    }

    /**
     * openVideo always builds a LelinkPlayer, so the cast holds; the underlying engine object is
     * returned.
     */
    public Object getMediaPlayer() {
        return mMediaPlayer != null ? ((LelinkPlayer) mMediaPlayer).getMediaPlayer() : null;
    }

    @Override
    public int getPlayerType() {
        return mMediaPlayer != null ? ((LelinkPlayer) mMediaPlayer).getPlayerType() : -1;
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isLooping);
        }
    }

    /**
     * Stores the speed in the play info first, so startByCastControl reapplies it after a reopen.
     * The check (int)(10 * playSpeed) != 10 treats 1.04 as normal speed, since 10.4 truncates to
     * 10, while 1.5 gives 15 and reopens.
     */
    public boolean setSpeed(float playSpeed) {
        SinkLog.i(TAG, "setSpeed " + playSpeed + "  " + mMediaPlayer);
        if (mPlayInfo != null) {
            mPlayInfo.playSpeed = playSpeed;
        }
        if (mMediaPlayer != null) {
            int currentPlayerType = ((LelinkPlayer) mMediaPlayer).getPlayerType();
            // Player type 2, or system support for rate change, sets the speed directly. Type 1
            // without support reopens at the current position for a speed other than normal, when
            // the lebo player's library is there to take it, and returns true before the new speed
            // takes effect.
            if (currentPlayerType == 2 || PlayerRate.isSystemSupport()) {
                return mMediaPlayer.setSpeed(playSpeed);
            } else if (currentPlayerType == 1 && (int) (10 * playSpeed) != 10 && LibLoader.isFfmpegExists(mContext)) {
                SinkLog.i(TAG, "setSpeed change player to lebo");
                reopen(mMediaPlayer.getCurrentPosition());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 without a player.
     */
    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mMediaPlayer);
        return mMediaPlayer != null ? mMediaPlayer.getSpeed() : 0;
    }

    private void downloadIJK() {
        SinkLog.i(TAG, "downloadIJK");
        IJKDownLoad.getInstance().startDownloadIJK();
    }

    /**
     * -1 until openVideo decides it: 1 sends decoded frames to the frame dispatcher, and 2 enables
     * snapShot.
     */
    private int mCaptureType;

    /**
     * Snapshots work only for non-ad sessions using capture type 2; otherwise, or without a task,
     * the result is -1.
     */
    public int snapShot() {
        if (mPlayInfo.isAD || mCaptureType != 2) {
            SinkLog.w(TAG, "invalid call, capture type is " +
                    mCaptureType + " isAD: " + mPlayInfo.isAD);
            return -1;
        }
        return mSnapShotTask != null ? mSnapShotTask.snapShot() : -1;
    }

    /**
     * 判断FFMPEG是否需要下载，本方法不执行下载
     */
    private boolean isNeedDownFfmpeg() {
        // Loads the IJK libraries before checking for ffmpeg so that the check sees them; with no
        // context the answer is false.
        boolean needDown = false;
        if (mContext == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
        } else {
            BuUtils.loadIJKso(mContext);
            needDown = !LibLoader.isFfmpegExists(mContext);
            if (needDown) {
                SinkLog.i(TAG, "isNeedDownFfmpeg return true");
            }
        }
        return needDown;
    }

    /**
     * Only reruns setDisplay; the new configuration itself is not read.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        setDisplay();
    }

    /**
     * Without a player the call is ignored and the stored volume keeps its old value.
     */
    public void setPlayerVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
            playerVolume = volume;
        }
    }

    public float getPlayerVolume() {
        if (mMediaPlayer != null) {
            return playerVolume;
        } else {
            return 1f;
        }
    }

    /**
     * Marks the player prepared, forwards the event, records size and audio session, reports URL
     * success, then starts playback through startByCastControl.
     */
    private IPlayer.OnPreparedListener mPreparedListener = new IPlayer.OnPreparedListener() {
        public void onPrepared(IPlayer mp) {
            SinkLog.i(TAG, "onPrepared current: " + mPlayInfo.position + " duration: " + getDuration());
            mCurrentState = 2;
            isBuffering = false;

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.prepared();
            }
            // Reading size or audio session can throw on some players; the failure is logged and
            // the earlier values are kept.
            try {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                mPlayInfo.audioSessionId = mp.getAudioSessionId();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                reportVideoSuccess(mPlayInfo, mVideoWidth, mVideoHeight);
            }
            SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + mVideoWidth + "/" + mVideoHeight);
            setDisplay();
            // A negative start position is treated as the beginning.
            if (mPlayInfo.position < 0) {
                mPlayInfo.position = 0;
            }
            int duration = getDuration();
            mProtocolProcessor.onPrepared(mPlayInfo, mp);
            startByCastControl();
            // Duration -1 with a 0x0 video on player choice 1 is treated as a failed open with
            // code -1010, so the retry path switches to choice 2.
            if (duration == -1
                    && 0 == mVideoWidth
                    && 0 == mVideoHeight
                    && mPlayInfo.playerChoice == 1) {
                mErrorListener.onError(mp, -1010, 0);
            } else {
                // Success tells the snapshot listener with code 1 and reports the cast with code
                // 104.
                if (!mPlayInfo.isAD && mSnapShotListener != null) {
                    mSnapShotListener.onSnapShot(1, null);
                }
                CastInfo info = CreateUtils.createCastInfo(mPlayInfo, 104);
                ServerTaskManager.getInstance().onCast(0, info);
            }
        }
    };

    /**
     * Stores the new size, notifies listeners and the controller, reports mirror video success
     * once the size is positive, and sends the size with cast code 103.
     */
    private IPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IPlayer.OnVideoSizeChangedListener() {

        public void onVideoSizeChanged(IPlayer mp, int width, int height) {
            SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height);
            mVideoWidth = width;
            mVideoHeight = height;
            setDisplay();
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
            if (mMediaPlayer != null && mMediaController != null) {
                mMediaController.videoSizeChange(width, height);
            }
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR
                    && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO
                    && width > 0 && height > 0) {
                reportVideoSuccess(mPlayInfo, width, height);
            }
            CastInfo info = CreateUtils.createCastInfo(mPlayInfo, 103);//report size
            info.sizeInfo = new CastInfo.SizeInfo();
            info.sizeInfo.width = width;
            info.sizeInfo.height = height;
            ServerTaskManager.getInstance().onCast(0, info);
        }
    };

    /**
     * Keeps the percentage for getBufferPercentage and forwards it.
     */
    private IPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    /**
     * Handles buffering, 4K and surface notices after forwarding every event to the outer info
     * listener; it returns true for every event.
     */
    private IPlayer.OnInfoListener mInfoListener = new IPlayer.OnInfoListener() {

        public boolean onInfo(IPlayer mp, int what, int extra) {
            SinkLog.i(TAG, "onInfo: what/extra: " + what + "/" + extra);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            // 701 starts buffering: it records a lag when prepared and outside the seek window,
            // pauses danmaku, and moves to state 4 only when a controller exists.
            if (what == 701) {
                isBuffering = true;
                if (!mHasSeek && mCurrentState >= 2) {
                    mLagCount = 1;
                }
                if (mDanmakuController != null) {
                    mDanmakuController.pause();
                }
                if (mMediaController != null) {
                    mCurrentState = 4;
                    mMediaController.startBuffering();
                }
            } else if (what == 702) {
                // Cleared before start or pause runs, because pause refuses while isBuffering is
                // true.
                isBuffering = false;
                if (mMediaController != null) {
                    mCurrentState = 3;
                    mMediaController.stopBuffering();
                }
                if (isDragging) {//快速拖动进度时跳过状态恢复
                    SinkLog.i(TAG, "mInfoListener pause player because isDragging now");
                    pause();
                } else {
                    start();
                }
            } else if (what == 265) {
                SinkLog.w(TAG, "onInfo: 4k video, ali can not play");
                LeboToast.show(mContext, Resource.getString("unsupported_4k"), LeboToast.LENGTH_LONG);
            } else if (what == MirrorPlayer.MEDIA_INFO_HISI_SURFACE && getPlayerType() == 3) {
                SinkLog.w(TAG, "onInfo mirror use hisi surface");
                isLeboSurface = false;
            }
            return true;
        }
    };

    /**
     * Reports the new position under the key, allows the next D-pad seek, then resumes playback
     * unless a drag is still choosing a target.
     */
    private IPlayer.OnSeekCompleteListener mSeekCompleteListener = new IPlayer.OnSeekCompleteListener() {

        public void onSeekComplete(IPlayer mp) {
            SinkLog.i(TAG, "onSeekComplete position: " + mp.getCurrentPosition());
            mProtocolProcessor.seekComplete(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
            isSeekComplete = true;
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
            if (isDragging) {//快速拖动进度时跳过状态恢复
                SinkLog.i(TAG, "mSeekCompleteListener pause player because isDragging now");
                pause();
            } else {
                start();
            }
        }
    };

    /**
     * Records the position, releases the player and queues at most one retry, DELAY ms later,
     * carrying what and extra.
     */
    private IPlayer.OnErrorListener mErrorListener = new IPlayer.OnErrorListener() {

        public boolean onError(IPlayer mp, int what, int extra) {
            SinkLog.w(TAG, "onError: what/extra: " + what + "/" + extra);
            mCurrentState = -1;
            if (mp != null) {
                int position = mp.getCurrentPosition();
                // The stored position lets startByCastControl resume where playback failed after
                // the retry prepares.
                if (position > 0) {//把位置记下来以便于继续播放
                    SinkLog.i(TAG, "onError reset currentPosition to PlayInfo position");
                    mPlayInfo.position = position;
                }
            }
            stop_l();

            // Player choice 3, or an ad with no ffmpeg library, skips retries by setting the count
            // to its limit, so the next process call reports the failure.
            if (mPlayInfo.playerChoice == 3
                    || (mPlayInfo.isAD && !LibLoader.isFfmpegExists(mContext))
            ) {
                SinkLog.w(TAG, "onError: mirror stop");
                mRetryCount = MAX_RETRY_COUNT;
                mHandler.removeMessages(WHAT_RETRY);
            }
            if (!mHandler.hasMessages(WHAT_RETRY)) {
                Message msg = new Message();
                msg.what = WHAT_RETRY;
                msg.arg1 = what;
                msg.arg2 = extra;
                mHandler.sendMessageDelayed(msg, DELAY);
            }
            return true;
        }
    };

    /**
     * Marks completion, stops the controller, reports completion under the key and has the
     * multiple dispatcher stop control of this play info.
     */
    private IPlayer.OnCompletionListener mCompletionListener = new IPlayer.OnCompletionListener() {
        public void onCompletion(IPlayer mp) {
            SinkLog.i(TAG, "onCompletion");
            mCurrentState = 5;
            if (mMediaController != null) {
                mMediaController.stop();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
            complete();
            MultipleDispatcher multipleDispatcher = MultipleDispatcher.getInstance();
            if (multipleDispatcher != null) {
                multipleDispatcher.handleStopControl(mPlayInfo);
            }
        }
    };

    /**
     * Used only with capture type 1: each decoded frame is wrapped as frame type 1001 and
     * dispatched under the play info's key while a frame callback is set.
     */
    private DecoderGLSurface.OnCaptureFrameListener mFrameListener = new DecoderGLSurface.OnCaptureFrameListener() {
        @Override
        public void onCaptureFrame(ByteBuffer buffer, int w, int h, long pts) {
            if (mSession.mFrameCallback != null) {
                VideoFrame frame = new VideoFrame();
                VideoFrame.YUVData yuvData = new VideoFrame.YUVData();
                yuvData.byteBuffer = buffer;
                yuvData.width = w;
                yuvData.height = h;
                yuvData.pts = pts;
                frame.yuvData = yuvData;
                frame.type = 1001;
                FrameDispatcher.getInstance().onDecodedVideoFrame(mPlayInfo.getKey(), frame);
            }
        }
    };

    /**
     * Supplies the seek step and gesture timing; onSeekByDPAD uses it without a null check.
     */
    private AbsSeekCalculator mSeekCalculator = Custom.getSeekCalculator();
    /**
     * Set by buffering-start info and cleared by buffering end and prepare; pause refuses while it
     * is true.
     */
    private boolean isBuffering = false;

    private void reportStopEvent(OutParameters playInfo) {
        SinkLog.i(TAG, "reportStopEvent");
        reportEnd(playInfo);
    }

    /**
     * Sets stop reason 1 for the session, and for video mime types reports the end with the lag
     * count.
     */
    private void reportEnd(OutParameters playInfo) {
        SinkLog.i(TAG, "reportEnd " + playInfo);
        StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 1);
        if (playInfo != null) {
            switch (playInfo.mimeType) {
                case OutParameters.MIMETYPE_VIDEO:
                    SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                    CastDataReport.reportVideoEnd(playInfo, 0, 0, "", 0L, 0L, mLagCount);
                    break;
            }
        }
    }

    private void makeMirrorError(OutParameters playInfo, String code, int subCode) {
        reportVideoFailed(playInfo, code);
    }

    private void makeVideoError(OutParameters playInfo, String code) {
        reportVideoFailed(playInfo, code);
    }

    private void reportVideoSuccess(OutParameters reportBean, int width, int height) {
        CastDataReport.reportVideoSuccess(reportBean, width, height);
    }

    private void reportVideoFailed(OutParameters reportBean, String result) {
        CastDataReport.reportVideoFailed(reportBean, result);
    }
}
