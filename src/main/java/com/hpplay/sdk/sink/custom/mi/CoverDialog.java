/*
 * Shows a full-screen cover as a dialog. The constructor makes the window non-focusable, then sets
 * its content to a bare view with a bottom-to-top gradient background. The user cannot cancel it
 * with the back key or by touching outside.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hpplay.sdk.sink.business.dialog.BaseDialog;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 小米版定制，全屏渐变背景遮罩
 */
public class CoverDialog extends BaseDialog {
    private Context mContext;
    private final int COLOR_BOTTOM = Color.parseColor("#081D42");
    private final int COLOR_TOP = Color.parseColor("#050A13");

    public CoverDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Must be assigned before createContentView runs, because that method builds the view from
        // mContext.
        mContext = context;

        setContentView(createContentView());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View createContentView() {
        View view = new View(mContext);
        Utils.setBackgroundDrawable(view, getMiBackground());
        return view;
    }

    /**
     * 获取小米定制版背景
     */
    private Drawable getMiBackground() {
        // The three colors are spaced evenly from bottom to top, so the lower half blends
        // COLOR_BOTTOM into COLOR_TOP and the upper half stays solid COLOR_TOP.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{COLOR_BOTTOM, COLOR_TOP, COLOR_TOP});
        return gradientDrawable;
    }
}
