package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * UrlImageView that draws its image inside a rounded rectangle. The radius is in pixels and is
 * capped at half the shorter side, so a large radius on a square view gives a circle.
 */
public class UrlRoundImageView extends UrlImageView {
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mRadius = 0;

    public UrlRoundImageView(Context context) {
        super(context);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setRadius(int radius) {
        mRadius = Math.max(0, radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadius <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        // The image is drawn into a layer, then only the part under the rounded rectangle is kept.
        int count = canvas.saveLayer(mRect, null);
        super.onDraw(canvas);
        float radius = Math.min(mRadius, Math.min(getWidth(), getHeight()) / 2f);
        canvas.drawRoundRect(mRect, radius, radius, mMaskPaint);
        canvas.restoreToCount(count);
    }
}
