/*
 * Decides whether a USB cast may start and, when it may not, runs the authorization flow.
 * startCast keeps the latest audio and video play info and picks a show type. It either hands the
 * cast to the Dispatcher or loads resource positions and opens a tip screen. The buy and login
 * pages open in a VipAuthWebView added to a caller's root view. stop and startCastAfterPreempt
 * also act on the paired stream, which is the stored audio or video entry with the same sessionID.
 * The singleton needs setDispatcher before startCast, because the right branches call the
 * dispatcher without a null check.
 */
package com.hpplay.sdk.sink.business.rights;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.res.ResPositionInfoBean;
import com.hpplay.sdk.sink.res.ResPositionManager;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.WebViewUtils;

public class UsbRightsManager {
    private final String TAG = "UsbRightsManager";
    /**
     * 有权益，直接投屏
     */
    public static final int SHOW_RIGHT = 1;
    /**
     * 显示试用
     */
    public static final int SHOW_TRIAL = 2;
    /**
     * 显示拒绝
     */
    public static final int SHOW_REJECT = 0;
    /**
     * Web page selectors for jump2UsbVipWeb, where any value other than WEB_TYPE_BUY opens the
     * login page.
     */
    public static final int WEB_TYPE_BUY = 1;
    public static final int WEB_TYPE_LOGIN = 2;

    /**
     * Result of the most recent startCast decision, read back by getUsbShowType for the matching
     * video session.
     */
    private int mLastShowType = SHOW_REJECT;
    private static UsbRightsManager sInstance;
    private ResPositionInfoBean.DataEntity mUsbMirrorDataEntity;
    private VipAuthWebView mWebView;
    private String mLoginAddress;//登录页地址单独存储
    private Dispatcher mDispatcher;
    private OutParameters mLastAudioPlayInfo;
    private OutParameters mLastVideoPlayInfo;
    private boolean isWebViewShowing = false;
    /**
     * Trial time set from outside; startCast treats only values above zero as a trial, so the
     * default -1 means no trial.
     */
    private int mLimitTime = -1;

    private UsbRightsManager() {
    }

