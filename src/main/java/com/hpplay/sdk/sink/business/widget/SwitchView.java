/*
 * Renders a labelled option picker: a description on the left, and on the right the current option
 * between two arrow images. The options are a fixed list of display strings, each matched by index
 * to a stored value. initSwitch builds the child views and must run before changeText, because the
 * arrow fields stay null until then. A click or a key release steps the selection through
 * changeTxt, which wraps at both ends, then passes the new display text and its value to the
 * OnChangedListener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class SwitchView extends RelativeLayout {
    /**
     * Step directions for changeTxt and changeText; any value other than DIRECT_LEFT is treated as
     * a step to the right.
     */
    public static final int DIRECT_LEFT = 1;
    public static final int DIRECT_RIGHT = 2;
    private final String TAG = "SwitchView";
    private Context mContext;
    private TextView mDesTxt;
    private TextView mValueTxt;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    /**
     * Display strings and values are paired by index, so both arrays must have the same length and
     * order; the current item is found by comparing the shown text, not by a stored index.
     */
    private String[] mShowArr;
    private String[] mValuedArr;
    private boolean hasFocus;
    private OnChangedListener mChangeListener;
    /**
     * A click always steps to the previous item, wrapping from the first to the last, then
     * notifies the listener.
     */
    private OnClickListener OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String valueStr = changeTxt(mValueTxt.getText().toString(), DIRECT_LEFT);
            if (mChangeListener != null) {
                mChangeListener.onChanged(SwitchView.this, mValueTxt.getText().toString(), valueStr);
            }
        }
    };

    public SwitchView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Safe to call again with a new list, because it removes every child first. defaultShow should
     * equal an entry of showArr, or the first step finds no match and blanks the value.
     */
    public void initSwitch(String des, String[] showArr, String[] valueArr, String defaultShow) {
        mShowArr = showArr;
        mValuedArr = valueArr;
        removeAllViews();
        mDesTxt = new TextView(mContext);
        mDesTxt.setTextColor(Color.parseColor("#dfdfe0"));
        mDesTxt.setText(des);
        mDesTxt.setGravity(Gravity.LEFT | Gravity.CENTER);
        mDesTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(33));
        RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        desParams.leftMargin = Utils.getRelativeWidth(22);
        desParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mDesTxt, desParams);

        LinearLayout valueLL = new LinearLayout(mContext);
        valueLL.setOrientation(LinearLayout.HORIZONTAL);
        valueLL.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams vllParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vllParams.addRule(RelativeLayout.CENTER_VERTICAL);
        vllParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vllParams.rightMargin = Utils.getRelativeWidth(23);
        addView(valueLL, vllParams);

        mLeftArrow = new ImageView(mContext);
        mLeftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageProxy.with(mContext).load(Resource.getImagePath("set_arrow_left")).into(mLeftArrow);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                Utils.getRelativeWidth(18), Utils.getRelativeWidth(20));
        valueLL.addView(mLeftArrow, leftParams);

        mValueTxt = new TextView(mContext);
        mValueTxt.setTextColor(Color.parseColor("#dfdfe0"));
        mValueTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        mValueTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                Utils.getRelativeWidth(101), ViewGroup.LayoutParams.WRAP_CONTENT);
        valueLL.addView(mValueTxt, valueParams);

        mRightArrow = new ImageView(mContext);
        mRightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageProxy.with(mContext).load(Resource.getImagePath("set_arrow_right")).into(mRightArrow);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                Utils.getRelativeWidth(18), Utils.getRelativeWidth(20));
        valueLL.addView(mRightArrow, rightParams);

        mValueTxt.setText(defaultShow);

        setClickable(true);
        setOnClickListener(OnClickListener);

    }

    /**
     * Finds currentStr in mShowArr with equals, moves one step in the given direction with
     * wrap-around, shows the new text and returns its value. With showArr {"A","B","C"}: left from
     * "A" gives "C", left from "B" gives "A", right from "C" gives "A".
     */
    private String changeTxt(String currentStr, int direct) {
        int index = -1;
        for (int i = 0; i < mShowArr.length; i++) {
            if (currentStr.equals(mShowArr[i])) {
                index = i;
                break;
            }
        }
        String targetStr = null;
        String valueStr = null;
        // If the text is not in the list, index stays -1, so the view shows null text and null is
        // returned as the value.
        if (index >= 0) {
            if (direct == DIRECT_LEFT) {
                if (index == 0) {
                    targetStr = mShowArr[mShowArr.length - 1];
                    valueStr = mValuedArr[mValuedArr.length - 1];
                } else {
                    targetStr = mShowArr[index - 1];
                    valueStr = mValuedArr[index - 1];
                }
            } else {
                if (index == mShowArr.length - 1) {
                    targetStr = mShowArr[0];
                    valueStr = mValuedArr[0];
                } else {
                    targetStr = mShowArr[index + 1];
                    valueStr = mValuedArr[index + 1];
                }
            }
        }
        mValueTxt.setText(targetStr);
        return valueStr;
    }

    /**
     * Only recolors the two labels; the null check lets it run before initSwitch.
     */
    public void makeFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (mDesTxt != null) {
            mDesTxt.setTextColor(hasFocus ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
            mValueTxt.setTextColor(hasFocus ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
        }
    }

    /**
     * Meant to receive key events: a key down only highlights that side's arrow, and any other
     * action restores the arrow's color and performs the step, so one press and release moves the
     * selection once.
     */
    public void changeText(int direct, int keyAction) {
        if (keyAction == KeyEvent.ACTION_DOWN) {
            if (direct == DIRECT_LEFT) {
                mLeftArrow.setColorFilter(Color.parseColor("#ffffff"));
            } else {
                mRightArrow.setColorFilter(Color.parseColor("#ffffff"));
            }
        } else {
            if (direct == DIRECT_LEFT) {
                mLeftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            } else {
                mRightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            }
            // The listener gets the text read after changeTxt updated it, plus the value returned
            // for that entry.
            String valueStr = changeTxt(mValueTxt.getText().toString(), direct);
            if (mChangeListener != null) {
                mChangeListener.onChanged(SwitchView.this, mValueTxt.getText().toString(), valueStr);
            }
        }
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mChangeListener = listener;
    }

    public interface OnChangedListener {
        void onChanged(SwitchView view, String name, String value);
    }

}
