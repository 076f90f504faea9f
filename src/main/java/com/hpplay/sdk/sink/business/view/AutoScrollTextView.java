package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Single-line text that scrolls from the right edge to the left, then starts again from the
 * right. The text moves by the rolling speed in pixels on every frame while the view is shown.
 */
public class AutoScrollTextView extends TextView {
    private float mRollingSpeed = 1;
    /**
     * Width used before the view has been laid out, taken from the window in init.
     */
    private int mWindowWidth;
    /**
     * Distance the text has moved to the left from its start at the right edge.
     */
    private float mStep;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    /**
     * Reads the window width, so the first frame starts from the right edge even before layout.
     */
    public void init(WindowManager windowManager) {
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            mWindowWidth = metrics.widthPixels;
        }
        mStep = 0;
        invalidate();
    }

    public void setColor(int color) {
        setTextColor(color);
        invalidate();
    }

    /**
     * Pixels moved per frame. Values of 0 or below stop the text at its current place.
     */
    public void setRollingSpeed(float speed) {
        mRollingSpeed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText() == null ? "" : getText().toString();
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float textWidth = paint.measureText(text);
        int viewWidth = getWidth() > 0 ? getWidth() : mWindowWidth;
        float startX = viewWidth - getPaddingRight();
        // Once the text has fully left the left edge it starts again from the right.
        if (mStep > viewWidth + textWidth) {
            mStep = 0;
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), 0, viewWidth - getPaddingRight(), getHeight());
        canvas.drawText(text, startX - mStep, getBaseline(), paint);
        canvas.restore();
        if (mRollingSpeed > 0 && isShown()) {
            mStep += mRollingSpeed;
            invalidate();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Drawing stops while hidden; showing again resumes from where it stopped.
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
