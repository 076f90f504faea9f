// Stand-in for the danmaku (scrolling comment overlay) library (com.hpplay.danmaku), which no registry serves.
package com.hpplay.danmaku.controller;

import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.DanmakuTimer;

/**
 * Holds the callback through which a danmaku view reports its drawing progress.
 */
public class DrawHandler {

    /**
     * Called on the main thread: prepared once after prepare, updateTimer on every frame,
     * danmakuShown when an item enters the screen and drawingFinished when the last item left.
     */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
