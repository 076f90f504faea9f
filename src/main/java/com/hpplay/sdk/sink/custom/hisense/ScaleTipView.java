/*
 * Builds and drives a zoom overlay on the right side of the screen for portrait video: a caliper
 * scale, a bubble showing the zoom factor, a small and a large lock icon, and a one-time guide
 * panel. The public entry points are showScaleTip, which re-reads the orientation and resets the
 * layout, and handleKeyEvent, which takes remote-control keys. Up and down step mProgress between
 * 0 and 15 and push the matching factor to the player surface. OK toggles a lock state kept in the
 * small lock icon's tag and reports it through the session callback. Pop-ups are hidden later by
 * delayed Handler messages.
 */
package com.hpplay.sdk.sink.custom.hisense;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 缩放的提示界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ScaleTipView extends RelativeLayout {

    private static final String TAG = "ScaleTipView";
    /**
     * Long guide text for the top panel; its embedded newlines give the panel's line breaks, so
     * the panel's fixed 168-unit height depends on this line count.
     */
    private final String TIP = "由于IOS系统原因，导致在\"照片\"应用竖屏镜像投屏\n时不能全屏显示，你可以手动调节镜像画面至全屏\n显示，以达到最佳的观看效果。";
    private final String TIP_2 = "上下键调节画面大小";
    private final String TIP_3 = "按OK键锁定屏幕";
    private final String PRESS_OK_KEY = "按OK键";
    private final String LOCK_TIP = "锁定屏幕";
    private final String UNLOCK_TIP = "解除锁定";
    /**
     * The mask with the caliper stays up 5 s after the last action, while the value bubble (below)
     * goes after 2 s, so the bubble always disappears first.
     */
    private static final int DELAY_DISMISS_MARK_INTERVAL = 5 * 1000;
    private static final int DELAY_DISMISS_POP_INTERVAL = 2 * 1000;

    private static final int WHAT_DISMISS_MARK = 1;
    private static final int WHAT_DISMISS_SCALE_TIP = 2;
    private static final int WHAT_DISMISS_BIG_LOCK = 3;

    private Context mContext;

    /**
     * Current zoom step; the key handling clamps it to 0..15, and getScale turns it into
     * 1.0x..4.0x.
     */
    private int mProgress = 0;
    /**
     * True until the first portrait guide has been shown. It is seeded from the stored preference
     * and re-read in landscape, and while true the caliper's position callback does not show the
     * value bubble.
     */
    private boolean isFirstPortraitShowTip;
    /**
     * Set only by showScaleTip; every other method relies on the value from its last call.
     */
    private boolean isLandscape = false;
    private ImageView mBigLockIv;
    private Drawable mBigLockOffDraw;
    private Drawable mSmallLockOnDraw;
    private Drawable mBigLockOnDraw;
    private Drawable mSmallLockOffDraw;
    private RelativeLayout mTopTipRL;
    private View mObjectView;
    /**
     * Set by OK and cleared by dismissMarkView; while set, a landscape refresh in showScaleTip
     * leaves the mask visible.
     */
    private boolean isPressOkKey = false;
    /**
     * Main-looper timers for hiding the UI; delayDismissScaleUI posts them and
     * removeDismissScaleUIMsg cancels them, so a new key press restarts the countdown instead of
     * stacking messages.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DISMISS_MARK:
                    dismissMarkView();
                    break;
                case WHAT_DISMISS_SCALE_TIP:
                    dismissScaleTip();
                    break;
                case WHAT_DISMISS_BIG_LOCK:
                    delayDismissBigLock();
                    break;
            }
            return false;
        }
    });
    private ImageView mSmallLockIv;
    private TextView mProgressTxtView;
    private TextView mLockTxtView;
    private CaliperView mCaliperView;
    private RelativeLayout mMaskView;
    private TextView mLockTipTxt;
    private AbsPlayerView mPlayerView;
    /**
     * Name of the background bitmap loaded into the value bubble. It lets the position callback
     * see whether the guide background is still set and swap it only once.
     */
    private String mPopBmpPath;
    /**
     * Fade for the large lock icon; fillAfter keeps it at alpha 0 after 4 s, so handleKeyEvent
     * must clear the animation and reset alpha before it can be seen again.
     */
    private AlphaAnimation mAlphaAnimation;

    public ScaleTipView(Context context) {
        super(context);
        mContext = context;
        // Read before initView because it picks the bubble background there.
        isFirstPortraitShowTip = BuPreference.showHisenseScaleTip();

        mAlphaAnimation = new AlphaAnimation(1, 0);
        mAlphaAnimation.setDuration(4000);
        mAlphaAnimation.setFillAfter(true);

        initDrawable();
        initView();
        // The player view may be absent here; every scaleSurface call checks it for null, so zoom
        // keys then only move the caliper.
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            mPlayerView = playController.getVideoMediaPlayer();
        }
        // Reports the initial state right away: initView has tagged the small lock as locked (1),
        // so the callback gets 1 when the lock feature is on and 0 otherwise.
        lockStatusCallback();
    }

    private void initDrawable() {
        mSmallLockOnDraw = Resource.getImageDrawable("hisense_small_lock_on");
        mSmallLockOffDraw = Resource.getImageDrawable("hisense_small_lock_off");
        mBigLockOnDraw = Resource.getImageDrawable("hisense_big_lock_on");
        mBigLockOffDraw = Resource.getImageDrawable("hisense_big_lock_off");
    }

    private void initView() {
        SinkLog.I(TAG, "init");
        mMaskView = new RelativeLayout(mContext);
        // The mask covers 47.8% of the screen width on the right side, at full height.
        RelativeLayout.LayoutParams maskParams = new LayoutParams((int) (0.478 * Utils.getScreenWidth(mContext)), LayoutParams.MATCH_PARENT);
        maskParams.addRule(ALIGN_PARENT_RIGHT);
        Utils.setBackgroundDrawable(mMaskView, Resource.getImageBitmap("hisense_bg_mask"));
        this.addView(mMaskView, maskParams);

        // 1x1 marker placed in this layout with the same right margin (51) as the caliper. Its
        // getX is in the same coordinate space as the bubble, which is also a direct child,
        // whereas the caliper's own X is relative to the mask.
        mObjectView = new View(mContext);//作为参照，requestLayout滞后
        LayoutParams objParams = new LayoutParams(1, 1);
        objParams.addRule(ALIGN_PARENT_RIGHT);
        objParams.rightMargin = Utils.getRelativeWidth(51);
        this.addView(mObjectView,objParams);

        mCaliperView = new CaliperView(mContext);
        // An id is needed because resetSmallLockLayoutParam anchors the small lock BELOW the
        // caliper by id.
        mCaliperView.setId(Utils.generateViewId());
        LayoutParams caliperParams = new LayoutParams(Utils.getRelativeWidth(95), Utils.getRelativeWidth(566));
        caliperParams.addRule(ALIGN_PARENT_RIGHT);
        caliperParams.addRule(CENTER_VERTICAL);
        caliperParams.rightMargin = Utils.getRelativeWidth(51);
        mMaskView.addView(mCaliperView, caliperParams);

        mSmallLockIv = new ImageView(mContext);
        mSmallLockIv.setId(Utils.generateViewId());
        // The tag is the lock state shared with handleKeyEvent and lockStatusCallback: 1 means
        // locked, 0 means unlocked.
        mSmallLockIv.setTag(1);//锁定
        Utils.setBackgroundDrawable(mSmallLockIv, mSmallLockOnDraw);
        // Added without layout params here; resetSmallLockLayoutParam sets them on each
        // showScaleTip call, depending on the orientation.
        mMaskView.addView(mSmallLockIv);

        mLockTxtView = new TextView(mContext);
        mLockTxtView.setId(Utils.generateViewId());
        mLockTxtView.setTextColor(Color.parseColor("#F1F1F1"));
        mLockTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(34));
        LayoutParams lockTxtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lockTxtParams.addRule(ALIGN_PARENT_BOTTOM);
        lockTxtParams.addRule(ALIGN_PARENT_RIGHT);
        lockTxtParams.bottomMargin = Utils.getRelativeWidth(50);
        lockTxtParams.rightMargin = Utils.getRelativeWidth(40);

        mLockTxtView.setText(PRESS_OK_KEY + " ");
        // Inserts the OK-key icon between the two words; getSpannable returns an image span, so
        // the label reads text, icon, text.
        mLockTxtView.append(getSpannable());
        mLockTxtView.append(" " + LOCK_TIP);
        mMaskView.addView(mLockTxtView, lockTxtParams);

        mBigLockIv = new ImageView(mContext);
        Utils.setBackgroundDrawable(mBigLockIv, mBigLockOnDraw);
        LayoutParams bigLockParams = new LayoutParams(Utils.getRelativeWidth(216), Utils.getRelativeWidth(216));
        bigLockParams.addRule(CENTER_IN_PARENT);
        this.addView(mBigLockIv, bigLockParams);
        // Hidden at start; only the OK handling makes it visible, and only when the lock feature
        // is on.
        mBigLockIv.setVisibility(GONE);

        mProgressTxtView = new TextView(mContext);
        mProgressTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        mProgressTxtView.setTextColor(Color.parseColor("#27E0DE"));

        // While the guide is still due, the bubble starts with the guide background; resetBitmap
        // switches to the normal one once real zoom values are shown.
        if (isFirstPortraitShowTip) {
            mPopBmpPath = "hisense_bubble_bg2";
        } else {
            mPopBmpPath = "hisense_bubble_bg1";
        }
        Bitmap bitmap = Resource.getImageBitmap(mPopBmpPath);

        Utils.setBackgroundDrawable(mProgressTxtView, bitmap);
        int padding = Utils.getRelativeWidth(40);
        int paddingRight = Utils.getRelativeWidth(66);
        mProgressTxtView.setPadding(padding, padding, paddingRight, padding);
        this.addView(mProgressTxtView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mCaliperView.setOnProgressPositionChangeListener(new CaliperView.OnProgressPositionChangeListener() {
            @Override
            public void OnProgressPositionChanged(int progressX, int progressY) {
                SinkLog.i(TAG, "OnProgressPositionChanged, isFirstPortraitShowTip:" + isFirstPortraitShowTip);
                if (!isFirstPortraitShowTip) {//如果是第一次进入，则显示引导条，不显示标尺
                    if (TextUtils.equals(mPopBmpPath, "hisense_bubble_bg2")) {
                        resetBitmap();
                    }
                    int progress = mCaliperView.getProgress();
                    // Negative progress is skipped. Example: progress 3 gives getScale 1.6,
                    // formatted by "0.0" as "1.6X".
                    if (progress >= 0) {
                        SinkLog.i(TAG, "OnProgressPositionChanged,progress:" + progress);
                        double scale = getScale(progress);
                        NumberFormat formatter = new DecimalFormat("0.0");
                        scaleTip(formatter.format(scale) + "X", progressX, progressY);
                    }
                }
            }
        });
    }

    /**
     * Sets zoom back to step 0, which is factor 1.0 on the surface. It does nothing at all when
     * the caliper has not been built.
     */
    public void resetScale() {
        if (mCaliperView != null) {
            mProgress = 0;
            mCaliperView.setProgress(mProgress);
            if (mPlayerView != null) {
                mPlayerView.scaleSurface((float) getScale(mProgress));
            }
        }
    }

    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "handleKeyEvent,isLandscape: " + isLandscape + " isFirstPortraitShowTip:" + isFirstPortraitShowTip);
        // OK is handled on key release. It returns false even after handling, so the caller still
        // gets the event in both orientations.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {//OK键显示引导条，锁定屏幕
                SinkLog.i(TAG, "handleKeyEvent,ok key");
                isPressOkKey = true;
                // While the guide is still pending, OK leaves the guide panel and bubble in place.
                if (!isFirstPortraitShowTip) {
                    dismissTips();
                }

                if (!isLandscape) {//竖屏才显示控件
                    if (mCaliperView != null) {
                        SinkLog.i(TAG, "handleKeyEvent,show progress");
                        mCaliperView.setProgress(mProgress);
                    }
                }

                setLockUi();
                if (isLockShow()) {
                    mMaskView.setVisibility(VISIBLE);

                    mBigLockIv.setVisibility(VISIBLE);
                    mBigLockIv.clearAnimation();
                    mBigLockIv.setAlpha(1);
                    mLockTxtView.setText(PRESS_OK_KEY + " ");
                    mLockTxtView.append(getSpannable());
                    // Toggles the tag. If it was 1 (locked), the icons switch to the unlocked
                    // state, the tag becomes 0 and the label ends with the unlock text. Otherwise
                    // the reverse happens. The label is rebuilt from scratch so the suffix is
                    // never appended twice.
                    if ((int) mSmallLockIv.getTag() == 1) {//当前：锁定
                        Utils.setBackgroundDrawable(mSmallLockIv, mSmallLockOffDraw);
                        Utils.setBackgroundDrawable(mBigLockIv, mBigLockOffDraw);
                        mSmallLockIv.setTag(0);//正要解除
                        mLockTxtView.append(" " + UNLOCK_TIP);
                    } else {//当前：解除锁定
                        Utils.setBackgroundDrawable(mSmallLockIv, mSmallLockOnDraw);
                        Utils.setBackgroundDrawable(mBigLockIv, mBigLockOnDraw);
                        mSmallLockIv.setTag(1);//正要锁定
                        mLockTxtView.append(" " + LOCK_TIP);
                    }
                    // Despite its name, this starts the 4 s fade at once, so the large icon shows
                    // the new state briefly and then fades out.
                    delayDismissBigLock();
                } else {
                    if (isLandscape) {//横屏不显示标记控件
                        mMaskView.setVisibility(GONE);
                    } else {
                        mMaskView.setVisibility(VISIBLE);
                    }
                }
                // Reports the tag just toggled, or 0 when the lock feature is off.
                lockStatusCallback();

                // Restarts both hide timers: bubble after 2 s, mask after 5 s.
                delayDismissScaleUI();
                return false;
            }
        }

        // Apart from OK, landscape ignores all keys and never consumes them.
        if (isLandscape) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // BACK is consumed only to close a visible mask; otherwise it falls through
                    // with false so the caller can handle it.
                    if (mMaskView.getVisibility() == VISIBLE) {//标尺显示则关闭标尺及其他
                        dismissTips();
                        dismissMarkView();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP_LEFT:
                case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                    // While the guide panel is up, side keys are left alone so the guide is not
                    // covered by the caliper.
                    if (mTopTipRL != null && mTopTipRL.getVisibility() == VISIBLE) {
                        return false;
                    }
                    SinkLog.I(TAG, "show scale UI");
                    mMaskView.setVisibility(VISIBLE);
                    // Redraws the caliper at the current step without changing the zoom.
                    mCaliperView.setProgress(mProgress);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP://放大
                    SinkLog.I(TAG, "mirror zoom in");
                    dismissTips();
                    mMaskView.setVisibility(VISIBLE);
                    mProgress++;
                    // Upper bound 15 gives at most 1 + 0.2 * 15 = 4.0x. Repeated presses at the
                    // top keep the step at 15 but still refresh the caliper and surface.
                    mProgress = Math.min(15, mProgress);
                    mCaliperView.setProgress(mProgress);
                    if (mPlayerView != null) {
                        mPlayerView.scaleSurface(getScale(mProgress));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN://缩小
                    SinkLog.I(TAG, "mirror zoom out");
                    dismissTips();
                    mMaskView.setVisibility(VISIBLE);
                    mProgress--;
                    // Lower bound 0 keeps the factor at or above 1.0x, so the picture never
                    // shrinks below its normal size.
                    mProgress = Math.max(0, mProgress);
                    mCaliperView.setProgress(mProgress);
                    if (mPlayerView != null) {
                        mPlayerView.scaleSurface(getScale(mProgress));
                    }
                    break;

            }
        }
        return false;
    }

    /**
     * With the lock feature off, the small icon becomes INVISIBLE rather than GONE, so it keeps
     * its slot in the mask layout, while the big icon and label are removed.
     */
    private void setLockUi() {
        if (isLockShow()) {
            mSmallLockIv.setVisibility(VISIBLE);
            mLockTxtView.setVisibility(VISIBLE);
        } else {
            mBigLockIv.setVisibility(GONE);
            mSmallLockIv.setVisibility(INVISIBLE);
            mLockTxtView.setVisibility(GONE);
        }
    }

    /**
     * Meant to be called whenever the orientation may have changed: it updates isLandscape, which
     * key handling and bubble placement read.
     */
    public void showScaleTip() {
        SinkLog.i(TAG, "showScaleTip");
        isLandscape = DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE;
        SinkLog.i(TAG, "showScaleTip, isLandscape:" + isLandscape);
        setLockUi();

        if (isLandscape) {
            //横屏时内容不显示、重置
            isFirstPortraitShowTip = BuPreference.showHisenseScaleTip();
            if (mTopTipRL != null) {
                mTopTipRL.setVisibility(GONE);
            }
            resetScale();
            mProgressTxtView.setVisibility(GONE);
            mCaliperView.setVisibility(GONE);
            // After an OK press the mask stays so the lock icon remains reachable; dismissMarkView
            // clears that state later.
            if (!isPressOkKey) {//未按OK键时隐藏
                mMaskView.setVisibility(GONE);
            }
        } else {
            //竖屏时内容显示、重置，即使是第一次引导界面。
            if (isFirstPortraitShowTip) {
                // Cancels pending hide messages so the first-time guide and caliper stay on screen
                // until a key press.
                removeDismissScaleUIMsg();
            }
            mProgressTxtView.setVisibility(VISIBLE);
            mMaskView.setVisibility(VISIBLE);
            mCaliperView.setVisibility(VISIBLE);
            resetScale();
        }
        resetSmallLockLayoutParam();

        if (!isFirstPortraitShowTip) {
            dismissTips();
        }

        SinkLog.i(TAG, "isFirstPortraitShowTip: " + isFirstPortraitShowTip + " isLandscape:" + isLandscape);
        // Builds the guide only once per view, because of the mTopTipRL null check, and only in
        // portrait.
        if (isFirstPortraitShowTip && !isLandscape && mTopTipRL == null) {//第一次且是竖屏引导界面

            mTopTipRL = new RelativeLayout(mContext);
            // Fixed 890 x 168 units panel, 60 units from the top, on a dark translucent rounded
            // background with a grey 1-unit border.
            LayoutParams params = new LayoutParams(Utils.getRelativeWidth(890), Utils.getRelativeWidth(168));
            params.addRule(CENTER_HORIZONTAL);
            params.topMargin = Utils.getRelativeWidth(60);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.argb(200, 0, 0, 0));
            gd.setCornerRadius(Utils.getRelativeWidth(15));
            gd.setStroke(Utils.getRelativeWidth(1), Color.parseColor("#808080"));
            Utils.setBackgroundDrawable(mTopTipRL, gd);
            this.addView(mTopTipRL, params);

            TextView tipTxt = new TextView(mContext);
            tipTxt.setText(TIP);
            tipTxt.setTextColor(Color.parseColor("#F1F1F1"));
            tipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(34));
            // Letter spacing needs API 21; older systems show the text with default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tipTxt.setLetterSpacing(0.1f);
            }

            LayoutParams tipTxtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tipTxtParams.setMargins(Utils.getRelativeWidth(26), Utils.getRelativeWidth(21), Utils.getRelativeWidth(24)
                    , Utils.getRelativeWidth(24));

            mTopTipRL.addView(tipTxt, tipTxtParams);
            mTopTipRL.setVisibility(VISIBLE);

            mLockTipTxt = new TextView(mContext);
            mLockTipTxt.setText(TIP_3);
            mLockTipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            mLockTipTxt.setTextColor(Color.parseColor("#27E0DE"));
            mLockTipTxt.setBackgroundColor(Color.parseColor("#00FFFFFF"));

            Bitmap bitmap = Resource.getImageBitmap("hisense_bubble_bg2");
            int padding = Utils.getRelativeWidth(40);
            Utils.setBackgroundDrawable(mLockTipTxt, bitmap);
            mLockTipTxt.setPadding(Utils.getRelativeWidth(58), padding, Utils.getRelativeWidth(48), padding);

            LayoutParams lockTipTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lockTipTextParams.addRule(ALIGN_PARENT_BOTTOM);
            lockTipTextParams.addRule(ALIGN_PARENT_RIGHT);
            // Places the OK hint 538 units up from the mask's bottom edge, above the label row.
            lockTipTextParams.rightMargin = Utils.getRelativeWidth(125);
            lockTipTextParams.bottomMargin = Utils.getRelativeWidth(538);
            mMaskView.addView(mLockTipTxt, lockTipTextParams);

            // The OK hint exists only in the guide and follows the same lock-feature switch as the
            // lock icons.
            if (isLockShow()) {
                mLockTipTxt.setVisibility(VISIBLE);
            } else {
                mLockTipTxt.setVisibility(GONE);
            }

            //引导条布局后调用，获取高度
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleTip2(TIP_2);
                    isFirstPortraitShowTip = false;
                }
            }, 50);
            // Saved immediately, so later views start with the guide turned off even if the
            // delayed task never runs.
            BuPreference.setShowHisenseScaleTip(false);
        }
    }

    private void scaleTip2(String tip) {
        SinkLog.I(TAG, "scaleTip2");
        mProgressTxtView.setText(tip);
        int[] size = calculateTxtSize(mProgressTxtView);
        // Bubble X = marker X minus text width minus 60 units, so its right edge sits 60 units
        // left of the caliper's right-margin line. Y centers the bubble on the caliper's midpoint.
        // The caliper's Y is relative to the full-height mask, whose top is at 0.
        mProgressTxtView.setX(mObjectView.getX() - size[0] - Utils.getRelativeWidth(60));
        mProgressTxtView.setY(mCaliperView.getY() + mCaliperView.getHeight() / 2 - size[1] / 2);
        mProgressTxtView.setVisibility(VISIBLE);
    }

    private void scaleTip(final String tip, final int x, final int y) {
        SinkLog.I(TAG, "scaleTip tip:" + tip);
        // In landscape, a caliper update hides the mask and bubble instead of positioning
        // anything.
        if (isLandscape) {//横屏不显示
            dismissMarkView();
            dismissScaleTip();
        } else {
            //布局之后调用，获取正确高度
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressTxtView.setVisibility(VISIBLE);
                    mProgressTxtView.setText(tip);
                    int[] size = calculateTxtSize(mProgressTxtView);
                    mProgressTxtView.setX(mObjectView.getX() - size[0] - Utils.getRelativeWidth(60));
                    double yPoint;
                    // A height of 0 means the bubble was GONE and is not yet measured, so a fixed
                    // 54-unit half-height is used. Otherwise the bubble is centered on the
                    // indicator at caliper Y plus y.
                    if (mProgressTxtView.getHeight() == 0) {
                        yPoint = mCaliperView.getY() + y - Utils.getRelativeWidth(54);
                    } else {
                        yPoint = mCaliperView.getY() + y - mProgressTxtView.getHeight() / 2;
                    }

                    mProgressTxtView.setY((float) yPoint);
                }
            }, 50);
            // Runs at once, not inside the delayed task, so the 2 s / 5 s countdown starts from
            // the position change.
            delayDismissScaleUI();
        }
    }

    private void delayDismissScaleUI() {
        SinkLog.i(TAG, "delayDismissScaleUI");
        // Removing first ensures only one pending message of each kind, so the latest action
        // decides when things hide.
        removeDismissScaleUIMsg();
        mHandler.sendEmptyMessageDelayed(WHAT_DISMISS_SCALE_TIP, DELAY_DISMISS_POP_INTERVAL);
        mHandler.sendEmptyMessageDelayed(WHAT_DISMISS_MARK, DELAY_DISMISS_MARK_INTERVAL);
    }

    private void removeDismissScaleUIMsg() {
        mHandler.removeMessages(WHAT_DISMISS_SCALE_TIP);
        mHandler.removeMessages(WHAT_DISMISS_MARK);
    }

    private void dismissLockTip() {
        if (mLockTipTxt != null) {
            mLockTipTxt.setVisibility(GONE);
        }
    }

    private void dismissMarkView() {
        SinkLog.i(TAG, "dismissMarkView");
        // Clears the OK state too, so the next landscape refresh in showScaleTip hides the mask
        // again.
        mMaskView.setVisibility(GONE);
        isPressOkKey = false;
    }

    private void dismissScaleTip() {
        SinkLog.i(TAG, "dismissScaleTip");
        if (mProgressTxtView != null) {
            mProgressTxtView.setVisibility(GONE);
        }
    }

    /**
     * Hides the guide panel, the OK hint and the value bubble. It leaves the mask and caliper as
     * they are.
     */
    private void dismissTips() {
        SinkLog.i(TAG, "dismissTips");
        dismissTopTip();
        dismissLockTip();
        dismissScaleTip();
    }

    private void dismissTopTip() {
        SinkLog.i(TAG, "dismissTopTip");
        if (mTopTipRL != null) {
            mTopTipRL.setVisibility(GONE);
        }
    }

    private void delayDismissBigLock() {
        mBigLockIv.startAnimation(mAlphaAnimation);
    }

    /**
     * Switches the bubble from the guide background to the normal one and records that in
     * mPopBmpPath, so the callback's check stops matching afterwards.
     */
    private void resetBitmap() {
        mPopBmpPath = "hisense_bubble_bg1";
        Bitmap bitmap = Resource.getImageBitmap(mPopBmpPath);
        Utils.setBackgroundDrawable(mProgressTxtView, bitmap);
    }

    private void resetSmallLockLayoutParam() {
        LayoutParams smallLockParams = new LayoutParams(Utils.getRelativeWidth(87), Utils.getRelativeWidth(87));
        // Landscape puts the 87-unit icon at the vertical centre, 60 units from the right edge,
        // because the caliper is hidden there. Portrait places it 30 units below the caliper.
        if (isLandscape) {
            smallLockParams.addRule(ALIGN_PARENT_RIGHT);
            smallLockParams.addRule(CENTER_VERTICAL);
            smallLockParams.rightMargin = Utils.getRelativeWidth(60);
        } else {
            smallLockParams.addRule(ALIGN_PARENT_RIGHT);
            smallLockParams.addRule(BELOW, mCaliperView.getId());
            smallLockParams.topMargin = Utils.getRelativeWidth(30);
            smallLockParams.rightMargin = Utils.getRelativeWidth(34);
        }
        mSmallLockIv.setLayoutParams(smallLockParams);
    }

    /**
     * Returns {width, height} in pixels including padding. The width is the measured text; the
     * height is taken from the measured width of the first character. Text must be non-empty
     * because of substring(0, 1).
     */
    private int[] calculateTxtSize(TextView textView) {
        TextPaint paint = textView.getPaint();
        double measureTxtWidth = paint.measureText(textView.getText().toString());
        double measureTxtHeight = paint.measureText(textView.getText().toString().substring(0, 1));
        measureTxtWidth += textView.getPaddingLeft()
                + textView.getPaddingRight();
        measureTxtHeight += textView.getPaddingTop()
                + textView.getPaddingBottom();
        return new int[]{(int) measureTxtWidth, (int) measureTxtHeight};
    }

    private double getScale(int progress) {
        // Linear mapping, 0.2 per step: step 0 gives 1.0, step 5 gives 2.0, step 15 gives 4.0.
        return 1 + 0.2 * progress;
    }

    private SpannableString getSpannable() {
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), getOkLockBitmap());
        // Placeholder characters that the image span covers completely, so only the icon is drawn
        // in their place.
        String str = "替换";
        SpannableString ss = new SpannableString(str);
        // Bounds must be set before building the span, since ImageSpan draws using the drawable's
        // bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private Bitmap getOkLockBitmap() {
        Bitmap bitmap = Resource.getImageBitmap("hisense_ok_lock");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scales each axis separately to a square of getRelativeWidth(30). For example, a 90 px
        // wide source with a target of 45 px gives a factor of 0.5. The filtered copy is returned
        // and the loaded bitmap is left unchanged.
        double scaleWidth = (double) Utils.getRelativeWidth(30) / width;
        double scaleHeight = (double) Utils.getRelativeWidth(30) / height;
        Matrix matrix = new Matrix();
        matrix.postScale((float) scaleWidth, (float) scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private boolean isLockShow() {
        // The lock UI and lock reporting are active only when this feature switch equals exactly
        // 1.
        return Feature.getHisenseLockSwitch() == 1;
    }

    /**
     * Does nothing without a registered session callback. With the lock feature off, it always
     * reports 0, whatever the tag says.
     */
    private void lockStatusCallback() {
        if (Session.getInstance().mRotateLockCallback != null) {
            if (isLockShow()) {
                Session.getInstance().mRotateLockCallback.onLockStateChange((int) mSmallLockIv.getTag());
            } else {
                Session.getInstance().mRotateLockCallback.onLockStateChange(0);
            }
        }
    }

}
