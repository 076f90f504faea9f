/*
 * Hosts the playback screen for one cast session and picks what fills it from the play info's cast
 * type and MIME type: a video player for URL or mirror casts, a photo view, or a music controller.
 * It stacks logo, menu, tip, controller, settings and danmaku views on top of that content and
 * drives the ad processor around it. A main-looper Handler carries delayed init, loading timeouts,
 * the decrypted URL, ad loading and delayed finish. Player and ad callbacks feed the data reports
 * and move the session on. Teardown runs from onStop/onDestroy through stopCast, stopVideo,
 * sendStop and release, each guarded by a flag so it runs once. The mFinishReason set before
 * finish() decides the stop status and whether the connection is forced closed.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.ad.FreeADController;
import com.hpplay.sdk.sink.adapter.Channel;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.LoopModeControl;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.IADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessBackAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPostAD;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequest;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoSurfaceView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.LogoManager;
import com.hpplay.sdk.sink.business.view.MenuManager;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.MirrorHeart;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerRate;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Function;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.MediaAssetsParser;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.VolumeControl;
import com.hpplay.sdk.sink.util.bandwidth.BandWidth;
import com.hpplay.sdk.sink.util.bandwidth.MirrorBandWidth;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Must be built with an Activity context; the constructor only stores state, and views appear once
 * init() runs, either directly or through initDelay().
 */
