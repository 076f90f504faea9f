/*
 * Draws a loading spinner: a translucent full ring with a brighter arc that travels once around it
 * every 1200 ms. The first draw with a non-zero size works out a centred square inset by the
 * stroke width and caches it in mCircleRecF. Each later draw turns the time elapsed since
 * mStartTime into the arc's start angle and sweep. The stroke width scales with screen width
 * against a 1920-pixel reference.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class CircleProgress extends View {
    private final String TAG = "CircleProgress";
    private final int COLOR_CIRCLE_BG = Color.parseColor("#4affffff");
    private final long DEFAULT_DURATION = 1200;
    private int mDegrees = 360;
    /**
     * Upper bound, in degrees, on the sweep of the bright arc.
     */
    private final int MAXDEGREES = 120;

    private int SCREEN_WIDTH = 0;
    private int circleWidth = 0;
    private int circleColor = Color.parseColor("#ffffffff");
    private Context mContext;
    private int mWidth;
    private int mHeight;
    private int mSize;
    private int mLeft;
    private int mTop;
    private RectF mCircleRecF = null;
    private Paint mPaint = new Paint();
    /**
     * Zero means no cycle is running; the next onDraw stamps the current time and starts one.
     */
    private long mStartTime = 0;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mContext = getContext();
        SCREEN_WIDTH = getScreenWidth(mContext);
        // Scales the 8-pixel reference stroke to the screen, e.g. a 1280-wide screen gives
        // (int)(1280*8/1920.0) = 5.
        circleWidth = getRelativeWidth(8);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(circleWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is computed once; a later resize or setCircleWidth call does not recompute the
        // inset or the rectangle.
        if (mCircleRecF == null) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            mWidth = getWidth();
            mHeight = getHeight();
            // The stroke straddles the circle path, so shrinking by stroke width plus 4 keeps it
            // inside the view. Example: 200x100 view with stroke 8 gives m=12, mSize=88, mLeft=57,
            // mTop=7.
            int m = circleWidth + 4;
            mSize = Math.min(getWidth(), getHeight()) - m;
            mLeft = (getWidth() - mSize) / 2 + 1;
            mTop = (getHeight() - mSize) / 2 + 1;
            mCircleRecF = new RectF(mLeft, mTop, mLeft + mSize, mTop + mSize);
        }
        mPaint.setColor(COLOR_CIRCLE_BG);
        canvas.drawCircle(mLeft + mSize / 2, mTop + mSize / 2, mSize / 2, mPaint);

        mPaint.setColor(circleColor);
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
        // getInterpolation is linear because its exponent is 2*0.5 = 1, so 600 ms of 1200 gives
        // 0.5, which is 180 degrees.
        mDegrees = (int) (360 * getInterpolation((System.currentTimeMillis() - mStartTime) / ((double) DEFAULT_DURATION)));
        // While the start angle is below 240 the sweep is min(start, 120), so the arc grows from
        // nothing; after 240 the sweep is 360 minus start, so the arc shrinks and its end stays at
        // 360. For example, start 60 gives sweep 60, 180 gives 120, and 300 gives 60.
        canvas.drawArc(mCircleRecF, mDegrees, (360 - mDegrees < MAXDEGREES ? (360 - mDegrees) : Math.min(mDegrees, MAXDEGREES)), false, mPaint);
        // Once a full duration has passed, clearing the start time makes the next draw begin a new
        // cycle from zero.
        if (System.currentTimeMillis() - mStartTime > DEFAULT_DURATION) {
            mStartTime = 0;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(TAG, "onAttachedToWindow");
        // Restarts the cycle whenever the view is attached again.
        mStartTime = 0;
    }

    /**
     * Returns 1 - (1 - input)^1, which is simply input; input is elapsed time as a fraction of the
     * duration.
     */
    public double getInterpolation(double input) {
        return 1.0f - Math.pow(1.0f - input, 2 * 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG, "onDetachedFromWindow");
    }

    /**
     * Proportional to a 1920-pixel-wide reference; returns w unchanged if the screen width could
     * not be read.
     */
    public int getRelativeWidth(int w) {
        if (SCREEN_WIDTH > 0) {
            return (int) (SCREEN_WIDTH * w / 1920.0);
        }
        return w;
    }


    /**
     * Full width of the default display, read through WindowManager.
     */
    public int getScreenWidth(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public int getCircleWidth() {
        return circleWidth;
    }

    /**
     * The paint takes the new width at once, but the circle geometry cached on first draw keeps
     * the old inset.
     */
    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        mPaint.setStrokeWidth(circleWidth);
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * Used from the next onDraw on.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }
}
