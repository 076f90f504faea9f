/*
 * Draws one menu row with an icon at the left, a white title and a right-aligned arrow. The arrow
 * is loaded once and hidden, and select() shows or hides it while the arrow is enabled.
 * setMenuBean fills the icon and title from a MenuBean and keeps the bean for getMenuBean.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class SetMenuView extends RelativeLayout {
    private ImageView mArrowView;
    private ImageView mIconView;
    private TextView mTitleView;
    private Context mContext;
    /**
     * Defaults to true. After disableArrow, select() no longer changes the arrow, so it stays in
     * whatever state it was in, which is GONE if disabled before any selection.
     */
    private boolean enableArrow = true;
    private MenuBean mMenuBean;

    public SetMenuView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams iconParams = new LayoutParams(Utils.getRelativeWidth(62), Utils.getRelativeWidth(62));
        iconParams.leftMargin = Utils.getRelativeWidth(23);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mIconView, iconParams);

        mTitleView = new TextView(mContext);
        mTitleView.setTextColor(Color.WHITE);
        // The size is already in pixels after relative scaling, so COMPLEX_UNIT_PX stops Android
        // from scaling it a second time.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(Resource.getTextSize(mContext, 33)));
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 107 equals the icon's 23 left margin plus its 62 width plus a 22 gap, so the title
        // starts just right of the icon.
        titleParams.leftMargin = Utils.getRelativeWidth(107);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mTitleView, titleParams);

        mArrowView = new ImageView(mContext);
        LayoutParams arrowParams = new LayoutParams(Utils.getRelativeWidth(16), Utils.getRelativeWidth(29));
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.rightMargin = Utils.getRelativeWidth(31);
        addView(mArrowView, arrowParams);
        String path = Resource.getImagePath("set_arrow");
        ImageProxy.with(mContext).load(path).into(mArrowView);
        mArrowView.setVisibility(View.GONE);
    }

    public void setMenuBean(MenuBean bean) {
        mMenuBean = bean;
        // bean.icon and bean.title are read directly, so passing null throws a
        // NullPointerException.
        ImageProxy.with(mContext).load(bean.icon).into(mIconView);
        mTitleView.setText(bean.title);
    }

    public MenuBean getMenuBean() {
        return mMenuBean;
    }

    public void disableArrow() {
        enableArrow = false;
    }

    /**
     * The row's focus listener calls this as focus comes and goes. The mArrowView null check
     * guards a field that initView sets in the constructor.
     */
    public void select(boolean selected) {
        if (enableArrow && mArrowView != null) {
            if (selected) {
                mArrowView.setVisibility(View.VISIBLE);
            } else {
                mArrowView.setVisibility(View.GONE);
            }
        }
    }
}
