package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Base of the in-window toasts. Subclasses build their children in initView, post mRunnable on
 * mHandler to hide themselves later, and call dismiss to hide at once.
 */
public abstract class BaseToastView extends RelativeLayout {
    private static final String TAG = "BaseToastView";
    private static final long FADE_DURATION = 300;

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Fades the toast out, then takes it out of its container.
     */
    protected Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    removeFromParent();
                }
            }).start();
        }
    };

    public BaseToastView(Context context) {
        super(context);
    }

    /**
     * Builds the children of this toast.
     */
    public abstract void initView(Context context);

    /**
     * Cancels a pending hide and removes the toast from its container right away.
     */
    public void dismiss() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        animate().cancel();
        removeFromParent();
    }

    public void release() {
        dismiss();
    }

    private void removeFromParent() {
        try {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }
}
