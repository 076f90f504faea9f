/*
 * Turns and resizes a video SurfaceView when a broadcast reports an orientation change. The
 * constructor registers the receiver and release unregisters it. setTargetView and setMediaPlayer
 * must be called first, because sizing reads the player's video size and casts the target view to
 * a SurfaceView inside a RelativeLayout. setSizeAndAnimation fits the video into the screen,
 * applies that box as layout margins and size, and then passes a scale relative to 1920x1080 and a
 * 0 or 90 degree turn to HisenseScale, which keeps that scale as the base for setSurfaceViewScale.
 */
package com.hpplay.sdk.sink.custom.rotate.hisense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;

public class HisenseAnimation {
    private final String TAG = "OrientationAnimation";
    private ILelinkPlayer mMediaPlayer;
    private Context mContext;
    private View mTargetView;
    /**
     * Set only after registerReceiver succeeds, so a failed registration leaves release with
     * nothing to unregister.
     */
    private boolean hasRegisted = false;

    private BroadcastReceiver mOrientationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SinkLog.i(TAG, "onReceive " + action);
            // The digit right after the first colon of "jsonValue" is the direction. Example: a
            // value like {"orientation":1} yields 1. Only one character is read. A missing extra
            // or a non-digit there is ignored.
            if ("com.hisense.set_moto_spin".equals(action)) {
                String str_jsonValue = intent.getStringExtra("jsonValue");
                SinkLog.i(TAG, "jsonParam=" + str_jsonValue);
                if (str_jsonValue == null) {
                    return;
                }
                int n = str_jsonValue.indexOf(":");
                // With no colon, indexOf returns -1, so the first character is checked instead. A
                // string that is too short, such as "a:", fails the length test because n + 2 = 3
                // > 2.
                if (n + 2 > str_jsonValue.length() || !Character.isDigit(str_jsonValue.charAt(n + 1))) {
                    return;
                }
                int direction = Integer.valueOf(str_jsonValue.substring(n + 1, n + 2));
                SinkLog.i(TAG, "direction=" + direction);
                //orientation: 1: 表示反转横屏; 0:表示竖屏
                if (direction == 1) {
                    // Flag (2, 2) is applied here directly, so setSizeAndAnimation is called with
                    // false to skip its own flag step. Any other direction is only logged.
                    HisenseHideExploder.setHiFlag(((SurfaceView) mTargetView).getHolder(), 2, 2);
                    setSizeAndAnimation(false);
                }
            } else if ("com.hisense.moto_stop".equals(action)) {

            }
        }
    };

    public HisenseAnimation(Context context) {
        SinkLog.i(TAG, "OrientationAnimation");
        mContext = context;

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hisense.set_moto_spin");
            filter.addAction("com.hisense.moto_stop");
            mContext.registerReceiver(mOrientationReceiver, filter);
            hasRegisted = true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    public void setMediaPlayer(ILelinkPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (mOrientationReceiver != null && hasRegisted) {
            try {
                mContext.unregisterReceiver(mOrientationReceiver);
                mContext = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // Cleared even when unregisterReceiver throws, so a second release skips the
            // unregister. The context is dropped only when the unregister succeeds.
            hasRegisted = false;
        }
    }

    /**
     * Multiplies the requested factors by the stored base scale without saving the result, so
     * repeated calls do not compound. Example: a base of 0.5 and x = 2 apply 1.0, and the base
     * stays 0.5. The angle follows the current orientation: 0 in landscape and 90 otherwise.
     */
    public void setSurfaceViewScale(double x, double y) {
        Log.i(TAG, "setSurfaceViewScale getScaleX=" + HisenseScale.getPreScaleX() +
                ",getScaleY=" + HisenseScale.getPreScaleY());
        Log.i(TAG, "setSurfaceViewScale scaleX=" + x + ",scaleY=" + y);
        HisenseScale.setSurfaceViewRotateAndScale(mTargetView,
                DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE ? 0 : 90,
                x * HisenseScale.getPreScaleX(), y * HisenseScale.getPreScaleY(), false);
    }

    /**
     * Sets flag (1, 1) before the transform and lets setSizeAndAnimation set the final flag
     * afterwards: (2, 2) in landscape or (0, 2) in portrait.
     */
    public void surfaceCreated() {
        HisenseHideExploder.setHiFlag(((SurfaceView) mTargetView).getHolder(), 1, 1);
        setSizeAndAnimation(true);
    }

    public void setSizeAndAnimation(boolean setFlag) {
        SinkLog.i(TAG, "setSizeAndAnimation");
        int mScreenWidth = ScreenUtil.getScreenWidth(mContext);
        int mScreenHeight = ScreenUtil.getScreenHeight(mContext);

        Rect videoViewEdge = getVideoViewSize(mScreenWidth, mScreenHeight);
        setVideoViewSize(videoViewEdge);
        Log.i(TAG, "left = " + videoViewEdge.left + ",top = " + videoViewEdge.top + ", right = " + videoViewEdge.right + ", bottom = " + videoViewEdge.bottom);
        // right and bottom hold the box's width and height, so the factors are the box size over
        // 1920x1080. Example: a 1920x1080 screen with a 1080x1920 video gives a 608x1080 box, so
        // scaleX is about 0.317 and scaleY is 1.
        double scaleX = videoViewEdge.right / 1920d;
        double scaleY = videoViewEdge.bottom / 1080d;
        Log.i(TAG, "scaleX = " + scaleX + ",scaleY = " + scaleY);
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            SinkLog.i(TAG, "setSizeAndAnimation landscape");
            HisenseScale.setSurfaceViewRotateAndScale(mTargetView, 0, scaleX, scaleY);
            if (setFlag) {
                HisenseHideExploder.setHiFlag(((SurfaceView) mTargetView).getHolder(), 2, 2);
            }
        } else {
            SinkLog.i(TAG, "setSizeAndAnimation portrait");
            HisenseScale.setSurfaceViewRotateAndScale(mTargetView, 90, scaleX, scaleY);
            if (setFlag) {
                HisenseHideExploder.setHiFlag(((SurfaceView) mTargetView).getHolder(), 0, 2);
            }
        }

    }

    /**
     * A null rect is ignored. The parent must be a RelativeLayout or the cast fails. left and top
     * are each used as the margin on both opposite sides.
     */
    public void setVideoViewSize(Rect rect) {
        if (null != rect) {
            ViewGroup.LayoutParams params = mTargetView.getLayoutParams();
            RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) params;
            relativeLayout.leftMargin = rect.left;
            relativeLayout.rightMargin = rect.left;

            relativeLayout.topMargin = rect.top;
            relativeLayout.bottomMargin = rect.top;

            // right and bottom carry the view's width and height
            relativeLayout.width = rect.right;
            relativeLayout.height = rect.bottom;
            mTargetView.setLayoutParams(relativeLayout);
        }
    }

    public Rect getVideoViewSize(int mScreenWidth, int mScreenHeight) {
        // The player must be set first. Its current video size is fitted into the given screen
        // size.
        int mVideoWidth = mMediaPlayer.getVideoWidth();
        int mVideoHeight = mMediaPlayer.getVideoHeight();
        Log.i(TAG, "videoWidth=" + mVideoWidth + "videoHeight=" + mVideoHeight);
        Log.i(TAG, "screenWidth=" + mScreenWidth + "mScreenHeight=" + mScreenHeight);
        return getVideoViewSize(mVideoWidth, mVideoHeight, mScreenWidth, mScreenHeight);
    }

    /**
     * Returns the largest box with the video's aspect ratio that fits the device, as left, top,
     * width and height rather than as edges. Example: a 1080x1920 video on 1920x1080 has
     * heightRatio 1.78 over widthRatio 0.56, giving width round(1080*1080/1920) = 608 and left
     * (1920-608)/2 = 656. A 0x0 video yields the full device box.
     */
    public Rect getVideoViewSize(int videoWidth, int videoHeight,
                                 int deviceWidth, int deviceHeight) {
        Rect videoViewEdge = null;
        if (videoWidth == deviceWidth && videoHeight == deviceHeight) {
            videoViewEdge = new Rect(0, 0, deviceWidth, deviceHeight);
        } else {
            double heightRatio = videoHeight / (double) deviceHeight;
            double widthRatio = videoWidth / (double) deviceWidth;
            if (heightRatio > widthRatio) {
                // v-d窄
                int fullWidth = videoHeight != 0 ? (int) Math.round(deviceHeight * videoWidth / (double) videoHeight) : deviceWidth;
                videoViewEdge = new Rect((deviceWidth - fullWidth) / 2, 0,
                        fullWidth, deviceHeight);
            } else {
                // v-d矮
                int fullHeight = videoWidth != 0 ? (int) Math.round(deviceWidth
                        * videoHeight / (double) videoWidth) : deviceHeight;
                videoViewEdge = new Rect(0, (deviceHeight - fullHeight) / 2,
                        deviceWidth, fullHeight);
            }
        }
        return videoViewEdge;
    }

}
