/*
 * Builds and controls an on-screen label that shows the pin code ("投屏码" plus the value from
 * PinCodeCreator) inside a full-size RelativeLayout, which init adds to a caller's root view.
 * Style, position and display mode come from a PinCodeSetting picked by initDefultPinCodeSetting:
 * stored JSON from BuPreference if there is any, otherwise the Session setting patched with
 * defaults. The show-type methods write mPinCodeSetting.showType and then show or hide the label.
 * In timed mode, a WHAT_HIDE_PIN message on a main-looper Handler hides the label after
 * pinCodeShowTime milliseconds. init must run before the position, show and hide methods can have
 * any effect.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.Utils;

public class PinCodeManager {
    private static final String TAG = "PinCodeManage";
    /**
     * Message code for the delayed hide; it is also used to cancel a pending hide.
     */
    private final int WHAT_HIDE_PIN = 2;
    private Context mContext;
    private ViewGroup mRootView;
    private RelativeLayout mPinCodeView;
    private TextView mPinCodeTextView;
    /**
     * Shared colour, size, position and show-mode state, created by the first init or
     * getDefultPinCodeSetting and then changed in place by the show-type methods.
     */
    private PinCodeSetting mPinCodeSetting;


    public PinCodeManager(Context context) {
        mContext = context;
    }


    /**
     * Each call adds a new pin code layer to the given view group, and mPinCodeView and
     * mPinCodeTextView then refer only to the newest layer.
     */
    public void init(ViewGroup viewGroup) {
        mRootView = viewGroup;
        if (mPinCodeSetting == null) {
            mPinCodeSetting = initDefultPinCodeSetting();
        }
        RelativeLayout.LayoutParams pinCodeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRootView.addView(createPinCodeView(mPinCodeSetting.contentTextColor
                , mPinCodeSetting.bgColor, mPinCodeSetting.contentTextSize), pinCodeParams);
    }

    private RelativeLayout createPinCodeView(int textColor, int textBgColor, int textSize) {
        // init passes the setting's own values here, so these writes only matter for other
        // callers; a zero argument keeps the stored value.
        if (textSize != 0) {
            mPinCodeSetting.contentTextSize = textSize;
        }
        if (textColor != 0) {
            mPinCodeSetting.contentTextColor = textColor;
        }
        if (textBgColor != 0) {
            mPinCodeSetting.bgColor = textBgColor;
        }
        mPinCodeView = new RelativeLayout(mContext);
        mPinCodeTextView = new TextView(mContext);
        mPinCodeTextView.setId(Utils.generateViewId());
        PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
        // If PinCodeCreator has no instance, the label starts empty until updatePinCode supplies a
        // value.
        if (pinCodeCreator != null) {
            mPinCodeTextView.setText("投屏码 " + pinCodeCreator.getPinCode());
        }
        mPinCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPinCodeSetting.contentTextSize);
        mPinCodeTextView.setTextColor(mPinCodeSetting.contentTextColor);
        RelativeLayout.LayoutParams pinCodeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 位置：1 左上，2 上中，3 右上，4 右下，5 下中，6 左下
        switch (mPinCodeSetting.pinCodePosition) {
            case 3:
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 1:
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2:
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 4:
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 6:
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 5:
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            // Any value outside 1–6, including 0 from an unset field, falls back to top right, the
            // same as position 3.
            default:
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
        }
        // Padding is in raw pixels (20 on the label and 20 on the layer), unlike the min width,
        // which goes through getRelativeWidth.
        mPinCodeTextView.setPadding(20, 20, 20, 20);
        mPinCodeView.setPadding(20, 20, 20, 20);
        mPinCodeTextView.setBackgroundColor(mPinCodeSetting.bgColor);
        mPinCodeTextView.setMinWidth(Utils.getRelativeWidth(130));
        mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
        // Applies the show mode at once; with showType 1 this also schedules the hide using
        // pinCodeShowTime, e.g. 15000 ms from the defaults. mHandler is a field initializer, so it
        // already exists here even though it is declared further down.
        setPinCodeShowType(mPinCodeSetting.showType, mPinCodeSetting.pinCodeShowTime);
        return mPinCodeView;
    }

    /**
     * Moves the label by removing it and adding it back with new params that hold only the chosen
     * alignment. Values outside 1–6 do nothing, unlike the top-right default in createPinCodeView.
     * mPinCodeSetting.pinCodePosition is not updated, so a later init uses the stored position.
     * init must have run first, because mPinCodeView is used without a check.
     */
    public void updataPinCodePosition(int positionType) {
        RelativeLayout.LayoutParams pinCodeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (positionType) {
            case 3:
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 1:
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 2:
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 4:
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 6:
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
            case 5:
                mPinCodeView.removeView(mPinCodeTextView);
                pinCodeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mPinCodeView.addView(mPinCodeTextView, pinCodeParams);
                break;
        }
    }

    public void updatePinCode(String pinCode) {
        if (mPinCodeTextView != null) {
            mPinCodeTextView.setText("投屏码  " + pinCode);
        }
    }

    /**
     * Returns the whole overlay layout rather than the TextView; it is null before init.
     */
    public View getPinCodeTextView() {
        return mPinCodeView;
    }

    public void hidePinCodeView() {
        if (mPinCodeTextView != null) {
            mPinCodeTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void showPinCodeView() {
        if (mPinCodeTextView != null) {
            mPinCodeTextView.setVisibility(View.VISIBLE);
            // Cancelling any pending hide first makes each call restart the countdown: calling
            // again 10 s into a 15 s timer keeps the label up for another full 15 s.
            mHandler.removeMessages(WHAT_HIDE_PIN);
            // 1: 定时显示，到时隐藏
            if (mPinCodeSetting.showType == 1) {
                mHandler.sendEmptyMessageDelayed(WHAT_HIDE_PIN, mPinCodeSetting.pinCodeShowTime);
            }
        }
    }

    /**
     * Passes a show time of 0, so choosing type 1 here sets pinCodeShowTime to 0 and sends the
     * hide message with no delay, which hides the label on the next main-loop pass.
     */
    public void setPinCodeShowType(int showType) {
        setPinCodeShowType(showType, 0);
    }

    // showType：0 不显示，1 定时显示，2 一直显示
    private void setPinCodeShowType(int showType, long showTime) {
        // Unknown types leave both the setting and the visibility unchanged.
        switch (showType) {
            case 0:
                mPinCodeSetting.showType = 0;
                hidePinCodeView();
                break;
            case 1:
                setPinCodeShowTime(showTime);
                break;
            case 2:
                mPinCodeSetting.showType = 2;
                showPinCodeView();
                break;
        }

    }

    public void setIsShow(boolean isShow) {
        if (isShow) {
            mPinCodeSetting.showType = 2;
            showPinCodeView();
        } else {
            mPinCodeSetting.showType = 0;
            hidePinCodeView();
        }
    }

    /**
     * Type 1 is recorded before showPinCodeView is called so that it sees timed mode and schedules
     * the hide.
     */
    private void setPinCodeShowTime(long showTime) {
        mPinCodeSetting.showType = 1;
        mPinCodeSetting.pinCodeShowTime = showTime;
        showPinCodeView();
    }


    /**
     * When JSON is stored, it wins outright: the parsed object is also written to mPinCodeSetting
     * as a side effect, and no defaults are applied. Otherwise the Session setting, or a new one,
     * is patched. Point and text size change only when they are absent or invalid; for example,
     * point becomes {getRelativeWidth(20), getRelativeWidth(30)}. Colours, show type 2, position 3
     * and the 15000 ms time are always overwritten.
     */
    private PinCodeSetting initDefultPinCodeSetting() {
        PinCodeSetting pinCodeSetting = Session.getInstance().getPinCodeSetting();

        if (pinCodeSetting == null)
            pinCodeSetting = new PinCodeSetting();

        String pinCodeJsonStr = BuPreference.getPinShowObjJson();
        if (!TextUtils.isEmpty(pinCodeJsonStr)) {
            mPinCodeSetting = PinCodeSetting.formJson(pinCodeJsonStr);
            pinCodeSetting = mPinCodeSetting;
        } else {
            if (pinCodeSetting.point == null || pinCodeSetting.point.length != 2) {
                pinCodeSetting.point = new int[]{Utils.getRelativeWidth(20), Utils.getRelativeWidth(30)};
            }
            if (pinCodeSetting.contentTextSize <= 0) {
                pinCodeSetting.contentTextSize = Utils.getRelativeWidth(24);
            }
            pinCodeSetting.contentTextColor = Color.WHITE;
            pinCodeSetting.bgColor = Color.parseColor("#1a999999");
            pinCodeSetting.showType = 2;
            pinCodeSetting.pinCodePosition = 3;
            pinCodeSetting.pinCodeShowTime = 15 * 1000;
        }
        return pinCodeSetting;
    }


    public PinCodeSetting getDefultPinCodeSetting() {
        if (mPinCodeSetting == null) {
            mPinCodeSetting = initDefultPinCodeSetting();
        }
        return mPinCodeSetting;
    }

    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread no matter which thread
     * scheduled it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_PIN:
                    hidePinCodeView();
                    break;
            }
            return false;
        }
    });


}
