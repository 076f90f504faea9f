package com.hpplay.sdk.sink.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Dialog without title or frame that covers the whole screen. Subclasses only set their content.
 */
public class BaseDialog extends Dialog {
    private static final String TAG = "BaseDialog";

    public BaseDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // requestFeature must come before any content is set, so it is done here.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            try {
                // The decor is built first, because building it resets a floating window to
                // wrap content when the decor is built.
                window.getDecorView();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setDimAmount(0f);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }
}
