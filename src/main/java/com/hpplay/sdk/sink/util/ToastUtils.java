package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Field;

/**
 * Works around the Android 7.x crash where a toast shown after its window token expired throws
 * WindowManager.BadTokenException on the main thread.
 */
public class ToastUtils {
    private static final String TAG = "ToastUtils";

    /**
     * Wraps the handler of the toast's internal TN object so a BadTokenException raised while
     * showing it is logged instead of crashing. Failures of the reflection are only logged.
     */
    public static void hook(Toast toast) {
        if (toast == null) {
            return;
        }
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            if (tn == null) {
                return;
            }
            Field handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(tn);
            if (handler == null || handler instanceof SafelyHandler) {
                return;
            }
            handlerField.set(tn, new SafelyHandler(handler));
        } catch (Exception e) {
            SinkLog.w(TAG, "hook failed " + e);
        }
    }

    /**
     * Forwards every message to the original handler on the same looper and swallows the
     * bad-token error.
     */
    private static class SafelyHandler extends Handler {
        private final Handler mImpl;

        SafelyHandler(Handler impl) {
            super(impl.getLooper());
            mImpl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                SinkLog.w(TAG, "toast bad token " + e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            mImpl.handleMessage(msg);
        }
    }
}
