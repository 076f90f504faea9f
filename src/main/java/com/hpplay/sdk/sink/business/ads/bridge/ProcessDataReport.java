/*
 * Turns ad lifecycle callbacks from the ad dispatcher (load, start, error, end) into data reports
 * and tracking-URL requests for one ad slot. The four callbacks forward the play info and position
 * saved by requestAD, along with the controller, to static report methods, so requestAD must run
 * before any callback arrives. Each report method reads the controller's EffectiveBean and
 * branches on its ad type: main and sub ads go to different SinkDataReport calls, and TYPE_NONE
 * only logs a warning. Subclasses supply the ad UI and may override the callbacks and key
 * handling.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.business.ads.IADDispatcherCallback;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class ProcessDataReport extends BaseProcessor implements IADDispatcherCallback {
    /**
     * Static, so every instance and the static report methods share one tag, which the most recent
     * requestAD call rewrites to include its position.
     */
    private static String mTag = "AD_ProcessDataReport";
    private Context mContext;
    protected OutParameters mPlayInfo;
    /**
     * Stays 0 until requestAD runs, so callbacks that arrive earlier report position "0" with null
     * play info.
     */
    private int mADPosition = 0;
    protected IADCallback mADCallback;

    public ProcessDataReport(Context context) {
        mContext = context;
    }

    /**
     * Saves the play info and slot position that every later lifecycle callback forwards to the
     * reports; subclasses call it before starting their own ad request.
     */
    public void requestAD(OutParameters playInfo, int adPosition) {
        mPlayInfo = playInfo;
        mADPosition = adPosition;
        mTag = "AD_ProcessDataReport " + adPosition + " ";
    }

    public int getADPosition() {
        return mADPosition;
    }

    public void setADCallback(IADCallback callback) {
        mADCallback = callback;
    }

    /**
     * The dispatcher calls each of these four overrides, and each one only forwards the saved play
     * info and position to the matching static report method.
     */
    @Override
    public void onADLoad(BaseADController adController) {
        reportADLoad(mPlayInfo, mADPosition, adController);
    }

    @Override
    public void onADStart(BaseADController adController) {
        reportSuccess(mContext, mPlayInfo, mADPosition, adController);
    }

    @Override
    public void onADError(BaseADController adController, String errorNum) {
        reportError(mPlayInfo, mADPosition, adController, errorNum);
    }

    @Override
    public void onADEnd(BaseADController adController, int playTime) {
        reportEnd(mContext, mPlayInfo, mADPosition, adController, playTime);
    }

    /**
     * Sends the request-complete report only for a main ad; a sub ad is logged and nothing more.
     */
    public static void reportADLoad(OutParameters playInfo, int adPosition, BaseADController adController) {
        SinkLog.i(mTag, "reportADLoad");
        EffectiveBean effectiveBean = adController.getEffectiveBean();
        int adType = adController.getADType();
        // TYPE_NONE means the controller carries no ad type, so nothing is reported.
        if (adType == ADConstants.TYPE_NONE) {
            SinkLog.w(mTag, "onADLoad adType -1,never should be here");
        } else if (adType == EffectiveBean.TYPE_MAIN) {
            SinkLog.i(mTag, "onADLoad main");
            // The position goes out as a string, so position 2 is reported as "2".
            SinkDataReport.getInstance().onADRequestComplete(playInfo, effectiveBean.adSession,
                    adPosition + "", effectiveBean.mainADId, effectiveBean.subADId, effectiveBean.isInteraction);
        } else {
            SinkLog.i(mTag, "onADLoad sub");
        }
    }

    /**
     * Records an impression: one SinkDataReport call for a main or sub ad, then the impression URL
     * and every third-party tracking URL for any type except TYPE_NONE.
     */
    public static void reportSuccess(Context context, OutParameters playInfo, int adPosition, BaseADController adController) {
        SinkLog.i(mTag, "reportSuccess");
        EffectiveBean effectiveBean = adController.getEffectiveBean();
        // The user agent is copied into the bean before the bean is passed to the ADRequest calls
        // below.
        if (playInfo != null) {
            effectiveBean.sourceUserAgent = playInfo.userAgent;
        }
        int adType = adController.getADType();
        if (adType == ADConstants.TYPE_NONE) {
            SinkLog.w(mTag, "onADStart adType -1,never should be here");
        } else {
            if (adType == EffectiveBean.TYPE_MAIN) {
                SinkLog.i(mTag, "onADStart main");
                String videoSourceType = null;
                // Only a video controller can supply a source type; for picture and other ads the
                // report receives null.
                if (adController instanceof VideoADController) {
                    VideoADController videoADController = (VideoADController) adController;
                    if (videoADController != null) {
                        videoSourceType = videoADController.getADVideoSourceType();
                    }
                }
                SinkDataReport.getInstance().onMainADShown(playInfo, effectiveBean.adSession,
                        adPosition + "", effectiveBean.mainADId, effectiveBean.subADId, true,
                        "", effectiveBean.isInteraction, videoSourceType, effectiveBean.er);
            } else if (adType == EffectiveBean.TYPE_SUB) {
                SinkLog.i(mTag, "onADStart sub");
                SinkDataReport.getInstance().onSubADShown(playInfo, effectiveBean.adSession,
                        adPosition + "", effectiveBean.mainADId, effectiveBean.subADId,
                        true, "", effectiveBean.isInteraction, effectiveBean.er);
            }

            // This sits outside the main/sub branch, so an ad of any other type still sends its
            // impression URL even though it gets no SinkDataReport call.
            ADRequest.reportShowAD(context, effectiveBean, effectiveBean.impUrl);

            // A null list sends no extra requests; each entry gets one request through the same
            // call as the impression URL.
            if (effectiveBean.tPurlList != null) {
                for (String url : effectiveBean.tPurlList) {
                    ADRequest.reportShowAD(context, effectiveBean, url);
                }
            }
        }
    }

    /**
     * Reports a failed show with the given error code: main ads through onMainADShown with success
     * false, and every other non-NONE type through onSubADShown.
     */
    public static void reportError(OutParameters playInfo, int adPosition, BaseADController adController, String errorNum) {
        SinkLog.i(mTag, "reportError");
        EffectiveBean effectiveBean = adController.getEffectiveBean();
        int adType = adController.getADType();
        if (adType == ADConstants.TYPE_NONE) {
            SinkLog.w(mTag, "onADError adType -1,never should be here");
        } else if (adType == EffectiveBean.TYPE_MAIN) {
            SinkLog.i(mTag, "onADError main");
            String videoSourceType = null;
            if (adController instanceof VideoADController) {
                VideoADController videoADController = (VideoADController) adController;
                if (videoADController != null) {
                    videoSourceType = videoADController.getADVideoSourceType();
                }
            }
            SinkDataReport.getInstance().onMainADShown(playInfo, effectiveBean.adSession,
                    adPosition + "", effectiveBean.mainADId, effectiveBean.subADId,
                    false, errorNum, effectiveBean.isInteraction, videoSourceType, effectiveBean.er);
        } else {
            // This branch covers any type other than main or NONE, not only TYPE_SUB.
            SinkDataReport.getInstance().onSubADShown(playInfo, effectiveBean.adSession,
                    adPosition + "", effectiveBean.mainADId, effectiveBean.subADId,
                    false, errorNum, effectiveBean.isInteraction, effectiveBean.er);
            SinkLog.i(mTag, "onADError sub");
        }
    }

    /**
     * Sends an end report with the play time for a main ad only, then fires the end tracking URLs
     * for any type except TYPE_NONE.
     */
    public static void reportEnd(Context context, OutParameters playInfo, int adPosition, BaseADController adController, int playTime) {
        SinkLog.i(mTag, "reportEnd");
        EffectiveBean effectiveBean = adController.getEffectiveBean();
        if (playInfo != null) {
            effectiveBean.sourceUserAgent = playInfo.userAgent;
        }
        int adType = adController.getADType();
        if (adType == ADConstants.TYPE_NONE) {
            SinkLog.w(mTag, "onADEnd adType -1,never should be here");
        } else {
            if (adType == EffectiveBean.TYPE_MAIN) {
                SinkLog.i(mTag, "onADEnd main");
                SinkDataReport.getInstance().onMainADEnd(playInfo, effectiveBean.adSession, adPosition + "",
                        effectiveBean.mainADId, effectiveBean.subADId, playTime, effectiveBean.isInteraction, effectiveBean.er);
            } else {
                SinkLog.i(mTag, "onADEnd sub");
            }
            // With a play time of 0 or less, no end URLs are requested; a null list is skipped as
            // well.
            if (playTime > 0 && effectiveBean.endPurlList != null) {
                for (String url : effectiveBean.endPurlList) {
                    ADRequest.reportEndAD(context, effectiveBean, url, playTime);
                }
            }
        }
    }

    /**
     * Sends one request per click tracking URL, using the play info's user agent when play info is
     * present; a null or empty list sends nothing.
     */
    public static void reportToast(Context context, EffectiveBean effectiveBean, OutParameters playInfo) {
        SinkLog.i(mTag, "reportToast");
        if (playInfo != null) {
            effectiveBean.sourceUserAgent = playInfo.userAgent;
        }
        if (effectiveBean.clickPurlList != null && !effectiveBean.clickPurlList.isEmpty()) {
            for (String url : effectiveBean.clickPurlList) {
                ADRequest.reportToast(context, url, effectiveBean);
            }
        }
    }

    /**
     * Returns false by default, meaning the key is not consumed; subclasses override this to take
     * keys while their ad is on screen.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }
}