    /**
     * Lazily creates the shared instance under the class lock; releaseInstance clears it, and the
     * next call builds a fresh one with all state reset and no dispatcher.
     */
    public synchronized static UsbRightsManager getInstance() {
        if (sInstance == null) {
            sInstance = new UsbRightsManager();
        }
        return sInstance;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    /**
     * Stores audio (101) and video (102) play info first so findSamePlayInfo can pair them later.
     * A dongle always casts. The LEBO_USBJX feature casts directly unless a positive limit time
     * forces the trial flow. Without the feature, only video enters the reject flow, and audio in
     * that case is neither cast nor stopped here.
     */
    public void startCast(Context context, OutParameters playInfo) {
        // 101: audio, 102: video
        if (playInfo.mimeType == 101) {
            mLastAudioPlayInfo = playInfo;
        } else if (playInfo.mimeType == 102) {
            mLastVideoPlayInfo = playInfo;
        }
        if (Feature.isLeBoDongle()) {
            mLastShowType = SHOW_RIGHT;
            mDispatcher.startCastAfterPreempt(playInfo);
        } else if (RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_USBJX")) {
            if (getLimitTime() > 0) {
                SinkLog.i(TAG, "startCast usb auth by trial");
                mLastShowType = SHOW_TRIAL;
                usbMirrorAuth(context, playInfo);
            } else {
                SinkLog.i(TAG, "startCast usb cast by right");
                mLastShowType = SHOW_RIGHT;
                mDispatcher.startCastAfterPreempt(playInfo);
            }
        } else if (playInfo.mimeType == 102) {
            SinkLog.i(TAG, "startCast usb auth by reject");
            mLastShowType = SHOW_REJECT;
            usbMirrorAuth(context, playInfo);
        }
    }

    /**
     * Starts the given cast and then its paired stream, so audio and video of one session resume
     * together; null input is ignored.
     */
    public void startCastAfterPreempt(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "startCastAfterPreempt ignore");
            return;
        }
        mDispatcher.startCastAfterPreempt(playInfo);
        OutParameters sameCastInfo = findSamePlayInfo(playInfo);
        if (sameCastInfo != null) {
            mDispatcher.startCastAfterPreempt(sameCastInfo);
        }
    }

    /**
     * Returns the stored show type only for the last video entry that has the same session and
     * protocol; every other input gets SHOW_REJECT.
     */
    public int getUsbShowType(OutParameters playInfo) {
        if (playInfo != null
                && mLastVideoPlayInfo != null
                && TextUtils.equals(playInfo.sessionID, mLastVideoPlayInfo.sessionID)
                && playInfo.protocol == mLastVideoPlayInfo.protocol
                && playInfo.protocol == 102) {
            return mLastShowType;
        }
        return SHOW_REJECT;
    }

    /**
     * Both the USB mirror resource and the login URL must be present. If either is missing, a
     * toast is shown and stop tears the cast down instead of showing the dialog.
     */
    private void usbMirrorAuth(Context context, OutParameters playInfo) {
        SinkLog.i(TAG, "start usbMirrorAuth vipresinfo cloud config");
        mUsbMirrorDataEntity = ResPositionManager.getInstance().getRes("VIPZYW_TV_USBMIRROR");
        ResPositionInfoBean.DataEntity loginDataEntity = ResPositionManager.getInstance().getRes("TV_LOGIN");
        if (loginDataEntity != null) {
            // The login address is kept separately so getUsbDialogLoginUrl and the login web page
            // can use it after this method returns.
            mLoginAddress = loginDataEntity.url;
        }
        if (mUsbMirrorDataEntity == null || mLoginAddress == null) {
            SinkLog.w(TAG, "usb auth request failed");
            LeboToast.show(context, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_LONG);
            stop(playInfo);
        } else {
            showTrailDialog(context, playInfo);
        }
    }

    public void setLimitTime(int time) {
        mLimitTime = time;
    }

    public int getLimitTime() {
        return mLimitTime;
    }

    /**
     * Only non-audio play info opens the tip screen, so a trial or reject decision for audio ends
     * here with no dialog. FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
     * Activity.
     */
    private void showTrailDialog(Context context, OutParameters playInfo) {
        SinkLog.i(TAG, "showTrailDialog");
        // 音频不弹提示窗
        if (playInfo.mimeType != 101) {
            Intent intent = new Intent(context, TipActivity.class);
            intent.putExtra("type", 5);
            intent.putExtra("isLogin", VipAuthSDK.getInstance().isLogin());
            intent.putExtra("playInfo", playInfo.toBundle());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(context, intent);
        }
    }

    /*
     * usb镜像资源位的文案，无资源时使用默认文案
     */
    public String getUsbDialogContent() {
        // Uses the default text when no resource has been loaded, either because the auth flow has
        // not run yet or because the request failed.
        return mUsbMirrorDataEntity == null ? Resource.getString("usb_mirror_default_content") : mUsbMirrorDataEntity.context;
    }

    /*
     * usb镜像资源位的购买地址
     */
    public String getUsbDialogBuyUrl() {
        // Returns null when the mirror resource was not loaded; the caller has to handle that.
        String buyUrl = null;
        if (mUsbMirrorDataEntity == null) {
            SinkLog.i(TAG, "getUsbDialogBuyUrl datas id is emtpy");
        } else {
            buyUrl = mUsbMirrorDataEntity.url;
        }
        return buyUrl;
    }

    /*
     * 登录资源位的地址
     */
    public String getUsbDialogLoginUrl() {
        return mLoginAddress;
    }

    /**
     * Picks the buy URL or the login address and returns false before building any view if that
     * URL is missing. The view is added full screen to rootView. An exception while creating or
     * adding it also returns false and leaves isWebViewShowing unchanged.
     */
    public boolean jump2UsbVipWeb(Context context, final ViewGroup rootView, int webType, final VipAuthWebView.OnWebViewFinishedListener listener) {
        String webUrl;
        if (webType == WEB_TYPE_BUY) {
            if (mUsbMirrorDataEntity == null) {
                SinkLog.w(TAG, "open vip webview failed, mUsbMirrorDataEntity is null");
                return false;
            } else if (TextUtils.isEmpty(mUsbMirrorDataEntity.url)) {
                SinkLog.w(TAG, "open vip webview failed, web url is empty");
                return false;
            } else {
                webUrl = mUsbMirrorDataEntity.url;
            }
        } else {//WEB_TYPE_LOGIN
            if (TextUtils.isEmpty(mLoginAddress)) {
                SinkLog.w(TAG, "open vip webview failed, mLoginAddress is empty");
                return false;
            } else {
                webUrl = mLoginAddress;
            }
        }
        try {
            WebViewUtils.hookWebView();
            mWebView = new VipAuthWebView(context, webUrl, true, 8);
            mWebView.setWebViewListener(new VipAuthWebView.VipAuthWebViewListener() {

                @Override
                public void onDestroy() {
                    // Teardown runs in this order: remove the view, clear the reference and the
                    // flag, then notify the caller, so the listener sees the page as already
                    // closed.
                    rootView.removeView(mWebView);
                    mWebView = null;
                    isWebViewShowing = false;
                    if (listener != null) {
                        listener.onWebViewFinished();
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(mWebView, layoutParams);
        } catch (Exception e) {
            SinkLog.w(TAG, "jump2UsbVipWeb,Exception: " + e);
            return false;
        }
        // Set only after addView succeeded; onDestroy is the only place that clears it.
        isWebViewShowing = true;
        return true;
    }

    /**
     * Only valid while a page is shown, because onDestroy sets mWebView to null.
     */
    public void handleWebViewKeyEvent(KeyEvent event) {
        mWebView.handleKeyEvent(event);
    }

    public boolean isWebViewShowing() {
        return isWebViewShowing;
    }

    /**
     * Works on the given play info and on its paired stream at each step. It first reports receipt
     * through the dispatcher, if one is set, then marks both keys as dying sessions. It then stops
     * their active control and finally reports the end of each.
     */
    public void stop(OutParameters playInfo) {
        SinkLog.i(TAG, "stop " + playInfo);
        if (mDispatcher != null) {
            mDispatcher.reportReceive(playInfo);
            OutParameters sameCast = findSamePlayInfo(playInfo);
            if (sameCast != null) {
                mDispatcher.reportReceive(sameCast);
            }
        }
        Session.getInstance();
        BridgeContext.getInstance().dyingSessions.put(playInfo.getKey(), playInfo);
        OutParameters sameCast = findSamePlayInfo(playInfo);
        if (sameCast != null) {
            BridgeContext.getInstance().dyingSessions.put(sameCast.getKey(), sameCast);
        }
        // 提前把控制下线
        BridgeContext.getInstance().activeControl.stop(playInfo.getKey(), false);
        if (sameCast != null) {
            SinkLog.i(TAG, "stop mSameCastInfo  " + sameCast.getKey());
            BridgeContext.getInstance().activeControl.stop(sameCast.getKey(), false);
        }
        reportEnd(playInfo);
        if (sameCast != null) {
            reportEnd(sameCast);
        }
    }

    /**
     * Reports the end by mime type: audio uses reportAudioEnd and video uses reportVideoEnd with
     * fixed arguments; other types are skipped.
     */
    private void reportEnd(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "reportEnd");
        switch (playInfo.mimeType) {
            case 101:
                SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                CastDataReport.reportAudioEnd(playInfo);
                break;
            case 102:
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                CastDataReport.reportVideoEnd(playInfo, 0, 0, "", 0L, 0L, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Audio looks for the stored video, and any other mime type looks for the stored audio. A
     * match needs equal sessionIDs. For example, audio with session "A" and stored video with
     * session "A" returns that video entry, while a stored video with session "B" returns null.
     */
    private OutParameters findSamePlayInfo(OutParameters playInfo) {
        OutParameters sameCast = null;
        if (playInfo.mimeType == 101) {
            if (mLastVideoPlayInfo != null
                    && TextUtils.equals(mLastVideoPlayInfo.sessionID, playInfo.sessionID)) {
                sameCast = mLastVideoPlayInfo;
            }
        } else {
            if (mLastAudioPlayInfo != null
                    && TextUtils.equals(mLastAudioPlayInfo.sessionID, playInfo.sessionID)) {
                sameCast = mLastAudioPlayInfo;
            }
        }
        return sameCast;
    }

    /**
     * Drops the shared instance and everything it holds, including the dispatcher, stored play
     * info and limit time.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
