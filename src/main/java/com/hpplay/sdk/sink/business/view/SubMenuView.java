/*
 * Shows one menu option as a single centred line whose text size, padding and corner radius come
 * from Utils.getRelativeWidth. Three backgrounds are built once in the constructor and swapped by
 * setFocusBg. init must run before the getters return anything useful: it stores the menu type and
 * checked state, sets the text and value through changeText, then applies the look for the current
 * focus. The checked state changes only through init.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

/**
 * One option of an expanded menu row. It keeps the menu type, shown text and value of the option;
 * the checked option has a white outline, the focused one the focus color.
 */
public class SubMenuView extends TextView {
    private static final int COLOR_TEXT_NORMAL = Color.parseColor("#B8C2CC");
    private static final int COLOR_TEXT_FOCUS = Color.WHITE;

    private int mMenuType;
    private String mShowStr;
    private String mValueStr;
    private boolean isChecked;

    private GradientDrawable mNormalDrawable;
    private GradientDrawable mCheckedDrawable;
    private GradientDrawable mFocusDrawable;

    public SubMenuView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        int padding = Utils.getRelativeWidth(36);
        setPadding(padding, 0, padding, 0);
        int radius = Utils.getRelativeWidth(40);
        mNormalDrawable = DrawableUtils.getBgDrawable(radius, Color.parseColor("#1AFFFFFF"));
        // Same translucent fill as the normal drawable, plus a white stroke
        // Utils.getRelativeWidth(3) wide; this stroke is the only visual difference between
        // checked and normal when unfocused.
        mCheckedDrawable = DrawableUtils.getBgDrawable(radius, Color.parseColor("#1AFFFFFF"),
                Utils.getRelativeWidth(3), Color.WHITE);
        mFocusDrawable = DrawableUtils.getBgDrawable(radius, AbsMenuController.FOCUS_COLOR);
        // isChecked is still false here, so a new view starts with the normal fill and grey text
        // until init runs.
        setFocusBg(false);
    }

    public void init(int menuType, String show, String value, boolean checked) {
        mMenuType = menuType;
        isChecked = checked;
        changeText(show, value);
        // Uses the real focus state, so re-initialising a view that already has focus keeps the
        // focus fill instead of dropping to the checked or normal look.
        setFocusBg(hasFocus());
    }

    /**
     * Changes only the text and stored value; the background and checked state stay as they were.
     */
    public void changeText(String show, String value) {
        mShowStr = show;
        mValueStr = value;
        setText(show);
    }

    /**
     * Focus wins over checked: a focused checked option shows the focus fill without the white
     * outline. The text is white when either flag is set and grey only when neither is.
     */
    public void setFocusBg(boolean hasFocus) {
        if (hasFocus) {
            Utils.setBackgroundDrawable(this, mFocusDrawable);
        } else {
            Utils.setBackgroundDrawable(this, isChecked ? mCheckedDrawable : mNormalDrawable);
        }
        setTextColor(hasFocus || isChecked ? COLOR_TEXT_FOCUS : COLOR_TEXT_NORMAL);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public int getMenuType() {
        return mMenuType;
    }

    public String getShowStr() {
        return mShowStr;
    }

    public String getValueStr() {
        return mValueStr;
    }
}
