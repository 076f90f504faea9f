/*
 * Routes each incoming cast request (an OutParameters) on the receiver, from arrival to a running
 * player, and routes the playback commands that follow. startCast validates and completes the
 * request and runs it through preemption. startCastAfterPreempt then either hands it to an outside
 * handler (dispatchUI) or launches the built-in player UI through lunchPlayerUI, startCastActivity
 * and startActivity. Shared state lives in the BridgeContext maps (latestSession, dyingSessions,
 * uiLives, reverseControls) and in Session.sourceMap. A main-looper Handler serialises the delayed
 * steps: polling for activity or player state, deferred launches, and the deferred UI teardown
 * after a stop, which the next startCast cancels if it comes in time.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.adapter.UnusualMirrorStrategy;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.audio.AudioCapture;
import com.hpplay.sdk.sink.business.audio.AudioCaptureFactory;
import com.hpplay.sdk.sink.business.mediasource.MediaSourceManager;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.jsonwrapper.LeboJSONObject;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.player.PlayerType;
import com.hpplay.sdk.sink.player.RawDataPlayer;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.MultiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.rights.SourceTempAuthSDK;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CHReportInfo;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MacTask;
import com.hpplay.sdk.sink.util.MediaAssetsParser;
import com.hpplay.sdk.sink.util.MediaFileUtil;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds per-dispatcher state such as the last inside and outside play infos, retry counters and
 * raw players. Most cross-component state is read from and written to the BridgeContext and
 * Session singletons instead of being kept here.
 */
public class Dispatcher {
    private static final String TAG = "Dispatcher";

    /**
     * Handler message codes. Every delayed or polled step in this class is posted as one of these
     * "what" values and handled in processMessage. Value 4 is not used.
     */
    private static final int WHAT_WAITING_ACTIVITY_CREATED = 1;
    private static final int WHAT_WAITING_ACTIVITY_DESTROYED = 2;
    private static final int WHAT_WAITING_PLAYER_CREATED = 3;
    private static final int WHAT_WAITING_NEW_CAST_COMING = 5;
    private static final int WHAT_WAITING_MIRROR_VIDEO_COMING = 6;
    private static final int WHAT_DELAY_START_LEBO_ACTIVITY = 7;
    private static final int WHAT_SHOW_NETWORK_BAD_TOAST = 8;
    private static final int WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE = 9;

    /**
     * arg1 flag for WHAT_WAITING_NEW_CAST_COMING. When it is set, processMessage shows a
     * network-error toast before tearing the UI down; keepPlayer sets it.
     */
    private static final int ARG1_SHOW_NETWORK_ERROR_TOAST = 1;


    /**
     * Retry caps for the polling loops. 10 tries at DELAY_WAITING_PLAYER_CREATED (100 ms) wait
     * about 1 s for a player. 200 tries at DELAY_WAITING_ACTIVITY_LIFECHANGED (50 ms) wait about
     * 10 s for the activity to finish destroying.
     */
    private static final int MAX_WAITING_PLAYER_CREATED_TIMES = 10;
    private static final int MAX_WAITING_ACTIVITY_DESTROYED = 200;
    /**
     * Delays before a stopped session's UI is torn down, chosen in handleStopControl by media
     * kind. A new startCast inside the window removes the pending teardown message, so the next
     * cast can reuse the UI.
     */
    public static final int DELAY_WAITING_NEW_CAST_COMING = 300; // ms
    public static final int DELAY_WAITING_NEW_PHOTO_COMING = 600; // ms
    public static final int DELAY_WAITING_NEW_MUSIC_COMING = 1000; // ms
    public static final int DELAY_WAITING_NEW_PHOTO_COMING_4K = 3000; // ms
    public static final int DELAY_WAITING_MIRROR_VIDEO_COMING = 4000;// ms
    private static final int DELAY_WAITING_ACTIVITY_LIFECHANGED = 50; // ms
    private static final int DELAY_WAITING_PLAYER_CREATED = 100; // ms
    public static final int DELAY_START_HISENSE = 1200; // 海信启动乐播业务时长 ms
    public static final int DELAY_START_LEBO_ACTIVITY = 1000; // 延时启动乐播业务时长 ms
    public static final int DELAY_START_LEBO_ACTIVITY_BY_HISENSE = 3000; // 延时启动乐播业务时长 ms
    public static final int DELAY_HISENSE_START_BUSINESS = 1000; // ms

    /**
     * arg1 values for the activity-waiting messages. They tell processMessage whether to finish
     * the UI, play into it, or launch it through the custom path once the wait ends.
     */
    private static final int ARG1_FINISH_AFTER_CREATED = 1;
    private static final int ARG1_DISPLAY_AFTER_CREATED = 2;
    private static final int ARG1_JUST_CREATED = 3;

    /**
     * The last play info handed to the UI launch path. It is read by the timeout listener, by seek
     * fallbacks and by several same-session checks, and cleared by handleStopControl for a
     * matching audio session.
     */
    private OutParameters mLastPlayInfo;
    private int mWaitingPlayerCreatedTime = 0;
    private int mWaitingActivityDestroyedTime = 0;
    /**
     * The last cast that dispatchUI routed to the outside handler. Play, pause, seek and stop
     * commands compare their key against it to decide between the outside reverse control and the
     * internal ones.
     */
    private OutParameters mOutsidePlayInfo;
    /**
     * Time of the previous isSameUrl call. Together with the uiLives key it filters repeat URL
     * casts that arrive within 2000 ms.
     */
    private long mLastCastTime = 0;
    /**
     * Copied from BuPreference.showDetailCastInfo at construction and changeable through
     * showDetailCastInfo. When it equals 1, dispatchUI also reports inside-handled casts to
     * ServerTaskManager.
     */
    private int mDispatcherEnable = 0;
    private UILife mUILife = UILife.getInstance();
    /**
     * All deferred work runs on the main looper through processMessage. The callback returns
     * false, so Handler.handleMessage is still invoked after it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            processMessage(msg);
            return false;
        }
    });
    private BridgeContext mBridgeContext;
    private VolumeControl mVolumeControl;
    private Context mContext;
    private Session mSession = Session.getInstance();
    /**
     * The last absolute volume applied. startCast resets it to -1 so the first volume command of a
     * new cast is never filtered as a repeat.
     */
    private int mLastVolume = -1;

    /**
     * Captures the singletons used throughout and reads the detail-report preference once. Later
     * changes arrive only through showDetailCastInfo.
     */
    public Dispatcher(Context context) {
        this.mContext = context;
        mBridgeContext = BridgeContext.getInstance();
        mVolumeControl = VolumeControl.getInstance();
        mDispatcherEnable = BuPreference.showDetailCastInfo();
    }

    /**
     * One raw-data player per media kind, used when the frame handle type routes frames outside. A
     * new cast of the same kind stops and replaces the old player, and handleStopControl stops the
     * matching one.
     */
    private RawDataPlayer mRawAudioPlayer;
    private RawDataPlayer mRawVideoPlayer;

