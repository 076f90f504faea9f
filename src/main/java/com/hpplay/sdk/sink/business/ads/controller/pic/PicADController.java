/*
 * Shows one image ad over the screen and drives its lifecycle through the callback inherited from
 * the base controller. showAD builds the views from mEffectiveBean, so the bean must be set first,
 * and then updateAD loads the image, retrying once without centerInside if that load fails. A
 * successful load records the start time, fires the start callback and, on a first show of a
 * non-persistent ad, starts a one-second main-thread tick. Each tick refreshes the countdown and
 * skip label and reschedules itself until the countdown reaches zero, which reports the end once.
 * release reports any pending end, stops the tick and drops the callback.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PicADController extends BaseADController {
    protected String TAG = "AD_PicADController";
    /**
     * Tick period in milliseconds, which is also the amount taken off the countdown on each tick.
     */
    private final int TIME_INTERVAL = 1000;
    private Context mContext;
    private ImageView mADView;
    private RelativeLayout tipLayout;
    /**
     * Milliseconds left, reset to durationMill by updateAD; it is read before each decrement, so
     * the label shows the time left before that tick.
     */
    protected int mCountdown = 0;
    /**
     * Wall-clock milliseconds when the image appeared or when the last patch was reported, and -1
     * when the ad is not running; the patch and end callbacks report -1 seconds while it is not
     * positive.
     */
    protected long mADStartTime = -1;
    private TextView mFlagTxt, mAdTipTxt;
    /**
     * Set by updateAD so that release reports an end for an ad that was loaded, while isReportEnd
     * keeps onADEnd to one call per updateAD.
     */
    private boolean isNeedReportEnd = false;
    private boolean isReportEnd = false;
    /**
     * Read only when the image finishes loading, so a change made after that point has no effect
     * until the next load.
     */
    private boolean canShowFlag = true;
    /**
     * Becomes true once the played time reaches skipPosition; no code in this class sets it back
     * to false.
     */
    private boolean canSkip = false;
    /**
     * Bound to the main looper so that ticks can touch views; it is set to null in release.
     */
    private Handler mHandler;

    public PicADController(Context context) {
        super(context);
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The image fills the whole screen unless the ad is a sub tile, and the tip row sits at the
     * top, hidden until the image loads.
     */
    private void init() {
        SinkLog.i(TAG, "init");
        mADView = new ImageView(mContext);
        mADView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = Utils.SCREEN_WIDTH;
        int height = Utils.SCREEN_HEIGHT;
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(width, height);
        // Type 1001 places a one-third-screen tile. The top margin follows the row: subADPosition
        // 1 to 3 gives 0, 4 to 6 gives one third of the screen, 7 to 9 gives two thirds. The left
        // margin follows the column within the row in the same way.
        if (mEffectiveBean.adType == EffectiveBean.TYPE_SUB) {
            width = (int) (Utils.SCREEN_WIDTH / 3f);
            height = (int) (Utils.SCREEN_HEIGHT / 3f);
            imgLayoutParams.width = width;
            imgLayoutParams.height = height;
            // For subADPosition 5 on a 1920x1080 screen, the top is (ceil(5/3) - 1) * 1080 / 3 =
            // 360, and the left is (4 % 3) * 1920 / 3 = 640.
            int top = (int) ((Math.ceil(mEffectiveBean.subADPosition / 3f) - 1) * Utils.SCREEN_HEIGHT / 3.0);
            int left = (int) (((mEffectiveBean.subADPosition - 1) % 3) * Utils.SCREEN_WIDTH / 3.0);
            SinkLog.i(TAG, "createADController top: " + top + "  left: " + left);
            imgLayoutParams.leftMargin = left;
            imgLayoutParams.topMargin = top;
        }
        addView(mADView, imgLayoutParams);
        tipLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rkLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(tipLayout, rkLayoutParams);
        RelativeLayout.LayoutParams flagParams = null;
        // Persistent ads get a fixed top-right label with no countdown, and non-persistent main
        // ads get a badge that updateCountDown later fills in. Other ads add no flag view.
        if (mEffectiveBean.persistent) {
            mFlagTxt = createADFlag(mContext);
            mFlagTxt.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(10), Utils.getRelativeWidth(37), Utils.getRelativeWidth(10));
            String adTxt = Resource.getString("ad");
            if (TextUtils.isEmpty(adTxt)) {
                // Built-in label used when the resource lookup returns empty.
                adTxt = "广告";
                SinkLog.w(TAG, "updateCountdown get ad string failed");
            }
            mFlagTxt.setText(adTxt);
            flagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            flagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            if (mEffectiveBean.adType == EffectiveBean.TYPE_MAIN) {
                mFlagTxt = createBaseTipView(mContext);
                flagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(70));
                flagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                flagParams.rightMargin = flagParams.topMargin = Utils.getRelativeWidth(30);
                mFlagTxt.setPadding(Utils.getRelativeWidth(20), 0, Utils.getRelativeWidth(20), 0);
            }
        }
        if (mFlagTxt != null && flagParams != null) {
            tipLayout.addView(mFlagTxt, flagParams);
        }
        mAdTipTxt = createBaseTipView(mContext);
        RelativeLayout.LayoutParams adTipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(65));
        adTipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mAdTipTxt.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(0), Utils.getRelativeWidth(37), Utils.getRelativeWidth(0));
        adTipParams.topMargin = Utils.getRelativeWidth(35);
        adTipParams.leftMargin = Utils.getRelativeWidth(35);
        tipLayout.addView(mAdTipTxt, adTipParams);
        mAdTipTxt.setVisibility(INVISIBLE);
        if (mEffectiveBean != null && !TextUtils.isEmpty(mEffectiveBean.tips)) {
            mAdTipTxt.setVisibility(VISIBLE);
            mAdTipTxt.setText(mEffectiveBean.tips);
        }
        // The whole row stays hidden until photoCallSuccess reveals it, and it only does so when
        // canShowFlag is true.
        tipLayout.setVisibility(GONE);
    }

    public void showFlag(boolean show) {
        canShowFlag = show;
    }

    @Override
    public void showAD() {
        // init must run before updateAD, which loads the image into mADView.
        init();
        updateAD(false);
    }

    /**
     * isADPatch is true for a reload of the image during an ad that is already running, and then
     * no second tick is started. The end flags are reset here so that the new run can report its
     * own end.
     */
    public void updateAD(final boolean isADPatch) {
        isNeedReportEnd = true;
        isReportEnd = false;
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
        }

        mCountdown = mEffectiveBean.durationMill;
        SinkLog.i(TAG, "updateAD countdown: " + mCountdown);
        SinkLog.i(TAG, "updateAD mEffectiveBean.sourceUrl: " + mEffectiveBean.sourceUrl);
        ImageProxy.with(mContext)
                .load(mEffectiveBean.sourceUrl)
                .fit()
                .centerInside()
                .into(mADView, new Callback() {

                    @Override
                    public void onSuccess() {
                        photoCallSuccess(isADPatch);
                    }

                    @Override
                    public void onError() {
                        SinkLog.i(TAG, "showAD ,network request");
                        // The retry drops centerInside and keeps only fit.
                        ImageProxy.with(mContext).load(mEffectiveBean.sourceUrl).fit().into(mADView, new Callback() {
                            @Override
                            public void onSuccess() {
                                photoCallSuccess(isADPatch);
                            }

                            @Override
                            public void onError() {
                                SinkLog.i(TAG, "showAD onError url " + mEffectiveBean.sourceUrl);
                                // Clearing the start time makes the end that follows report -1
                                // seconds.
                                mADStartTime = -1;
                                makeError();
                            }
                        });
                    }

                });
    }

    private void photoCallSuccess(boolean isADPatch) {
        SinkLog.i(TAG, "showAD onSuccess");
        // Only the first show of a non-persistent ad starts ticking; a persistent ad never counts
        // down and ends only through release.
        if (!isADPatch && mHandler != null && !mEffectiveBean.persistent) {
            mHandler.post(mShowDurationRunnable);
        }
        // The clock restarts on every successful load, including patch reloads.
        mADStartTime = System.currentTimeMillis();
        makeStart();
        if (canShowFlag) {
            tipLayout.setVisibility(VISIBLE);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (mADView != null) {
            mADView.setScaleType(scaleType);
        }
    }

    private void makeStart() {
        SinkLog.i(TAG, "makeStart");
        if (mADCallback != null) {
            mADCallback.onADStart(this);
        }
    }

    /**
     * Reports the whole seconds since the start or the last patch, truncated, so 2.9 s gives 2. It
     * then restarts the clock, so that each report covers only its own interval.
     */
    protected void makePatch() {
        SinkLog.i(TAG, "makePatch");
        if (mADCallback != null) {
            if (mADStartTime > 0) {
                long duration = System.currentTimeMillis() - mADStartTime;
                int roundDuration = (int) duration / 1000;
                mADCallback.onADPatch(this, roundDuration);
                mADStartTime = System.currentTimeMillis();
            } else {
                mADCallback.onADPatch(this, -1);
            }

        }
    }

    private void makeError() {
        SinkLog.i(TAG, "makeError");
        if (mADCallback != null) {
            // The end that follows always reports -1 seconds, because the failing load cleared
            // mADStartTime just before this call.
            mADCallback.onADError(this, "208005");
        }
        makeEnd();
    }

    /**
     * Rounds to the nearest second, unlike makePatch, so 4.6 s reports 5. Through isReportEnd, a
     * second call after an end has been reported does nothing.
     */
    private void makeEnd() {
        if (!isReportEnd && mADCallback != null) {
            SinkLog.i(TAG, "makeADEnd");
            isReportEnd = true;
            if (mADStartTime > 0) {
                long duration = System.currentTimeMillis() - mADStartTime;
                int roundDuration = (int) Math.round(duration / 1000.0);
                mADCallback.onADEnd(this, roundDuration);
                mADStartTime = -1;
            } else {
                mADCallback.onADEnd(this, -1);
            }
        }
    }

    /**
     * With durationMill 5000, the ticks show 5, 4, 3, 2 and 1 seconds. At 0 the method reports the
     * end and schedules no further tick.
     */
    protected void updateCountDown() {
        SinkLog.i(TAG, "updateCountDown " + mCountdown);
        if (mCountdown <= 0) {
            makeEnd();
        } else {
            if (!mEffectiveBean.persistent && mFlagTxt != null) {
                String adTxt = Resource.getString("ad");
                if (TextUtils.isEmpty(adTxt)) {
                    adTxt = "广告";
                    SinkLog.w(TAG, "updateCountdown get ad string failed");
                }
                // Values are rounded to the nearest second, so 1500 ms shows 2; a value under 500
                // ms rounds to 0 and is shown as 1 so the label never reads zero early.
                int countDownSec = (int) Math.round(mCountdown / 1000.0);
                if (countDownSec == 0) countDownSec = 1;
                String adTip = adTxt + " " + countDownSec;
                updateSkipTip(adTip);
            }
            mCountdown -= TIME_INTERVAL;
            mHandler.postDelayed(mShowDurationRunnable, TIME_INTERVAL);
        }
    }

    /**
     * skipPosition is in seconds, and played is measured before updateCountDown decrements the
     * countdown. With a duration of 15000 and skipPosition 5, a countdown of 12000 means 3000
     * played, so the label shows the "ts" text with __TS__ set to 2. At 10000 the played time
     * reaches 5000, which enables skipping and shows only the skip tip.
     */
    protected void updateSkipTip(String adTip) {
        SinkLog.i(TAG, "updateSkipTip " + canSkip + " duration:" + getDuration() + " left:" + mCountdown + " skip:" + mEffectiveBean.skipPosition);
        String skipFormat = "";
        if (mEffectiveBean.skipPosition > 0) {
            int played = getDuration() - mCountdown;
            String skipTip = mEffectiveBean.skipTip;
            if (played >= mEffectiveBean.skipPosition * 1000) {
                canSkip = true;
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    skipFormat = " | " + skipTip;
                }
            } else {
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    String tip = Resource.getString("ts");
                    if (TextUtils.isEmpty(tip)) {
                        SinkLog.w(TAG, "updateSkipTip get ts string failed");
                        skipFormat = " | " + skipTip;
                    } else {
                        // The wait is at least 1 second, so a remaining 300 ms still reads 1.
                        skipFormat = " | " + tip.replace("__TS__", Math.max(1, Math.round((mEffectiveBean.skipPosition * 1000 - played) / 1000f)) + "") + skipTip;
                    }
                }
            }
        }
        if (mFlagTxt != null) {
            String adTxt = adTip + skipFormat;
            // Text up to and including the first "|" is drawn white, and the rest is drawn in the
            // highlight colour; if building the span throws, the plain text is used instead.
            if (adTxt.contains("|")) {
                try {
                    int index = adTxt.indexOf("|");
                    SpannableString spannableString = new SpannableString(adTxt);
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, index + 1, 34);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#efd43c")), index + 1, spannableString.length(), 34);
                    mFlagTxt.setText(spannableString);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    mFlagTxt.setText(adTxt);
                }
            } else {
                mFlagTxt.setText(adTxt);
            }
        }
    }

    /**
     * Returns the duration against which the skip logic measures played time; the combined
     * controller overrides it with its own value.
     */
    protected int getDuration() {
        SinkLog.i(TAG, "getDuration " + mEffectiveBean.durationMill);
        return mEffectiveBean.durationMill;
    }

    @Override
    public int getADType() {
        return mEffectiveBean.adType;
    }

    @Override
    public boolean canSkipAD() {
        return canSkip;
    }

    /**
     * The same instance is both posted and removed, which lets removeCallbacks in release cancel a
     * pending tick.
     */
    private Runnable mShowDurationRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountDown();
        }
    };

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // An end is reported only if updateAD ran, and makeEnd still stops a duplicate report.
        if (isNeedReportEnd) {
            makeEnd();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mShowDurationRunnable);
            // Once the handler is null, a tick that somehow ran after release could no longer
            // reschedule itself.
            mHandler = null;
        }
        mADCallback = null;
    }

}
