/*
 * Shows a full-screen agreement prompt and pauses playback while it is up. The constructor loads
 * the page named by the "TVSDK_AGREEMENT" resource entry; when that URL is empty or the page
 * fails, it builds a local scrolling text panel with an agree button instead. Callers construct
 * it, call init() to pause playback and watch for the home key, and pass remote key events to
 * handleKeyEvent, which scrolls the text, moves focus and handles the double-back exit. Agreeing,
 * either by the button or by the page's JavaScript bridge routed through mHandler, stores the
 * consent flag, detaches the view and resumes play. Home, or a second back press within two
 * seconds, detaches the view and finishes the UI; both endings go through destroy(), which
 * unregisters the receiver that init() registered.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.res.ResPositionInfoBean;
import com.hpplay.sdk.sink.res.ResPositionManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class AgreementLayout extends RelativeLayout {
    private static final String TAG = "AgreementLayout";
    /**
     * The only message mHandler handles; JavaInterface.agreeService sends it so the agree path
     * runs on the handler's thread.
     */
    private static final int MSG_CLICK_AGREE = 1;
    /**
     * The agree button's focus listener swaps between this color and the lost-focus color below.
     */
    private static final int BTN_FOCUS_BG_COLOR = Color.parseColor("#FF3397FE");
    private static final int BTN_LOST_FOCUS_BG_COLOR = Color.parseColor("#FF939599");
    private final int COLOR_BACKGROUND = Color.parseColor("#FF2E2F3E");
    private final int COLOR_SCROLL_BACKGROUND = Color.parseColor("#FF434451");
    private final int COLOR_TEXT_WHITE = Color.parseColor("#FFFFFFFF");
    private Activity mActivity;
    private CommonWebView mWebView;
    private ScrollView mScrollView;
    private Button mAgreeBtn;
    private BroadcastReceiver mHomeKeyEventReceiver;
    /**
     * Time of the last back release that showed the exit toast. Starting at 0 makes the first back
     * press always show the toast, because the elapsed time is then far above 2000 ms.
     */
    private long mLastBackTime = 0;
    private OutParameters mPlayInfo;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this layout. WebView
     * calls JavaScript interface methods on another thread, so agreeService posts here rather than
     * touching views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLICK_AGREE) {
                clickAgree();
            }
        }
    };

    public AgreementLayout(Context context, OutParameters playInfo) {
        super(context);
        // mActivity is set only when the context is an Activity; init() and destroy() register and
        // unregister the receiver through the view's context.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        mPlayInfo = playInfo;
        setBackgroundColor(COLOR_BACKGROUND);
        // A missing resource entry and an entry with an empty URL both lead to the local panel.
        ResPositionInfoBean.DataEntity dataEntity = ResPositionManager.getInstance().getRes("TVSDK_AGREEMENT");
        String url = "";
        if (dataEntity != null) {
            url = dataEntity.url;
        }
        SinkLog.i(TAG, "url:" + url);
        if (TextUtils.isEmpty(url)) {
            showLocalView();
        } else {
            showWebView(url);
        }
        UILife.getInstance().dismiss();
    }

    public void init() {
        // Playback is paused before the home-key receiver is registered. Every init() must be
        // paired with destroy(), which is the only place the receiver is unregistered.
        pauseControl();
        registHomeKeyReceiver();
    }

    private void pauseControl() {
        try {
            SinkLog.i(TAG, "stopAudio");
            //展示协议时暂停播放
            BridgeContext.getInstance().activeControl.getDispatcher().handlePauseControl(mPlayInfo);
            // Raising the view is posted 300 ms later rather than done at once. If the pause call
            // throws, the raise is also skipped, because both sit in the same try.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    SinkLog.i(TAG, "bringToFront");
                    //展示协议时将协议界面置在顶端
                    AgreementLayout.this.bringToFront();
                }
            }, 300);
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
        }
    }

    private void registHomeKeyReceiver() {
        // Only a close-system-dialogs broadcast whose reason is "homekey" ends the cast; every
        // other reason is ignored.
        mHomeKeyEventReceiver = new BroadcastReceiver() {
            String SYSTEM_REASON = "reason";
            String SYSTEM_HOME_KEY = "homekey";
            String SYSTEM_HOME_KEY_LONG = "recentapps";

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    if (SYSTEM_HOME_KEY.equals(reason)) {
                        SinkLog.i(TAG, "onReceive home key");
                        finishCast();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The receiver is registered on the view's context, so destroy() unregisters it through
        // the same getContext().
        getContext().registerReceiver(mHomeKeyEventReceiver, filter);
    }

    private void showWebView(String url) {
        SinkLog.i(TAG, "showWebView");
        mWebView = new CommonWebView(getContext());
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mWebView, listParams);
        mWebView.setOnLoadListener(new CommonWebView.LoadListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError() {
                // Clearing all children removes the failed web view before the local panel is
                // added. Nulling mWebView makes setFocus and onAttachedToWindow take their
                // local-panel branches from then on.
                removeAllViews();
                mWebView = null;
                showLocalView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // The bridge is added before loadUrl so the page's script can call agreeService as soon as
        // it runs.
        mWebView.addJavascriptInterface(new JavaInterface());
        mWebView.requestFocus();
        mWebView.loadUrl(url);
    }

    private void showLocalView() {
        SinkLog.i(TAG, "showLocalView");
        setBackgroundColor(COLOR_BACKGROUND);
        // The text box is 68% of the screen width and 56% of its height. On a 1920x1080 screen
        // that is (int)1305.6 = 1305 by (int)604.8 = 604 pixels.
        int width = (int) (Utils.SCREEN_WIDTH * 0.68f);
        int height = (int) (Utils.SCREEN_HEIGHT * 0.56f);
        mScrollView = new ScrollView(getContext());
        // The generated ID lets the title and the button be placed ABOVE and BELOW the scroll box
        // with RelativeLayout rules.
        mScrollView.setId(Utils.generateViewId());
        mScrollView.setBackgroundColor(COLOR_SCROLL_BACKGROUND);
        LayoutParams containerViewParams = new LayoutParams(width, height);
        containerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mScrollView, containerViewParams);

        RelativeLayout textContainer = new RelativeLayout(getContext());
        LayoutParams textContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This container is the ScrollView's single child. setFocus and scrollDown read its
        // measured height through getChildAt(0).
        mScrollView.addView(textContainer, textContainerParams);
        mScrollView.requestFocus();
        //标题
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(Resource.getString("KEY_lebo_uer_service_agreement"));
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setTextColor(COLOR_TEXT_WHITE);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        titleTextView.setId(Utils.generateViewId());
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The title is added to this layout, not to the scroll content, so it stays fixed above
        // the box while the text scrolls.
        titleParams.addRule(RelativeLayout.ABOVE, mScrollView.getId());
        titleParams.bottomMargin = Utils.getRelativeWidth(45);
        addView(titleTextView, titleParams);
        //协议内容
        TextView contentTextView = new TextView(getContext());
        contentTextView.setText(Resource.getString("KEY_agreement"));
        contentTextView.setTextColor(COLOR_TEXT_WHITE);
        contentTextView.setLineSpacing(0f, 1.3f);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        contentTextView.setId(Utils.generateViewId());
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.topMargin = Utils.getRelativeWidth(33);
        contentParams.bottomMargin = Utils.getRelativeWidth(26);
        // The content text is inset 100 relative units on both sides, and 33 and 26 units at the
        // top and bottom.
        contentParams.rightMargin = contentParams.leftMargin = Utils.getRelativeWidth(100);
        textContainer.addView(contentTextView, contentParams);
        // 同意按钮
        mAgreeBtn = new Button(getContext());
        mAgreeBtn.setText(Resource.getString("KEY_agree_then_continue"));
        mAgreeBtn.setIncludeFontPadding(false);
        mAgreeBtn.setPadding(0, 0, 0, 0);
        mAgreeBtn.setId(Utils.generateViewId());
        mAgreeBtn.setTextColor(COLOR_TEXT_WHITE);
        mAgreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(38));
        // The button starts with the unfocused color; the focus listener below switches it.
        mAgreeBtn.setBackgroundColor(BTN_LOST_FOCUS_BG_COLOR);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
        btnParams.addRule(RelativeLayout.BELOW, mScrollView.getId());
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnParams.topMargin = Utils.getRelativeWidth(46);
        addView(mAgreeBtn, btnParams);
        mAgreeBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAgreeBtn.setBackgroundColor(BTN_FOCUS_BG_COLOR);
                } else {
                    mAgreeBtn.setBackgroundColor(BTN_LOST_FOCUS_BG_COLOR);
                }
            }
        });
        // Touch clicks reach clickAgree here. Remote Enter or center presses arrive through
        // handleKeyEvent's performClick when the button has focus.
        mAgreeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAgree();
            }
        });
    }

    //点击同意协议按钮
    private void clickAgree() {
        SinkLog.i(TAG, "clickAgree");
        //点击同意协议将尝试恢复投屏动作，恢复前先将投屏协议标志位置为同意
        BuPreference.setAgreePermission(true);
        destroy();
        // If there is no play controller, the prompt still closes and consent is still stored, but
        // nothing is resumed.
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.resumePlay();
        }
    }

    /**
     * Returns false in web mode, so up and down keys fall through to the page; in local mode it
     * always returns true. Example: with content 1200 px tall, a 600 px box and scrollY 600, 1200
     * <= 600 + 600 means the text is at the bottom, so down moves focus to the agree button.
     */
    private boolean setFocus(boolean isDown) {
        boolean handled = false;
        //如果展示网页,并且网页显示时,焦点赋于网页
        if (mWebView != null && mWebView.isShown()) {
            if (!mWebView.isFocused()) {
                mWebView.requestFocus();
            }
        } else {
            // 已滑动到底部时,向下键将焦点设置为同意按钮
            if (mScrollView.getChildAt(0).getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight()) {
                if (isDown) {
                    mAgreeBtn.setFocusable(true);
                    mAgreeBtn.requestFocus();
                } else {
                    // Up at the bottom takes focus back from the button to the text and scrolls it
                    // up half a box.
                    mScrollView.setFocusable(true);
                    mScrollView.requestFocus();
                    scrollUp();
                }
            } else {
                if (!mScrollView.isFocused()) {
                    mScrollView.setFocusable(true);
                    mScrollView.requestFocus();
                }
                if (isDown) {
                    scrollDown();
                } else {
                    scrollUp();
                }
            }
            handled = true;
        }
        return handled;
    }

    private void scrollDown() {
        // Example: content 1200 px and box 600 px give a maximum offset of 600 and a step of 300.
        // From scrollY 450, min(750, 600) = 600, which stops exactly at the bottom.
        int totalHeight = mScrollView.getChildAt(0).getMeasuredHeight() - mScrollView.getHeight();//子试图高度-滑动窗口可见区域高度(最大拉动范围)
        int scrollHeight = mScrollView.getHeight() / 2;//设置滑动距离为滑动区域一半
        int yToMove = Math.min(mScrollView.getScrollY() + scrollHeight, totalHeight);//当前滑动距离+滑动距离和最大滑动距离中间的最小者
        mScrollView.scrollTo(0, yToMove);

    }

    private void scrollUp() {
        int scrollHeight = mScrollView.getHeight() / 2;//设置滑动距离为滑动区域一半
        // The offset is clamped at the top. From scrollY 200 with a 300 px step, max(-100, 0) = 0.
        int yToMove = Math.max(mScrollView.getScrollY() - scrollHeight, 0);
        mScrollView.scrollTo(0, yToMove);
    }

    /**
     * D-pad keys act on press, while back and Enter/center act on release. Left and right are
     * swallowed so focus cannot leave the prompt sideways. Returns whether the event was consumed.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = false;
        try {
            int keyCode = event.getKeyCode();
            int keyEvent = event.getAction();
            switch (keyEvent) {
                case KeyEvent.ACTION_DOWN:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        handled = setFocus(true);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        handled = setFocus(false);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        handled = true;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The first release shows the toast and records the time; a second release
                        // within 2000 ms finishes the cast. Example: releases at 5000 and 6500 ms
                        // differ by 1500, so the cast ends. If a 2500 ms gap passes instead, the
                        // toast shows again and the clock restarts.
                        if (System.currentTimeMillis() - mLastBackTime < 2000) {
                            finishCast();
                        } else {
                            LeboToast.show(mActivity, Resource.getString("back_exit"), Toast.LENGTH_LONG);
                            mLastBackTime = System.currentTimeMillis();
                        }
                        handled = true;
                    } else if (mAgreeBtn != null && mAgreeBtn.isFocused() && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                        mAgreeBtn.performClick();
                        handled = true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // When key handling throws, the agree button is given focus.
            SinkLog.w(TAG, e);
            mAgreeBtn.setFocusable(true);
            mAgreeBtn.requestFocus();
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(TAG, "onAttachedToWindow");
        // Focus is requested 200 ms after attaching, and the local panel is preferred when both
        // fields are set. The web branch rechecks mWebView because a load error can null it during
        // the delay.
        if (mScrollView != null) {
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.requestFocus();
                }
            }, 200L);
        } else if (mWebView != null) {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.requestFocus();
                    }
                }
            }, 200L);
        }
    }

    /**
     * Shared by the home-key receiver and the double-back exit. The view is detached before UILife
     * is told to finish.
     */
    private void finishCast() {
        SinkLog.i(TAG, "finishCast");
        destroy();
        UILife.getInstance().finish(1);
    }

    public void destroy() {
        SinkLog.i(TAG, "destroy");
        if (mHomeKeyEventReceiver != null) {
            getContext().unregisterReceiver(mHomeKeyEventReceiver);
            mHomeKeyEventReceiver = null;
        }
        // The view is removed only while it is shown and has a parent; a removal failure is logged
        // and not rethrown.
        if (isShown() && getParent() != null) {
            try {
                ((ViewGroup) getParent()).removeView(this);
            } catch (Exception e) {
                SinkLog.w(TAG, "destroy : " + e);
            }
        }
    }

    /**
     * The page reaches these methods under the name CommonWebView registers. agreeService runs off
     * the UI thread, so it only sends a message to mHandler.
     */
    private class JavaInterface {
        @JavascriptInterface
        public void agreeService() {
            SinkLog.i(TAG, "agreeService");
            mHandler.sendEmptyMessage(MSG_CLICK_AGREE);
        }
    }
}
