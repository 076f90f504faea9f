/*
 * Builds one focusable row of a player settings menu: a 36-unit indicator image followed by a text
 * label, laid out horizontally and vertically centered. A focus listener swaps the image and row
 * backgrounds and, when Feature.isHisense() is false, scales the row to 1.05. In touch-screen
 * click mode the row clicks itself as soon as it gains focus, and an optional sub-menu listener is
 * told of each focus gain before that click. select() shows or clears a check image inside the
 * indicator.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PlayerMenu extends LinearLayout {
    private final String TAG = "PlayerMenu";
    private Context mContext;

    private GradientDrawable mImgNormalDrawable;
    private GradientDrawable mImgFocusDrawable;
    private GradientDrawable mFocusDrawable;

    private ImageView mImgView;
    private TextView mTextView;

    /**
     * Read once at construction; later changes to the feature flag do not affect an existing row.
     */
    private boolean mIsClickInTouchScreen = Feature.isClickInTouchScreen();

    public PlayerMenu(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        // Translucent white when idle, opaque white when focused; the row itself carries the focus
        // color only while focused.
        mImgNormalDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(18), Color.parseColor("#66ffffff"));
        mImgFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(18), Color.parseColor("#ffffff"));
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), AbsMenuController.FOCUS_COLOR);

        mImgView = new ImageView(mContext);
        Utils.getRelativeWidth(6);
        Utils.setBackgroundDrawable(mImgView, mImgNormalDrawable);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(36), Utils.getRelativeWidth(36));
        imgParams.leftMargin = Utils.getRelativeWidth(20);
        addView(mImgView, imgParams);


        mTextView = new TextView(mContext);
        mTextView.setTextColor(Color.WHITE);
        // Base size 34 goes through Resource.getTextSize() first and is then scaled to
        // screen-relative pixels.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(Resource.getTextSize(mContext, 34)));
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParams.leftMargin = Utils.getRelativeWidth(30);
        addView(mTextView, txtParams);


        // This is the row's only focus listener; another one set with setOnFocusChangeListener
        // would replace it and all focus styling.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.setBackgroundDrawable(mImgView, mImgFocusDrawable);
                    Utils.setBackgroundDrawable(v, mFocusDrawable);
                    // In touch-screen click mode, gaining focus also clicks the row. With a
                    // sub-menu listener set, performClick runs once after the listener.
                    if (mIsClickInTouchScreen && mSubMenuFocusChangeListener == null) {
                        v.performClick();
                    }
                    if (mSubMenuFocusChangeListener != null) {
                        mSubMenuFocusChangeListener.onSubMenuFocusChange();
                        if (mIsClickInTouchScreen) {
                            v.performClick();
                        }
                    }

                    //非海信电视版，有放大动画
                    if (!Feature.isHisense()) {
                        v.animate().scaleX(1.05f).scaleY(1.05f).setInterpolator(new OvershootInterpolator()).start();
                    }
                } else {
                    Utils.setBackgroundDrawable(mImgView, mImgNormalDrawable);
                    // On blur the row background becomes transparent rather than restored, and the
                    // image goes back to the normal drawable.
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                //非海信电视版，有缩放动画
                if (!Feature.isHisense()) {
                    // Runs on both gain and loss, so the row returns to scale 1 when focus leaves.
                    v.animate().scaleX(hasFocus ? 1.05f : 1f).scaleY(hasFocus ? 1.05f : 1f).setInterpolator(new OvershootInterpolator()).start();
                }
            }
        });
        // Clickable and focusable so the row can take focus and respond to the performClick()
        // calls above.
        this.setClickable(true);
        this.setFocusable(true);
    }

    public void setText(String content) {
        mTextView.setText(content);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    /**
     * The check mark is the image content, while focus changes only the background, so selection
     * and focus show together.
     */
    public void select(boolean select) {
        if(select){
            ImageProxy.with(mContext).load(Resource.getImagePath("menu_select")).into(mImgView);
        }else{
            mImgView.setImageBitmap(null);
        }
    }

    private PlayerSetController.onSubMenuFocusChangeListener mSubMenuFocusChangeListener;

    /**
     * Passing null restores the plain click-on-focus behavior in touch-screen mode.
     */
    public void setOnMenuFocusChangeListener(PlayerSetController.onSubMenuFocusChangeListener l) {
        mSubMenuFocusChangeListener = l;
    }
}
