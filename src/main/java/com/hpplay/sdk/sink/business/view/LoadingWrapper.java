/*
 * Manages a loading indicator in a root ViewGroup. The indicator is either an app-supplied Dialog
 * from MediaControllerProcessor or a built-in LoadingDialog view, with an optional full-screen
 * image that removes itself after a stored delay. addDialogView decides which indicator is used
 * and creates it, so show and dismiss do nothing useful for the built-in view before that call.
 * show, dismiss and releaseDialogView act on the app Dialog whenever one is set and fall back to
 * the LoadingDialog otherwise. A failure while showing or dismissing the built-in view releases
 * it. The Handler removes the image when MSG_LAODING_TIME_END arrives.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.dialog.LoadingDialog;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.io.File;

public class LoadingWrapper {
    private static final String TAG = "LoadingWrapper";

    private LoadingDialog mLoadingDialog = null;
    /**
     * When non-null, this takes precedence over mLoadingDialog in show, dismiss and
     * releaseDialogView.
     */
    private Dialog mAppDialog;
    private ImageView mLoadingImg;
    public static final int MSG_LAODING_TIME_END = 1;
    private ViewGroup mRootView;
    /**
     * Bound to the Looper of the thread that constructs the wrapper. Nulling mLoadingImg after
     * removal makes a late timer message do nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_LAODING_TIME_END) {
                SinkLog.i(TAG, "releaseLoadingImg " + mLoadingImg);
                if (mLoadingImg != null && mRootView != null) {
                    mLoadingImg.setVisibility(View.GONE);
                    mRootView.removeView(mLoadingImg);
                    mLoadingImg = null;
                }
            }
            return true;
        }
    });

    public LoadingWrapper(ViewGroup rootView) {
        mRootView = rootView;
    }

    public void show(Context context) {
        show(context, null, null);
    }

    public void show(Context context, String title, String content) {
        show(context, title, content, null);
    }

    /**
     * Title and content may be null when reached through the shorter overloads. sourceInfo is
     * passed through as given.
     */
    public void show(Context context, String title, String content, String sourceInfo) {
        if (mAppDialog != null) {
            mAppDialog.show();
        } else {
            if (mLoadingDialog == null) {
                SinkLog.i(TAG, "show dialog ignore, invalid dialog view");
                return;
            }
            try {
                SinkLog.i(TAG, "show dialog " + title + "/" + content);
                // Raised first so the indicator draws above any views added to the root after it.
                mLoadingDialog.bringToFront();
                mLoadingDialog.show(title, content, sourceInfo);
            } catch (Exception e) {
                SinkLog.w(TAG, "show dialog", e);
                // The failing view is removed and dropped, so later show calls only log and return
                // until addDialogView builds a new one.
                releaseDialogView();
            }
        }
    }

    public void dismiss() {
        if (mAppDialog != null) {
            mAppDialog.dismiss();
        } else {
            try {
                if (mLoadingDialog == null) {
                    SinkLog.w(TAG, "dismiss ignore, invalid dialog");
                    return;
                }
                SinkLog.i(TAG, "dismiss dialog");
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                SinkLog.w(TAG, "dismiss dialog", e);
                releaseDialogView();
            }
        }
    }

    /**
     * Each call asks MediaControllerProcessor for an app Dialog. Only when none is returned does
     * it build a fresh LoadingDialog in place of any earlier one.
     */
    public void addDialogView(Context context, OutParameters outParameters, boolean showLoadingImg) {
        mAppDialog = MediaControllerProcessor.getLoadingDialog(context, outParameters);
        if (mAppDialog != null) {
            try {
                mAppDialog.show();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else {
            // mAppDialog is null on this branch, so releaseDialogView removes the old
            // LoadingDialog, leaving one built-in view in the root.
            if (mLoadingDialog != null) {
                releaseDialogView();
            }
            SinkLog.i(TAG, "add dialog view");
            // Style 1 is used when outParameters.handleInside is set and Feature.isGIMI() is
            // false, and style 0 in every other case.
            if (outParameters.handleInside && !Feature.isGIMI()) {
                mLoadingDialog = new LoadingDialog(context, 1);
            } else {
                mLoadingDialog = new LoadingDialog(context, 0);
            }
            // Kept unfocusable so key focus stays with the views already on screen.
            mLoadingDialog.setFocusable(false);
            mLoadingDialog.setFocusableInTouchMode(false);
            mRootView.addView(mLoadingDialog);

            if (showLoadingImg) {
                SinkLog.i(TAG, "addLoadingImg");
                // Any previous image is removed first so repeated calls do not stack images.
                if (mLoadingImg != null) {
                    mRootView.removeView(mLoadingImg);
                }
                mLoadingImg = new ImageView(context);
                // 0 is fully transparent ARGB, so only the loaded picture shows.
                mLoadingImg.setBackgroundColor(0);
                FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mRootView.addView(mLoadingImg, imgParams);
                ImageProxy.with(context).load(new File(BuPreference.getLoadingImg())).fit().centerInside().into(mLoadingImg);
                BuPreference.setLoadingImgShowed(true);
                mLoadingImg.bringToFront();
                mLoadingImg.setVisibility(View.VISIBLE);
                // The pending message is cleared before a new one is queued so a re-add restarts
                // the full delay. For example, with a 3000 ms delay and a re-add at 2000 ms, the
                // image goes at 5000 ms instead of 3000 ms.
                mHandler.removeMessages(MSG_LAODING_TIME_END);
                mHandler.sendEmptyMessageDelayed(MSG_LAODING_TIME_END, BuPreference.getLoadingImgTime());
            }
        }
    }

    /**
     * Releases only the indicator in use: while an app Dialog is set, a LoadingDialog already in
     * the root is left in place.
     */
    public void releaseDialogView() {
        if (mAppDialog != null) {
            try {
                mAppDialog.dismiss();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            mAppDialog = null;
        } else {
            SinkLog.i(TAG, "release dialog view " + mLoadingDialog);
            if (mLoadingDialog != null) {
                try {
                    mRootView.removeView(mLoadingDialog);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                mLoadingDialog = null;
            }
        }
    }

    /**
     * Null until addDialogView builds the built-in view, and also after it is released.
     */
    public TextView getTitleView() {
        return mLoadingDialog == null ? null : mLoadingDialog.getTitleView();
    }

    public TextView getContentView() {
        return mLoadingDialog == null ? null : mLoadingDialog.getContentView();
    }

    public View getLoadingView() {
        return mLoadingDialog;
    }

    /**
     * Forwarded only to the built-in view, since an app Dialog handles its own configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mLoadingDialog != null) {
            mLoadingDialog.onConfigurationChanged(newConfig);
        }
    }
}
