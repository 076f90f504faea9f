package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * SurfaceView that keeps the exact size last passed to setLayoutParams, even when that is larger
 * than its parent, and clips what it shows to the part that lies inside the parent. Scale and
 * translation are followed on every frame, so a scaled-up video is cropped to the screen.
 */
public class ClipSurfaceView extends SurfaceView {
    private int mWidth;
    private int mHeight;
    private final Rect mClipRect = new Rect();

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateClip(ClipSurfaceView.this, mClipRect);
            return true;
        }
    };

    public ClipSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to normal measuring.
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
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Sets the clip bounds of view to the part of it that lies inside its parent, in the view's own
     * untransformed coordinates. rect holds the last applied clip, so an unchanged clip is not set
     * again.
     */
    static void updateClip(View view, Rect rect) {
        if (!(view.getParent() instanceof View) || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        View parent = (View) view.getParent();
        // The parent's bounds relative to the view's layout position, mapped back through the
        // view's scale, rotation and translation.
        RectF visible = new RectF(-view.getLeft(), -view.getTop(),
                parent.getWidth() - view.getLeft(), parent.getHeight() - view.getTop());
        Matrix inverse = new Matrix();
        if (!view.getMatrix().invert(inverse)) {
            return;
        }
        inverse.mapRect(visible);
        if (!visible.intersect(0, 0, view.getWidth(), view.getHeight())) {
            visible.setEmpty();
        }
        int left = (int) Math.floor(visible.left);
        int top = (int) Math.floor(visible.top);
        int right = (int) Math.ceil(visible.right);
        int bottom = (int) Math.ceil(visible.bottom);
        if (rect.left != left || rect.top != top || rect.right != right || rect.bottom != bottom) {
            rect.set(left, top, right, bottom);
            view.setClipBounds(rect);
        }
    }
}
