/*
 * Schedules and shows a main ad and an optional sub ad, both described by one ADBean.DataBean, as
 * full-size views on a root RelativeLayout. showAD checks the main data and posts a delayed
 * runnable on a main-looper handler. When the runnable fires, loadAD turns the data into an
 * EffectiveBean, asks the BaseProcessor for a controller, attaches it and shows it. Controllers
 * report back through the IADDispatcherCallback methods here, which pass events to the outer
 * callback and schedule the sub ad: from the main ad's start when its `lt` is 2, from its end when
 * `lt` is 1. Build or dispatch failures reach the outer callback as an error followed by an end,
 * and release tears everything down once.
 */
package com.hpplay.sdk.sink.business.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bridge.BaseProcessor;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.EmptyADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every controller created here gets this dispatcher as its callback, so controller events pass
 * through the checks below before reaching the callback set through setADCallback.
 */
public class ADDispatcher implements IADDispatcherCallback {
    private final static String TAG = "AD_ADDispatcher";

    private Context mContext;
    private RelativeLayout mRootLayout;
    /**
     * Controllers currently attached to mRootLayout. release sets it to null, and mMainADRunnable
     * checks for that before loading.
     */
    private List<BaseADController> mControllerList = new ArrayList<>();
    private BaseProcessor mADProcessor;
    private IADDispatcherCallback mADCallback;
    private ADBean.DataBean mADBean;
    /**
     * Set when a main controller reports an error; onADEnd then releases the whole dispatcher
     * instead of scheduling the sub ad. showAD resets it.
     */
    private boolean isMainADError = false;
    /**
     * Copied into every EffectiveBean that loadAD builds.
     */
    private boolean isPersistent = false;
    /**
     * Makes release run only once and makes onADLoad, onADStart and onADPatch drop events;
     * onADError and onADEnd are still forwarded after release.
     */
    private boolean isReleased = false;
    /**
     * True from the start of a main ad that has a valid sub ad until mSubADRunnable runs; release
     * uses it to report the sub ad as never shown.
     */
    private boolean isWaitShowSubAD = false;

    public ADDispatcher(Context context, RelativeLayout rootLayout, BaseProcessor adProcessor) {
        this.mContext = context;
        this.mRootLayout = rootLayout;
        this.mADProcessor = adProcessor;
    }

    public void setADCallback(IADDispatcherCallback callback) {
        mADCallback = callback;
    }

    public boolean showAD(ADBean.DataBean dataBean) {
        return showAD(dataBean, false);
    }

    /**
     * Resets every per-ad flag so state from the previous ad cannot carry over. Returns true only
     * when the main data is valid and the handler still exists; the ad appears after `showt`
     * seconds, e.g. showt 3 posts mMainADRunnable with a 3000 ms delay. After release the handler
     * is null, so this returns false and schedules nothing.
     */
    public boolean showAD(ADBean.DataBean dataBean, boolean persistent) {
        mADBean = dataBean;
        isPersistent = persistent;
        isMainADError = false;
        isReleased = false;
        isWaitShowSubAD = false;

        // Views added by earlier controllers are detached before the list is cleared. Their
        // callback is dropped first, so their end does not reach the processor, whose dismiss
        // would release this dispatcher in the middle of showing the new ad.
        if (mControllerList != null) {
            for (BaseADController item : mControllerList) {
                item.setADCallback(null);
                releaseADController(item);
            }
            mControllerList.clear();
        }

        // Dropping runnables still pending from an earlier call stops an old main or sub ad from
        // firing against the new mADBean.
        if (mHandler != null) {
            mHandler.removeCallbacks(mMainADRunnable);
            mHandler.removeCallbacks(mSubADRunnable);
        }

        boolean effect = false;
        if (isMainADValid(dataBean) && mHandler != null) {
            effect = true;
            mHandler.postDelayed(mMainADRunnable, dataBean.showt * 1000);
        } else {
            SinkLog.w(TAG, "showAD has no valid ad");
        }
        return effect;
    }

