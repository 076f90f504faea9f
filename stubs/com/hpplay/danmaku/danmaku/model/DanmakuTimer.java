// Stand-in for the danmaku (scrolling comment overlay) library (com.hpplay.danmaku), which no registry serves.
package com.hpplay.danmaku.danmaku.model;

/**
 * The drawing clock of a danmaku view, in ms.
 */
public class DanmakuTimer {
    public long currMillisecond;

    public void update(long curr) {
        currMillisecond = curr;
    }
}
