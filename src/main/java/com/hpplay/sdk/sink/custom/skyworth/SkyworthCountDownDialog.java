/*
 * Shows a title-less dialog that cannot be cancelled, warns that 4K playback needs a 5V power
 * adapter, and closes itself after eight seconds. The constructor sets up the window and builds
 * the whole view tree in code. It then starts a CountDownTimer: each tick rewrites the bottom text
 * view through updateButtonText, and the finish callback dismisses the dialog. The timer is
 * cancelled when the dialog leaves its window.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SkyworthCountDownDialog extends Dialog {

    private final String TAG = "SkyworthCountDownDialog";
    private Context mContext;
    /**
     * Format for the countdown line; %d receives the whole seconds left and is filled using the
     * default locale in updateButtonText.
     */
    private static final String TIPS = "%d秒后自动退出";
    /**
     * Runs for eight seconds with a half-second interval, so each displayed number is usually
     * written by two ticks before it changes. As a field initializer it exists before the
     * constructor body runs, but it only counts once start is called.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(8), 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the remaining time up: 7995 ms gives 7+1 = 8 and 495 ms gives 0+1 = 1, so the
            // label never shows 0 before onFinish.
            int countDownInt = (int) (millisUntilFinished / 1000) + 1;
            updateButtonText(countDownInt);
            Log.i(TAG, "millisUntilFinished:" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish:");
            // This is the only way the dialog closes on its own, because the constructor disables
            // both back-key cancel and outside touches.
            dismiss();
        }
    };
    private TextView mTextView;


    public SkyworthCountDownDialog(Context context) {
        super(context);
        mContext = context;
        // Window setup must come before setContentView, because requestFeature is rejected once
        // content has been added.
        initWindow();
        setContentView(createContentView());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Started last so that mTextView already exists when the first tick updates it.
        mCountDownTimer.start();
    }

    private void initWindow() {
        Window window = getWindow();

        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private View createContentView() {
        FrameLayout contentView = new FrameLayout(mContext);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Every dimension, heights included, goes through Utils.getRelativeWidth, so the border,
        // corner radius, box, margins and text size are all scaled by the same rule.
        gradientDrawable.setStroke(Utils.getRelativeWidth( 3), Color.parseColor("#666666"));
        gradientDrawable.setCornerRadius(Utils.getRelativeWidth( 10));
        gradientDrawable.setColor(Color.parseColor("#e2e2e2"));
        LinearLayout layout = new LinearLayout(mContext);
        Utils.setBackgroundDrawable(layout, gradientDrawable);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A fixed 629 by 446 card centred inside the full-size FrameLayout, which keeps it centred
        // in the dialog window.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(Utils.getRelativeWidth(629), Utils.getRelativeWidth(446));
        flp.gravity = Gravity.CENTER;
        layout.setLayoutParams(flp);
        contentView.addView(layout);


        ImageView logoimage = new ImageView(mContext);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth( 335), Utils.getRelativeWidth( 104));
        logoParams.setMargins(0,Utils.getRelativeWidth( 32),0,Utils.getRelativeWidth( 30));
        ImageProxy.with(mContext).load(Resource.getImagePath("skyworth_dongle_4k_video")).into(logoimage);
        layout.addView(logoimage, logoParams);

        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth( 35));
        tv.setText("即将播放的4K片源消耗资源较多，请使用5V电源适配器给极光快投供电,否则可能出现因供电不足导致黑屏等异常");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(Utils.getRelativeWidth( 53),0,Utils.getRelativeWidth( 53),Utils.getRelativeWidth( 33));
        layout.addView(tv, textParams);

        View lineView = new View(mContext);
        lineView.setBackgroundColor(Color.parseColor("#666666"));
        // A divider 3 units high that separates the message from the countdown line.
        LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(3));
        layout.addView(lineView, lineparams);

        mTextView = new TextView(mContext);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.parseColor("#666666"));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth( 35));
        // Shows 8 straight away so the label is filled before the timer's first tick arrives.
        updateButtonText(8);
        // MATCH_PARENT lets the countdown text take the height left in the card below the divider,
        // where its gravity centres it.
        LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(mTextView, countdownParams);

        return contentView;
    }

    /**
     * Called during construction and on every tick; it needs mTextView, which createContentView
     * assigns.
     */
    private void updateButtonText(int count) {
        mTextView.setText(String.format(Locale.getDefault(), TIPS, count));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops further ticks and a second dismiss once the dialog has been
        // removed, whether the timer closed it or something else did.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }


}
