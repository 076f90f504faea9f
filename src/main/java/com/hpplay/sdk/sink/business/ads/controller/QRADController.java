/*
 * Shows a QR-code ad as a panel inside this layout. showAD reports onADLoad and calls init, which
 * places the panel according to subADPosition, builds one of three layouts (background with title,
 * plain, or background image) and encodes clickUrl into a bitmap on AsyncManager. When the bitmap
 * arrives, the panel is attached, start is reported and, unless the ad is persistent,
 * mShowDurationRunnable is posted to end it after durationMill. The end is reported at most once
 * per showAD, whether it comes from that timer, from an encoding error or from release, and
 * release also recycles the bitmap and cancels the timer.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncCallableListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.concurrent.Callable;

public class QRADController extends BaseADController {
    private final String TAG = "AD_QRADController";
    private Context mContext;
    private int mLeftMargin;
    private int mTopMargin;
    private int mRightMargin;
    private int mBottomMargin;
    private TextView mTitleView;
    private ImageView mQRView;
    private Bitmap mQRBitmap;
    private Handler mHandler;
    /**
     * A value of -1 means start was never recorded; in that case makeEnd sends -1 instead of a
     * measured duration, and it resets the field to -1 after each measured report.
     */
    private long mADStartTime = -1;
    /**
     * Set only by showAD, so release reports an end only for an ad that was actually shown.
     */
    private boolean isNeedReportEnd = false;
    /**
     * Guards makeEnd so that onADEnd fires once per showAD; showAD clears it so a controller shown
     * again can report another end.
     */
    private boolean isReportEnd = false;

    public QRADController(Context context) {
        super(context);
        mContext = context;
        // Default margins, in the same relative units as the rest of the layout; the bottom margin
        // is larger than the other three. init replaces all four when linkQrType is 1.
        mLeftMargin = Utils.getRelativeWidth(66);
        mRightMargin = Utils.getRelativeWidth(66);
        mTopMargin = Utils.getRelativeWidth(66);
        mBottomMargin = Utils.getRelativeWidth(146);
        // Bound to the main looper, so the duration timeout runs makeEnd on the UI thread. release
        // sets it to null, after which the bitmap listener neither reports start nor arms the
        // timer.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void showAD() {
        super.showAD();
        SinkLog.i(TAG, "showAD ");
        // Both flags are reset before any callback, so an end reached during this show is reported
        // even if an earlier show already reported one.
        isNeedReportEnd = true;
        isReportEnd = false;
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
        }
        init();
    }

    /**
     * The margins are read only when init builds the panel parameters, so this must be called
     * before showAD to have any effect.
     */
    public void setMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        mLeftMargin = leftMargin;
        mTopMargin = topMargin;
        mRightMargin = rightMargin;
        mBottomMargin = bottomMargin;
    }

    private void init() {
        if (mEffectiveBean != null) {
            //加载二维码
            LinearLayout panelLL = new LinearLayout(mContext);
            panelLL.setOrientation(LinearLayout.VERTICAL);
            LayoutParams panelParams =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Layout type 1 overrides any margins set earlier with 40 on the left and right and 30
            // on the top and bottom, before the position switch reads them.
            if (mEffectiveBean.linkQrType == 1) {
                setMargin(Utils.getRelativeWidth(40), Utils.getRelativeWidth(30),
                        Utils.getRelativeWidth(40), Utils.getRelativeWidth(30));
            }
            // subADPosition picks a cell of a 3x3 grid, read row by row: 2 is top centre, 3 top
            // right, 4 to 6 the middle row, and 7 to 9 the bottom row. Any other value, 1
            // included, falls to top left. Only the margins facing the nearest edges are set; for
            // example case 9 sets right and bottom, and case 5 sets none.
            switch (mEffectiveBean.subADPosition) {
                case 2:
                    panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    panelParams.topMargin = mTopMargin;
                    break;
                case 3:
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    panelParams.rightMargin = mRightMargin;
                    panelParams.topMargin = mTopMargin;
                    break;
                case 4:
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    panelParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    panelParams.leftMargin = mLeftMargin;
                    break;
                case 5:
                    panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                case 6:
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    panelParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    panelParams.rightMargin = mRightMargin;
                    break;
                case 7:
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    panelParams.leftMargin = mLeftMargin;
                    panelParams.bottomMargin = mBottomMargin;
                    break;
                case 8:
                    panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    panelParams.bottomMargin = mBottomMargin;
                    break;
                case 9:
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    panelParams.rightMargin = mRightMargin;
                    panelParams.bottomMargin = mBottomMargin;
                    break;
                default:
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    panelParams.leftMargin = mLeftMargin;
                    panelParams.topMargin = mTopMargin;
                    break;
            }
            //创建二维码view
            if (mEffectiveBean.linkQrType == 1) {
                createBgTitleQRView(panelLL);
            } else if (TextUtils.isEmpty(mEffectiveBean.sourceUrl)) {
                createSimpleQRView(panelLL);
            } else {
                createBgQRView(panelLL);
            }
            // The QR bitmap is built from clickUrl through AsyncManager rather than inline, and
            // the two numeric arguments go unchanged to DrawableUtils.createQRCode.
            Callable<Bitmap> callable = new Callable<Bitmap>() {

                @Override
                public Bitmap call() throws Exception {
                    return DrawableUtils.createQRCode(mEffectiveBean.clickUrl, 150, 7);
                }
            };
            AsyncCallableListener listener = new AsyncCallableListener() {

                @Override
                public void onCallResult(int errcode, Object result) {
                    // The panel is attached only once a bitmap exists, so a failed encoding never
                    // shows an empty frame. A null result goes to makeError, which reports the
                    // error and then an end of -1, because start was never recorded.
                    if (result != null) {
                        mQRBitmap = (Bitmap) result;
                        mQRView.setImageBitmap(mQRBitmap);
                        addView(panelLL, panelParams);
                        if (mHandler != null) {
                            makeStart();
                            // A persistent ad stays until release; any other ad ends after
                            // durationMill milliseconds when the posted runnable calls makeEnd.
                            if (!mEffectiveBean.persistent) {
                                mHandler.postDelayed(mShowDurationRunnable, mEffectiveBean.durationMill);
                            }
                        }
                    } else {
                        makeError();
                    }

                }
            };
            AsyncManager.getInstance().exeCallable(callable, listener);
        }
    }

    /***
     * 创建简单类型的二维码view
     * @param panelLL
     */
    private void createSimpleQRView(LinearLayout panelLL) {
        // Plain layout: the panel has padding and a rounded translucent background, and holds the
        // QR code at a fixed size of 190 by 190 relative units.
        int dp = Utils.getRelativeWidth(22);
        panelLL.setPadding(dp, dp, dp, dp);
        GradientDrawable drawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(10),
                Color.parseColor("#80464646"));
        Utils.setBackgroundDrawable(panelLL, drawable);
        // A title is created only when txt is non-empty and txtPosition is 2 (above the code) or 8
        // (below it); any other position shows the QR code alone.
        if (!TextUtils.isEmpty(mEffectiveBean.txt) && (mEffectiveBean.txtPosition == 2 || mEffectiveBean.txtPosition == 8)) {
            mTitleView = new TextView(mContext);
            mTitleView.setText(mEffectiveBean.txt);
            mTitleView.setTextColor(Color.parseColor("#ffffff"));
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(20));
            mTitleView.setIncludeFontPadding(false);
        }
        mQRView = new ImageView(mContext);
        mQRView.setScaleType(ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(190), Utils.getRelativeWidth(190));
        //如果存在文字类型，则加入在二维码上方或者下方，否则只加二维码
        if (mTitleView != null) {
            panelLL.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Whichever view comes second gets a top margin of 7 units, which puts the gap between
            // the title and the code in both orders.
            if (mEffectiveBean.txtPosition == 2) {
                panelLL.addView(mTitleView, titleParams);
                qrParams.topMargin = Utils.getRelativeWidth(7);
                panelLL.addView(mQRView, qrParams);
            } else if (mEffectiveBean.txtPosition == 8) {
                panelLL.addView(mQRView, qrParams);
                titleParams.topMargin = Utils.getRelativeWidth(7);
                panelLL.addView(mTitleView, titleParams);
            }
        } else {
            panelLL.addView(mQRView, qrParams);
        }
    }

    /***
     * 创建带背景图的 二维码布局
     * @param panelLL
     */
    private void createBgQRView(LinearLayout panelLL) {
        SinkLog.i(TAG, "createBgQRView");
        // Background-image layout: a fixed 244 by 330 frame, with the image filling it and the
        // 156-unit QR code pinned 17 units above its bottom centre.
        RelativeLayout bgRL = new RelativeLayout(mContext);
        panelLL.addView(bgRL,
                new LinearLayout.LayoutParams(Utils.getRelativeWidth(244), Utils.getRelativeWidth(330)));

        ImageView bgImgView = new ImageView(mContext);
        bgImgView.setScaleType(ScaleType.FIT_CENTER);
        bgRL.addView(bgImgView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mQRView = new ImageView(mContext);
        RelativeLayout.LayoutParams qrParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(156),
                Utils.getRelativeWidth(156));
        qrParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        qrParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        qrParams.bottomMargin = Utils.getRelativeWidth(17);
        bgRL.addView(mQRView, qrParams);
        // The code stays hidden until the background load settles. onSuccess and onError both
        // reveal it, so a background that fails to load still shows the code on the plain frame.
        mQRView.setVisibility(View.INVISIBLE);
        ImageProxy.with(mContext).load(mEffectiveBean.sourceUrl).fit()
                .centerInside().into(bgImgView, new Callback() {

                    @Override
                    public void onSuccess() {
                        mQRView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        mQRView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /***
     * 创建带背景和标题的二维码布局
     * @param panelLL
     */
    private void createBgTitleQRView(LinearLayout panelLL) {
        SinkLog.i(TAG, "createBgTitleQRView");
        // Wide layout with background and title: a 585 by 226 frame, with the QR code on the left
        // and the title to its right.
        RelativeLayout bgRL = new RelativeLayout(mContext);
        panelLL.addView(bgRL,
                new LinearLayout.LayoutParams(Utils.getRelativeWidth(585), Utils.getRelativeWidth(226)));

        ImageView bgImgView = new ImageView(mContext);
        bgImgView.setScaleType(ScaleType.FIT_CENTER);
        bgRL.addView(bgImgView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        if (mEffectiveBean != null && !TextUtils.isEmpty(mEffectiveBean.txt)) {
            String titleTxt = mEffectiveBean.txt;
            // The title is cut to its first 13 characters; a 20-character txt, for example, keeps
            // characters 0 to 12.
            if (titleTxt.length() > 13) {
                titleTxt = titleTxt.substring(0, 13);
            }
            mTitleView = new TextView(mContext);
            mTitleView.setText(titleTxt);
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(26));
            mTitleView.setIncludeFontPadding(false);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleParams.bottomMargin = Utils.getRelativeWidth(19);
            // A left margin of 226 places the title just past the QR code, which spans from 20 to
            // 208 (20 margin plus 188 width) from the left edge of the frame.
            titleParams.leftMargin = Utils.getRelativeWidth(226);
            bgRL.addView(mTitleView, titleParams);
            // Hidden together with the QR code, and revealed only when the background load
            // settles.
            mTitleView.setVisibility(View.INVISIBLE);
        }

        mQRView = new ImageView(mContext);
        RelativeLayout.LayoutParams qrParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(188),
                Utils.getRelativeWidth(188));
        qrParams.addRule(RelativeLayout.CENTER_VERTICAL);
        qrParams.leftMargin = Utils.getRelativeWidth(20);
        bgRL.addView(mQRView, qrParams);
        mQRView.setVisibility(View.INVISIBLE);
        String url = mEffectiveBean.sourceUrl;
        // Both callbacks reveal the code and, when one was created, the title, so a failed
        // background load still shows the ad content.
        ImageProxy.with(mContext).load(url).fit()
                .centerInside().into(bgImgView, new Callback() {

                    @Override
                    public void onSuccess() {
                        mQRView.setVisibility(View.VISIBLE);
                        if (mTitleView != null) {
                            mTitleView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError() {
                        mQRView.setVisibility(View.VISIBLE);
                        if (mTitleView != null) {
                            mTitleView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private Runnable mShowDurationRunnable = new Runnable() {

        @Override
        public void run() {
            makeEnd();
        }
    };

    /**
     * Records the wall-clock start that makeEnd later turns into the reported duration.
     */
    private void makeStart() {
        SinkLog.i(TAG, "makeStart");
        mADStartTime = System.currentTimeMillis();
        if (mADCallback != null) {
            mADCallback.onADStart(this);
        }
    }

    /**
     * Passes a fixed error code string to onADError, then goes through makeEnd so the dispatcher
     * still gets its single end.
     */
    private void makeError() {
        SinkLog.i(TAG, "makeError");
        if (mADCallback != null) {
            mADCallback.onADError(this, "208011");
        }
        makeEnd();
    }

    private void makeEnd() {
        // Nothing is reported without a callback, and isReportEnd then stays false, so a later
        // call can still report the end.
        if (!isReportEnd && mADCallback != null) {
            SinkLog.i(TAG, "makeADEnd");
            isReportEnd = true;
            int interval;
            if (mADStartTime > 0) {
                long intervalMill = System.currentTimeMillis() - mADStartTime;
                // The elapsed time is rounded to whole seconds; for example 2600 ms gives
                // Math.round(2.6), which is 3.
                interval = (int) Math.round(intervalMill / 1000.0);
                mADCallback.onADEnd(this, interval);
                mADStartTime = -1;
            } else {
                mADCallback.onADEnd(this, -1);
            }
        }
    }

    @Override
    public int getADType() {
        return mEffectiveBean.adType;
    }

    @Override
    public boolean canSkipAD() {
        return false;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // Ends the ad only if showAD ran, so a release before showing reports nothing. After a
        // timeout or an error, isReportEnd is already set and this call sends nothing more.
        if (isNeedReportEnd) {
            makeEnd();
        }
        if (mQRBitmap != null) {
            mQRBitmap.recycle();
            mQRBitmap = null;
        }
        if (mHandler != null) {
            // Removes any pending duration timeout so makeEnd does not fire after release, then
            // drops the handler, which the bitmap listener checks before it reports start.
            mHandler.removeCallbacks(mShowDurationRunnable);
            mHandler = null;
        }

    }
}