    public ADBean.DataBean getADBean() {
        return mADBean;
    }

    /**
     * Returns false when no controller could be created; loadAD then reports the failure itself.
     */
    public boolean disPatchAD(EffectiveBean effectiveBean) {
        BaseADController controller = createADController(effectiveBean);
        if (controller != null) {
            controller.showAD();
            return true;
        }

        return false;
    }

    /**
     * The processor chooses the concrete controller. This method wires it up: transparent
     * background, the bean, this dispatcher as callback, full-size placement in the root layout,
     * and tracking in mControllerList so showAD and release can detach it later.
     */
    public BaseADController createADController(EffectiveBean effectiveBean) {
        BaseADController controller = null;

        if (mADProcessor != null) {
            controller = mADProcessor.createADController(effectiveBean);
        }

        if (controller != null) {
            controller.setBackgroundColor(Color.TRANSPARENT);
            controller.setEffectiveBean(effectiveBean);
            controller.setADCallback(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRootLayout.addView(controller, params);
            mControllerList.add(controller);
        }

        return controller;
    }

    public static EffectiveBean createEffectiveBean(ADBean.DataBean dataBean) {
        return createEffectiveBean(dataBean, false);
    }

    /**
     * Maps main-ad data onto an EffectiveBean and returns null only for null input. Empty `surl`
     * or `curl` is logged and left unset rather than rejected; non-empty values are trimmed.
     */
    public static EffectiveBean createEffectiveBean(ADBean.DataBean dataBean, boolean persistent) {
        EffectiveBean effectiveBean = null;
        if (dataBean != null) {
            effectiveBean = new EffectiveBean();
            effectiveBean.adSession = dataBean.ads;
            effectiveBean.isThirdReportUA = dataBean.postua == 1;
            // Both `itc` values 1 and 2 count as interactive here, while
            // createInvalidEffectiveBean counts only 1.
            effectiveBean.isInteraction = dataBean.itc == 1 || dataBean.itc == 2;
            effectiveBean.isEach = dataBean.ise == 1;
            effectiveBean.adType = EffectiveBean.TYPE_MAIN;
            effectiveBean.mainADId = dataBean.cid;
            if (dataBean.subCreative != null) {
                effectiveBean.subADId = dataBean.subCreative.cid;
            }
            effectiveBean.durationMill = dataBean.vmill;
            effectiveBean.fileMd5 = dataBean.md5;
            effectiveBean.startTime = dataBean.st;
            effectiveBean.endTime = dataBean.et;
            if (TextUtils.isEmpty(dataBean.surl)) {
                SinkLog.i(TAG, "createEffectiveBean empty surl");
            } else {
                effectiveBean.sourceUrl = dataBean.surl.trim();
            }
            effectiveBean.txt = dataBean.txt;
            effectiveBean.txtPosition = dataBean.tpos;
            effectiveBean.impUrl = dataBean.purl;
            effectiveBean.tPurlList = dataBean.tpurl;
            effectiveBean.endPurlList = dataBean.tpurl2;
            effectiveBean.clickPurlList = dataBean.tcurl;
            effectiveBean.tpCusurlArr = dataBean.tpurlArr;
            effectiveBean.playType = dataBean.pt;
            effectiveBean.itemSize = dataBean.is;
            if (dataBean.sd != null) {
                effectiveBean.effect = dataBean.sd.ef;
            }
            effectiveBean.maxPlayTime = dataBean.lse;
            effectiveBean.fileSize = dataBean.fs;
            effectiveBean.persistent = persistent;
            effectiveBean.showType = dataBean.t;
            effectiveBean.tips = dataBean.tips;
            effectiveBean.mainPos = dataBean.spos;
            // When `ijp` is not 1 the skip fields keep the EffectiveBean defaults.
            if (dataBean.ijp == 1) {
                effectiveBean.skipPosition = dataBean.jts;
                effectiveBean.skipKey = dataBean.jinx;
                effectiveBean.skipTip = dataBean.jtxt;
            }
            if (TextUtils.isEmpty(dataBean.curl)) {
                SinkLog.i(TAG, "createEffectiveBean empty curl");
            } else {
                effectiveBean.clickUrl = dataBean.curl.trim();
            }
            effectiveBean.er = dataBean.er;
            effectiveBean.isVip = dataBean.visfree == 1;
            effectiveBean.vipSkipTipStartTime = dataBean.fstart;
            effectiveBean.vipSkipTipEndTime = dataBean.fend;
            effectiveBean.vipSkipKey = dataBean.finx;
            effectiveBean.vipSkipUrl = dataBean.furl;
            effectiveBean.vipSkipTip = dataBean.vtips;
        }

        return effectiveBean;
    }

    /**
     * Builds the sub-ad bean. Returns null when the data or sub creative is missing, when the sub
     * creative's cid is -1, or when its required URL is empty. Duration comes from the main data's
     * `vmill`, while file, timing and URL fields come from the sub creative.
     */
    public static EffectiveBean createSubEffectiveBean(ADBean.DataBean dataBean, boolean persistent) {
        EffectiveBean effectiveBean = null;
        if (dataBean != null) {
            ADBean.DataBean.SubCreativeBean subCreativeBean = dataBean.subCreative;
            if (subCreativeBean != null && subCreativeBean.cid != -1) {
                effectiveBean = new EffectiveBean();
                effectiveBean.isThirdReportUA = dataBean.postua == 1;
                effectiveBean.adSession = dataBean.ads;
                effectiveBean.isInteraction = dataBean.itc == 1 || dataBean.itc == 2;
                effectiveBean.isEach = dataBean.ise == 1;
                effectiveBean.adType = EffectiveBean.TYPE_SUB;
                effectiveBean.mainADId = dataBean.cid;
                effectiveBean.subADId = subCreativeBean.cid;
                effectiveBean.subADPosition = subCreativeBean.lpos;
                effectiveBean.durationMill = dataBean.vmill;
                effectiveBean.fileMd5 = subCreativeBean.md5;
                effectiveBean.startTime = subCreativeBean.st;
                effectiveBean.endTime = subCreativeBean.et;
                effectiveBean.linkQrType = subCreativeBean.lqt;
                effectiveBean.er = dataBean.er;
                // For an interact sub ad with a QR link the click URL is required and the source
                // URL is optional. Any other sub ad must have a source URL.
                if (subCreativeBean.t == ADConstants.AD_TYPE_INTERACT && subCreativeBean.lst == ADConstants.AD_LINK_TYPE_QR) {
                    if (TextUtils.isEmpty(subCreativeBean.curl)) {
                        SinkLog.i(TAG, "createSubEffectiveBean empty curl");
                        return null;
                    }
                    if (!TextUtils.isEmpty(subCreativeBean.surl)) {
                        effectiveBean.sourceUrl = subCreativeBean.surl.trim();
                    }
                    effectiveBean.clickUrl = subCreativeBean.curl.trim();
                } else {
                    if (TextUtils.isEmpty(subCreativeBean.surl)) {
                        SinkLog.i(TAG, "createSubEffectiveBean empty surl");
                        return null;
                    }
                    effectiveBean.sourceUrl = subCreativeBean.surl.trim();
                }
                effectiveBean.txt = subCreativeBean.txt;
                effectiveBean.txtPosition = subCreativeBean.tpos;
                effectiveBean.impUrl = subCreativeBean.purl;
                effectiveBean.tPurlList = subCreativeBean.tpurl;
                effectiveBean.endPurlList = subCreativeBean.tpurl2;
                effectiveBean.clickPurlList = dataBean.tcurl;
                effectiveBean.tpCusurlArr = dataBean.tpurlArr;
                effectiveBean.persistent = persistent;
                effectiveBean.showType = subCreativeBean.t;
                effectiveBean.linkShowType = subCreativeBean.lst;
            }
        }
        return effectiveBean;
    }

    /**
     * Builds a bean for an ad that could not be shown, so the outer callback can still report it
     * with its ids and tracking lists. Unlike the builders above, the sub branch does not require
     * or trim its URLs. Returns null for null data, for a missing sub creative or for an unknown
     * type.
     */
    private EffectiveBean createInvalidEffectiveBean(ADBean.DataBean dataBean, int adType) {
        EffectiveBean effectiveBean = null;
        if (dataBean == null) {
            SinkLog.w(TAG, "createInvalidEffectiveBean invalid input");
        } else if (adType == EffectiveBean.TYPE_MAIN) {
            effectiveBean = new EffectiveBean();
            effectiveBean.isThirdReportUA = dataBean.postua == 1;
            effectiveBean.er = dataBean.er;
            effectiveBean.adSession = dataBean.ads;
            effectiveBean.isInteraction = dataBean.itc == 1;
            effectiveBean.adType = EffectiveBean.TYPE_MAIN;
            effectiveBean.mainADId = dataBean.cid;
            if (dataBean.subCreative != null) {
                effectiveBean.subADId = dataBean.subCreative.cid;
            }
            effectiveBean.durationMill = dataBean.vmill;
            effectiveBean.fileMd5 = dataBean.md5;
            effectiveBean.startTime = dataBean.st;
            effectiveBean.endTime = dataBean.et;
            effectiveBean.sourceUrl = dataBean.surl.trim();
            effectiveBean.txt = dataBean.txt;
            effectiveBean.txtPosition = dataBean.tpos;
            effectiveBean.impUrl = dataBean.purl;
            effectiveBean.tPurlList = dataBean.tpurl;
            effectiveBean.endPurlList = dataBean.tpurl2;
            effectiveBean.clickPurlList = dataBean.tcurl;
            effectiveBean.tpCusurlArr = dataBean.tpurlArr;
            effectiveBean.playType = dataBean.pt;
            effectiveBean.itemSize = dataBean.is;
            if (dataBean.sd != null) {
                effectiveBean.effect = dataBean.sd.ef;
            }
            effectiveBean.maxPlayTime = dataBean.lse;
            effectiveBean.fileSize = dataBean.fs;
            effectiveBean.showType = dataBean.t;
            effectiveBean.mainPos = dataBean.spos;
            effectiveBean.tips = dataBean.tips;
        } else if (adType == EffectiveBean.TYPE_SUB) {
            ADBean.DataBean.SubCreativeBean subCreativeBean = dataBean.subCreative;
            if (subCreativeBean != null) {
                effectiveBean = new EffectiveBean();
                effectiveBean.isThirdReportUA = dataBean.postua == 1;
                effectiveBean.adSession = dataBean.ads;
                effectiveBean.er = dataBean.er;
                effectiveBean.isInteraction = dataBean.itc == 1;
                effectiveBean.adType = EffectiveBean.TYPE_SUB;
                effectiveBean.mainADId = dataBean.cid;
                effectiveBean.subADId = subCreativeBean.cid;
                effectiveBean.subADPosition = subCreativeBean.lpos;
                // Here the sub ad's own `vmill` is used, whereas createSubEffectiveBean takes the
                // main data's `vmill`.
                effectiveBean.durationMill = subCreativeBean.vmill;
                effectiveBean.fileMd5 = subCreativeBean.md5;
                effectiveBean.startTime = subCreativeBean.st;
                effectiveBean.endTime = subCreativeBean.et;
                effectiveBean.linkQrType = subCreativeBean.lqt;
                if (subCreativeBean.t == ADConstants.AD_TYPE_INTERACT && subCreativeBean.lst == ADConstants.AD_LINK_TYPE_QR) {
                    effectiveBean.clickUrl = subCreativeBean.curl;
                } else {
                    effectiveBean.sourceUrl = subCreativeBean.surl;
                }
                effectiveBean.txt = subCreativeBean.txt;
                effectiveBean.txtPosition = subCreativeBean.tpos;
                effectiveBean.impUrl = subCreativeBean.purl;
                effectiveBean.tPurlList = subCreativeBean.tpurl;
                effectiveBean.endPurlList = subCreativeBean.tpurl2;
                effectiveBean.clickPurlList = dataBean.tcurl;
                effectiveBean.tpCusurlArr = dataBean.tpurlArr;
                effectiveBean.showType = subCreativeBean.t;
                effectiveBean.linkShowType = subCreativeBean.lst;
            } else {
                SinkLog.w(TAG, "createInvalidEffectiveBean has no sub ad");
            }
        } else {
            SinkLog.w(TAG, "createInvalidEffectiveBean invalid ad type " + adType);
        }

        return effectiveBean;
    }

    @Override
    public void onADLoad(BaseADController controller) {
        SinkLog.i(TAG, "onADLoad " + controller);
        // Events that arrive after release are logged and not forwarded.
        if (isReleased) {
            SinkLog.w(TAG, "onADLoad,has released");
            return;
        }

        if (mADCallback != null) {
            mADCallback.onADLoad(controller);
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        if (isReleased) {
            SinkLog.w(TAG, "onADStart,has released");
            return;
        }

        SinkLog.i(TAG, "onADStart " + controller);
        // 先执行媒体流广告上报，再插入副广告逻辑
        if (mADCallback != null) {
            mADCallback.onADStart(controller);
        }

        // 副广告逻辑
        EffectiveBean effectiveBean = controller.getEffectiveBean();
        // Only the start of a main ad drives sub-ad scheduling. With `lt` 2 the sub ad is timed
        // from the main start, e.g. showt 5 shows it 5 s after the main ad begins; with `lt` 1
        // scheduling is left to onADEnd. Either way a valid sub ad sets isWaitShowSubAD so release
        // can report it as unshown.
        if (effectiveBean.adType == EffectiveBean.TYPE_MAIN) {
            boolean isValid = isSubADValid(mADBean.subCreative);
            if (isValid && mADBean.subCreative.lt == 2 && mHandler != null) {
                mHandler.postDelayed(mSubADRunnable, mADBean.subCreative.showt * 1000);
            }

            if (!isValid) {
                SinkLog.i(TAG, "onADStart showAD has no valid sub ad");
            } else {
                isWaitShowSubAD = true;
            }
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int errorCode) {
        if (isReleased) {
            SinkLog.w(TAG, "onADPatch,has released");
            return;
        }

        SinkLog.i(TAG, "onADPatch " + controller);
        if (mADCallback != null) {
            mADCallback.onADPatch(controller, errorCode);
        }
    }

    /**
     * Not guarded by isReleased. Only a main-ad error changes later flow; sub-ad errors are just
     * forwarded.
     */
    @Override
    public void onADError(BaseADController controller, String errorCode) {
        SinkLog.i(TAG, "onADError " + controller);
        if (mADCallback != null) {
            mADCallback.onADError(controller, errorCode);
        }

        EffectiveBean effectiveBean = controller.getEffectiveBean();
        if (effectiveBean.adType == EffectiveBean.TYPE_MAIN) {
            isMainADError = true;
        }
    }

    /**
     * The event is forwarded before any local decision. After a main error the whole dispatcher is
     * released, which cancels pending runnables and reports a sub ad still waiting from onADStart.
     * Otherwise a sub ad with `lt` 1 is scheduled `showt` seconds after the main end, and the
     * finished controller is detached.
     */
    @Override
    public void onADEnd(BaseADController controller, int errorCode) {
        SinkLog.i(TAG, "onADEnd " + controller);

        EffectiveBean effectiveBean = controller.getEffectiveBean();
        if (mADCallback != null) {
            mADCallback.onADEnd(controller, errorCode);
        }

        if (isMainADError) {
            release();
        } else {
            // 插入副广告逻辑
            if (mADBean != null && mHandler != null && effectiveBean != null && effectiveBean.adType == EffectiveBean.TYPE_MAIN) {
                // `lt` 1 means the sub ad follows the main ad; `lt` 2 was already posted in
                // onADStart, so it is not posted twice.
                if (isSubADValid(mADBean.subCreative) && mADBean.subCreative.lt == 1) {
                    mHandler.postDelayed(mSubADRunnable, mADBean.subCreative.showt * 1000);
                }
            }

            // Only the view is detached here; the controller stays in mControllerList until the
            // next showAD or release, where releaseADController finds no parent and skips it.
            releaseADController(controller);
        }
    }


    /**
     * The main ad needs `ef` equal to EFFECTIVE, a source URL that is not blank after trimming,
     * and an md5 when it is a video. For example, a `surl` of "  " fails, and an image without md5
     * passes.
     */
    private boolean isMainADValid(ADBean.DataBean dataBean) {
        return dataBean != null && dataBean.ef == ADConstants.EFFECTIVE &&
                !TextUtils.isEmpty(dataBean.surl) && !TextUtils.isEmpty(dataBean.surl.trim()) &&
                (dataBean.t != ADConstants.AD_TYPE_VIDEO || !TextUtils.isEmpty(dataBean.md5));
    }

    /**
     * Checks run in order and the first failure logs its reason. `lt` 0 and 3 are rejected; only
     * `lt` 1 and 2 lead to scheduling in onADStart and onADEnd.
     */
    private boolean isSubADValid(ADBean.DataBean.SubCreativeBean subCreativeBean) {
        boolean effect = false;
        if (subCreativeBean == null) {
            SinkLog.i(TAG, "isSubADValid invalid sub ad data");
        } else if (subCreativeBean.ef != ADConstants.EFFECTIVE) {
            SinkLog.i(TAG, "isSubADValid unEffective");
        } else if (subCreativeBean.t == ADConstants.AD_TYPE_VIDEO && TextUtils.isEmpty(subCreativeBean.md5)) {
            SinkLog.i(TAG, "isSubADValid empty video md5");
        } else if (subCreativeBean.t == ADConstants.AD_TYPE_INTERACT && subCreativeBean.lst != ADConstants.AD_LINK_TYPE_QR) {
            SinkLog.i(TAG, "isSubADValid invalid lst value");
        } else if (subCreativeBean.lt == 0 || subCreativeBean.lt == 3) {
            SinkLog.i(TAG, "isSubADValid invalid lt");
        } else {
            effect = true;
        }

        return effect;
    }

    /**
     * Bound to the main looper, so both runnables and the view work they trigger run on the UI
     * thread. release sets it to null, and every scheduling site checks for that.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads the main ad unless release has already cleared the list or layout; the code string is
     * what loadAD reports if dispatch fails.
     */
    private Runnable mMainADRunnable = new Runnable() {
        @Override
        public void run() {
            if (mControllerList == null || mRootLayout == null) {
                SinkLog.i(TAG, "run already release");
                return;
            }
            loadAD(EffectiveBean.TYPE_MAIN, "208008");
        }
    };

    /**
     * Clears the waiting flag first, because from here the sub ad's outcome is reported by loadAD
     * or its controller, so release must not report it as unshown as well.
     */
    private Runnable mSubADRunnable = new Runnable() {
        @Override
        public void run() {
            isWaitShowSubAD = false;
            loadAD(EffectiveBean.TYPE_SUB, "208009");
        }
    };

    /**
     * Does nothing when mADBean is null. If the builder returns null, a fallback bean from
     * createInvalidEffectiveBean is made for reporting. A null bean or a failed dispatch then
     * sends errorCode as an error and an end with code 0 straight to mADCallback. These calls
     * bypass this dispatcher's onADError and onADEnd, so isMainADError stays false and no sub ad
     * is scheduled from them.
     */
    private void loadAD(int adType, String errorCode) {
        SinkLog.i(TAG, "loadAD type: " + adType);
        EffectiveBean effectiveBean = null;
        if (mADBean != null) {
            if (adType == EffectiveBean.TYPE_MAIN) {
                effectiveBean = createEffectiveBean(mADBean, isPersistent);
            } else {
                effectiveBean = createSubEffectiveBean(mADBean, isPersistent);
            }

            boolean disPatchResult = false;
            if (effectiveBean != null) {
                effectiveBean.isThirdReportUA = mADBean.postua == 1;
                disPatchResult = disPatchAD(effectiveBean);
            } else {
                SinkLog.w(TAG, "loadAD ad bean invalid");
                effectiveBean = createInvalidEffectiveBean(mADBean, adType);
                if (effectiveBean != null) {
                    effectiveBean.isThirdReportUA = mADBean.postua == 1;
                }
            }

            if (!disPatchResult) {
                SinkLog.i(TAG, "loadAD failed: " + errorCode);
                // The empty controller is never added to the layout; it only carries the bean to
                // the callback.
                BaseADController controller = new EmptyADController(mContext);
                controller.setEffectiveBean(effectiveBean);

                if (mADCallback != null) {
                    mADCallback.onADError(controller, errorCode);
                    mADCallback.onADEnd(controller, 0);
                }
            }
        }
    }

    /**
     * Acts only on a controller that is still attached. The controller's own release runs before
     * the view is removed, and a second call finds no parent and does nothing, so showAD and
     * release can both pass the same controller.
     */
    private void releaseADController(BaseADController controller) {
        if (controller != null) {
            if (controller.getParent() != null) {
                SinkLog.i(TAG, "releaseADController removeADController");
                controller.release();
                ViewGroup parent = (ViewGroup) controller.getParent();
                if (parent != null) {
                    parent.removeView(controller);
                }
            } else {
                SinkLog.i(TAG, "releaseADController ignore, controller has no parent");
            }
        }
    }

    /**
     * Runs only once. A sub ad still waiting is reported first, with an error and an end with code
     * 0 through an empty controller. Then the dispatcher is marked released, every tracked
     * controller is released and removed, and the handler is emptied and dropped so nothing
     * scheduled can fire later.
     */
    public void release() {
        if (isReleased) {
            SinkLog.i(TAG, "release ignore");
            return;
        }

        SinkLog.i(TAG, "release");
        // 副广告等待展示时被释放，需上报副广告未展示
        if (isWaitShowSubAD) {
            isWaitShowSubAD = false;
            if (mADBean != null && mADBean.subCreative != null) {
                SinkLog.i(TAG, "release need report sub ad unShown");
                EffectiveBean effectiveBean = createInvalidEffectiveBean(mADBean, EffectiveBean.TYPE_SUB);
                BaseADController controller = new EmptyADController(mContext);
                controller.setEffectiveBean(effectiveBean);
                if (mADCallback != null) {
                    mADCallback.onADError(controller, "208010");
                    mADCallback.onADEnd(controller, 0);
                }
            }
        }

        // Set before the controllers are torn down, so load, start and patch events raised during
        // teardown are dropped.
        isReleased = true;

        if (mControllerList != null) {
            Iterator<BaseADController> iterator = mControllerList.iterator();
            while (iterator.hasNext()) {
                BaseADController item = iterator.next();
                releaseADController(item);
                iterator.remove();
            }
            mControllerList = null;
        }

        if (mHandler != null) {
            // A null token removes all pending callbacks and messages, which covers both the main
            // and the sub runnable.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
