// Stand-in for the danmaku (scrolling comment overlay) library (com.hpplay.danmaku), which no registry serves.
package com.hpplay.danmaku.danmaku.parser;

import android.content.res.Resources;

import com.hpplay.danmaku.danmaku.model.IDanmakus;
import com.hpplay.danmaku.danmaku.model.android.DanmakuContext;

/**
 * Source of the initial comments of a danmaku view. Subclasses build them in parse, which may
 * read the settings in mContext.
 */
public abstract class BaseDanmakuParser {
    protected DanmakuContext mContext;
    private final Displayer mDisp = new Displayer(Resources.getSystem().getDisplayMetrics().density);

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    public Displayer getDisplayer() {
        return mDisp;
    }

    /**
     * Parses the comments; called by the view on prepare, after setConfig.
     */
    public IDanmakus getDanmakus() {
        return parse();
    }

    protected abstract IDanmakus parse();

    /**
     * Properties of the screen the comments are drawn on.
     */
    public static class Displayer {
        private final float mDensity;

        public Displayer(float density) {
            mDensity = density;
        }

        public float getDensity() {
            return mDensity;
        }
    }
}