    /**
     * Plays the request through RawDataPlayer. Video and audio each replace their own previous
     * player. Any other mime type, such as an image, is ignored.
     */
    private void playRawData(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "playRawData playInfo: " + playInfo);
            return;
        }
        if (playInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            if (mRawVideoPlayer != null) {
                mRawVideoPlayer.stop();
            }
            mRawVideoPlayer = new RawDataPlayer(mContext, playInfo);
            mRawVideoPlayer.start();
        } else if (playInfo.mimeType == OutParameters.MIMETYPE_AUDIO) {
            if (mRawAudioPlayer != null) {
                mRawAudioPlayer.stop();
            }
            mRawAudioPlayer = new RawDataPlayer(mContext, playInfo);
            mRawAudioPlayer.start();
        }
    }

    /**
     * Entry point for a new cast. It runs, in order: cancel the previous launch timeout, the
     * license, URL-period and auth gates, the multi-channel shortcut, completing and recording the
     * play info, duplicate and compliance filtering, the multiple-sender and pop-mirror modes, and
     * finally preemption. Any gate that fails returns before the session reaches the UI.
     */
    public void startCast(OutParameters playInfo) {
        // Cancels the launch timeout of the previous cast unless that cast was mirror audio. A
        // mirror audio stream keeps the pending timeout of its sibling video.
        if (mLastPlayInfo != null && !(mLastPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && mLastPlayInfo.mimeType == OutParameters.MIMETYPE_AUDIO)) {
            TimeOutCheckUtil.getInstance().cancelTask(mLastPlayInfo.sessionID);
        }
        // Forgets the last applied volume so the first volume command for this cast is always
        // applied.
        mLastVolume = -1;
        SinkLog.i(TAG, "performance startCast playInfo out:" + playInfo);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCast ignore, null playInfo");
            return;
        } else if (BuPreference.getPermissionMode() == 4) {
            if (!LicenseManager.getInstance().checkLicense()) {
                SinkLog.w(TAG, "startCast ignore, license check fail");
                LeboToast.show(mContext, Resource.getString("license_check_error"), 0);
                playInfo.castHandleType = 3;
                reportReceive(playInfo);
                return;
            }
        }
        // The URL-period and auth checks return without reporting, unlike the license and filter
        // rejections.
        if (!DramaUtil.checkUrlPeriod(playInfo)) {
            SinkLog.w(TAG, "startCast ignore, url timeout");
            return;
        }
        AuthSDK authSDK = AuthSDK.getInstance();
        if (authSDK != null && AuthSDK.isAuthFailed()) {
            LeboToast.show(mContext, authSDK.getAuthFailedTip(), 0);
            SinkLog.w(TAG, "startCast ignore,auth failed");
            return;
        }
        // For a protocol 6 mirror from a source that MultiChannel says to keep, the new stream is
        // attached to the player that is already running, and the normal launch path is skipped.
        if (playInfo.protocol == 6 && playInfo.castType == OutParameters.CAST_TYPE_MIRROR
                && MultiChannel.keepMultiChannel(playInfo.sourceUid, playInfo.protocol)) {
            SinkLog.i(TAG, "startCast keepMultiChannel");
            if (playInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                // Video case: reuses the current UI player only if it is a MirrorPlayer. The
                // existing play info is marked multi-mirror and linked to the new session's
                // sessionID and urlID, and then re-registered in Session. If no such player
                // exists, control falls through to the normal path below.
                PlayController playController = UILife.getInstance().getPlayController();
                OutParameters last = UILife.getInstance().getCurrentPlayerInfo();
                if (playController != null && last != null) {
                    playController.changeProtocol(6);
                    AbsPlayerView playerView = UILife.getInstance().getPlayerView();
                    if (playerView != null) {
                        Object player = playerView.getMediaPlayer();
                        if (player instanceof MirrorPlayer) {
                            playController.changeProtocol(6);
                            ((MirrorPlayer) player).startProtocol(6);
                            last.isMultiMirror = true;
                            last.multiSession = new MultiSession();
                            last.multiSession.sessionID = playInfo.sessionID;
                            last.multiSession.urlID = playInfo.urlID;
                            Session.getInstance().addOutParameter(last);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    LeboToast.show(mContext, "乐联 局域网", LeboToast.LENGTH_LONG);
                                }
                            });
                            ((MirrorPlayer) player).startProtocol(6);
                            return;
                        }
                    }
                }
            } else if (playInfo.mimeType == OutParameters.MIMETYPE_AUDIO) {
                // Audio case: the same attachment is done on the shared AudioPlayerWrapper's
                // MirrorPlayer, without a toast.
                AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
                if (audioPlayerWrapper != null) {
                    OutParameters last = audioPlayerWrapper.getPlayInfo();
                    Object player = audioPlayerWrapper.getMediaPlayer();
                    if (player instanceof MirrorPlayer) {
                        audioPlayerWrapper.changeProtocol(6);
                        ((MirrorPlayer) player).startProtocol(6);
                        last.isMultiMirror = true;
                        last.multiSession = new MultiSession();
                        last.multiSession.sessionID = playInfo.sessionID;
                        last.multiSession.urlID = playInfo.urlID;
                        Session.getInstance().addOutParameter(last);
                        ((MirrorPlayer) player).startProtocol(6);
                        return;
                    }
                }
            }
        }

        // Completion must come before addOutParameter, so Session.sourceMap stores the filled-in
        // mime type, urlID and MAC that reportReceive and startReport later read back.
        BuUtils.printDeviceInfo(mContext);
        BuUtils.logSessions("startCast");
        complementPlayInfo(playInfo);
        mSession.addOutParameter(playInfo);


        // Both filters run even when the first one already matched, because isSameUrl also updates
        // mLastCastTime on every call.
        boolean ignore = false;
        if (ignoreCastUrl(playInfo)) {
            SinkLog.i(TAG, "startCast ignoreCastUrl");
            ignore = true;
        }
        if (isSameUrl(playInfo)) {
            SinkLog.i(TAG, "startCast dismiss same Url");
            ignore = true;
        }

        if (ignore) {
            playInfo.castHandleType = 3;
            reportReceive(playInfo);
            return;
        }

        Feature.tryWakeUpDeviceOnOppoTV();

        // In multiple-sender mode the request is reported and handed to MultipleDispatcher. In
        // multiple type 2 only mirror casts are accepted, and URL casts get a toast and stop here.
        if (BuFeature.isMultipleEnable()) {
            reportReceive(playInfo);
            if (BuPreference.getMultipleType() == 2 && playInfo.castType != OutParameters.CAST_TYPE_MIRROR) {
                SinkLog.i(TAG, "startCast only support mirror");
                LeboToast.show(mContext, "多投一模式不支持推送投屏", LeboToast.LENGTH_LONG);
                return;
            }
            MultipleDispatcher.getInstance().startCast(playInfo);
            return;
        }

        // When pop mirror is enabled, every cast is reported and any existing pop mirror is
        // stopped first. A protocol 2 mirror video then goes to the pop entity instead of the
        // normal path.
        if (Feature.isPopMirrorEnable()) {
            reportReceive(playInfo);
            PopBusinessEntity.getInstance().stopMirror(playInfo);
        }
        if (Feature.isPopMirrorEnable() && playInfo.mimeType == OutParameters.MIMETYPE_VIDEO && playInfo.castType == OutParameters.CAST_TYPE_MIRROR && playInfo.protocol == 2) {
            PopBusinessEntity.getInstance().setPlayInfo(playInfo);
        } else {
            SinkLog.i(TAG, "startCast status callback TYPE_START");
            StatusDispatcher.getInstance().dispatchStart(playInfo);
            // Drops every pending deferred step from an earlier cast, including the UI teardown
            // posted by handleStopControl. This is what lets a quick follow-up cast keep the
            // current UI.
            mHandler.removeMessages(WHAT_WAITING_NEW_CAST_COMING);
            mHandler.removeMessages(WHAT_WAITING_PLAYER_CREATED);
            mWaitingPlayerCreatedTime = 0;
            mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);
            mHandler.removeMessages(WHAT_DELAY_START_LEBO_ACTIVITY);
            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE);
            Feature.changeCHPreemptModel(mContext);
            InputPreemptBean preemptBean;
            // The preempt bean type is 100 for protocols 100 and 103 and 101 for all others. Its
            // display name prefers the cloud user's sname over the device name the sender
            // supplied.
            if (playInfo.protocol != 100 && playInfo.protocol != 103) {
                preemptBean = new InputPreemptBean(101, playInfo.sourceDeviceType);
            } else {
                preemptBean = new InputPreemptBean(100, playInfo.sourceDeviceType);
            }
            preemptBean.mac = playInfo.sourceMac;
            NetCastUserBean resultBean = PublicCastClient.getInstance().getUserBeanByUid(playInfo.sourceUid);
            if (resultBean != null && !TextUtils.isEmpty(resultBean.sname)) {
                preemptBean.name = resultBean.sname;
            } else {
                preemptBean.name = playInfo.sourceDeviceName;
            }
            preemptBean.addUid(playInfo.sourceUid);
            preemptBean.ip = playInfo.sourceIp;

            SinkLog.i(TAG, "startCast preemptBean: " + preemptBean);

            // Protocol 102 goes through UsbRightsManager, which is given this dispatcher so it can
            // call back later. Other protocols go through PreemptProcessor, and continue
            // synchronously only when connectCast returns true.
            if (playInfo.protocol == 102) {
                UsbRightsManager usbRightsManager = UsbRightsManager.getInstance();
                usbRightsManager.setDispatcher(this);
                usbRightsManager.startCast(mContext, playInfo);
            } else {
                // In preempt mode 3 for type 101, the connected-user record for this bean is
                // cleared before the preemption decision.
                if (BuPreference.getPreemptMode(101) == 3) {
                    PreemptManager.getInstance(mContext).clearConnectedUserBean(preemptBean);
                }
                if (PreemptProcessor.getInstance(mContext).connectCast(preemptBean, playInfo)) {
                    startCastAfterPreempt(playInfo);
                }
            }
        }
    }

    /**
     * Returns true only when RedirectManager answers 4. In that case the ad extend is built with
     * code 1001 and a video patch ad is requested. Answer 2 only stores an extend with code 1000,
     * and the cast still proceeds.
     */
    boolean isRedirectToOtherApp(OutParameters playInfo) {
        boolean isredirectToOtherApp = false;
        if (!BuFeature.isSupportRedirectOtherApp()) {
            SinkLog.i(TAG, "isRedirectToOtherApp,not support redirect other app");
        } else {
            int ret = RedirectManager.isRedirectToOtherApp(mContext, playInfo);
            switch (ret) {
                case 2:
                    Session.getInstance().mAdExtend = getRedirectExtend(true);
                    break;
                case 4:
                    Session.getInstance().mAdExtend = getRedirectExtend(false);
                    VideoPatchADRequest.getInstance().requestVideoPatchAD(playInfo,"1");
                    isredirectToOtherApp = true;
                    break;
                default:
                    break;
            }
        }
        return isredirectToOtherApp;
    }



    /**
     * Builds the JSON kept in Session.mAdExtend, for example {"freeAd":true,"code":1000} when the
     * flag is true and code 1001 when it is false. Put errors are logged, and whatever was built
     * is still returned.
     */
    private static String getRedirectExtend(boolean isReturntToHome) {
        LeboJSONObject extenObj = new LeboJSONObject();
        try {
            extenObj.put("freeAd", true);
            extenObj.put("code", isReturntToHome ? 1000 : 1001);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return extenObj.toString();
    }

    /**
     * Continues a cast once preemption allows it. Redirected and outside-handled casts are
     * reported and stop here. The rest mark the previous session as preempted, become
     * latestSession, and either go to the audio player or launch the player UI.
     */
    public void startCastAfterPreempt(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastAfterPreempt");
        // Protocol 5 sessions are loaded into the active control by key before any other handling.
        if (playInfo.protocol == 5) {
            mBridgeContext.activeControl.load(playInfo.getKey());
        }
        if(isRedirectToOtherApp(playInfo)){
            SinkLog.i(TAG, "startCastAfterPreempt,isRedirectToOtherApp,true");
            playInfo.castHandleType = 4;
            reportReceive(playInfo);
            return;
        }
        // Clears the ad extend left by an earlier redirect check, so a stale value is not used for
        // this cast.
        Session.getInstance().mAdExtend = null;
        SinkLog.i(TAG, "startCastAfterPreempt,isRedirectToOtherApp,false");
        SourceTempAuthSDK.getSingleInstance().requestTemAuth(playInfo, mContext, BuUtils.getSourceUUidAndTid(playInfo.sourceUid));

        // dispatchUI returns true when the cast is handled outside. In that case frames may be
        // played locally as raw data (frame handle type 1), and the cast is reported with
        // castHandleType 2.
        boolean isDispatchUI = dispatchUI(playInfo);
        if (isDispatchUI) {
            SinkLog.w(TAG, "ignore this cast, dispatch outside");
            if (BuUtils.getFrameHandleType() == 1) {
                playRawData(playInfo);
            }
            playInfo.castHandleType = 2;
            reportReceive(playInfo);
            return;
        }
        if (playInfo.castType == OutParameters.CAST_TYPE_URL && Switch.getInstance().isShowMediaSource()) {
            MediaSourceManager.getSingleInstance().requestMediaSource(playInfo);
        }
        // castHandleType 1 marks a cast handled by the built-in UI.
        playInfo.castHandleType = 1;
        reportReceive(playInfo);
        PlayerConfig.getInstance().request(mContext);
        OutParameters last = mBridgeContext.latestSession;
        if (last != null) {
            // The stop reason is looked up for the new session's ID. If that lookup gives less
            // than 1, the previous latestSession is tagged STOP_PREEMPTED with detail -1, so its
            // eventual stop is reported as preempted.
            int stopReason = StatusDispatcher.getInstance().getStopReason(playInfo.sessionID);
            if (stopReason < 1) {
                SinkLog.i(TAG, "startCast set stopReason STOP_PREEMPTED");
                StatusDispatcher.getInstance().setStopReason(mBridgeContext.latestSession.sessionID,
                        StatusDispatcher.STOP_PREEMPTED);
                StatusDispatcher.getInstance().setStopDetail(mBridgeContext.latestSession.sessionID,
                        -1);
            } else {
                SinkLog.i(TAG, "startCast stopReason:  " + stopReason);
            }
            // In conference mode, differing non-empty session keys are only logged. No other
            // action follows from this check.
            if (Feature.getConferenceType() != 0) {
                String lastKey = mBridgeContext.latestSession.getKey();
                String currentKey = playInfo.getKey();
                if (!TextUtils.isEmpty(mBridgeContext.latestSession.getKey()) && !TextUtils.isEmpty(playInfo.getKey()) && !mBridgeContext.latestSession.getKey().equals(playInfo.getKey())) {
                    SinkLog.i(TAG, "startCastAfterPreempt, lastKey:" + lastKey);
                    SinkLog.i(TAG, "startCastAfterPreempt currentKey:" + currentKey);
                    SinkLog.i(TAG, "startCastAfterPreempt Conference scene， startCast StopReason: STOP_PREEMPTED different sessionkey");
                }
            }

        }
        // From here on, the new cast is the latest session, and later preempt checks compare
        // against it.
        mBridgeContext.latestSession = playInfo;
        if (playInfo.mimeType == OutParameters.MIMETYPE_AUDIO) {
            // A URL audio cast stops the other dying sessions, with keep type 102 passed to
            // stopPrevious. Mirror audio skips this, so its sibling video keeps running.
            if (playInfo.castType == OutParameters.CAST_TYPE_URL) { // 视频
                stopPrevious(playInfo, 102);
            }
            // The shared audio player is always torn down and recreated. startPlayer is then
            // reached through getInstance, which is expected to return a fresh wrapper after
            // releaseInstance.
            if (AudioPlayerWrapper.getInstance() != null) {
                AudioPlayerWrapper.getInstance().stopPlayer(false, false);
                AudioPlayerWrapper.releaseInstance();
            }
            mBridgeContext.dyingSessions.put(playInfo.getKey(), playInfo);
            SinkLog.i(TAG, "AudioPlayerWrapper " + mLastPlayInfo + "\n" + playInfo);
            // Replaying the same URL as the previous URL cast passes 500 instead of 0 as
            // startPlayer's second argument.
            if (mLastPlayInfo != null && mLastPlayInfo.castType == OutParameters.CAST_TYPE_URL && mLastPlayInfo.castType == playInfo.castType && TextUtils.equals(mLastPlayInfo.getPlayUrl(), playInfo.getPlayUrl())) {
                AudioPlayerWrapper.getInstance().startPlayer(playInfo, 500);
            } else {
                AudioPlayerWrapper.getInstance().startPlayer(playInfo, 0);
            }
            // Mirror audio never launches the UI directly. Unless extra is 8, it waits 4000 ms for
            // the matching mirror video. If only audio is still playing then, processMessage
            // decides whether to show a music UI.
            if (playInfo.castType == OutParameters.CAST_TYPE_MIRROR) { // 镜像中的音频
                if (playInfo.extra != 8) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_WAITING_MIRROR_VIDEO_COMING, playInfo), DELAY_WAITING_MIRROR_VIDEO_COMING);
                }
                return;
            } else if (playInfo.castType == OutParameters.CAST_TYPE_URL && BuPreference.getMusicUIEnable() == 0) {
                SinkLog.i(TAG, "startCast notifyAllUIControlsStop");
                notifyAllUIControlsStop();
                return;
            }
        }
        // A new mirror cast resets the frame dispatcher's start time before the UI is launched.
        if (playInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            if (FrameDispatcher.getInstance() != null) {
                FrameDispatcher.getInstance().resetStartTime();
            }
        }
        lunchPlayerUI(playInfo);
    }

    /**
     * Records the outside cast as the last play info and notifies ServerTaskManager with a
     * CastInfo built for type 101.
     */
    private void startCastOutside(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastOutside");
        mLastPlayInfo = playInfo;
        SinkLog.i(TAG, "startCastOutside by cast control");
        CastInfo castInfo = CreateUtils.createCastInfo(playInfo, 101);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /**
     * Returns true when this cast should be ignored.
     */
    private boolean ignoreCastUrl(OutParameters playInfo) {
        // Returns true to drop the cast. The reasons are: a URL that fails the compliance check
        // (with a toast), an empty URL video, a URL video whose address matches one of two
        // patterns served from the sender's own IP, or a mirror that UnusualMirrorStrategy
        // rejects.
        boolean ignore = false;
        if (playInfo == null) {
            SinkLog.w(TAG, "ignoreCastUrl playInfo: " + playInfo);
        } else if (playInfo.castType == OutParameters.CAST_TYPE_URL && !Utils.checkUrlCompliance(playInfo.getPlayUrl())) {
            SinkLog.w(TAG, "ignoreCastUrl url is  non-compliance ");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LeboToast.show(mContext, "推送播放链接格式无效！", LeboToast.LENGTH_LONG);
                }
            });
        } else {
            if (playInfo.castType == OutParameters.CAST_TYPE_URL && playInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                String sourceIp = playInfo.sourceIp;
                String url = playInfo.getPlayUrl();
                String qqRegex = "http://" + sourceIp + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.wav";
                String aqyRegex = "http://" + sourceIp + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.m4v";
                if (TextUtils.isEmpty(url)) {
                    SinkLog.i(TAG, "ignoreCastUrl url is empty");
                    return true;
                } else if (Pattern.matches(qqRegex, url)) {
                    SinkLog.i(TAG, "ignoreCastUrl ignore qq url");
                    return true;
                } else if (Pattern.matches(aqyRegex, url)) {
                    SinkLog.i(TAG, "ignoreCastUrl ignore aiqiyi url");
                    return true;
                }
            }

            // A rejected mirror is still recorded in dyingSessions and then stopped through the
            // active control by its key.
            if (UnusualMirrorStrategy.getInstance().rejectMirror(mLastPlayInfo, playInfo)) {
                BridgeContext.getInstance().dyingSessions.put(playInfo.getKey(), playInfo);
                BridgeContext.getInstance().activeControl.stop(playInfo.getKey(), true);
                ignore = true;
            }
        }
        return ignore;
    }

    /**
     * Prepares the device for playback and then launches the UI. Under the vendor source-change
     * conditions, the launch is deferred through TimeOutCheckUtil, and mTimeOutListener performs
     * it. Otherwise, customLaunch is resolved and startCastActivity is called at once.
     */
    private void lunchPlayerUI(final OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "lunchPlayerUI playInfo: " + playInfo);
            return;
        }
        SinkLog.i(TAG, "lunchPlayerUI sAPKChannel = " + BuildConfig.sAPKChannel);
        boolean customLaunch = false;
        // The surface-view broadcast is sent first on every launch. The source-change broadcast
        // result decides one of the deferral conditions below.
        sendCreateSurfaceViewMsg();

        boolean isPhilips = sendChangeSourceForPhilips();
        if (ConfigControl.FEATURE_SIGNAL_SOURCE_CHANGE_HENANYOUXIAN) {
            Intent screenSwitchIntent = new Intent();
            screenSwitchIntent.setAction("com.avit.broadcast.screen.switch");
            ComponentTrigger.sendBroadcast(mContext, screenSwitchIntent);
        }
        boolean isSendBroadcast = Feature.isDongRuan();
        if (isSendBroadcast) {
            SinkLog.i(TAG, "send com.hht.maininteraction.lightonscreen");
            Intent screenIntent = new Intent("com.hht.maininteraction.lightonscreen");
            ComponentTrigger.sendBroadcast(mContext, screenIntent);
        }
        // On these paths the activity is not started here. The play info is stored, and a timeout
        // task (1000 ms when the extra broadcast was sent, otherwise 2000 ms) later calls
        // startCastActivity with whatever mLastPlayInfo is at that moment.
        if (ConfigControl.FEATURE_SIGNAL_SOURCE_CHANGE //TCL长虹
                || ConfigControl.FEATURE_SIGNAL_SOURCE_CHANGE_HENANYOUXIAN //河南有线
                || BuildConfig.sAPKChannel.equals("mgtv") //芒果
                || isPhilips //飞利浦
                || isSendBroadcast //东软
        ) {
            SinkLog.i(TAG, "TCL 长虹 芒果TV 河南有线");
            // For a repeated mirror (protocol 2 with the same session ID, or protocol 3 from the
            // same IP), audio following that session's video is dropped. A new video cancels the
            // previous timeout so only one deferred launch remains.
            if (playInfo.castType == OutParameters.CAST_TYPE_MIRROR && mLastPlayInfo != null && mLastPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                if (playInfo.protocol == 2 && playInfo.protocol == mLastPlayInfo.protocol && TextUtils.equals(mLastPlayInfo.sessionID, playInfo.sessionID)) {
                    if (mLastPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO && playInfo.mimeType == OutParameters.MIMETYPE_AUDIO) {
                        SinkLog.w(TAG, "lunchPlayerUI ignore,this is last mirror cast's audio data");
                        return;
                    } else if (playInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                        TimeOutCheckUtil.getInstance().cancelTask(mLastPlayInfo.sessionID);
                    }
                } else if (playInfo.protocol == 3 && playInfo.protocol == mLastPlayInfo.protocol && TextUtils.equals(mLastPlayInfo.sourceIp, playInfo.sourceIp)) {
                    if (mLastPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO && playInfo.mimeType == OutParameters.MIMETYPE_AUDIO) {
                        SinkLog.w(TAG, "lunchPlayerUI ignore,this is last mirror cast's audio data");
                        return;
                    } else if (playInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
                        TimeOutCheckUtil.getInstance().cancelTask(mLastPlayInfo.sessionID);
                    }
                }
            }
            mLastPlayInfo = playInfo;
            TimeOutCheckUtil.getInstance().addTask(playInfo.sessionID, (isSendBroadcast ? 1000L : 2000L), mTimeOutListener);
            return;
        }
        // The vendor source-change flag turns on the custom launch, except for two device
        // variants.
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            if (!Feature.isHisenseB2B(mContext) && !Feature.isHisenseShangxian()) {
                customLaunch = true;
                SinkLog.i(TAG, "lunchPlayerUI set customLaunch: " + customLaunch);
            }
        }
        // On the direct path, any pending deferred launch for the previous play info is cancelled
        // before it is replaced.
        if (mLastPlayInfo != null) {
            TimeOutCheckUtil.getInstance().cancelTask(mLastPlayInfo.sessionID);
        }
        mLastPlayInfo = playInfo;
        // The preference overrides the flag: 1 forces custom launch and 0 forbids it. Any other
        // value keeps the flag's choice.
        if (1 == BuPreference.getCustomLaunch()) {
            customLaunch = true;
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + customLaunch);
        } else if (0 == BuPreference.getCustomLaunch()) {
            customLaunch = false;
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + customLaunch);
        }
        startCastActivity(playInfo, customLaunch);
    }

    /**
     * Completes a deferred launch from lunchPlayerUI. A COMPLETE result launches only when the
     * vendor source-change flag is off, while a TIMEOUT always launches. A CANCEL clears uiLives
     * under that flag. Both launches use mLastPlayInfo, not the session that the timeout belongs
     * to.
     */
    private TimeOutCheckUtil.OnTimeOutListener mTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeOut(String sessionId, int timeOutCode) {
            switch (timeOutCode) {
                case TimeOutCheckUtil.RESULT_COMPLETE:
                    if (!Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                        SinkLog.i(TAG, "lunchPlayerUI RESULT_COMPLETE mLastPlayInfo = " + mLastPlayInfo);
                        startCastActivity(mLastPlayInfo);
                    }
                    break;
                case TimeOutCheckUtil.RESULT_TIMEOUT:
                    SinkLog.i(TAG, "lunchPlayerUI RESULT_TIMEOUT mLastPlayInfo = " + mLastPlayInfo);
                    startCastActivity(mLastPlayInfo);
                    break;
                case TimeOutCheckUtil.RESULT_CANCEL:
                    if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                        mBridgeContext.uiLives.clear();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public OutParameters getLastPlayInfo() {
        return mLastPlayInfo;
    }

    /**
     * Stops every session in dyingSessions except the "brothers" of the new cast. Each continue
     * below is a sibling rule. A session that passes none of them has its reverse control stopped
     * and removed, is marked STOP_PREEMPTED if it has no reason yet, and is stopped through the
     * active control. Stopped sessions are not removed from dyingSessions here.
     */
    private void stopPrevious(OutParameters newPlayInfo, int keepType) {
        SinkLog.i(TAG, "stopPrevious stop size: " + mBridgeContext.dyingSessions.size() + " keep:" + keepType);
        for (Map.Entry<String, OutParameters> entry : mBridgeContext.dyingSessions.entrySet()) {
            OutParameters out = entry.getValue();
            SinkLog.i(TAG, "stopPrevious stop session: " + out);
            // Rule 1: a stream with the new session's ID, for example the audio of the same mirror
            // session.
            if (TextUtils.equals(out.sessionID, newPlayInfo.sessionID)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop1");
                continue;
            }
            // Rule 2: a mirror from the same IP whose mime type equals keepType. startCastActivity
            // passes 101 and the audio and dispatch paths pass 102, so each caller spares a
            // different kind of sibling.
            if (out.castType == OutParameters.CAST_TYPE_MIRROR && out.castType == newPlayInfo.castType
                    && TextUtils.equals(out.sourceIp, newPlayInfo.sourceIp) && out.mimeType == keepType) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop2");
                continue;
            }
            // Rule 3: images from the same IP over the same protocol keep each other alive, so a
            // slideshow does not stop itself.
            if (out.mimeType == OutParameters.MIMETYPE_IMAGE && out.mimeType == newPlayInfo.mimeType
                    && out.protocol == newPlayInfo.protocol && TextUtils.equals(out.sourceIp, newPlayInfo.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop3");
                continue;
            }
            // Rule 4: a protocol 2 mirror audio stream with extra 1 spares the protocol 2 mirror
            // from the same IP.
            if (newPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && newPlayInfo.castType == out.castType
                    && newPlayInfo.protocol == 2 && newPlayInfo.protocol == out.protocol
                    && newPlayInfo.mimeType == OutParameters.MIMETYPE_AUDIO && newPlayInfo.extra == 1
                    && TextUtils.equals(newPlayInfo.sourceIp, out.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop4");
                continue;
            }
            // Rule 5: protocol 5 from the same non-empty user agent and IP. Here the new play info
            // is removed from dyingSessions instead, and the older session survives.
            if (newPlayInfo.protocol == 5 && newPlayInfo.protocol == out.protocol
                    && !TextUtils.isEmpty(newPlayInfo.userAgent) && TextUtils.equals(newPlayInfo.userAgent, out.userAgent)
                    && !TextUtils.isEmpty(newPlayInfo.sourceIp) && TextUtils.equals(newPlayInfo.sourceIp, out.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop5");
                CreateUtils.removePlayInfo(mBridgeContext.dyingSessions, newPlayInfo);
                continue;
            }
            // Rule 6: a protocol 2 mirror audio stream spares a URL video from the same IP over
            // protocol 2.
            if (out.protocol == 2
                    && newPlayInfo.protocol == out.protocol
                    && TextUtils.equals(out.sourceIp, newPlayInfo.sourceIp)
                    && out.castType == OutParameters.CAST_TYPE_URL
                    && out.mimeType == OutParameters.MIMETYPE_VIDEO
                    && newPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR
                    && newPlayInfo.mimeType == OutParameters.MIMETYPE_AUDIO) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop6");
                continue;
            }
            // Rule 7: two protocol 6 sessions with different non-empty source UIDs. The old one is
            // force-stopped through the active control, and then skipped by the generic stop
            // below.
            if (out.protocol == 6
                    && newPlayInfo.protocol == out.protocol
                    && !TextUtils.isEmpty(out.sourceUid)
                    && !TextUtils.isEmpty(newPlayInfo.sourceUid)
                    && !TextUtils.equals(out.sourceUid, newPlayInfo.sourceUid)) {
                mBridgeContext.activeControl.stop(out.getKey(), true);
                SinkLog.i(TAG, "stopPrevious,brother cast,not same uid,force stop");
                continue;
            }
            IReverseControl control = mBridgeContext.reverseControls.get(out.getKey());
            SinkLog.i(TAG, "stopPrevious reason:" + StatusDispatcher.getInstance().getStopReason(out.sessionID));
            if (control != null) {
                if (StatusDispatcher.getInstance().getStopReason(out.sessionID) < 1) {
                    StatusDispatcher.getInstance().setStopReason(out.sessionID, StatusDispatcher.STOP_PREEMPTED);
                }
                control.stop();
                mBridgeContext.reverseControls.remove(out.getKey());
            }
            // A pending seek retry that targets a stopped player would be wasted, so it is dropped
            // along with the player.
            mBridgeContext.activeControl.stop(out.getKey(), false);
            mHandler.removeMessages(WHAT_WAITING_PLAYER_CREATED);
        }
        BuUtils.logSessions("stopPrevious");
    }

    /**
     * Launch without the custom path. This overload is the one used by the timeout listener.
     */
    public void startCastActivity(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastActivity");
        startCastActivity(playInfo, false);
    }

    /**
     * Places the cast in the single UI slot. It may defer the launch while an outside URL player
     * is active, stops previous sessions, and then either plays into the living activity (the
     * "hole"), waits for a half-created or dying activity, or starts a new one.
     */
    public void startCastActivity(OutParameters playInfo, boolean isCustomLaunch) {
        SinkLog.i(TAG, "startCastActivity customLaunch: " + isCustomLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCastActivity failed, playInfo: " + playInfo);
            return;
        }
        // When a URL cast was handed to the outside player and an outside reverse control exists,
        // the built-in activity is started 1000 ms later through WHAT_DELAY_START_LEBO_ACTIVITY,
        // carrying the custom flag in arg1 as 1 or 0.
        if (OutsideReverseControl.getInstance() != null //将要启动镜像的业务
                && mHandler != null && mOutsidePlayInfo != null && mLastPlayInfo != null && mLastPlayInfo.castType == OutParameters.CAST_TYPE_URL //之前推的是第三方url
        ) {
            SinkLog.i(TAG, "startCastActivity delay to start mirror activity");
            mHandler.removeMessages(WHAT_DELAY_START_LEBO_ACTIVITY);
            Message delay = mHandler.obtainMessage(WHAT_DELAY_START_LEBO_ACTIVITY, isCustomLaunch ? 1 : 0, -1, playInfo);
            mHandler.sendMessageDelayed(delay, Dispatcher.DELAY_START_LEBO_ACTIVITY);
            return;
        }

        if (mHandler != null) {
            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED);
        }
        // Stops every non-sibling session, with keep type 101, before the new key takes the UI
        // slot.
        stopPrevious(playInfo, 101);

        // The hole path reuses an activity that is alive, meaning it is neither DESTROYED nor IDLE
        // and a UI entry exists. A custom launch never reuses it.
        boolean isHole = false;
        if (isCustomLaunch) {
            isHole = false;
        } else if (mBridgeContext.uiLives.size() > 0 && UILife.getInstance().getState() != UILife.STATE_DESTROYED && UILife.getInstance().getState() != UILife.STATE_IDLE) {
            SinkLog.i(TAG, "exist alive session, play new session in hole");
            isHole = true;
        }
        // uiLives keeps at most one entry: it is cleared and refilled with the new key and the
        // single UILife. Other methods warn when they find more than one.
        mBridgeContext.uiLives.clear();
        mBridgeContext.uiLives.put(playInfo.getKey(), mUILife);
        mBridgeContext.dyingSessions.put(playInfo.getKey(), playInfo);
        // PREPARED means the activity is still being created, so playback is posted until creation
        // ends. DESTROYING means it must fully close before a new one starts. Otherwise a clone of
        // the play info is played at once, so the UI does not share the object the dispatcher
        // keeps mutating.
        if (isHole) {
            if (mUILife.getState() == UILife.STATE_PREPARED) {
                SinkLog.i(TAG, "last activity is creating, waiting display...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_ACTIVITY_CREATED;
                message.arg1 = ARG1_DISPLAY_AFTER_CREATED;
                message.obj = playInfo;
                mHandler.sendMessage(message);
            } else if (mUILife.getState() == UILife.STATE_DESTROYING) {// 退出ui的过程中重新投屏
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_ACTIVITY_DESTROYED;
                message.obj = playInfo;
                mWaitingActivityDestroyedTime = 0;
                mHandler.sendMessage(message);
            } else {
                OutParameters clone = playInfo.clone();
                SinkLog.i(TAG, "startCastActivity out:" + System.identityHashCode(playInfo) + " to clone" + System.identityHashCode(clone));
                mUILife.play(clone);
            }
        } else {
            // Without a hole, a dying activity is waited out first. arg1 ARG1_JUST_CREATED carries
            // the custom-launch choice through that wait.
            if (mUILife.getState() == UILife.STATE_DESTROYING) {// 退出ui的过程中重新投屏
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_ACTIVITY_DESTROYED;
                if (isCustomLaunch) {
                    message.arg1 = ARG1_JUST_CREATED;
                }
                message.obj = playInfo;
                mWaitingActivityDestroyedTime = 0;
                mHandler.sendMessage(message);
            } else {
                startActivity(playInfo, isCustomLaunch);
            }
        }
        // Registers the session with CreateUtils on every path that gets past the null check and
        // the deferral.
        CreateUtils.insertSession(playInfo);
    }

    /**
     * Starts the player activity, either directly or through StartAppUtil for a custom launch. The
     * UI is set to PREPARED before the start, so other methods treat it as being created until its
     * lifecycle moves it on.
     */
    private void startActivity(final OutParameters playInfo, boolean isCustomLaunch) {
        SinkLog.i(TAG, "startActivity performance custom: " + isCustomLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startActivity empty playInfo");
            return;
        }
        // Cancels any finish the current UI had scheduled, so the new cast is not closed by the
        // previous one's teardown.
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.cancelDelayFinish();
        }
        // An inside-handled cast detaches the outside reverse control from its old play info.
        if (playInfo.handleInside && OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updatePlayInfo(null);
        }
        // STATE_PREPARED is what the waiting messages poll for. FINISH_INTERNAL_CHANGE tags any
        // finish of the old UI as a switch between casts.
        mUILife.setState(UILife.STATE_PREPARED);
        mUILife.setFinishReason(PlayController.FINISH_INTERNAL_CHANGE);
        // Device-specific wake-up broadcasts sent before the start. On box or fake-standby devices
        // a media-push broadcast also carries the media type: music, picture, or video for
        // everything else.
        if ("letv".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            ComponentTrigger.sendBroadcast(mContext, new Intent("android.intent.action.LETVMESSAGE.TRIGGER"));
        } else if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            SinkLog.i(TAG, "hisense close screensaver");
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
            if (Feature.isTVBox() || Feature.isFakeStandbyMode()) {
                SinkLog.i(TAG, "hisense is tv box now");
                String action = "com.hisense.MEDIA_PUSH";
                Intent startbylelinkIntent = new Intent(action);
                startbylelinkIntent.putExtra("pkgName", mContext.getPackageName());
                String msg;
                switch (playInfo.mimeType) {
                    case OutParameters.MIMETYPE_AUDIO:
                        msg = "music";
                        break;
                    case OutParameters.MIMETYPE_IMAGE:
                        msg = "picture";
                        break;
                    default:
                        msg = "video";
                        break;
                }
                startbylelinkIntent.putExtra("mediaType", msg);
                ComponentTrigger.sendBroadcast(mContext, startbylelinkIntent);
            }
        }
        // The play info travels to BusinessActivity as a Bundle under the "param" extra. NEW_TASK
        // is required because the start comes from a non-activity context.
        Intent intent = new Intent();
        intent.setClass(mContext, BusinessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = playInfo.toBundle();
        intent.putExtra("param", bundle);
        // The custom launch passes a JSON parameter that names BusinessActivity and embeds
        // playInfo.toCustomJson(). While a screensaver is dreaming it is started after 1200 ms, on
        // a rotating device after 1000 ms, and otherwise at once.
        if (isCustomLaunch) {
            final String param = "{\"startupType\":4,\"startupUrl\":[{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},{\"key\":\"packageName\",\"value\":\""
                    + mContext.getPackageName()
                    + "\",\"type\":\"String\"},{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.BusinessActivity\",\"type\":\"String\"},"
                    + playInfo.toCustomJson()
                    + ",{\"key\":\"vodParam\",\"value\":{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0},\"type\":\"String\"}]}\n";
            SinkLog.i(TAG, "hisense param: " + param);
            if (Feature.isHisenseSceenSaveDreaming(mContext)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SinkLog.w(TAG, "startActivity hisense delay " + DELAY_START_HISENSE + "ms");
                        mSession.addOutParameter(playInfo);
                        StartAppUtil.getInstance().startApp(mContext, param);
                    }
                }, DELAY_START_HISENSE);
            } else if (Feature.isHisenseRotate()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SinkLog.w(TAG, "startActivity hisense delay " + DELAY_HISENSE_START_BUSINESS + "ms");
                        mSession.addOutParameter(playInfo);
                        StartAppUtil.getInstance().startApp(mContext, param);
                    }
                }, DELAY_HISENSE_START_BUSINESS);
            } else {
                mSession.addOutParameter(playInfo);
                StartAppUtil.getInstance().startApp(mContext, param);
            }
            // Fallback for the custom launch: after 3000 ms, if the UI has not reached CREATED,
            // processMessage starts the activity the normal way. removeWaitHisenseCrateMsg cancels
            // this.
            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE);
            Message delay = mHandler.obtainMessage(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE, playInfo);
            mHandler.sendMessageDelayed(delay, DELAY_START_LEBO_ACTIVITY_BY_HISENSE);
        } else {
            // The session is recorded right before the start so the activity can find it. The
            // delayed custom paths instead record it inside their runnables.
            mSession.addOutParameter(playInfo);
            ComponentTrigger.startActivity(mContext, intent);
            if (Feature.isXgimiFHD(mContext) && Session.getInstance().mActivityClearAnimationListener != null) {
                Session.getInstance().mActivityClearAnimationListener.onClearAnimationNotify();
            }
        }
    }

    /**
     * Fills in derived fields before the request is stored and routed: mime type, media assets,
     * audio headers, device info, urlID, source MAC and play speed. A null request is left as is.
     */
    private void complementPlayInfo(OutParameters playInfo) {
        if (playInfo != null) {
            SinkLog.i(TAG, "complementPlayInfo url:" + playInfo.getPlayUrl());
            // A URL ending in .kge is treated as audio whatever mime type was declared.
            if (playInfo.castType == OutParameters.CAST_TYPE_URL && !TextUtils.isEmpty(playInfo.getPlayUrl()) && playInfo.getPlayUrl().endsWith(".kge")) {
                playInfo.mimeType = OutParameters.MIMETYPE_AUDIO;
            }
            MediaAssetsParser.parserMediaAssets(mContext, playInfo);

            // URLs with an unknown mime type, and every protocol 2 URL, get their type from the
            // extension. The query is stripped first, so a .jpg URL with "?w=1" after it becomes
            // an image. A query at index 0 is kept as is.
            if (playInfo.castType == OutParameters.CAST_TYPE_URL && (playInfo.mimeType == 0 || playInfo.protocol == 2)) {
                if (playInfo.mimeType == 0) {
                    SinkLog.i(TAG, "complementPlayInfo unknown mime type");
                } else {
                    SinkLog.i(TAG, "complementPlayInfo wrapper lelink fp mimeType");
                }
                try {
                    String url = playInfo.getPlayUrl();
                    int index = playInfo.getPlayUrl().indexOf("?");
                    if (index > 0) {
                        url = url.substring(0, index);
                    }
                    if (MediaFileUtil.isImageFileType(url) || MediaFileUtil.isImageUrlType(url)) {
                        playInfo.mimeType = OutParameters.MIMETYPE_IMAGE;
                    } else if (MediaFileUtil.isAudioFileType(url) || MediaFileUtil.isAudioUrlType(url)) {
                        playInfo.mimeType = OutParameters.MIMETYPE_AUDIO;
                    } else if (MediaFileUtil.isVideoFileType(url)) {
                        playInfo.mimeType = OutParameters.MIMETYPE_VIDEO;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, "dispatchUI turn mime type failed," + e);
                }
                SinkLog.i(TAG, "dispatchUI mime type: " + playInfo.mimeType);
            }
            // Anything still unknown is played as video, so later code never meets mime type 0
            // from this path.
            if (playInfo.mimeType == 0) {
                SinkLog.w(TAG, "complementPlayInfo change unknown mime type to video");
                playInfo.mimeType = OutParameters.MIMETYPE_VIDEO;
            }
            // Request headers are resolved only for URL audio.
            if (playInfo.castType == OutParameters.CAST_TYPE_URL && playInfo.mimeType == OutParameters.MIMETYPE_AUDIO) {
                playInfo.headers = BuUtils.resolveVideoHeader(mContext, playInfo);
            }

            // The cached device bean for this source UID is updated from the request.
            if (!TextUtils.isEmpty(playInfo.sourceUid)) {
                LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(playInfo.sourceUid);
                if (deviceBean != null) {
                    deviceBean.sync(playInfo);
                }
            }
            // A protocol 2 mirror without a urlID borrows one from any stored protocol 2 mirror
            // entry with the same sessionID. This keeps audio and video of one mirror under the
            // same urlID, and a local one is created only if none is found.
            if (TextUtils.isEmpty(playInfo.urlID)) {
                if (playInfo.protocol == 2 && playInfo.castType == OutParameters.CAST_TYPE_MIRROR)
                {
                    try {
                        Iterator<OutParameters> iterator = mSession.sourceMap.values().iterator();
                        while (iterator.hasNext()) {
                            OutParameters entry = iterator.next();
                            if (entry.protocol == 2
                                    && entry.castType == OutParameters.CAST_TYPE_MIRROR
                                    && TextUtils.equals(playInfo.sessionID, entry.sessionID)
                                    && !TextUtils.isEmpty(entry.urlID)) {
                                SinkLog.w(TAG, "completePlayInfo copy uri from pre mirror data");
                                playInfo.urlID = entry.urlID;
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                if (TextUtils.isEmpty(playInfo.urlID)) {
                    SinkLog.w(TAG, "completePlayInfo no uri, create local");
                    playInfo.urlID = CreateUtils.createCastUri(mContext);
                }
            }
            // A missing MAC is looked up from the ARP table by source IP. It is logged only in
            // encoded form.
            if (TextUtils.isEmpty(playInfo.sourceMac) && !TextUtils.isEmpty(playInfo.sourceIp)) {
                playInfo.sourceMac = MacTask.getArpMac(playInfo.sourceIp);
                SinkLog.i(TAG, "completePlayInfo get arp lebomc: " + EncryptUtil.logEncode(playInfo.sourceMac));
            }
            // A URL from the same source as the last PlayerSetting keeps its previous play speed.
            if (playInfo.castType == OutParameters.CAST_TYPE_URL) {
                PlayerSetting playerSetting = PlayerSetting.getInstance();
                if (playerSetting.isSameSource(playInfo)) {
                    SinkLog.i(TAG, "completePlayInfo set playSpeed:" + playerSetting.getPlaySpeed());
                    playInfo.playSpeed = playerSetting.getPlaySpeed();
                }
            }
            SinkLog.i(TAG, "complementPlayInfo playInfo out: " + playInfo);
        }
    }

    /**
     * Time of the previous counted receive report, or -1 before the first one.
     */
    private long mPreCastStamp = -1;

    /**
     * Reports receipt of a cast. The cloud report runs on AsyncManager, using the stored source
     * bean when there is one, while the CHReportInfo report runs synchronously on the caller's
     * thread.
     */
    public void reportReceive(final OutParameters playInfo) {
        Runnable recordRunnable = new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "reportReceive ");
                if (playInfo == null) {
                    SinkLog.w(TAG, "reportReceive playInfo out:" + System.identityHashCode(playInfo));
                    return;
                }
                // The bean in Session.sourceMap is preferred because completion filled it in. Its
                // empty urlID or MAC is patched from playInfo, and its handle type is always
                // overwritten.
                OutParameters reportBean = mSession.sourceMap.get(playInfo.getKey());
                if (reportBean == null) {
                    SinkLog.w(TAG, "reportReceive no report bean found, use playInfo instead");
                    reportBean = playInfo;
                }
                if (TextUtils.isEmpty(reportBean.urlID)) {
                    reportBean.urlID = playInfo.urlID;
                }
                if (TextUtils.isEmpty(reportBean.sourceMac)) {
                    reportBean.sourceMac = playInfo.sourceMac;
                }
                reportBean.castHandleType = playInfo.castHandleType;
                // The interval excludes mirror audio, so a mirror's audio and video count once.
                // Example: counted casts at 10:00:00.000 and 10:00:05.000 report 5000 for the
                // second, and the first reports -1.
                long timedif = -1;
                if (reportBean.castType != OutParameters.CAST_TYPE_MIRROR || reportBean.mimeType != OutParameters.MIMETYPE_AUDIO) {
                    if (mPreCastStamp != -1) {
                        timedif = (System.currentTimeMillis() - mPreCastStamp);
                    }
                    mPreCastStamp = System.currentTimeMillis();
                }
                SinkLog.i(TAG, "reportReceive reportBean: " + reportBean + " space: " + timedif);
                CastDataReport.reportCastReceive(reportBean, (int) timedif);
            }
        };
        AsyncManager.getInstance().exeRunnable(recordRunnable, null);
        CHReportInfo.reportReceive(mContext, playInfo);
    }

    /**
     * Stops every reverse control, and then the outside one. With isKeepPush, finding the current
     * player's key returns at once, so the remaining entries and the outside control are not
     * stopped.
     */
    public void notifyAllReverseControlsStop(boolean isKeepPush) {
        SinkLog.i(TAG, "notifyAllReverseControlsStop");
        Iterator<Map.Entry<Object, IReverseControl>> iterator = mBridgeContext.reverseControls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, IReverseControl> entry = iterator.next();
            try {
                OutParameters current = UILife.getInstance().getCurrentPlayerInfo();
                if (isKeepPush && current != null && TextUtils.equals(current.getKey(), entry.getKey().toString())) {
                    SinkLog.i(TAG, "notifyAllReverseControlsStop stop ignore,keep push entry/out: " + entry.getKey());
                    return;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkLog.i(TAG, "stop entry/out: " + entry.getKey());
            entry.getValue().stop();
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().stop();
        }
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void notifyStopServer() {
    }

    public void notifyAllUIControlsStop() {
        SinkLog.i(TAG, "notifyAllUIControlsStop");
        notifyAllUIControlsStop(false);
    }

    /**
     * Closes the UI slot. A UI still being created gets a deferred finish through
     * WHAT_WAITING_ACTIVITY_CREATED, and only one such message is queued. A created UI is finished
     * at once unless isKeepPush is set and it is playing something. The pending mirror-video wait
     * is also dropped.
     */
    public void notifyAllUIControlsStop(boolean isKeepPush) {
        SinkLog.i(TAG, "notifyAllUIControlsStop set: " + mBridgeContext.uiLives.entrySet());
        mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);
        if (mBridgeContext.uiLives.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }

        Iterator<Map.Entry<String, UILife>> iterator = mBridgeContext.uiLives.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UILife> entry = iterator.next();
            SinkLog.i(TAG, "ui key: " + entry.getKey());
            if (mUILife.getState() == UILife.STATE_PREPARED) {
                mBridgeContext.uiLives.remove(entry.getKey());
                if (!mHandler.hasMessages(WHAT_WAITING_ACTIVITY_CREATED)) {
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_WAITING_ACTIVITY_CREATED;
                    message.arg1 = ARG1_FINISH_AFTER_CREATED;
                    mHandler.sendMessage(message);
                }
            } else {
                OutParameters current = mUILife.getCurrentPlayerInfo();
                if (isKeepPush && current != null) {
                    SinkLog.i(TAG, "notifyAllUIControlsStop keep push ignore finish");
                    break;
                } else {
                    mBridgeContext.uiLives.remove(entry.getKey());
                    mUILife.finish();
                }
            }
        }
    }

    /**
     * Like notifyAllUIControlsStop, but it only closes the UI entry whose key Utils.isSameCast
     * matches with the given cast. The entry is removed before the finish is requested.
     */
    public void notifyUIControlStopByKey(OutParameters playInfo) {
        SinkLog.i(TAG, "notifyUIControlStopByKey: " + playInfo.getKey() + " set: " + mBridgeContext.uiLives.entrySet());
        if (mBridgeContext.uiLives.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }

        Iterator<Map.Entry<String, UILife>> iterator = mBridgeContext.uiLives.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UILife> entry = iterator.next();
            SinkLog.i(TAG, "ui entry/out: " + entry.getKey() + "/" + playInfo.getKey());
            if (Utils.isSameCast(entry.getKey(), playInfo)) {
                mBridgeContext.uiLives.remove(entry.getKey());
                if (mUILife.getState() == UILife.STATE_PREPARED) {
                    if (!mHandler.hasMessages(WHAT_WAITING_ACTIVITY_CREATED)) {
                        Message message = mHandler.obtainMessage();
                        message.what = WHAT_WAITING_ACTIVITY_CREATED;
                        message.arg1 = ARG1_FINISH_AFTER_CREATED;
                        mHandler.sendMessage(message);
                    }
                } else {
                    mUILife.finish();
                }
            }
        }
    }

    /**
     * Runs the deferred steps on the main looper. The waiting cases re-post themselves with fresh
     * messages until the state they wait for arrives or their retry cap is reached.
     */
    private void processMessage(Message msg) {
        SinkLog.i(TAG, "processMessage: " + msg.what);
        switch (msg.what) {
            // Deferred launch from startCastActivity, where arg1 is 1 for a custom launch.
            case WHAT_DELAY_START_LEBO_ACTIVITY:
                startActivity((OutParameters) msg.obj, msg.arg1 == 1);
                break;
            // Polls every 50 ms while the activity is PREPARED. Once it is DESTROYED a fresh
            // activity is started. Otherwise the message either finishes the UI
            // (ARG1_FINISH_AFTER_CREATED) or plays a clone of the cast into it.
            case WHAT_WAITING_ACTIVITY_CREATED:
                if (mUILife.getState() == UILife.STATE_PREPARED) {
                    Message message = mHandler.obtainMessage(); // 需要重新生成消息 否则 无法自动销毁
                    message.what = WHAT_WAITING_ACTIVITY_CREATED;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    mHandler.sendMessageDelayed(message, DELAY_WAITING_ACTIVITY_LIFECHANGED);
                } else if (mUILife.getState() == UILife.STATE_DESTROYED) {
                    startActivity((OutParameters) msg.obj, false);
                } else {
                    if (msg.arg1 == ARG1_FINISH_AFTER_CREATED) {
                        mUILife.finish();
                    } else {
                        OutParameters clone = ((OutParameters) msg.obj).clone();
                        SinkLog.i(TAG, "play hole really out:" + System.identityHashCode(msg.obj) + " to clone:" + System.identityHashCode(clone));
                        mUILife.play(clone);
                    }
                }
                break;
            // Seek retry: up to MAX_WAITING_PLAYER_CREATED_TIMES attempts at 100 ms. After the
            // cap, the position is stored in mLastPlayInfo for the same cast, or else handed to
            // PreemptProcessor, or else dropped.
            case WHAT_WAITING_PLAYER_CREATED:
                OutParameters out = (OutParameters) msg.obj;
                int position = msg.arg1;
                if (mWaitingPlayerCreatedTime < MAX_WAITING_PLAYER_CREATED_TIMES) {
                    mWaitingPlayerCreatedTime++;
                    if (hasPlayer()) {
                        seek(out, msg.arg1);
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = WHAT_WAITING_PLAYER_CREATED;
                        message.arg1 = position;
                        message.obj = out;
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_PLAYER_CREATED);
                    }
                } else if (mLastPlayInfo != null && Utils.isSameCast(mLastPlayInfo.getKey(), out)) {
                    SinkLog.w(TAG, "player not created now,set position to last playInfo, position:" + position);
                    mLastPlayInfo.position = position;
                    mLastPlayInfo.positionUnit = OutParameters.TIME_UNIT_MILLISECONDS;
                } else if (PreemptProcessor.getInstance(mContext).updatePosition((out), position)) {
                    SinkLog.w(TAG, "update preempt position");
                } else {
                    SinkLog.w(TAG, "no player found, ignore seek command");
                }
                break;
            // Waits up to 200 × 50 ms for the old activity to leave DESTROYING. The new one is
            // then started either way, using the custom path only when arg1 says so.
            case WHAT_WAITING_ACTIVITY_DESTROYED:
                if (mUILife.getState() == UILife.STATE_DESTROYING && mWaitingActivityDestroyedTime < MAX_WAITING_ACTIVITY_DESTROYED) {
                    mWaitingActivityDestroyedTime++;
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_WAITING_ACTIVITY_DESTROYED;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    mHandler.sendMessageDelayed(message, DELAY_WAITING_ACTIVITY_LIFECHANGED);
                } else {
                    if (msg.arg1 == ARG1_JUST_CREATED) {
                        startActivity((OutParameters) msg.obj, true);
                    } else {
                        startActivity((OutParameters) msg.obj, false);
                    }
                }
                break;
            // Delayed teardown after a stop. Protocol 3 closes all UI, and other protocols close
            // only the matching key. startCast removes this message, so a new cast arriving within
            // the delay keeps the UI.
            case WHAT_WAITING_NEW_CAST_COMING:
                OutParameters playInfo = (OutParameters) msg.obj;
                if (msg.arg1 == ARG1_SHOW_NETWORK_ERROR_TOAST) {
                    LeboToast.show(mContext, Resource.getString("KEY_network_error"), LeboToast.LENGTH_SHORT);
                }
                if (playInfo.protocol == 3) {
                    notifyAllUIControlsStop();
                } else {
                    notifyUIControlStopByKey(playInfo);
                }
                break;
            // Fires 4000 ms after mirror audio started. It does nothing if the audio stopped or
            // the sender is the same source device. It also does nothing if a sibling session
            // survives stopPrevious, since more than one dying session means a mirror video
            // arrived.
            case WHAT_WAITING_MIRROR_VIDEO_COMING:
                if (AudioPlayerWrapper.getInstance() != null && AudioPlayerWrapper.getInstance().isPlaying()) {
                    SinkLog.i(TAG, "mirror audio is playing");
                    OutParameters audioPlayInfo = (OutParameters) msg.obj;
                    if (BuUtils.isSameSourceDevice(audioPlayInfo.sourceUid)) {
                        SinkLog.i(TAG, "not lunch music ui, because same source device");
                        break;
                    }
                    boolean shouldNotifyUI = true;
                    stopPrevious(audioPlayInfo, 102);
                    if (mBridgeContext.dyingSessions.size() > 1) { //存在兄弟镜像动作，不需要拉UI
                        SinkLog.i(TAG, "brother cast alive " + mBridgeContext.dyingSessions.size());
                        shouldNotifyUI = false;
                    }
                    if (!shouldNotifyUI) {
                        SinkLog.i(TAG, "mirror audio is playing, is mirroring now,do nothing");
                        break;
                    }
                    // With the music UI enabled, audio-only mirrors get the player UI, except
                    // protocol 102. Otherwise every UI is closed.
                    if (BuPreference.getMusicUIEnable() == 1) {
                        SinkLog.i(TAG, "mirror audio is playing, start music UI");
                        if (audioPlayInfo.protocol == 102) {
                            SinkLog.i(TAG, "mirror usb audio is playing, start music UI ignore");
                            break;
                        }
                        lunchPlayerUI(audioPlayInfo);
                    } else {
                        SinkLog.i(TAG, "mirror audio is playing, disable lunch music UI,notifyAllUIControlsStop");
                        notifyAllUIControlsStop();
                    }
                } else {
                    SinkLog.i(TAG, "mirror audio not playing,ignore start music UI");
                }
                break;
            // Fallback launch for the custom path, posted by startActivity. It starts the activity
            // normally unless the UI already reached CREATED.
            case WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE:
                SinkLog.i(TAG, "WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE state:" + UILife.getInstance().getState());
                if (UILife.getInstance().getState() != UILife.STATE_CREATED) {
                    startActivity((OutParameters) msg.obj, false);
                }
                break;
            // Network-bad toast, posted by keepPlayer.
            case WHAT_SHOW_NETWORK_BAD_TOAST:
                LeboToast.show(mContext, Resource.getString("KEY_restore_mirror_when_network_bad"), LeboToast.LENGTH_LONG);
                break;
        }
    }

    /**
     * 启动业务，推送请求
     *
     * @param out
     * @return
     */
    private boolean dispatchUI(OutParameters out) {
        // Returns true when the cast is handled outside the built-in UI. It also normalises the
        // start position to milliseconds and notifies the outside controls and servers.
        if (out == null) {
            SinkLog.w(TAG, "dispatchUI playInfo: " + out);
            return false;
        }
        SinkLog.i(TAG, "dispatchUI url:" + out.getPlayUrl());

        // A positive position without the millisecond unit is taken as seconds. For example, 90
        // becomes 90000, and the unit is then always set to milliseconds.
        if (out.position > 0) {
            if (!(out.position < 1)) {
                if (out.positionUnit != OutParameters.TIME_UNIT_MILLISECONDS) { //如果没有单位开关，将秒转为毫秒进行处理
                    out.position = out.position * 1000;
                } else {
                    SinkLog.i(TAG, "dispatchUI position unit is " + out.positionUnit);
                }
            }
            out.positionUnit = OutParameters.TIME_UNIT_MILLISECONDS;
        }

        // A new dispatch interrupts any video patch ad request still in progress.
        VideoPatchADRequest.getInstance().interruptRequest();
        CastInfo castInfo = CreateUtils.createCastInfo(out, 101);
        boolean isOutSide = false;
        // CastInfo.handleInside decides the route. Outside casts have their URL converted by
        // PlayerType, and the choice is copied onto the play info for later checks.
        if (!castInfo.handleInside) {
            isOutSide = true;
            PlayerType.convertURL(out);
        }
        out.handleInside = castInfo.handleInside;
        SinkLog.i(TAG, "dispatchOutSide " + isOutSide);
        // Outside route: stop a running outside URL player, hand the cast to the outside active
        // control, and close the built-in UI.
        if (isOutSide) {
            stopThirdPlayer();
            OutParameters last;
            SinkLog.i(TAG, "dispatchOutSide " + OutsideActiveControl.getInstance());
            if (OutsideActiveControl.getInstance() != null) {
                OutsideActiveControl.getInstance().updatePlayInfo(out);
            }
            UILife.getInstance().finish();
            mBridgeContext.latestSession = out;
            // A URL arriving while a mirror is dying finishes the UI again and drops pending
            // destroy-wait and launch messages, so the old mirror UI is not relaunched afterwards.
            if (out.castType == OutParameters.CAST_TYPE_URL) {
                for (Map.Entry<String, OutParameters> entry : mBridgeContext.dyingSessions.entrySet()) {
                    last = entry.getValue();
                    SinkLog.i(TAG, "dispatchOutSide playInfo:" + out + "\nout:" + last);
                    if (last != null && last.castType == OutParameters.CAST_TYPE_MIRROR) {
                        SinkLog.i(TAG, "dispatchOutside play url when mirror");
                        SinkLog.i(TAG, "dispatchOutside close mirror with keep protocol");
                        UILife.getInstance().finish();
                        if (mHandler != null && mHandler.hasMessages(WHAT_WAITING_ACTIVITY_DESTROYED)) {
                            SinkLog.w(TAG, "remove msg WHAT_WAITING_ACTIVITY_DESTROYED");
                            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_DESTROYED);
                            mHandler.removeMessages(WHAT_DELAY_START_LEBO_ACTIVITY);
                            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE);
                        }
                        break;
                    }
                }
            }
            // From here, control commands for this cast's key go to the outside reverse control.
            mOutsidePlayInfo = out;

            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().updatePlayInfo(out);
            } else {
                SinkLog.w(TAG, "dispatchOutSide invalid mExternalReverseControl");
            }
            // With frame handle type 1 the previous sessions are stopped twice, once sparing each
            // keep type, because the frames are played by RawDataPlayer.
            if (BuUtils.getFrameHandleType() == 1) {
                stopPrevious(out, 102);
                stopPrevious(out, 101);
            }

            mBridgeContext.dyingSessions.put(out.getKey(), out);
            startCastOutside(out);
            ControlManager.getInstance().hpplayControlCast(out, 0);
            ControlManager.getInstance().CIBNControlCast(out);
        } else {
            // An inside URL or video cast stops the outside URL player. An inside image or mirror
            // audio cast leaves it running.
            if (out.castType == OutParameters.CAST_TYPE_URL || out.mimeType == OutParameters.MIMETYPE_VIDEO) {
                stopThirdPlayer();
            }
            if (mDispatcherEnable == 1) {
                ServerTaskManager.getInstance().onCast(0, castInfo);
            }
        }
        return isOutSide;
    }

    /**
     * Stops the outside player only for a URL cast that is not an image. The stop goes through the
     * outside reverse control, so the outside app gets a stop callback.
     */
    private void stopThirdPlayer() {
        SinkLog.i(TAG, "stopThirdPlayer " + mOutsidePlayInfo);
        if (mOutsidePlayInfo != null && mOutsidePlayInfo.castType == OutParameters.CAST_TYPE_URL && mOutsidePlayInfo.mimeType != OutParameters.MIMETYPE_IMAGE) {
            SinkLog.w(TAG, "stopThirdPlayer, outSide is video insert a stop callback " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().stop();
            }
        }
    }

    /**
     * Returns true for a null request, or for a URL cast whose key equals the UI slot's key within
     * 2000 ms of the previous call. For example, the same URL resent after 1500 ms is dropped, and
     * resent after 2500 ms is accepted. Each call restarts the window.
     */
    private boolean isSameUrl(OutParameters playInfo) {
        boolean isSame;
        long now = System.currentTimeMillis();
        if (playInfo == null) {
            SinkLog.w(TAG, "isSameUrl playInfo: " + playInfo);
            mLastCastTime = System.currentTimeMillis();
            isSame = true;
        } else {
            String lastUrl = null;
            // lastUrl ends as the key of the last entry iterated. With the single-entry invariant
            // this is the current UI key, or null when the slot is empty.
            Iterator<Map.Entry<String, UILife>> iterator = mBridgeContext.uiLives.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, UILife> entry = iterator.next();
                lastUrl = entry.getKey();
            }
            if ((playInfo.castType == OutParameters.CAST_TYPE_URL && TextUtils.equals(playInfo.getKey(), lastUrl))
                    && (now - mLastCastTime < 2000)) {
                SinkLog.w(TAG, "same url: " + lastUrl);
                mLastCastTime = System.currentTimeMillis();
                isSame = true;
            } else {
                mLastCastTime = System.currentTimeMillis();
                isSame = false;
            }
        }
        return isSame;
    }

    /**
     * Rejects only URL casts with an empty URL. Mirror casts always pass.
     */
    public boolean allowCast(OutParameters out) {
        SinkLog.i(TAG, "allowCast");
        return !(out.castType == OutParameters.CAST_TYPE_URL && TextUtils.isEmpty(out.getPlayUrl()));

    }

    /**
     * Records an updated play info (what 301 with positive type fields and a sessionID) in
     * Session, but only for sessions that are already known. Protocols 2 and 5 match by sessionID,
     * and protocols 3 and 6 need a urlID and an existing key. Other protocols are ignored.
     */
    public void startReport(OutParameters out) {
        if (out != null && out.what == 301
                && out.castType > 0 && out.mimeType > 0 && out.protocol > 0
                && !TextUtils.isEmpty(out.sessionID)) {
            // The write happens once per matching stored entry, so several entries with the same
            // sessionID lead to repeated addOutParameter calls.
            switch (out.protocol) {
                case 2:
                case 5:
                    try {
                        Iterator<OutParameters> iterator = mSession.sourceMap.values().iterator();
                        while (iterator.hasNext()) {
                            OutParameters entry = iterator.next();
                            if (entry != null && TextUtils.equals(out.sessionID, entry.sessionID)) {
                                mSession.addOutParameter(out);
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    break;
                case 3:
                case 6:
                    if (TextUtils.isEmpty(out.urlID)) {
                        SinkLog.i(TAG, "startReport ignore, miss uri ");
                        return;
                    }
                    if (!mSession.sourceMap.containsKey(out.getKey())) {
                        SinkLog.i(TAG, "startReport ignore, has no source bean");
                        return;
                    }
                    mSession.addOutParameter(out);
                    break;
            }
        }
    }

    /**
     * Sets the detail-report flag that dispatchUI checks, overriding the preference value read at
     * construction.
     */
    public void showDetailCastInfo(int enable) {
        mDispatcherEnable = enable;
    }

    /**
     * Resume command. The multiple mode delegates. Otherwise the outside player is started if the
     * key matches the outside cast, or else every matching reverse control is started and the UI
     * is told state 3.
     */
    public void handlePlayControl(OutParameters out) {

        if (BuFeature.isMultipleEnable()) {
            SinkLog.i(TAG, "handlePlayControl multiple");
            MultipleDispatcher.getInstance().handlePlayControl(out);
            return;
        }
        SinkLog.i(TAG, "handlePlayControl out:" + System.identityHashCode(out));
        if (out == null) {
            SinkLog.w(TAG, "handlePlayControl out:" + out);
        } else {
            if (mOutsidePlayInfo != null && Utils.isSameCast((mOutsidePlayInfo).getKey(), out)) {
                SinkLog.i(TAG, "play outside " + OutsideReverseControl.getInstance());
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().start();
                }
            } else {
                Iterator<Map.Entry<Object, IReverseControl>> iterator = mBridgeContext.reverseControls.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Object, IReverseControl> entry = iterator.next();
                    SinkLog.i(TAG, "play entry/out: " + entry.getKey() + "/" + out.getKey());
                    if (Utils.isSameCast(entry.getKey().toString(), out)) {
                        entry.getValue().start();
                        mUILife.updateUI(3);
                    }
                }
            }
            CHReportInfo.play(mContext, out);
        }

    }

    /**
     * Pause command, routed like handlePlayControl. Matching internal controls are paused and the
     * UI is told state 4.
     */
    public void handlePauseControl(OutParameters out) {

        if (BuFeature.isMultipleEnable()) {
            MultipleDispatcher.getInstance().handlePauseControl(out);
            return;
        }

        SinkLog.i(TAG, "handlePauseControl ");
        if (out == null) {
            SinkLog.w(TAG, "handlePauseControl out: " + out);
            return;
        }
        if (mOutsidePlayInfo != null && Utils.isSameCast((mOutsidePlayInfo).getKey(), out)) {
            SinkLog.i(TAG, "pause outside " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().pause();
            }
        } else {
            Iterator<Map.Entry<Object, IReverseControl>> iterator = mBridgeContext.reverseControls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, IReverseControl> entry = iterator.next();
                SinkLog.i(TAG, "pause entry/out: " + entry.getKey() + "/" + out.getKey());
                if (Utils.isSameCast(entry.getKey().toString(), out)) {
                    entry.getValue().pause();
                    mUILife.updateUI(4);
                }
            }
        }
        CHReportInfo.pause(mContext, out);
    }

    /**
     * Stop command. Stop reason 100 closes every UI. Any other reason schedules a delayed teardown
     * of the matching UI, sized by media kind, so a quick next cast can reuse it. It then stops
     * the matching player and removes the session from dyingSessions.
     */
    public void handleStopControl(OutParameters out) {
        if (out == null) {
            SinkLog.w(TAG, "handleStopControl ignore " + out);
            return;
        }
        if (BuFeature.isMultipleEnable()) {
            MultipleDispatcher.getInstance().handleStopControl(out);
            return;
        }
        // A stop for the secondary session attached to a multi-mirror player finishes the whole UI
        // at once.
        OutParameters playInfo = UILife.getInstance().getCurrentPlayerInfo();
        if (out.protocol == 6 && out.castType == OutParameters.CAST_TYPE_MIRROR
                && out.mimeType == OutParameters.MIMETYPE_VIDEO && playInfo != null
                && playInfo.isMultiMirror && playInfo.multiSession != null && TextUtils.equals(out.sessionID, playInfo.multiSession.sessionID)) {
            SinkLog.i(TAG, "handleStopControl finish cause multi mirror" + out);
            UILife.getInstance().finish();
            return;
        }
        if (Feature.isPopMirrorEnable() && out.mimeType == OutParameters.MIMETYPE_VIDEO && out.castType == OutParameters.CAST_TYPE_MIRROR && out.protocol == 2) {
            PopBusinessEntity.getInstance().stopMirror(out);
            return;
        }
        SinkLog.i(TAG, "handleStopControl " + out);
        // Pending seek retries are cancelled, and the sender's stop reason and detail are stored
        // before any stop callback reads them.
        mHandler.removeMessages(WHAT_WAITING_PLAYER_CREATED);
        Parser.getInstance().clearConferenceServiceInfo();
        StatusDispatcher dispatcher = StatusDispatcher.getInstance();
        dispatcher.setStopReason(out.sessionID, out.stopReason);
        dispatcher.setStopDetail(out.sessionID, out.stopDetail);

        if (BuUtils.getFrameHandleType() == 1) {
            dispatcher.dispatchStop(out);
        }

        // Forgets mLastPlayInfo when an audio cast of the same session stops, so later seeks do
        // not write into it.
        if (mLastPlayInfo != null && mLastPlayInfo.mimeType == OutParameters.MIMETYPE_AUDIO && mLastPlayInfo.sessionID.equals(out.sessionID)) {
            mLastPlayInfo = null;
        }

        PreemptProcessor.getInstance(mContext).handleStop(out);

        AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
        if (audioCapture != null) {
            audioCapture.closeAudioSecretWithToast(mContext);
        }

        // The loop below handles at most one UI entry, since each handled branch ends with break.
        if (out.stopReason != 100) {
            Iterator<Map.Entry<String, UILife>> iterator = mBridgeContext.uiLives.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, UILife> entry = iterator.next();
                SinkLog.i(TAG, "handleStopControl ui key: " + entry.getKey());
                if (Utils.isSameCast(entry.getKey(), out)) {

                    SinkLog.i(TAG, "handleStopControl stop activity");
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_WAITING_NEW_CAST_COMING;
                    message.obj = out;
                    mHandler.removeMessages(WHAT_WAITING_NEW_CAST_COMING);

                    // Without a mime type, the type is taken from the stored source bean. Failing
                    // that, it is guessed from the key: "-103-" as image, "-102-" as video and
                    // "-101-" as audio.
                    if (out.mimeType == 0) {
                        SinkLog.i(TAG, "handleStopControl stop activity copy mime type " + mSession.sourceMap.size());
                        OutParameters pre = mSession.sourceMap.get(entry.getKey());
                        if (pre != null) {
                            out.mimeType = pre.mimeType;
                            SinkLog.i(TAG, "handleStopControl copy mime type " + pre.mimeType);
                        } else {
                            SinkLog.i(TAG, "handleStopControl copy mime type failed");
                            if (entry.getKey().contains("-103-")) {
                                out.mimeType = OutParameters.MIMETYPE_IMAGE;
                            } else if (entry.getKey().contains("-102-")) {
                                out.mimeType = OutParameters.MIMETYPE_VIDEO;
                            } else if (entry.getKey().contains("-101-")) {
                                out.mimeType = OutParameters.MIMETYPE_AUDIO;
                            }
                        }
                    }
                    // Teardown delay by kind: images wait 600 ms, or 3000 ms for protocol 5 on a
                    // specific dongle; URL audio waits 1000 ms; everything else waits 300 ms
                    // unless the player-keeping rule below applies.
                    if (out.mimeType == OutParameters.MIMETYPE_IMAGE) {
                        if (Feature.isHisiDongle() && out.protocol == 5) {
                            mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_PHOTO_COMING_4K);
                        } else {
                            mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_PHOTO_COMING);
                        }
                    } else if (out.mimeType == OutParameters.MIMETYPE_AUDIO && out.castType == OutParameters.CAST_TYPE_URL) {
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_MUSIC_COMING);
                    } else {
                        // Mirror stops with these details may keep the player alive for a while
                        if (Feature.keepPlayerWhenStop() && PlayerType.getMirrorPlayerType(mContext, out) < 51 && out.castType == OutParameters.CAST_TYPE_MIRROR &&
                                out.mimeType == OutParameters.MIMETYPE_VIDEO && out.protocol == 6
                                && (out.stopDetail == 21334
                                || out.stopDetail == 21335
                                || out.stopDetail == 21337
                                || out.stopDetail == 21342)) {
                            // The device bean is found by the stop's source UID. If that is empty,
                            // it falls back to the last play info when Utils.isAboutSameCast
                            // matches.
                            LelinkDeviceBean deviceBean = null;
                            if (TextUtils.isEmpty(out.sourceUid)) {
                                if (mLastPlayInfo != null && Utils.isAboutSameCast(mLastPlayInfo, out)) {
                                    deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(mLastPlayInfo.sourceUid);
                                }
                            } else {
                                deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(out.sourceUid);
                            }

                            PassSessionBean passSessionBean = null;
                            if (deviceBean != null) {
                                passSessionBean = Parser.getInstance().getPassSessionBean(deviceBean.cu);
                            }

                            SinkLog.i(TAG, "handleStopControl deviceBean:" + deviceBean);
                            // Senders whose pass session does not support message 26 get the
                            // normal 300 ms teardown.
                            if (passSessionBean != null && !passSessionBean.isSupportMessage(26)) {
                                mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                            } else {
                                // Version checks use String.compareTo, so they are lexicographic.
                                // For example, platform 0 with appVer "40500" compares below
                                // "40510" and is torn down normally, while appVer "50000" keeps
                                // the player. An empty appVer counts as old.
                                if (deviceBean != null && deviceBean.platform == 0 &&
                                        (TextUtils.isEmpty(deviceBean.appVer) || "40510".compareTo(deviceBean.appVer) >= 0)) {
                                    SinkLog.i(TAG, "handleStopControl pc stop");
                                    mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                                } else if (deviceBean != null && deviceBean.platform == 100 &&
                                        "3.31.02".compareTo(deviceBean.sdkVer) >= 0) {
                                    SinkLog.i(TAG, "handleStopControl android stop");
                                    mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                                } else {
                                    // For newer senders, keepPlayer holds the UI for
                                    // Bridge.DELAY_STOP_CAST with a network toast, in case the
                                    // mirror reconnects.
                                    keepPlayer(message);
                                }
                            }
                        } else {
                            mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                        }
                    }
                    SinkLog.i(TAG, "handleStopControl out.mimeType  ***** :" + out.mimeType);
                    // A stopped mirror video also stops the audio player of the same cast and ends
                    // the loop. In that case the active-control stop below is skipped.
                    AudioPlayerWrapper audioWrapper = AudioPlayerWrapper.getInstance();
                    if (out.mimeType == OutParameters.MIMETYPE_VIDEO && out.castType == OutParameters.CAST_TYPE_MIRROR && audioWrapper != null) {
                        OutParameters audioPlayInfo = audioWrapper.getPlayInfo();
                        if (audioPlayInfo != null && Utils.isAboutSameCast(audioPlayInfo, out)) {
                            SinkLog.i(TAG, "handleStopControl stop same audio:" + audioPlayInfo);
                            audioWrapper.stopPlayer();
                            AudioPlayerWrapper.releaseInstance();
                            break;
                        }
                    }
                    // Protocol 3 or 5 audio is stopped through the audio player. Any other
                    // non-image cast is stopped through the active control. Images are stopped by
                    // neither.
                    if ((out.protocol == 3
                            || out.protocol == 5) && out.mimeType == OutParameters.MIMETYPE_AUDIO) {
                        if (audioWrapper != null) {
                            audioWrapper.stopPlayer();
                            AudioPlayerWrapper.releaseInstance();
                        }
                    } else if (out.mimeType != OutParameters.MIMETYPE_IMAGE) {
                        SinkLog.i(TAG, "handleStopControl send stop back");
                        mBridgeContext.activeControl.stop(out.getKey(), false);
                    }
                    break;
                } else {
                    // A non-matching UI entry is force-closed only for a protocol 3 video stop.
                    // Under mirror models 2 to 4, the last play info must also be protocol 3 from
                    // the same IP.
                    if (out.protocol != 3
                            || out.mimeType != OutParameters.MIMETYPE_VIDEO
                            || ((PreemptManager.getInstance(mContext).getMirrorModel() == 2
                            || PreemptManager.getInstance(mContext).getMirrorModel() == 3
                            || PreemptManager.getInstance(mContext).getMirrorModel() == 4)
                            && mLastPlayInfo != null
                            && (mLastPlayInfo.protocol != 3 || !TextUtils.equals(mLastPlayInfo.sourceIp, out.sourceIp)))) {
                        continue;
                    }

                    SinkLog.w(TAG, "handleStopControl force finish ui");
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_WAITING_NEW_CAST_COMING;
                    message.obj = out;
                    mHandler.removeMessages(WHAT_WAITING_NEW_CAST_COMING);
                    mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                    AudioPlayerWrapper.getInstance().stopPlayer();
                    AudioPlayerWrapper.releaseInstance();
                    break;
                }
            }

            // The player side is stopped through the outside controls and the raw players when the
            // key matches the outside cast. Otherwise only the first matching internal reverse
            // control is stopped.
            if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), out)) {
                SinkLog.i(TAG, "stop outside " + OutsideReverseControl.getInstance());
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().stop();
                } else {
                    SinkLog.w(TAG, "stop outside failed, invalid externalReverseControl");
                }
                if (OutsideActiveControl.getInstance() != null) {
                    OutsideActiveControl.getInstance().removePlayInfo(mOutsidePlayInfo.getKey());
                }

                if (mRawVideoPlayer != null && out.mimeType == OutParameters.MIMETYPE_VIDEO) {
                    mRawVideoPlayer.stop();
                }

                if (mRawAudioPlayer != null && out.mimeType == OutParameters.MIMETYPE_AUDIO) {
                    mRawAudioPlayer.stop();
                }
            } else {
                Iterator<Map.Entry<Object, IReverseControl>> controlIterator = mBridgeContext.reverseControls.entrySet().iterator();
                while (controlIterator.hasNext()) {
                    Map.Entry<Object, IReverseControl> entry = controlIterator.next();
                    SinkLog.i(TAG, "stop entry/out: " + entry.getKey() + "/" + out.getKey());
                    if (Utils.isSameCast(entry.getKey().toString(), out)) {
                        entry.getValue().stop();
                        break;
                    }
                }
            }

            // latestSession is cleared once no dying session remains, so the next cast has no
            // previous session to mark as preempted.
            CreateUtils.removePlayInfo(mBridgeContext.dyingSessions, out);

            if (mBridgeContext.dyingSessions.size() == 0) {
                mBridgeContext.latestSession = null;
            }
            BuUtils.logSessions("handleStopControl");
            CHReportInfo.stop(mContext, out);
        } else {
            // Close-all: a stop status is dispatched directly only when no reverse control is
            // registered to report one, and then every UI is closed.
            SinkLog.i(TAG, "handleStopControl FORCE_CLOSE_ALL");
            if (BridgeContext.getInstance() == null || BridgeContext.getInstance().reverseControls == null || BridgeContext.getInstance().reverseControls.size() == 0) {
                StatusDispatcher.getInstance().dispatchStop(out);
            }
            notifyAllUIControlsStop();
        }
    }

    /**
     * Seek command. Positions below 1 seek to 0. Otherwise out.position is cast to int and
     * multiplied by 1000, so 30 becomes 30000 ms. Outside casts update the UI position and the
     * outside control, and all others go through seek.
     */
    public void handleSeekControl(OutParameters out) {
        if (BuFeature.isMultipleEnable()) {
            SinkLog.i(TAG, "handleSeekControl muiltiple");
            MultipleDispatcher.getInstance().handleSeekControl(out);
            return;
        }

        SinkLog.i(TAG, "handleSeekControl " + out.position);
        int position;
        if (out.position < 1) {
            position = 0;
        } else {
            position = (int) out.position * 1000;
            out.positionUnit = OutParameters.TIME_UNIT_MILLISECONDS;
        }
        if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), out)) {
            SinkLog.i(TAG, "seek outside " + OutsideReverseControl.getInstance());
            UILife.getInstance().updatePosition((mOutsidePlayInfo.getKey()), position);
            mOutsidePlayInfo.position = position;
            if (OutsideReverseControl.getInstance() != null) {
                SinkLog.i(TAG, "seek outside");
                OutsideReverseControl.getInstance().seekTo(position);
            }
        } else {
            seek(out, position);
        }
        CHReportInfo.seek(mContext, out);
    }

    /**
     * Shows the network-bad toast at once. It then delays the teardown by Bridge.DELAY_STOP_CAST,
     * with the flag that makes the teardown show a network-error toast.
     */
    private void keepPlayer(Message message) {
        SinkLog.i(TAG, "handleStopControl ignore stop");
        mHandler.sendEmptyMessage(WHAT_SHOW_NETWORK_BAD_TOAST);
        message.arg1 = ARG1_SHOW_NETWORK_ERROR_TOAST;
        mHandler.sendMessageDelayed(message, Bridge.DELAY_STOP_CAST);
    }

    /**
     * Any reverse control whose key is not an Integer counts as a player. Integer-keyed entries
     * are not counted.
     */
    private boolean hasPlayer() {
        boolean hasPlayer = false;
        Iterator<Map.Entry<Object, IReverseControl>> iterator = mBridgeContext.reverseControls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, IReverseControl> entry = iterator.next();
            if (!(entry.getKey() instanceof Integer)) {
                hasPlayer = true;
                break;
            }
        }
        return hasPlayer;
    }

    /**
     * Always records the position in the UI and in PreemptProcessor first, so a player created
     * later can pick it up. Without a player, it queues a retry until the cap, then stores the
     * position in mLastPlayInfo for the same cast.
     */
    private void seek(OutParameters out, int position) {
        SinkLog.i(TAG, "seek entry/out: " + out.getKey() + "/position:" + position + " mWaitingPlayerCreatedTime:"
                + mWaitingPlayerCreatedTime);
        UILife.getInstance().updatePosition(out.getKey(), position);
        PreemptProcessor.getInstance(mContext).updatePosition(out, position);
        if (!hasPlayer()) {
            SinkLog.i(TAG, "seek no player found");
            if (mWaitingPlayerCreatedTime < MAX_WAITING_PLAYER_CREATED_TIMES) {
                SinkLog.i(TAG, "waiting player created");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_PLAYER_CREATED;
                message.arg1 = position;
                message.obj = out;
                mHandler.sendMessageDelayed(message, DELAY_WAITING_PLAYER_CREATED);
            } else if (mLastPlayInfo != null && Utils.isSameCast(mLastPlayInfo.getKey(), out)) {
                SinkLog.w(TAG, "seek player not created now,set position to last playInfo, position:" + position);
                mLastPlayInfo.position = position;
                mLastPlayInfo.positionUnit = OutParameters.TIME_UNIT_MILLISECONDS;
            }
        } else {
            Iterator<Map.Entry<Object, IReverseControl>> iterator = mBridgeContext.reverseControls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, IReverseControl> entry = iterator.next();
                SinkLog.i(TAG, "seek entry/out: " + entry.getKey() + "/" + out.getKey());
                if (Utils.isSameCast(entry.getKey().toString(), out)) {
                    entry.getValue().seekTo(position);
                }
            }
        }
    }

    /**
     * Volume command. The sentinels -10000 and 10000 step the volume down and up, -1000 mutes and
     * 1000 unmutes. Any other value is an absolute level.
     */
    public void handleVolumeControl(OutParameters out) {
        if (BuFeature.isMultipleEnable()) {
            MultipleDispatcher.getInstance().handleVolumeControl(out);
            return;
        }

        SinkLog.i(TAG, "handleVolumeControl volume: " + out.volume);
        if (out.volume == -10000) {
            mVolumeControl.lowerVolume();
        } else if (out.volume == 10000) {
            mVolumeControl.raiseVolume();
        } else if (out.volume == -1000) {
            SinkLog.i(TAG, "handleVolumeControl,set mute");
            mVolumeControl.muteAdjust(true);
        } else if (out.volume == 1000) {
            SinkLog.i(TAG, "handleVolumeControl,resume mute");
            mVolumeControl.muteAdjust(false);
        } else {

            // A repeated absolute level is normally skipped. Devices with enhanced volume handling
            // re-apply it, except that on one of them repeats of 0 or 100 are still skipped.
            if (mLastVolume == out.volume) {
                boolean isXgmiEnhanced = Feature.isNewGIMI(mContext);
                if (!(isXgmiEnhanced || mVolumeControl.isHisenseVolumeSupport())) {
                    SinkLog.i(TAG, " the volume is repeat " + out.volume);
                    return;
                } else if (isXgmiEnhanced && (out.volume == 0 || out.volume == 100)) {
                    SinkLog.i(TAG, "new Xgimi,the volume is repeat " + out.volume);
                    return;
                }
            }
            mLastVolume = out.volume;
            mVolumeControl.setVolume(out.volume);
        }

    }

    /**
     * Forwards the audio-track index to the current UI player. In multiple mode, or without a
     * player, it does nothing.
     */
    public void handleAudiotrackSelect(OutParameters out) {
        if (BuFeature.isMultipleEnable()) {
            return;
        }

        if (out == null) {
            SinkLog.w(TAG, "handleAudiotrackSelect out:" + out);
            return;
        }
        SinkLog.i(TAG, "handleAudiotrackSelect audiotrackIndex: " + out.audiotrackIndex);
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.selectTrack(out.audiotrackIndex);
        }
    }

    /**
     * Pushes title, artist, album and art info to the audio player and the active player control,
     * whichever of them exist.
     */
    public void handleMediaAssets(OutParameters out) {
        if (BuFeature.isMultipleEnable()) {
            MultipleDispatcher.getInstance().handleMediaAssets(out);
            return;
        }

        SinkLog.i(TAG, "handleMediaAssets title:" + out.mediaTitle
                + " artist:" + out.mediaArtist
                + " album:" + out.mediaAlbum
                + " albumArtURI:" + out.mediaAlbumArtURI);
        if (AudioPlayerWrapper.getInstance() != null) {
            AudioPlayerWrapper.getInstance().updateLelinkFPMediaAssets(out);
        }
        if (PlayerActiveControl.getInstance() != null) {
            PlayerActiveControl.getInstance().updateMediaAssets(out);
        }
    }

    private void sendCreateSurfaceViewMsg() {
        SinkLog.i(TAG, "sendCreateSurfaceViewMsg");
        Intent intent = new Intent("com.hpplay.happyplay.aw.createsurfaceview");
        ComponentTrigger.sendBroadcast(mContext, intent);
    }

    /**
     * Sends the source-switch broadcast only in SDK-free mode and for a source type that is at
     * least 0 and not 13. It returns whether the broadcast was sent, and lunchPlayerUI uses that
     * result to choose the deferred launch path.
     */
    public boolean sendChangeSourceForPhilips() {
        boolean ret = false;
        if (Feature.isSdkFree()) {
            int type = Feature.getPhilipsSourceType(mContext);
            if (type >= 0 && type != 13) {
                SinkLog.i(TAG, "sendChangeSourceForPhilips sourceType:" + type);
                Intent intent = new Intent();
                intent.setAction("com.tpv.xmic.SOURCECHANGE");
                intent.putExtra("source", "E_INPUT_SOURCE_STORAGE");
                intent.putExtra("name", "lebo.apk");
                intent.putExtra("isgotolauncher", "true");
                ComponentTrigger.sendBroadcast(mContext, intent);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Cancels the custom-launch fallback posted by startActivity, for example once the activity
     * reports it was created.
     */
    public void removeWaitHisenseCrateMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE);
        }
    }

}
