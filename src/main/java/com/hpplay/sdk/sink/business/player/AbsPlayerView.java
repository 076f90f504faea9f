/*
 * Plays one cast session's media in a seekable layout by pairing a rendering surface with a
 * LelinkPlayer. setPlayInfo calls openVideo, which waits until the surface exists. For non-ad
 * content it also waits for an async check of the IJK/FFmpeg libraries, with a delayed fallback
 * message. Then openVideoAfterLoadIJK builds a fresh player, wires the internal listeners and
 * prepares it asynchronously. Those listeners update mCurrentState, the controller view,
 * mProtocolProcessor and the session callback, then forward to listeners set from outside. Errors
 * queue retries that alternate the player choice, and all timed work goes through mHandler so that
 * stop and reopen can cancel it.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.ijk.media.player.misc.ITrackInfo;
import com.hpplay.ijk.media.player.misc.IjkTrackInfo;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.Mouse;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.player.surface.AbsSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.ISurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.business.view.IJKDownLoad;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.mirror.FrameBean;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerRate;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself on each new player as the prepared and size-change listener; the bodies of
 * those two callbacks are left to subclasses, as are surface creation and display notification.
 */
public abstract class AbsPlayerView extends SeekRelativeLayout implements IMediaPlayer, OnSeekListener,
        IPlayer.OnPreparedListener, IPlayer.OnVideoSizeChangedListener {
    /**
     * Static and not final, so every instance and subclass shares one tag value.
     */
    protected static String TAG = "PlayerView";

    /**
     * Message codes handled by mHandler; each is cancelled wholesale by
     * removeCallbacksAndMessages(null) in stop and reopen.
     */
    protected static final int WHAT_RETRY = 0x01;
    protected static final int WHAT_LOADING_TIMEOUT = 0x02;
    protected static final int WHAT_MIRROR_SOFT_DECODE = 0x03;
    protected static final int WHAT_OPEN_VIDEO = 0x04;
    protected static final int WHAT_PLAYER_SEEK = 0x05;
    /**
     * Milliseconds between an error callback and the retry it schedules.
     */
    protected static final int DELAY = 250;
    /**
     * mSeekState starts at SEEK_IDLE; the gesture and D-pad seek handlers here set
     * SEEK_PROCESSING.
     */
    protected static final int SEEK_IDLE = 1;
    protected static final int SEEK_PROCESSING = 2;
    protected static final int SEEK_COMPLETED = 3;
    /**
     * Fallback delay in milliseconds: if the library check in openVideo has not answered by then,
     * WHAT_OPEN_VIDEO opens the video anyway.
     */
    protected static final int START_PLAYER_DELAY = 3000;
    /**
     * Retries allowed per failure chain; process resets the count once it gives up, and reopen
     * resets it too.
     */
    protected static final int MAX_RETRY_COUNT = 3;
    /**
     * Loading timeout for URL casts, one minute, armed by checkTimeout and removed by stop_l.
     */
    protected static final int LOADING_SHOW_INTERVAL = 60 * 1000;

    protected Context mContext;
    protected AbsControllerView mMediaController;
    /**
     * Started in startInner with the play info and stopped on pause and stop.
     */
    protected PlayerPositionReader mPositionReader;
    protected AbsSurfaceView mSurfaceView;//相当于surface，与layoutParams配合使用
    protected RelativeLayout.LayoutParams mVideoViewLayoutParams;
    /**
     * Created by setPlayInfo; most playback paths call it without a null check, so setPlayInfo
     * must run before playback starts.
     */
    protected ProtocolProcessor mProtocolProcessor;
    protected DanmakuController mDanmakuController;
    /**
     * Supplies the D-pad seek step and receives the duration when a drag begins.
     */
    protected AbsSeekCalculator mSeekCalculator;
    protected ADProcessor mADProcessor;
    /**
     * Not assigned in this class; every use is null-checked, and when present it follows the first
     * surface view and the computed display size.
     */
    protected UsbAnimation mUsbAnimation;
    protected OutParameters mPlayInfo;
    /**
     * Cached audio track list, built lazily by getAudioTrackList and dropped by initView because a
     * rebuilt view gets a new player.
     */
    protected List<TrackBean> mTrackBeanList;
    /**
     * Replaced on every open; stop_l stops, releases and nulls it.
     */
    protected LelinkPlayer mMediaPlayer;
    /**
     * Listeners set from outside; the internal listeners below call them after their own
     * bookkeeping.
     */
    protected IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected IPlayer.OnCompletionListener mOnCompletionListener;
    protected IPlayer.OnPreparedListener mOnPreparedListener;
    protected IPlayer.OnErrorListener mOnErrorListener;
    protected IPlayer.OnInfoListener mOnInfoListener;
    protected IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    protected IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Last percentage reported by the buffering callback; openVideoAfterLoadIJK resets it to 0.
     */
    protected int mCurrentBufferPercentage;
    protected int mVideoWidth;
    protected int mVideoHeight;
    /**
     * Becomes 1 when buffering starts at state 2 or later outside the two-second window after a
     * seek; read through getLagCount.
     */
    protected int mLagCount = 0;
    /**
     * True for two seconds after handlePlayerSeek, so buffering that a seek causes is not counted
     * as lag.
     */
    protected boolean mHasSeek = false;
    /**
     * Cached duration in milliseconds; -1 means not yet known.
     */
    protected long mDuration;
    /**
     * State values used here: -1 error, 0 idle, 1 preparing, 3 started, 4 paused or buffering, 5
     * completed; isInPlaybackState rejects -1, 0 and 1.
     */
    protected int mCurrentState = 0;
    protected int mSeekState = SEEK_IDLE;
    /**
     * While true, buffering end and seek completion pause the player instead of resuming it.
     */
    protected boolean isDragging = false;
    /**
     * False from seekTo until the seek-complete callback; D-pad seeks are ignored in that window
     * and startInner sets it back to true.
     */
    protected boolean isSeekComplete = true;
    protected boolean isSeekingPause = false;//seek的时候 是否需要暂停
    /**
     * Target of the current gesture or D-pad seek, in milliseconds; shown on the controller's
     * progress bar.
     */
    protected int mSeekPosition = 0;
    /**
     * When false, setDisplay does nothing; the mirror path clears it when the player reports the
     * hardware surface info.
     */
    protected boolean isLeboSurface = true;
    protected boolean isMirrorSoftDecode = false;//发生过软解 全程都是软解
    protected long mOpenTime = -1;//打开播放画面时间
    /**
     * Retries used so far in the current failure chain.
     */
    protected int mRetryCount = 0;

    /**
     * updateMirrorDisplay sets it to 3 right before reopening, so that the next surface creation
     * can use the value.
     */
    protected int mSurfaceType = 0;

    /**
     * Built with only a callback, so it is bound to the Looper of the thread that constructs the
     * view; all retries, timeouts, deferred opens and seek windows run there.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SinkLog.i(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case WHAT_RETRY:
                    process(msg);
                    break;
                case WHAT_LOADING_TIMEOUT:
                    loadingTimeout();
                    break;
                // Only logs; the switch to soft decode itself is recorded by the soft-decode info
                // code in mInfoListener.
                case WHAT_MIRROR_SOFT_DECODE:
                    SinkLog.i(TAG, "handleMessage,hard decode change to soft decode");
                    break;
                case WHAT_OPEN_VIDEO: {
                    openVideoAfterLoadIJK();
                    break;
                }
                // Ends the post-seek window that handlePlayerSeek opened.
                case WHAT_PLAYER_SEEK:
                    mHasSeek = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Set between the buffering-start and buffering-end infos; pause refuses to run and startInner
     * leaves the controller untouched while it is true.
     */
    protected boolean isBuffering = false;
    /**
     * isFirstLandScape captures the orientation at construction, while isLandScape is the
     * orientation that setDisplay passes on for sizing.
     */
    protected boolean isFirstLandScape = true;
    protected boolean isLandScape = true;
    protected boolean isFirstSizeChanged = true;

    /**
     * initParams runs first. mPlayInfo is still null here, so initView inside initVideoView
     * returns early and no surface exists until setPlayInfo opens the video.
     */
    public AbsPlayerView(Context context) {
        super(context);
        initParams();
        // ViewGroups skip onDraw by default; clearing the flag lets this layout draw itself.
        setWillNotDraw(false);
        mSeekCalculator = Custom.getSeekCalculator();
        if (DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            isFirstLandScape = true;
        } else {
            isFirstLandScape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + isFirstLandScape);
        initVideoView(context);
    }

    /**
     * Assigns mPlayInfo before initVideoView, so this constructor builds the surface straight
     * away.
     */
    public AbsPlayerView(Context context, OutParameters info) {
        super(context);
        initParams();
        setWillNotDraw(false);
        if (DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            isFirstLandScape = true;
        } else {
            isFirstLandScape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + isFirstLandScape);
        mSeekCalculator = Custom.getSeekCalculator();
        mPlayInfo = info;
        initVideoView(context);
    }

    /**
     * Re-runs sizing with the last known video dimensions, for example after a picture-in-picture
     * change.
     */
    public void setDisplay() {
        setDisplay(mVideoWidth, mVideoHeight);
    }

    /**
     * Fits the surface to the video. GL-decoded surfaces under rotate plan 0 and hardware decode
     * on the dongle type that Feature.isHisiDongle matches handle their own sizing. Otherwise
     * BuUtils.convertVideoSize yields the view size, which goes to the layout params, the rotation
     * animation and notifySetDisplay, and may be centred. The mirror display mode is applied last.
     */
    protected void setDisplay(int videoWidth, int videoHeight) {
        if (isMirrorSoftDecode) {
            SinkLog.w(TAG, "setDisplay soft decode");
        }
        SinkLog.i(TAG, "setDisplay w/h: " + videoWidth + "/" + videoHeight + " isLandScape:" + isLandScape);
        // Both dimensions must be non-positive to stop here; a size such as 0x720 still goes on to
        // conversion.
        if (videoWidth <= 0 && videoHeight <= 0) {
            return;
        }
        if (!isLeboSurface) {
            SinkLog.w(TAG, "setDisplay ignore, not lebo surface");
            return;
        }
        // On a GL-decoding LBSurfaceView under rotate plan 0, only the GL render size changes and
        // the layout is left alone.
        if (mSurfaceView != null && mSurfaceView instanceof LBSurfaceView && ((LBSurfaceView) mSurfaceView).getDecoderGLSurface()) {
            if (Preference.getInstance().getRotatePlan() == 0) {
                ((LBSurfaceView) mSurfaceView).setGLRenderSize(videoWidth, videoHeight);
                SinkLog.w(TAG, "setDisplay ignore, set lebo GLSurface");
                return;
            }
        }
        // On the dongle type that Feature.isHisiDongle matches, only soft-decoded video is resized
        // here.
        if (Feature.isHisiDongle() && !isMirrorSoftDecode) {
            SinkLog.w(TAG, "setDisplay ignore, Hi3798MV310 work in MediaPlayer");
            return;
        }
        // The first argument is true in portrait; a null result or one with fewer than two values
        // leaves the layout unchanged.
        int[] display = BuUtils.convertVideoSize(!isLandScape, videoWidth, videoHeight, mPlayInfo);
        if (display == null || display.length < 2) {
            return;
        }
        int width = display[0];
        int height = display[1];
        SinkLog.i(TAG, "setDisplay to w/h: " + width + "/" + height + " isLandScape:" + isLandScape);
        mVideoViewLayoutParams.width = width;
        mVideoViewLayoutParams.height = height;
        if (mUsbAnimation != null) {
            mUsbAnimation.setDisplaySize(width, height);
        }
        notifySetDisplay(width, height);
        if (mSurfaceView == null) {
            SinkLog.i(TAG, "setDisplay ignore 3");
            return;
        }
        View[] view = mSurfaceView.getView();
        if (view == null) {
            SinkLog.i(TAG, "setDisplay ignore 4");
            return;
        }
        // Centres each surface view with integer division; for example a 1920-wide screen and a
        // 1440-wide view give x = 240. Video taller than the screen is pinned at y = 0. Mouse gets
        // the same offsets so that pointer coordinates map onto the video.
        if (Feature.isSetCoordinate()) {
            for (int i = 0; i < view.length; i++) {
                view[i].setX((Utils.SCREEN_WIDTH - width) / 2);
                Mouse.setXpos((Utils.SCREEN_WIDTH - width) / 2);
                if (Utils.SCREEN_HEIGHT < height) {
                    view[i].setY(0);
                    Mouse.setYpos(0);
                } else {
                    view[i].setY((Utils.SCREEN_HEIGHT - height) / 2);
                    Mouse.setYpos((Utils.SCREEN_HEIGHT - height) / 2);
                }
            }
        }
        // Applied after the X/Y offsets so that the new size and position take effect together.
        mSurfaceView.setLayoutParameter(mVideoViewLayoutParams);
        int mode = BuPreference.getDisplayMirrorMode();
        // A false return means the surface is being rebuilt by reopen, so there is nothing to
        // invalidate.
        if (updateMirrorDisplay(mode, width, height)) {
            invalidate();
        }

    }

    /**
     * Only affects non-ad video that is not a mirror cast. Mode 6 on a surface that is not an
     * LBTextureView sets mSurfaceType to 3, reopens at the current position and returns false. On
     * an LBTextureView the texture's mirror display is switched on for mode 6 and off for every
     * other mode. All other cases return true.
     */
    protected boolean updateMirrorDisplay(int mode, int width, int height) {
        boolean updateUI = true;
        if (mPlayInfo != null) {
            if (!mPlayInfo.isAD && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                if (mPlayInfo.castType != OutParameters.CAST_TYPE_MIRROR) {
                    if (mode == 6) {
                        if (!(mSurfaceView instanceof LBTextureView)) {
                            // ratio mode needs a texture view, rebuild the surface
                            mSurfaceType = 3;
                            reopen(getCurrentPosition());
                            updateUI = false;
                            return updateUI;
                        }
                    }

                    if (mSurfaceView instanceof LBTextureView) {
                        if (mode == 6) {
                            ((LBTextureView) mSurfaceView).setMirrorDisplay(true, width, height);
                        } else {
                            ((LBTextureView) mSurfaceView).setMirrorDisplay(false, width, height);
                        }
                    }
                }
            }
        }
        return updateUI;
    }

    /**
     * Resets size and surface flags, registers this view as its own seek listener and builds the
     * views; state ends at 0 (idle).
     */
    protected void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;
        isLeboSurface = true;
        setOnSeekListener(this);
        initView();
        mCurrentState = 0;
    }

    /**
     * Without play info there is nothing to render, so the children stay as they are. Otherwise it
     * removes every child, asks the subclass for a surface and adds each of that surface's views
     * at full size.
     */
    protected void initView() {
        if (mPlayInfo == null) {
            return;
        }
        removeAllViews();
        mVideoViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The subclass must assign mSurfaceView here; the next line dereferences it.
        createSurfaceView();
        // surfaceCreated calls openVideo, so the player is opened once the new surface is ready;
        // surfaceDestroyed calls stop.
        mSurfaceView.setSurfaceListener(mSurfaceListener);
        View[] view = mSurfaceView.getView();
        for (int i = 0; i < view.length; i++) {
            addView(view[i], mVideoViewLayoutParams);
        }
        if (mUsbAnimation != null) {
            mUsbAnimation.setTargetView(mSurfaceView.getView()[0]);
        }
        mTrackBeanList = null;
        invalidate();
    }

    /**
     * Runs once, guarded by mADProcessor being null; the ad container is added after the surface
     * views, so it is drawn above them.
     */
    public void initPauseAD() {
        if (mADProcessor == null) {
            mADProcessor = ADProcessor.getInstance();
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            addView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mADProcessor.loadPauseAD(mContext, relativeLayout, mPlayInfo);
        }
    }

    public void showPauseAD() {
        SinkLog.i(TAG, "showPauseAD");
        if (mADProcessor != null) {
            mADProcessor.showPauseAD();
        }
    }

    /**
     * Type 2 shows nothing; every other type shows the pause ad. updateUI passes the play info's
     * protocol here.
     */
    public void showPauseAD(int type) {
        SinkLog.i(TAG, "showPauseAD type:" + type);
        switch (type) {
            case 2:
                break;
            default:
                showPauseAD();
                break;
        }
    }

    public void dismissPauseAD() {
        if (mADProcessor != null) {
            mADProcessor.dismissPauseAD();
        }
    }

    private void dismissBackAD() {
        if (mADProcessor != null) {
            mADProcessor.dismissBackAD();
        }
    }

    /**
     * outParameters must not be null. Non-ad casts report player initialisation. A fresh
     * ProtocolProcessor is created before openVideo because every later playback step reports
     * through it.
     */
    public void setPlayInfo(OutParameters outParameters) {
        if (!outParameters.isAD) {
            CastDataReport.reportPlayerInit(outParameters);
        }
        mPlayInfo = outParameters;
        mProtocolProcessor = new ProtocolProcessor();
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setDanmakuController(DanmakuController controller) {
        mDanmakuController = controller;
    }

    /**
     * Returns quietly while the surface is not yet created; surfaceCreated calls this again later.
     * Non-ad content first arms the 3000 ms fallback, then asks asynchronously whether FFmpeg is
     * missing. The answer cancels the fallback and opens at once, starting a download when the
     * library is missing without waiting for it. Ads skip the check.
     */
    private void openVideo() {
        if (mSurfaceView == null) {
            initView();
        }
        if (mPlayInfo == null || mSurfaceView == null || !mSurfaceView.isCreated()) {
            SinkLog.w(TAG, "openVideo ignore");
            return;
        }
        SinkLog.i(TAG, "openVideo: mPlayInfo out: " + System.identityHashCode(mPlayInfo) + " surface: "
                + mSurfaceView);
        if (!mPlayInfo.isAD) {
            mHandler.removeMessages(WHAT_OPEN_VIDEO);
            mHandler.sendEmptyMessageDelayed(WHAT_OPEN_VIDEO, START_PLAYER_DELAY);
            isNeedDownFfmpeg(new LibLoader.onNeedDownFfmpegListener() {
                @Override
                public void result(boolean result) {
                    if (result) {
                        downloadIJK();
                    }
                    mHandler.removeMessages(WHAT_OPEN_VIDEO);
                    // The answer can arrive on another thread; posting WHAT_OPEN_VIDEO moves
                    // player creation onto the thread that owns mHandler.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        openVideoAfterLoadIJK();
                    } else {
                        mHandler.sendEmptyMessage(WHAT_OPEN_VIDEO);
                    }
                }
            });
        } else {
            openVideoAfterLoadIJK();
        }
    }

    /**
     * Builds and prepares a new player for mPlayInfo. The previous player is released first, and
     * an exception puts the view in the error state and feeds the internal error listener, which
     * schedules a retry.
     */
    protected void openVideoAfterLoadIJK() {
        // ask music players to pause
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        ComponentTrigger.sendBroadcast(mContext, intent);

        // stop_l removes a pending loading timeout; if one was armed, for instance by a retry, it
        // is re-armed for a full minute against the new player.
        boolean rearmTimeout = mHandler.hasMessages(WHAT_LOADING_TIMEOUT);
        stop_l();
        if (rearmTimeout) {
            checkTimeout();
        }

        try {
            // -1 forces getDuration to query the new player.
            mDuration = -1;
            mCurrentBufferPercentage = 0;
            mMediaPlayer = new LelinkPlayer(mContext, mPlayInfo);
            if (!mPlayInfo.isAD)
                BridgeContext.getInstance().reverseControls.put(mPlayInfo.getKey(), this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            boolean useSetSurface = true;
            int playerType = mMediaPlayer.getPlayerType();
            // Player type 1 renders through the LBSurfaceView holder with setDisplay; every other
            // combination receives a Surface from the surface view for that player type.
            if (playerType == 1
                    && mSurfaceView instanceof LBSurfaceView
                    && ((LBSurfaceView) mSurfaceView).getSurfaceHolder() != null) {
                useSetSurface = false;
                SinkLog.i(TAG, "openVideo,MediaPlayer setDisplay ");
                mMediaPlayer.setDisplay(((LBSurfaceView) mSurfaceView).getSurfaceHolder());
            }

            if (useSetSurface) {
                Surface surface = mSurfaceView.getSurface(playerType);
                if (surface != null) {
                    mMediaPlayer.setSurface(surface);
                }
                // Plugin renderers 1 and 2 start only on the setSurface path, after the surface is
                // attached.
                if (mPlayInfo.plugin == 1) {
                    YoumeEntrance.getInstance().startRender(this, mPlayInfo);
                } else if (mPlayInfo.plugin == 2) {
                    DingEntrance.getInstance().startRender(this, mPlayInfo);
                }
            }

            // Attached before the data source so that the controller can show loading while
            // preparation runs.
            attachMediaController();
            mMediaPlayer.setDataSource(mPlayInfo);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            // State 1 keeps isInPlaybackState false, so start, pause, seekTo and getDuration do
            // nothing or return defaults until the state moves on.
            mCurrentState = 1;
            if (isCallbackPlayInfo()) {
                Session.getInstance().mMediaPlayerCallback.onStart(mPlayInfo.getKey());
            }
            mOpenTime = System.currentTimeMillis();
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
            mCurrentState = -1;
            // mMediaPlayer may be only partly set up here; the error path calls stop_l, which
            // releases it.
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }

    }

    /**
     * Reopens with the player type stored in preferences.
     */
    public void reopen(int currentPosition) {
        int playerType = BuPreference.getPlayerType();
        reopen(currentPosition, playerType);
    }

    /**
     * Detaches every listener from the old player so that its late callbacks cannot change this
     * view's state. It saves the current position and player choice into mPlayInfo, clears the
     * retry count and all handler messages, and rebuilds the surface. The open that follows calls
     * stop_l on the old player.
     */
    public void reopen(int currentPosition, int playerType) {
        if (mMediaPlayer == null) {
            SinkLog.w(TAG, "reopen failed mMediaPlayer is null");
            return;
        }
        SinkLog.i(TAG, "reopen");
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);
        // The resume position stored in mPlayInfo comes from getCurrentPosition; the argument is
        // only forwarded to mProtocolProcessor.reopen.
        mPlayInfo.position = getCurrentPosition();
        mPlayInfo.playerChoice = playerType;
        mRetryCount = 0;
        mHandler.removeCallbacksAndMessages(null);
        mProtocolProcessor.reopen(mPlayInfo, currentPosition);
        initView();
    }

    /**
     * Attaches at once if a player exists; otherwise openVideoAfterLoadIJK attaches the controller
     * on the next open.
     */
    public void setControllerView(AbsControllerView view) {
        mMediaController = view;
        attachMediaController();
    }

    public AbsControllerView getMediaController() {
        return mMediaController;
    }

    public void setPositionReader(PlayerPositionReader positionReader) {
        mPositionReader = positionReader;
    }

    /**
     * Needs both a player and a controller; prepare hands this view to the controller.
     */
    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.prepare(this);
            SinkLog.i(TAG, "attachMediaController,loading");
        }
    }

    protected IPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(IPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    /**
     * Only URL casts get the loading timeout; each call restarts the full 60 s countdown.
     */
    private void checkTimeout() {
        if (mPlayInfo == null) {
            return;
        }
        if (mPlayInfo.castType != OutParameters.CAST_TYPE_URL)
            return;
        mHandler.removeMessages(WHAT_LOADING_TIMEOUT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_LOADING_TIMEOUT), LOADING_SHOW_INTERVAL);
    }

    /**
     * Reports event 107 for the cast, then handles the error. One what/extra pair on a
     * Feature-matched device is ignored and returns false with no state change. Otherwise the
     * state becomes -1, a positive last position from PlayController becomes the resume point, the
     * player is released, and a retry is queued carrying what and extra in arg1/arg2.
     */
    protected IPlayer.OnErrorListener mErrorListener = new IPlayer.OnErrorListener() {
        @Override
        public boolean onError(IPlayer mp, int what, int extra) {
            CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, 107);
            ServerTaskManager.getInstance().onCast(0, castInfo);
            SinkLog.w(TAG, "onError: what/extra: " + what + "/" + extra);
            if (what == 8 && extra == 0 && Feature.isTCLDevice(mContext)) {
                SinkLog.i(TAG, "onError TCLDevice ignore what：" + what + " extra：" + extra);
                return false;
            }
            mCurrentState = -1;
            PlayController playController = UILife.getInstance().getPlayController();
            if (playController != null) {
                int position = playController.getLastVideoPosition();
                SinkLog.i(TAG, "onError position:" + position);
                if (position > 0) {
                    SinkLog.i(TAG, "onError reset currentPosition to PlayInfo position");
                    mPlayInfo.position = position;
                }
            }
            stop_l();
            // Mirror choice 3, or an ad while FFmpeg is missing, maxes out the retry count so that
            // the queued message goes straight to the give-up branch of process.
            if (mPlayInfo.playerChoice == 3
                    || (mPlayInfo.isAD && !LibLoader.isFfmpegExists(mContext))) {
                SinkLog.w(TAG, "onError: mirror stop");
                mRetryCount = MAX_RETRY_COUNT;
                mHandler.removeMessages(WHAT_RETRY);
            }
            // This extra code on the matched device types also exhausts the retries.
            if (extra == -5003 && (Feature.isLETV() || Feature.isGIMI())) {
                SinkLog.w(TAG, "onError: play error");
                mRetryCount = MAX_RETRY_COUNT;
                mHandler.removeMessages(WHAT_RETRY);
            }
            // A retry is already queued, so further errors before it runs are absorbed instead of
            // queuing more.
            if (mHandler.hasMessages(WHAT_RETRY)) {
                return true;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_RETRY;
            msg.arg1 = what;
            msg.arg2 = extra;
            mHandler.sendMessageDelayed(msg, DELAY);
            return true;
        }
    };

    /**
     * Runs 250 ms after an error. While retries remain and the retry preference is non-zero, it
     * flips the choice between 1 and 2, re-arms the timeout and opens again. Starting at choice 1,
     * the attempts go 1, 2, 1, 2. The fourth failure gives up: the count is reset, the controller
     * stops, and the original codes go to the outside listener and mProtocolProcessor.
     */
    private void process(Message msg) {
        int retryEnable = BuPreference.getPlayerRetry();
        if (mRetryCount < MAX_RETRY_COUNT && retryEnable != 0) {
            mRetryCount++;
            SinkLog.w(TAG, "play failed, retry count: " + mRetryCount);
            // switch between system and lelink player on retry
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
                default:
                    break;
            }
            checkTimeout();
            openVideo();
        } else {
            SinkLog.w(TAG, "play failed, retryEnable:" + retryEnable
                    + ",mRetryCount:" + mRetryCount + " , exit player!");
            mRetryCount = 0;
            if (mMediaController != null) {
                mMediaController.stop();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
            }
            mProtocolProcessor.setInfo(mPlayInfo.getKey(), msg.arg1, msg.arg2);
        }
    }

    /**
     * Forwards every info event to the outside listener first, then acts on it. It always returns
     * true.
     */
    protected IPlayer.OnInfoListener mInfoListener = new IPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IPlayer mp, int what, int extra) {
            SinkLog.i(TAG, "onInfo: what/extra: " + what + "/" + extra);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            switch (what) {
                // Only for the mirror player type 3: clearing isLeboSurface turns setDisplay into
                // a no-op for the rest of this view's life unless initVideoView runs again.
                case MirrorPlayer.MEDIA_INFO_HISI_SURFACE:
                    if (getPlayerType() == 3) {
                        SinkLog.w(TAG, "onInfo mirror use hisi surface");
                        isLeboSurface = false;
                    }
                    break;
                case MirrorPlayer.MEDIA_INFO_CODEC_CREATE_FAILED: {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(WHAT_MIRROR_SOFT_DECODE);
                    }
                    break;
                }
                case MirrorPlayer.MEDIA_INFO_SOFT_DECODE: {
                    //镜像软解
                    if (getPlayerType() == 3) {
                        isMirrorSoftDecode = true;
                    }
                    break;
                }
                // On Feature-matched devices with player type 1, this goes straight to the outside
                // error listener without any retry.
                case 1003:
                    if (getPlayerType() == 1 &&
                            (Feature.isXgimi368(mContext) || Feature.isTCLMT9652Device(mContext))) {
                        if (mOnErrorListener != null) {
                            SinkLog.w(TAG, "onInfo,video not support");
                            mOnErrorListener.onError(mMediaPlayer, 1003, extra);
                        }
                    }
                    break;
                // On the matched device type these infos go through the internal error listener as
                // error -1010, so they are retried like real errors.
                case 268374017:
                case 268378113:
                    if (Feature.isLETV()) {
                        if (mErrorListener != null) {
                            mErrorListener.onError(mMediaPlayer, -1010, 0);
                        }
                    }
                    break;
                case 265:
                    //超高分辨率视频，提示用户
                    SinkLog.w(TAG, "onInfo: 4k video, ali can not play");
                    LeboToast.show(mContext, Resource.getString("unsupported_4k"), LeboToast.LENGTH_LONG);
                    break;
                // Buffering start. It counts as lag only after start-up (state 2 or later) and
                // outside the post-seek window. State 4 and the callbacks are applied only when a
                // controller is attached.
                case 701:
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
                        if (isCallbackPlayInfo()) {
                            SinkLog.i(TAG, "onInfo onStartBuffering");
                            Session.getInstance().mMediaPlayerCallback.onStartBuffering(mPlayInfo.getKey(), extra);
                        }
                    }
                    break;
                // Buffering end restores state 3 when a controller exists. Playback then resumes
                // unless a drag is in progress, a VIP auth web view is showing, or ControlManager
                // forbids the cast.
                case 702: {
                    isBuffering = false;
                    if (mMediaController != null) {
                        mCurrentState = 3;
                        mMediaController.stopBuffering();
                        if (isCallbackPlayInfo()) {
                            SinkLog.i(TAG, "onInfo onStopBuffering");
                            Session.getInstance().mMediaPlayerCallback.onStopBuffering(mPlayInfo.getKey(), extra);
                        }
                    }
                    if (isDragging) {
                        SinkLog.i(TAG, "mInfoListener pause player because isDragging now");
                        pause();
                        break;
                    }
                    ProcessVideoPatchAD patchAD = ADProcessor.getInstance().getVideoPatchAD();
                    if (patchAD != null && patchAD.getVipAuthWebView() != null) {
                        SinkLog.i(TAG, "mInfoListener BUFFERING end can't start,because VipAuthWebView is showing");
                        pause();
                        break;
                    }
                    if (!ControlManager.getInstance().isAllowCast(mPlayInfo)) {
                        SinkLog.w(TAG, "now is not allow cast");
                        break;
                    }
                    start();
                    break;
                }
                default:
                    break;
            }
            return true;
        }

    };

    /**
     * Reports the landing position to mProtocolProcessor and the session, and marks the seek done.
     * It pauses if a drag is active or pause was requested mid-seek; otherwise it calls start,
     * which also reports start to the protocol.
     */
    protected IPlayer.OnSeekCompleteListener mSeekCompleteListener = new IPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IPlayer mp) {
            SinkLog.i(TAG, "onSeekComplete position: " + mp.getCurrentPosition());
            mProtocolProcessor.seekComplete(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
            isSeekComplete = true;
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
            if (isCallbackPlayInfo()) {
                Session.getInstance().mMediaPlayerCallback.onSeekComplete(mPlayInfo.getKey(), mp.getCurrentPosition());
            }
            if (isDragging || isSeekingPause) {
                SinkLog.i(TAG, "mSeekCompleteListener pause player because isDragging now");
                pause();
            } else {
                start();
            }

        }
    };

    protected ISurfaceView.ISurfaceListener mSurfaceListener = new ISurfaceView.ISurfaceListener() {
        @Override
        public void surfaceCreated(ISurfaceView view) {
            openVideo();
        }

        @Override
        public void surfaceDestroyed(ISurfaceView view) {
            stop();
        }
    };

    /**
     * Cancels every pending message first so that no retry, fallback open or timeout can restart
     * the player afterwards. It then releases the player and stops the protocol session,
     * controller, position reader and rotation animation. Only LBSurfaceView surfaces are stopped,
     * and on one Feature-matched device type the first view is hidden. Always returns true.
     */
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + FormatUtils.formatPlayerState(mCurrentState));
        mHandler.removeCallbacksAndMessages(null);
        stop_l();
        if (mProtocolProcessor != null && mPlayInfo != null) {
            mProtocolProcessor.stop(mPlayInfo.getKey());
        }
        if (mMediaController != null) {
            mMediaController.stop();
        }
        if (mPositionReader != null) {
            mPositionReader.stopRead();
        }
        if (mUsbAnimation != null) {
            mUsbAnimation.release();
        }
        if (mSurfaceView != null && mSurfaceView instanceof LBSurfaceView) {
            mSurfaceView.stop();
            if (Feature.isXgimiFHD(mContext)) {
                if (mSurfaceView.getView() != null && mSurfaceView.getView().length > 0) {
                    SinkLog.i(TAG, "stop,Xgimi FHD device mirror exit");
                    mSurfaceView.getView()[0].setVisibility(INVISIBLE);
                }
            }
        }
        return true;
    }

    /**
     * Synchronized on this view. It reports the last position to the session callback before
     * stopping, because the position cannot be read after release. It leaves the state at 0 and
     * the duration at -1.
     */
    public synchronized void stop_l() {
        if (mHandler != null && mHandler.hasMessages(WHAT_LOADING_TIMEOUT)) {
            mHandler.removeMessages(WHAT_LOADING_TIMEOUT);
        }
        try {
            mDuration = -1;

            if (mMediaPlayer != null) {
                SinkLog.i(TAG, "stop_l position:" + mMediaPlayer.getCurrentPosition());
                if (isCallbackPlayInfo()) {
                    Session.getInstance().mMediaPlayerCallback.onStop(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
                }
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mCurrentState = 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Begins a drag seek. Mirror casts and media of 10 s or less are refused; before playback
     * starts (state below 2) the refusal is silent, otherwise a toast appears. The target is reset
     * to 0 and the calculator gets the duration before the controller enters seek mode.
     */
    public void onSeekStart() {
        SinkLog.i(TAG, "onSeekStart");
        if (mMediaPlayer == null || mPlayInfo == null || mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "onSeekStart return");
            return;
        }
        if (getDuration() <= 10000) {
            if (mCurrentState < 2) {
                return;
            }
            //视频过短，不支持seek
            LeboToast.show(mContext, Resource.getString("unsupported_seek"), LeboToast.LENGTH_LONG);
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
        isDragging = true;
    }

    /**
     * Turns a horizontal drag into a target: value = duration × distanceX / screen width. For
     * example 600000 ms × 192 / 1920 = 60000 ms ahead. Direction -1 floors the result at 1000 ms;
     * direction 1 caps it at duration − 5000, so from 580000 the target becomes 595000. This only
     * moves the controller's progress bar, and the controller must be set.
     */
    public void onSeekX(double distanceX, int direction) {
        SinkLog.i(TAG, "onSeekX distanceX: " + distanceX + " direction: " + direction);
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        double value;
        if (getDuration() <= 0) {
            return;
        }
        long currentT = mMediaPlayer.getCurrentPosition();
        value = (double) (getDuration()) * distanceX / (double) Utils.SCREEN_WIDTH;
        switch (direction) {
            case -1:
                mSeekPosition = Math.max((int) (currentT + value), 1000);
                break;
            //seek到末尾时只留5秒
            case 1:
                mSeekPosition = Math.min((int) (currentT + value), (getDuration() - 5000));
                break;
            default:
                return;
        }
        mSeekState = SEEK_PROCESSING;
        isDragging = true;
        mMediaController.setProgressPosition(mSeekPosition);
    }

    /**
     * Steps from the controller's displayed progress, not the player position, so repeated presses
     * add up. With a 10000 ms step at 3000 ms, going back gives max(−7000, 1000) = 1000. The
     * calculator and controller must both be set, and a zero or negative step does nothing.
     */
    public void onSeekByDPAD(int direction) {
        if (!isSeekComplete) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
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
                mSeekPosition = Math.min(currentT + value, (getDuration() - 5000));
                break;
            default:
                return;
        }
        mSeekState = SEEK_PROCESSING;
        isDragging = true;
        mMediaController.setProgressPosition(mSeekPosition);
    }

    /**
     * Hands the final target to the controller's stopSeek; this method never calls seekTo itself,
     * but still opens the two-second post-seek window.
     */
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
        isDragging = false;
        handlePlayerSeek();
    }

    /**
     * Toggles playback, showing the pause ad only when pause succeeds and dismissing both ads only
     * when start succeeds; mirror casts are left alone.
     */
    public void onSeekClick() {
        SinkLog.i(TAG, "onSeekClick");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
        } else {
            if (mPlayInfo != null && mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                SinkLog.i(TAG, "mMediaPlayer isPlaying:" + mMediaPlayer.isPlaying());
                return;
            }
            if (mMediaPlayer.isPlaying()) {
                if (pause()) {
                    showPauseAD();
                }
            } else {
                if (start()) {
                    dismissPauseAD();
                    dismissBackAD();
                }
            }
        }
    }

    /**
     * A missing context answers false at once. Otherwise the IJK libraries load asynchronously,
     * and the answer is true whenever FFmpeg is still absent afterwards, whatever the load result
     * was.
     */
    private void isNeedDownFfmpeg(final LibLoader.onNeedDownFfmpegListener listener) {
        if (mContext == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            if (listener != null) {
                listener.result(false);
            }
            return;
        }
        BuUtils.loadIJKsoAsync(mContext, new LibLoader.onLibLoadListener() {
            @Override
            public void load(boolean result) {
                if (!LibLoader.isFfmpegExists(mContext)) {
                    SinkLog.i(TAG, "isNeedDownFfmpeg return true");
                    if (listener != null) {
                        listener.result(true);
                    }
                } else {
                    if (listener != null) {
                        listener.result(false);
                    }
                }
            }
        });
    }

    /**
     * The base layout handles the event first. An unhandled ACTION_UP toggles playback when it
     * lands on the controller's status view and otherwise counts as a single click. When a back
     * view exists, the controller's own touch handling decides the result. Every other path
     * returns true, so this view keeps receiving the whole gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean isHandle = super.onTouchEvent(ev);
        SinkLog.i(TAG, "onTouchEvent isHandle: " + isHandle);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                SinkLog.i(TAG, "onTouchEvent isHandle:" + isHandle + " action:" + ev.getAction());
                if (!isHandle) {
                    if (mMediaController instanceof MediaControllerView) {
                        MediaControllerView mediaControllerView = (MediaControllerView) mMediaController;
                        boolean isClick = mediaControllerView.isClickPlayerStatusView(ev);
                        SinkLog.i(TAG, "onTouchEvent isClickPlayerStatusView:" + isClick);
                        if (isClick) {
                            onSeekClick();
                        } else {
                            mediaControllerView.handleSingleClick();
                        }
                    }
                    if(UILife.getInstance().getBackView() != null){
                        return mMediaController.onTouchEvent(ev);
                    }
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Outside playback the default dispatch is used. Otherwise the keys are offered in turn to
     * handleKeyEvent, the app's MediaControllerProcessor, the rotation hook and the local key
     * handling. Volume keys update the player and protocol on key-down but are still passed to
     * super. Media stop returns without super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isUsed = true;
        if (!isInPlaybackState()) {
            isUsed = super.dispatchKeyEvent(event);
            return isUsed;
        }
        if (handleKeyEvent(event)) {
            return isUsed;
        }
        if (MediaControllerProcessor.handleKeyEvent(event)) {
            SinkLog.i(TAG, "dispatchKeyEvent by app MediaController");
        } else if (dispatchRotateEvent(event)) {
            // consumed by rotation
        } else {
            int code = event.getKeyCode();
            int action = event.getAction();
            switch (code) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (mMediaPlayer != null) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            mMediaPlayer.updateVolume();
                            mProtocolProcessor.updateVolume(mPlayInfo.getKey());
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (isEnableControl() && action == KeyEvent.ACTION_DOWN) {
                        stop();
                    }
                    return isUsed;
                default:
                    break;
            }
            isUsed = super.dispatchKeyEvent(event);
        }
        return isUsed;
    }

    /**
     * Resumes at the position the sender asked for. Values below 1 are scaled by the duration, so
     * 0.25 of 200000 gives 50000, while 90000 is used as milliseconds. The position is cleared
     * after it is read so that later starts do not seek again, and a target at or past the
     * duration falls back to a plain start.
     */
    public void startByCastControl() {
        int current;
        int duration = getDuration();
        SinkLog.i(TAG, "startByCastControl duration:" + duration);
        boolean isNeedSeek = false;
        current = -1;
        SinkLog.i(TAG, "startByCastControl mPlayInfo.position:" + mPlayInfo.position);
        if (mPlayInfo.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            // values below 1 are a fraction of the duration
            if (mPlayInfo.position < 1) {
                current = (int) (duration * mPlayInfo.position);
            } else {
                current = (int) mPlayInfo.position;
            }
            mPlayInfo.position = 0;
            SinkLog.i(TAG, "seek seekPosition: " + current);
            if (current < duration) {
                isNeedSeek = true;
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        SinkLog.i(TAG, "startByCastControl isNeedSeek:" + isNeedSeek);
        if (isNeedSeek) {
            // startInner skips the protocol start report and agreement check that start performs;
            // the seek's completion callback calls start afterwards.
            startInner();
            seekTo(current);
        } else {
            start();
        }
        if (mPlayInfo.playSpeed > 0) {
            setSpeed(mPlayInfo.playSpeed);
        }
        if (isNeedSeek) {
            agreementPausePlayer();
        }
    }

    /**
     * Pauses straight after a start while the UI entry is showing its agreement screen.
     */
    private void agreementPausePlayer() {
        BusinessEntity businessEntity = UILife.getInstance().getUIEntry();
        if (businessEntity != null && businessEntity.isAgreementShow() && mPlayInfo != null) {
            SinkLog.i(TAG, "agreementPausePlayer pause");
            pause();
        }
    }

    /**
     * Mirrors an external state change onto the controller and ads; it does nothing before
     * playback or without a controller.
     */
    public void updateUI(int state) {
        SinkLog.i(TAG, "updateUI: " + FormatUtils.formatPlayerState(state) + " mCurrentState: " + FormatUtils.formatPlayerState(mCurrentState) + " mMediaController: " + mMediaController);
        if (mMediaController == null || !isInPlaybackState()) {
            return;
        }
        switch (state) {
            case 3: {
                mMediaController.start();
                dismissPauseAD();
                dismissBackAD();
                break;
            }
            case 4: {
                mMediaController.pause();
                if (mPlayInfo != null) {
                    showPauseAD(mPlayInfo.protocol);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resumes the danmaku even if the player cannot start. Non-ad sessions report the start to
     * mProtocolProcessor, and the agreement check may pause again at once.
     */
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (mDanmakuController != null) {
            mDanmakuController.resume();
        }
        if (startInner()) {
            if (!mPlayInfo.isAD) {
                mProtocolProcessor.start(mPlayInfo.getKey());
            }
            agreementPausePlayer();
            return true;
        }
        return false;
    }

    /**
     * Ads are dismissed before the state check, so they close even when starting fails. The player
     * starts only from a playback state, and a pending seek flag is cleared. While buffering, the
     * controller is left in its buffering display.
     */
    private boolean startInner() {
        if (mADProcessor != null) {
            mADProcessor.dismissPauseAD();
            mADProcessor.dismissBackAD();
        }
        SinkLog.i(TAG, "startInner isInPlaybackState:" + isInPlaybackState());
        if (isInPlaybackState() && mMediaPlayer != null) {
            mMediaPlayer.start();
            isSeekComplete = true;
            mCurrentState = 3;
            if (mMediaController != null) {
                if (isBuffering) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mMediaController.start();
                }
            }
            SinkLog.i(TAG, "startInner mPositionReader:" + mPositionReader);
            if (mPositionReader != null) {
                mPositionReader.startRead(mPlayInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * Refused while buffering or when control is disabled. If a seek is still pending,
     * isSeekingPause makes the seek-complete callback pause instead of resume. Only a player that
     * is actually playing is paused, and only then does it return true.
     */
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (isBuffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        if (!isEnableControl()) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (mDanmakuController != null) {
            mDanmakuController.pause();
        }
        if (!isSeekComplete) {
            isSeekingPause = true;
        } else {
            isSeekingPause = false;
        }
        if (isInPlaybackState() && mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = 4;
                mProtocolProcessor.pause(mPlayInfo.getKey());
                if (mMediaController != null) {
                    mMediaController.pause();
                }
                if (mPositionReader != null) {
                    mPositionReader.stopRead();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A positive cached value is returned as is; zero or negative values are fetched from the
     * player again on each call. Outside playback the cache is reset and -1 returned.
     */
    public int getDuration() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            if (mDuration > 0) {
                return (int) mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return (int) mDuration;
        }
        mDuration = -1;
        return (int) mDuration;
    }

    /**
     * Returns 0 before playback, after an error and after stop.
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
     * Needs control enabled and a positive duration. The protocol gets the start position before
     * the seek, and the session gets both the from and to positions. isSeekComplete stays false
     * until the seek-complete callback fires.
     */
    public void seekTo(int msec) {
        if (!isEnableControl()) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        if (getDuration() <= 0) {
            SinkLog.w(TAG, "getDuration is invalid");
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + msec + " duration: " + getDuration());
        if (isInPlaybackState()) {
            if (mMediaPlayer != null) {
                mProtocolProcessor.seekStart(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
                isSeekComplete = false;
                int currentPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.seekTo(msec);
                if (isCallbackPlayInfo()) {
                    SinkLog.i(TAG, "seekTo position: " + msec + " currentPosition: " + currentPosition);
                    Session.getInstance().mMediaPlayerCallback.onSeekTo(mPlayInfo.getKey(), currentPosition, msec);
                }
                handlePlayerSeek();
            }
            if (mDanmakuController != null) {
                mDanmakuController.seekTo(msec);
            }
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Returns the last reported value rather than asking the player; 0 when there is no player.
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
     * Preparing (1), idle (0) and error (-1) are excluded, so completed (5) still counts and start
     * can replay from there.
     */
    protected boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != -1 &&
                mCurrentState != 0 &&
                mCurrentState != 1);
    }

    public LelinkPlayer getLelinkPlayer() {
        return mMediaPlayer;
    }

    /**
     * Returns the engine object inside LelinkPlayer; setFrameData checks it for MirrorPlayer.
     */
    public Object getMediaPlayer() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getMediaPlayer();
        return null;
    }

    /**
     * Returns -1 when there is no player.
     */
    public int getPlayerType() {
        int type = -1;
        if (mMediaPlayer != null) {
            type = mMediaPlayer.getPlayerType();
        }
        return type;
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(looping);
    }

    /**
     * Stores the requested speed in mPlayInfo before trying, so a reopened player and later cast
     * starts can apply it. A duration of 3 or less is treated as not ready and returns false.
     */
    public boolean setSpeed(float speed) {
        SinkLog.i(TAG, "setSpeed " + speed + "  " + mMediaPlayer);
        SinkDataReport.getInstance().onEnterRateReceive();
        boolean isSetSuccess = false;
        if (mMediaPlayer == null) {
            SinkLog.w(TAG, "setSpeed,value is invalid");
            return isSetSuccess;
        }
        int duration = mMediaPlayer.getDuration();
        if (duration <= 3) {
            SinkLog.i(TAG, "setSpeed duration:" + duration);
            return false;
        }
        if (mPlayInfo != null) {
            mPlayInfo.playSpeed = speed;
        }
        // Converts through BigDecimal so that the speed's decimal form is multiplied exactly: 1.5
        // gives 15 and 1.0 gives 10, the value that means normal speed.
        int rate = BigDecimal.valueOf(speed).multiply(BigDecimal.valueOf(10)).intValue();
        if (mMediaPlayer != null) {
            int playerType = mMediaPlayer.getPlayerType();
            // Player type 1 without system rate support is reopened with the preference's player
            // type when the lebo player's library is there to take the speed. The call reports
            // success before the new player applies the speed. Asking for normal speed in that case,
            // or any speed without the library, returns false.
            if (playerType == 2 || PlayerRate.isSystemSupport()) {
                isSetSuccess = mMediaPlayer.setSpeed(speed);
            } else if (playerType == 1 && rate > 0 && rate != 10 && LibLoader.isFfmpegExists(mContext)) {
                // system player cannot change speed, reopen with lebo player
                SinkLog.i(TAG, "setSpeed change player to lebo");
                reopen(mMediaPlayer.getCurrentPosition());
                isSetSuccess = true;
            }
        }
        return isSetSuccess;
    }

    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mMediaPlayer);
        return mMediaPlayer != null ? mMediaPlayer.getSpeed() : 0;
    }

    /**
     * mPlayInfo must be set. Ads and surfaces other than the two known view types return -1;
     * otherwise the surface's own result is returned.
     */
    public int snapShot() {
        if (mPlayInfo.isAD) {
            SinkLog.w(TAG, "invalid call, capture type is AD");
            return -1;
        }
        if (mSurfaceView != null) {
            if (mSurfaceView instanceof LBTextureView) {
                return ((LBTextureView) mSurfaceView).snapShot();
            } else if (mSurfaceView instanceof LBSurfaceView) {
                return ((LBSurfaceView) mSurfaceView).snapShot();
            }
        }
        return -1;
    }

    @Override
    public abstract void onConfigurationChanged(Configuration newConfig);

    private void downloadIJK() {
        SinkLog.i(TAG, "downloadIJK");
        IJKDownLoad.getInstance().startDownloadIJK();
    }

    /**
     * Records the mode and re-runs sizing with the stored video size, because the available screen
     * area has changed.
     */
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        SinkLog.i(TAG, "onPictureInPictureModeChanged " + isInPictureInPictureMode + "/" + Utils.SCREEN_WIDTH);
        this.isInPictureInPictureMode = isInPictureInPictureMode;
        setDisplay();
    }

    /**
     * Only texture views report a rotation, and protocol 102 always reads as 0.
     */
    public int getSurfaceRotation() {
        if (mSurfaceView != null && mSurfaceView instanceof LBTextureView) {
            if (mPlayInfo == null || mPlayInfo.protocol != 102) {
                return (int) ((LBTextureView) mSurfaceView).getRotation();
            }
        }
        return 0;
    }

    private boolean isInPictureInPictureMode = false;

    /**
     * Fires one minute after a URL cast starts loading. It reports -110 to the outside listener
     * and mProtocolProcessor but does not release the player itself.
     */
    private void loadingTimeout() {
        SinkLog.i(TAG, "loadingTimeout");
        if (mMediaController != null) {
            mMediaController.stop();
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mMediaPlayer, -110, 0);
        }
        mProtocolProcessor.setInfo(mPlayInfo.getKey(), -110, 0);
    }

    /**
     * Called from this class's constructors before any other set-up, and so before the subclass's
     * own field initializers; a subclass field assigned here that also has an initializer gets
     * reset afterwards.
     */
    protected abstract void initParams();

    /**
     * Must assign mSurfaceView; initView uses it straight after this call.
     */
    protected abstract void createSurfaceView();

    /**
     * Receives the size that setDisplay computed, after the layout params change and before they
     * are applied to the surface.
     */
    protected abstract void notifySetDisplay(int viewWidth, int viewHeight);

    public abstract void updateDisplayMode(int mode);

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public boolean isLandScape() {
        return isLandScape;
    }

    /**
     * Session media callbacks fire only for URL casts, and only when a callback is registered.
     */
    public boolean isCallbackPlayInfo() {
        return Session.getInstance().mMediaPlayerCallback != null && mPlayInfo != null
                && mPlayInfo.castType == OutParameters.CAST_TYPE_URL;
    }

    /**
     * 设置镜像传入的数据
     */
    public void setFrameData(int protocol, FrameBean frame) {
        // Only frame type 0 reaches the decoder, and only when the engine is a MirrorPlayer; other
        // frames are dropped.
        switch (frame.frameType) {
            case 0:
                if (getMediaPlayer() instanceof MirrorPlayer) {
                    ((MirrorPlayer) getMediaPlayer()).setFrameData(protocol,
                            frame.frame, frame.frame.length, frame.pts);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a two-second window, restarted by each seek, during which buffering is not counted as
     * lag.
     */
    private void handlePlayerSeek() {
        mHasSeek = true;
        mHandler.removeMessages(WHAT_PLAYER_SEEK);
        mHandler.sendEmptyMessageDelayed(WHAT_PLAYER_SEEK, 2000L);
    }

    public int getLagCount() {
        return mLagCount;
    }

    /**
     * Default hooks for rotation and scaling; returning false or -1 means unhandled, so key events
     * fall through to the volume and stop handling.
     */
    protected boolean dispatchRotateEvent(KeyEvent event) {
        return false;
    }

    public int getRotateType() {
        return -1;
    }

    public void scaleSurface(double scale) {

    }

    public void changeRotatePlan(int plan) {

    }

    public int rotateVideo(int direction, long duration) {
        return -1;
    }

    public int scaleAnimation(double scale) {
        return -1;
    }

    /**
     * Requires a surface, since it calls mSurfaceView without a check.
     */
    public void scaleGLRender(double scale) {
        mSurfaceView.scale(scale);
    }

    public boolean showDynamicSurfaceView() {
        return false;
    }

    public void setSurfaceViewScale(double x, double y) {

    }

    /**
     * Outside listeners are called by the internal listeners after their own state changes, never
     * registered on the player directly.
     */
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

    public void setOnVideoSizeChangeListener(IPlayer.OnVideoSizeChangedListener onVideoSizeChange) {
        mOnVideoSizeChangedListener = onVideoSizeChange;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * Reports event 108 for non-ad casts, marks the state completed (5) and stops the controller.
     * The player is kept, so start can replay it.
     */
    protected IPlayer.OnCompletionListener mCompletionListener = new IPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IPlayer mp) {
            SinkLog.i(TAG, "onCompletion");
            if (!mPlayInfo.isAD) {
                CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, 108);
                ServerTaskManager.getInstance().onCast(0, castInfo);
            }
            mCurrentState = 5;
            if (mMediaController != null) {
                mMediaController.stop();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    };

    /**
     * Direction codes map to angles over 200 ms: 0 to 0°, 4 to 90°, 7 to −90°. Code 3 applies only
     * to texture views, going to −180° from −90° and to 180° otherwise, and returns 0 even when
     * nothing moves. Unknown codes return -1.
     */
    public int rotateUsb(int direction) {
        if (mSurfaceView == null || mUsbAnimation == null) {
            SinkLog.i(TAG, "rotateUsb ignore");
            return -1;
        }
        SinkLog.i(TAG, "rotateUsb direction:" + direction);
        int DURATION = 200;
        switch (direction) {
            case 0:
                mUsbAnimation.rotate(0, DURATION);
                break;
            case 4:
                mUsbAnimation.rotate(90, DURATION);
                break;
            case 7:
                mUsbAnimation.rotate(-90, DURATION);
                break;
            case 3:
                if (mSurfaceView instanceof LBTextureView) {
                    if (((LBTextureView) mSurfaceView).getRotation() == -90f) {
                        mUsbAnimation.rotate(-180, DURATION);
                    } else {
                        mUsbAnimation.rotate(180, DURATION);
                    }
                }
                break;
            default:
                return -1;
        }
        return 0;
    }

    /**
     * The index is a position in the audio list, while trackBean.index is the track's position in
     * the player's full track array. With tracks [video, audio, audio], selectTrack(1) selects
     * player track 2. The track is selected again only when it differs from the current audio
     * track.
     */
    public void selectTrack(int index) {
        SinkLog.i(TAG, "selectTrack trackIndex: " + index);
        if (index < 0) {
            SinkLog.i(TAG, "selectTrack ignore, index invalid: " + index);
            return;
        }
        if (mTrackBeanList == null) {
            getAudioTrackList();
        }
        if (mTrackBeanList == null || mTrackBeanList.isEmpty()) {
            SinkLog.i(TAG, "selectTrack ignore, track info is null");
            return;
        }
        if (index >= mTrackBeanList.size()) {
            SinkLog.i(TAG, "selectTrack ignore, index out of track list: " + index + "/" + mTrackBeanList.size());
            return;
        }
        TrackBean trackBean = mTrackBeanList.get(index);
        if (trackBean == null) {
            SinkLog.i(TAG, "selectTrack ignore, trackBean is null");
            return;
        }
        // IJK (type 2) answers with its own track-type constant; the system player path needs API
        // 16, and below that -1 means the track is always selected.
        if (mMediaPlayer.getPlayerType() == 2) {
            int selectedAudio = mMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            if (selectedAudio != trackBean.index) {
                mMediaPlayer.selectTrack(trackBean.index);
            }
            return;
        }
        int selectedAudio = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            selectedAudio = mMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        if (selectedAudio != trackBean.index) {
            mMediaPlayer.selectTrack(trackBean.index);
        }
    }

    /**
     * Builds the list once and caches it. Audio tracks are numbered from 1 with the literal
     * prefix, and IJK tracks use their stream title when one is present while the counter still
     * advances. On unsupported player types or old APIs, null is returned but the empty list stays
     * cached, so later calls return that empty list.
     */
    public List<TrackBean> getAudioTrackList() {
        if (mMediaPlayer == null) {
            return null;
        }
        if (mTrackBeanList != null) {
            return mTrackBeanList;
        }
        Object[] trackInfo = (Object[]) mMediaPlayer.getTrackInfo();
        SinkLog.i(TAG, "getAudioTrack trackInfo " + Arrays.toString(trackInfo));
        if (trackInfo == null) {
            return null;
        }
        mTrackBeanList = new ArrayList<>();
        int index = 1;
        String title;
        TrackBean trackBean;
        if (mMediaPlayer.getPlayerType() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int position = 0;
                // position counts every track, not just audio, so each bean keeps the player's own
                // index for selectTrack.
                for (MediaPlayer.TrackInfo info : (MediaPlayer.TrackInfo[]) trackInfo) {
                    if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        trackBean = new TrackBean();
                        trackBean.index = position;
                        trackBean.name = "音轨" + index++;
                        mTrackBeanList.add(trackBean);
                    }
                    position++;
                }
            } else {
                return null;
            }
        } else if (mMediaPlayer.getPlayerType() == 2) {
            int position = 0;
            for (IjkTrackInfo info : (IjkTrackInfo[]) trackInfo) {
                int type = info.getTrackType();
                if (type == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    title = info.getFormat().getString("stream_title");
                    SinkLog.i(TAG, "getAudioTrack title: " + title);
                    trackBean = new TrackBean();
                    trackBean.index = position;
                    if (TextUtils.isEmpty(title)) {
                        trackBean.name = "音轨" + index;
                    } else {
                        trackBean.name = title;
                    }
                    index++;
                    mTrackBeanList.add(trackBean);
                }
                position++;
            }
        } else {
            return null;
        }
        return mTrackBeanList;
    }
}
