/*
 * Draws a ring as a loading indicator, with a sweep gradient that is rotated a little further on
 * each draw. Geometry and gradient are computed on the first draw that has a non-zero size and are
 * then reused. The stroke width is scaled from the screen width and can be overridden. The view
 * never calls invalidate itself, so the ring only advances when something redraws it.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 中圆圈加载动画
 */
public class MiCircleProgress extends View {
    private final String TAG = "MI_CircleProgress";
    private Context mContext;
    /**
     * Current rotation in degrees, used as both the arc start angle and the gradient rotation;
     * onDraw adds 6 to it per draw.
     */
    private int mDegrees = 0;
    private final int MAXDEGREES = 360;
    private int SCREEN_WIDTH = 0;
    private int circleWidth = 0;

    private final int COLOR_START = Color.parseColor("#00ffffff");
    private final int COLOR_END = Color.parseColor("#ffffffff");
    private int mStartColor = COLOR_START;
    private int mEndColor = COLOR_END;

    private int mWidth;
    private int mHeight;
    private int mSize;//圆圈大小
    private int mLeft;
    private int mTop;
    private SweepGradient mGradient;
    private Matrix mMatrix = new Matrix();
    private RectF mCircleRecF = null;
    private Paint mPaint = new Paint();
    private int mRotate = 0;

    public MiCircleProgress(Context context) {
        this(context, null);
    }

    public MiCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mContext = getContext();
        SCREEN_WIDTH = Utils.SCREEN_WIDTH;
        circleWidth = getRelativeWidth(8);
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(circleWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null mCircleRecF means layout is not yet computed; once set, the bounds stay fixed
        // even if the view is later resized.
        if (mCircleRecF == null) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            mWidth = getWidth();
            mHeight = getHeight();
            // The diameter leaves room for the stroke plus a small margin; for example, 200x100
            // with circleWidth 8 gives mSize 88, mLeft 57 and mTop 7.
            mSize = (Math.min(mWidth, mHeight)) - circleWidth - 4;
            mLeft = (mWidth - mSize) / 2 + 1;
            mTop = (mHeight - mSize) / 2 + 1;
            mCircleRecF = new RectF(mLeft, mTop, mLeft + mSize, mTop + mSize);
            int colors[] = new int[]{mStartColor, mEndColor};
            // The start color fills the sweep up to position 0.3 and blends into the end color by
            // 0.9.
            mGradient = new SweepGradient(mWidth / 2, mHeight / 2, colors, new float[]{0.3f, 0.9f});
        }

        canvas.save();
        mMatrix.setRotate(mDegrees, mWidth / 2, mHeight / 2);
        mGradient.setLocalMatrix(mMatrix);
        mPaint.setShader(mGradient);
        mPaint.setShader(mGradient);
        // A sweep of 360 draws the whole ring; because the shader and start angle both rotate by
        // mDegrees, the fade moves around the ring.
        canvas.drawArc(mCircleRecF, mDegrees, MAXDEGREES, false, mPaint);
        canvas.restore();
        mDegrees += 6;
        if (mDegrees >= 360) {
            mDegrees = 1;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(TAG, "onAttachedToWindow");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case VISIBLE:
            case INVISIBLE:
            case GONE:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG, "onDetachedFromWindow");
    }

    public int getRelativeWidth(int pxValue) {
        // Multiplies by SCREEN_WIDTH / 1920.0, so with SCREEN_WIDTH 3840 a value of 8 becomes 16;
        // when the width is 0, pxValue is returned unchanged.
        return SCREEN_WIDTH > 0 ? (int) (SCREEN_WIDTH * pxValue / 1920.0) : pxValue;
    }

    public int getCircleWidth() {
        return circleWidth;
    }

    /**
     * 设置圆圈的宽度
     */
    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        mPaint.setStrokeWidth(circleWidth);
    }

    /**
     * 设置圆圈的梯度色
     */
    public void setCircleColor(int start, int end) {
        mStartColor = start;
        mEndColor = end;
        int colors[] = new int[]{mStartColor, mEndColor};
        // Uses the center from the last computed layout; before the first draw, onDraw rebuilds
        // the gradient from the new colors anyway.
        mGradient = new SweepGradient(mWidth / 2, mHeight / 2, colors, new float[]{0.3f, 0.9f});
    }
}
