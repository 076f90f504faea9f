package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * Indeterminate loading strip: a thin faint track with a bright shine sweeping across it from left
 * to right. Like CircleProgress, each draw places the shine from the time since the sweep began,
 * so it moves whenever the owner invalidates the view.
 */
public class ShineProgress extends View {
    private static final long DURATION = 1500;
    private static final int COLOR_TRACK = Color.parseColor("#4affffff");
    private static final int COLOR_SHINE = Color.WHITE;
    private static final int COLOR_SHINE_EDGE = Color.parseColor("#00ffffff");

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private long mStartTime = 0;

    public ShineProgress(Context context) {
        super(context);
        mTrackPaint.setColor(COLOR_TRACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The track is a quarter of the view height, centred vertically, with round ends.
        float trackHeight = Math.max(2, height / 4f);
        float top = (height - trackHeight) / 2;
        mRect.set(0, top, width, top + trackHeight);
        canvas.drawRoundRect(mRect, trackHeight / 2, trackHeight / 2, mTrackPaint);

        long now = System.currentTimeMillis();
        if (mStartTime == 0 || now - mStartTime > DURATION) {
            mStartTime = now;
        }
        // The shine is a third of the width and travels from fully left of the track to fully
        // right of it during one sweep.
        float fraction = (now - mStartTime) / (float) DURATION;
        float shineWidth = width / 3f;
        float shineLeft = -shineWidth + (width + shineWidth) * fraction;
        mShinePaint.setShader(new LinearGradient(shineLeft, 0, shineLeft + shineWidth, 0,
                new int[]{COLOR_SHINE_EDGE, COLOR_SHINE, COLOR_SHINE_EDGE}, null, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.clipRect(mRect);
        mRect.left = Math.max(0, shineLeft);
        mRect.right = Math.min(width, shineLeft + shineWidth);
        if (mRect.right > mRect.left) {
            canvas.drawRoundRect(mRect, trackHeight / 2, trackHeight / 2, mShinePaint);
        }
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach starts a new sweep from the left.
        mStartTime = 0;
    }
}
