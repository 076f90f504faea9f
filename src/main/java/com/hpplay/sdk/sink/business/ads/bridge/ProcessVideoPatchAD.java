/*
 * Runs the pre-roll ad shown before a cast video starts. requestAD shows a loading tip, then
 * either fetches ads over the network or takes the list already held by the request singleton. It
 * chooses a single or combined patch to prepare them and hands the chosen ad to a dispatcher that
 * draws into a full-size layout added in the constructor. The dispatcher reports load, start,
 * patch and end through the overrides below, which track the main and sub controllers and forward
 * events to mADCallback. playVideo signals the end so the real video can play, and remote keys are
 * intercepted during the ad to open a VIP page or skip.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.ADDispatcher;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bridge.front.CombineVideoPatch;
import com.hpplay.sdk.sink.business.ads.bridge.front.IVideoPatch;
import com.hpplay.sdk.sink.business.ads.bridge.front.SingleVideoPatch;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.WebViewUtils;

import java.util.List;

/**
 * 前贴广告的加载，请求，展示
 */
public class ProcessVideoPatchAD extends ProcessDataReport {
    private final String TAG = "AD_ProcessVideoPatchAD";

    /**
     * Ad slot id, passed as an int to the base request and to CombineVideoPatch, and as the string
     * "1" to the network request.
     */
    private final int AD_POSITION = 1; //广告位
    private ADDispatcher mADDispatcher;
    private IVideoPatch mVideoPatch;
    private Context mContext;
    /**
     * Set by notifyRefreshVipAuthUI; when the VIP page closes, it decides whether the ad is
     * released or resumed.
     */
    private boolean isNotify;
    /**
     * Non-null only while the VIP page is attached to the root layout; while it is set, every
     * intercepted key goes to it.
     */
    private VipAuthWebView mVipAuthWebView;

    private RelativeLayout mRootLayout = null;

    /**
     * Set in onADStart for TYPE_MAIN; pause, resume and key handling act only through this
     * controller.
     */
    private BaseADController mMainADController;
    /**
     * Set in onADStart for any non-main type; notifyShowElectronicAD releases it and clears it
     * back to null.
     */
    private BaseADController mSubADController;

    /**
     * Reset by each requestAD and set by the first main or none end in playVideo; once true, keys
     * bypass ad handling.
     */
    private boolean isPlayVideo = false;

