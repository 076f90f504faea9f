/*
 * Draws a vertical speed scale: an up-arrow bitmap at the top, sixteen evenly spaced white tick
 * lines labelled every fifth tick, and a down-arrow bitmap one gap below the last tick. Callers
 * set a progress value, and onDraw draws a teal bar from the bottom tick up to that many ticks
 * above it. After each draw, a registered listener receives the bar's top-left corner. The arrow
 * bitmaps are recycled on detach and reloaded on attach.
 */
package com.hpplay.sdk.sink.custom.hisense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class CaliperView extends View {
    private static final int MAX_SPEED = 4;
    private int mLineHeight;
    private int mLineWidth;
    private int mInterval;
    private int mTxtWidth;
    private Paint mPaint;
    private Bitmap mUpBitmap;
    private Bitmap mDownBitmap;
    private Rect mUpRect, mDownRect, mLineRect, mProgressRect;
    private Rect mUpOriginRect, mDownOriginRect;
    private final int COLOR_PROGRESS = Color.parseColor("#27E0DE");
    /**
     * -1 means no bar is drawn; any other value is the number of tick steps the bar reaches above
     * the bottom tick.
     */
    private int mProgress = -1;
    private OnProgressPositionChangeListener mListener;

    public CaliperView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mLineWidth = Utils.getRelativeWidth(30);
        mLineHeight = Utils.getRelativeWidth(4);
        mTxtWidth = Utils.getRelativeWidth(32);
        mInterval = Utils.getRelativeWidth(25);
        mUpBitmap = Resource.getImageBitmap("hisense_up");
        mDownBitmap = Resource.getImageBitmap("hisense_down");
        int bitmapWidth = Utils.getRelativeWidth(38);
        // The source rects span the whole bitmaps and are set only here, so init needs both images
        // to load.
        mUpOriginRect = new Rect(0, 0, mUpBitmap.getWidth(), mUpBitmap.getHeight());
        int bitmapStartX = mTxtWidth + Utils.getRelativeWidth(20);
        mUpRect = new Rect(bitmapStartX, 0, bitmapStartX + bitmapWidth, bitmapWidth);
        mDownOriginRect = new Rect(0, 0, mDownBitmap.getWidth(), mDownBitmap.getHeight());
        // The top of 10 is only a starting value; onDraw recomputes top and bottom on every frame
        // from the position of the last tick.
        mDownRect = new Rect(bitmapStartX, 10, bitmapStartX + bitmapWidth, bitmapWidth);
        mLineRect = new Rect(0, 0, 0, 0);
        mProgressRect = new Rect();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mUpBitmap, mUpOriginRect, mUpRect, mPaint);
        int progressBottom = 0;
        // 16 scale lines, a speed label on every fifth line
        for (int i = 0; i < 16; i++) {
            mLineRect.left = mTxtWidth + Utils.getRelativeWidth(24);
            mLineRect.top = mUpRect.height() + (i + 1) * mInterval + i * mLineHeight;
            mLineRect.right = mLineRect.left + mLineWidth;
            mLineRect.bottom = mLineRect.top + mLineHeight;
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mLineRect, mPaint);
            // Ticks 0, 5, 10 and 15 get the labels 4X, 3X, 2X and 1X, from top to bottom.
            if (i % 5 == 0) {
                int index = i / 5;
                int txtSize = Utils.getRelativeWidth(30);
                mPaint.setTextSize(txtSize);
                int x = 0;
                // Places the text baseline half a text size below the tick's top edge.
                int y = mLineRect.top + txtSize / 2;
                canvas.drawText((MAX_SPEED - index) + "X", x, y, mPaint);
            }
            // After the loop, this holds the bottom edge of tick 15, the lowest tick.
            progressBottom = mLineRect.bottom;
        }
        mPaint.setColor(COLOR_PROGRESS);
        if (mProgress != -1) {
            mProgressRect.left = mLineRect.left;
            // With progress 5, the top is progressBottom minus five steps and one line height,
            // which is exactly the top edge of tick 10 (2X); with progress 0, the bar covers only
            // the bottom tick.
            mProgressRect.top = progressBottom - (mLineHeight + mInterval) * mProgress - mLineHeight;
            mProgressRect.right = mProgressRect.left + mLineWidth;
            mProgressRect.bottom = progressBottom;
            canvas.drawRect(mProgressRect, mPaint);
        }
        // Runs on every draw; when progress is -1, the rect keeps the values from the last bar
        // drawn, or zeros if no bar has been drawn.
        if (mListener != null) {
            mListener.OnProgressPositionChanged(mProgressRect.left, mProgressRect.top);
        }
        // The down arrow goes one gap below the last tick, with the same relative height as the up
        // arrow.
        mDownRect.top = progressBottom + mInterval;
        mDownRect.bottom = mDownRect.top + Utils.getRelativeWidth(38);
        canvas.drawBitmap(mDownBitmap, mDownOriginRect, mDownRect, mPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mUpBitmap == null) {
            mUpBitmap = Resource.getImageBitmap("hisense_up");
        }
        if (mDownBitmap == null) {
            mDownBitmap = Resource.getImageBitmap("hisense_down");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onAttachedToWindow reloads both bitmaps, so a view that is detached and then attached
        // again can still draw.
        if (mUpBitmap != null) {
            mUpBitmap.recycle();
            mUpBitmap = null;
        }
        if (mDownBitmap != null) {
            mDownBitmap.recycle();
            mDownBitmap = null;
        }
    }

    public void setOnProgressPositionChangeListener(OnProgressPositionChangeListener listener) {
        mListener = listener;
    }

    public interface OnProgressPositionChangeListener {
        void OnProgressPositionChanged(int x, int y);
    }
}
