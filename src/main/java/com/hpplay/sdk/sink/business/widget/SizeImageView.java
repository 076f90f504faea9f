/*
 * Extends ImageView so the size of the last non-null image set through setImageDrawable or
 * setImageBitmap is stored and passed to an optional listener. A null image leaves the stored size
 * unchanged and notifies no one.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SizeImageView extends ImageView {
    private final String TAG = "SizeImageView";
    private int bitmapWidth;
    private int bitmapHeight;

    private OnSizeChangeListener listener;

    public SizeImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // Uses the drawable's bounds, not its intrinsic size, so a drawable whose bounds were
            // never set reports 0 by 0.
            bitmapWidth = drawable.getBounds().width();
            bitmapHeight = drawable.getBounds().height();
            SinkLog.i(TAG, "setImageDrawable " + bitmapWidth + "/" + bitmapHeight + " " + this);
            if (listener != null) {
                listener.onSizeChanged(bitmapWidth, bitmapHeight);
            }
        }
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            // Bitmap pixel size, reported to the listener even when it matches the previous size.
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
            SinkLog.i(TAG, "setImageBitmap " + bitmapWidth + "/" + bitmapHeight + " " + this);
            if (listener != null) {
                listener.onSizeChanged(bitmapWidth, bitmapHeight);
            }
        }
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public interface OnSizeChangeListener {
        /**
         * Called when the image size changes.
         */
        void onSizeChanged(int w, int h);
    }

    /**
     * One listener at a time; null stops the notifications.
     */
    public void setOnSizeChangedListener(OnSizeChangeListener listener) {
        this.listener = listener;
    }
}
