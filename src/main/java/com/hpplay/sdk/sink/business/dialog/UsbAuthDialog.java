/*
 * Builds and runs a full-screen dialog, entirely in code, that asks the user to buy or sign in for
 * USB casting rights. `init` lays out a rounded card with a title, text from `UsbRightsManager`, a
 * buy button, a second button and, unless `isAuthLogin` is set, a sign-in row. The buy and sign-in
 * buttons both go through `jump2UsbVipWeb`, which asks `UsbRightsManager` to open a web view
 * inside `mRootView` and closes the dialog and host activity when that web view finishes. The back
 * key goes to that web view while it is showing and otherwise closes the dialog and activity.
 */
package com.hpplay.sdk.sink.business.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class UsbAuthDialog extends Dialog {
    private final String TAG = "UsbAuthDialog";
    public int SCREEN_WIDTH = -1;
    public int SCREEN_HEIGHT = -1;
    /**
     * Host activity: it is the context for every view, and it is finished when the web view
     * finishes or when back is pressed with no web view showing.
     */
    private Activity mActivity;
    /**
     * Playback info passed to `getUsbShowType`; the second button hands it to
     * `startCastAfterPreempt` only when it is non-null.
     */
    private OutParameters mPlayInfo;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private Button mBottomRightButton;
    /**
     * Full-screen container for the card, also handed to `UsbRightsManager.jump2UsbVipWeb` so the
     * web view can be shown inside it.
     */
    private RelativeLayout mRootView;
    /**
     * When true, the card is shorter and the "existing account / sign in" row is not built, so
     * `mBottomRightButton` stays null.
     */
    private boolean isAuthLogin = false;

    /**
     * The whole UI is built right away by `init`, so the three fields must be assigned before that
     * call, since `init` reads them.
     */
    public UsbAuthDialog(Activity activity, boolean isAuthLogin, OutParameters playInfo) {
        super(activity);
        mActivity = activity;
        this.isAuthLogin = isAuthLogin;
        mPlayInfo = playInfo;
        init();
    }

    private void init() {
        SinkLog.i(TAG, "init usb dialog");
        Window mWindow = getWindow();
        if (mWindow != null) {
            mWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
            // `requestFeature` has to come before `setContentView` below; Android throws if
            // content was already added.
            mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        }
        mRootView = new RelativeLayout(mActivity);
        WindowManager.LayoutParams mRootParams = new WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        setContentView(mRootView, mRootParams);
        // Show type 2 changes the second button's label here and also makes its click start
        // casting before closing.
        int usbShowType = UsbRightsManager.getInstance().getUsbShowType(mPlayInfo);
        String negativeStr;
        if (usbShowType == 2) {
            negativeStr = Resource.getString("have_a_taste");
        } else {
            negativeStr = Resource.getString("do_not_consider");
        }
        // Card height in scaled units: 483 when the sign-in row is present, 410 without it.
        int height = isAuthLogin ? 410 : 483;
        RelativeLayout containerView = new RelativeLayout(mActivity);
        // Every size below, including heights, margins and text sizes, goes through
        // `Utils.getRelativeWidth`, so the whole card scales by one factor.
        int roundRadius = Utils.getRelativeWidth(12);
        // ARGB colour: alpha `0xEE` over white, so the card is nearly opaque.
        int fillColor = Color.parseColor("#EEFFFFFF");
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        Utils.setBackgroundDrawable(containerView,gd);
        // Card is 838 units wide, with the height from above, centred in the full-screen root.
        RelativeLayout.LayoutParams containerViewParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(838), Utils.getRelativeWidth(height));
        containerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.addView(containerView, containerViewParams);

        TextView titleTextView = new TextView(mActivity);
        titleTextView.setText(Resource.getString("lebotouping"));
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setTextColor(Color.parseColor("#4A4A4A"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        // A generated ID is needed because the content text is placed with a `BELOW` rule that
        // refers to this view.
        titleTextView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = Utils.getRelativeWidth(40);
        containerView.addView(titleTextView, titleParams);

        TextView contentTextView = new TextView(mActivity);
        String content = UsbRightsManager.getInstance().getUsbDialogContent();
        contentTextView.setText(content);
        contentTextView.setTextColor(Color.parseColor("#4A4A4A"));
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(39));
        // The ID lets both buttons sit `BELOW` the content text.
        contentTextView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentParams.topMargin = Utils.getRelativeWidth(24);
        containerView.addView(contentTextView, contentParams);

        mPositiveButton = new Button(mActivity);
        mPositiveButton.setText(Resource.getString("buy_now"));
        mPositiveButton.setPadding(0, 0, 0, 0);
        mPositiveButton.setIncludeFontPadding(false);
        mPositiveButton.setTextColor(Color.WHITE);
        mPositiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        // Starts in the focused style (blue with white text); the focus listener switches styles
        // afterwards.
        mPositiveButton.setBackgroundColor(Color.parseColor("#397EFF"));
        RelativeLayout.LayoutParams positiveButtonParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
        positiveButtonParams.addRule(RelativeLayout.BELOW, contentTextView.getId());
        positiveButtonParams.topMargin = Utils.getRelativeWidth(50);
        // Buy button is pinned left with a 40 margin and the other button right with a 40 margin;
        // both are 358 wide, so in an 838 card they leave 838 - 80 - 716 = 42 units between them.
        positiveButtonParams.leftMargin = Utils.getRelativeWidth(40);
        containerView.addView(mPositiveButton, positiveButtonParams);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Web type 1 is used for buy; the sign-in button passes 2.
                jump2UsbVipWeb(1);
            }
        });
        mPositiveButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the button turns blue with white text; on losing focus it turns white
                // with grey text, so D-pad users can see which button is active.
                if (hasFocus) {
                    mPositiveButton.setTextColor(Color.WHITE);
                    mPositiveButton.setBackgroundColor(Color.parseColor("#397EFF"));
                } else {
                    mPositiveButton.setBackgroundColor(Color.WHITE);
                    mPositiveButton.setTextColor(Color.parseColor("#4A4A4A"));
                }
            }
        });

        mNegativeButton = new Button(mActivity);
        mNegativeButton.setText(negativeStr);
        mNegativeButton.setIncludeFontPadding(false);
        mNegativeButton.setPadding(0, 0, 0, 0);
        mNegativeButton.setTextColor(Color.parseColor("#4A4A4A"));
        mNegativeButton.setBackgroundColor(Color.WHITE);
        // The sign-in row is placed `BELOW` this button, so it needs an ID.
        mNegativeButton.setId(Utils.generateViewId());
        mNegativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        RelativeLayout.LayoutParams negativeButtonParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
        negativeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        negativeButtonParams.addRule(RelativeLayout.BELOW, contentTextView.getId());
        negativeButtonParams.topMargin = Utils.getRelativeWidth(50);
        negativeButtonParams.rightMargin = Utils.getRelativeWidth(40);
        containerView.addView(mNegativeButton, negativeButtonParams);

        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show type is queried again at click time instead of reusing the value from
                // `init`.
                int usbShowType = UsbRightsManager.getInstance().getUsbShowType(mPlayInfo);
                // For type 2 this button starts casting through `startCastAfterPreempt` before
                // closing; any other type just closes.
                if (mPlayInfo != null && usbShowType == 2) {
                    UsbRightsManager usbRightsManager = UsbRightsManager.getInstance();
                    usbRightsManager.startCastAfterPreempt(mPlayInfo);
                }
                // Closes the dialog first, then asks `UILife` to finish.
                dismiss();
                UILife.getInstance().finish();
            }
        });
        mNegativeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNegativeButton.setTextColor(Color.WHITE);
                    mNegativeButton.setBackgroundColor(Color.parseColor("#397EFF"));
                } else {
                    mNegativeButton.setBackgroundColor(Color.WHITE);
                    mNegativeButton.setTextColor(Color.parseColor("#4A4A4A"));
                }
            }
        });

        // The sign-in row exists only when `isAuthLogin` is false; the card height chosen earlier
        // leaves room for it.
        if (!isAuthLogin) {
            LinearLayout bottomLL = new LinearLayout(mActivity);
            bottomLL.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams bottomLLParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            bottomLLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomLLParams.addRule(RelativeLayout.BELOW, mNegativeButton.getId());
            bottomLLParams.topMargin = Utils.getRelativeWidth(30);
            containerView.addView(bottomLL, bottomLLParams);

            final TextView bottomLeftTextView = new TextView(mActivity);
            // The trailing comma is dropped while the sign-in button has focus, and put back when
            // it loses focus.
            bottomLeftTextView.setText(Resource.getString("existing_accounts") + ",");
            bottomLeftTextView.setTextColor(Color.parseColor("#4A4A4A"));
            bottomLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            LinearLayout.LayoutParams bottomLeftTextViewParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            bottomLeftTextViewParams.gravity = Gravity.CENTER_VERTICAL;
            bottomLL.addView(bottomLeftTextView, bottomLeftTextViewParams);

            mBottomRightButton = new Button(mActivity);
            mBottomRightButton.setText(Resource.getString("sign_in_now"));
            mBottomRightButton.setPadding(0, 0, 0, 0);
            mBottomRightButton.setIncludeFontPadding(false);
            mBottomRightButton.setTextColor(Color.parseColor("#397EFF"));
            mBottomRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            // Fully transparent background, so the unfocused button reads as blue link text.
            mBottomRightButton.setBackgroundColor(Color.parseColor("#00000000"));
            mBottomRightButton.setId(Utils.generateViewId());
            // Declared final so the focus listener can change `leftMargin` on this same object and
            // apply it again.
            final LinearLayout.LayoutParams bottomRightTextViewParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(198), Utils.getRelativeWidth(80));
            bottomRightTextViewParams.leftMargin = Utils.getRelativeWidth(3);
            bottomLL.addView(mBottomRightButton, bottomRightTextViewParams);

            mBottomRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jump2UsbVipWeb(2);
                }
            });
            mBottomRightButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String btnText;
                    int btnTextColor;
                    int btnBgColor;
                    int btnLeftMargin;
                    // Focused: the comma is removed, the margin is 20 and the colours are
                    // inverted. Unfocused: margin 3, blue text on a transparent background. For
                    // example, gaining focus sets `leftMargin` to `getRelativeWidth(20)`.
                    if (hasFocus) {
                        btnText = Resource.getString("existing_accounts");
                        btnTextColor = Color.WHITE;
                        btnBgColor = Color.parseColor("#397EFF");
                        btnLeftMargin = 20;
                    } else {
                        btnText = Resource.getString("existing_accounts") + ",";
                        btnTextColor = Color.parseColor("#397EFF");
                        btnBgColor = Color.parseColor("#00000000");
                        btnLeftMargin = 3;
                    }
                    bottomLeftTextView.setText(btnText);
                    mBottomRightButton.setTextColor(btnTextColor);
                    mBottomRightButton.setBackgroundColor(btnBgColor);
                    bottomRightTextViewParams.leftMargin = Utils.getRelativeWidth(btnLeftMargin);
                    // Changing the margin field alone does not relayout; passing the params back
                    // through `setLayoutParams` does.
                    mBottomRightButton.setLayoutParams(bottomRightTextViewParams);
                }
            });
        }
        // Touches outside the card do not close it; the only ways out are the buttons, the back
        // key and the web view finishing.
        setCanceledOnTouchOutside(false);
        if (null != mWindow) {
            try {
                // Transparent window background, so only the card shows over the root.
                mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Window is sized from the screen dimensions in `Utils`, not from this class's own
                // `SCREEN_WIDTH` and `SCREEN_HEIGHT` fields.
                mWindow.setLayout(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
                View decorView = mWindow.getDecorView();
                if (null != decorView)
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } catch (Exception e) {
                // Failures here are logged, and the dialog still shows with its content already
                // set.
                SinkLog.w(TAG, e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Back is handled on key-up and reported as consumed. Back key-down and every other key use
     * the default dispatch, which is what moves D-pad focus between the buttons.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        boolean ret = true;
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // While the web view is open, back goes to it instead of closing the dialog; otherwise
            // the activity is finished and the dialog dismissed.
            if (UsbRightsManager.getInstance().isWebViewShowing()) {
                UsbRightsManager.getInstance().handleWebViewKeyEvent(event);
            } else {
                mActivity.finish();
                dismiss();
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * `webType` 1 comes from the buy button and 2 from the sign-in button; it is passed unchanged
     * to `UsbRightsManager`.
     */
    private void jump2UsbVipWeb(int webType) {
        // When the web view finishes, both the dialog and its host activity close.
        VipAuthWebView.OnWebViewFinishedListener listener = new VipAuthWebView.OnWebViewFinishedListener() {
            @Override
            public void onWebViewFinished() {
                UsbAuthDialog.this.dismiss();
                mActivity.finish();
            }
        };
        boolean jumpWebSuccess = UsbRightsManager.getInstance().jump2UsbVipWeb(mActivity, mRootView, webType, listener);
        // A false return means the web view could not be opened; the dialog stays up and a short
        // error toast is shown.
        if (!jumpWebSuccess) {
            LeboToast.show(mActivity, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_SHORT);
        }
    }
}
