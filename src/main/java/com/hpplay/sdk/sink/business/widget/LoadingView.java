/*
 * Builds a centered loading overlay for the player: a progress widget from
 * Custom.getCircleProgress, a title, a source-info line, a content tip and a network speed line,
 * all sized and placed in screen-relative units. show() fills or hides each text, attaches the
 * view to the parent given by setParent() and starts two Handler loops. One loop redraws the
 * progress widget every 100 ms after a 500 ms start delay. The other samples the device-wide
 * received byte counter and prints the rate as KB/S. dismiss() stops both loops, detaches the view
 * and clears the byte baseline, while updateConfig() places the title and progress widget at
 * construction and again on each configuration change.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.math.BigDecimal;

/**
 * 加载动画
 */

public class LoadingView extends RelativeLayout {
    private static final String TAG = "LoadingView";
    private Context mContext;
    private View mProgressView;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mSpeedView;
    private TextView mSourceInfoTextView;
    private ViewGroup mParent;
    /**
     * Layout variant from the caller: 0 raises the title, and outside the MEDIA_CONTROLLER_MI mode
     * 1 swaps the square progress widget for a wide bar; other values use the square.
     */
    private int mType;
    /**
     * Total received byte counter at the previous speed sample; 0 means no baseline yet, which
     * getNetSpeed() treats specially.
     */
    private long mPreRxBytes = 0;
    /**
     * Interval in ms that the next speed sample divides by: 100 for the first tick after
     * startCalculateNetSpeed(), 1000 for every tick after that.
     */
    private int mNetSpace = 0;
    private int mProgessSpace = 0;
    /**
     * Bound to the looper of the thread that builds the view; both timer runnables post to it, so
     * their callbacks run on that thread.
     */
    private Handler mHandler = new Handler();

    public LoadingView(Context context, int type) {
        super(context);
        SinkLog.i(TAG, "LoadingView");
        mContext = context;
        mType = type;
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Added first with no layout params; updateConfig() below gives it its size and position.
        mProgressView = Custom.getCircleProgress(mContext, type);
        mProgressView.setId(Utils.generateViewId());
        mProgressView.setBackgroundColor(Color.TRANSPARENT);
        addView(mProgressView);


        mTitleView = new TextView(mContext);
        mTitleView.setId(Utils.generateViewId());
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setMaxEms(16);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setMaxLines(1);
        // Caps the title at half the screen width, so longer titles end in an ellipsis on a single
        // line.
        mTitleView.setMaxWidth(Utils.getScreenWidth(mContext) / 2);
        RelativeLayout.LayoutParams titleParams = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Type 0 puts the title 350 relative units from the top and every other type 450;
        // updateConfig() reuses the same values in landscape.
        int topMarginValue = 450;
        if (type == 0) {
            topMarginValue = 350;
        }
        titleParams.topMargin = Utils.getRelativeWidth(topMarginValue);
        addView(mTitleView, titleParams);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(50));

