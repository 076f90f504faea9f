/*
 * Sizes and clips itself the same way as ClipSurfaceView. setLayoutParams records the requested
 * width and height, and onMeasure forces them when both are positive, even if the parent is
 * smaller. While attached, a pre-draw listener calls ClipSurfaceView.updateClip before every
 * frame, limiting drawing to the part inside the parent. mClipRect keeps the last applied clip so
 * an unchanged clip is not set again.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * ImageView counterpart of ClipSurfaceView, used to cover the switch between surfaces: it keeps
 * the exact size last passed to setLayoutParams and clips its drawing to the part inside its
 * parent.
 */
public class ClipImageView extends ImageView {
    private int mWidth;
    private int mHeight;
    private final Rect mClipRect = new Rect();

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            ClipSurfaceView.updateClip(ClipImageView.this, mClipRect);
            // Returning true lets the frame draw; the listener only adjusts the clip.
            return true;
        }
    };

    public ClipImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MATCH_PARENT and WRAP_CONTENT are negative and zero is excluded, so these fall back to
        // normal measuring. For example, 3840x2160 params inside a 1920x1080 parent still measure
        // 3840x2160.
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        mWidth = params.width;
        mHeight = params.height;
        super.setLayoutParams(params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detach so the tree observer stops calling updateClip for a view that is no
        // longer shown.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }
}
