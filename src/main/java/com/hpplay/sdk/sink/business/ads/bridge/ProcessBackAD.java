/*
 * Runs an ad shown over playback when the user presses back, offering exit and continue buttons.
 * The constructor attaches a hidden full-screen BackADView to the root layout. requestAD fetches
 * ads for position 3, and onRequestAD keeps the first valid one. A later back key calls showAD,
 * which passes that ad to an ADDispatcher. The dispatcher builds controllers through
 * createADController and reports through onADLoad, onADStart and onADEnd. dismiss hides the view
 * and releases the dispatcher, and the dismiss status tells the caller whether the user chose exit
 * or continue.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.hpplay.sdk.sink.business.ads.view.BackADView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

public class ProcessBackAD extends ProcessDataReport implements OnRequestADListener {
    private final String TAG = "ProcessBackAD";
    /**
     * The same position is used for the parent's data reports, the request bean and the
     * empty-result report.
     */
    private final int AD_POSITION = 3;

    /**
     * Stays -1 until the exit or continue button, the back key while shown, or setDismissStatus
     * sets it. dismiss itself leaves it unchanged.
     */
    private int mDismissStatus = -1;

    private Context mContext;
    private RelativeLayout mRootLayout;
    private BackADView mADView;
    private Button mExitBtn;
    private Button mContinueBtn;

    private ADRequest mADRequest;
    private ADDispatcher mADDispatcher;
    private OutParameters mPlayInfo;
    /**
     * Limits the request-complete report in super.onADLoad to the first main ad that loads; later
     * loads skip it.
     */
    private boolean isReportADRequestComplete = false;
    /**
     * Only stored and returned through its accessors within this class.
     */
    private boolean isPreVideoPause = false;

    private List<Integer> mSupportADList = CreateUtils.createBackSupportList();
    private ADBean.DataBean mADBean;
    /**
     * Background color string from the server, taken from the ad's brgb. When it is empty, the
     * default background is used.
     */
    private String mServerColor;

    public ProcessBackAD(Context context, RelativeLayout rootLayout) {
        super(context);
        this.mContext = context;
        this.mRootLayout = rootLayout;

        mADView = new BackADView(mContext);
        // A clickable view consumes the touches it receives, so taps on the ad area do not reach
        // views under it.
        mADView.setClickable(true);
        mRootLayout.addView(mADView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden until showAD succeeds; isShown reads this visibility.
        mADView.setVisibility(View.GONE);

        mExitBtn = mADView.getExitBtn();
        mContinueBtn = mADView.getContinueBtn();

        mExitBtn.setOnClickListener(mOnClickListener);
        mContinueBtn.setOnClickListener(mOnClickListener);

    }

    public void requestAD(OutParameters playInfo) {
        // The parent's report setup runs first. Then a new ADRequest is made on each call, with
        // this object as its listener.
        super.requestAD(playInfo, AD_POSITION);
        this.mPlayInfo = playInfo;
        mADRequest = new ADRequest(mContext);
        mADRequest.setOnRequestADListener(this);

        // The request carries the same position as the data reports, with a try count of 3.
        ADRequestBean adRequestBean = CreateUtils.createADRequestBean(playInfo, AD_POSITION + "", 3);

        mADRequest.requestAD(adRequestBean);
    }

    public void showAD() {
        // Nothing happens until onRequestAD has stored an ad.
        if (mADBean != null) {
            SinkLog.i(TAG, "showAD");
            // The dispatcher lives for one display: dismiss releases and nulls it. The back key
            // uses its absence to tell that the stored ad has not been shown yet.
            if (mADDispatcher == null) {
                mADDispatcher = new ADDispatcher(mContext, mADView.getADContainer(), this);
                mADDispatcher.setADCallback(this);
            }

            boolean isSuccess = mADDispatcher.showAD(mADBean, true);
            if (isSuccess) {
                // Transparent at first. onADStart replaces it with the server or default color
                // once the ad starts.
                mADView.setBackgroundColor(Color.parseColor(ADConstants.AD_BG_TRANSPARENT_COLOR));
                mADView.setVisibility(View.VISIBLE);
            } else {
                SinkLog.i(TAG, "showAD failed, there has valid main ad");
                // On failure the view is not visible yet, so dismiss keeps mADBean and a later
                // back press tries again.
                dismiss();
            }
        }
    }

    public void dismiss() {
        // An ad that was displayed is not shown again on a later back press.
        if (isShown()) {
            mADBean = null;
        }
        mADView.dismissBottomView();
        mADView.setVisibility(View.GONE);
        if (mADDispatcher != null) {
            mADDispatcher.release();
            mADDispatcher = null;
        }
    }

    public boolean isShown() {
        boolean isShown = false;
        // Needs the view to be attached to a parent as well as visible.
        if (mADView != null && mADView.getParent() != null && mADView.getVisibility() == View.VISIBLE) {
            isShown = true;
        }
        return isShown;
    }

    public void setDismissStatus(int status) {
        this.mDismissStatus = status;
    }

    public int getDismissStatus() {
        return mDismissStatus;
    }

    public void setPreVideoPause(boolean pause) {
        this.isPreVideoPause = pause;
    }

    public boolean isPreVideoPause() {
        return isPreVideoPause;
    }

    @Override
    public void onRequestAD(String posId, String sessionId, ADBean adBean) {
        SinkLog.i(TAG, "onRequestAD");
        List<ADBean.DataBean> validADs = mADRequest.getValidADs(adBean, mSupportADList);

        boolean hasValidAD = false;
        if (validADs != null && validADs.size() > 0) {
            hasValidAD = true;
            mADBean = validADs.get(0);
            if (mADBean != null && !TextUtils.isEmpty(mADBean.brgb)) {
                SinkLog.i(TAG, "onRequestAD mADBean.brgb=" + mADBean.brgb);
                mServerColor = mADBean.brgb;
            }
        }
        SinkLog.i(TAG, "onRequestAD hasValidAD: " + hasValidAD);
        if (!hasValidAD) {
            SinkDataReport.getInstance().onADRequestComplete(mPlayInfo, "", AD_POSITION + "", 0, 0, false);
            if (mADCallback != null) {
                mADCallback.onADEnd(this, ADConstants.TYPE_NONE);
            }
        }
    }

    @Override
    public void onADLoad(BaseADController adController) {
        // The request-complete report is sent at most once, for the first main ad. Picture ads are
        // cropped to fill, and QR ads get a 22-unit relative margin on every side before the
        // caller hears about the load.
        int adType = adController.getADType();
        if (!isReportADRequestComplete && adType == EffectiveBean.TYPE_MAIN) {
            isReportADRequestComplete = true;
            super.onADLoad(adController);
        }

        if (adController instanceof PicADController) {
            ((PicADController) adController).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (adController instanceof QRADController) {
            int relativeWidth = Utils.getRelativeWidth(22);
            ((QRADController) adController).setMargin(relativeWidth, relativeWidth, relativeWidth, relativeWidth);
        }
        if (mADCallback != null) {
            mADCallback.onADLoad(this, adType);
        }
    }

    @Override
    public void onADStart(BaseADController adController) {
        super.onADStart(adController);

        if (mADView != null) {
            // A server color that Color.parseColor cannot parse falls back to the default
            // background instead of failing the start.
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
                // Only the main ad brings up the button bar and moves focus onto a button.
                if (effectiveBean.adType == EffectiveBean.TYPE_MAIN) {
                    mADView.requestBtnFocus();
                    mADView.showBottomView();
                }
            }
        } else {
            SinkLog.w(TAG, "onRequestAD mADView is null");
        }

        if (mADCallback != null && adController != null) {
            mADCallback.onADStart(this, adController.getADType());
        }
    }

    @Override
    public void onADPatch(BaseADController adController, int position) {
    }

    @Override
    public void onADEnd(BaseADController adController, int position) {
        // The view is dismissed before the callback, so the caller already sees isShown as false.
        super.onADEnd(adController, position);
        dismiss();
        if (mADCallback != null) {
            mADCallback.onADEnd(this, adController.getADType());
        }
    }

    @Override
    public BaseADController createADController(EffectiveBean effectiveBean) {
        // Picture and video show types map to their controllers. The interactive type maps to
        // QRADController only for the QR link type, and every other case returns null.
        BaseADController adController = null;
        switch (effectiveBean.showType) {
            case ADConstants.AD_TYPE_PIC:
                adController = new PicADController(mContext);
                break;
            case ADConstants.AD_TYPE_VIDEO:
                adController = new VideoADController(mContext);
                break;
            case ADConstants.AD_TYPE_INTERACT:
                if (effectiveBean.linkShowType == ADConstants.AD_LINK_TYPE_QR) {
                    adController = new QRADController(mContext);
                }
                break;
            default:
                break;
        }
        return adController;
    }

    /**
     * Dismisses first, which also drops the stored ad if it was on screen, then frees the request.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        dismiss();
        if (mADRequest != null) {
            mADRequest.release();
            mADRequest = null;
        }
    }

    /**
     * Exit records DISMISS_EXIT and continue records DISMISS_DEFAULT. Both then close the ad, and
     * the caller reads the recorded status through getDismissStatus.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mADView.getExitBtn()) {
                mDismissStatus = ADConstants.DISMISS_EXIT;
                dismiss();
            } else if (v == mADView.getContinueBtn()) {
                mDismissStatus = ADConstants.DISMISS_DEFAULT;
                dismiss();
            }
        }
    };

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        boolean handled;
        int action = keyEvent.getAction();
        // The center key clicks whichever of the two buttons has focus. It is consumed whenever
        // the ad is shown, even if neither button has focus.
        if (Utils.isCenterKey(keyEvent) && isShown()) {
            if (action == KeyEvent.ACTION_UP) {
                if (mExitBtn.hasFocus()) {
                    mExitBtn.performClick();
                } else if (mContinueBtn.hasFocus()) {
                    mContinueBtn.performClick();
                }
            }
            handled = true;
        } else {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // A stored ad with no dispatcher has not been displayed yet, so back shows it
                    // instead of leaving, and back while it is shown counts as choosing exit.
                    // Example: the first press shows the ad. The second press sets DISMISS_EXIT
                    // and dismisses it, which clears mADBean, so a third press goes to the parent.
                    if (mADBean != null && mADDispatcher == null) {
                        if (action == KeyEvent.ACTION_UP) {
                            showAD();
                        }
                        handled = true;
                    } else if (isShown()) {
                        if (action == KeyEvent.ACTION_UP) {
                            mDismissStatus = ADConstants.DISMISS_EXIT;
                            dismiss();
                        }
                        handled = true;
                    } else {
                        handled = super.handleKeyEvent(keyEvent);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Left and right both just toggle focus between the two buttons.
                    if (isShown()) {
                        if (action == KeyEvent.ACTION_UP) {
                            if (mExitBtn.hasFocus()) {
                                mContinueBtn.requestFocus();
                            } else {
                                mExitBtn.requestFocus();
                            }
                        }
                        handled = true;
                    } else {
                        handled = super.handleKeyEvent(keyEvent);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Up and down are swallowed while the ad is shown and passed to the parent
                    // otherwise.
                    if (isShown()) {
                        handled = true;
                    } else {
                        handled = super.handleKeyEvent(keyEvent);
                    }
                    break;
                default:
                    handled = super.handleKeyEvent(keyEvent);
                    break;
            }
        }

        return handled;
    }
}
