/*
 * Full-screen, transparent, untitled dialog that hosts a HarassController view built from the
 * values given to the constructor. The constructor prepares the window and an empty FrameLayout
 * root. show() sizes the window to the screen and displays it, then builds a fresh
 * HarassController, gives it the identity, disables it and adds it to the root. dismiss() empties
 * the root and drops it.
 */
package com.hpplay.sdk.sink.business;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class TipDialog extends Dialog {
    private static final String TAG = "TipDialog";
    private Context mContext;
    private String mIdentity;
    private int mShowType;
    private int mNetType;
    private int mIdType;
    /**
     * Captured once in the constructor; every window step below is skipped when it is null.
     */
    Window mWindow;
    private FrameLayout rootView;
    private HarassController mHarassController;
    private OutParameters mPlayInfo;

    public TipDialog(Context context, int showType, int netType, String identity, int idType, OutParameters playInfo) {
        super(context);
        SinkLog.i(TAG, "TipDialog netType: " + netType);
        this.mContext = context;
        this.mIdentity = identity;
        this.mShowType = showType;
        this.mNetType = netType;
        this.mIdType = idType;
        this.mWindow = getWindow();
        this.mPlayInfo = playInfo;
        // Runs from the constructor, so the window type and the no-title feature are set before
        // the dialog is ever shown.
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SinkLog.i(TAG, "onCreate");
    }

    private void init() {
        rootView = new FrameLayout(mContext);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        if (mWindow != null) {
            mWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
            // requestFeature has to come before the setContentView call below, or Android rejects
            // it.
            mWindow.requestFeature(Window.FEATURE_NO_TITLE);//去掉Dialog的标题栏
        }
        setContentView(rootView);
    }

    @Override
    public void show() {
        SinkLog.i(TAG, "showDialog");
        // Window setup failures are only logged, so the dialog is still shown with whatever layout
        // the window already has.
        try {
            if (mWindow != null) {
                mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mWindow.setLayout(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
                if (mWindow.getDecorView() != null) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        super.show();
        // A new controller is built on every show, only after super.show(), and it fills the whole
        // root.
        mHarassController = new HarassController(mContext, mShowType, mNetType, this, mPlayInfo);
        mHarassController.setIdentity(mIdentity, mIdType);
        mHarassController.setDisable(true);
        rootView.addView(mHarassController, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dismiss() {
        // After the window is gone, the root is hidden, emptied of the controller and released, so
        // rootView is null from here on.
        super.dismiss();
        SinkLog.i(TAG, "dismiss rootView:" + rootView);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            rootView.removeAllViews();
            rootView = null;
        }
    }
}
