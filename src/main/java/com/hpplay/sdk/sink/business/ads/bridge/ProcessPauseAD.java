/*
 * Requests, shows and tears down the pause ad for slot 2 in a full-screen PauseADView, which the
 * constructor adds to the root layout in a hidden state. requestAD starts a cloud request, and
 * onRequestAD keeps the first ad that passes the support filter; nothing becomes visible until the
 * caller invokes showAD. showAD gives the ad to an ADDispatcher, which creates controllers through
 * createADController and calls back onADLoad, onADStart and onADEnd. Each callback sends the
 * parent's data report, adjusts the view, and forwards the event to mADCallback. The view is
 * hidden and the dispatcher released by dismiss, by the end of the ad, by a back key release, or
 * by release.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.ADDispatcher;
import com.hpplay.sdk.sink.business.ads.OnRequestADListener;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.view.PauseADView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/**
 * Pause ad for position 2 (AD_POSITION).
 */
public class ProcessPauseAD extends ProcessDataReport implements OnRequestADListener {
    private final String TAG = "AD_ProcessPauseAD";
    /**
     * Slot number used both in the cloud request and as the position in every report.
     */
    private final int AD_POSITION = 2;
    /**
     * Set once per instance and never reset in this class, so the request-complete report is sent
     * at most once over the object's life.
     */
    private boolean isReportADRequestComplete = false;

    private ADDispatcher mADDispatcher;
    /**
     * Ad kinds this slot accepts; getValidADs uses it to filter the server response.
     */
    private List<Integer> mSupportADList;
    private Context mContext;
    /**
     * Background colour string taken from the ad's brgb field; when it is empty, onADStart uses
     * the default colour.
     */
    private String mServerColor;
    private RelativeLayout mRootLayout;
    private ADRequest mADRequest;
    private PauseADView mADView;
    private OutParameters mPlayInfo;
    /**
     * The ad chosen by the last successful request; showAD does nothing while it is null.
     */
    private ADBean.DataBean mADBean;

