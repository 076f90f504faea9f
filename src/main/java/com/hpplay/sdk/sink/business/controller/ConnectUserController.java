/*
 * Full-screen host for one PreemptDeviceManagerView, closing its Activity on pause or on a back
 * press outside list mode 1. The context must be an Activity; otherwise mActivity stays null, and
 * finish calls and the list view's creation get no Activity.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.PreemptDeviceManagerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 连接用户列表界面
 */
public class ConnectUserController extends FrameLayout {

    private Activity mActivity;
    private PreemptDeviceManagerView mMirrorUserListsView;

    private final String TAG = "ConnectUserController";

    public ConnectUserController(Context context) {
        super(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            SinkLog.w(TAG, "context must be activity");
        }
    }


    /**
     * Clearing the layout first means a repeated init replaces the list instead of stacking a
     * second one.
     */
    public void init(int netType) {
        removeAllViews();
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMirrorUserListsView = new PreemptDeviceManagerView(mActivity);
        mMirrorUserListsView.init(netType);
        mMirrorUserListsView.setType(1);
        addView(mMirrorUserListsView, listParams);
    }

    /**
     * The screen does not survive going to the background: pausing finishes its Activity.
     */
    public void onPause() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Only BACK is consumed. Both its down and up events return true, but action happens only on
     * ACTION_UP. In mode 1 the list switches mode instead of closing, and any other key returns
     * false for normal handling.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        boolean handlerRet = true;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (mMirrorUserListsView != null && mMirrorUserListsView.isShown() && mMirrorUserListsView.getMode() == 1) {
                        mMirrorUserListsView.changeMode();
                    } else {
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                    }
                }
                break;
            default:
                handlerRet = false;
                break;
        }

        return handlerRet;
    }
}
