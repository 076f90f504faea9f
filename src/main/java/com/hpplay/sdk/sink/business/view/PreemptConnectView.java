/*
 * Wraps a PreemptConnectDialog in a full-screen RelativeLayout that stays hidden until a device
 * asks to take over the connection. show() attaches the dialog, gives it focus, loads the
 * connecting user from PreemptManager and starts the countdown at 15. Later countdown ticks, key
 * events and the choice callback all go to the same dialog instance built in the constructor.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PreemptConnectView extends RelativeLayout {
    private Context mContext;
    private PreemptConnectDialog mConnectDialog;
    private String TAG = "PT_PreemptConnectView";

    public PreemptConnectView(Context context, int disPlayType) {
        super(context);
        init(disPlayType);
    }

    private void init(int disPlayType) {
        mContext = getContext();

        // The dialog is built once and reused by every show(); starting GONE keeps the view hidden
        // until show() is called.
        mConnectDialog = new PreemptConnectDialog(mContext, disPlayType);
        setVisibility(View.GONE);
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        SinkLog.i(TAG, "handleKeyEvent");
        // Returns true only when the dialog consumed the key, so the caller keeps handling any
        // other key.
        if (mConnectDialog != null && mConnectDialog.handleKeyEvent(keyEvent)) {
            return true;
        }
        return false;
    }

    //Show the connect dialog with the connecting user
    public void show() {
        // Clearing children first lets show() run again without adding the dialog twice, since a
        // view that already has a parent cannot be added again.
        removeAllViews();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mConnectDialog, rlp);
        mConnectDialog.makeFocus();
        InputPreemptBean bean = PreemptManager.getInstance(mContext).getConnectingUserBean();
        mConnectDialog.setPreemptBean(bean);
        mConnectDialog.updateCountdown(15);
        setVisibility(View.VISIBLE);
        SinkLog.i(TAG, "start show " + System.currentTimeMillis());
    }

    // Update the countdown
    public void updateCountdown(int countdown) {
        if (mConnectDialog != null) {
            mConnectDialog.updateCountdown(countdown);
        }

    }

    //set callback
    public void setOnChooseListener(PreemptConnectDialog.OnChooseListener onChooseListener) {
        if (mConnectDialog != null) {
            mConnectDialog.setOnChooseListener(onChooseListener);
        }
    }
}