    /**
     * Only logs and returns false; it is attached to every video controller that
     * createADController returns.
     */
    private IPlayer.OnInfoListener mOnInfoListener = new IPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IPlayer mp, int what, int extra) {
            SinkLog.i(TAG, "onInfo what:" + what);
            return false;
        }
    };

    /**
     * Ads draw into their own MATCH_PARENT layout on top of the root, so removing or clearing them
     * leaves the root's other children alone. This object is passed to the dispatcher and also set
     * as its callback, so dispatcher events come back to the overrides below.
     */
    public ProcessVideoPatchAD(Context context, RelativeLayout rootLayout) {
        super(context);
        mContext = context;
        mRootLayout = rootLayout;

        RelativeLayout adLayout = new RelativeLayout(mContext);//广告layout
        rootLayout.addView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mADDispatcher = new ADDispatcher(context, adLayout, this);
        mADDispatcher.setADCallback(this);
    }

    public VipAuthWebView getVipAuthWebView() {
        return mVipAuthWebView;
    }

    /**
     * isPlayVideo is reset so a new request can signal its end once more. With a null playInfo
     * nothing is requested and playVideo is never reached here.
     */
    public void requestAD(OutParameters playInfo) {
        super.requestAD(playInfo, AD_POSITION);
        initLoadingView(playInfo);
        isPlayVideo = false;
        if (playInfo != null) {
            VideoPatchADRequest adRequest = VideoPatchADRequest.getInstance();
            // Asynchronous path: success feeds processData, and failure starts the video with
            // TYPE_NONE. A cancel only logs, so the video is not started from this class in that
            // case.
            if (playInfo.handleInside) { //内部处理广告
                adRequest.setOnRequestVideoPatchADListener(new VideoPatchADRequest.OnRequestVideoPatchADListener() {
                    @Override
                    public void onRequest(OutParameters playInfo, boolean isSuccess, List<ADBean.DataBean> dataBeanList) {
                        if (isSuccess) {
                            processData(dataBeanList, playInfo);
                        } else {
                            SinkLog.i(TAG, "requestAD has no valid ad from net");
                            // 无广告数据, 加载视频画面
                            playVideo(ADConstants.TYPE_NONE);
                        }
                    }

                    @Override
                    public void onCancelRequest(OutParameters playInfo) {
                        SinkLog.i(TAG, "onCancelRequest");
                    }
                });
                adRequest.requestVideoPatchAD(playInfo, String.valueOf(AD_POSITION));
            } else { //三方处理广告
                // Synchronous path: the list the request singleton already holds is processed
                // directly, with no network call.
                List<ADBean.DataBean> dataBeanList = adRequest.getADList();
                processData(dataBeanList, playInfo);
            }

        }
    }

    private void processData(List<ADBean.DataBean> dataList, OutParameters playInfo) {
        SinkLog.i(TAG, "processData");
        // A null or empty list creates no patch and goes straight to the video.
        if (dataList != null && dataList.size() > 0) {
            if (!isCombineAD(dataList)) {
                mVideoPatch = new SingleVideoPatch(mContext);
            } else {
                mVideoPatch = new CombineVideoPatch(mContext, playInfo, AD_POSITION);
            }
            // The patch picks the bean to show. If the dispatcher rejects it, the video starts as
            // TYPE_MAIN, so the once-only guard in playVideo applies.
            mVideoPatch.processADBeans(dataList, new IVideoPatch.ProcessResultListener() {
                @Override
                public void onResult(ADBean.DataBean readyForShow) {
                    // The dispatcher is null after release, so a result that arrives late is
                    // dropped.
                    if (mADDispatcher == null) {
                        SinkLog.w(TAG, "invalid ad dispatcher 1, this should be released");
                    } else {
                        boolean adResult = mADDispatcher.showAD(readyForShow);
                        if (!adResult) {
                            SinkLog.i(TAG, "requestAD has no valid ad");
                            // 无广告数据, 加载视频画面
                            playVideo(EffectiveBean.TYPE_MAIN);
                        }
                    }
                }
            });
        } else {
            // 无广告数据, 加载视频画面
            playVideo(ADConstants.TYPE_NONE);
        }
    }

    /**
     * Returns true only for at least two beans on API 21 or higher that all share the first bean's
     * t value. Example: t values 2,2,2 give true, 2,3 returns false at i=1, and a single bean
     * gives false.
     */
    private boolean isCombineAD(List<ADBean.DataBean> dataList) {
        boolean result;
        if (dataList == null) {
            SinkLog.w(TAG, "isCombineAD invalid input");
            result = false;
        } else {
            SinkLog.i(TAG, "isCombineAD bean size:" + dataList.size());
            if (dataList.size() <= 1) {
                result = false;
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    SinkLog.w(TAG, "isCombineAD device no support");
                    result = false;
                } else {
                    int adType = dataList.get(0).t;
                    for (int i = 1; i < dataList.size(); i++) {
                        if (dataList.get(i).t != adType) {
                            SinkLog.w(TAG, "isCombineAD ad type not equal");
                            return false;
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    private void initLoadingView(OutParameters playInfo) {
        SinkLog.i(TAG, "initLoadingView");
        // With the MI media controller feature no loading tip is shown. Otherwise a null playInfo
        // shows nothing, and the casting tip appears only when the play URL has no cached video
        // bean.
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER != AbsControllerView.MEDIA_CONTROLLER_MI) {
            if (playInfo == null) {
                SinkLog.i(TAG, "initLoadingView,not show loading");
                return;
            }
            if (VideoCacheUtils.getInstance().getCacheVideoBean(playInfo.getPlayUrl()) == null) {
                UILife.getInstance().show(mContext, Resource.getString("player_loading_tip_casting"), null);
            }

        }
    }

    /**
     * Re-reads the casting tip string so a visible loading view picks up a language change;
     * nothing happens if it is hidden.
     */
    public void updateUiByLanguage() {
        if (UILife.getInstance().isShowing()) {
            if (UILife.getInstance().getTitleView() != null) {
                UILife.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
            }
        }
    }


    /**
     * Forwards the end type to mADCallback. TYPE_MAIN and TYPE_NONE pass only once per request
     * through isPlayVideo, while other types pass every time. After release mADCallback is null,
     * so nothing is forwarded.
     */
    private void playVideo(int adResult) {
        SinkLog.i(TAG, "playVideo type: " + adResult + "  mPlayInfo out: " + System.identityHashCode(mPlayInfo));
        if (mADCallback != null) {
            if (adResult == EffectiveBean.TYPE_MAIN || adResult == ADConstants.TYPE_NONE) {
                if (isPlayVideo) {
                    SinkLog.i(TAG, "playVideo ignore, ad end already call");
                    return;
                }
                isPlayVideo = true;
            }
            mADCallback.onADEnd(this, adResult);
        }
    }

    /**
     * Only a video main controller can be paused or resumed; any other controller type is left
     * alone.
     */
    public void resume() {
        SinkLog.i(TAG, "resume " + mMainADController);
        if (mMainADController instanceof VideoADController) {
            ((VideoADController) mMainADController).resume();
        }
    }

    public void pause() {
        SinkLog.i(TAG, "pause " + mMainADController);
        if (mMainADController instanceof VideoADController) {
            ((VideoADController) mMainADController).pause();
        }
    }

    /**
     * Releases the sub ad only when progress equals its subADPosition exactly. Example: a position
     * of 5 with progress 5 releases it, and progress 6 does not. Later calls are ignored because
     * the field is cleared.
     */
    public void notifyShowElectronicAD(int progress) {
        if (mSubADController == null) {
            SinkLog.i(TAG, "notifyShowElectronicAD ignore 1");
            return;
        }
        SinkLog.i(TAG, "notifyShowElectronicAD pos: " + progress);
        EffectiveBean effectiveBean = mSubADController.getEffectiveBean();
        if (effectiveBean == null) {
            SinkLog.i(TAG, "notifyShowElectronicAD ignore 2");
            return;
        }
        if (effectiveBean.subADPosition == progress) {
            SinkLog.i(TAG, "notifyShowElectronicAD release sub ad");
            mSubADController.release();
            mSubADController = null;
        }
    }

    @Override
    public void onADLoad(BaseADController adController) {
        super.onADLoad(adController);
        int adType = adController.getADType();
        if (mADCallback != null) {
            mADCallback.onADLoad(this, adType);
        }
    }

    /**
     * A main ad start dismisses the loading tip and the cover, since the ad now fills the screen.
     * Its controller is kept for key handling and pause or resume.
     */
    @Override
    public void onADStart(BaseADController adController) {
        super.onADStart(adController);
        int adType = adController.getADType();
        SinkLog.i(TAG, "onADStart " + adType);
        if (adType == EffectiveBean.TYPE_MAIN) {
            UILife.getInstance().dismiss();
            UILife.getInstance().dismissMiCover(mContext);
            mMainADController = adController;
        } else {
            mSubADController = adController;
        }
        if (mADCallback != null) {
            mADCallback.onADStart(this, adType);
        }
    }

    /**
     * The duration is forwarded only when processData has created a patch.
     */
    @Override
    public void onADPatch(BaseADController controller, int duration) {
        SinkLog.i(TAG, "onADPatch:" + duration);
        if (mVideoPatch != null) {
            mVideoPatch.onADPatch(controller, duration);
        }
    }

    @Override
    public void onADError(BaseADController adController, String msg) {
        super.onADError(adController, msg);
    }

    /**
     * Only main or sub ends reach playVideo. A main end starts the video at most once, and a sub
     * end is forwarded each time.
     */
    @Override
    public void onADEnd(BaseADController adController, int duration) {
        super.onADEnd(adController, duration);
        int adType = adController.getADType();
        if ((adType != EffectiveBean.TYPE_MAIN) && (adType != EffectiveBean.TYPE_SUB)) {
            SinkLog.w(TAG, "onADEnd invalid ad type " + adType);
            return;
        }
        playVideo(adController.getADType());
    }

    /**
     * Returns null until processData has created a patch. Video controllers get the logging info
     * listener before being handed back.
     */
    @Override
    public BaseADController createADController(EffectiveBean effectiveBean) {
        if (mVideoPatch == null) {
            return null;
        }
        BaseADController adController = mVideoPatch.createADController(effectiveBean);
        if (adController instanceof VideoADController) {
            ((VideoADController) adController).setOnInfoListener(mOnInfoListener);
        }
        return adController;
    }

    /**
     * After the ad ends, keys go straight to the base handler. During the ad MENU is swallowed,
     * and other keys go to the base handler only if interruptKey does not consume them.
     */
    @Override
    public boolean handleKeyEvent(final KeyEvent keyEvent) {
        if (isPlayVideo) {
            return super.handleKeyEvent(keyEvent);
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        boolean ret = interruptKey(keyEvent);
        if (ret) {
            return true;
        } else {
            return super.handleKeyEvent(keyEvent);
        }
    }

    /**
     * Returns false when released, when no main ad has started, or when it has no effective bean.
     * An open VIP page takes priority over all keys. Center keys are checked before the switch,
     * and unlisted key codes are not consumed.
     */
    private boolean interruptKey(KeyEvent keyEvent) {
        boolean ret = false;
        if (mADDispatcher == null) {
            return false;
        }
        if (mMainADController == null) {
            return false;
        }
        int keyCode = keyEvent.getKeyCode();
        EffectiveBean effectiveBean = mMainADController.getEffectiveBean();
        if (effectiveBean == null) {
            return false;
        }
        if (mVipAuthWebView != null) {
            ret = mVipAuthWebView.handleKeyEvent(keyEvent);
        } else if (Utils.isCenterKey(keyEvent)) {
            // The key numbers passed here are compared against vipSkipKey and skipKey.
            ret = handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, ADConstants.KEY_CENTER);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    ret = handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, ADConstants.KEY_BACK);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    ret = handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, ADConstants.KEY_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    ret = handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, ADConstants.KEY_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    ret = handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, ADConstants.KEY_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    ret = handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, ADConstants.KEY_RIGHT);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * The VIP key is checked first, so if vipSkipKey equals skipKey the VIP page wins. Both DOWN
     * and UP are consumed but act only on UP, so the pair never leaks to the base handler. A skip
     * key while canSkipAD is false returns false and falls through.
     */
    public boolean handleVipAndSkipAdKeyEvent(final KeyEvent keyEvent, EffectiveBean effectiveBean, int key) {
        boolean ret = false;
        boolean canSkip = mMainADController.canSkipAD();
        SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent canSkip:" + canSkip);
        int keyAction = keyEvent.getAction();
        if (effectiveBean.vipSkipKey == key) {
            if (keyAction == KeyEvent.ACTION_UP) {
                openVipWebView();
            }
            ret = true;
            SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent interrupt " + getADKeyName(key) + " by vip skip");
        } else if (effectiveBean.skipKey == key && canSkip) {
            if (keyAction == KeyEvent.ACTION_UP) {
                release();
            }
            ret = true;
            SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent interrupt " + getADKeyName(key));
        }
        return ret;
    }

    /**
     * Maps an ad key constant to a readable name for logs only; an unmatched value gives "unknow".
     */
    public String getADKeyName(int key) {
        if (key == ADConstants.KEY_UP) {
            return "KEY_UP";
        } else if (key == ADConstants.KEY_DOWN) {
            return "KEY_DOWN";
        } else if (key == ADConstants.KEY_LEFT) {
            return "KEY_LEFT";
        } else if (key == ADConstants.KEY_RIGHT) {
            return "KEY_RIGHT";
        } else if (key == ADConstants.KEY_CENTER) {
            return "KEY_CENTER";
        } else if (key == ADConstants.KEY_BACK) {
            return "KEY_BACK";
        } else {
            return "unknow";
        }
    }

    /**
     * With the VIP page open, release waits for the page's onDestroy via isNotify; otherwise the
     * ad is released at once.
     */
    public void notifyRefreshVipAuthUI() {
        isNotify = true;
        if (mVipAuthWebView != null) {
            SinkLog.i(TAG, "notifyRefreshVipAuthUI VipAuthWebView not null");
        } else {
            SinkLog.i(TAG, "notifyRefreshVipAuthUI VipAuthWebView is null,release");
            release();
        }
    }

    /**
     * Needs a non-empty vipSkipUrl. On any exception it returns before pause, so the ad keeps
     * playing. When the page is destroyed it is removed and nulled, then the ad is released if
     * notified or resumed if not.
     */
    private void openVipWebView() {
        SinkLog.i(TAG, "openVipWebView");
        EffectiveBean effectiveBean = mMainADController.getEffectiveBean();
        if (effectiveBean == null || TextUtils.isEmpty(effectiveBean.vipSkipUrl)) {
            SinkLog.i(TAG, "openVipAuthWebView effectiveBean vipSkipUrl is empty");
            return;
        }
        try {
            WebViewUtils.hookWebView();
            mVipAuthWebView = new VipAuthWebView(mContext, effectiveBean.vipSkipUrl, String.valueOf(effectiveBean.mainADId));
            mVipAuthWebView.setWebViewListener(new VipAuthWebView.VipAuthWebViewListener() {
                @Override
                public void onDestroy() {
                    mRootLayout.removeView(mVipAuthWebView);
                    mVipAuthWebView = null;
                    SinkLog.i(TAG, "onDestroy isNotify:" + isNotify);
                    if (isNotify) {
                        release();
                    } else {
                        resume();
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRootLayout.addView(mVipAuthWebView, layoutParams);
        } catch (Exception e) {
            SinkLog.w(TAG, "openVipWebView,Exception: " + e);
            return;
        }

        pause();
    }

    /**
     * Clearing the dispatcher and mADCallback makes late results and playVideo do nothing. The
     * pending network request is interrupted unless the ad is played by a third-party player.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mADDispatcher != null) {
            mADDispatcher.release();
            mADDispatcher = null;
        }
        UILife.getInstance().dismiss();
        mADCallback = null;
        if (mPlayInfo != null && !mPlayInfo.handleInside) {
            SinkLog.i(TAG, "release with unCall cancelRequest,because play ad in third player");
        } else {
            VideoPatchADRequest.getInstance().interruptRequest();
        }
    }

}
