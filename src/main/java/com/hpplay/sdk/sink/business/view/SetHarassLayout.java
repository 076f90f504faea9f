/*
 * Builds a settings sub-menu page for one preempt mode: cloud for menu type 200, local for 201.
 * setMenuType() must be called before show() or any key handling, because it rebuilds all child
 * views from the stored preference: a two-state SwitchView with close/open labels and, below it, a
 * button titled for that mode. Switch changes and button clicks go to the OnChangeMenuListener
 * together with the menu type. D-pad left/right on the focused switch are routed by
 * dispatchKeyEvent to the switch; on the button, right clicks it and left is handed back to the
 * menu controller.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.business.widget.SwitchView;
import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SetHarassLayout extends RelativeLayout {
    private final String TAG = "SetHarassLayout";

    private Button mDeviceBtn;
    private RelativeLayout mChooseRL;
    private SwitchView mSwitchView;
    private GradientDrawable mFocusDrawable;
    private String[] mShowArr;
    /**
     * Stored values match mShowArr by index: "0" for close and "2" for open.
     */
    private String[] mValueArr;

    private Context mContext;
    private PlayerSetFragment.OnChangeMenuListener mChangeListener;
    private AbsMenuController mMenuController;
    private int mMenuType;

    private PlayerSetController.onSubMenuFocusChangeListener mSubMenuFocusChangeListener;

    /**
     * Entries are keyed by display string, and the map is not cleared between rebuilds.
     */
    private Map<String, String> mOptionTargetMap = new HashMap<>();

    public SetHarassLayout(Context context) {
        super(context);
        mContext = context;
    }

    private void initView() {
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), AbsMenuController.FOCUS_COLOR);

        // Removing all children first lets each setMenuType call rebuild the page without stacking
        // duplicate views.
        removeAllViews();
        mShowArr = new String[]{Resource.getString("preempt_close"), Resource.getString("preempt_open")};
        mValueArr = new String[]{String.valueOf(0), String.valueOf(2)};
        initOptionTargetMap(mShowArr, mValueArr);
        String title = "";
        String showStr = "";

        // Menu types other than 200 and 201 leave both title and showStr empty.
        switch (mMenuType) {
            case 200:
                title = Resource.getString("preempt_list_cloud");
                String cloudStr = String.valueOf(BuPreference.getPreemptMode(Constants.PREEMPT_CLOUD));
                // The switch offers only 0 and 2, so a stored mode of 1 is shown as closed: stored
                // 1 becomes "0", which maps to the preempt_close label. Any other value outside 0
                // and 2 matches no entry and leaves showStr empty.
                if (TextUtils.equals(String.valueOf(1), cloudStr)) {
                    cloudStr = String.valueOf(0);
                }
                SinkLog.i(TAG, "initView cloudStr " + cloudStr);
                for (int i = 0; i < mValueArr.length; i++) {
                    if (cloudStr.equals(mValueArr[i])) {
                        showStr = mShowArr[i];
                    }
                }
                break;
            case 201:
                title = Resource.getString("preempt_list_local");
                String localStr = String.valueOf(BuPreference.getPreemptMode(Constants.PREEMPT_LOCAL));
                if (TextUtils.equals(String.valueOf(1), localStr)) {
                    localStr = String.valueOf(0);
                }
                SinkLog.i(TAG, "initView localStr " + localStr);
                for (int i = 0; i < mValueArr.length; i++) {
                    if (localStr.equals(mValueArr[i])) {
                        showStr = mShowArr[i];
                    }
                }
                break;
        }
        // mChooseRL is only a rounded background panel 192 units high. The switch and the button
        // are siblings laid over it: the switch is aligned to its top-left and the button sits
        // below, each 96 high, with line1 at 96 dividing them.
        mChooseRL = new RelativeLayout(mContext);
        mChooseRL.setId(Utils.generateViewId());
        GradientDrawable vslBgDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), Color.parseColor("#33ffffff"));
        Utils.setBackgroundDrawable(mChooseRL, vslBgDrawable);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(192));
        rlp.leftMargin = Utils.getRelativeWidth(25);
        rlp.topMargin = Utils.getRelativeWidth(284);
        addView(mChooseRL, rlp);

        View line1 = new View(mContext);
        line1.setBackgroundColor(Color.parseColor("#80000000"));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        rlp.topMargin = Utils.getRelativeWidth(96);
        mChooseRL.addView(line1, rlp);

        mSwitchView = new SwitchView(mContext);
        mSwitchView.setId(Utils.generateViewId());
        mSwitchView.setFocusable(true);
        mSwitchView.setFocusableInTouchMode(true);
        // Pointing left and right focus at itself stops those keys from moving focus away, so
        // dispatchKeyEvent can use them to change the value instead.
        mSwitchView.setNextFocusLeftId(mSwitchView.getId());
        mSwitchView.setNextFocusRightId(mSwitchView.getId());
        rlp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(96));
        rlp.addRule(RelativeLayout.ALIGN_LEFT, mChooseRL.getId());
        rlp.addRule(RelativeLayout.ALIGN_TOP, mChooseRL.getId());
        addView(mSwitchView, rlp);
        mSwitchView.setOnFocusChangeListener(mFocusChangeListener);
        mSwitchView.initSwitch(Resource.getString("preempt_enable"), mShowArr, mValueArr, showStr);
        mSwitchView.setOnChangeListener(mValueChangeListener);

        mDeviceBtn = new Button(mContext);
        mDeviceBtn.setId(Utils.generateViewId());
        // Self-targeted focus for left, right and down keeps focus on the button for those keys.
        mDeviceBtn.setNextFocusLeftId(mDeviceBtn.getId());
        mDeviceBtn.setNextFocusRightId(mDeviceBtn.getId());
        mDeviceBtn.setNextFocusDownId(mDeviceBtn.getId());
        mDeviceBtn.setTextColor(Color.WHITE);
        mDeviceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(33));
        mDeviceBtn.setText(title);
        mDeviceBtn.setBackgroundColor(Color.TRANSPARENT);
        mDeviceBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mDeviceBtn.setPadding(Utils.getRelativeWidth(22), 0, 0, 0);
        rlp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(96));
        rlp.addRule(RelativeLayout.ALIGN_LEFT, mSwitchView.getId());
        rlp.addRule(RelativeLayout.BELOW, mSwitchView.getId());
        addView(mDeviceBtn, rlp);
        mDeviceBtn.setOnFocusChangeListener(mFocusChangeListener);
        mDeviceBtn.setOnClickListener(mClickListener);
        mDeviceBtn.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandle = false;
                // Right acts as enter: the click fires on release, and both down and up are
                // consumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        v.performClick();
                    }
                    isHandle = true;
                    SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
                    if (event.getAction() == KeyEvent.ACTION_UP && mMenuController != null)
                        isHandle = mMenuController.dispatchKeyBack(event);
                    else {
                        // Releasing left with a controller set goes back through dispatchKeyBack
                        // and returns its result. Pressing left down, or any left key without a
                        // controller, is just consumed; all other keys return false.
                        isHandle = true;
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                    }
                return isHandle;
            }
        });

    }

    private void initOptionTargetMap(String[] optionArr, String[] optionTargetArr) {
        // If the lengths differ, the map is left untouched.
        if (optionArr.length == optionTargetArr.length) {
            for (int i = 0; i < optionArr.length; i++) {
                mOptionTargetMap.put(optionArr[i], optionTargetArr[i]);
            }
        }
    }

    public void setMenuType(int type) {
        SinkLog.i(TAG, "setMenuType " + type);
        mMenuType = type;
        initView();
    }

    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener onChangeListener) {
        this.mChangeListener = onChangeListener;
    }

    public void setMenuController(AbsMenuController controller) {
        this.mMenuController = controller;
    }

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // The focused item gets the rounded focus background and notifies the sub-menu
                // listener; an unfocused one turns transparent.
                Utils.setBackgroundDrawable(view, mFocusDrawable);
                if (mSubMenuFocusChangeListener != null) {
                    mSubMenuFocusChangeListener.onSubMenuFocusChange();
                }
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            // The scale animation is skipped when Feature.isHisense() is true; otherwise the
            // focused item grows 5% with an overshoot and shrinks back when it loses focus.
            if (!Feature.isHisense())
                view.animate().scaleX(hasFocus ? 1.05f : 1.0f).scaleY(hasFocus ? 1.05f : 1.0f).setInterpolator(new OvershootInterpolator()).start();
        }
    };

    private SwitchView.OnChangedListener mValueChangeListener = new SwitchView.OnChangedListener() {
        @Override
        public void onChanged(SwitchView switchView, String show, String value) {
            if (mChangeListener != null) {
                SinkLog.i(TAG, "onChanged value: " + value);
                // Sends the menu type with the chosen label and its stored value, for example
                // (200, close label, "0").
                mChangeListener.onChangedMenu(mMenuType, show, value);
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mChangeListener != null) {
                SinkLog.i(TAG, "onClick value: " + mMenuType);
                mChangeListener.onClickMenu(mMenuType);
            }
        }
    };

    public void show() {
        // setMenuType must have run first so that mSwitchView exists; focus starts on the switch.
        mSwitchView.requestFocus();
        SinkLog.i(TAG, "show menuType is " + mMenuType);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "dispatchKeyEvent");
        if (mSwitchView != null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // While the switch has focus, left and right go to changeText with code 1 for
                    // left and 2 for right, plus the event's action. They are consumed here before
                    // any child key listener sees them. Otherwise normal dispatch applies, which
                    // lets the button's own OnKeyListener handle them.
                    if (mSwitchView.hasFocus()) {
                        mSwitchView.changeText(1, event.getAction());
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mSwitchView.hasFocus()) {
                        mSwitchView.changeText(2, event.getAction());
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnMenuFocusChangeListener(PlayerSetController.onSubMenuFocusChangeListener onSubMenuFocusChangeListener) {
        this.mSubMenuFocusChangeListener = onSubMenuFocusChangeListener;
    }
}
