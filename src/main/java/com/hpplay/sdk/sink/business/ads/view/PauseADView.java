/*
 * Builds a vertical pause-ad panel: a fixed-size RelativeLayout for the ad image and, below it, a
 * hidden one-line hint made of text, an icon and more text. The strings and the icon path come
 * from Resource lookups. Callers fill the container through getADContainer and show or hide the
 * hint with showBottomView and dismissBottomView. handleKeyEvent returns false, so key handling
 * stays with the caller.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PauseADView extends LinearLayout {
    private Context mContext;
    private RelativeLayout mADContainer;
    private LinearLayout mBottomView;

    public PauseADView(Context context) {
        super(context);
        mContext = context;
        // init is not wrapped in a try here, so any exception during building goes to whoever
        // constructs the view.
        init();
    }

    private void init() {

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        /**广告图片布局**/
        mADContainer = new RelativeLayout(mContext);
        // Both dimensions go through Utils.getRelativeWidth, so they scale by the same rule.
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

        TextView backTxt = new TextView(mContext);
        backTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(50));
        backTxt.setTextColor(Color.WHITE);
        backTxt.setText(Resource.getString("pause_ad_tip_1"));
        LayoutParams backParameter = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLL.addView(backTxt, backParameter);

        ImageView backImg = new ImageView(mContext);
        LayoutParams backImgParameter = new LinearLayout.LayoutParams(Utils.getRelativeWidth(53), Utils.getRelativeWidth(53));
        // Equal margins on both sides separate the icon from the text before and after it.
        backImgParameter.leftMargin = backImgParameter.rightMargin = Utils.getRelativeWidth(20);
        tipLL.addView(backImg, backImgParameter);
        // The icon path comes from Resource.getImagePath, and loading it into the ImageView is
        // left to ImageProxy.
        ImageProxy.with(mContext).load(Resource.getImagePath("pause_back")).into(backImg);

        TextView closeTxt = new TextView(mContext);
        closeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(50));
        closeTxt.setTextColor(Color.WHITE);
        closeTxt.setText(Resource.getString("pause_ad_tip_2"));
        LayoutParams closeParameter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLL.addView(closeTxt, closeParameter);

        // The hint row starts hidden until showBottomView is called.
        mBottomView.setVisibility(View.GONE);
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
        // Always false, so this view consumes no keys and the caller handles them.
        return false;
    }
}
