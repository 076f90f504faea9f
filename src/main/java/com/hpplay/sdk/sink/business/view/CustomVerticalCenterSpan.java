package com.hpplay.sdk.sink.business.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text at its own size and color, centred vertically on the line, so a smaller
 * or larger run lines up with the middle of the surrounding text instead of its baseline.
 */
public class CustomVerticalCenterSpan extends ReplacementSpan {
    private final float mTextSize;
    private final int mTextColor;

    /**
     * textSize is in pixels.
     */
    public CustomVerticalCenterSpan(float textSize, int textColor) {
        mTextSize = textSize;
        mTextColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint p = getSpanPaint(paint);
        return (int) Math.ceil(p.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint p = getSpanPaint(paint);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        // Puts the middle of this run's ascent..descent on the middle of the line's top..bottom.
        float baseline = (top + bottom) / 2f - (fm.descent + fm.ascent) / 2f;
        canvas.drawText(text, start, end, x, baseline, p);
    }

    private Paint getSpanPaint(Paint src) {
        TextPaint p = new TextPaint(src);
        p.setTextSize(mTextSize);
        p.setColor(mTextColor);
        return p;
    }
}
