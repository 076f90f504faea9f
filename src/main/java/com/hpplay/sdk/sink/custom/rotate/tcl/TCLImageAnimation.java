/*
 * Scales and rotates the target view, and turns the shared loading view along with it. Call
 * setLandscape and then setDisplaySize first: setDisplaySize picks the device width and height
 * from the landscape flag, and rotateByRotation does nothing while the display size is not
 * positive. A rotation works out a target scale from the display, device and phone sizes through
 * calculateScale. It then either sets rotation and scale at once, or animates them together in an
 * AnimatorSet whose start listener reports the angle and direction through setRotationInfo. bigger
 * and smaller step the current scale by five percent within fixed bounds.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 图片的动画放在这里，大小，旋转，放大缩小
 **/
public class TCLImageAnimation extends AbstractRotateAnimation {
    private final static String TAG = "ImageAnimation2";
    /**
     * 旋转方向
     */
    public final static int ROTATE_LEFT = -90;
    public final static int ROTATE_RIGHT = 90;
    private final static double MAX_SCALE_MULTIPLE = 5;//放大最大倍数
    private final static double MIN_SCALE_MULTIPLE = 0.1f;//缩小最小倍数
    /**
     * 0.05f widened to double is not exactly 0.05, so repeated steps drift slightly; one step from
     * 1.0 gives about 1.05.
     */
    private final static double SCALE_STEP = 0.05f;//放大/缩小倍数
    private View mTargetView;//执行动画的view

    private AnimatorSet mAnimatorSet;

    private OutParameters mPlayInfo;

    /**
     * Values of zero or below mean unset. initPhoneSize then fills them from the display size,
     * with the smaller side as width, and keeps them on later calls.
     */
    private double sPhoneWidth = -1;//产品实际尺寸
    private double sPhoneHeight = -1;

    /**
     * Screen size arranged by the landscape flag at the time of setDisplaySize: the longer side is
     * the width in landscape and the shorter side in portrait.
     */
    private double mDeviceWidth;
    private double mDeviceHeight;

    /**
     * Source width and height as given to setDisplaySize; both must be positive before any
     * rotation is computed.
     */
    private double mDisplayWidth;
    private double mDisplayHeight;

    private double sOffsetScaleY = 1.0;

    /**
     * Defaults to true, so until setLandscape(false) is called all sizing follows the landscape
     * path.
     */
    private boolean isLandscape = true;

    private Context mContext;

    private MediaControllerAnimation mControllerAnimation;
    private LogoAnimation mLogoAnimation;
    private TCLLoadingAnimation mLoadingAnimation;

    public TCLImageAnimation(Context context) {
        this.mContext = context;
        mLogoAnimation = new LogoAnimation();
        mControllerAnimation = new MediaControllerAnimation();
        mLoadingAnimation = new TCLLoadingAnimation();
    }

    public void setTargetView(View target) {
        this.mTargetView = target;
    }

