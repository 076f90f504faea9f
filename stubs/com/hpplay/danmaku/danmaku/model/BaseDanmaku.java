// Stand-in for the danmaku (scrolling comment overlay) library (com.hpplay.danmaku), which no registry serves.
package com.hpplay.danmaku.danmaku.model;

/**
 * One comment: its text, look and the time (in ms of the view's clock) it enters the screen.
 */
public class BaseDanmaku {
    /** Scrolls from the right edge to the left one. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays fixed at the top. */
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    public String text;
    /** Space in px between the text and its border. */
    public int padding;
    /** 0 for normal items; above 0 the item is shown even where it overlaps others. */
    public int priority;
    /** Marks a live comment; kept for the caller, drawing does not depend on it. */
    public boolean isLive;
    public float textSize;
    public int textColor;
    /** Colour of a frame around the text; fully transparent draws none. */
    public int borderColor;
    private long mTime;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }
}
