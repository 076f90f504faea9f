/*
 * Static toast helper that shows either a plain system Toast or a custom toast whose text can be
 * turned to 0, 90, 180 or 270 degrees. The mode is global, set through setToastType, and every
 * show call cancels the last system toast. The rotating toast is built once. Later calls reuse its
 * cached Toast and TextView, changing only position, text, rotation and duration, and rebuild it
 * only if that reuse throws. All state is in unsynchronised static fields.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;
import com.hpplay.sdk.sink.util.Utils;

public class LeboToast {
    private static final String TAG = "LeboToast";
    private static Toast mToast;

    private static Toast mRotateToast;
    private static TextView mRotateContentTxt;

    /**
     * Passed straight to Toast, matching Toast.LENGTH_LONG (1) and Toast.LENGTH_SHORT (0).
     */
    public static int LENGTH_LONG = 1;

    public static int LENGTH_SHORT = 0;

    public static final int TOAST_SYSTEM = 1;
    public static final int TOAST_ROTATE = 2;

    /**
     * The system toast is the default until setToastType changes it.
     */
    private static int sToastType = TOAST_SYSTEM;

    public static void setToastType(int type) {
        sToastType = type;
    }

    public static void showResource(Context context, String resource, int length) {
        show(context, Resource.getString(resource), length);
    }

    public static void show(Context context, String msg, int length) {
        show(context, msg, length, 0);
    }

    /**
     * Shows nothing unless ConfigControl.IS_LEBO_APP is set.
     */
    public static void showOnlyLebo(Context context, String msg, int length) {
        if (ConfigControl.IS_LEBO_APP) {
            show(context, msg, length, 0);
        }
    }

    public static void show(Context context, String msg, int length, int rotation) {
        try {
            // Cancels only the last system toast; the rotating toast is never cancelled, only
            // shown again with new content.
            if (mToast != null) {
                mToast.cancel();
            }
        } catch (Exception e) {
        }
        // The rotating path returns early, so mToast is left as it was.
        if (sToastType == TOAST_ROTATE) {
            try {
                showRotate(context, msg, length, rotation);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            return;
        }
        try {
            mToast = Toast.makeText(context, msg, length);
            // ToastUtils.hook is applied below Android O (API 26) unless the manufacturer equals
            // "amlogic" in any letter case.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && ! "amlogic".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
                ToastUtils.hook(mToast);
            }
            mToast.show();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private static void showRotate(Context context, String msg, int length, int rotation) {
        // Maps any angle into 0..359; e.g. -90 becomes (-90 + 360) % 360 = 270, and 450 becomes
        // 90.
        rotation = (rotation % 360 + 360) % 360;
        // Reuse path; if anything in it throws, control falls through and a new toast and TextView
        // are built.
        if (mRotateToast != null && mRotateContentTxt != null) {
            try {
                // Fresh params each time, since addRule on old params would keep the previous
                // position's rules.
                RelativeLayout.LayoutParams txtLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setToastPosition(rotation, txtLParams);
                mRotateContentTxt.setLayoutParams(txtLParams);
                mRotateContentTxt.setText(msg);
                mRotateContentTxt.setRotation(rotation);
                mRotateToast.setDuration(length);
                mRotateToast.show();
                return;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        mRotateToast = new Toast(context);
        mRotateToast.setDuration(length);
        LinearLayout toastLayout = new LinearLayout(context);
        RelativeLayout rlayout = new RelativeLayout(context);
        TextView txt = new TextView(context);

        // Padding, corner size and text size all come from Utils.getRelativeWidth.
        int hP = Utils.getRelativeWidth(20);
        int vP = Utils.getRelativeWidth(5);
        txt.setPadding(hP, vP, hP, vP);
        Utils.setBackgroundDrawable(txt, DrawableUtils.getBgDrawable(Utils.getRelativeWidth(25), Color.parseColor("#80000000")));
        txt.setText(msg);
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        txt.setRotation(rotation);
        RelativeLayout.LayoutParams txtLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setToastPosition(rotation, txtLParams);
        rlayout.addView(txt, txtLParams);
        mRotateContentTxt = txt;

        // The inner layout is given the full screen size so the parent-edge rules place the text
        // against the screen edges.
        LinearLayout.LayoutParams rTLayoutParams = new LinearLayout.LayoutParams(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        toastLayout.addView(rlayout, rTLayoutParams);

        mRotateToast.setView(toastLayout);
        mRotateToast.show();
    }

    private static void setToastPosition(int rotation, RelativeLayout.LayoutParams txtLParams) {
        // The margin h is applied only for 0 and 180; at 90 and 270 the text sits flush against
        // the left or right edge.
        int h = Utils.getRelativeWidth(50);
        // Any angle other than 90, 180 or 270 (after normalising, e.g. 45) gets the default
        // bottom-centre position.
        switch (rotation) {
            case 90:
                txtLParams.addRule(RelativeLayout.CENTER_VERTICAL);
                txtLParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 180:
                txtLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                txtLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                txtLParams.topMargin = h;
                break;
            case 270:
                txtLParams.addRule(RelativeLayout.CENTER_VERTICAL);
                txtLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 0:
            default:
                txtLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                txtLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                txtLParams.bottomMargin = h;
                break;
        }
    }
}
