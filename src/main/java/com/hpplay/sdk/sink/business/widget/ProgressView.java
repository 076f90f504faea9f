/*
 * Draws a horizontal progress bar in three layers, each a rounded rectangle 10 relative units
 * thick and centered vertically: a background track, the buffered part and the played part, with
 * an optional anchor bitmap centered on the played end. Values are stored as raw longs and
 * converted to pixel lengths against maxValue and the usable width, which is the view width minus
 * a side offset at each end. The offset is fixed on the first draw, which also recomputes both
 * lengths, so values set before layout still appear. Only setProgress() notifies the listener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hpplay.sdk.sink.util.Utils;

public class ProgressView extends View {

    /**
     * Default colors: translucent black track, grey buffer and white played part; each setter
     * redraws.
     */
    private int backgroundColor = Color.parseColor("#cc000000");
    private int secondProgressColor = Color.parseColor("#9b9b9b");
    private int progressColor = Color.WHITE;


    private Paint mPaint;

    private RectF mRectF;

    private int mColorHeight;

    private long progress;
    private long maxValue;
    private long secondProgress;
    /**
     * Pixel lengths from the left offset of the played and buffered parts; 0 while the max or
     * width is unknown.
     */
    private int mTargetX;
    private int mSecondTargetX;
    /**
     * Corner radius used for all three layers; 0 gives square ends.
     */
    private int radius = 0;

    /**
     * 0 until the first draw, then a quarter of the view height.
     */
    private int mProgressOffsetX;

    private Bitmap mAnchorBitmap;
    /**
     * Source rectangle of the anchor, created once from the anchor size on the first draw that has
     * one.
     */
    private Rect mBitmapRect = null;
    private Rect mBitmapTargetRect = new Rect(0, 0, 0, 0);
    private Context mContext;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mRectF = new RectF(0, 0, 0, 0);
        mProgressOffsetX = 0;
        init();
    }


    private void init() {
        mPaint = new Paint();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL); // 设置填满
        mPaint.setAntiAlias(true); // 抗锯齿
        mColorHeight = Utils.getRelativeWidth(10);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public void setSecondaryProgressColor(int progressColor) {
        this.secondProgressColor = progressColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }


    /**
     * Stores the value, recomputes its pixel end and notifies the listener on every call, even for
     * an unchanged value.
     */
    public void setProgress(long progress) {
        this.progress = progress;
        int viewWidth = getWidth();
        if (maxValue > 0 && getWidth() > 0) {
            // Pixel end of the played part. For example, progress 30, max 120, width 400 and
            // offset 10 give 0.25 * 380 = 95. It is also recomputed by setMax() and on the first
            // draw; with no max or no width yet it stays 0 until one of those.
            mTargetX = (int) (progress / (double) maxValue * (viewWidth - mProgressOffsetX * 2));
        } else {
            mTargetX = 0;
        }
        if (onIndicatorChangeListener != null) {
            onIndicatorChangeListener.onProgressChanged(this, progress);
        }
        invalidate();
    }


    public long getMax() {
        return maxValue;
    }

    public long getProgress() {
        return progress;
    }

    public long getSecondProgress() {
        return secondProgress;
    }

    public void setSecondaryProgress(long secondaryProgress) {
        setSecondaryProgress(secondaryProgress, false);
    }

    public void setSecondaryProgress(long secondaryProgress, boolean drawHalfSecondaryProgress) {
        this.secondProgress = secondaryProgress;
        if (maxValue > 0 && getWidth() > 0) {
            // Same scaling as the played part: secondary 60 with max 120, width 400 and offset 10
            // gives 0.5 * 380 = 190.
            mSecondTargetX = (int) (secondaryProgress / (double) maxValue * (getWidth() - mProgressOffsetX * 2));
        } else {
            mSecondTargetX = 0;
        }
        invalidate();
    }

    /**
     * Rescales both stored values, so callers may set progress before or after the max.
     */
    public void setMax(long maxValue) {
        this.maxValue = maxValue;
        updateTargets();
        invalidate();
    }

    /**
     * Shared by setMax() and the first draw; a max of 0 or less, or a width of 0, zeroes both
     * lengths.
     */
    private void updateTargets() {
        if (maxValue > 0 && getWidth() > 0) {
            int usableWidth = getWidth() - mProgressOffsetX * 2;
            mTargetX = (int) (progress / (double) maxValue * usableWidth);
            mSecondTargetX = (int) (secondProgress / (double) maxValue * usableWidth);
        } else {
            mTargetX = 0;
            mSecondTargetX = 0;
        }
    }

    public void setAnchor(Bitmap bitmap) {
        mAnchorBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The side offset is fixed on the first draw to a quarter of the height, for example 40 px
        // tall gives 10. Values computed before that first draw are recomputed with the offset.
        if (mProgressOffsetX <= 0) {
            mProgressOffsetX = getHeight() / 4;
            updateTargets();
        }
        //背景
        mPaint.setStrokeWidth(getHeight());
        mPaint.setColor(backgroundColor);
        // The track spans the usable width and every layer starts at the left offset; a view 40 px
        // tall with a 10 px bar gives top 15 and bottom 25.
        mRectF.set(mProgressOffsetX, getHeight() / 2 - mColorHeight / 2, getWidth() - mProgressOffsetX, getHeight() / 2 + mColorHeight / 2);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        // 缓冲进度
        mPaint.setColor(secondProgressColor);
        mRectF.set(mProgressOffsetX, getHeight() / 2 - mColorHeight / 2, mProgressOffsetX + mSecondTargetX, getHeight() / 2 + mColorHeight / 2);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        // 播放进度
        mPaint.setColor(progressColor);
        mRectF.set(mProgressOffsetX, getHeight() / 2 - mColorHeight / 2, mProgressOffsetX + mTargetX, getHeight() / 2 + mColorHeight / 2);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        // 锚点
        if (mAnchorBitmap != null) {
            int top;
            int bottom;
            int left;
            int right;
            // A bitmap shorter than the view is drawn at its own size centered on the played end;
            // otherwise it is scaled into a square as tall as the view, e.g. height 40, offset 10
            // and played length 95 give left 85 and right 125.
            if (getHeight() > mAnchorBitmap.getHeight()) {
                top = getHeight() / 2 - mAnchorBitmap.getHeight() / 2;
                bottom = getHeight() / 2 + mAnchorBitmap.getHeight() / 2;
                left = mProgressOffsetX + mTargetX - mAnchorBitmap.getWidth() / 2;
                right = left + mAnchorBitmap.getWidth();
            } else {
                top = 0;
                bottom = getHeight();
                left = mProgressOffsetX + mTargetX - getHeight() / 2;
                right = left + getHeight();
            }
            if (mBitmapRect == null) {
                mBitmapRect = new Rect(0, 0, mAnchorBitmap.getWidth(), mAnchorBitmap.getHeight());
            }
            mBitmapTargetRect.set(left, top, right, bottom);
            canvas.drawBitmap(mAnchorBitmap, mBitmapRect, mBitmapTargetRect, mPaint);
        }
        canvas.restore();

    }


    private OnProgressChangeListener onIndicatorChangeListener;

    /**
     * Called from setProgress() only; buffer and max changes do not notify.
     */
    public void setOnIndicatorChangeListener(OnProgressChangeListener onIndicatorChangeListener) {
        this.onIndicatorChangeListener = onIndicatorChangeListener;
    }
}