    /**
     * The view is built once and kept attached to the root layout for the object's life, then
     * shown and hidden as ads come and go.
     */
    public ProcessPauseAD(Context context, RelativeLayout rootLayout) {
        super(context);
        mSupportADList = CreateUtils.createPauseSupportList();
        mContext = context;
        mRootLayout = rootLayout;
        mADView = new PauseADView(mContext);
        // A clickable view consumes touch events, so touches on the ad do not reach views beneath
        // it.
        mADView.setClickable(true);
        mRootLayout.addView(mADView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mADView.setVisibility(View.GONE);
    }

    public void requestAD(OutParameters playInfo) {
        // Runs the parent's setup first so the saved position and play info are ready before any
        // dispatcher callback can arrive.
        super.requestAD(playInfo, AD_POSITION);
        mPlayInfo = playInfo;
        // A fresh ADRequest is made for each call and registers this object as its result
        // listener.
        mADRequest = new ADRequest(mContext);
        mADRequest.setOnRequestADListener(this);
        ADRequestBean requestBean = CreateUtils.createADRequestBean(playInfo, AD_POSITION + "", 3);
        mADRequest.requestAD(requestBean);
    }

    /**
     * Shows only an ad that onRequestAD has already stored; if no ad is stored, the call does
     * nothing.
     */
    public void showAD() {
        if (mADBean != null) {
            SinkLog.i(TAG, "showAD");
            // The dispatcher is created lazily and reused until dismiss releases it, so a later
            // showAD builds a new one.
            if (mADDispatcher == null) {
                mADDispatcher = new ADDispatcher(mContext, mADView.getADContainer(), this);
                mADDispatcher.setADCallback(this);
            }
            boolean ret = mADDispatcher.showAD(mADBean, true);
            if (ret) {
                // The background stays transparent until onADStart applies the server or default
                // colour.
                mADView.setBackgroundColor(Color.parseColor(ADConstants.AD_BG_TRANSPARENT_COLOR));
                mADView.setVisibility(View.VISIBLE);
            } else {
                // A false return means the dispatcher would not show the ad, so the view is hidden
                // and the dispatcher released straight away.
                SinkLog.i(TAG, "showAD failed, there has valid main ad");
                dismiss();
            }
        }
    }

    public void dismiss() {
        mADView.dismissBottomView();
        mADView.setVisibility(View.GONE);
        if (mADDispatcher != null) {
            mADDispatcher.release();
            mADDispatcher = null;
        }
    }

    public boolean isShown() {
        if (mADView != null && mADView.getParent() != null && mADView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the cloud response. It keeps the first valid ad and its colour; with no valid ad, it
     * reports an empty result (empty session, ids 0, false) and ends the slot with TYPE_NONE.
     */
    @Override
    public void onRequestAD(String businessType, String businessId, ADBean adBean) {
        SinkLog.i(TAG, "onRequestAD");
        List<ADBean.DataBean> resultADList = mADRequest.getValidADs(adBean, mSupportADList);
        boolean hasValidAD = false;
        if (resultADList != null && resultADList.size() > 0) {
            hasValidAD = true;
            // Only the first entry is kept; later entries in the list are ignored.
            mADBean = resultADList.get(0);
            if (mADBean != null && !TextUtils.isEmpty(mADBean.brgb)) {
                SinkLog.i(TAG, "onRequestAD mADBean.brgb=" + mADBean.brgb);
                mServerColor = mADBean.brgb;
            }
        }
        SinkLog.i(TAG, "onRequestAD hasValidAD: " + hasValidAD);
        // A valid ad triggers no callback here; the caller must still invoke showAD.
        if (!hasValidAD) {
            SinkDataReport.getInstance().onADRequestComplete(mPlayInfo, "", AD_POSITION + "", 0, 0, false);
            if (mADCallback != null) {
                mADCallback.onADEnd(this, ADConstants.TYPE_NONE);
            }
        }
    }

    @Override
    public void onADLoad(BaseADController adController) {
        int adType = adController.getADType();
        // Only a main-type load sends the parent's request-complete report, so a sub-ad load never
        // reports it.
        if (!isReportADRequestComplete && adType == EffectiveBean.TYPE_MAIN) { //只需上传一次就行
            isReportADRequestComplete = true;
            super.onADLoad(adController);
        }
        // Pictures are cropped to fill the container; QR ads get a 22-unit relative margin on all
        // four sides.
        if (adController instanceof PicADController) {
            PicADController picADController = ((PicADController) adController);
            picADController.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (adController instanceof QRADController) {
            int margin = Utils.getRelativeWidth(22);
            ((QRADController) adController).setMargin(margin, margin, margin, margin);
        }
        // The load is forwarded with the controller's type even when the report above was skipped.
        if (mADCallback != null) {
            mADCallback.onADLoad(this, adType);
        }
    }

    @Override
    public void onADStart(BaseADController adController) {
        super.onADStart(adController);
        if (mADView != null) {
            // Color.parseColor throws on a string it cannot parse, so a bad server colour falls
            // back to the default through the catch below.
            if (TextUtils.isEmpty(mServerColor)) {
                mADView.setBackgroundColor(Color.parseColor(ADConstants.AD_BG_DEFAULT_COLOR));
            } else {
                try {
                    mADView.setBackgroundColor(Color.parseColor(mServerColor));
                } catch (Exception e) {
                    SinkLog.w(TAG, "onRequestAD color value invalid " + e);
                    mADView.setBackgroundColor(Color.parseColor(ADConstants.AD_BG_DEFAULT_COLOR));
                }
            }
            if (adController != null) {
                EffectiveBean effectiveBean = adController.getEffectiveBean();
                // The bottom view appears only for a main ad; dismiss hides it again.
                if (effectiveBean.adType == EffectiveBean.TYPE_MAIN) {
                    mADView.showBottomView();
                }
            }
        } else {
            SinkLog.w(TAG, "onADStart mADView is null");
        }
        // The start is forwarded only when a controller is present, because its type is read here.
        if (mADCallback != null && adController != null) {
            mADCallback.onADStart(this, adController.getADType());
        }
    }

    @Override
    public void onADPatch(BaseADController adController, int playTime) {

    }

    @Override
    public void onADEnd(BaseADController adController, int playTime) {
        // The end report runs before dismiss releases the dispatcher, and the caller is told last,
        // with the ad's type.
        super.onADEnd(adController, playTime);
        dismiss();
        if (mADCallback != null) {
            mADCallback.onADEnd(this, adController.getADType());
        }
    }

    /**
     * Chooses a controller from the show type: picture, video, or QR for interactive ads. Any
     * other show type, or an interactive ad that is not QR, returns null.
     */
    @Override
    public BaseADController createADController(EffectiveBean effectiveBean) {
        BaseADController controller = null;
        switch (effectiveBean.showType) {
            case ADConstants.AD_TYPE_PIC:
                controller = new PicADController(mContext);
                break;
            case ADConstants.AD_TYPE_VIDEO:
                controller = new VideoADController(mContext);
                break;
            case ADConstants.AD_TYPE_INTERACT:
                if (effectiveBean.linkShowType == ADConstants.AD_LINK_TYPE_QR) {
                    controller = new QRADController(mContext);
                }
                break;
        }
        return controller;
    }

    /**
     * Hides the ad and releases both the dispatcher and the request; after this call, requestAD
     * must run again before another ad can load.
     */
    public void release() {
        dismiss();
        if (mADRequest != null) {
            mADRequest.release();
            mADRequest = null;
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Keys are taken only while the ad is attached and visible; otherwise the parent's default
        // of false applies.
        if (isShown()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Both the press and the release of BACK are consumed, but dismiss runs only
                    // on release, so one key press dismisses the ad once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.handleKeyEvent(event);
    }
}