        mSourceInfoTextView = new TextView(mContext);
        mSourceInfoTextView.setTextColor(Color.WHITE);
        mSourceInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        RelativeLayout.LayoutParams sourceInfoParams = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Source info sits 55 units above the title margin, e.g. 295 for type 0 and 395 otherwise;
        // updateConfig() does not move it.
        sourceInfoParams.topMargin = Utils.getRelativeWidth(topMarginValue - 55);
        sourceInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mSourceInfoTextView, sourceInfoParams);

        //根据是否横屏或者竖屏变化位置
        updateConfig();


        // Content tip below the progress widget; it starts hidden with a default tip, and show()
        // replaces that text or hides it again.
        mContentView = new TextView(mContext);
        mContentView.setId(Utils.generateViewId());
        mContentView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams settingTipParams = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingTipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        settingTipParams.addRule(RelativeLayout.BELOW, mProgressView.getId());
        settingTipParams.topMargin = Utils.getRelativeWidth(20);
        addView(mContentView, settingTipParams);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        mContentView.setText(Resource.getString("player_loading_tip_menu"));
        mContentView.setVisibility(View.GONE);

        // Speed line hangs 10 units below the content tip; it is emptied at each start and filled
        // by mSpeedRunnable.
        mSpeedView = new TextView(mContext);
        mSpeedView.setId(Utils.generateViewId());
        mSpeedView.setTextColor(Color.WHITE);
        mSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        RelativeLayout.LayoutParams speedParams = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        speedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        speedParams.addRule(RelativeLayout.BELOW, mContentView.getId());
        speedParams.topMargin = Utils.getRelativeWidth(10);
        addView(mSpeedView, speedParams);
    }

    /**
     * Must be set before show(), which does nothing while no parent is set; dismiss() removes the
     * view from this parent.
     */
    public void setParent(ViewGroup parent) {
        mParent = parent;
    }

    /**
     * 获取网络接收流量
     */
    private long getNetworkRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    /**
     * 获取网络发送流量
     */
    private long getNetworkTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    /**
     * 获取网络速度
     */
    public double getNetSpeed(int space) {
        // Returns the receive rate in KB/s since the previous call, rounded to one decimal; space
        // is the elapsed time in ms, and 0 or less yields 0.0 without touching the baseline.
        double netspeed = 0;
        if (space <= 0) {
            SinkLog.w(TAG, "getNetSpeed invalid space");
            return netspeed;
        }
        long nowRxBytes = getNetworkRxBytes();
        // With no baseline the current total becomes it, so the sample reads 0.0 instead of the
        // whole counter.
        if (mPreRxBytes == 0) {
            mPreRxBytes = nowRxBytes;
        }
        long recvBytes = nowRxBytes - mPreRxBytes;
        // Each call advances the baseline, so an extra call between timer ticks shortens the span
        // the next tick measures.
        mPreRxBytes = nowRxBytes;
        // Bytes to KB, divided by seconds: 204800 bytes with space 1000 gives 200.0, and 10240
        // bytes with space 100 gives 100.0.
        netspeed = (double) recvBytes / 1024 / (space / 1000.0);
        BigDecimal b;
        try {
            b = BigDecimal.valueOf(netspeed);
            // HALF_UP to one place, e.g. 12.35 becomes 12.4; any exception here makes the result
            // 0.
            netspeed = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            netspeed = 0;
        }
        return netspeed;
    }

    /**
     * 计算网速定时器，1000毫秒执行一次
     */
    private Runnable mSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            // The first tick runs 100 ms after start with mNetSpace still 100, so the first shown
            // rate covers just those 100 ms.
            if (mSpeedView != null && mNetSpace > 0) {
                mSpeedView.setText(getNetSpeed(mNetSpace) + "KB/S");
            }
            // Later ticks repost every 1000 ms and measure over that second, until
            // stopCalculateNetSpeed() removes the callback.
            mNetSpace = 1000;
            mHandler.postDelayed(this, mNetSpace);
        }
    };
    /**
     * 刷新动画定时器，100毫秒执行一次
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressView != null) {
                mProgressView.invalidate();
            }
            // Keeps invalidating the progress widget every 100 ms so it redraws its animation; the
            // first run waits 500 ms, set by startProgessView().
            mProgessSpace = 100;
            mHandler.postDelayed(this, mProgessSpace);
        }
    };

    private void startProgessView() {
        if (mHandler != null) {
            // Removing before posting keeps a single redraw loop even when show() runs again while
            // the view is visible.
            mHandler.removeCallbacks(mProgressRunnable);
            mProgessSpace = 500;
            mHandler.postDelayed(mProgressRunnable, mProgessSpace);
        }
    }

    private void stopProgessView() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mProgressRunnable);
        }
    }

    private void startCalculateNetSpeed() {
        // Fresh baseline, so the first rate counts only bytes received after this start.
        mPreRxBytes = getNetworkRxBytes();
        mHandler.removeCallbacks(mSpeedRunnable);
        if (mSpeedView != null) {
            mSpeedView.setText("");
        }
        mNetSpace = 100;
        mHandler.postDelayed(mSpeedRunnable, mNetSpace);
    }

    private void stopCalculateNetSpeed() {
        mHandler.removeCallbacks(mSpeedRunnable);
    }

    public void show() {
        show(null, null);
    }

    public void show(String title, String content) {
        show(title, content, null);
    }

    public void show(String title, String content, String sourceInfo) {
        // Empty or null texts hide their view and clear it, nonempty ones show it; while no parent
        // is set nothing happens, and isShowing stays unchanged.
        SinkLog.i(TAG, "show " + title + " /  " + content + " /  " + sourceInfo);
        if (mParent != null) {
            SinkLog.i(TAG, "show");
            isShowing = true;
            if (TextUtils.isEmpty(title)) {
                mTitleView.setVisibility(GONE);
                mTitleView.setText("");
            } else {
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setText(title);
            }
            if (TextUtils.isEmpty(content)) {
                mContentView.setVisibility(GONE);
                mContentView.setText("");
            } else {
                mContentView.setVisibility(VISIBLE);
                mContentView.setText(content);
            }

            if (TextUtils.isEmpty(sourceInfo)) {
                mSourceInfoTextView.setVisibility(GONE);
                mSourceInfoTextView.setText("");
            } else {
                mSourceInfoTextView.setVisibility(VISIBLE);
                mSourceInfoTextView.setText(sourceInfo);
            }
            // Adds itself only when unattached, so repeated show() calls just refresh the texts
            // and restart both timers.
            if (getParent() == null) {
                mParent.addView(this);
            }
            startCalculateNetSpeed();
            startProgessView();
        }
    }

    public void dismiss() {
        SinkLog.i(TAG, "dismiss");
        // Timers stop before the view is detached, and the byte baseline is cleared for the next
        // show.
        stopCalculateNetSpeed();
        stopProgessView();
        if (getParent() != null) {
            mParent.removeView(this);
        }
        isShowing = false;
        mPreRxBytes = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can change which placement rules apply, so the layout params are rebuilt.
        updateConfig();
    }


    private void updateConfig() {
        if (mContext != null) {
            // Any orientation other than portrait, including undefined or square, takes the
            // landscape layout.
            boolean isLandscape = DeviceUtils.getScreenOrientation(mContext) != Configuration.ORIENTATION_PORTRAIT;
            // Fresh params replace the constructor's: in landscape the title keeps its fixed top
            // margin, in portrait it sits 5 units above the progress widget.
            RelativeLayout.LayoutParams titleParams = new LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (isLandscape) {
                int topMarginValue = 450;
                if (mType == 0) {
                    topMarginValue = 350;
                }
                titleParams.topMargin = Utils.getRelativeWidth(topMarginValue);
            } else {
                titleParams.addRule(RelativeLayout.ABOVE, mProgressView.getId());
                titleParams.bottomMargin = Utils.getRelativeWidth(5);
            }
            mTitleView.setLayoutParams(titleParams);

            // In this mode the progress widget is always a 110-unit square, centered horizontally,
            // its top margin half of the screen height minus 250 units, whatever the type or
            // orientation.
            if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI) {
                RelativeLayout.LayoutParams progressParams = new LayoutParams(
                        Utils.getRelativeWidth(110), Utils.getRelativeWidth(110));
                progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                progressParams.topMargin = (Utils.SCREEN_HEIGHT - Utils.getRelativeWidth(250)) / 2;
                mProgressView.setLayoutParams(progressParams);
            } else {
                // Type 1 uses a 1080 by 40 bar, 520 units from the top in landscape and vertically
                // centered in portrait; other types use the 110-unit square, placed as above in
                // landscape and centered in portrait.
                switch (mType) {
                    case 1:
                        LayoutParams shineParams = new LayoutParams(
                                Utils.getRelativeWidth(1080), Utils.getRelativeWidth(40));
                        shineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        if (isLandscape) {
                            shineParams.topMargin = Utils.getRelativeWidth(520);
                        } else {
//                        竖屏开始
                            shineParams.addRule(RelativeLayout.CENTER_VERTICAL);
//                        竖屏结束
                        }
                        mProgressView.setLayoutParams(shineParams);
                        break;
                    default:
                        RelativeLayout.LayoutParams pParams = new LayoutParams(
                                Utils.getRelativeWidth(110), Utils.getRelativeWidth(110));
                        pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        if (isLandscape) {
                            pParams.topMargin = (Utils.SCREEN_HEIGHT - Utils.getRelativeWidth(250)) / 2;
                        } else {
//                        竖屏开始
                            pParams.addRule(RelativeLayout.CENTER_VERTICAL);
//                        竖屏结束
                        }
                        mProgressView.setLayoutParams(pParams);
                        break;
                }
            }
        }
    }

    /**
     * Set by show() only when a parent exists, and cleared by dismiss().
     */
    private boolean isShowing = false;

    public boolean isShowing() {
        return isShowing;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getContentView() {
        return mContentView;
    }
}
