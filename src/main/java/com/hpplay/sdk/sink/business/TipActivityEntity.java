/*
 * Shows one prompt at a time in a nearly transparent full-screen activity, chosen by the launching
 * intent's "type" extra: a harassment controller, a connected-user manager, a cast-rejection view,
 * a USB authorization dialog or an encryption-failure dialog. onCreate only builds the root frame.
 * init runs on every onResume, clearing the root and rebuilding from getIntent(), and an unknown
 * or missing type finishes the activity. Keys go through dispatchKeyEvent, which sends them to
 * whichever controller is showing or applies per-type Back handling. Cast-reject and USB screens
 * finish on pause, and cast-reject also stops all playback each time it resumes.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.controller.ConnectUserController;
import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.dialog.CommonDialog;
import com.hpplay.sdk.sink.business.dialog.UsbAuthDialog;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLDecoder;

public class TipActivityEntity extends BaseActivity {
    private static final String TAG = "TipActivityEntity";

    private Activity mActivity;
    private FrameLayout rootView;
    private HarassController mHarassController;
    private ConnectUserController mUserController;
    /**
     * Expected values of the "type" extra that init switches on.
     */
    public static final int TYPE_HARASS = 1;
    public static final int TYPE_USER_MANAGER = 3;
    public static final int TYPE_CAST_REJECT = 4;
    public static final int TYPE_USB_DIALOG = 5;
    public static final int TYPE_EHID_ENCRYPT_FAIL = 6;

    /**
     * Holds -1 until init reads the intent; -1 or any unlisted value falls to the default branch,
     * which finishes the activity.
     */
    private int mType = -1;
    private UsbAuthDialog mUsbAuthDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        SinkLog.i(TAG, "onCreate,mActivity " + mActivity);
        rootView = new FrameLayout(mActivity);
        // In ARGB, 0x10 alpha over black gives a faint dark tint, so the screen underneath stays
        // visible.
        rootView.setBackgroundColor(Color.parseColor("#10000000"));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        mActivity.setContentView(rootView);
        updateScreenSize(rootView);
    }

    //视图刷新
    private void init() {
        SinkLog.i(TAG, "init");
        // Clearing first matters because init runs on each resume; otherwise controllers would
        // stack up.
        rootView.removeAllViews();
        // Read again on every resume, so lifecycle and key handling follow the intent's current
        // type.
        mType = mActivity.getIntent().getIntExtra("type", -1);
        SinkLog.i(TAG, "init mType: " + mType);
        ViewGroup.LayoutParams params;
        switch (mType) {
            case TYPE_HARASS:
                String id = mActivity.getIntent().getStringExtra("id");
                // Under this vendor flag the id is URL-decoded as UTF-8; if decoding throws, the
                // exception is logged and the raw id is kept.
                if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                    SinkLog.i(TAG, "init TYPE_HARASS vendor");
                    try {
                        id = URLDecoder.decode(id, "utf-8");
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                int idType = mActivity.getIntent().getIntExtra("idType", -1);
                // Defaults to 100 when the extra is missing; the play info stays null when no
                // bundle was sent.
                int netType = mActivity.getIntent().getIntExtra("nettype", 100);
                Bundle bundle = mActivity.getIntent().getBundleExtra("playInfo");
                OutParameters playInfo = null;
                if (bundle != null) {
                    playInfo = OutParameters.toOutParameters(bundle);
                }
                mHarassController = new HarassController(mActivity, netType, playInfo);
                mHarassController.setIdentity(id, idType);
                rootView.addView(mHarassController, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_USER_MANAGER:
                // This branch reads "netType", also defaulting to 100.
                netType = mActivity.getIntent().getIntExtra("netType", 100);
                mUserController = new ConnectUserController(mActivity);
                mUserController.init(netType);
                rootView.addView(mUserController, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_CAST_REJECT:
                String reason = mActivity.getIntent().getStringExtra("reason");
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootView.addView(CreateUtils.createCastControlView(mActivity, reason), params);
                break;
            case TYPE_USB_DIALOG:
                // A dialog left from an earlier resume is dismissed and dropped before a new one
                // is built, so only one is ever showing.
                if (mUsbAuthDialog != null && mUsbAuthDialog.isShowing()) {
                    mUsbAuthDialog.dismiss();
                }
                mUsbAuthDialog = null;
                boolean isLogin = mActivity.getIntent().getBooleanExtra("isLogin", false);
                bundle = mActivity.getIntent().getBundleExtra("playInfo");
                playInfo = null;
                if (bundle != null) {
                    playInfo = OutParameters.toOutParameters(bundle);
                }
                mUsbAuthDialog = new UsbAuthDialog(mActivity, isLogin, playInfo);
                mUsbAuthDialog.show();
                SinkLog.I(TAG, "show usb auth dialog");
                break;
            case TYPE_EHID_ENCRYPT_FAIL:
                // Built with the application context and shown inside rootView; its button
                // dismisses the dialog and finishes the activity, as Back does in
                // dispatchKeyEvent.
                mCommonDialog = new CommonDialog.Builder(
                        Resource.getString("KEY_ehid_encrypt_fail_tip"),
                        Resource.getString("KEY_ehid_encrypt_fail_button"))
                        .setClickPostiveListener(new CommonDialog.ClickPostiveListener() {
                            @Override
                            public void click(View view) {
                                if (mCommonDialog != null) {
                                    mCommonDialog.dismiss();
                                    mCommonDialog = null;
                                }
                                mActivity.finish();
                            }
                        }).build(Utils.getApplication())
                        .show(rootView);
                break;
            default:
                mActivity.finish();
                break;
        }
    }

    @Override
    public void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Exceptions from init are only logged, which can leave the root empty while the activity
     * stays open. The cast-reject check still runs afterwards, using whatever mType init managed
     * to set.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            init();
        } catch (Exception e) {
            SinkLog.w(TAG, "maybe security failed? " + e);
        }

        if (mType == TYPE_CAST_REJECT) {
            closeAllPlayer();
        }
    }

    /**
     * Stops reverse control only when the Session singleton is present, stops the audio player,
     * and then finishes the UI lifecycle with the default reason, so every kind of playback ends.
     */
    private void closeAllPlayer() {
        Session session = Session.getInstance();
        if (session != null) {
            OutsideReverseControl outsideReverseControl = OutsideReverseControl.getInstance();
            if (outsideReverseControl != null) {
                outsideReverseControl.stop();
            }
        }
        UILife uiLife = UILife.getInstance();
        AudioPlayerWrapper mediaAudioPlayer = AudioPlayerWrapper.getInstance();
        if (mediaAudioPlayer != null) {
            mediaAudioPlayer.stopPlayer(false, true);
        }
        uiLife.finish(UILife.FINISH_DEFAULT);
    }

    @Override
    public void onPause() {
        super.onPause();
        SinkLog.i(TAG, "onPause");
        // Each controller exists only if its type was shown, so the null checks skip the rest.
        if (mHarassController != null) {
            mHarassController.onPause();
        }
        if (mUserController != null) {
            mUserController.onPause();
        }

        // Dismissing can throw while the window is going away, so the exception is caught and
        // logged so that pausing continues.
        try {
            if (mUsbAuthDialog != null && mUsbAuthDialog.isShowing()) {
                mUsbAuthDialog.dismiss();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        // These two screens do not survive leaving the foreground; finishing here keeps init from
        // rebuilding them on a later resume.
        if (mType == TYPE_CAST_REJECT || mType == TYPE_USB_DIALOG) {
            mActivity.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SinkLog.i(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SinkLog.i(TAG, "onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any focus change, gained or lost, finishes the activity once a USB dialog exists.
        if (mType == TYPE_USB_DIALOG && mUsbAuthDialog != null) {
            SinkLog.i(TAG, "dismiss usb");
            mActivity.finish();
        }
    }

    private CommonDialog mCommonDialog;
    /**
     * Starts at 0, so the first Back is always more than 2000 ms after it and shows the toast
     * rather than exiting.
     */
    private long mLastBackTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A visible controller gets every key first; what it leaves goes to super. Without one,
        // cast-reject and encrypt-fail screens consume Back on key-up, and all other keys,
        // including Back key-down, go to super.
        boolean handled = true;
        if (mHarassController != null && mHarassController.isShown()) {
            handled = mHarassController.handleKeyEvent(event) || super.dispatchKeyEvent(event);
        } else if (mUserController != null && mUserController.isShown()) {
            handled = mUserController.handleKeyEvent(event) || super.dispatchKeyEvent(event);
        } else {
            if (mType == TYPE_CAST_REJECT) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            // Example: Back released at 1000 ms and again at 2500 ms gives a gap
                            // of 1500, which is under 2000, so the activity finishes; a second
                            // press at 3500 ms gives 2500, so the toast shows again and the timer
                            // resets.
                            if ((System.currentTimeMillis() - mLastBackTime) < 2000) {
                                mActivity.finish();
                            } else {
                                LeboToast.show(mActivity, Resource.getString("back_exit"), LeboToast.LENGTH_LONG);
                                mLastBackTime = System.currentTimeMillis();
                            }
                            // handled is still true here, so the Back key-up is consumed and not
                            // passed to super.
                            return handled;
                    }
                }
            } else if (mType == TYPE_EHID_ENCRYPT_FAIL) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            if (mCommonDialog != null) {
                                mCommonDialog.dismiss();
                                mCommonDialog = null;
                            }
                            mActivity.finish();
                            return handled;
                    }
                }
            }
            // Reached for key-down events, for keys other than Back, and for types without special
            // handling.
            handled = super.dispatchKeyEvent(event);

        }
        return handled;
    }
}
