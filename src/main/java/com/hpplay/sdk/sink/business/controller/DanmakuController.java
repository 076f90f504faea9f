/*
 * Overlays scrolling comment text on a host view. The overlay is built lazily inside the root
 * passed to init, on the first addDanmaku or updateProperty call, and is configured through
 * danmakuSettings; the view's prepared callback then starts drawing. Incoming beans are dropped
 * unless their uri equals the one given to setUri, and accepted ones become right-to-left
 * scrolling items. mReady records whether the overlay was built. release clears it together with
 * the root and context, so init must run again before the next item.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.danmaku.controller.DrawHandler;
import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.DanmakuTimer;
import com.hpplay.danmaku.danmaku.model.IDanmakus;
import com.hpplay.danmaku.danmaku.model.android.DanmakuContext;
import com.hpplay.danmaku.danmaku.model.android.Danmakus;
import com.hpplay.danmaku.danmaku.parser.BaseDanmakuParser;
import com.hpplay.danmaku.ui.widget.DanmakuView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class DanmakuController {
    private final String TAG = "DanmakuController";
    /**
     * Reference width for scaling: the factor is screen width / 1920, so a 1280-pixel screen gives
     * about 0.667, an item margin of (int) 26.67 = 26 and top/bottom layout margins of (int) 6.67
     * = 6.
     */
    private final int DESIGN_WIDTH = 1920;
    private String mUri;
    private DanmakuView mDanmakuView;
    private DanmakuContext mDanmakuContext;
    private BaseDanmakuParser mParser;
    /**
     * Line limit for scrolling items; it keeps its last value when a property update carries no
     * positive line count.
     */
    private int mMaxLines = 5;
    private boolean mReady = false;
    private ViewGroup mRoot = null;
    private Context mContext = null;
    private double mScreenPercet;
    private int mDanmakuMagin;

    public DanmakuController() {
        // The parser yields an empty list ordered by the comparator of the parser's own danmaku
        // context, so the view starts with no items and is filled only by addDanmaku.
        mParser = new BaseDanmakuParser() {

            @Override
            protected IDanmakus parse() {
                return new Danmakus(0, false, mContext.getBaseComparator());
            }
        };
    }


    /**
     * Of these callbacks, only prepared has an effect: it starts the view once prepare finishes.
     */
    private DrawHandler.Callback callback = new DrawHandler.Callback() {
        @Override
        public void updateTimer(DanmakuTimer timer) {

        }

        @Override
        public void drawingFinished() {
            SinkLog.i(TAG, "drawingFinished");
        }

        @Override
        public void danmakuShown(BaseDanmaku danmaku) {
            SinkLog.i(TAG, "danmakuShown");
        }

        @Override
        public void prepared() {
            SinkLog.i(TAG, "prepared");
            mDanmakuView.start();
        }
    };

    /**
     * With a null parent nothing is created and mDanmakuView stays null. mDanmakuView and
     * mDanmakuContext must both be assigned before danmakuSettings, because it reads both.
     */
    private void createDanmakuView(ViewGroup parent, Context context) {
        SinkLog.i(TAG, "createDanmakuView ready: " + mReady + " " + parent + " " + context);
        if (parent != null) {
            mDanmakuView = new DanmakuView(context);
            mDanmakuContext = DanmakuContext.create();
            mScreenPercet = ScreenUtil.getScreenWidth(context) / (double) DESIGN_WIDTH;
            mDanmakuMagin = (int) (mScreenPercet * 40);
            danmakuSettings(mMaxLines, 1.2f, 1.2f, mDanmakuMagin);
            mDanmakuView.enableDanmakuDrawingCache(false);
            mDanmakuView.setCallback(callback);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int margin = (int) (mScreenPercet * 10);
            lp.setMargins(0, margin, 0, margin);
            if (parent instanceof AbsPlayerView) {
                // Index childCount - 1 puts the overlay just beneath the last child, so that child
                // stays drawn above the comments.
                parent.addView(mDanmakuView, parent.getChildCount() - 1, lp);
            } else {
                parent.addView(mDanmakuView, lp);
            }
            SinkLog.i(TAG, parent.getChildCount() + "");
        }
    }

    /**
     * Every call first removes all current items. If the view already has a config from an earlier
     * prepare, it is updated in place. Otherwise the settings go into mDanmakuContext and the view
     * is prepared with it, which is the first-time path taken from createDanmakuView. The line
     * limit applies only to right-to-left scrolling items, while overlap prevention covers both
     * scrolling and top-fixed items.
     */
    public void danmakuSettings(int maxLines, float mSpeed, float fontSize, int margin) {
        int maxLine = maxLines;
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLine);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        SinkLog.i(TAG, "danmakuSettings clear change");
        mDanmakuView.removeAllDanmakus(false);
        if (mDanmakuView.getConfig() != null) {
            SinkLog.i(TAG, "danmakuSettings mDanmakuView.getConfig() not null ");
            mDanmakuView.getConfig().setDanmakuStyle(0, 3)
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(mSpeed)
                    .setScaleTextSize(fontSize)
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(margin);
        } else {
            mDanmakuContext.setDanmakuStyle(0, 3)
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(mSpeed)
                    .setScaleTextSize(fontSize)
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(margin);
            SinkLog.i(TAG, "danmakuSettings mDanmakuView.getConfig() is null ");
            mDanmakuView.prepare(mParser, mDanmakuContext);
        }
    }

    public void init(ViewGroup root, Context context) {
        mRoot = root;
        mContext = context;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    /**
     * The uri check runs only after the overlay has been created, so even a rejected bean triggers
     * creation.
     */
    public void addDanmaku(DanmakuBean danmakuBean) {
        SinkLog.i(TAG, "addDanmaku danmakuBean: " + danmakuBean + " ready: " + mReady);
        if (!mReady) {
            createDanmakuView(mRoot, mContext);
            mReady = true;
        }
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null || !TextUtils.equals(mUri, danmakuBean.uri)) {
            return;
        }
        try {
            // If decoding fails, the exception is logged and the text is left as the factory
            // created it.
            danmaku.text = URLDecoder.decode(danmakuBean.content, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            SinkLog.w(TAG, e);
        }
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        // An explicit displayTime is used only when immShow is false and the time is nonzero.
        // Otherwise the item appears 200 ms past the view's current time, for example at 10200
        // when the current time is 10000.
        danmaku.setTime(!danmakuBean.immShow && danmakuBean.displayTime != 0 ? danmakuBean.displayTime : mDanmakuView.getCurrentTime() + 200);
        // A non-positive fontSize falls back to 25 times the display density, so a density of 2
        // gives 50.
        danmaku.textSize = danmakuBean.fontSize > 0 ? danmakuBean.fontSize : (25 * mParser.getDisplayer().getDensity());
        int fontColor = 0;
        if (!TextUtils.isEmpty(danmakuBean.fontColor)) {
            try {
                fontColor = Color.parseColor(danmakuBean.fontColor);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // Both an empty or unparsable colour and a colour that parses to 0 (fully transparent
        // black) end up white.
        danmaku.textColor = fontColor != 0 ? fontColor : Color.WHITE;
        danmaku.borderColor = Color.TRANSPARENT;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * A switch-off pauses and hides the overlay, then returns without touching the settings. A
     * switch-on while hidden resumes and shows it. Any call that passes this check reapplies the
     * settings with a fixed 1.2 text scale, which also clears the items currently on screen.
     */
    public void updateProperty(DanmakuPropertyBean danmakuPropertyBean) {
        SinkLog.i(TAG, "updateProperty " + danmakuPropertyBean);
        if (danmakuPropertyBean == null) {
            return;
        }

        if (!mReady) {
            createDanmakuView(mRoot, mContext);
            mReady = true;
        }

        if (!mDanmakuView.isShown() && danmakuPropertyBean.swch) {
            resume();
            show();
        } else if (!danmakuPropertyBean.swch) {
            pause();
            hide();
            return;
        }
        if (danmakuPropertyBean.lines > 0) {
            mMaxLines = danmakuPropertyBean.lines;
        }
        danmakuSettings(mMaxLines, danmakuPropertyBean.speed, 1.2f, mDanmakuMagin);
    }

    public void hide() {
        if (mDanmakuView != null) {
            SinkLog.i(TAG, "hide danmaku");
            mDanmakuView.hide();
        }
    }

    public void show() {
        if (mDanmakuView != null) {
            SinkLog.i(TAG, "show danmaku");
            mDanmakuView.show();
        }
    }

    public void pause() {
        if (mDanmakuView != null) {
            SinkLog.i(TAG, "pause danmaku");
            mDanmakuView.pause();
        }
    }

    /**
     * Unlike the other controls, resume also requires mReady, so it does nothing after release.
     */
    public void resume() {
        if (mDanmakuView != null && mReady) {
            SinkLog.i(TAG, "resume danmaku ready: " + mReady);
            mDanmakuView.resume();
        }
    }

    public void seekTo(long position) {
        if (mDanmakuView != null) {
            SinkLog.i(TAG, "seekTo danmaku");
            mDanmakuView.seekTo(position);
        }
    }

    /**
     * State is reset at once, but the view is cleared and released later on an AsyncManager task.
     */
    public void release() {
        SinkLog.i(TAG, "release danmaku");
        mReady = false;
        mRoot = null;
        mContext = null;
        if (mDanmakuView != null) {
            final DanmakuView view = mDanmakuView;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        view.clear();
                        view.release();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    // The field is nulled only if it still holds the view being released, so a
                    // view created after release started is kept.
                    if (mDanmakuView == view) {
                        mDanmakuView = null;
                    }
                }
            };
            AsyncManager.getInstance().exeRunnable(runnable, null);
        }
    }
}
