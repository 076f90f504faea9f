// Stand-in for the danmaku (scrolling comment overlay) library (com.hpplay.danmaku), which no registry serves.
package com.hpplay.danmaku.danmaku.model.android;

import com.hpplay.danmaku.danmaku.model.BaseDanmaku;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Display settings shared by a danmaku view and its parser, plus the factory for new items.
 * Setters return this so they can be chained.
 */
public class DanmakuContext {
    /** Text drawn with a dark shadow; the style value is the shadow radius in px. */
    public static final int DANMAKU_STYLE_SHADOW = 0;
    /** Text drawn with a dark outline; the style value is the outline width in px. */
    public static final int DANMAKU_STYLE_STROKEN = 1;

    private static final Comparator<BaseDanmaku> TIME_COMPARATOR = new Comparator<BaseDanmaku>() {
        @Override
        public int compare(BaseDanmaku a, BaseDanmaku b) {
            return Long.compare(a.getTime(), b.getTime());
        }
    };

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    public int danmakuStyle = DANMAKU_STYLE_SHADOW;
    public float danmakuStyleValue = 0;
    public boolean duplicateMergingEnabled = false;
    /** Scrolling speed; 1 crosses the screen in the view's base time, 2 in half of it. */
    public float scrollSpeedFactor = 1.0f;
    public float scaleTextSize = 1.0f;
    /** Vertical space in px between two lines. */
    public int danmakuMargin = 0;
    /** Line cap per item type; a missing or non-positive entry means as many as fit. */
    public final Map<Integer, Integer> maximumLines = new HashMap<>();
    /** Per item type: true keeps new items off lines where they would overlap others. */
    public final Map<Integer, Boolean> overlappingPrevented = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * style is DANMAKU_STYLE_SHADOW or DANMAKU_STYLE_STROKEN; any other draws plain text. The
     * first value is the style's size.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        danmakuStyleValue = values != null && values.length > 0 ? values[0] : 0;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines.clear();
        if (pairs != null) {
            maximumLines.putAll(pairs);
        }
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingPrevented.clear();
        if (pairs != null) {
            overlappingPrevented.putAll(pairs);
        }
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }

    /**
     * Orders items by time.
     */
    public Comparator<BaseDanmaku> getBaseComparator() {
        return TIME_COMPARATOR;
    }

    /**
     * Creates items of the types a view can draw.
     */
    public static class DanmakuFactory {

        /**
         * A new item of the given type, or null for a type that cannot be drawn (only
         * TYPE_SCROLL_RL can).
         */
        public BaseDanmaku createDanmaku(int type) {
            if (type != BaseDanmaku.TYPE_SCROLL_RL) {
                return null;
            }
            return new BaseDanmaku(type);
        }
    }
}
