/*
 * Builds a vertical ad panel: a fixed-size RelativeLayout that callers fill with the ad image, and
 * below it a hidden row with an exit button and a continue button. Callers reach the container and
 * buttons through getters, attach their own click handling, and show or hide the button row with
 * showBottomView and dismissBottomView. One focus listener switches each button between a shared
 * normal background and a focus background that is built on first use. The two buttons send left
 * and right focus to each other, so directional keys move back and forth between them.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class BackADView extends LinearLayout {
    private Context mContext;
    private RelativeLayout mADContainer;
    private LinearLayout mBottomView;
    private Button mExitBtn;
    private Button mContinueBtn;
    /**
     * Built once in init, and this same instance is the background of both buttons.
     */
    private Drawable mNormalDrawable = null;
    /**
     * Stays null until the first focus change, then is built once and shared by both buttons.
     */
    private Drawable mFocusDrawable = null;

    public BackADView(Context context) {
        super(context);
        mContext = context;
        // Any exception from init is logged and swallowed, so a constructed view can still have
        // null fields; the show, dismiss and focus methods check for null first.
        try {
            init();
        } catch (Exception e) {
            SinkLog.w("BADView", e);
        }
    }

    private void init() {

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        /**广告图片布局**/
        mADContainer = new RelativeLayout(mContext);
        // Both dimensions use Utils.getRelativeWidth, so width and height scale by the same rule.
        LayoutParams adParameter = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1120), Utils.getRelativeWidth(630));
        addView(mADContainer, adParameter);

        /**下方按钮布局**/
        LinearLayout tipLL = new LinearLayout(mContext);
        tipLL.setGravity(Gravity.CENTER);
        tipLL.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams tipLLParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLLParams.topMargin = Utils.getRelativeWidth(36);
        addView(tipLL, tipLLParams);
        mBottomView = tipLL;

        /**退出按钮**/
        mExitBtn = new Button(mContext);
        mExitBtn.setFocusable(true);
        mExitBtn.setFocusableInTouchMode(true);
        mExitBtn.setText(Resource.getString("exit"));
        mExitBtn.setId(Utils.generateViewId());
        mExitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mExitBtn.setTextColor(Color.WHITE);
        LayoutParams exitParams = new LayoutParams(Utils.getRelativeWidth(264), Utils.getRelativeWidth(94));
        tipLL.addView(mExitBtn, exitParams);

        /**继续观看按钮**/
        mContinueBtn = new Button(mContext);
        mContinueBtn.setId(Utils.generateViewId());
        mContinueBtn.setFocusable(true);
        mContinueBtn.setFocusableInTouchMode(true);
        mContinueBtn.setText(Resource.getString("see_more"));
        mContinueBtn.setId(Utils.generateViewId());
        mContinueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mContinueBtn.setTextColor(Color.WHITE);
        LayoutParams continueParams = new LayoutParams(Utils.getRelativeWidth(264), Utils.getRelativeWidth(94));
        continueParams.leftMargin = Utils.getRelativeWidth(81);
        tipLL.addView(mContinueBtn, continueParams);
        // Left and right from either button both lead to the other, so with only two buttons focus
        // wraps instead of leaving the row.
        mExitBtn.setNextFocusRightId(mContinueBtn.getId());
        mExitBtn.setNextFocusLeftId(mContinueBtn.getId());
        mContinueBtn.setNextFocusRightId(mExitBtn.getId());
        mContinueBtn.setNextFocusLeftId(mExitBtn.getId());

        mExitBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        mContinueBtn.setOnFocusChangeListener(mOnFocusChangeListener);

        mNormalDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(48), Color.parseColor("#2e3349"));
        Utils.setBackgroundDrawable(mExitBtn, mNormalDrawable);
        Utils.setBackgroundDrawable(mContinueBtn, mNormalDrawable);

        // The button row starts hidden, and only showBottomView reveals it.
        mBottomView.setVisibility(View.GONE);
    }

    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Built lazily on the first focus event, then reused for every later focus gain.
            if (mFocusDrawable == null) {
                mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(48), Color.parseColor("#00bbff"), 2, Color.WHITE);
            }
            // Losing focus puts back the shared normal drawable, so only the focused button is
            // highlighted.
            Utils.setBackgroundDrawable(v, hasFocus ? mFocusDrawable : mNormalDrawable);
        }
    };

    /**
     * 获取退出播放按钮
     **/
    public Button getExitBtn() {
        return mExitBtn;
    }

    /**
     * 获取继续播放按钮
     **/
    public Button getContinueBtn() {
        return mContinueBtn;
    }

    /**
     * 请求结束投屏按钮获取焦点
     **/
    public void requestBtnFocus() {
        if (mExitBtn != null) {
            // Focusing the exit button also fires the focus listener, which gives it the
            // highlighted background.
            mExitBtn.requestFocus();
        }
    }

    /**
     * 显示底部提示View
     **/
    public void showBottomView() {
        if (mBottomView != null) {
            mBottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏底部提示View
     **/
    public void dismissBottomView() {
        if (mBottomView != null) {
            mBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取广告图片view
     **/
    public RelativeLayout getADContainer() {
        return mADContainer;
    }

    /****手柄键控制，不处理按键****/
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Always reports the key as unhandled, so the caller keeps handling the key.
        return false;
    }
}
