/*
 * Plays a list of ads as one combined front patch, moving through the list one ad at a time.
 * processADBeans takes the first ad as the current one and copies its skip settings onto the rest.
 * It then either hands the whole list to an M3U8Creator for video or returns the first ad for
 * pictures. createADController builds a controller for the current ad, seeded with the time left
 * in the ads after it. onADPatch runs as each ad ends, reports where needed and, when another ad
 * follows, moves mCombineAd forward and updates the same controller; mAds and mCombineAd are
 * shared, so processADBeans must run first.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.ADDispatcher;
import com.hpplay.sdk.sink.business.ads.M3U8Creator;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.CombinePicADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.CombineVideoADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

public class CombineVideoPatch implements IVideoPatch {
    private final String TAG = "AD_CombineVideoPatch";
    private Context mContext;
    private OutParameters mPlayInfo;
    /**
     * List from the last processADBeans call; its order is the play order, and indexOf on it
     * locates the current ad.
     */
    private List<ADBean.DataBean> mAds;
    /**
     * Ad currently on screen; onADPatch and getRemainingDuration both work from its position in
     * mAds.
     */
    private ADBean.DataBean mCombineAd;
    private M3U8Creator mM3U8Creator;
    /**
     * Slot value passed unchanged to every ProcessDataReport call.
     */
    private int mADPosition;

    public CombineVideoPatch(Context context, OutParameters info, int adPosition) {
        mContext = context;
        mPlayInfo = info;
        mADPosition = adPosition;
        mM3U8Creator = new M3U8Creator(context);
    }

    @Override
    public void processADBeans(List<ADBean.DataBean> ads, ProcessResultListener listener) {
        mAds = ads;
        // ads must not be null, since size() is called on it directly.
        if (ads.size() > 0) {
            mCombineAd = ads.get(0);
        }
        if (mCombineAd == null) {
            if (listener != null) listener.onResult(null);
            return;
        }
        // Runs before the playlist is built so every later ad carries the same skip window and
        // jump fields as the first.
        combineSkipData();
        // The first ad's type decides the path for the whole list.
        if (mCombineAd.t == ADConstants.AD_TYPE_VIDEO) {
            mM3U8Creator.createM3u8(ads, listener);
        } else if (mCombineAd.t == ADConstants.AD_TYPE_PIC) {
            if (listener != null) listener.onResult(mCombineAd);
        } else {
            SinkLog.w(TAG, "processADPatchData ignore, not support ad type");
            if (listener != null) listener.onResult(null);
        }
    }

    /**
     * Called when the current part ends; only video and picture controllers are handled, and
     * adIndex tells whether another ad follows.
     */
    @Override
    public void onADPatch(BaseADController controller, int duration) {
        SinkLog.i(TAG, "onADPatch duration:" + duration);
        int adIndex = mAds.indexOf(mCombineAd);
        if (controller instanceof VideoADController) {
            // Last video: only the end report is sent and the current ad stays put.
            if (adIndex == mAds.size() - 1) {
                ProcessDataReport.reportEnd(mContext, mPlayInfo, mADPosition, controller, duration);
            } else {
                ProcessDataReport.reportEnd(mContext, mPlayInfo, mADPosition, controller, duration);
                // Advance to the next ad, then reuse the same controller with new remaining time,
                // effect data and vip skip end time before reporting load and success.
                mCombineAd = mAds.get(adIndex + 1);
                ((CombineVideoADController) controller).setRemainingDuration(getRemainingDuration(ADConstants.AD_TYPE_VIDEO));
                EffectiveBean effectiveBean = ADDispatcher.createEffectiveBean(mCombineAd);
                if (effectiveBean != null) {
                    effectiveBean.vipSkipTipEndTime = getSkipAdTime(mAds);
                }
                controller.setEffectiveBean(effectiveBean);
                ProcessDataReport.reportADLoad(mPlayInfo, mADPosition, controller);
                ProcessDataReport.reportSuccess(mContext, mPlayInfo, mADPosition, controller);
            }
        } else if (controller instanceof PicADController) {
            // Last picture: the remaining time is refreshed, which comes to 0 here because no ads
            // follow.
            if (adIndex == mAds.size() - 1) {
                ((CombinePicADController) controller).setRemainingDuration(getRemainingDuration(ADConstants.AD_TYPE_PIC));
                ProcessDataReport.reportSuccess(mContext, mPlayInfo, mADPosition, controller);
            } else {
                // Advance and redraw the same picture controller with the next ad instead of
                // building a new one.
                mCombineAd = mAds.get(adIndex + 1);
                controller.setEffectiveBean(ADDispatcher.createEffectiveBean(mCombineAd));
                ((CombinePicADController) controller).setRemainingDuration(getRemainingDuration(ADConstants.AD_TYPE_PIC));
                ((CombinePicADController) controller).updateAD(true);
            }
        }
    }

    /**
     * Sums fend over the video ads only, skipping any other type; a video with fend of 0 or less
     * makes the whole result 0. Example: after combineSkipData three videos share fend 5, giving
     * 15.
     */
    public int getSkipAdTime(List<ADBean.DataBean> ads) {
        int videoDuration = 0;
        if (ads == null || ads.isEmpty()) return videoDuration;
        for (ADBean.DataBean adBean : ads) {
            if (adBean.t != ADConstants.AD_TYPE_VIDEO) {
                SinkLog.w(TAG, "getSkipAdTime ignore,not video");
                continue;
            }
            if (adBean.fend <= 0) {
                return 0;
            }
            videoDuration += adBean.fend;
        }
        return videoDuration;
    }

    /**
     * Picks the controller by showType; the picture one also gets the total vmill of all ads, and
     * an interact type gets a QR controller only for the QR link type, otherwise null is returned.
     */
    @Override
    public BaseADController createADController(EffectiveBean bean) {
        BaseADController controller = null;
        switch (bean.showType) {
            case ADConstants.AD_TYPE_PIC:
                CombinePicADController picADController = new CombinePicADController(mContext);
                controller = picADController;
                int remainingDuration = getRemainingDuration(ADConstants.AD_TYPE_PIC);
                picADController.setRemainingDuration(remainingDuration);
                picADController.setDuration(getDuration());
                SinkLog.i(TAG, "createADController pic setRemainingDuration:" + remainingDuration);
                break;
            case ADConstants.AD_TYPE_VIDEO:
                CombineVideoADController videoADController = new CombineVideoADController(mContext);
                controller = videoADController;
                int duration = getRemainingDuration(ADConstants.AD_TYPE_VIDEO);
                videoADController.setRemainingDuration(duration);
                SinkLog.i(TAG, "createADController video setRemainingDuration:" + duration);
                break;
            case ADConstants.AD_TYPE_INTERACT:
                if (bean.linkShowType == ADConstants.AD_LINK_TYPE_QR)
                    controller = new QRADController(mContext);
                break;
        }
        return controller;
    }

    /**
     * Total vmill of every ad in mAds regardless of type; mAds must already be set.
     */
    private int getDuration() {
        int duration = 0;
        for (int i = 0; i < mAds.size(); i++) {
            ADBean.DataBean adBean = mAds.get(i);
            duration += adBean.vmill;
        }
        return duration;
    }

    /**
     * Returns 0 unless every ad has the requested type and a non-empty surl, and for video an
     * .m3u8 surl; otherwise sums vmill of the ads after the current one. Example: vmill 3000,
     * 4000, 5000 with the current ad at index 0 gives 9000, at index 2 gives 0.
     */
    private int getRemainingDuration(int type) {
        int duration = 0;
        SinkLog.i(TAG, "getRemainingDuration adType:" + type);
        if (mAds == null || mCombineAd == null) { //广告列表或当前广告为空，则无需计算
            return duration;
        }
        for (ADBean.DataBean adBean : mAds) {
            if (adBean.t != type) {
                SinkLog.w(TAG, "getRemainingDuration type not equals");
                return duration;
            }
            if (TextUtils.isEmpty(adBean.surl)) {
                SinkLog.w(TAG, "getRemainingDuration surl is empty");
                return duration;
            }
            if (adBean.t == ADConstants.AD_TYPE_VIDEO && !adBean.surl.endsWith(".m3u8")) {
                SinkLog.w(TAG, "getRemainingDuration surl not endwith m3u8");
                return duration;
            }
        }
        int index = mAds.indexOf(mCombineAd);
        for (int i = index + 1; i < mAds.size(); i++) {
            ADBean.DataBean adBean = mAds.get(i);
            duration += adBean.vmill;
        }
        return duration;
    }

    /**
     * Copies the first ad's skip and jump fields onto every later ad, so the combined patch
     * behaves as one ad; the loop starts at 1 because mCombineAd is ads.get(0) when this runs.
     */
    private void combineSkipData() {
        if (mAds == null || mCombineAd == null) {
            return;
        }
        SinkLog.i(TAG, "combineJumpData " + " skip:" + mCombineAd.ijp + " skipPosition:" + mCombineAd.jts + " skipTip:" + mCombineAd.jtxt + " skipKey:" + mCombineAd.jinx);
        for (int i = 1; i < mAds.size(); i++) {
            ADBean.DataBean adBean = mAds.get(i);
            adBean.ijp = mCombineAd.ijp;
            adBean.jts = mCombineAd.jts;
            adBean.jtxt = mCombineAd.jtxt;
            adBean.jinx = mCombineAd.jinx;
            adBean.fstart = mCombineAd.fstart;
            adBean.fend = mCombineAd.fend;
            adBean.lse = mCombineAd.lse;
        }
    }
}