public class PlayController extends RelativeLayout {
    private static final String TAG = "PlayController";
    /**
     * Finish reasons kept in mFinishReason. stopCast and forceStopConnect turn them into stop
     * calls, and dispatchStopStatus turns them into StatusDispatcher stop codes, so set the reason
     * before calling finish().
     */
    public static final int FINISH_DEFAULT = 0;
    public static final int FINISH_USER_INTERRUPT = 1;
    public static final int FINISH_PROTOCOL_INTERRUPT = 2;
    public static final int FINISH_COMPLETE = 3;
    public static final int FINISH_ERROR = 4;
    public static final int FINISH_INTERNAL_CHANGE = 5;
    public static final int FINISH_BY_SERVER = 7;
    public static final int FINISH_USER_INTERRUPT_IN_AD = 8;
    private static final int MIN_CACHE_SIZE = 1024 * 1024;
    /**
     * Reset to FINISH_DEFAULT by init(). It is overwritten by back-key handling, errors,
     * completion and back-ad dismissal, and read during teardown.
     */
    private int mFinishReason = FINISH_DEFAULT;
    private Session mSession = Session.getInstance();
    private BridgeContext mBridgeContext = BridgeContext.getInstance();
    private Activity mActivity;
    private BusinessEntity mBusinessEntity;
    private AbsPlayerView mVideoView;
    private PlayerPositionReader mVideoPositionReader;
    private PhotoView mPhotoView;
    private MusicPlayController mMusicController;
    /**
     * Play info that drives the UI. It can be changed in place later: url after decryption, urlID,
     * position, protocol, playlist urls, videoDecoder and sourceDeviceName.
     */
    private OutParameters mPlayInfo;
    private BandWidth mBandWidth;
    /**
     * Object passed to CastDataReport. It is a clone of the session's source-map entry for this
     * key when one exists, otherwise the play info itself.
     */
    private OutParameters mReportBean;
    private RelativeLayout mPlayerContainer;
    /**
     * Counts size-change callbacks; the mirror fps polling loop is started only when this reaches
     * 1.
     */
    private int sizeChangeCount = 0;
    /**
     * Message codes handled by mHandler. release() removes most of them; WHAT_SHOW_VIDEO_POST is
     * cleared by cancelTimePlayTime and WHAT_HIDE_SET_VIEW is not removed.
     */
    private final int WHAT_HIDE_SET_VIEW = 0;
    private final int WHAT_TIMEOUT_LOADING = 1;
    private final int WHAT_LOAD_AD = 2;
    private final int WHAT_TIMEOUT_FINISH = 3;
    private final int WHAT_INIT = 4;
    private final int WHAT_REPORT_MIRROR_DELAY = 5;
    private final int WHAT_DELAY_FINISH = 100;
    private final int WHAT_URL_DECRYPT = 200;
    private final int WHAT_SHOW_VIDEO_POST = 300;
    /**
     * Delays in milliseconds. An untitled URL load runs a staged timeout, 10 s then 10 s then 30
     * s, before the error. A titled load gets a single 60 s limit, and protocol 2 gets 30 s.
     */
    private final long DELAY_FINISH = 3000;
    private final int TIMEOUT_LOADING_WITHOUT_TITLE = 10 * 1000;
    private final int TIMEOUT_LOADING_WITH_TITLE = 60 * 1000;
    private final int TIMEOUT_MIRROR_LOADING = 30 * 1000;
    private final int INTERVAL_LOAD_AD = 1000;
    private ADProcessor mADProcessor;
    private Parser mParser;
    private AbsControllerView mMediaController;
    private MenuManager mMenuManager;
    private DanmakuController mDanmakuController;
    private MirrorTipView mMirrorTipView;
    private PlayerSetFragment mMirrorSetFragment;
    private FrameLayout mMirrorsetContainer;
    /**
     * Time of the last back press that only showed the exit toast. A second back press within 2000
     * ms of it finishes the screen.
     */
    private long mLastBackTime = 0;
    private LogoManager mLogoManager;
    /**
     * Last orientation passed to the mirror tip view, so it is told only when the orientation
     * really changes.
     */
    private int mLastConfigOrientation = 0;
    /**
     * Pending background URL decryption. It is cancelled when a new one starts and on release.
     */
    private AsyncTask mDecryptAsyncTask = null;
    /**
     * Once-only guards. isSendStop, isStopCast, isReleased, isFinished, isDispatchedOutSide and
     * isRemoveTemRights make repeated lifecycle and teardown calls harmless. init() resets only
     * some of them; isSendStop and isRemoveTemRights are not reset.
     */
    private boolean isSendStop = false;
    private boolean isMirrorSuccess = false;
    private boolean isMakeVideoError = false;
    private boolean isReportSuccess = false;
    private boolean isStopCast = false;
    private boolean isReleased = false;
    private boolean isFinished = false;
    private boolean isDispatchedOutSide = false;
    private boolean isMainADEnd = false;
    private boolean isPlayListComplete = false;
    /**
     * Ticks of the one-second fps loop. It is used as a modulus to space out delay reads and delay
     * reports.
     */
    private int mFpsCount = 0;
    private int mMirrorNetDelay = 0;
    private int mMirrorDecodeDelay = 0;
    private int mMirrorEncodeDelay = 0;
    private int mMirrorTransDelay = 0;
    /**
     * Delay-report period in milliseconds. The constructor sets 15000, which calculateMirrorDelay
     * turns into one report every 15 fps ticks.
     */
    private int mMirrorReportInterval = -1;
    private MirrorDelayCalculator mMirrorCalculator;
    private VideoFixer mVideoFixer;
    private boolean isLogoByServer = false;
    private boolean isRemoveTemRights = false;
    private boolean isMoreVideoPostTime = false;
    private boolean isShowedLowMemoryToast = false;
    private int mLagTimes = 0;
    private MirrorHeart mMirrorHeart;
    /**
     * Audio track chosen from the settings menu; -1 means none chosen yet. It is applied to the
     * player in onPrepared after each reopen.
     */
    private int mSelectAudioTrackIndex = -1;
    /**
     * Render zoom factor cycled by the INFO key in scaleGL, starting at 1.0 (no zoom).
     */
    private double mRenderScale = 1.0;
    /**
     * Set once the dynamic surface view has been shown for the current video size; cleared on
     * every size change so it can be shown again.
     */
    private boolean isUpdateDynamicSurface = false;
    /**
     * Per-key fps figures filled by MirrorTipView.updateFps and passed on to the session fps
     * listener.
     */
    private HashMap<Integer, Integer> mFpsData = new HashMap<>();
    /**
     * One-second polling loop for mirror playback. It runs only while the view holds a
     * MirrorPlayer, and calculateMirrorDelay re-posts it, so the loop ends by itself once that
     * condition fails. stopVideo removes it as well.
     */
    private Runnable updateFpsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoView != null && mVideoView.getMediaPlayer() != null && mVideoView.getMediaPlayer() instanceof MirrorPlayer) {
                mFpsCount++;
                MirrorPlayer mirrorPlayer = (MirrorPlayer) mVideoView.getMediaPlayer();
                // fps holds at least three counters when valid; the first three feed the bandwidth
                // estimator.
                long[] fps = mirrorPlayer.getFps();
                if (mSession.mIFpsListener != null) {
                    mSession.mIFpsListener.onFpsData(fps);
                }
                if (fps != null && fps.length >= 3) {
                    if (mBandWidth != null) {
                        mBandWidth.input(fps[0], fps[1], fps[2]);
                    }
                    if (mMirrorTipView != null) {
                        int decode = mMirrorTipView.updateFps(mirrorPlayer.getFps(), mFpsData);
                        if (mSession.mIFpsListener != null) {
                            mSession.mIFpsListener.onFps(mFpsData);
                        }
                        SinkLog.i(TAG, "updateFpsRunnable " + decode + "/" + isUpdateDynamicSurface);
                        // Shows the dynamic surface once decode fps exceeds 5 and the rotate
                        // animation is supported. If showDynamicSurfaceView returns false, the
                        // flag stays false and the next tick tries again.
                        if (!isUpdateDynamicSurface && decode > 5 && BuUtils.isSupportTCLAnimation(mVideoView.getRotateType(), mPlayInfo)) {
                            isUpdateDynamicSurface = mVideoView.showDynamicSurfaceView();
                        }
                    }
                }

                // Created lazily on the first mirror tick. reportEnd uses whether it exists to
                // choose mirror delay statistics over the player's lag count.
                if (mMirrorCalculator == null) {
                    mMirrorCalculator = new MirrorDelayCalculator();
                }
                calculateMirrorDelay(mirrorPlayer);
            }

        }
    };

    /**
     * Throws IllegalArgumentException for a non-Activity context, because views, fragments and
     * toasts below need the Activity.
     */
    public PlayController(Context context, BusinessEntity businessEntity, OutParameters playInfo) {
        super(context);
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be activity");
        }
        mActivity = (Activity) context;
        mBusinessEntity = businessEntity;
        mPlayInfo = playInfo;
        SinkLog.i(TAG, "dispatch mPlayInfo out:" + System.identityHashCode(mPlayInfo));
        // Session.sourceMap is keyed by the play info key. The report bean comes from there so
        // reports describe the source as first registered.
        OutParameters reportBean = mSession.sourceMap.get(mPlayInfo.getKey());
        if (reportBean != null) {
            OutParameters clone = reportBean.clone();
            SinkLog.i(TAG, "PlayController out:" + System.identityHashCode(reportBean) + " to clone:" + System.identityHashCode(clone));
            mReportBean = clone;
        }
        // Without a map entry, reports and playback share one object.
        if (mReportBean == null) {
            SinkLog.i(TAG, "can not find reportBean from sourceMap, use playInfo as reportBean");
            mReportBean = playInfo;
        }
        // The handling type always follows the current play info, even when the report bean came
        // from the map.
        mReportBean.castHandleType = playInfo.castHandleType;
        SinkLog.i(TAG, "dispatch mReportBean out: " + System.identityHashCode(mReportBean));
        // A play info arriving without urlID inherits it from the report bean; danmaku and rights
        // lookups rely on urlID.
        if (TextUtils.isEmpty(mPlayInfo.urlID) && !TextUtils.isEmpty(mReportBean.urlID)) {
            mPlayInfo.urlID = mReportBean.urlID;
            SinkLog.i(TAG, "dispatch copy uri from reportBean");
        }

        // Only URL video casts get HTTP headers resolved before playback.
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            playInfo.headers = BuUtils.resolveVideoHeader(mActivity, mPlayInfo);
        }
        // 15 s report period; see calculateMirrorDelay for how it becomes a tick count.
        mMirrorReportInterval = 15 * 1000;
    }

    /**
     * Defers init() by the configured loading-image time. Removing any pending WHAT_INIT first
     * means repeated calls reschedule the single init instead of queuing several.
     */
    public void initDelay() {
        mHandler.removeMessages(WHAT_INIT);
        mHandler.sendEmptyMessageDelayed(WHAT_INIT, BuPreference.getLoadingImgTime());
    }

    /**
     * Builds the screen for the current play info. It resets the session flags, registers ad and
     * danmaku callbacks on their singletons, adds the player container, then branches on cast type
     * and MIME type. URL video returns early through loadAd or loadPlayer, which add the logo and
     * menu themselves; the mirror video error path returns before any logo or menu.
     */
    public void init() {
        SinkLog.i(TAG, "init performance");
        isMoreVideoPostTime = false;
        mFinishReason = FINISH_DEFAULT;
        isStopCast = false;
        isReleased = false;
        isFinished = false;
        isDispatchedOutSide = false;
        isMainADEnd = false;
        // Both singletons hold a callback into this instance until release() clears them.
        mADProcessor = ADProcessor.getInstance();
        mADProcessor.setADCallback(mADCallback);
        mParser = Parser.getInstance();
        mParser.setDanmakuReceiveListener(mDanmakuReceiveListener);
        // Player content goes into this container, which is added first. Overlays added later to
        // this layout, such as the logo, menu, tip, controller and settings container, are drawn
        // above it.
        mPlayerContainer = new RelativeLayout(mActivity);
        LayoutParams playerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mPlayerContainer, playerParams);
        mBusinessEntity.addPinCodeView(this);
        mBusinessEntity.addScrollTextView(this);
        PlayerActiveControl.getInstance().setPlayInfo(mPlayInfo);
        MediaAssetsParser.parserMediaAssets(mActivity, mPlayInfo);
        // Ad timing by type: mirror video loads the back ad now; URL video leaves ads to
        // loadAd/loadPlayer and onPrepared; every non-video type posts WHAT_LOAD_AD after 1 s.
        if (mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            if (mPlayInfo.castType != OutParameters.CAST_TYPE_URL) {
                if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                    mADProcessor.loadBackAD(mActivity, this, mPlayInfo);
                }
            }
        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_LOAD_AD, INTERVAL_LOAD_AD);
        }
        SinkLog.i(TAG, "init castType:" + mPlayInfo.castType + " mimeType:" + mPlayInfo.mimeType);
        if (mPlayInfo.mimeType != OutParameters.MIMETYPE_IMAGE) {
            PhotoSaveTipView.isAllowPhotoSaveTip = true;
        }
        String errorCode = null;
        // Mirror branch. Mirror video needs API 16 and an available MediaCodec; otherwise it fails
        // with a mirror error and finishes before any player is created.
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            if (mPlayInfo.mimeType == OutParameters.MIMETYPE_IMAGE) {
                initPhotoPlayer();
            } else if (mPlayInfo.mimeType == OutParameters.MIMETYPE_AUDIO) {
                initAudioController();
            } else {
                if (Build.VERSION.SDK_INT < 16) {
                    errorCode = "100102002";
                } else if (!DeviceUtils.isMediaCodecExist()) {
                    errorCode = "100102003";
                }
                if (errorCode != null) {
                    makeMirrorError(errorCode, -1);
                    return;
                }
                initVideo();
            }
            // Marks the session's timeout-check task complete once the mirror UI is set up, when
            // that feature flag is on.
            if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                TimeOutCheckUtil.getInstance().completeTask(mPlayInfo.sessionID);
            }
            // Source device label for mirror casts except audio and protocol 102.
            if (mPlayInfo.protocol != 102 && mPlayInfo.mimeType != OutParameters.MIMETYPE_AUDIO) {
                setMirrorSourceDeviceInfo();
            }
        } else {
            // Non-mirror branch. Images get the photo view. Video chooses between player first
            // (free of ads, or a redirect app with an ad extend) and patch ad first. Audio builds
            // the music UI only when the music UI preference is 1.
            if (mPlayInfo.mimeType == OutParameters.MIMETYPE_IMAGE) {
                initPhotoPlayer();
            } else if (mPlayInfo.mimeType != OutParameters.MIMETYPE_AUDIO) {
                boolean freeAD = FreeADController.getInstance().isFreeAD(mPlayInfo.getPlayUrl(),
                        FreeADController.getInstance().getExtra(Feature.showAgreement()));
                SinkLog.i(TAG, "freeAD:" + freeAD);
                if (freeAD) {
                    loadPlayer();
                    return;
                } else if (Session.getInstance().mRedirectListener != null && !TextUtils.isEmpty(Session.getInstance().mAdExtend)) {
                    SinkLog.i(TAG, "init,redirect app is free ad");
                    loadPlayer();
                    return;
                }
                // Patch-ad path: loadAd decides whether the player waits for the ad to end.
                loadAd();
                return;
            } else if (BuPreference.getMusicUIEnable() == 1) {
                // With the preference off, a non-mirror audio cast gets no content view, only logo
                // and menu handling.
                initAudioController();
            }
        }

        initLogoView();
        initMenuView();
    }

    /**
     * Clears the ad extend, then tries to show a video patch ad. When one loads, the player is
     * built later in mADCallback.onADEnd; otherwise the video, logo and menu are built now.
     */
    public void loadAd() {
        SinkLog.i(TAG, "loadAd");
        Session.getInstance().mAdExtend = null;
        if (mADProcessor.loadVideoPatchAD(mActivity, this, mPlayInfo)) {
            SinkLog.i(TAG, "init add ADController");
        } else {
            initVideo();
            initLogoView();
            initMenuView();
        }
    }

    /**
     * Builds the player, logo and menu first and then still asks for a patch ad. The managers'
     * null guards keep a later onADEnd rebuild from adding a second logo or menu.
     */
    public void loadPlayer() {
        SinkLog.i(TAG, "loadPlayer extend:" + mSession.mAdExtend);
        initVideo();
        initLogoView();
        initMenuView();
        // Runs after initVideo, so a patch ad shown here sits above the player that is already
        // loading.
        mADProcessor.loadVideoPatchAD(mActivity, this, mPlayInfo);
    }

    /**
     * Adds the watermark logo unless the server mark has showType 4. mLogoManager is assigned
     * before the mirror/video switch checks, so when a switch is off no logo is added and later
     * calls also skip.
     */
    private void initLogoView() {
        WaterMarkBean.DataEntity.MarkBean markBean = Function.getInstance().getWaterMarkBean(mPlayInfo.castType, mPlayInfo.mimeType);
        if (markBean != null && markBean.showType == 4) {
            SinkLog.i(TAG, "initLogoView, logo hide ");
        } else {
            if (mLogoManager != null) {
                SinkLog.w(TAG, "initLogoView ignore");
            } else {

                mLogoManager = new LogoManager();
                LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(55));
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Mirror video and all other casts are gated by separate cloud switches.
                if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                    if (!Switch.getInstance().isMirrorLogoEnable()) {
                        SinkLog.w(TAG, "initLogoView ignore 1");
                        return;
                    }
                } else {
                    if (!Switch.getInstance().isVideoLogoEnable()) {
                        SinkLog.w(TAG, "initLogoView ignore 2");
                        return;
                    }
                }
                logoParams.leftMargin = Utils.getRelativeWidth(30);
                logoParams.topMargin = Utils.getRelativeWidth(25);
                String logoUrl;
                // A server logo URL takes precedence; otherwise the bundled watermark image is
                // used.
                if (markBean != null && !TextUtils.isEmpty(markBean.logoUrl)) {
                    logoUrl = markBean.logoUrl;
                } else {
                    logoUrl = Resource.getImagePath("watermark");
                }
                final View logoView = mLogoManager.createLogoView(mActivity, BuUtils.getVideoLogoName(markBean), logoUrl);
                addView(logoView, logoParams);

                // Chooses who controls visibility. With no mark on video, or showType 3, the logo
                // is server-controlled (hideLogo/showLogo/getLogoView act on it) and hides after 5
                // s. showType 2 hides after timeSpan seconds, e.g. timeSpan 8 gives 8000 ms. Other
                // cases hide after 5 s, except mirror video, which is left visible here.
                if (markBean == null && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                    isLogoByServer = true;
                    delayHideWaterLogo(logoView, 5 * 1000);
                } else if (markBean != null && markBean.showType == 3) {
                    isLogoByServer = true;
                    delayHideWaterLogo(logoView, 5 * 1000);
                } else {
                    isLogoByServer = false;
                    if (markBean != null && markBean.showType == 2) {
                        delayHideWaterLogo(logoView, markBean.timeSpan * 1000L);
                    } else if (!isHisenseMirrorVideo()) {
                        delayHideWaterLogo(logoView, 5 * 1000);
                    }

                }
            }
        }
    }

    /**
     * Hides the logo at once for mirror casts when the mirror-logo-hide preference is set.
     * Otherwise it posts a delayed hide on the logo view itself, so the runnable only runs while
     * that view is attached.
     */
    private void delayHideWaterLogo(final View logoView, long showTime) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "delayHideWaterLogo ,mPlayInfo is empty");
        }
        if (mPlayInfo != null && mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && BuPreference.getMirrorLogoHide()) {
            if (logoView != null) {
                logoView.setVisibility(View.INVISIBLE);
            }
            SinkLog.i(TAG, "delayHideWaterLogo ,mirror set hide water logo");
        } else {
            logoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (logoView != null) {
                        logoView.setVisibility(View.INVISIBLE);
                        SinkLog.i(TAG, "delayHideWaterLogo");
                    }
                }
            }, showTime);
        }
    }

    /**
     * Adds the on-screen menu button for video only. It is skipped when the relevant switch is
     * off, for mirror in landscape on rotate-screen devices, for two controller feature values,
     * and when the app supplies its own media controller.
     */
    private void initMenuView() {
        if (mMenuManager != null) {
            SinkLog.w(TAG, "initMenuView ignore");
        } else if (mPlayInfo.mimeType != OutParameters.MIMETYPE_AUDIO && mPlayInfo.mimeType != OutParameters.MIMETYPE_IMAGE) {
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                if (!Switch.getInstance().isMirrorSetEnable()) {
                    SinkLog.w(TAG, "initMenuView ignore 1");
                    return;
                }
                // Depends on mVideoView already existing; init and onADEnd always call initVideo
                // before initMenuView.
                if (BuUtils.isTclRotateScreen() && mVideoView != null && mVideoView.isLandScape()) {
                    SinkLog.w(TAG, "initMenuView,tcl rotate landScape ignore");
                    return;
                }
            } else {
                if (!Switch.getInstance().isVideoSettingEnable()) {
                    SinkLog.w(TAG, "initMenuView ignore 2");
                    return;
                }
            }
            if (AbsControllerView.FEATURE_MEDIA_CONTROLLER != AbsControllerView.MEDIA_CONTROLLER_MI
                    && AbsControllerView.FEATURE_MEDIA_CONTROLLER != AbsControllerView.MEDIA_CONTROLLER_SKYWORTH_DONGLE
                    && Session.getInstance().mAppMediaController == null) {
                mMenuManager = new MenuManager();
                View menuView = mMenuManager.createMenuView(mActivity);
                LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                menuParams.addRule(ALIGN_PARENT_RIGHT);
                menuParams.addRule(ALIGN_PARENT_BOTTOM);
                menuParams.rightMargin = Utils.getRelativeWidth(44);
                menuParams.bottomMargin = Utils.getRelativeWidth(101);
                addView(menuView, menuParams);
            }
        }
    }

    /**
     * For URL casts with a play-info callback, decrypts the URL on a background thread and hands
     * the result back to the main looper as WHAT_URL_DECRYPT, which then calls initVideoPlayer.
     * All other casts build the player directly.
     */
    private void initVideo() {
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mSession.mIPlayInfoCallBack != null) {
            // Only the latest decryption should win, so an older task is cancelled.
            if (mDecryptAsyncTask != null) {
                mDecryptAsyncTask.cancel(true);
            }
            mDecryptAsyncTask = AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    SinkLog.i(TAG, "initVideoPlayer before decrypt url:" + mPlayInfo.getPlayUrl());
                    String url = mSession.mIPlayInfoCallBack.onDecryptUrl(mPlayInfo.getPlayUrl());
                    SinkLog.i(TAG, "initVideoPlayer after decrypt url, empty:" + TextUtils.isEmpty(url));
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_URL_DECRYPT;
                    msg.obj = url;
                    // Drops any undelivered earlier result so the handler sees only this URL.
                    mHandler.removeMessages(WHAT_URL_DECRYPT);
                    mHandler.sendMessage(msg);
                }
            }, null);
        } else {
            initVideoPlayer();
        }
    }

    /**
     * Performs a cache lookup for non-ad play infos; the returned bean is not kept.
     */
    private void transformByProxy() {
        if (!mPlayInfo.isAD) {
            VideoCacheUtils.getInstance().getCacheVideoBean(mPlayInfo.getPlayUrl());
        }
    }

    /**
     * Creates the player view and wires it up. It arms the loading timeouts, then adds either the
     * mirror overlays (tip view, controller, heartbeat) or the URL overlays (controller, fixer,
     * position reader). Finally it adds the settings container and danmaku. Called once per play,
     * or once per decrypted URL.
     */
    private void initVideoPlayer() {
        SinkLog.i(TAG, "initVideoPlayer performance");
        if (mPlayInfo != null && mPlayInfo.getPlayUrl() != null && VideoCacheUtils.getInstance().getCacheVideoBean(mPlayInfo.getPlayUrl()) != null) {
            transformByProxy();
        }
        // Rotate plan 0 selects the plain player view; any other value selects the rotating one.
        final int rotatePlan = Preference.getInstance().getRotatePlan();
        if (rotatePlan == 0) {
            mVideoView = new PlayerView(mActivity, mPlayInfo);
        } else {
            mVideoView = new RotatePlayerView(mActivity, mPlayInfo);
        }
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoView.setFocusable(true);
        mVideoView.setFocusableInTouchMode(true);
        // Focus is not taken while the harass view is showing, so that view keeps key input.
        BusinessEntity entity = UILife.getInstance().getUIEntry();
        if (entity != null && entity.isHarassViewShowing()) {
            SinkLog.i(TAG, "initVideoPlayer is showing harass view");
        } else {
            mVideoView.requestFocus();
        }
        mPlayerContainer.addView(mVideoView, videoParams);
        checkSdkChannel();
        isMakeVideoError = false;
        isReportSuccess = false;
        mVideoView.setPlayInfo(mPlayInfo);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnVideoSizeChangeListener(mOnVideoSizeChangedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        // Clears timeouts from any earlier player before arming new ones. Prepared, size-change,
        // error and teardown paths remove them again.
        mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
        mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
        // Protocol 2 gets one 30 s hard limit. A titled cast gets one 60 s limit. An untitled cast
        // starts the staged chain with arg1=1: 10 s to step 1, 10 s more to step 2, 30 s more to
        // the error, 50 s in total.
        if (mPlayInfo.protocol == 2) {
            mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_FINISH, TIMEOUT_MIRROR_LOADING);
        } else {
            if (!TextUtils.isEmpty(mPlayInfo.mediaTitle)) {
                mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_FINISH, TIMEOUT_LOADING_WITH_TITLE);
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_TIMEOUT_LOADING;
                msg.arg1 = 1;
                mHandler.sendMessageDelayed(msg, TIMEOUT_LOADING_WITHOUT_TITLE);
            }
        }

        // Fresh bandwidth estimator per player. Mirror fps ticks feed it, and reportStopEvent
        // reads and releases it.
        mBandWidth = new MirrorBandWidth();
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            if (mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                Feature.setMstarRenderModel(1);
                // With mirroring disabled by the cloud switch, a notice is shown, a non-complete
                // forced stop is sent and the UI is dismissed. The method returns before the
                // controller, heartbeat and danmaku are created.
                if (!Switch.getInstance().isMirrorEnable()) {
                    View tipView = CreateUtils.createCastControlView(mActivity, Resource.getString("white_no_use"));
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addView(tipView, params);
                    sendStop(false, true);
                    UILife.getInstance().dismissMiCover(mActivity);
                    UILife.getInstance().dismiss();
                    return;
                }
                // The tip view spans the whole screen and is transparent, so it overlays the
                // mirror picture. It shows fps, lag, pin code and the settings hint.
                mMirrorTipView = new MirrorTipView(mActivity);
                mMirrorTipView.setPlayInfo(mPlayInfo);
                // Conference type 1 tints the pin-code background from the source IP.
                if (Feature.getConferenceType() == 1) {
                    mMirrorTipView.setPinCodeBackgroundBySourceIp(mPlayInfo.sourceIp);
                }
                mMirrorTipView.setBackgroundColor(Color.TRANSPARENT);
                LayoutParams mirrorTipParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(mMirrorTipView, mirrorTipParams);
                mMirrorTipView.showUsbTrailTip();
                // The controller is added after the tip view, so it draws above it.
                mMediaController = MediaControllerProcessor.getMediaController(mActivity, mPlayInfo);
                LayoutParams controllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(mMediaController, controllerParams);
                mVideoView.setControllerView(mMediaController);
                // Heartbeat reporting uses the same bandwidth estimator. reportStopEvent closes it
                // for mirror video.
                mMirrorHeart = new MirrorHeart();
                mMirrorHeart.startReport(mPlayInfo, mBandWidth);
                mLagTimes = 0;
                // Hides the settings hint on the tip view after 5 s.
                mHandler.sendEmptyMessageDelayed(WHAT_HIDE_SET_VIEW, 5 * 1000);
                AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
                if (audioPlayerWrapper != null)
                    audioPlayerWrapper.notifyMirrorUIStart();
            }
        } else {
            // URL playback path. The position reader polls the player and notifies the controller,
            // so the controller returned here must implement PlayerPositionReader.OnChangeListener
            // or the cast fails.
            mVideoFixer = new VideoFixer(mActivity);
            mMediaController = MediaControllerProcessor.getMediaController(mActivity, mPlayInfo);
            LayoutParams controllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mMediaController, controllerParams);
            mVideoView.setControllerView(mMediaController);
            mVideoView.initPauseAD();
            mVideoPositionReader = new PlayerPositionReader();
            mVideoPositionReader.setPlayer(mVideoView);
            mVideoView.setPositionReader(mVideoPositionReader);
            mVideoPositionReader.addListener((PlayerPositionReader.OnChangeListener) mMediaController);
        }
        // Container for PlayerSetFragment. A generated id lets fragment transactions target it,
        // and showMenu checks that the id is findable in the Activity.
        mMirrorsetContainer = new FrameLayout(mActivity);
        mMirrorsetContainer.setId(Utils.generateViewId());
        addView(mMirrorsetContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Danmaku draws inside the video view here, while initAudioController attaches it to this
        // layout instead.
        initDanmakuView(mVideoView);
        mVideoView.setDanmakuController(mDanmakuController);
    }

    /**
     * Pending loading timeouts would otherwise fire errors for a view that has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
        mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
    }

    /**
     * On test-channel builds, adds a red warning label at the bottom left of the player container.
     */
    private void checkSdkChannel() {
        SinkLog.i(TAG, "checkSdkChannel " + ConfigControl.IS_TEST_CHANNEL);
        if (ConfigControl.IS_TEST_CHANNEL) {
            TextView sdkChannelTextView = CreateUtils.createLogo(mActivity, "此版本仅供测试，请勿正式集成", Utils.getRelativeWidth(25));
            sdkChannelTextView.setTextColor(Color.RED);
            LayoutParams sdkChannelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            sdkChannelParams.bottomMargin = Utils.getRelativeWidth(100);
            sdkChannelParams.leftMargin = Utils.getRelativeWidth(30);
            sdkChannelParams.addRule(ALIGN_PARENT_BOTTOM);
            mPlayerContainer.addView(sdkChannelTextView, sdkChannelParams);
        }
    }

    /**
     * When the source-info preference is 1, resolves a friendly source name and shows a "device is
     * mirroring" label at the bottom left. Protocol 103 looks the uid up in the public cast
     * client; other protocols use the session's device map. The name stays as received when
     * neither lookup finds one.
     */
    private void setMirrorSourceDeviceInfo() {
        if (mPlayInfo == null) {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid play info");
        } else if (BuPreference.getMirrorSourceInfoShow() == 1) {
            if (TextUtils.isEmpty(mPlayInfo.sourceUid)) {
                SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid source uid");
            } else {
                if (mPlayInfo.protocol == 103) {
                    NetCastUserBean netCastUserBean = PublicCastClient.getInstance().getUserBeanByUid(mPlayInfo.sourceUid);
                    if (netCastUserBean != null && !TextUtils.isEmpty(netCastUserBean.sname)) {
                        mPlayInfo.sourceDeviceName = netCastUserBean.sname;
                    }
                } else {
                    LelinkDeviceBean lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(mPlayInfo.sourceUid);
                    if (lelinkDeviceBean != null && !TextUtils.isEmpty(lelinkDeviceBean.name)) {
                        mPlayInfo.sourceDeviceName = lelinkDeviceBean.name;
                    }
                }
                String deviceInfo = DeviceUtils.getSourceDeviceName(mPlayInfo.sourceDeviceName, mPlayInfo.sourceDeviceType, mPlayInfo.castType, mPlayInfo.protocol);
                TextView sourceDeviceTextView = CreateUtils.createLogo(mActivity, deviceInfo + Resource.getString("source_device_is_mirroring"), Utils.getRelativeWidth(30));
                LayoutParams sdkChannelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                sdkChannelParams.bottomMargin = Utils.getRelativeWidth(42);
                sdkChannelParams.leftMargin = Utils.getRelativeWidth(30);
                sdkChannelParams.addRule(ALIGN_PARENT_BOTTOM);
                mPlayerContainer.addView(sourceDeviceTextView, sdkChannelParams);
            }
        }
    }

    /**
     * Music UI for audio casts. Danmaku attaches to this whole layout, since there is no video
     * view to draw into.
     */
    private void initAudioController() {
        SinkLog.i(TAG, "initAudioController");
        mMusicController = new MusicPlayController(mActivity);
        mMusicController.setPlayInfo(mPlayInfo);
        mPlayerContainer.addView(mMusicController, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkSdkChannel();
        initDanmakuView(this);
        mMusicController.setDanmakuController(mDanmakuController);
    }

    /**
     * Creates a new controller on each call, replacing the field, and binds it to the cast's
     * urlID.
     */
    private void initDanmakuView(ViewGroup viewGroup) {
        mDanmakuController = new DanmakuController();
        mDanmakuController.init(viewGroup, mActivity.getApplicationContext());
        mDanmakuController.setUri(mPlayInfo.urlID);
    }

    /**
     * A surface-based photo view is used when the session has a photo surface listener, otherwise
     * an image view. UILife is shown right away because no loading stage follows.
     */
    private void initPhotoPlayer() {
        SinkLog.i(TAG, "initPhotoPlayer");
        if (mSession.mPhotoSurfaceListener == null) {
            mPhotoView = new PhotoImageView(mActivity);
        } else {
            mPhotoView = new PhotoSurfaceView(mActivity);
        }
        mPhotoView.setPlayInfo(mPlayInfo);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPlayerContainer.addView(mPhotoView, params);
        checkSdkChannel();
        UILife.getInstance().show(mActivity);
    }

    /**
     * Reports the cast to both control back ends; duration is the player's duration from
     * onPrepared.
     */
    private void requestCastControl(int duration) {
        SinkLog.i(TAG, "requestCastControl");
        ControlManager.getInstance().hpplayControlCast(mPlayInfo,duration);
        ControlManager.getInstance().CIBNControlCast(mPlayInfo);
    }

    /**
     * Called when cast control allows playback. For mirror audio/video on both sides, a loose
     * same-cast match is enough, since keys may differ between mirror streams; every other case
     * needs exactly equal keys. Mismatches are only logged.
     */
    public void startByCastControl(OutParameters playInfo, int limitDuration) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "startByCastControl mPlayInfo is null");
        } else if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && playInfo.castType == OutParameters.CAST_TYPE_MIRROR
                && (playInfo.mimeType == OutParameters.MIMETYPE_AUDIO || playInfo.mimeType == OutParameters.MIMETYPE_VIDEO)
                && (mPlayInfo.mimeType == OutParameters.MIMETYPE_AUDIO || mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO)) {
            boolean isSameCast = Utils.isAboutSameCast(playInfo, mPlayInfo);
            if (isSameCast) {
                start(playInfo.getKey(), limitDuration);
            } else {
                SinkLog.i(TAG, "startByCastControl mirror isSameCast is false");
            }
        } else {
            String key1 = playInfo.getKey();
            String key2 = mPlayInfo.getKey();
            if (TextUtils.equals(key1, key2)) {
                SinkLog.i(TAG, "startByCastControl castType:" + mPlayInfo.castType + " mimeType:" + mPlayInfo.mimeType);
                start(playInfo.getKey(), limitDuration);
            } else {
                SinkLog.i(TAG, "startByCastControl key not equals key1:" + key1 + " key2:" + key2);
            }
        }
    }

    private void startPhotoByCastControl() {
        if (mPhotoView != null) {
            mPhotoView.startPhotoByCastControl();
        }
    }

    /**
     * Images resume the photo view; URL video starts the player and applies loop control. Mirror
     * casts do nothing here.
     */
    private void start(final String key, final int limitDuration) {
        if (mPlayInfo.mimeType == OutParameters.MIMETYPE_IMAGE) {
            startPhotoByCastControl();
        }
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
            if (mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                if (mVideoView != null) {
                    mVideoView.startByCastControl();
                }
                castShortVideoControl(key, limitDuration);
            }
        }
    }

    public void resumePlay() {
        SinkLog.i(TAG, "resumePlay");
        if (mVideoView != null) {
            mVideoView.start();
        }
        if (mMusicController != null) {
            mMusicController.resumePlay();
        }
    }

    /**
     * Applies the loop mode for a URL video cast whose key matches. It needs a prepared player
     * with a positive duration, otherwise nothing changes. LoopModeControl decides from the player
     * type, duration and the limit duration.
     */
    public void castShortVideoControl(final String key, final int limitDuration) {
        SinkLog.i(TAG, "castShortVideoControl key:" + key + " limitDuration:" + limitDuration);
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            if (TextUtils.equals(key, mPlayInfo.getKey())) {
                if (mVideoView != null && mVideoView.getMediaPlayer() != null && mVideoView.getDuration() > 0) {
                    int playerType = mVideoView.getPlayerType();
                    boolean isLooping = LoopModeControl.getInstance().processLoopMode(mActivity.getApplicationContext(),
                            playerType, mPlayInfo, mVideoView.getDuration(), limitDuration);
                    SinkLog.i(TAG, "castShortVideoControl set loopMode:" + isLooping);
                    mVideoView.setLooping(isLooping);
                }
            } else {
                SinkLog.i(TAG, "castShortVideoControl key not equals key1:" + key + " key2:" + mPlayInfo.getKey());
            }
        } else {
            SinkLog.i(TAG, "castShortVideoControl PlayInfo.castType not url or mimeType not video");
        }
    }

    /**
     * Opens the settings fragment. The container must be attached and findable in the Activity,
     * the screen not finished, the relevant switch on and no fragment already added. Type 2 is the
     * mirror settings and type 1 the video settings; only type 1 gets the player-change listener.
     */
    public void showMenu() {
        if (mMirrorsetContainer == null || mMirrorsetContainer.getParent() == null || mMirrorsetContainer.getParent().getParent() == null) {
            SinkLog.w(TAG, "showMenu ignore,invalid container");
        } else if (mActivity != null && mActivity.findViewById(mMirrorsetContainer.getId()) == null) {
            SinkLog.w(TAG, "showMenu ignore, container not added");
        } else if (isFinished) {
            SinkLog.w(TAG, "showMenu ignore,already call method finish");
        } else {
            int settingType;
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                if (!Switch.getInstance().isMirrorSetEnable()) {
                    SinkLog.w(TAG, "showMenu ignore");
                    return;
                }
                settingType = 2;
            } else {
                if (!Switch.getInstance().isVideoSettingEnable()) {
                    SinkLog.w(TAG, "showMenu ignore");
                    return;
                }
                settingType = 1;
            }
            // Guard against stacking a second fragment on repeated MENU presses.
            if (mMirrorSetFragment != null && mMirrorSetFragment.isAdded()) {
                SinkLog.w(TAG, "showMenu ignore, already added");
            } else {
                SinkLog.i(TAG, "showMenu ");
                try {
                    // Added to the back stack so popBackStack in updateUI(4) can close it.
                    // Exceptions from the transaction, such as committing after state save, are
                    // logged and skipped.
                    mMirrorSetFragment = new PlayerSetFragment();
                    mMirrorSetFragment.setSettingType(settingType);
                    if (settingType == 1) {
                        mMirrorSetFragment.setOnChangePlayerListener(mPlayerChangeListener);
                    }
                    if (mActivity != null) {
                        mActivity.getFragmentManager().beginTransaction()
                                .add(mMirrorsetContainer.getId(), mMirrorSetFragment)
                                .addToBackStack("PlayerSetFragment")
                                .commit();
                    } else {
                        SinkLog.w(TAG, "showMenu mActivity is null");
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }

                // The settings hint on the tip view is no longer needed once the menu is open.
                if (mMirrorTipView != null) {
                    mMirrorTipView.hideSetView();
                }
            }
        }
    }

    /**
     * Removes the fragment without popping the back stack; exceptions are logged. Called on pause
     * and release.
     */
    private void dismissMenu() {
        if (mMirrorSetFragment != null) {
            try {
                mActivity.getFragmentManager().
                        beginTransaction().
                        remove(mMirrorSetFragment).
                        commit();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        }
    }

    public void setFinishReason(int finishReason) {
        SinkLog.i(TAG, "setFinishReason:" + finishReason);
        mFinishReason = finishReason;
    }

    /**
     * Forwards to whichever content exists, with video first, then photo, then music. The tip view
     * is notified only when the orientation value actually changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        if (mVideoView != null) {
            mVideoView.onConfigurationChanged(newConfig);
            if (mMirrorTipView != null && mLastConfigOrientation != newConfig.orientation) {
                mLastConfigOrientation = newConfig.orientation;
                mMirrorTipView.onConfigurationChanged();
            }
        } else if (mPhotoView != null) {
            mPhotoView.onConfigurationChanged(newConfig);
        } else if (mMusicController != null) {
            mMusicController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * In picture-in-picture the logo and fps readout are hidden; leaving it shows them again.
     */
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (mVideoView != null) {
            mVideoView.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        } else if (mPhotoView != null) {
            mPhotoView.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        } else if (mMusicController != null) {
            mMusicController.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
        if (isInPictureInPictureMode) {
            if (mLogoManager != null) {
                mLogoManager.hideLogo();
            }
            if (mMirrorTipView != null) {
                mMirrorTipView.hideFps();
            }
        } else {
            if (mLogoManager != null) {
                mLogoManager.showLogo();
            }
            if (mMirrorTipView != null) {
                mMirrorTipView.showFps();
            }
        }
    }

    protected void onResume() {
        SinkLog.i(TAG, "onResume");
        if (mDanmakuController != null) {
            mDanmakuController.resume();
        }
    }

    /**
     * Closes the settings menu and cover so nothing stale remains on resume.
     */
    protected void onPause() {
        SinkLog.i(TAG, "onPause");
        if (mDanmakuController != null) {
            mDanmakuController.pause();
        }
        dismissMenu();
        UILife.getInstance().dismissMiCover(mActivity);
    }

    /**
     * Stops the cast when the Activity stops; onDestroy repeats the same calls, and the once-only
     * guards make the second call a no-op.
     */
    protected void onStop() {
        SinkLog.i(TAG, "onStop");
        dispatchUrlOutSide();
        stopCast();
        if (mDanmakuController != null) {
            mDanmakuController.release();
        }
    }

    /**
     * Final teardown. If the player never reported success, a log is uploaded for the qualifying
     * URL case. mActivity is cleared last, so later handler work that checks mActivity
     * (WHAT_LOAD_AD) does nothing.
     */
    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        dispatchUrlOutSide();
        stopCast();

        CreateUtils.removePlayInfo(mPlayInfo);
        removeTemRights();
        if (!isReportSuccess) {
            reportLogForLeboVideo();
        }
        mActivity = null;
    }

    /**
     * Drops the temporary VIP rights of the source. The uid comes from the play info, or from the
     * parser by urlID. If neither yields a uid, it returns without setting the flag, so a later
     * call tries again.
     */
    private void removeTemRights() {
        if (isRemoveTemRights) {
            SinkLog.i(TAG, "removeTemRights, is removed");
        } else {
            if (mActivity != null && mPlayInfo != null) {
                String sourceUid = mPlayInfo.sourceUid;
                if (TextUtils.isEmpty(sourceUid)) {
                    sourceUid = Parser.getInstance().getPlaySourceUid(mPlayInfo.urlID);
                    if (TextUtils.isEmpty(sourceUid)) {
                        SinkLog.i(TAG, "onDestroy,sourceUid is empty");
                        return;
                    }
                }
                RightsManager.getSingleInstance().removeTemVipInfo(sourceUid);
            }
            isRemoveTemRights = true;
        }
    }

    /**
     * Stops playback once. When the URL was handed to an outside handler (not handled inside, main
     * ad ended), nothing is stopped here. Otherwise music or photo is released with the computed
     * force flag, or the video is stopped, a stop is sent and everything is released.
     */
    private void stopCast() {
        if (isStopCast) {
            SinkLog.w(TAG, "stopCast ignore, already stopped");
        } else {
            isStopCast = true;
            SinkLog.i(TAG, "stopCast mFinishReason: " + mFinishReason);
            // This is the case in which dispatchUrlOutSide has already passed the cast on.
            if (mPlayInfo != null && !mPlayInfo.handleInside && isMainADEnd) {
                SinkLog.i(TAG, "dispatch url outside");
            } else {
                // Computed before any release, because it reads mMusicController and the finish
                // reason.
                boolean forceStopConnect = forceStopConnect();
                if (mMusicController != null) {
                    mMusicController.release(forceStopConnect);
                } else if (mPhotoView != null) {
                    mPhotoView.release(forceStopConnect);
                } else {
                    stopVideo();
                    // Only FINISH_COMPLETE reports completion; every other reason sends a plain
                    // stop.
                    switch (mFinishReason) {
                        case FINISH_COMPLETE:
                            sendStop(true, forceStopConnect);
                            break;
                        case FINISH_INTERNAL_CHANGE:
                            sendStop(false, forceStopConnect);
                            break;
                        case FINISH_USER_INTERRUPT:
                        case FINISH_PROTOCOL_INTERRUPT:
                        case FINISH_ERROR:
                        case FINISH_DEFAULT:
                        default:
                            sendStop(false, forceStopConnect);
                            break;
                    }
                    release();
                }
            }
        }
    }

    /**
     * Decides whether stopping also closes the sender connection. Complete, internal change and
     * error keep it open, while all other reasons close it. A protocol 2 error closes it anyway. A
     * protocol 2 music session ending with the default reason keeps it open if a dying protocol 2
     * video session exists, e.g. audio torn down while its mirror video is still being replaced.
     */
    private boolean forceStopConnect() {
        boolean forceStopConnect = true;
        if (mFinishReason == FINISH_COMPLETE || mFinishReason == FINISH_INTERNAL_CHANGE || mFinishReason == FINISH_ERROR) {
            forceStopConnect = false;
        }
        if (mPlayInfo.protocol == 2 && mFinishReason == FINISH_ERROR) {
            forceStopConnect = true;
        }
        if (mMusicController != null) {
            if (mFinishReason == FINISH_DEFAULT && mPlayInfo.protocol == 2) {
                if (mBridgeContext.dyingSessions.size() > 0) {
                    Map<String, OutParameters> map = mBridgeContext.dyingSessions;
                    Iterator<Map.Entry<String, OutParameters>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, OutParameters> entry = iterator.next();
                        OutParameters out = entry.getValue();
                        if (out != null) {
                            if (out.protocol == 2 && out.mimeType == OutParameters.MIMETYPE_VIDEO) {
                                forceStopConnect = false;
                                SinkLog.i(TAG, "");
                                break;
                            }
                        }
                    }
                }
            }
        }
        return forceStopConnect;
    }

    /**
     * Hands the cast to the external handler (onCast type 101) once, and only when it is not
     * handled inside and the main ad has ended.
     */
    private void dispatchUrlOutSide() {
        if (!mPlayInfo.handleInside) {
            if (!isMainADEnd) {
                SinkLog.w(TAG, "dispatchUrlOutSide ignore, main ad not end");
            } else {
                SinkLog.i(TAG, "dispatchUrlOutSide dispatch outSide " + isDispatchedOutSide + "  " + this);
                if (isDispatchedOutSide) {
                    SinkLog.i(TAG, "dispatchUrlOutSide ignore, already dispatched");
                } else {
                    isDispatchedOutSide = true;
                    ServerTaskManager.getInstance().onCast(0, CreateUtils.createCastInfo(mPlayInfo, 101));
                }
            }
        }
    }

    /**
     * Routes keys in priority order. A mirror controller sees every non-MENU key unless the
     * settings fragment is visible, without consuming it. A visible settings fragment gets the
     * next chance. Otherwise ads, music, photo and tip view are tried in turn, then the built-in
     * MENU, DOWN, BACK, UP and INFO actions on key-up. Anything unhandled goes to
     * Custom.handleKeyEvent.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (mMediaController != null) {
            if (mMediaController instanceof MirrorControllerView) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
                    if (mMirrorSetFragment == null || !mMirrorSetFragment.isVisible()) {
                        mMediaController.handleKeyEvent(event);
                    }
                }
            }
        }
        // With the rotate animation active, HOME key-up finishes the screen, and the key still
        // continues through the chain.
        if (mVideoView != null && BuUtils.isSupportTCLAnimation(mVideoView.getRotateType(), mPlayInfo)) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                SinkLog.i(TAG, "handleKeyEvent,tcl rotate press home key");
                finish();
            }
        }
        // When the fragment is showing but does not consume the key, the ad, music, photo, tip and
        // built-in handlers are all skipped.
        if (mMirrorSetFragment != null && (mMirrorSetFragment.isVisible() || mMirrorSetFragment.isShow())) {
            if (mMirrorSetFragment.dispatchKeyEvent(event)) {
                SinkLog.i(TAG, "handleKeyEvent mMirrorSetFragment");
                return true;
            }
        } else {
            // USB show type 2 keeps ads from taking keys.
            int showUsbType = UsbRightsManager.getInstance().getUsbShowType(mPlayInfo);
            if (showUsbType != 2) {
                if (mADProcessor != null && mADProcessor.handleKeyEvent(event)) {
                    SinkLog.i(TAG, "handleKeyEvent mADProcessor");
                    return true;
                }
            }
            if (mMusicController != null && mMusicController.isShown()) {
                if (mMusicController.handleKeyEvent(event)) {
                    SinkLog.i(TAG, "handleKeyEvent mMusicController");
                    return true;
                }
            }
            if (mPhotoView != null) {
                if (mPhotoView.handleKeyEvent(event)) {
                    return true;
                }
            }
            if (mMirrorTipView != null) {
                if (mMirrorTipView.handleKeyEvent(event)) {
                    return true;
                }
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // MENU always opens settings; DPAD_DOWN does so only for non-mirror casts, which
                // leaves it free for volume on mirror.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                        || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && mPlayInfo.castType != OutParameters.CAST_TYPE_MIRROR)) {

                    // Mirror in landscape on rotate-screen devices swallows the key without
                    // opening the menu.
                    if (mVideoView != null && mVideoView.isLandScape() && mPlayInfo != null
                            && mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && BuUtils.isTclRotateScreen()) {
                        SinkLog.i(TAG, "tcl rotate,mirror landscape dismiss menu");
                        return true;
                    }
                    showMenu();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Second back press within 2 s. With no player, photo or music view, only an
                    // ad can be on screen, so the reason is FINISH_USER_INTERRUPT_IN_AD; otherwise
                    // it is a user interrupt, and the post-roll ad is allowed.
                    if (System.currentTimeMillis() - mLastBackTime < 2000) {
                        if (mVideoView == null && mPhotoView == null && mMusicController == null) {
                            SinkLog.i(TAG, "onBack mVideoView:" + mVideoView);
                            mFinishReason = FINISH_USER_INTERRUPT_IN_AD;
                        } else {
                            mFinishReason = FINISH_USER_INTERRUPT;
                            canShowVideoPostAD();
                        }
                        finish();
                        return true;
                    }
                    // The first back press closes an open monitor view instead of starting the
                    // exit countdown.
                    if (mMirrorTipView != null) {
                        if (mMirrorTipView.dismissMonitorView()) {
                            return true;
                        }
                    }
                    // The toast is rotated to match the displayed content, so it reads upright on
                    // rotated surfaces.
                    int rotation = 0;
                    if (mVideoView != null) {
                        rotation = mVideoView.getSurfaceRotation();
                    } else if (mPhotoView != null) {
                        rotation = mPhotoView.getImageRotation();
                    }
                    LeboToast.show(mActivity.getApplicationContext(), Resource.getString("back_exit"), LeboToast.LENGTH_LONG, rotation);
                    mLastBackTime = System.currentTimeMillis();

                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    // These volume keys apply only on devices matched by Feature.isEvizen, and
                    // only when DPAD_DOWN was not already used for the menu.
                    if (Feature.isEvizen(mActivity)) {
                        VolumeControl.getInstance().raiseVolume();
                        return true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (Feature.isEvizen(mActivity)) {
                        VolumeControl.getInstance().lowerVolume();
                        return true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
                    scaleGL();
                }
            }
        }
        return Custom.handleKeyEvent(mActivity, event);
    }

    /**
     * Only on the matching channel: each call grows the render zoom by 0.12 and wraps to 1.0 once
     * the value passes 1.48. The toast shows the step count, (scale − 1) / 0.12, e.g. 1.12 shows
     * 1.
     */
    private void scaleGL() {
        if (Channel.isBOE_HUAPING()) {
            mRenderScale += 0.12;
            if (mRenderScale > 1.48) {
                mRenderScale = 1.0;
            }
            if (mRenderScale > 1) {
                LeboToast.show(mActivity, "镜像放大" + (int) ((mRenderScale - 1) / 0.12), LeboToast.LENGTH_SHORT);
            }
            mVideoView.scaleGLRender(mRenderScale);
        }
    }

    /**
     * Releases every session resource once. It clears pending messages, broadcasts surface
     * destruction for mirror, dispatches the stop status and releases the photo, ad, control,
     * danmaku, tip, decryption, ad-request, timer, menu and music parts. Stop data is reported
     * only when the cast is handled inside.
     */
    public void release() {
        SinkLog.i(TAG, "release " + isReleased);
        if (!isReleased) {
            isReleased = true;
            isLogoByServer = false;
            removeTemRights();
            // WHAT_SHOW_VIDEO_POST is cleared separately by cancelTimePlayTime below.
            mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
            mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
            mHandler.removeMessages(WHAT_LOAD_AD);
            mHandler.removeMessages(WHAT_DELAY_FINISH);
            mHandler.removeMessages(WHAT_INIT);
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                sendDestroySurfaceViewMsg();
            }
            SinkLog.i(TAG, "release status callback TYPE_STOP video");
            // Runs before the parts are released, so the stop code reflects the current
            // mFinishReason.
            dispatchStopStatus();
            if (mPhotoView != null) {
                mPhotoView.release();
                mPhotoView = null;
            }
            // The ad singleton is released along with this instance, so the next init gets a new
            // one.
            if (mADProcessor != null) {
                mADProcessor.release();
                mADProcessor = null;
                ADProcessor.releaseInstance();
            }
            ControlManager.getInstance().release();
            if (mParser != null) {
                mParser.setDanmakuReceiveListener(null);
                mParser = null;
            }
            if (mDanmakuController != null) {
                mDanmakuController.release();
                mDanmakuController = null;
            }
            if (mMirrorTipView != null) {
                mMirrorTipView.release();
                mMirrorTipView = null;
            }
            if (mDecryptAsyncTask != null) {
                mDecryptAsyncTask.cancel(true);
                mDecryptAsyncTask = null;
            }
            VideoPatchADRequest.release();
            VideoPostADRequest.release();
            cancelTimePlayTime();
            mMirrorsetContainer = null;
            dismissMenu();
            releaseMusic();
            // Mirror audio skips stop reporting. For the rest, it happens only when handled
            // inside, because an outside handler owns the cast after dispatch.
            if (mPlayInfo.castType != OutParameters.CAST_TYPE_MIRROR || mPlayInfo.mimeType != OutParameters.MIMETYPE_AUDIO) {
                if (mPlayInfo != null && mPlayInfo.handleInside) {
                    reportStopEvent();
                    StatusDispatcher statusDispatcher = StatusDispatcher.getInstance();
                    if (statusDispatcher != null && mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                        // Reads the stored stop reason for mirror sessions; the returned value is
                        // not used here.
                        statusDispatcher.getStopReason(mPlayInfo.sessionID);
                    }
                } else {
                    SinkLog.i(TAG, "release stop ignore,dispatch url outside");
                }
            }
        }
    }

    /**
     * Maps the finish reason to a stop code: user interrupt 102, complete, error, server 104, and
     * back key during an ad. Internal change, protocol interrupt and default leave the code unset,
     * so a reason stored elsewhere stays. dispatchStop runs in every case.
     */
    private void dispatchStopStatus() {
        int stopReason = -1;
        switch (mFinishReason) {
            case FINISH_USER_INTERRUPT:
                SinkLog.i(TAG, "release StopReason: STOP_USEREXIT");
                stopReason = 102;
                break;
            case FINISH_COMPLETE:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_COMPLETE");
                stopReason = StatusDispatcher.STOP_BY_PLAYER_COMPLETE;
                break;
            case FINISH_ERROR:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_ERROR");
                stopReason = StatusDispatcher.STOP_BY_PLAYER_ERROR;
                break;
            case FINISH_BY_SERVER:
                SinkLog.i(TAG, "release StopReason: STOP_BY_SERVER");
                stopReason = 104;
                break;
            case FINISH_USER_INTERRUPT_IN_AD:
                SinkLog.i(TAG, "release StopReason: STOP_BY_BACKKEY_IN_AD");
                stopReason = StatusDispatcher.STOP_BY_BACKKEY_IN_AD;
                break;
            case FINISH_INTERNAL_CHANGE:
            case FINISH_PROTOCOL_INTERRUPT:
            case FINISH_DEFAULT:
            default:
                break;
        }
        SinkLog.i(TAG, "dispatchStopStatus mStopReason : " + stopReason);
        if (stopReason != -1 && mPlayInfo != null) {
            StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, stopReason);
            StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
        }
        StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
    }

    /**
     * Cancels the pending finish scheduled after completion, e.g. when the next playlist item
     * takes over.
     */
    public void cancelDelayFinish() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_FINISH);
        }
    }

    /**
     * The connection is kept only on an internal change; every other reason releases with force.
     */
    public void releaseMusic() {
        if (mMusicController != null) {
            SinkLog.i(TAG, "releaseMusic mFinishReason: " + mFinishReason);
            if (mFinishReason == FINISH_INTERNAL_CHANGE) {
                mMusicController.release(false);
            } else {
                mMusicController.release(true);
            }
        }
    }

    /**
     * When no positive stop reason is stored (below 1), records an internal change before
     * dispatching, so a photo replaced by another cast is not reported as a user or error stop.
     */
    public void releasePhoto() {
        if (mPhotoView != null) {
            SinkLog.i(TAG, "releasePhoto mFinishReason: " + mFinishReason);
            if (mPlayInfo != null && StatusDispatcher.getInstance().getStopReason(mPlayInfo.sessionID) < 1) {
                SinkLog.i(TAG, "releasePhoto stopReson: " + StatusDispatcher.getInstance().getStopReason(mPlayInfo.sessionID));
                StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, StatusDispatcher.STOP_BY_INTERNAL_CHANGE);
                StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
            }
            dispatchStopStatus();
            mPhotoView.release();
        }
    }

    /**
     * Bandwidth figures are read before the estimator is released; without one, both stay 0. The
     * mirror heartbeat is closed for mirror video before the end report.
     */
    private void reportStopEvent() {
        SinkLog.i(TAG, "reportStopEvent");
        long maxBandWidth = 0;
        long avgBandWidth = 0;
        if (mBandWidth != null) {
            maxBandWidth = mBandWidth.getMaxBandWidth();
            avgBandWidth = mBandWidth.getAvgBandWidth();
            mBandWidth.release();
        }
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            if (mMirrorHeart != null) {
                mMirrorHeart.closeReport();
            }
        }
        reportEnd(avgBandWidth, maxBandWidth);
    }

    /**
     * The broadcast action name must match the receiver that destroys the mirror surface.
     */
    public void sendDestroySurfaceViewMsg() {
        SinkLog.i(TAG, "sendDestroySurfaceViewMsg");
        Intent i = new Intent("com.hpplay.happyplay.aw.destorysurfaceview");
        ComponentTrigger.sendBroadcast(mActivity, i);
    }

    /**
     * Stops the video side: resets the playback rate where supported, stops the server for
     * protocol 103, detaches danmaku and stops the player. It clears the audio status and render
     * model for mirror or video casts and cancels the timeouts and fps loop.
     */
    public void stopVideo() {
        if (PlayerRate.isSystemSupport()) {
            SinkLog.i(TAG, "stop, reset player rate!");
            PlayerRate.resetSpeed();
        }
        if (mPlayInfo.protocol == 103) {
            YoumeEntrance.getInstance().stopServer();
        }
        if (mVideoView != null) {
            mVideoView.setDanmakuController(null);
            mVideoView.stop();
        }
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR || mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            Session.getInstance().mAudioPlayerStatus = 0;
            Feature.setMstarRenderModel(0);
        }
        mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
        mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
        mHandler.removeCallbacks(updateFpsRunnable);
    }

    /**
     * Sets the entity's flag to allow the post-roll ad; it is skipped when the entity or play info
     * is missing.
     */
    public void canShowVideoPostAD() {
        if (mBusinessEntity != null && mPlayInfo != null) {
            mBusinessEntity.setCanShowVideoPostAD(true);
        } else {
            SinkLog.i(TAG, "canShowVideoPostAD false,value is invalid");
        }
    }

    /**
     * Asks the entity to finish only once; later calls only log.
     */
    public void finish() {
        SinkLog.i(TAG, "finish " + isFinished);
        if (!isFinished) {
            isFinished = true;
            mBusinessEntity.finish();
        }
    }

    /**
     * Sends one stop or completion to the active control; later calls only log. Completion inside
     * a playlist uses the playlist variant. With no active control nothing is sent, but the flag
     * is still set.
     */
    public void sendStop(boolean complete, boolean forceStopConnect) {
        if (isSendStop) {
            SinkLog.w(TAG, "sendStop ignore, already send");
        } else {
            SinkLog.i(TAG, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
            isSendStop = true;
            if (mBridgeContext.activeControl != null) {
                if (complete) {
                    if (isPlayListComplete) {
                        mBridgeContext.activeControl.completeFromPlayList(mPlayInfo.getKey());
                    } else {
                        mBridgeContext.activeControl.complete(mPlayInfo.getKey());
                    }
                } else {
                    mBridgeContext.activeControl.stop(mPlayInfo.getKey(), forceStopConnect);
                }
            }
        }
    }

    /**
     * Handles a URL video failure once per player build, since initVideoPlayer resets the guard.
     * It reports the failure, shows the toast matching the code (timeout, unsupported format or
     * generic), sets FINISH_ERROR and finishes.
     */
    private void makeVideoError(String reason) {
        if (!isMakeVideoError) {
            isMakeVideoError = true;
            reportVideoFailed(reason);
            if ("100103002".equals(reason)) {
                LeboToast.show(mActivity, Resource.getString("loading_timeout"), LeboToast.LENGTH_LONG);
            } else if ("100103003".equals(reason)) {
                LeboToast.show(mActivity, Resource.getString("KEY_video_format_not_support"), LeboToast.LENGTH_LONG);
            } else {
                LeboToast.show(mActivity, Resource.getString("video_play_error"), LeboToast.LENGTH_LONG);
            }
            mFinishReason = FINISH_ERROR;
            finish();
        }
    }

    /**
     * Mirror failure: extra == 1 is treated as non-fatal and only logged. Otherwise it reports the
     * failure, shows a toast chosen by code, sets FINISH_ERROR and finishes. Codes outside the
     * listed pairs show a toast only if no mirror frame size has been seen yet.
     */
    private void makeMirrorError(String error, int extra) {
        if (extra == 1) {
            SinkLog.w(TAG, "maybe error, just print " + error);
        } else {
            reportVideoFailed(error);
            if (!TextUtils.isEmpty(error)) {
                if (error.equals("100102002") || error.equals("100102003")) {
                    LeboToast.show(mActivity, Resource.getString("mirror_play_unsupport"), LeboToast.LENGTH_LONG);
                } else if (error.equals("100102001") || error.equals("100102004")) {
                    LeboToast.show(mActivity, Resource.getString("mirror_play_error"), LeboToast.LENGTH_LONG);
                } else if (!isMirrorSuccess) {
                    if ("100102005".equals(error)) {
                        LeboToast.show(mActivity, Resource.getString("KEY_mirror_loading_failed"), LeboToast.LENGTH_LONG);
                    } else {
                        LeboToast.show(mActivity, Resource.getString("mirror_play_error"), LeboToast.LENGTH_LONG);
                    }
                }
            }
            mFinishReason = FINISH_ERROR;
            finish();
        }
    }

    /**
     * Gives focus back to the player unless the harass view is showing.
     */
    public void makeFocus() {
        if (mVideoView != null) {
            BusinessEntity entity = UILife.getInstance().getUIEntry();
            if (entity != null && entity.isHarassViewShowing()) {
                SinkLog.i(TAG, "makeFocus harass view is showing, ignore request focus");
            } else {
                mVideoView.requestFocus();
            }
        }
    }

    public AbsPlayerView getVideoMediaPlayer() {
        return mVideoView;
    }

    /**
     * -1 when no video player exists (photo, music, ad-only or mirror error paths).
     */
    public int getPlayerType() {
        return mVideoView == null ? -1 : mVideoView.getPlayerType();
    }

    public int getLagCount() {

        return mVideoView == null ? -1 : mVideoView.getLagCount();
    }

    /**
     * First playable moment. It cancels loading timeouts, reports URL success and registers cast
     * control with the duration. It starts the post-roll timer and, for URL video, loads ads,
     * refreshes track menus and applies the chosen audio track.
     */
    IPlayer.OnPreparedListener mOnPreparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer mp) {
            SinkLog.i(TAG, "onPreparedListener onPrepared performance");
            int width = mp.getVideoWidth();
            int height = mp.getVideoHeight();
            mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
            mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                reportVideoSuccess(width, height);
            }
            // getDuration is passed as reported by the player; for live or mirror streams it may
            // be 0 or negative.
            requestCastControl(mp.getDuration());
            startTimePlayTime();
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                mHandler.sendEmptyMessage(WHAT_LOAD_AD);
                updateMenuTrack();
                // Reapplies the track chosen before a reopen; -1 means no choice was made.
                if (mVideoView != null) {
                    mVideoView.selectTrack(mSelectAudioTrackIndex);
                }
            }
            Custom.show4KVideoDialog(mActivity, width, height);
            if (mVideoFixer != null && mVideoView != null) {
                mVideoFixer.fix(mVideoView.getLelinkPlayer(), width, height);
            }
            // The slow-network toast is shown once per session, for mirror video when the network
            // type is 1.
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO
                    && NetworkUtils.getNetType(getContext()) == 1
                    && !Session.getInstance().mShowedSlowNetToast) {
                Session.getInstance().mShowedSlowNetToast = true;
                LeboToast.showOnlyLebo(mActivity, Resource.getString("KEY_slow_mirror_network"), LeboToast.LENGTH_LONG);
            }
            // For mirror video, the server-controlled logo is hidden 5 s after preparation.
            if (isHisenseMirrorVideo()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLogo();
                    }
                }, 5 * 1000);
            }
        }
    };
    /**
     * Fires per size change. A positive size on mirror video marks success, reports it once,
     * reports an alive event when the size changes after the first, and sets the logo by
     * orientation. URL video refits through the fixer. Every change is sent to the server (type
     * 103), and the first-frame cover is dismissed.
     */
    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IPlayer mp, int width, int height) {
            mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
            mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
            sizeChangeCount++;
            SinkLog.i(TAG, "onVideoSizeChangedListener onVideoSizeChanged performance " + width + "/" + height + "  " + sizeChangeCount);
            // A new size may need the dynamic surface again, so the fps loop may show it once
            // more.
            isUpdateDynamicSurface = false;
            if (mMirrorHeart != null) {
                mMirrorHeart.setResolution(width, height);
            }
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                if (width > 0 && height > 0) {
                    isMirrorSuccess = true;
                    if (!isReportSuccess) {
                        reportVideoSuccess(width, height);
                    }
                    // Zero means no size seen yet; only a real change afterwards, e.g. 1080x1920
                    // to 1920x1080, triggers the alive report with flag 1.
                    if (tempDisplayWidth == 0 || tempDisplayHeight == 0) {
                        tempDisplayWidth = width;
                        tempDisplayHeight = height;
                    } else if (tempDisplayWidth != width || tempDisplayHeight != height) {
                        tempDisplayWidth = width;
                        tempDisplayHeight = height;
                        if (mPlayInfo.protocol == 103) {
                            String roomID = YoumeEntrance.getInstance().getRoomID();
                            SinkDataReport.getInstance().onYimMirrorAlive(mPlayInfo, mBandWidth, mLagTimes, tempDisplayWidth, tempDisplayHeight, mMirrorHeart.addIndex(), roomID, 1);
                        } else {
                            SinkDataReport.getInstance().onMirrorAlive(mPlayInfo, mBandWidth, mLagTimes, tempDisplayWidth, tempDisplayHeight, mMirrorHeart.addIndex(), 1);
                        }
                    }
                    // Unless the preference hides it, landscape frames (width > height) hide the
                    // server logo and portrait frames show it.
                    if (!BuPreference.getMirrorLogoHide()) {
                        if (width > height) {
                            hideLogo();
                        } else {
                            showLogo();
                        }
                    }
                    // A decoder fix that led to a decoded frame is saved for the device, then the
                    // fixer is released.
                    MirrorFixer mirrorFixer = MirrorFixer.getInstance();
                    if (mirrorFixer != null) {
                        boolean fixed = mirrorFixer.isFixed(mPlayInfo);
                        if (fixed) {
                            mirrorFixer.saveFixedDevice(mPlayInfo);
                        }
                        MirrorFixer.release();
                    }

                }
                // The loop starts only on the first callback, even if that first size is zero.
                // Later changes leave the running loop alone.
                if (sizeChangeCount == 1) {
                    mHandler.removeCallbacks(updateFpsRunnable);
                    mHandler.post(updateFpsRunnable);
                }
            }
            if (mVideoFixer != null) {
                mVideoFixer.reset();
                mVideoFixer.fix(mVideoView.getLelinkPlayer(), width, height);
            }
            if (mMirrorTipView != null) {
                mMirrorTipView.setDisplay(width, height);
            }
            final CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, 103);
            castInfo.sizeInfo = new CastInfo.SizeInfo();
            castInfo.sizeInfo.width = width;
            castInfo.sizeInfo.height = height;
            SinkLog.i(TAG, "notifySizeChanged " + castInfo.sizeInfo.width + "/" + castInfo.sizeInfo.height);
            ServerTaskManager.getInstance().onCast(0, castInfo);
            try {
                if (UILife.getInstance().getUIEntry() != null) {
                    UILife.getInstance().getUIEntry().dismissVideoFirstFrame();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // After a size change in picture-in-picture (API 26+), the UI entry is told again to
            // use PiP layout.
            if (Build.VERSION.SDK_INT >= 26) {
                if (mActivity.isInPictureInPictureMode()) {
                    UILife.getInstance().enterPicInPic();
                }
            }
        }
    };
    /**
     * Timeouts no longer apply once an error arrives. Mirror and URL errors are turned into codes
     * by separate formatters; returning false leaves the player's default error handling in place.
     */
    IPlayer.OnErrorListener mOnErrorListener = new IPlayer.OnErrorListener() {
        @Override
        public boolean onError(IPlayer mp, int what, int extra) {
            SinkLog.i(TAG, "onError");
            mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
            mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                String error = ErrorFormat.formatMirrorError(what);
                makeMirrorError(error, extra);
            } else {
                String error = ErrorFormat.formatVideoError(what, extra);
                makeVideoError(error);
            }
            return false;
        }
    };
    /**
     * On completion, a next playlist item that has a UI entry to show it replaces this cast:
     * stopCast runs with the playlist flag and the next item plays. The screen finishes after 3 s
     * if play fails. Without a next item, the post-roll ad is allowed, the cast stops and the
     * screen finishes after 3 s.
     */
    IPlayer.OnCompletionListener mOnCompletionListener = new IPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IPlayer mp) {
            mFinishReason = FINISH_COMPLETE;
            OutParameters playInfo = DramaUtil.getNextPlayInfo();
            if (playInfo != null && UILife.getInstance().getUIEntry() != null) {
                isPlayListComplete = true;
                // stopCast runs before DramaUtil.play, so the completion for this key is sent
                // before the next item starts.
                stopCast();

                if (!DramaUtil.play(playInfo)) {
                    mHandler.sendEmptyMessageDelayed(WHAT_DELAY_FINISH, DELAY_FINISH);
                }
            } else {
                isPlayListComplete = false;
                canShowVideoPostAD();
                stopCast();
                mHandler.sendEmptyMessageDelayed(WHAT_DELAY_FINISH, DELAY_FINISH);
            }
        }
    };
    /**
     * Mirror info events feed the lag, first-decode and decode-lag figures. A decode failure on
     * protocol 6 mirror video tries MirrorFixer, and mirror error 100102004 follows if it cannot
     * fix. For URL playback, event 910 on player type 2 asks the video fixer to apply its fix,
     * except on the excluded device.
     */
    IPlayer.OnInfoListener mOnInfoListener = new IPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IPlayer mp, int what, int extra) {
            if (mPlayInfo != null) {
                if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                    if (what == MirrorPlayer.MEDIA_INFO_LAG) {
                        // Only lags above 200 count toward the heartbeat and the mLagTimes sent
                        // with alive reports; every lag still reaches the tip view and listener.
                        if (mMirrorHeart != null && extra > 200) {
                            mMirrorHeart.addLagTime();
                            mLagTimes++;
                        }
                        if (mMirrorTipView != null) {
                            mMirrorTipView.netLag(extra);
                        }
                        if (mSession.mIFpsListener != null) {
                            mSession.mIFpsListener.onNetDelay(extra);
                        }
                    } else if (what == MirrorPlayer.MEDIA_INFO_FIRST_DECODE) {
                        SinkDataReport.getInstance().onMirrorDecodeFirst(mPlayInfo, extra);
                    } else if (what == MirrorPlayer.MEDIA_DECODE_LAG) {
                        if (mMirrorTipView != null) {
                            mMirrorTipView.decodeLag(extra);
                        }
                    } else if (what == MirrorPlayer.MEDIA_INFO_DECODE_FAILED && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO
                            && mPlayInfo.protocol == 6) {
                        MirrorFixer mirrorFixer = MirrorFixer.getInstance();
                        if (mirrorFixer == null) {
                            mirrorFixer = MirrorFixer.initInstance();
                        }
                        boolean fix = mirrorFixer.fixMirror(mPlayInfo);
                        if (fix) {
                            mirrorFixer.sendFixMsg(mActivity, mPlayInfo);
                        } else {
                            makeMirrorError("100102004", -1);
                            MirrorFixer.release();
                        }
                    }
                } else {
                    if (what == 910) {
                        int playerType = getPlayerType();
                        if (playerType == 2) {
                            if (Feature.isXgimi368(mActivity)) {
                                SinkLog.w(TAG, "xgimi368 device,decode error");
                            } else if (mVideoFixer != null) {
                                mVideoFixer.fixIjk();
                            }
                        }
                    }
                }
            }
            return false;
        }
    };
    /**
     * Ad callbacks. adType 1000 marks the main ad callback; other values are sub-ad callbacks and
     * are ignored, except -1, which onADEnd also accepts.
     */
    private IADCallback mADCallback = new IADCallback() {
        @Override
        public void onADLoad(ProcessDataReport processor, int adType) {
            // Notifies the server that an ad loaded (cast info type 105).
            CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, 105);
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }

        @Override
        public void onADStart(ProcessDataReport processor, int adType) {
            // When the back ad starts over URL video that is playing, the video is paused, and the
            // ad remembers this so onADEnd can resume it.
            if (adType == 1000) {
                if (processor instanceof ProcessBackAD) {
                    ProcessBackAD backAD = (ProcessBackAD) processor;
                    if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO && mVideoView != null && mVideoView.isPlaying()) {
                        backAD.setPreVideoPause(true);
                        mVideoView.pause();
                    } else {
                        backAD.setPreVideoPause(false);
                    }
                }
            } else {
                SinkLog.i(TAG, "onADStart sub ad callback,ignore");
            }
        }

        @Override
        public void onADEnd(ProcessDataReport processor, int adType) {
            SinkLog.i(TAG, "onADEnd");
            if (adType == 1000 || adType == -1) {
                // Patch-ad end starts the real playback. Inside handling notifies the server (type
                // 106) and builds the player, logo and menu. Outside handling marks the main ad
                // ended and finishes, so dispatchUrlOutSide can hand the URL over. Nothing happens
                // after release.
                if (processor instanceof ProcessVideoPatchAD) {
                    if (isReleased) {
                        SinkLog.i(TAG, "onADEnd ignore, activity already released");
                    } else {
                        if (mPlayInfo.handleInside) {
                            CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, 106);
                            ServerTaskManager.getInstance().onCast(0, castInfo);
                            initVideo();
                            initLogoView();
                            initMenuView();
                        } else {
                            isMainADEnd = true;
                            finish();
                        }
                    }
                } else if (processor instanceof ProcessBackAD) {
                    // -1 means there was no back ad to dismiss.
                    if (adType == -1) {
                        SinkLog.i(TAG, "onADEnd none back ad callback ignore");
                    } else {
                        ProcessBackAD backAD = (ProcessBackAD) processor;
                        int status = backAD.getDismissStatus();
                        // Dismiss status 1 means the user quit from the back ad, so the whole cast
                        // ends as a user interrupt. Otherwise URL video gets focus back and
                        // resumes only if the ad had paused it.
                        if (status == 1) {
                            mFinishReason = FINISH_USER_INTERRUPT;
                            finish();
                        } else if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO && mVideoView != null) {
                            mVideoView.requestFocus();
                            if (backAD.isPreVideoPause()) {
                                mVideoView.start();
                            }
                        } else {
                            SinkLog.i(TAG, "dismiss status:" + status + " do nothing");
                        }
                    }
                } else {
                    SinkLog.i(TAG, "onADEnd other processor " + processor.getClass().getSimpleName());
                }
            } else {
                SinkLog.i(TAG, "onADEnd sub ad callback,ignore");
            }
        }
    };

    public PhotoView getPhotoView() {
        return mPhotoView;
    }

    public MusicPlayController getMusicController() {
        return mMusicController;
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    public MirrorTipView getMirrorTipView() {
        return mMirrorTipView;
    }

    public int snapShot() {
        return mVideoView != null ? mVideoView.snapShot() : -1;
    }

    /**
     * Settings changes that need a new player reopen at the current position, so playback
     * continues where it was.
     */
    private PlayerSetFragment.OnChangePlayerListener mPlayerChangeListener = new PlayerSetFragment.OnChangePlayerListener() {
        @Override
        public void onChangePlayerType() {
            if (mVideoView != null) {
                mVideoView.reopen(mVideoView.getCurrentPosition());
            }
        }

        @Override
        public void onChangeVideoSurfaceDecoderType() {
            if (mVideoView != null) {
                mVideoView.reopen(mVideoView.getCurrentPosition());
            }
        }

        @Override
        public void onChangeAudioTrack(int trackIndex) {
            selectTrack(trackIndex);
        }

        // The decoder choice is stored on the play info; decoder 2 is also passed to reopen
        // explicitly.
        @Override
        public void onChangeVideoDecoderType(int decoder) {
            if (mPlayInfo != null) {
                mPlayInfo.videoDecoder = decoder;
                if (decoder == 2) {
                    mVideoView.reopen(mVideoView.getCurrentPosition(), 2);
                } else {
                    mVideoView.reopen(mVideoView.getCurrentPosition());
                }
            }
        }
    };

    /**
     * Status 4 closes an open settings fragment by popping the back stack, then the status is
     * forwarded to the video and music views.
     */
    public void updateUI(int status) {
        if (status == 4 && mMirrorSetFragment != null && mMirrorSetFragment.isAdded()) {
            try {
                mActivity.getFragmentManager().popBackStack();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (mVideoView != null) {
            mVideoView.updateUI(status);
        }
        if (mMusicController != null) {
            mMusicController.updateUI(status);
        }
    }

    public void updateDisplayMode(int displayMode) {
        if (mVideoView != null) {
            mVideoView.updateDisplayMode(displayMode);
        }
    }

    public void updateShowProgress(int show) {
        if (mMediaController != null) {
            mMediaController.updateShowProgress(show);
        }
    }

    /**
     * Stores a position sent for this cast. The key matches exactly or as a substring of the
     * current key, e.g. "abc" matches "xabcx".
     */
    public void updatePosition(String key, int position) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "updatePosition mPlayInfo is null");
        } else {
            SinkLog.i(TAG, "updatePosition key: " + key + " position: " + position + " mPlayInfo.getKey():" + mPlayInfo.getKey());
            if (TextUtils.equals(mPlayInfo.getKey(), key) || mPlayInfo.getKey().contains(key)) {
                mPlayInfo.position = position;
            }
        }
    }

    /**
     * Posts to the UI thread, so callers may be on any thread. It reparses the media assets and
     * refreshes the music UI.
     */
    public void updateMediaAssets() {
        if (mPlayInfo != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaAssetsParser.parserMediaAssets(mActivity, mPlayInfo);
                    if (mMusicController != null) {
                        mMusicController.updateMediaAssetsUI(mPlayInfo);
                    }
                }
            });
        }
    }

    /**
     * 0 when there is no position reader: mirror casts, photo or music, or after reportEnd has
     * cleared it.
     */
    public int getLastVideoPosition() {
        return mVideoPositionReader == null ? 0 : mVideoPositionReader.getLastPosition();
    }

    /**
     * Updates both the mirror tip view and the entity's pin-code display.
     */
    public void updatePinCode(String pinCode) {
        if (mMirrorTipView != null) {
            mMirrorTipView.updatePinCode(pinCode);
        }
        if (mBusinessEntity != null && mPlayInfo != null) {
            mBusinessEntity.updatePinCode(pinCode);
        } else {
            SinkLog.i(TAG, "updatePinCode false,value is invalid");
        }
    }

    /**
     * Returns -1 for audio, a missing view or a missing play info; otherwise returns the view's
     * own result.
     */
    public int rotate(RotateBean bean) {
        int result = -1;
        if (mPlayInfo != null) {
            switch (mPlayInfo.mimeType) {
                case OutParameters.MIMETYPE_VIDEO:
                    if (mVideoView == null) {
                        SinkLog.w(TAG, "rotate ignore");
                    } else {
                        result = mVideoView.rotateVideo(bean.direction, bean.duration);
                    }
                    break;
                case OutParameters.MIMETYPE_IMAGE:
                    if (mPhotoView == null) {
                        SinkLog.w(TAG, "rotate ignore");
                    } else {
                        result = mPhotoView.rotate(bean.direction, bean.duration);
                    }
                    break;
                case OutParameters.MIMETYPE_AUDIO:
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Same dispatch rules as rotate: video uses the scale animation, photo its own scale, and
     * anything else returns -1.
     */
    public int scale(ScaleBean bean) {
        int result = -1;
        if (mPlayInfo != null) {
            switch (mPlayInfo.mimeType) {
                case OutParameters.MIMETYPE_VIDEO:
                    if (mVideoView == null) {
                        SinkLog.w(TAG, "scale ignore");
                    } else {
                        result = mVideoView.scaleAnimation(bean.scale);
                    }
                    break;
                case OutParameters.MIMETYPE_IMAGE:
                    if (mPhotoView == null) {
                        SinkLog.w(TAG, "scale ignore");
                    } else {
                        result = mPhotoView.scale(bean.scale);
                    }
                    break;
                case OutParameters.MIMETYPE_AUDIO:
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * The flag stops repeat mirror success reports, suppresses later URL failure reports and
     * decides the log upload in onDestroy.
     */
    private void reportVideoSuccess(int width, int height) {
        isReportSuccess = true;
        CastDataReport.reportVideoSuccess(mReportBean, width, height);
    }

    /**
     * A URL failure after reported success is not reported; mirror failures are always reported.
     */
    private void reportVideoFailed(String reason) {
        if (mPlayInfo != null && mPlayInfo.castType == OutParameters.CAST_TYPE_URL && isReportSuccess) {
            SinkLog.i(TAG, "reportVideoFailed ignore, reason is reported success");
        } else {
            CastDataReport.reportVideoFailed(mReportBean, reason);
        }
    }

    /**
     * Sends the end report for video only. Position and duration come from the position reader, or
     * -1 without one. Mirror sessions add the calculator's delay figures; others send the player's
     * lag count. The reader is cleared afterwards, so a second call reports -1.
     */
    private void reportEnd(long avgBandWidth, long maxBandWidth) {
        SinkLog.i(TAG, "reportEnd " + mReportBean);
        if (mReportBean != null) {
            switch (mReportBean.mimeType) {
                case OutParameters.MIMETYPE_VIDEO:
                    int position = -1;
                    int duration = -1;
                    if (mVideoPositionReader != null) {
                        position = mVideoPositionReader.getLastPosition();
                        duration = mVideoPositionReader.getDuration();
                    }
                    SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO " + position + "/" + duration + "  " + mVideoPositionReader);
                    if (mMirrorCalculator != null) {
                        CastDataReport.reportVideoEnd(mReportBean, mMirrorCalculator.getMaxNetDelay(),
                                mMirrorCalculator.getMaxDecodeDelay(), mMirrorCalculator.getAvgDecodeDelay(),
                                avgBandWidth, maxBandWidth, position, duration, -1);
                        mMirrorCalculator.stop();
                    } else {
                        CastDataReport.reportVideoEnd(mReportBean, 0, 0,
                                "", avgBandWidth, maxBandWidth, position, duration, getLagCount());
                    }
                    if (mVideoPositionReader != null) {
                        mVideoPositionReader.clearListener();
                        mVideoPositionReader = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a server-controlled logo is exposed; otherwise null.
     */
    public View getLogoView() {
        return mLogoManager != null && isLogoByServer ? mLogoManager.getLogoView() : null;
    }

    /**
     * hideLogo and showLogo act only on the server-controlled logo, leaving a server-timed or
     * fixed logo as it is.
     */
    private void hideLogo() {
        if (mLogoManager != null && isLogoByServer) {
            mLogoManager.hideLogo();
        }
    }

    private void showLogo() {
        if (mLogoManager != null && isLogoByServer) {
            mLogoManager.showLogo();
        }
    }

    public View getMenuView() {
        return mMenuManager == null ? null : mMenuManager.getMenuView();
    }

    public void updateUiByLanguage() {
        if (mLogoManager != null) {
            mLogoManager.updateLanguage();
        }
        if (mMediaController != null) {
            mMediaController.updateUiByLanguage();
        }

        if (mADProcessor != null) {
            mADProcessor.updateUiByLanguage();
        }
    }

    /**
     * One step of the staged loading timeout. It shows the step text in the title, then arms the
     * next stage: after step 1, arg1=2 in 10 s; after any other text, arg1=3 in 30 s, which ends
     * in makeVideoError.
     */
    private void updateTimeoutTitle(String title) {
        if (UILife.getInstance().getTitleView() != null) {
            UILife.getInstance().getTitleView().setText(title);
        }
        mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_TIMEOUT_LOADING;
        if (TextUtils.equals(title, Resource.getString("timeout_loading_step_1"))) {
            msg.arg1 = 2;
            mHandler.sendMessageDelayed(msg, 10 * 1000);
        } else {
            msg.arg1 = 3;
            mHandler.sendMessageDelayed(msg, 30 * 1000);
        }
    }

    public boolean isMoreVideoPostTime() {
        return isMoreVideoPostTime;
    }

    /**
     * True for mirror video casts; false without a play info.
     */
    private boolean isHisenseMirrorVideo() {
        if (mPlayInfo != null) {
            return mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO;
        } else {
            return false;
        }
    }

    /**
     * Shows the low-memory toast at most once, and only for mirror casts.
     */
    public void onLowMemory() {
        SinkLog.i(TAG, "onLowMemory");
        if (!isShowedLowMemoryToast && mPlayInfo != null) {
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                isShowedLowMemoryToast = true;
                LeboToast.showOnlyLebo(mActivity, Resource.getString("KEY_low_memory"), LeboToast.LENGTH_LONG);
            }
        }
    }

    /**
     * 1 when the video fixer reports the current player's stream through isHeavc, else 0. Mirror
     * casts have no fixer and always return 0.
     */
    public int getCodec() {
        return mVideoFixer != null && mVideoFixer.isHeavc(mVideoView.getLelinkPlayer()) ? 1 : 0;
    }

    /**
     * pathAdTime is in seconds, e.g. 30 arms WHAT_SHOW_VIDEO_POST in 30000 ms, which then sets
     * isMoreVideoPostTime. Without a switch bean, no timer is set and the flag stays false.
     */
    private void startTimePlayTime() {
        // 根据后台api设置点播 多久后展示视频后贴广告
        SwitchBean switchBean = Switch.getInstance().getSwitchBean();
        if (null != switchBean) {
            SinkLog.i(TAG, "startTimePlayTime: " + switchBean.pathAdTime * 1000);
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW_VIDEO_POST, switchBean.pathAdTime * 1000);
        }
    }

    /**
     * Cancels the post-roll timer so a released cast cannot set the flag later.
     */
    private void cancelTimePlayTime() {
        if (null != mHandler) {
            if (mHandler.hasMessages(WHAT_SHOW_VIDEO_POST)) {
                SinkLog.i(TAG, "cancelTimePlayTime");
                mHandler.removeMessages(WHAT_SHOW_VIDEO_POST);
            }
        }
    }

    /**
     * Main-looper handler for all delayed work in this class; every message runs on the UI thread.
     * Returning false has no further effect because no handleMessage override exists.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_SET_VIEW:
                    if (mMirrorTipView != null) {
                        mMirrorTipView.hideSetView();
                    }
                    break;
                case WHAT_TIMEOUT_LOADING:
                    // arg1 carries the stage: 1 and 2 advance the title text, and 3 fails with the
                    // loading-timeout code.
                    switch (msg.arg1) {
                        case 1:
                            updateTimeoutTitle(Resource.getString("timeout_loading_step_1"));
                            break;
                        case 2:
                            updateTimeoutTitle(Resource.getString("timeout_loading_step_2"));
                            break;
                        case 3:
                            makeVideoError("100103002");
                            break;
                    }
                    break;
                // The single hard timeout: URL casts fail as a video timeout, while other casts
                // fail as a mirror loading failure.
                case WHAT_TIMEOUT_FINISH:
                    SinkLog.w(TAG, "loading timeout");
                    if (mPlayInfo != null && mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                        makeVideoError("100103002");
                    } else {
                        makeMirrorError("100102005", -1);
                    }
                    break;
                // Loads the back ad and requests the post-roll ad. It is skipped once onDestroy
                // has cleared mActivity or release has dropped the processor.
                case WHAT_LOAD_AD:
                    if (mActivity != null && mADProcessor != null) {
                        mADProcessor.loadBackAD(mActivity, PlayController.this, mPlayInfo);
                        ProcessVideoPostAD.getInstance().requestAD(mPlayInfo);
                    }
                    break;
                case WHAT_INIT:
                    init();
                    break;
                case WHAT_DELAY_FINISH:
                    SinkLog.w(TAG, "WHAT_DELAY_FINISH");
                    finish();
                    break;
                // The decrypted URL is applied only while the UI is still in the created state and
                // the result is non-empty. Otherwise no player is built and no loading timeout was
                // armed.
                case WHAT_URL_DECRYPT:
                    String url = (String) msg.obj;
                    SinkLog.w(TAG, "WHAT_URL_DECRYPT mPlayInfo:" + mPlayInfo);
                    if (UILife.getInstance().getState() == UILife.STATE_CREATED) {
                        if (mPlayInfo != null && !TextUtils.isEmpty(url)) {
                            mPlayInfo.url = url;
                            initVideoPlayer();
                        }
                    }
                    break;
                case WHAT_SHOW_VIDEO_POST:
                    SinkLog.i(TAG, "WHAT_SHOW_VIDEO_POST");
                    isMoreVideoPostTime = true;
                    break;
            }
            return false;
        }
    });

    /**
     * Reports 0 until a track is chosen, matching the player's default track.
     */
    public int getSelectedAudioTrack() {
        return mSelectAudioTrackIndex < 0 ? 0 : mSelectAudioTrackIndex;
    }

    /**
     * Refreshes the open settings fragment after track or playlist changes.
     */
    public void updateMenu() {
        if (mMirrorSetFragment != null && mMirrorSetFragment.isAdded()) {
            mMirrorSetFragment.updateMenu();
        }
    }

    /**
     * Runs on each fps tick. Conference type 0 reads delays every 5th tick, feeds the calculator,
     * stores a net delay between 1 and 60000 ms and notifies the lag callback. Other conference
     * types do this on every tick without the calculator. A delay report goes out every
     * mMirrorReportInterval/1000 ticks, e.g. tick 15 with 15000. The loop then re-posts itself
     * after 1 s.
     */
    private void calculateMirrorDelay(final MirrorPlayer mirrorPlayer) {
        if (Feature.getConferenceType() == 0) {
            if ((mFpsCount % 5) == 0) {
                readMirrorDelay(mirrorPlayer);
                mMirrorCalculator.inputDelay(mMirrorNetDelay, mMirrorDecodeDelay);

                // Zero and negative delays are not stored, and values above 60 s are treated as
                // invalid.
                if (mMirrorNetDelay > 0) {
                    if (mMirrorNetDelay > 60 * 1000) {
                        SinkLog.w(TAG, "invalid net delay " + mMirrorNetDelay);
                    } else {
                        BuPreference.setNetDelay(mMirrorNetDelay);
                    }
                }

                ICastLagCallback castLagCallback = Session.getInstance().mCastLagCallback;
                if (castLagCallback != null) {
                    ICastLagCallback.CastLag castLag = new ICastLagCallback.CastLag();
                    castLag.delay = mMirrorNetDelay;
                    castLagCallback.onLag(castLag);
                }
            }
        } else {
            readMirrorDelay(mirrorPlayer);
            if (mMirrorNetDelay > 0) {
                if (mMirrorNetDelay > 60 * 1000) {
                    SinkLog.w(TAG, "invalid net delay " + mMirrorNetDelay);
                } else {
                    BuPreference.setNetDelay(mMirrorNetDelay);
                }
            }

            ICastLagCallback castLagCallback = Session.getInstance().mCastLagCallback;
            if (castLagCallback != null) {
                ICastLagCallback.CastLag castLag = new ICastLagCallback.CastLag();
                castLag.delay = mMirrorNetDelay;
                castLagCallback.onLag(castLag);
            }
        }


        // Intervals under one second would divide down to 0 in the modulus, so reporting is
        // skipped for them.
        if (mMirrorReportInterval >= 1 * 1000) {
            if ((mFpsCount % (mMirrorReportInterval / 1000)) == 0) {
                readMirrorDelay(mirrorPlayer);
                SinkDataReport.getInstance().onMirrorDelayReport(mPlayInfo, mMirrorEncodeDelay, mMirrorTransDelay, mMirrorNetDelay);
            }
        }

        // Re-posting here keeps the loop alive; the runnable posts nothing itself.
        mHandler.postDelayed(updateFpsRunnable, 1000);
    }

    private void readMirrorDelay(MirrorPlayer mirrorPlayer) {
        // indices: 0 network, 1 decode, 2 source encode, 3 transfer
        mMirrorNetDelay = mirrorPlayer.getDelay(MirrorPlayer.DELAY_NET);
        // These fields hold the latest reading and are read by calculateMirrorDelay right after
        // each call.
        mMirrorDecodeDelay = mirrorPlayer.getDelay(MirrorPlayer.DELAY_DECODE);
        mMirrorEncodeDelay = mirrorPlayer.getDelay(MirrorPlayer.DELAY_ENCODE);
        mMirrorTransDelay = mirrorPlayer.getDelay(MirrorPlayer.DELAY_TRANS);
    }

    /**
     * Last mirror frame size seen; 0 means none yet.
     */
    private int tempDisplayWidth;
    private int tempDisplayHeight;

    /**
     * Changes the protocol on the shared play info; timeout, error and stop logic read it
     * afterwards.
     */
    public void changeProtocol(int protocol) {
        if (mPlayInfo != null) {
            mPlayInfo.protocol = protocol;
        }
    }

    /**
     * Danmaku from the parser is dropped after release has cleared the controller.
     */
    private Parser.IDanmakuReceiveListener mDanmakuReceiveListener = new Parser.IDanmakuReceiveListener() {
        @Override
        public void onDamakuPropertyReceive(DanmakuPropertyBean danmakuPropertyBean) {
            SinkLog.i(TAG, "onDamakuPropertyReceive " + mDanmakuController);
            if (mDanmakuController != null) {
                mDanmakuController.updateProperty(danmakuPropertyBean);
            }
        }

        @Override
        public void onDanmakuReceive(DanmakuBean danmakuBean) {
            SinkLog.i(TAG, "onDanmakuReceive mDanmakuController ： " + mDanmakuController);
            if (mDanmakuController != null) {
                mDanmakuController.addDanmaku(danmakuBean);
            }
        }
    };

    /**
     * For the matching app build, uploads an error log for a URL video whose address starts with a
     * fixed host prefix. The error id is the MD5 of the session uid plus the current time.
     */
    private void reportLogForLeboVideo() {
        if (ConfigControl.IS_LEBO_APP) {
            if (mPlayInfo != null && mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                if (!TextUtils.isEmpty(mPlayInfo.getPlayUrl()) && mPlayInfo.getPlayUrl().startsWith("https://video.sinkvendor.example")) {
                    UploadLogBean logBean = new UploadLogBean();
                    logBean.errorCode = "1003";
                    logBean.isDrive = true;
                    logBean.errorId = EncryptUtil.md5EncryData(Session.getInstance().getUid() + System.currentTimeMillis());
                    BPIFileUtil.processUploadLogMsg(logBean);
                }
            }
        }
    }

    /**
     * Passes the play info's begin and end positions to the position reader; without a reader,
     * nothing happens.
     */
    public void updateBeginAndEndPos() {
        if (mVideoPositionReader != null) {
            mVideoPositionReader.updateBeginAndEndPos(mPlayInfo);
        }
    }

    /**
     * Applies playlist commands to the play info and refreshes the menu. "clear-playlist" drops
     * the list; "append-playlist" adds after the existing items, e.g. 3 existing plus 2 new gives
     * 5 with the old ones first. A null append returns without refreshing, and other types only
     * refresh.
     */
    public void updateMenuPlayList(String type, DramaInfo[] playlist) {
        if (mPlayInfo != null) {
            try {
                if ("clear-playlist".equals(type)) {
                    mPlayInfo.urls = null;
                } else if ("append-playlist".equals(type)) {
                    if (playlist == null) {
                        return;
                    }
                    int newSize = playlist.length;
                    if (mPlayInfo.urls != null) {
                        DramaInfo[] newUrls = new DramaInfo[newSize + mPlayInfo.urls.length];
                        System.arraycopy(mPlayInfo.urls, 0, newUrls, 0, mPlayInfo.urls.length);
                        System.arraycopy(playlist, 0, newUrls, mPlayInfo.urls.length, playlist.length);
                        mPlayInfo.urls = newUrls;
                    } else {
                        mPlayInfo.urls = playlist;
                    }
                }
                updateMenu();
            } catch (Exception e) {
                SinkLog.w(TAG, "updateMenuPlayList:" + e.getMessage());
            }
        }
    }

    /**
     * The menu needs a refresh only when there is more than one audio track to choose from.
     */
    private void updateMenuTrack() {
        try {
            List<TrackBean> audioTrackList = mVideoView.getAudioTrackList();
            if (audioTrackList != null && audioTrackList.size() > 1) {
                updateMenu();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateMenuTrack:" + e.getMessage());
        }
    }

    /**
     * Switches the audio track by reopening the player at its current position; onPrepared then
     * applies the stored index. Choosing the current track, or 0 when none was chosen, is ignored.
     * The index must fall within a list of more than one track, e.g. with 3 tracks, 2 is accepted
     * and 3 is ignored.
     */
    public void selectTrack(int trackIndex) {
        if (mSelectAudioTrackIndex == trackIndex || (mSelectAudioTrackIndex == -1 && trackIndex == 0)) {
            SinkLog.w(TAG, "selectTrack ignore");
            return;
        }
        if (mVideoView != null) {
            List<TrackBean> audioTrackList = mVideoView.getAudioTrackList();
            if (audioTrackList != null && audioTrackList.size() > 1 && trackIndex >= 0 && trackIndex < audioTrackList.size()) {
                mSelectAudioTrackIndex = trackIndex;
                mVideoView.reopen(mVideoView.getCurrentPosition());
            } else {
                SinkLog.i(TAG, "selectTrack ignore, index out of track list: " + trackIndex);
            }
        }
    }

}