    /**
     * 传的是视频原始的宽高
     */
    public void setDisplaySize(double dw, double dh) {
        mDisplayWidth = dw;
        mDisplayHeight = dh;
        SinkLog.i(TAG, "setDisplaySize ds:" + mDisplayWidth + "/" + mDisplayHeight);
        // Example: a 1080x1920 screen gives device 1920x1080 in landscape and 1080x1920 in
        // portrait, whichever order the screen reports its sides in.
        if (!isLandscape()) {
            mDeviceWidth = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            mDeviceHeight = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize portrait sw/sh:" + mDeviceWidth + "/" + mDeviceHeight);
        } else {
            mDeviceWidth = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            mDeviceHeight = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "setDisplaySize not portrait " + mDeviceWidth + "/" + mDeviceHeight);
        }
    }

    /**
     * 播放横屏的视频大小
     */
    public void scale(double scale) {
        // Needs setTargetView to have been called; applies one factor to both axes and reports it
        // through setRotationInfo.
        mTargetView.setScaleX((float) scale);
        mTargetView.setScaleY((float) scale);

        setRotationInfo(scale, scale);
    }

    /**
     * 放大
     */
    public void bigger() {
        if (mTargetView != null) {
            // Each step multiplies the current scale by about 1.05, so 1.0 becomes 1.05, while 4.9
            // would become about 5.14, which is over the limit of 5 and leaves the view unchanged.
            double xScale = mTargetView.getScaleX() * (1 + SCALE_STEP);
            double yScale = mTargetView.getScaleY() * (1 + SCALE_STEP);
            if (xScale > MAX_SCALE_MULTIPLE || yScale > MAX_SCALE_MULTIPLE) {
                //放大倍数限制
                return;
            }
            mTargetView.setScaleX((float) xScale);
            mTargetView.setScaleY((float) yScale);

            setRotationInfo(xScale, yScale);
        }
    }

    /**
     * 缩小
     */
    public void smaller() {
        if (mTargetView != null) {
            double xScale = mTargetView.getScaleX() * (1 - SCALE_STEP);
            double yScale = mTargetView.getScaleY() * (1 - SCALE_STEP);
            // A step that would take an axis down to the minimum of 0.1 is dropped; for example
            // 0.105 would become about 0.0998, so the view keeps 0.105.
            if (xScale <= MIN_SCALE_MULTIPLE || yScale < MIN_SCALE_MULTIPLE) {
                //缩小倍数限制
                return;
            }

            mTargetView.setScaleX((float) xScale);
            mTargetView.setScaleY((float) yScale);
            setRotationInfo(xScale, yScale);
        }
    }

    /**
     * Ratio of the display aspect to the phone aspect. With no phone size yet, the phone takes the
     * display's own sides sorted, so a portrait 1080x1920 display gives 1.0 and a landscape
     * 1920x1080 display gives (1920/1080)/(1080/1920), about 3.16. Returns 1.0 while the phone
     * size is not positive.
     */
    public double getScaleOffset(OutParameters outParameters) {
        initPhoneSize(outParameters);
        double scaleOffsetX = 1.0;
        if (!(sPhoneWidth <= 0 || sPhoneHeight <= 0)) {
            SinkLog.i(TAG, "getScaleOffset " + mDisplayWidth + "/" + mDisplayHeight + "   " + sPhoneWidth + "/" + sPhoneHeight);
            scaleOffsetX = mDisplayWidth / mDisplayHeight / (sPhoneWidth / sPhoneHeight);
        }
        return scaleOffsetX;
    }

    private double[] getScale(int rotate) {
        SinkLog.i(TAG, "getScale " + rotate + "  display:" + mDisplayWidth + "/" + mDisplayHeight
                + "  devices:" + mDeviceWidth + "/" + mDeviceHeight + "  phone:" + sPhoneWidth + "/" + sPhoneHeight);
        // Orientation is read at call time, so a setLandscape between setDisplaySize and rotate
        // changes this branch but not the device size already stored.
        return !isLandscape() ? getPortraitScale(rotate) : getLandScapeScale(rotate);
    }

    private double[] getLandScapeScale(int rotate) {
        double scaleX;
        double scaleY;
        // Default horizontal offset centres the unscaled display on the device width.
        double targetX = (mDeviceWidth - mDisplayWidth) / 2;
        // Integer division makes 90, -90, 270 and -270 count as quarter turns and 0, 180 and 360
        // not; only quarter turns recompute the offset for the scaled width.
        if ((Math.abs(rotate) / 90) % 2 == 1) {
            //横竖屏切换
            double[] data = calculateScale((int) mDisplayWidth, (int) mDisplayHeight, 90, true, (int) mDisplayWidth, (int) mDisplayHeight);
            scaleX = data[0];
            scaleY = data[1];
            targetX = (mDeviceWidth - mDisplayWidth * scaleX) / 2;
        } else {
            double[] data = calculateScale((int) mDisplayWidth, (int) mDisplayHeight, 90, false, (int) mDisplayWidth, (int) mDisplayHeight);
            scaleX = data[0];
            scaleY = data[1];
        }
        SinkLog.i(TAG, "getLandScapeScale " + scaleX + "/" + scaleY + "/" + targetX);
        return new double[]{scaleX, scaleY, targetX};
    }

    private double[] getPortraitScale(int rotate) {
        double scaleX;
        double scaleY;
        double targetY = (mDeviceHeight - mDisplayHeight) / 2;
        // Phone sides are swapped for a display wider than tall, so they follow the display's
        // shape: with phone 1080x1920 and display 1920x1080, calculateScale gets 1920x1080.
        double realWidth = sPhoneWidth;
        double realHeight = sPhoneHeight;
        if (mDisplayWidth > mDisplayHeight) {
            realWidth = sPhoneHeight;
            realHeight = sPhoneWidth;
        }
        int displayMode = 0;
        // Here 0 and 180 take the isLand2Port path, the reverse of the landscape branch, where
        // quarter turns do.
        if (Math.abs(rotate) / 90 % 2 == 0) {
            //横竖屏切换
            double[] data = calculateScale((int) realWidth, (int) realHeight, 90, true, (int) mDisplayWidth, (int) mDisplayHeight);
            scaleX = data[0];
            scaleY = data[1];
            if ((rotate + 360) % 360 == 0) {
                if (mDisplayWidth < mDisplayHeight) {
                    if (displayMode == 2) {
                        targetY = (scaleY - 1) / 2.0 * mDisplayHeight;
                    } else {
                        targetY = (mDeviceHeight - mDisplayHeight) / 2;
                    }
                } else {
                    targetY = (mDeviceHeight - mDisplayHeight) / 2;
                }
            } else {
                if (mDisplayWidth < mDisplayHeight) {
                    if (displayMode == 2) {
                        targetY = (scaleY - 1) / 2.0 * mDisplayHeight - (mDisplayHeight * scaleY - mDeviceHeight);
                    } else {
                        targetY = (mDeviceHeight - mDisplayHeight) / 2;
                    }
                } else {
                    targetY = (mDeviceHeight - mDisplayHeight) / 2;
                }
            }
        } else {
            double[] data = calculateScale((int) realWidth, (int) realHeight, 90, false, (int) mDisplayWidth, (int) mDisplayHeight);
            scaleX = data[0];
            scaleY = data[1];
        }
        // Only the width factor is corrected by the aspect ratio, the same quotient getScaleOffset
        // returns; for a 1920x1080 display and a 1080x1920 phone it multiplies scaleX by about
        // 3.16.
        double scaleOffsetX = (mDisplayWidth / mDisplayHeight) / (sPhoneWidth / sPhoneHeight);
        SinkLog.i(TAG, "getPortraitScale " + rotate + "   scale:" + scaleX + "/" + scaleY + "/" + targetY + "   offsetX:" + scaleOffsetX);
        return new double[]{scaleX * scaleOffsetX, scaleY, targetY};
    }

    /**
     * With rotate r, each side moves r/90 of the way from the original size to the size
     * BuUtils.convertVideoSize returns. At 90, which every call here passes, the scale is just new
     * size over original, so a return of 960x540 for an original 1920x1080 gives 0.5 and 0.5.
     * mPlayInfo must already be set by rotateByRotation.
     */
    private double[] calculateScale(int calculateWidth, int calculateHeight,
                                    int rotate, boolean isLand2Port,
                                    int orgWidth, int orgHeight) {
        double scaleX;
        double scaleY;
        int[] newSize = BuUtils.convertVideoSize(isLand2Port, calculateWidth, calculateHeight, mPlayInfo);
        SinkLog.i(TAG, "calculateScale newSize:" + newSize[0] + "/" + newSize[1]);
        double stepWidth = (newSize[0] - orgWidth) / 90.0;
        double stepHeight = (newSize[1] - orgHeight) / 90.0;
        double tmpWidth = orgWidth + rotate * stepWidth;
        double tmpHeight = orgHeight + rotate * stepHeight;

        scaleX = tmpWidth / orgWidth;
        scaleY = tmpHeight / orgHeight;
        return new double[]{scaleX, scaleY};
    }

    private void initPhoneSize(OutParameters outParameters) {
        if (sPhoneWidth <= 0 || sPhoneHeight <= 0) {
            sPhoneWidth = Math.min(mDisplayWidth, mDisplayHeight);
            sPhoneHeight = Math.max(mDisplayWidth, mDisplayHeight);
        }
    }


    public void rotate(double angle, long duration, OutParameters outParameters, boolean animate) {
        if (mTargetView == null) {
            SinkLog.i(TAG, "rotate ignore");
            return;
        }
        // The current rotation is truncated toward zero to a multiple of 90, so 135 gives 90 and
        // -135 gives -90, and the new angle is added to that base. animateEnd resets the rotation
        // to 0, so the base is usually 0 unless a non-animated rotation left an angle in place or
        // an animation is still running.
        double start = mTargetView.getRotation();
        start = (int) (mTargetView.getRotation() / 90);
        start = start * 90;
        double target = angle + start;
        SinkLog.i(TAG, "rotate:" + angle + "  start:" + start + "  target:" + target);
        rotateByRotation(target, duration, outParameters, animate);
    }

    public void rotateByRotation(double targetRotation, long duration,
                                 OutParameters outParameters, boolean animate) {
        if (mDisplayWidth <= 0 || mDisplayHeight <= 0) {
            //没有尺寸信息，无法计算缩放值
            SinkLog.i(TAG, "rotateByRotation ignore, invalid display size");
            return;
        }
        // Kept for calculateScale, which passes it to BuUtils.convertVideoSize.
        mPlayInfo = outParameters;
        initPhoneSize(outParameters);
        SinkLog.i(TAG, "rotateByRotation targetRotation:" + targetRotation);
        int localRotate = (int) Math.abs(targetRotation) % 360;
        localRotate = localRotate / 90;
        double scaleX;
        double scaleY;
        double target;

        // The cast truncates a fractional angle; the result holds scaleX, scaleY and a translation
        // offset, in that order.
        double[] scale = getScale((int) targetRotation);
        scaleX = scale[0];
        scaleY = scale[1];
        target = scale[2];
        // The loading view turns to the same absolute angle over the same duration, with animation
        // whatever the animate flag says.
        mLoadingAnimation.rotate(duration, (float) targetRotation);
        if (!isLandscape()) {
            animatePortrait(duration, targetRotation, scaleX, scaleY, target, animate);
        } else {
            animateLandScape(duration, targetRotation, scaleX, scaleY, target, animate);
        }
    }

    private void animateLandScape(long duration, double target, double scaleX,
                                  double scaleY, double translation, boolean animate) {
        // Without animation, rotation and scale are set at once. No listener runs, so
        // setRotationInfo is not called, mLastRotateAngle is not updated and the rotation stays in
        // place instead of being reset.
        if (!animate) {
            if (mTargetView != null) {
                setProperty(target, scaleX, scaleY);
            }
        } else {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(mTargetView, "translationX",
                    mTargetView.getX(), (float) translation);

            objAnimate(duration, target, scaleX, scaleY, animatorX);
        }
    }

    private void animatePortrait(long duration, double target, double scaleX,
                                 double scaleY, double translation, boolean animate) {
        if (!animate) {
            if (mTargetView != null) {
                setProperty(target, scaleX, scaleY);
            }
        } else {
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(mTargetView, "translationY",
                    mTargetView.getY(), (float) translation);

            objAnimate(duration, target, scaleX, scaleY, animatorY);
        }
    }

    private void setProperty(double target, double scaleX, double scaleY) {
        mTargetView.setRotation((float) target);
        mTargetView.setScaleX((float) scaleX);
        mTargetView.setScaleY((float) scaleY);
    }

    /**
     * Only a running set is cancelled; cancel fires the listener's cancel and end callbacks, each
     * calling animateEnd, which resets the rotation to 0. A finished set is kept and only logged.
     */
    public void cancelAnimator() {
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            SinkLog.i(TAG, "cancelAnimator");
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        } else {
            SinkLog.i(TAG, "cancelAnimator " + (mAnimatorSet == null ? "invalid animator" : "is Running " + mAnimatorSet.isRunning()) + "    this:" + TCLImageAnimation.this);
        }
    }

    private void objAnimate(long duration, final double target, final double scaleX,
                            final double scaleY, ObjectAnimator animatorTranslation) {
        if (mTargetView != null) {
            // clearAnimation stops only a view Animation, not an earlier AnimatorSet;
            // cancelAnimator handles that.
            mTargetView.clearAnimation();
            SinkLog.i(TAG, "objAnimate /" + target + "   " + scaleX + " / " + scaleY + "   " + mTargetView.getX() + "/" + mTargetView.getY());
            final double newWidth = mTargetView.getWidth() * scaleX;
            final double newHeight = mTargetView.getHeight() * scaleY;
            mAnimatorSet = new AnimatorSet();
            // Each animator starts from the view's present value, so a call made mid-animation
            // continues from where the view is.
            ObjectAnimator animatorRotate = ObjectAnimator.ofFloat(mTargetView, "rotation",
                    mTargetView.getRotation(), (float) target);

            ObjectAnimator animatorSX = ObjectAnimator.ofFloat(mTargetView, "scaleX",
                    mTargetView.getScaleX(), (float) scaleX);
            ObjectAnimator animatorSY = ObjectAnimator.ofFloat(mTargetView, "scaleY",
                    mTargetView.getScaleY(), (float) scaleY);

            mAnimatorSet.playTogether(animatorRotate,
                    animatorSX, animatorSY);
            mAnimatorSet.setDuration(duration);
            // Linear timing keeps rotation and scale in step over the whole duration.
            mAnimatorSet.setInterpolator(new LinearInterpolator());
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Direction is 1, -1 or 0 as the new target is above, below or equal to the
                    // previous one. The angle is reduced with Java's remainder, which keeps the
                    // sign, so -90 stays -90 and 450 becomes 90.
                    if (target > mLastRotateAngle) {
                        setRotationInfo((float) target % 360, scaleX, scaleY, true, 1);
                    } else if (target < mLastRotateAngle) {
                        setRotationInfo((float) target % 360, scaleX, scaleY, true, -1);
                    } else {
                        setRotationInfo((float) target % 360, scaleX, scaleY, true, 0);
                    }
                    mLastRotateAngle = target;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animateEnd(newWidth, newHeight);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animateEnd(newWidth, newHeight);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimatorSet.start();
        }
    }

    public void updateDynamicSurfaceSize(int weight, int height) {
    }

    /**
     * Puts the view's rotation back to 0 once an animated rotation stops; the animated scale is
     * left as it is.
     */
    private void animateEnd(double newWidth, double newHeight) {
        mTargetView.setRotation(0);
    }

    /**
     * Set this before setDisplaySize so the device size matches the orientation.
     */
    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    private boolean isLandscape() {
        return isLandscape;
    }

    @Override
    public void release() {
        super.release();
        SinkLog.i(TAG, "release");
    }
}
