// Stand-in for the danmaku (scrolling comment overlay) library (com.hpplay.danmaku), which no registry serves.
package com.hpplay.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.hpplay.danmaku.controller.DrawHandler;
import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.DanmakuTimer;
import com.hpplay.danmaku.danmaku.model.IDanmakus;
import com.hpplay.danmaku.danmaku.model.android.DanmakuContext;
import com.hpplay.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws comments scrolling from right to left. The view keeps its own clock in ms, running from
 * start until pause and again after resume; seekTo sets it. A comment waits until the clock
 * reaches its time, then takes a free line at the right edge and crosses the screen in
 * BASE_DURATION / scroll speed factor ms. While it has comments and runs, the view redraws every
 * frame.
 */
public class DanmakuView extends View {
    private static final String TAG = "DanmakuView";
    /** Time in ms a comment needs to cross the screen at speed factor 1. */
    private static final long BASE_DURATION = 4000;

    private final Object mLock = new Object();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
    private final DanmakuTimer mTimer = new DanmakuTimer();
    /** Comments on screen; guarded by mLock. */
    private final List<Shown> mShown = new ArrayList<>();
    /** Comments waiting for their time; guarded by mLock. Null until prepare. */
    private IDanmakus mDanmakus;
    private DanmakuContext mConfig;
    private DrawHandler.Callback mCallback;

    private boolean mStarted = false;
    private boolean mPaused = false;
    /** Clock value when it last stopped or was set. */
    private long mTimeOffset = 0;
    /** Uptime at which the clock last started running. */
    private long mResumeUptime = 0;
    private boolean mHadComments = false;

    /** A comment on screen, with its line and the clock time it entered. */
    private static class Shown {
        final BaseDanmaku danmaku;
        final int line;
        final long startTime;

        Shown(BaseDanmaku danmaku, int line, long startTime) {
            this.danmaku = danmaku;
            this.line = line;
            this.startTime = startTime;
        }
    }

