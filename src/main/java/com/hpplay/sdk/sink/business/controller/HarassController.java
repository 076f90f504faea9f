/*
 * Shows a full-screen prompt about a connecting user once the view is attached to a window,
 * choosing the layout from a show type. Type 100 shows a choice view with a 15-second countdown.
 * Each choice is passed to PreemptProcessor and reported, and then the prompt is dismissed. Type 2
 * shows another view that dismisses itself after 5 seconds. dismiss runs at most once per attach:
 * it either removes this view, in disable mode, or finishes the activity or closes the dialog. If
 * no option was sent before that, dismiss sends a timeout option. Key events go to the child views
 * first, then Back rejects and dismisses.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.view.PreemptBlackUserView;
import com.hpplay.sdk.sink.business.view.PreemptConnectDialog;
import com.hpplay.sdk.sink.business.view.PreemptConnectView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class HarassController extends FrameLayout {
    private final String TAG = "PT_HarassController";

    private PreemptConnectView mConnectController;
    private PreemptBlackUserView mBlackController;
    private Dialog mDialog;
    private Activity mActivity;
    private Context mContext;
    private String mIdentity;

    /**
     * A value of -1 or lower means unset; init then reads the type from the activity intent extra
     * "showtype", defaulting to 100.
     */
    private int mShowType = -1;
    private int mIDType;
    private int mNetType;
    /**
     * When true, dismiss detaches this view from its parent and hands focus back to the UI entry.
     * When false, it finishes the activity or closes the dialog.
     */
    private boolean mDisable = false;
    private boolean isDismissed = false;
    private OutParameters mPlayInfo;
    /**
     * Ensures that at most one user option is sent per prompt; sendConnectMessage clears it, so a
     * choice or a Back press stops dismiss from also sending a timeout.
     */
    private boolean isNeedSendConnectMsg = true;

    public HarassController(Context context, int showType, int netType, Dialog dialog, OutParameters outParameters) {
        super(context);
        mShowType = -1;
        SinkLog.i(TAG, "HarassController context ：" + context);
        mContext = context;
        mShowType = showType;
        mNetType = netType;
        mDialog = dialog;
        mPlayInfo = outParameters;
    }

    /**
     * mActivity is set only for an Activity context; init needs it when no positive show type was
     * set.
     */
    public HarassController(Context context, int netType, OutParameters playInfo) {
        super(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            SinkLog.w(TAG, "context must be activity");
        }
        mContext = context;
        mNetType = netType;
        mPlayInfo = playInfo;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    /**
     * Each attach resets the dismissed flag and rebuilds the children. With no connecting user,
     * the prompt is dismissed at once. If reading the intent throws, nothing is shown. A show type
     * other than 100 or 2 adds no view.
     */
    private void init() {
        isDismissed = false;
        removeAllViews();
        SinkLog.i(TAG, "init");
        if (PreemptManager.getInstance(mContext).getConnectingUserBean() == null) {
            SinkLog.i(TAG, "init can not find userdata");
            dismiss(-1);
            return;
        }
        SinkLog.i(TAG, "init mShowType:" + mShowType);
        if (mShowType <= 0) {
            try {
                mShowType = mActivity.getIntent().getIntExtra("showtype", 100);
            } catch (Exception e) {
                SinkLog.w(TAG, "security failed " + e);
                return;
            }
        }

        if (mShowType == 100) {
            mConnectController = new PreemptConnectView(mContext, mNetType);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mConnectController, params);
            mConnectController.show();
            SinkDataReport.getInstance().playBusinessReport("01", mPlayInfo);
            isNeedSendConnectMsg = true;
            mConnectController.setOnChooseListener(new PreemptConnectDialog.OnChooseListener() {
                @Override
                public void onChoose(int option) {
                    SinkLog.i(TAG, "init setOnChooseListener option: " + option);
                    // Timers are cancelled before dismissing, so no countdown tick runs against
                    // the closed prompt.
                    releaseRunnable();
                    sendConnectMessage(option);
                    dismiss(-1);
                    // Cloud connections report allow-always and allow-once with the same event
                    // code. Other connections report each option with its own code.
                    if (mNetType == Constants.PREEMPT_CLOUD) {
                        if (option == PreemptProcessor.OPTION_WHITE || option == PreemptProcessor.OPTION_ALLOW_ONCE) {
                            SinkDataReport.getInstance().onReportDialogEvent("019");
                            SinkDataReport.getInstance().playBusinessReport("02", mPlayInfo);
                        } else if (option == PreemptProcessor.OPTION_BLACK) {
                            SinkDataReport.getInstance().onReportDialogEvent("021");
                            SinkDataReport.getInstance().playBusinessReport("06", mPlayInfo);
                        } else {
                            SinkDataReport.getInstance().onReportDialogEvent("020");
                            SinkDataReport.getInstance().playBusinessReport("03", mPlayInfo);
                        }
                    } else {
                        if (option == PreemptProcessor.OPTION_WHITE) {
                            SinkDataReport.getInstance().onReportDialogEvent("023");
                            SinkDataReport.getInstance().playBusinessReport("02", mPlayInfo);
                        } else if (option == PreemptProcessor.OPTION_ALLOW_ONCE) {
                            SinkDataReport.getInstance().onReportDialogEvent("022");
                            SinkDataReport.getInstance().playBusinessReport("02", mPlayInfo);
                        } else if (option == PreemptProcessor.OPTION_BLACK) {
                            SinkDataReport.getInstance().onReportDialogEvent("025");
                            SinkDataReport.getInstance().playBusinessReport("06", mPlayInfo);
                        } else {
                            SinkDataReport.getInstance().onReportDialogEvent("024");
                            SinkDataReport.getInstance().playBusinessReport("03", mPlayInfo);
                        }
                    }
                }
            });
            // Ticks run once per second. Starting from 15, the 14th tick shows 1 and the 15th
            // reaches 0 and dismisses with action 5.
            mConnectTime = 15;
            mConnectController.updateCountdown(mConnectTime);
            mHandler.postDelayed(mCountdownRunnable, 1000);
        } else if (mShowType == 2) {
            mBlackController = new PreemptBlackUserView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mBlackController, params);
            mBlackController.show();
            isNeedSendConnectMsg = false;
            SinkDataReport.getInstance().playBusinessReport("06", mPlayInfo);
            mHandler.postDelayed(mBlackRunnable, 5 * 1000);
        }
    }

    /**
     * Returns false while the shared download flag is set, when the path is empty, or when no file
     * exists at the path.
     */
    private boolean isExistSoundFile(String filepath) {
        if (TextUtils.isEmpty(filepath) || BPIFileUtil.isDownLoadingSoundFile) {
            return false;
        }
        File soundFile = new File(filepath);
        if (soundFile == null || !soundFile.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Action 6 reports "05" before the pending timers are removed.
     */
    public void onPause() {
        SinkLog.i(TAG, "onPause");
        dismiss(6);
        release();
    }

    /**
     * Later calls return at once, including those from timers still pending. Action codes map to
     * reports in playBusinessReport, and -1 reports nothing.
     */
    public synchronized void dismiss(int action) {
        if (isDismissed) {
            return;
        }
        playBusinessReport(action);
        SinkLog.i(TAG, "dismiss");
        SinkLog.i(TAG, "dismiss mDisable:" + mDisable);
        isDismissed = true;

        if (mDisable) {
            setVisibility(GONE);
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            BusinessEntity entity = UILife.getInstance().getUIEntry();
            if (entity != null) {
                entity.makeFocus();
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } else {
            if (mActivity != null) {
                mActivity.finish();
            } else if (mDialog != null) {
                SinkLog.i(TAG, " mDialog dismiss");
                mDialog.dismiss();
            }
        }
        if (isNeedSendConnectMsg) {
            sendConnectMessage(PreemptProcessor.OPTION_TIMEOUT);
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        releaseRunnable();
    }

    private void releaseRunnable() {
        mHandler.removeCallbacks(mBlackRunnable);
        mHandler.removeCallbacks(mCountdownRunnable);
    }

    /**
     * A key consumed by the prompt view returns at once. A key consumed by the timed view also
     * cancels its auto-dismiss.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean result = false;
        SinkLog.i(TAG, "handleKeyEvent");
        if (mConnectController != null && mConnectController.handleKeyEvent(event)) {
            return true;
        } else if (mBlackController != null && mBlackController.handleKeyEvent(event)) {
            releaseRunnable();
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Enter keys stop the timed view's auto-dismiss but are not reported as handled.
                mHandler.removeCallbacks(mBlackRunnable);
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed on both key-down and key-up, but it rejects and dismisses only
                // on key-up.
                result = true;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (isNeedSendConnectMsg) {
                        sendConnectMessage(PreemptProcessor.OPTION_REJECT);
                    }
                    dismiss(4);
                }
                break;
        }
        return result;
    }

    public void setIdentity(String identity, int idType) {
        mIdentity = identity;
        mIDType = idType;
    }

    public void setDisable(boolean isDisable) {
        mDisable = isDisable;
    }

    public void setShowType(int showType) {
        mShowType = showType;
    }

    private Runnable mBlackRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss(-1);
        }
    };

    /**
     * The handler uses the looper of the thread that builds this view, so the timers run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    private int mConnectTime = 15;
    private Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Without the choice view there is nothing to count down, and the chain stops.
            if (null == mConnectController) {
                return;
            }
            mConnectTime--;
            if (mConnectTime == 0) {
                dismiss(5);
            } else {
                mConnectController.updateCountdown(mConnectTime);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void sendConnectMessage(int option) {
        // The flag is cleared before the call, so a dismiss reached from inside userOption cannot
        // send a second option.
        isNeedSendConnectMsg = false;
        PreemptProcessor.getInstance(mContext).userOption(option, mIdentity, mIDType);
    }

    private void playBusinessReport(int action) {
        switch (action) {
            // Action 2 falls through, so it reports both "06" and "05".
            case 2:
                SinkDataReport.getInstance().playBusinessReport("06", mPlayInfo);
                // falls through
            case 6:
                SinkDataReport.getInstance().playBusinessReport("05", mPlayInfo);
                break;
            case 4:
                SinkDataReport.getInstance().playBusinessReport("03", mPlayInfo);
                break;
            case 5:
                SinkDataReport.getInstance().playBusinessReport("04", mPlayInfo);
                break;
        }
    }


}
