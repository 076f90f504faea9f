/*
 * Animates a view to a rotation angle while scaling it and shifting it horizontally so that turned
 * content fits the device screen. setDisplaySize records the content size, rotate derives the
 * scale and shift from that size and the screen size in Utils, and objAnimate runs all the
 * property changes together starting from the view's current values. A target view must be set
 * before rotate is called, otherwise nothing is animated.
 */
package com.hpplay.sdk.sink.custom.rotate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class UsbAnimation {

    private final static String TAG = "UsbAnimation";
    private View mTargetView;
    private Context mContext;
    private double mDisplayWidth;
    private double mDisplayHeight;
    private double mDeviceWidth;
    private double mDeviceHeight;


    public UsbAnimation(Context context) {
        mContext = context;
    }

    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    /**
     * Normalizes to portrait, so the longer side becomes the height. Example: (1920, 1080) stores
     * height 1920 and width 1080.
     */
    public void setDisplaySize(float width, float height) {
        mDisplayHeight = Math.max(width, height);
        mDisplayWidth = Math.min(width, height);
    }


    /**
     * Returns {scaleX, scaleY, translationX}. Only angles that are not a multiple of 180 change
     * the scale, while the shift is computed for every angle. Example: screen 1920x1080 and
     * content 1000x2000 give deviceRate 1.78, which is below rate 2, so the scale is 1920/2000 =
     * 0.96 and the shift is (1920-1000)/2 = 460.
     */
    private double[] getScale(int rotate) {
        // The screen is normalized to landscape, with the longer side as width, and it is read
        // again on every call.
        mDeviceWidth = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        mDeviceHeight = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);

        double mPreScaleX = 1.0;
        double mPreScaleY = 1.0;
        double targetX = 0;
        double deviceRate = mDeviceWidth / mDeviceHeight;
        double rate = mDisplayHeight / mDisplayWidth;
        targetX = (mDeviceWidth - mDisplayWidth) / 2;

        if (rotate % 180 != 0) {
            if (deviceRate < rate) {
                double ratio = mDeviceWidth / mDisplayHeight;
                mPreScaleX = ratio;
                mPreScaleY = ratio;
            } else {
                double ratio = mDeviceHeight / mDisplayWidth;
                mPreScaleX = ratio;
                mPreScaleY = ratio;
            }
        }

        return new double[]{mPreScaleX, mPreScaleY, targetX};
    }

    /**
     * rotate is the absolute target angle in degrees, not an increment, and it is passed straight
     * through as the rotation property.
     */
    public void rotate(int rotate, long duration) {
        SinkLog.i(TAG, "rotate " + rotate);
        double[] scale;
        if (rotate % 2 == 0) {
            scale = getScale(rotate);
        } else {
            scale = getScale(rotate);
        }

        double scaleX = scale[0];
        double scaleY = scale[1];

        double targetX = scale[2];
        objAnimate(duration, rotate, scaleX, scaleY, targetX);
    }

    /**
     * 属性动画实现
     */
    private void objAnimate(long duration, double targetRotate, double targetScaleX, double targetScaleY,
                            double targetX) {
        // Each animator starts from the view's current property value, so a call made in the
        // middle of an animation continues from where the view is instead of jumping.
        if (mTargetView != null) {
            mTargetView.clearAnimation();
            AnimatorSet animatorSet = new AnimatorSet();  //组合动画
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(mTargetView, "rotation", mTargetView.getRotation(),
                    (float) targetRotate);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mTargetView, "scaleX", mTargetView.getScaleX(),
                    (float) targetScaleX);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mTargetView, "scaleY", mTargetView.getScaleY(),
                    (float) targetScaleY);
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(mTargetView, "translationX", mTargetView.getTranslationX(),
                    (float) targetX);
            animatorSet.playTogether(rotationAnimator, scaleXAnimator, scaleYAnimator, translationXAnimator);
            animatorSet.setDuration(duration);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }
}
