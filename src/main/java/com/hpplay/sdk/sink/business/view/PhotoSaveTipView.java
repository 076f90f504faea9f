/*
 * Shows one reusable rounded white tip bubble near the bottom of a FrameLayout to report
 * photo-saving status. Callers get the shared instance from getInstance and call show(tipType,
 * container). That call clears old children, calls dismiss, records the type in mTipType, rebuilds
 * the content through initView and then attaches the view to the container. initView reads
 * mTipType, so the type must be set before it runs; the ok and fail types get an icon to the left
 * of the text. The private show posts the base class's mRunnable on mHandler with a delay that
 * depends on the type.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PhotoSaveTipView extends BaseToastView {
    public static final int TIP_TYPE_PHOTO_SAVE = 0;
    public static final int TIP_TYPE_PHOTO_SAVE_OK = 1;
    public static final int TIP_TYPE_PHOTO_SAVE_FAIL = 2;
    public static final int TIP_TYPE_PHOTO_SAVE_SDCARD_SHORT = 3;
    public static final int TIP_TYPE_PHOTO_SAVE_SAVING = 4;
    /**
     * Delay before mRunnable is posted for the plain TIP_TYPE_PHOTO_SAVE tip: 15 * 1000 = 15000
     * ms, against 2000 ms for the ok, fail and low-space tips.
     */
    public static final long SHOW_INTERVAL_PHOTO_SAVE = 15 * 1000;
    private static final String TAG = "TIP_PhotoSaveTipView";
    public static boolean isAllowPhotoSaveTip = true;
    private static PhotoSaveTipView sInstance;
    /**
     * Set by the public show before initView runs, and selects the icon, text and delay; it holds
     * 0 until the first show.
     */
    private int mTipType;


    private PhotoSaveTipView(Context context) {
        super(context);
    }

    /**
     * Lazily creates the single instance, so the context passed on later calls is ignored once
     * sInstance exists; after release the next call builds a new view.
     */
    public static PhotoSaveTipView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoSaveTipView(context);
        }
        return sInstance;
    }

    @Override
    public void initView(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Utils.getRelativeWidth(16));
        setBackgroundDrawable(gd);
        gd.setColor(Color.parseColor("#FFFFFF"));
        setPadding(Utils.getRelativeWidth(50), Utils.getRelativeWidth(20),
                Utils.getRelativeWidth(50), Utils.getRelativeWidth(20));

        ImageView flagImage = null;
        if (mTipType == TIP_TYPE_PHOTO_SAVE_OK || mTipType == TIP_TYPE_PHOTO_SAVE_FAIL) {
            SinkLog.i(TAG, "show tip image flag,mTipType " + mTipType);
            flagImage = new ImageView(context);
            // A generated id is needed so the text below can be placed RIGHT_OF this image.
            flagImage.setId(Utils.generateViewId());
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(54), Utils.getRelativeWidth(54));
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            flagImage.setLayoutParams(imageLayoutParams);
            ImageProxy.with(context).load(mTipType == TIP_TYPE_PHOTO_SAVE_OK ?
                    Resource.getImagePath("photo_save_ok") : Resource.getImagePath("photo_save_fail")).noFade().into(flagImage);
            addView(flagImage);
        }

        TextView vipText = new TextView(context);
        // Each of the five types has its own string key; any other value leaves the text empty
        // while the layout still proceeds.
        switch (mTipType) {
            case TIP_TYPE_PHOTO_SAVE:
                vipText.setText(Resource.getString("KEY_tip_photo_save"));
                break;
            case TIP_TYPE_PHOTO_SAVE_OK:
                vipText.setText(Resource.getString("KEY_tip_photo_save_ok"));
                break;
            case TIP_TYPE_PHOTO_SAVE_FAIL:
                vipText.setText(Resource.getString("KEY_tip_photo_save_fail"));
                break;
            case TIP_TYPE_PHOTO_SAVE_SDCARD_SHORT:
                vipText.setText(Resource.getString("KEY_tip_photo_save_short"));
                break;
            case TIP_TYPE_PHOTO_SAVE_SAVING:
                vipText.setText(Resource.getString("KEY_tip_photo_save_saving"));
                break;
        }
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vipText.setTextColor(Color.parseColor("#000000"));
        vipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The text is pushed right of the icon with a 24-unit margin only when an icon was
        // created; otherwise it sits alone, centred vertically.
        if (flagImage != null) {
            textLayoutParams.leftMargin = Utils.getRelativeWidth(24);
            textLayoutParams.addRule(RelativeLayout.RIGHT_OF, flagImage.getId());
        }
        vipText.setLayoutParams(textLayoutParams);
        addView(vipText);
    }

    public void show(int tipType, FrameLayout container) {
        // initView only adds views, so without clearing first a second call would stack another
        // text and icon on top of the old ones.
        removeAllViews();
        dismiss();
        mTipType = tipType;
        initView(container.getContext());
        show(container);
    }

    private void show(FrameLayout container) {
        if (mHandler != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // No delayed mRunnable is posted for SAVING, unlike every other type; unknown types
            // take the 2000 ms branch.
            if (mTipType == TIP_TYPE_PHOTO_SAVE) {
                mHandler.postDelayed(mRunnable, SHOW_INTERVAL_PHOTO_SAVE);
            } else if (mTipType != TIP_TYPE_PHOTO_SAVE_SAVING) {
                mHandler.postDelayed(mRunnable, 2000L);
            }
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = Utils.getRelativeWidth(48);
            try {
                // The view is detached from any previous parent first, since a view can have only
                // one parent and addView would otherwise throw; failures are only logged.
                ViewGroup viewGroup = (ViewGroup) getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(this);
                }
                container.addView(this, params);
            } catch (Exception e) {
                SinkLog.i(TAG, "show," + e);
            }
            // 设置显示时透明度
            setAlpha(1.0f);
        }
    }

    // 这里不移除该view，该view为单例
    @Override
    public void release() {
        // Only the static reference is dropped; the next getInstance call creates a fresh view.
        sInstance = null;
    }
}
