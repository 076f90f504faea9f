/*
 * Builds a translucent overlay with a bottom panel that shows a source icon, a device name, a
 * countdown line, and allow and reject buttons, and reports the user's choice as a
 * PreemptProcessor option through OnChooseListener. Depending on the local preempt mode, the net
 * type and whether the request carries an id, allow and reject either report at once or open a
 * two-button panel above themselves for a finer choice. The focus listener restyles buttons as
 * focus moves, and handleKeyEvent routes D-pad and back keys by which button holds focus. Callers
 * construct the view, call setPreemptBean before updateCountdown because the countdown text
 * depends on whether a name was set, and call makeFocus to put focus on allow.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PreemptConnectDialog extends RelativeLayout {

    private final String TAG = "PT_PreemptConnectDialog";

    /**
     * Selects one of three background and text-color pairs in setViewStatus; any other value
     * leaves the button unchanged.
     */
    private final int STATUS_FOCUS = 1;
    private final int STATUS_NORMAL = 2;
    private final int STATUS_SELECT = 3;
    /**
     * Dark text pairs with the white unfocused drawable, while the focused and selected states
     * both use white text on a colored fill.
     */
    private final int COLOR_NORMAL = Color.parseColor("#3e3e3e");
    private final int COLOR_FOCUS = Color.WHITE;
    private final int COLOR_SELECT = Color.WHITE;
    private Context mContext;
    private TextView mDeviceNameTxt;
    private TextView mDeviceCountdownTxt;
    private Button mAllowBtn;
    private Button mRejectBtn;

    /**
     * Sub-panels built GONE in init, shown by clicking allow or reject, and hidden again by the
     * back key; at most one is visible, because showing one hides the other.
     */
    private View mAllowChooseView;
    private View mRejectChooseView;
    private Button mAllowOnceBtn;
    private Button mWhiteBtn;
    private Button mRejectOnceBtn;
    private Button mBlackBtn;


    /**
     * Net type given to the constructor; when it equals PREEMPT_CLOUD, clicking allow reports
     * allow-once directly instead of opening the allow panel.
     */
    private int mNetType;
    /**
     * Width of every sub-panel button, also used to center a panel over its parent button.
     */
    private int mChooseWidth;


    private OnChooseListener mChooseListener;
    private Drawable mFocusDrawable;
    private Drawable mUnfocusedDrawable;
    private Drawable mSelectDrawable;
    private Drawable mBtnDialogDrawable;
    /**
     * Stays true until setPreemptBean runs; becomes false when the bean has neither a mac nor
     * uids, which makes allow and reject report directly without their panels.
     */
    private boolean hasValidID = true;
    /**
     * Multiplies most relative sizes, e.g. a corner radius of Utils.getRelativeWidth(5) * 1.2; the
     * main buttons' 174x69 size and 36 text size are not scaled.
     */
    private double scale = 1.2;


    /**
     * Builds the whole view tree through init, so the dialog is usable as soon as it is
     * constructed.
     */
    public PreemptConnectDialog(Context context, int netType) {
        super(context);
        SinkLog.i(TAG, "PreemptConnectDialog " + netType);
        mContext = context;
        mNetType = netType;
        init();
    }

    /**
     * Creates every child view and wires listeners; each call adds a fresh set of children, and
     * the constructor already makes one call.
     */
    public void init() {
        // Half-transparent black fill over the whole layout, dimming whatever is drawn behind the
        // panel.
        setBackgroundColor(Color.parseColor("#80000000"));

        // These four shared drawables have the same corner radius and differ only in fill;
        // setViewStatus swaps the last three onto buttons, and the first backs both sub-panels.
        mBtnDialogDrawable = DrawableUtils.getBgDrawable(
                (int) (Utils.getRelativeWidth(5) * scale),
                Color.parseColor("#FFFFFF"));
        mFocusDrawable = DrawableUtils.getBgDrawable(
                (int) (Utils.getRelativeWidth(5) * scale),
                Color.parseColor("#2C83FE"));
        mUnfocusedDrawable = DrawableUtils.getBgDrawable(
                (int) (Utils.getRelativeWidth(5) * scale),
                Color.parseColor("#FFFFFF"));
        mSelectDrawable = DrawableUtils.getBgDrawable(
                (int) (Utils.getRelativeWidth(5) * scale),
                Color.parseColor("#9B9B9B"));

        LinearLayout rootPanel = new LinearLayout(mContext);
        Utils.setBackgroundDrawable(rootPanel, DrawableUtils.getBgDrawable(
                (int) (Utils.getRelativeWidth(14) * scale),
                Color.parseColor("#ccffffff"),
                (int) (2 * scale),
                Color.parseColor("#1a000000")));
        rootPanel.setOrientation(LinearLayout.HORIZONTAL);
        rootPanel.setGravity(Gravity.CENTER);

        // Anchors the main panel at the bottom center; the sub-panels sit higher (206 * scale
        // versus 116) so they appear above it.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = Utils.getRelativeWidth(116);
        addView(rootPanel, params);

        ImageView iconView = new ImageView(mContext);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(44 * scale), Utils.getRelativeWidth(78 * scale));
        iconParams.leftMargin = Utils.getRelativeWidth(44 * scale);
        rootPanel.addView(iconView, iconParams);
        // The icon is loaded through ImageProxy from the resource path named "source".
        ImageProxy.with(mContext).load(Resource.getImagePath("source")).into(iconView);


        LinearLayout deviceLL = new LinearLayout(mContext);
        deviceLL.setOrientation(LinearLayout.VERTICAL);
        deviceLL.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams deviceLLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        deviceLLParams.leftMargin = Utils.getRelativeWidth(27 * scale);
        rootPanel.addView(deviceLL, deviceLLParams);


        // Filled by setPreemptBean; if it is still empty when updateCountdown runs, it is
        // collapsed and the countdown line carries a generic prefix instead.
        mDeviceNameTxt = new TextView(mContext);
        mDeviceNameTxt.setTextColor(Color.parseColor("#4a4a4a"));
        mDeviceNameTxt.setTextSize(0, Utils.getRelativeWidth(25 * scale));
        deviceLL.addView(mDeviceNameTxt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mDeviceCountdownTxt = new TextView(mContext);
        mDeviceCountdownTxt.setTextColor(Color.parseColor("#4a4a4a"));
        mDeviceCountdownTxt.setTextSize(0, Utils.getRelativeWidth(25 * scale));
        LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        deviceLL.addView(mDeviceCountdownTxt, countdownParams);

        // Vertical divider whose width is (int)(1 * 1.2) = 1 pixel.
        View line = new View(mContext);
        line.setBackgroundColor(Color.parseColor("#979797"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams((int) (1 * scale), Utils.getRelativeWidth(134 * scale));
        lineParams.leftMargin = Utils.getRelativeWidth(50 * scale);
        rootPanel.addView(line, lineParams);

        mAllowBtn = new Button(mContext);
        // Only the two main buttons get generated ids; the sub-panel buttons are told apart by
        // reference in the click and key handlers.
        mAllowBtn.setId(Utils.generateViewId());
        mAllowBtn.setText(Resource.getString("allow"));
        mAllowBtn.setTextColor(Color.parseColor("#ffffff"));
        mAllowBtn.setTextSize(0, Utils.getRelativeWidth(36.0));
        mAllowBtn.setIncludeFontPadding(false);
        mAllowBtn.setPadding(0, 0, 0, 0);
        mAllowBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams allowParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0), Utils.getRelativeWidth(69.0));
        allowParams.leftMargin = Utils.getRelativeWidth(34);
        rootPanel.addView(mAllowBtn, allowParams);

        mRejectBtn = new Button(mContext);
        mRejectBtn.setId(Utils.generateViewId());
        // The label is chosen once here from the local preempt mode; in FORCE_CONFIRM or EASY mode
        // reject reports directly, so it gets the "refuse" text instead of "reject", and later
        // mode changes do not relabel it even though the click handler re-reads the mode.
        int mode = BuPreference.getPreemptMode(Constants.PREEMPT_LOCAL);
        if (mode == Constants.PREEMPT_MODE_FORCE_CONFIRM || mode == Constants.PREEMPT_MODE_EASY) {
            mRejectBtn.setText(Resource.getString("refuse"));
        } else {
            mRejectBtn.setText(Resource.getString("reject"));
        }
        mRejectBtn.setTextColor(Color.parseColor("#ffffff"));
        mRejectBtn.setTextSize(0, Utils.getRelativeWidth(36.0));
        mRejectBtn.setIncludeFontPadding(false);
        mRejectBtn.setPadding(0, 0, 0, 0);
        mRejectBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams rejectParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(174.0), Utils.getRelativeWidth(69.0));
        rejectParams.leftMargin = Utils.getRelativeWidth(22);
        rejectParams.rightMargin = Utils.getRelativeWidth(34);
        rootPanel.addView(mRejectBtn, rejectParams);

        // Must be set before initRejectChooseView and initAllowChooseView, whose buttons size
        // themselves from it.
        mChooseWidth = Utils.getRelativeWidth(166 * scale);
        initAllowChooseView();
        // Only the vertical position is fixed here; the horizontal position is set with setX each
        // time the panel is shown.
        mAllowChooseView.setVisibility(View.GONE);
        LayoutParams chooseParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chooseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chooseParams.bottomMargin = Utils.getRelativeWidth(206 * scale);
        addView(mAllowChooseView, chooseParams);

        initRejectChooseView();
        mRejectChooseView.setVisibility(View.GONE);
        LayoutParams rchooseParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rchooseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rchooseParams.bottomMargin = Utils.getRelativeWidth(206 * scale);
        addView(mRejectChooseView, rchooseParams);


        // Gives all six buttons the unfocused look up front; afterwards the focus listener and
        // makeFocus change it.
        setViewStatus(mAllowBtn, STATUS_NORMAL);
        setViewStatus(mAllowOnceBtn, STATUS_NORMAL);
        setViewStatus(mWhiteBtn, STATUS_NORMAL);
        setViewStatus(mRejectBtn, STATUS_NORMAL);
        setViewStatus(mRejectOnceBtn, STATUS_NORMAL);
        setViewStatus(mBlackBtn, STATUS_NORMAL);

        mAllowBtn.setOnFocusChangeListener(mFocusChangeListener);
        mAllowOnceBtn.setOnFocusChangeListener(mFocusChangeListener);
        mWhiteBtn.setOnFocusChangeListener(mFocusChangeListener);

        mRejectBtn.setOnFocusChangeListener(mFocusChangeListener);
        mRejectOnceBtn.setOnFocusChangeListener(mFocusChangeListener);
        mBlackBtn.setOnFocusChangeListener(mFocusChangeListener);
    }

    /**
     * Builds a vertical white panel holding allow-once and white buttons, then stores it in
     * mAllowChooseView, which init reads right after this call.
     */
    private void initAllowChooseView() {
        LinearLayout chooseLL = new LinearLayout(mContext);
        chooseLL.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(chooseLL, mBtnDialogDrawable);

        mAllowOnceBtn = new Button(mContext);
        mAllowOnceBtn.setText(Resource.getString("allow_once"));
        mAllowOnceBtn.setTextSize(0, Utils.getRelativeWidth(22 * scale));
        mAllowOnceBtn.setIncludeFontPadding(false);
        mAllowOnceBtn.setPadding(0, 0, 0, 0);
        mAllowOnceBtn.setOnClickListener(mClickListener);
        // Width computed directly, but equal to mChooseWidth, so both buttons in this panel line
        // up.
        LinearLayout.LayoutParams onceParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(166 * scale), Utils.getRelativeWidth(40 * scale));
        chooseLL.addView(mAllowOnceBtn, onceParams);

        mWhiteBtn = new Button(mContext);
        mWhiteBtn.setText(Resource.getString("allow_white"));
        mWhiteBtn.setTextSize(0, Utils.getRelativeWidth(22 * scale));
        mWhiteBtn.setIncludeFontPadding(false);
        mWhiteBtn.setPadding(0, 0, 0, 0);
        mWhiteBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams whiteParams = new LinearLayout.LayoutParams(mChooseWidth, Utils.getRelativeWidth(40 * scale));
        chooseLL.addView(mWhiteBtn, whiteParams);
        mAllowChooseView = chooseLL;
    }

    /**
     * Mirrors initAllowChooseView for the reject side, holding reject-once and black buttons, and
     * stores the panel in mRejectChooseView.
     */
    private void initRejectChooseView() {
        LinearLayout chooseLL = new LinearLayout(mContext);
        chooseLL.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(chooseLL, mBtnDialogDrawable);

        mRejectOnceBtn = new Button(mContext);
        mRejectOnceBtn.setText(Resource.getString("reject_once"));
        mRejectOnceBtn.setTextSize(0, Utils.getRelativeWidth(22 * scale));
        mRejectOnceBtn.setIncludeFontPadding(false);
        mRejectOnceBtn.setPadding(0, 0, 0, 0);
        mRejectOnceBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams onceParams = new LinearLayout.LayoutParams(mChooseWidth, Utils.getRelativeWidth(40 * scale));
        chooseLL.addView(mRejectOnceBtn, onceParams);

        mBlackBtn = new Button(mContext);
        mBlackBtn.setText(Resource.getString("black_reject"));
        mBlackBtn.setTextSize(0, Utils.getRelativeWidth(22 * scale));
        mBlackBtn.setIncludeFontPadding(false);
        mBlackBtn.setPadding(0, 0, 0, 0);
        mBlackBtn.setOnClickListener(mClickListener);
        LinearLayout.LayoutParams whiteParams = new LinearLayout.LayoutParams(mChooseWidth, Utils.getRelativeWidth(40 * scale));
        chooseLL.addView(mBlackBtn, whiteParams);
        mRejectChooseView = chooseLL;
    }

    /**
     * Applies the focused look directly as well as through the focus listener, because that
     * listener only fires when focus actually changes, e.g. not when allow already holds focus.
     */
    public void makeFocus() {
        if (mAllowBtn != null) {
            mAllowBtn.requestFocus();
            setViewStatus(mAllowBtn, STATUS_FOCUS);
        }
    }

    public void setOnChooseListener(OnChooseListener chooseListener) {
        mChooseListener = chooseListener;
    }

    /**
     * A null bean is logged and ignored, leaving the name, the allow-once label and hasValidID as
     * they were.
     */
    public void setPreemptBean(InputPreemptBean newUserBean) {
        if (newUserBean == null) {
            SinkLog.w(TAG, "setPreemptBean invalid input");
            return;
        }
        // Relabels allow-once by the bean's own net type; other net types keep the current label.
        switch (newUserBean.netType) {
            case Constants.PREEMPT_CLOUD:
                mAllowOnceBtn.setText(Resource.getString("allow_once"));
                break;
            case Constants.PREEMPT_LOCAL:
                mAllowOnceBtn.setText(Resource.getString("all_interim"));
                break;
            default:
                break;
        }
        if (mDeviceNameTxt != null) {
            // The cached record found by PreemptSaver is only consulted for its name, and only
            // when the input name is empty.
            CachedPreemptBean targetPreemptBean = PreemptSaver.getInstance(mContext).findUserBean(newUserBean);
            String preemptName = getValidName(newUserBean, targetPreemptBean);
            mDeviceNameTxt.setText(preemptName);
        }
        // Reset first so a bean lacking both ids clears a value left by an earlier call.
        hasValidID = false;
        if (!TextUtils.isEmpty(newUserBean.mac) || !TextUtils.isEmpty(newUserBean.getUids())) {
            hasValidID = true;
        } else {
            SinkLog.w(TAG, "setPreemptBean has no valid id, " + newUserBean);
        }
    }

    /**
     * Picks the name in priority order: the input name, then the cached name, then a generic label
     * by device type, else null. E.g. an empty input name, no cache and DEVICE_IOS yields the
     * "ios_phone" string.
     */
    private String getValidName(InputPreemptBean preemptBean, CachedPreemptBean cachedBean) {
        String validName = null;
        if (preemptBean == null) {
            return validName;
        }
        if (!TextUtils.isEmpty(preemptBean.name)) {
            validName = preemptBean.name;
            SinkLog.i(TAG, "getValidName input: " + preemptBean.name);
        } else if (cachedBean != null && !TextUtils.isEmpty(cachedBean.name)) {
            validName = cachedBean.name;
            SinkLog.i(TAG, "getValidName cache: " + cachedBean.name);
        } else {
            SinkLog.i(TAG, "getValidName type:" +preemptBean.deviceType);
            // fall back to a generic name by device type
            switch (preemptBean.deviceType) {
                case Constants.DEVICE_ANDROID:
                    validName = Resource.getString("android_phone");
                    break;
                case Constants.DEVICE_IOS:
                    validName = Resource.getString("ios_phone");
                    break;
                case Constants.DEVICE_MAC:
                    validName = Resource.getString("mac_cp");
                    break;
                case Constants.DEVICE_PC:
                    validName = Resource.getString("pc_cp");
                    break;
                default:
                    SinkLog.w(TAG, "getValidName there has no valid name");
                    break;
            }
        }
        return validName;
    }

    /**
     * Replaces the "__TIME__" placeholder in the "ask_connect" string with the number, e.g. 5
     * turns the placeholder into "5"; if the name text is empty, the name view is set GONE, which
     * nothing here reverses, and "common_connect" is prefixed.
     */
    public void updateCountdown(int countdown) {
        if (mDeviceCountdownTxt != null) {
            String currentTxt = Resource.getString("ask_connect");
            if (mDeviceNameTxt.getText() == null || TextUtils.isEmpty(mDeviceNameTxt.getText())) {
                mDeviceNameTxt.setVisibility(View.GONE);
                currentTxt = Resource.getString("common_connect") + currentTxt;
            }
            // An empty resource string leaves the previous countdown text in place.
            if (!TextUtils.isEmpty(currentTxt)) {
                mDeviceCountdownTxt.setText(currentTxt.replace("__TIME__", "" + countdown));
            }
        }
    }

    /**
     * Null buttons are skipped, and an unknown status changes nothing.
     */
    private void setViewStatus(Button view, int status) {
        if (view != null) {
            switch (status) {
                case STATUS_FOCUS:
                    Utils.setBackgroundDrawable(view, mFocusDrawable);
                    view.setTextColor(COLOR_FOCUS);
                    break;
                case STATUS_NORMAL:
                    Utils.setBackgroundDrawable(view, mUnfocusedDrawable);
                    view.setTextColor(COLOR_NORMAL);
                    break;
                case STATUS_SELECT:
                    Utils.setBackgroundDrawable(view, mSelectDrawable);
                    view.setTextColor(COLOR_SELECT);
                    break;
                default:
                    break;
            }
        }
    }

    private View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read on every click, so a mode change takes effect without rebuilding the view.
            int preemptMode = BuPreference.getPreemptMode(Constants.PREEMPT_LOCAL);
            if (view == mAllowBtn) {
                // Allow reports allow-once at once when there is no id, for cloud requests, or in
                // FORCE_CONFIRM or EASY mode; otherwise it opens its panel.
                if (!hasValidID || mNetType == Constants.PREEMPT_CLOUD ||
                        preemptMode == Constants.PREEMPT_MODE_FORCE_CONFIRM ||
                        preemptMode == Constants.PREEMPT_MODE_EASY) {
                    if (mChooseListener != null) {
                        mChooseListener.onChoose(PreemptProcessor.OPTION_ALLOW_ONCE);
                    }
                } else {
                    showAllowChooseView();
                }
            } else if (view == mAllowOnceBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(PreemptProcessor.OPTION_ALLOW_ONCE);
                }
            } else if (view == mWhiteBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(PreemptProcessor.OPTION_WHITE);
                }
            } else if (view == mRejectBtn) {
                // Unlike allow, this test ignores mNetType, so a cloud request with an id outside
                // those modes still opens the reject panel.
                if (!hasValidID || preemptMode == Constants.PREEMPT_MODE_FORCE_CONFIRM ||
                        preemptMode == Constants.PREEMPT_MODE_EASY) {
                    if (mChooseListener != null) {
                        mChooseListener.onChoose(PreemptProcessor.OPTION_REJECT);
                    }
                } else {
                    showRejectChooseView();
                }

            } else if (view == mRejectOnceBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(PreemptProcessor.OPTION_REJECT);
                }

            } else if (view == mBlackBtn) {
                if (mChooseListener != null) {
                    mChooseListener.onChoose(PreemptProcessor.OPTION_BLACK);
                }

            }
        }
    };

    /**
     * Only the six buttons register this listener, so the cast holds. It first styles the button
     * that changed, then marks allow or reject as selected while focus sits inside its panel, so
     * the user can see which choice the panel refines.
     */
    View.OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            setViewStatus((Button) view, hasFocus ? STATUS_FOCUS : STATUS_NORMAL);
            // keep the parent button marked while its choose panel has focus
            if (mAllowOnceBtn.hasFocus() || mWhiteBtn.hasFocus()) {
                setViewStatus(mAllowBtn, STATUS_SELECT);
            } else if (mRejectOnceBtn.hasFocus() || mBlackBtn.hasFocus()) {
                setViewStatus(mRejectBtn, STATUS_SELECT);
            }
        }
    };


    /**
     * Centers the panel over allow: the button's x inside the main panel plus the panel's x gives
     * its x in this layout, minus half the width difference. E.g. mChooseWidth 200 and button
     * width 174 shift it 13 px left. It relies on the layout already having been measured.
     */
    private void showAllowChooseView() {
        mAllowChooseView.setVisibility(View.VISIBLE);
        mRejectChooseView.setVisibility(View.GONE);
        float newX = mAllowBtn.getX() + ((View) mAllowBtn.getParent()).getX() - (mChooseWidth - mAllowBtn.getWidth()) / 2;
        mAllowChooseView.setX(newX);
        // Moving focus into the panel makes later keys route to the panel handlers.
        mAllowOnceBtn.requestFocus();
    }

    private void hideAllowChooseView() {
        mAllowChooseView.setVisibility(View.GONE);
    }

    private boolean isAllowChooseShown() {
        return mAllowChooseView.getVisibility() == View.VISIBLE;
    }

    /**
     * Same placement for the reject panel, also closing the allow panel and moving focus to
     * reject-once.
     */
    private void showRejectChooseView() {
        mRejectChooseView.setVisibility(View.VISIBLE);
        mAllowChooseView.setVisibility(View.GONE);
        float newX = mRejectBtn.getX() + ((View) mRejectBtn.getParent()).getX() - (mChooseWidth - mRejectBtn.getWidth()) / 2;
        mRejectChooseView.setX(newX);
        mRejectOnceBtn.requestFocus();
    }

    private void hideRejectChooseView() {
        mRejectChooseView.setVisibility(View.GONE);
    }

    private boolean isRejectChooseShown() {
        return mRejectChooseView.getVisibility() == View.VISIBLE;
    }


    /**
     * Routes by which button holds focus and returns false when none does, so the caller can
     * handle the key itself.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        if (mAllowBtn.hasFocus()) {
            return handleAllowKeyEvent(keyCode, action);
        } else if (mAllowOnceBtn.hasFocus()) {
            return handleAllowOnceKeyEvent(keyCode, action);
        } else if (mWhiteBtn.hasFocus()) {
            return handleWhiteKeyEvent(keyCode, action);
        } else if (mRejectBtn.hasFocus()) {
            return handleRejectKeyEvent(keyCode, action);
        } else if (mRejectOnceBtn.hasFocus()) {
            return handleRejectOnceKeyEvent(keyCode, action);
        } else if (mBlackBtn.hasFocus()) {
            return handleBlackKeyEvent(keyCode, action);
        }
        return false;
    }

    /**
     * Right moves to reject on key-up; left, up and down are consumed without effect so focus
     * cannot leave, and other keys return false.
     */
    private boolean handleAllowKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Moving only on ACTION_UP while the down event is also consumed gives one focus
                // move per key press.
                if (action == KeyEvent.ACTION_UP) {
                    mRejectBtn.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Down moves to the white button; back closes the panel and returns focus to allow, whose
     * focused style then replaces the selected one.
     */
    private boolean handleAllowOnceKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    mWhiteBtn.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowChooseView();
                    mAllowBtn.requestFocus();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Up returns to allow-once; back closes the panel the same way allow-once does.
     */
    private boolean handleWhiteKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    mAllowOnceBtn.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideAllowChooseView();
                    mAllowBtn.requestFocus();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Left moves back to allow; the other D-pad keys are swallowed, and back is not consumed here.
     */
    private boolean handleRejectKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_UP) {
                    mAllowBtn.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:

                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Down moves to the black button; back closes the reject panel and refocuses reject.
     */
    private boolean handleRejectOnceKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    mBlackBtn.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectChooseView();
                    mRejectBtn.requestFocus();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Up returns to reject-once; back closes the panel and refocuses reject.
     */
    private boolean handleBlackKeyEvent(int keyCode, int action) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_UP) {
                    mRejectOnceBtn.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hideRejectChooseView();
                    mRejectBtn.requestFocus();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Receives OPTION_ALLOW_ONCE, OPTION_WHITE, OPTION_REJECT or OPTION_BLACK from
     * PreemptProcessor; with no listener set, clicks that would report are ignored.
     */
    public interface OnChooseListener {
        void onChoose(int choice);
    }

}