    public DanmakuView(Context context) {
        super(context);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /**
     * Draws through an offscreen layer when enabled, directly otherwise.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    /**
     * The settings given to prepare, or null before it.
     */
    public DanmakuContext getConfig() {
        return mConfig;
    }

    /**
     * Takes the settings and the parser's comments. The callback's prepared follows on the main
     * thread.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mConfig = config;
        parser.setConfig(config);
        IDanmakus parsed = parser.getDanmakus();
        synchronized (mLock) {
            mDanmakus = parsed;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DrawHandler.Callback callback = mCallback;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /**
     * Starts the clock (also out of pause) and drawing.
     */
    public void start() {
        if (!isRunning()) {
            mResumeUptime = SystemClock.uptimeMillis();
        }
        mStarted = true;
        mPaused = false;
        postInvalidate();
    }

    public void pause() {
        if (isRunning()) {
            mTimeOffset = getCurrentTime();
        }
        mPaused = true;
    }

    public void resume() {
        if (mStarted && mPaused) {
            mResumeUptime = SystemClock.uptimeMillis();
        }
        mPaused = false;
        postInvalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * Sets the clock to ms. Comments on screen are dropped; waiting ones show when their time
     * comes, or are dropped if it passed by more than a crossing time.
     */
    public void seekTo(long ms) {
        mTimeOffset = ms;
        mResumeUptime = SystemClock.uptimeMillis();
        synchronized (mLock) {
            mShown.clear();
        }
        postInvalidate();
    }

    /**
     * The clock in ms.
     */
    public long getCurrentTime() {
        return isRunning() ? mTimeOffset + SystemClock.uptimeMillis() - mResumeUptime : mTimeOffset;
    }

    private boolean isRunning() {
        return mStarted && !mPaused;
    }

    /**
     * Queues a comment. Ignored before prepare, and, with duplicate merging on, when a comment
     * with the same text is queued or on screen.
     */
    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        synchronized (mLock) {
            if (mDanmakus == null) {
                Log.w(TAG, "addDanmaku ignored before prepare");
                return;
            }
            if (mConfig.duplicateMergingEnabled && isTextHeld(danmaku.text)) {
                return;
            }
            mDanmakus.addItem(danmaku);
        }
        postInvalidate();
    }

    private boolean isTextHeld(String text) {
        if (text == null) {
            return false;
        }
        for (Shown shown : mShown) {
            if (text.equals(shown.danmaku.text)) {
                return true;
            }
        }
        for (BaseDanmaku item : mDanmakus.getCollection()) {
            if (text.equals(item.text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops all comments, queued and on screen.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        clear();
    }

    /**
     * Drops all comments, queued and on screen, and clears the screen.
     */
    public void clear() {
        synchronized (mLock) {
            if (mDanmakus != null) {
                mDanmakus.clear();
            }
            mShown.clear();
        }
        postInvalidate();
    }

    /**
     * Stops the clock and drops comments, settings and callback.
     */
    public void release() {
        mStarted = false;
        mPaused = false;
        mCallback = null;
        mHandler.removeCallbacksAndMessages(null);
        synchronized (mLock) {
            if (mDanmakus != null) {
                mDanmakus.clear();
            }
            mDanmakus = null;
            mShown.clear();
        }
        mConfig = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DanmakuContext config = mConfig;
        if (config == null || !mStarted) {
            return;
        }
        long now = getCurrentTime();
        DrawHandler.Callback callback = mCallback;
        mTimer.update(now);
        if (callback != null) {
            callback.updateTimer(mTimer);
        }
        float factor = config.scrollSpeedFactor > 0 ? config.scrollSpeedFactor : 1.0f;
        long duration = (long) (BASE_DURATION / factor);
        List<BaseDanmaku> entered = new ArrayList<>();
        boolean hasComments;
        synchronized (mLock) {
            if (mDanmakus == null) {
                return;
            }
            // Place comments whose time has come; drop those missed by more than a crossing.
            Iterator<BaseDanmaku> it = mDanmakus.getCollection().iterator();
            while (it.hasNext()) {
                BaseDanmaku item = it.next();
                if (item.getTime() > now) {
                    continue;
                }
                if (now - item.getTime() >= duration) {
                    it.remove();
                    continue;
                }
                int line = findLine(item, config, now, duration);
                if (line >= 0) {
                    it.remove();
                    mShown.add(new Shown(item, line, now));
                    entered.add(item);
                }
            }
            // Draw comments on screen; drop those that have left it.
            Iterator<Shown> shownIt = mShown.iterator();
            while (shownIt.hasNext()) {
                Shown shown = shownIt.next();
                long elapsed = now - shown.startTime;
                if (elapsed >= duration) {
                    shownIt.remove();
                    continue;
                }
                drawDanmaku(canvas, shown, config, xOf(shown, config, elapsed, duration));
            }
            hasComments = !mShown.isEmpty() || !mDanmakus.getCollection().isEmpty();
        }
        if (callback != null) {
            for (BaseDanmaku item : entered) {
                callback.danmakuShown(item);
            }
            if (mHadComments && !hasComments) {
                callback.drawingFinished();
            }
        }
        mHadComments = hasComments;
        if (hasComments && isRunning()) {
            postInvalidateOnAnimation();
        }
    }

    private void applyPaint(BaseDanmaku item, DanmakuContext config) {
        mPaint.setTextSize(item.textSize * config.scaleTextSize);
        mPaint.getFontMetrics(mFontMetrics);
    }

    private float lineHeight(BaseDanmaku item, DanmakuContext config) {
        applyPaint(item, config);
        return mFontMetrics.descent - mFontMetrics.ascent + 2 * item.padding + config.danmakuMargin;
    }

    private float widthOf(BaseDanmaku item, DanmakuContext config) {
        applyPaint(item, config);
        return (item.text == null ? 0 : mPaint.measureText(item.text)) + 2 * item.padding;
    }

    private float xOf(Shown shown, DanmakuContext config, long elapsed, long duration) {
        float width = widthOf(shown.danmaku, config);
        return getWidth() - elapsed * (getWidth() + width) / (float) duration;
    }

    /**
     * The line a comment entering now takes, or -1 to wait. A line is free once the tail of its
     * last comment is on screen. With no free line and overlapping allowed (or priority above 0)
     * the line with the most room is taken.
     */
    private int findLine(BaseDanmaku item, DanmakuContext config, long now, long duration) {
        float lineHeight = lineHeight(item, config);
        int lines = lineHeight > 0 ? (int) (getHeight() / lineHeight) : 0;
        Integer max = config.maximumLines.get(item.type);
        if (max != null && max > 0 && max < lines) {
            lines = max;
        }
        if (lines <= 0) {
            return -1;
        }
        // Right edge of the rearmost comment on each line.
        float[] tails = new float[lines];
        for (int i = 0; i < lines; i++) {
            tails[i] = Float.NEGATIVE_INFINITY;
        }
        for (Shown shown : mShown) {
            if (shown.line < lines) {
                float tail = xOf(shown, config, now - shown.startTime, duration) + widthOf(shown.danmaku, config);
                tails[shown.line] = Math.max(tails[shown.line], tail);
            }
        }
        int best = 0;
        for (int i = 0; i < lines; i++) {
            if (tails[i] <= getWidth()) {
                return i;
            }
            if (tails[i] < tails[best]) {
                best = i;
            }
        }
        Boolean prevent = config.overlappingPrevented.get(item.type);
        return (prevent != null && prevent) && item.priority <= 0 ? -1 : best;
    }

    private void drawDanmaku(Canvas canvas, Shown shown, DanmakuContext config, float x) {
        BaseDanmaku item = shown.danmaku;
        float top = shown.line * lineHeight(item, config);
        float width = widthOf(item, config);
        // lineHeight/widthOf leave the paint set to this item's text size.
        float textHeight = mFontMetrics.descent - mFontMetrics.ascent;
        if (Color.alpha(item.borderColor) != 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(item.borderColor);
            mPaint.clearShadowLayer();
            canvas.drawRect(x, top, x + width, top + textHeight + 2 * item.padding, mPaint);
        }
        if (item.text == null) {
            return;
        }
        float baseline = top + item.padding - mFontMetrics.ascent;
        float textX = x + item.padding;
        if (config.danmakuStyle == DanmakuContext.DANMAKU_STYLE_STROKEN && config.danmakuStyleValue > 0) {
            mPaint.clearShadowLayer();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(config.danmakuStyleValue);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(item.text, textX, baseline, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (config.danmakuStyle == DanmakuContext.DANMAKU_STYLE_SHADOW && config.danmakuStyleValue > 0) {
            mPaint.setShadowLayer(config.danmakuStyleValue, 0, 0, Color.BLACK);
        } else {
            mPaint.clearShadowLayer();
        }
        mPaint.setColor(item.textColor);
        canvas.drawText(item.text, textX, baseline, mPaint);
    }
}
