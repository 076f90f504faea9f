/*
 * Rotates and rescales the video view of a Lelink sink player when the source device turns, and
 * fits mirrored portrait frames to the screen by aspect ratio. Callers set the target views,
 * player view, landscape flag and display size first. rotate() then caches the phone size, and
 * getScale picks portrait or landscape math, which calls calculateScale for the target scale and
 * offset. The animate methods either apply those values at once or run an AnimatorSet. Its end
 * hook resets rotation and, through a one-shot layout listener, moves the crop and cache views to
 * the saved mTargetY.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.player.surface.AbsSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBDynamicSurfaceView;
import com.hpplay.sdk.sink.business.widget.ClipSurfaceView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Utils;

/**
 * Rotation angles are handled in quarter turns of ROTATE_RIGHT degrees, and display modes 2, 3 and
 * 4 choose how a scaled frame is placed vertically.
 */
public class TCLVideoAnimation extends AbstractRotateAnimation {
    /**
     * bigger() multiplies the current scale by 1 + SCALE_STEP and smaller() by 1 - SCALE_STEP, and
     * a step that would leave these bounds is dropped rather than clamped.
     */
    private static final double MAX_SCALE_MULTIPLE = 5.0;// 最大放大倍数
    private static final double SCALE_STEP = 0.05f; // 放大或缩小步进
    private static final double MIN_SCALE_MULTIPLE = 0.1f;
    public static final int ROTATE_RIGHT = 90;
    public static final int ROTATE_LEFT = -90;
    private static final String TAG = "TCLVideoAnimation";
    private Context mContext;
    /**
     * Phone width and height are -1 (or 0 after updatePhoneSize) until initPhoneSize fills them,
     * and they then stay cached across rotations; width is always the short side.
     */
    private double sPhoneWidth = -1;
    private double sPhoneHeight = -1;
    /**
     * Multiplier applied to scaleX to get scaleY in landscape modes 2 to 4; nothing in this class
     * assigns it after this initializer.
     */
    private double sOffsetScaleY = 1;
    /**
     * Chooses between the portrait and landscape math in setDisplaySize, getScale and rotate, so
     * setLandscape must be called before those.
     */
    private boolean isLandscape = true;
    /**
     * mAnimationView is the view that is rotated and scaled; the crop and cache views only copy
     * its scale or get repositioned after it.
     */
    private View mAnimationView;// 动画作用的view
    private View mCropView;// 当前播放只能裁剪播放,
    private View mCacheView;// 只能裁剪播放加缓冲
    private int mDisplayMode;
    private AnimatorSet mAnimatorSet;
    /**
     * Display size is the source frame size given to setDisplaySize, and device size is this
     * screen's size sorted by orientation.
     */
    private double mDisplayWidth;// 手机的
    private double mDisplayHeight;
    private double mDeviceWidth;// pad 的
    private double mDeviceHeight;
    /**
     * Stored by each rotate() call and handed to BuUtils.convertVideoSize inside calculateScale.
     */
    private OutParameters mPlayInfo;
    private MediaControllerAnimation mControllerAnimation;
    private TCLLoadingAnimation mLoadingAnimation;
    private RotatePlayerView mPlayerView;

    /**
     * Vertical target from the last portrait rotation, kept so the layout listener can place the
     * crop and cache views once the animation has finished.
     */
    private double mTargetY = 0;
    private LogoAnimation mLogoAnimation;


    /**
     * Display mode is read from preferences only here, in scalePortraitMirror and in
     * updateDisplayMode, so a preference change is not seen by rotate() in between.
     */
    public TCLVideoAnimation(Context context) {
        mContext = context;
        mDisplayMode = BuPreference.getDisplayMode();
        SinkLog.i(TAG, "TCLVideoAnimation,mDisplayMode:" + mDisplayMode);
        mLogoAnimation = new LogoAnimation();
        mControllerAnimation = new MediaControllerAnimation();
        mLoadingAnimation = new TCLLoadingAnimation();
    }

    /**
     * A dynamic surface gives three separate views: texture for animation, surface for cropping,
     * plus a cache view. Any other surface must return at least one view, and that first view
     * serves as both animation and crop target with no cache view.
     */
    public void setTargetView(AbsSurfaceView absSurfaceView) {
        View[] animationTargetViews = absSurfaceView.getView();
        if (absSurfaceView instanceof LBDynamicSurfaceView) {
            mAnimationView = ((LBDynamicSurfaceView) absSurfaceView).getTextureView();
            mCropView = ((LBDynamicSurfaceView) absSurfaceView).getSurfaceView();
            mCacheView = ((LBDynamicSurfaceView) absSurfaceView).getCacheView();
        } else {
            mAnimationView = animationTargetViews[0];
            mCropView = animationTargetViews[0];
            mCacheView = null;
        }
    }

    public void setPlayerView(RotatePlayerView playerView) {
        mPlayerView = playerView;
    }


    /**
     * Device sizes come from min/max of the screen size, so the result does not depend on the
     * order Utils reports them. For example, a 1920x1080 screen gives 1080/1920 in portrait and
     * 1920/1080 in landscape.
     */
    public void setDisplaySize(double width, double height) {
        mDisplayWidth = width;
        mDisplayHeight = height;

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
     * Applies the same factor to both axes and reports it through the inherited setRotationInfo;
     * mAnimationView must already be set.
     */
    public void scale(double scaleValue) {
        mAnimationView.setScaleX((float) scaleValue);
        mAnimationView.setScaleY((float) scaleValue);
        setRotationInfo(scaleValue, scaleValue);
    }

    /**
     * Example: a scale of 1.0 becomes 1.05; from 4.8 the next value 5.04 exceeds
     * MAX_SCALE_MULTIPLE, so the view stays at 4.8.
     */
    public void bigger() {
        if (mAnimationView != null) {
            double width = mAnimationView.getScaleX() * (1 + SCALE_STEP);
            double height = mAnimationView.getScaleY() * (1 + SCALE_STEP);
            if (width <= MAX_SCALE_MULTIPLE && height <= MAX_SCALE_MULTIPLE) {
                mAnimationView.setScaleX((float) width);
                mAnimationView.setScaleY((float) height);
                setRotationInfo((float) width, (float) height);
            }
        }
    }

    /**
     * Example: 1.0 becomes 0.95; from 0.105 the next value 0.09975 is below MIN_SCALE_MULTIPLE and
     * the step is dropped. The width test is strict while the height test allows equality.
     */
    public void smaller() {
        if (mAnimationView != null) {
            double width = mAnimationView.getScaleX() * (1 - SCALE_STEP);
            double height = mAnimationView.getScaleY() * (1 - SCALE_STEP);
            if (width > MIN_SCALE_MULTIPLE && height >= MIN_SCALE_MULTIPLE) {
                mAnimationView.setScaleX((float) width);
                mAnimationView.setScaleY((float) height);
                setRotationInfo((float) width, (float) height);
            }
        }
    }

    /**
     * Uniformly scales the crop (and cache) view by display aspect over phone aspect, then places
     * it vertically by display mode. Example: display 1080x1920 (0.5625) and phone 1080x2340
     * (about 0.4615) give a scale of about 1.219.
     */
    public void scalePortraitMirror(OutParameters outParameters) {
        SinkLog.i(TAG, "scalePortraitMirror");
        if (mCropView == null) {
            SinkLog.i(TAG, "scalePortraitMirror ignore 1");
            return;
        }
        mDisplayMode = BuPreference.getDisplayMode();
        initPhoneSize(outParameters);
        // Phone size stays non-positive only when both the session entry and the display size give
        // nothing, in which case no scale can be formed.
        if (sPhoneWidth <= 0 || sPhoneHeight <= 0) {
            SinkLog.i(TAG, "scalePortraitMirror ignore 2");
            return;
        }
        SinkLog.i(TAG, "scalePortraitMirror,mDisplay w/h: " + mDisplayWidth + "/" + mDisplayHeight + "   sPhone w/h: " + sPhoneWidth + "/" + sPhoneHeight + "  sDevice w/h: " + mDeviceWidth + "/" + mDeviceHeight);
        // Tcl多屏把小ipad1同比例缩放为pad1的大小
        double offsetScale = mDisplayWidth / mDisplayHeight / (sPhoneWidth / sPhoneHeight);
        SinkLog.i(TAG, "scalePortraitMirror tcl scale:" + offsetScale);
        mCropView.setScaleX((float) offsetScale);
        mCropView.setScaleY((float) offsetScale);

        if (mCacheView != null) {
            mCacheView.setScaleX((float) offsetScale);
            mCacheView.setScaleY((float) offsetScale);
        }

        SinkLog.i(TAG, "scalePortraitMirror,mDisplayMode: " + mDisplayMode);
        // The branches test getScaleY(), which was just set to offsetScale, so they really test
        // whether offsetScale is above 1.
        switch (mDisplayMode) {
            case 2:
                //铺满
                if (mCropView.getScaleY() > 1) {
                    // With the default center pivot, scaling by s pushes the top edge up by
                    // h*(s-1)/2; moving Y down by that amount puts the scaled top at the view's
                    // top. Example: h 1920, s 1.2 gives Y 192.
                    mCropView.setY(mCropView.getHeight() * (mCropView.getScaleY() - 1) / 2);
                    if (mCacheView != null) {
                        mCacheView.setY(mCacheView.getHeight() * (mCacheView.getScaleY() - 1) / 2);
                    }
                } else {
                    mCropView.setY(0);
                    if (mCacheView != null) {
                        mCacheView.setY(0);
                    }
                }
                break;
            //上下黑边
            case 3:
                if (mCropView.getScaleY() > 1) {
                    // Y 0 keeps the enlarged frame centred on its layout position, so the overflow
                    // is split evenly above and below.
                    mCropView.setY(0);

                    if (mCacheView != null) {
                        mCacheView.setY(0);
                    }

                } else {
                    //展示原始视频
                    mCropView.setY((float) ((getParentHeight() - mCropView.getHeight()) / 2.0));

                    if (mCacheView != null) {
                        mCacheView.setY((float) ((getParentHeight() - mCacheView.getHeight()) / 2.0));
                    }
                }
                break;
            case 4:
                //展示宽高
                if (mCropView.getScaleY() > 1) {
                    // The opposite shift of mode 2: the scaled bottom edge lines up with the
                    // unscaled bottom instead of the top.
                    mCropView.setY(-mCropView.getHeight() * (mCropView.getScaleY() - 1) / 2);
                    if (mCacheView != null) {
                        mCacheView.setY(-mCacheView.getHeight() * (mCacheView.getScaleY() - 1) / 2);
                    }
                } else {
                    //展示原始视频
                    mCropView.setY((float) (getParentHeight() - mCropView.getHeight()));
                    if (mCacheView != null) {
                        mCacheView.setY((float) (getParentHeight() - mCacheView.getHeight()));
                    }
                }
                break;
        }

        SinkLog.i(TAG, "scalePortraitMirror,mCropView yMove:" + mCropView.getY());

        if (mCacheView != null) {
            SinkLog.i(TAG, "scalePortraitMirror,mCacheView yMove:" + mCacheView.getY());
        }
    }


    /**
     * Recomputes only the vertical offset from the screen height and the crop view's current
     * scaleX, using the cached display mode. Example: SCREEN_HEIGHT 1920 and scale 1.2 give Y 192
     * in mode 2 and -192 in mode 4; other modes leave Y unchanged.
     */
    public void transPortraitMirror(OutParameters outParameters) {
        if (mCropView == null) {
            SinkLog.i(TAG, "transPortraitMirror ignore 1");
            return;
        }
        initPhoneSize(outParameters);
        if (sPhoneWidth <= 0 || sPhoneHeight <= 0) {
            SinkLog.i(TAG, "transPortraitMirror ignore 2");
            return;
        }
        SinkLog.i(TAG, "transPortraitMirror " + mDisplayWidth + "/" + mDisplayHeight + "   " + sPhoneWidth + "/" + sPhoneHeight);

        if (mDisplayMode == 2) {
            mCropView.setY((Utils.SCREEN_HEIGHT * mCropView.getScaleX() - Utils.SCREEN_HEIGHT) / 2.f);
        } else if (mDisplayMode == 4) {
            mCropView.setY(-(Utils.SCREEN_HEIGHT * mCropView.getScaleX() - Utils.SCREEN_HEIGHT) / 2.f);
        }

    }

    /**
     * Returns {scaleX, scaleY, offset}, where the offset is a translationX in landscape and a
     * translationY in portrait.
     */
    private double[] getScale(int rotate) {
        SinkLog.i(TAG, "getScale " + rotate + "  display:" + mDisplayWidth + "/" + mDisplayHeight + "  devices:" + mDeviceWidth + "/" + mDeviceHeight + "  phone:" + sPhoneWidth + "/" + sPhoneHeight);
        if (!isLandscape()) {
            // pad 旋转竖屏适配
            return getPortraitScale(rotate);
        }
        // pad 旋转横屏适配
        return getLandScapeScale(rotate);
    }

    /**
     * Odd quarter turns (90, 270, -90) use the landscape conversion and recentre tx for the scaled
     * width. Even turns keep tx as the centring offset of the unscaled width.
     */
    private double[] getLandScapeScale(int rotate) {
        double scaleX = 1;
        double scaleY = 1;
        double tx = (mDeviceWidth - mDisplayWidth) / 2.0;
        // Integer division counts whole quarter turns of the target angle, so -90 gives 1 (odd)
        // and 180 gives 2 (even).
        if ((Math.abs(rotate) / ROTATE_RIGHT) % 2 == 1) {
            // 宽度占满全屏
            double[] scales = calculateScale((int) mDisplayWidth, (int) mDisplayHeight, ROTATE_RIGHT, true, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scales != null) {
                scaleX = scales[0];
                scaleY = scales[1];
            }
            tx = (mDeviceWidth - mDisplayWidth * scaleX) / 2;
        } else {
            double[] scales = calculateScale((int) mDisplayWidth, (int) mDisplayHeight, ROTATE_RIGHT, false, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scales != null) {
                scaleX = scales[0];
                scaleY = scales[1];
            }
        }
        SinkLog.i(TAG, "getLandScapeScale " + scaleX + "/" + scaleY + "/" + tx);
        // Modes 2 to 4 read the preference afresh here instead of mDisplayMode. Example: device
        // 1920x1080 and display 1080x1920 give both rates 1.0, so scaleY is forced to scaleX *
        // sOffsetScaleY.
        double fullWidthRate = mDeviceWidth / mDisplayHeight;
        double fullHeightRate = mDeviceHeight / mDisplayWidth;
        int displayMode = BuPreference.getDisplayMode();
        switch (displayMode) {
            case 2:
            case 3:
            case 4:
                if (fullWidthRate >= fullHeightRate) {
                    scaleY = scaleX * sOffsetScaleY;
                }
                break;
            default:
                break;
        }
        return new double[]{scaleX, scaleY, tx};
    }

    /**
     * Swaps the phone sides to match the display's orientation, scales even quarter turns with the
     * landscape conversion and odd ones without it, and chooses ty from mode and angle. Odd turns
     * keep the centring ty set at the top.
     */
    private double[] getPortraitScale(int rotate) {
        double scaleX = 1;
        double scaleY = 1;
        double ty = (mDeviceHeight - mDisplayHeight) / 2.0;

        double realDisplayWidth = sPhoneWidth;
        double realDisplayHeight = sPhoneHeight;
        if (mDisplayWidth > mDisplayHeight) {
            realDisplayWidth = sPhoneHeight;
            realDisplayHeight = sPhoneWidth;
        }
        double[] scales;
        if ((Math.abs(rotate) / ROTATE_RIGHT) % 2 == 0) {
            // 高度占满,先旋转pad
            scales = calculateScale((int) realDisplayWidth, (int) realDisplayHeight, ROTATE_RIGHT, true, (int) mDisplayWidth, (int) mDisplayHeight);
            if (scales != null) {
                scaleX = scales[0];
                scaleY = scales[1];
            }
            // Adding 360 maps -360, 0 and 360 to the 0-degree branch, while 180 and -180 take the
            // 180-degree branch.
            if ((rotate + 360) % 360 == 0) { // 0度
                if (mDisplayWidth < mDisplayHeight) {
                    if (scaleY > 1) {
                        SinkLog.i(TAG, "getPortraitScale 0000000 " + scaleX + "/" + scaleY);
                        if (mDisplayMode == 2) {
                            // Example: display height 1920, scaleY 1.2, device height 1920 give ty
                            // (2304 - 1920) / 2 = 192.
                            ty = (mDisplayHeight * scaleY - mDeviceHeight) / 2.0;
                        } else if (mDisplayMode == 4) {
                            ty = -(mDisplayHeight * scaleY - mDeviceHeight) / 2.0;
                        } else {
                            ty = 0;
                        }

                    } else if ((int) scaleY == 1) {
                        SinkLog.i(TAG, "getPortraitScale 1111");
                        if (mDisplayMode == 2) {
                            ty = 0;
                        } else if (mDisplayMode == 4) {
                            // Moves the frame down by the full height difference to bottom-align
                            // it. Example: device 2000, display 1800 gives 200.
                            ty = -(mDisplayHeight - mDeviceHeight);
                        } else {
                            ty = -(mDisplayHeight - mDeviceHeight) / 2.0;
                        }

                    }
                } else { // 横屏变竖屏
                    ty = (mDeviceHeight - mDisplayHeight) / 2.0;
                }
            } else { // 180度
                if (mDisplayWidth < mDisplayHeight) {
                    SinkLog.i(TAG, "getPortraitScale 22222");
                    if (mDisplayMode == 2) {
                        // After a half turn top and bottom are swapped, so this offset mirrors the
                        // 0-degree one. Example: height 1920, scaleY 1.2, device 1920 give 192 -
                        // 384 = -192.
                        ty = (scaleY - 1) / 2 * mDisplayHeight - (mDisplayHeight * scaleY - mDeviceHeight);
                    } else if (mDisplayMode == 4) {
                        ty = -((scaleY - 1) / 2 * mDisplayHeight - (mDisplayHeight * scaleY - mDeviceHeight));
                    } else {
                        ty = (mDeviceHeight - mDisplayHeight) / 2.0;
                    }
                } else {
                    SinkLog.i(TAG, "getPortraitScale 33333");
                    ty = (mDeviceHeight - mDisplayHeight) / 2.0;
                }

            }
        } else {
            // 宽度充满pad，旋转pad后的缩放倍数
            scales = calculateScale((int) realDisplayWidth, (int) realDisplayHeight, ROTATE_RIGHT, false, (int) mDisplayWidth, (int) mDisplayHeight);
        }
        // For even turns this re-applies the values already read; for odd turns it is where the
        // scales take effect. A null result keeps the earlier values.
        if (scales != null) {
            scaleX = scales[0];
            scaleY = scales[1];
        }

        //Tcl多屏把上ipad1同比例缩放为pad1的大小
        double offsetScaleX = 1;
        // Widens only X when the display is wider than the phone. Example: 0.5625 against 0.4615
        // gives about 1.219; a narrower display keeps 1.
        if (mDisplayWidth / mDisplayHeight > sPhoneWidth / sPhoneHeight) {
            offsetScaleX = ((mDisplayWidth / mDisplayHeight) / (sPhoneWidth / sPhoneHeight));
        }

        SinkLog.i(TAG, "getPortraitScale " + mDisplayMode + "/" + rotate + "   scale:" + scaleX + "/" + scaleY + "/" + ty + "   offsetX:" + offsetScaleX);

        return new double[]{scaleX * offsetScaleX, scaleY, ty};
    }

    /**
     * Linear interpolation from the device size toward the converted size over 90 degrees. Every
     * caller passes 90, so the result is converted size over device size. Example: converted width
     * 1620 and device width 1080 give a step of 6, a width of 1620 and scaleX 1.5. Returns null
     * when the conversion gives fewer than two values.
     */
    private double[] calculateScale(int displayWidth, int displayHeight, int rotate, boolean isLandscape, int deviceWidth, int deviceHeight) {
        // 缩放后宽高
        int[] newSize = BuUtils.convertVideoSize(isLandscape, displayWidth, displayHeight, mPlayInfo);
        double scaleX = 1;
        double scaleY = 1;
        if (newSize != null && newSize.length >= 2) {
            SinkLog.i(TAG, "calculateScale newSize:" + newSize[0] + "/" + newSize[1]);
            // 步进
            double stepWidth = (newSize[0] - deviceWidth) / 90.0;
            double stepHeight = (newSize[1] - deviceHeight) / 90.0;

            double tempWidth = deviceWidth + rotate * stepWidth;
            double tempHeight = deviceHeight + rotate * stepHeight;
            //初始scale为1，得到缩放比例
            scaleX = tempWidth / deviceWidth;
            scaleY = tempHeight / deviceHeight;
        } else {
            SinkLog.w(TAG, "calculateScale,newSize is invalid");
            return null;
        }
        return new double[]{scaleX, scaleY};
    }

    /**
     * Fills the phone size only when it is unknown, from the session's source-device entry for
     * sourceUid, or else from the display size. Sides are sorted so width is the short side.
     * outParameters must not be null on that path.
     */
    private void initPhoneSize(OutParameters outParameters) {
        if (sPhoneWidth <= 0 || sPhoneHeight <= 0) {
            LelinkDeviceBean item = Session.getInstance().mSourceDeviceInfoMap.get(outParameters.sourceUid);

            if (item != null && item.sWidth > 0 && item.sHeight > 0) {
                SinkLog.i(TAG, "rotate get source wh:" + item.sWidth + "/" + item.sHeight);
                sPhoneWidth = Math.min(item.sWidth, item.sHeight);
                sPhoneHeight = Math.max(item.sWidth, item.sHeight);
            } else {
                sPhoneWidth = Math.min(mDisplayWidth, mDisplayHeight);
                sPhoneHeight = Math.max(mDisplayWidth, mDisplayHeight);
            }
        }
    }

    /**
     * Zeroing both fields forces initPhoneSize to look the size up again instead of keeping the
     * cached one.
     */
    public void updatePhoneSize(OutParameters outParameters) {
        sPhoneWidth = 0;
        sPhoneHeight = 0;
        initPhoneSize(outParameters);
    }


    /**
     * Snaps the current rotation toward zero to a quarter turn, adds step, computes scales for
     * that target, switches the player surface, starts the loading animation and hands off to the
     * portrait or landscape animator. mAnimationView must be set.
     */
    public void rotate(double step, long duration, OutParameters outParameters, boolean animation) {
        updateDynamicSurfaceSize((int) mDisplayWidth, (int) mDisplayHeight);

        mPlayInfo = outParameters;
        initPhoneSize(outParameters);

        double start = mAnimationView.getRotation();
        double rotate = mAnimationView.getRotation();
        // Example: a current rotation of 135 snaps to 90 and -135 to -90, so step 90 from 135
        // targets 180. Because animateEnd resets rotation to 0, a rotate() that begins after an
        // animation has ended targets step itself.
        rotate = (int) (rotate / ROTATE_RIGHT) * ROTATE_RIGHT;
        double end = step + rotate;

        SinkLog.i(TAG, "rotate:" + step + "  start:" + rotate + "  target:" + end);

        int direction = (int) Math.abs(end) % 360 / ROTATE_RIGHT;
        double[] scales = getScale((int) end);
        double targetScaleX = scales[0];
        double targetScaleY = scales[1];
        double targetValue = scales[2];
        if (mPlayerView != null) {
            // The animated path switches back through changeSurface(1) in animateEnd; the
            // non-animated path never reaches animateEnd.
            mPlayerView.changeSurface(2);
        }
        mLoadingAnimation.rotate(duration, (float) end);

        if (!isLandscape()) {
            animatePortrait(duration, end, targetScaleX, targetScaleY, targetValue, animation);
        } else {
            animateLandScape(duration, end, targetScaleX, targetScaleY, targetValue, animation);
        }

    }


    /**
     * tx is used only by the animated path; without animation only rotation and scale are set.
     */
    private void animateLandScape(long duration, double rotate, double targetScaleX, double targetScaleY, final double tx, boolean animation) {
        if (!animation) {
            if (mAnimationView != null) {
                setProperty(rotate, targetScaleX, targetScaleY);
            }
        } else {
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(mAnimationView, "translationX", mAnimationView.getTranslationX(), (float) tx);
            objAnimate(duration, rotate, targetScaleX, targetScaleY, translationXAnimator);
        }
    }

    /**
     * mTargetY is saved on both paths for the layout listener. The immediate path sets the
     * absolute Y, while the animated path animates translationY, and the two differ by the view's
     * layout top.
     */
    private void animatePortrait(long duration, double rotate, double targetScaleX, double targetScaleY, final double ty, boolean animation) {
        mTargetY = ty;
        if (!animation) {
            if (mAnimationView != null) {
                SinkLog.i(TAG, "animatePortrait targetY:" + ty + " " + targetScaleX + "/" + targetScaleY + "  " + mAnimationView.getWidth() + "/" + mAnimationView.getHeight());
                mAnimationView.setY((float) ty);
                setProperty(rotate, targetScaleX, targetScaleY);
            }
        } else {
            SinkLog.i(TAG, "animatePortrait " + ty);
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mAnimationView, "translationY", mAnimationView.getTranslationY(), (float) ty);
            objAnimate(duration, rotate, targetScaleX, targetScaleY, translationYAnimator);
        }
    }


    /**
     * A ClipSurfaceView crop view gets the same scale as the animation view; other crop views are
     * left as they are.
     */
    private void setProperty(double rotate, double targetScaleX, double targetScaleY) {
        mAnimationView.setRotation((float) rotate);
        mAnimationView.setScaleX((float) targetScaleX);
        mAnimationView.setScaleY((float) targetScaleY);

        if (mCropView instanceof ClipSurfaceView) {
            mCropView.setScaleX((float) targetScaleX);
            mCropView.setScaleY((float) targetScaleY);
        }
    }

    /**
     * Does nothing unless an animation is running; the cancel still reaches onAnimationCancel,
     * which runs animateEnd.
     */
    public void cancelAnimator() {
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            SinkLog.i(TAG, "cancelAnimator");
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    /**
     * Animates rotation, scale and the given translation together from the view's current values,
     * so an interrupted turn continues from where it stopped. The crop view jumps to its target
     * scale at once instead of animating.
     */
    private void objAnimate(long duration, double rotate, double targetScaleX, double targetScaleY, ObjectAnimator translationAnimator) {
        if (mAnimationView != null) {
            mAnimationView.clearAnimation();
            SinkLog.i(TAG, "objAnimate  / " + rotate + "   " + targetScaleX + " / " + targetScaleY + "   " + mAnimationView.getX() + " / " + mAnimationView.getY());
            if (mCropView instanceof ClipSurfaceView) {
                mCropView.setScaleX((float) targetScaleX);
                mCropView.setScaleY((float) targetScaleY);
            }
            // The unscaled size times the target scale is computed here but is only logged by
            // animateEnd.
            final double targetWidth = mAnimationView.getWidth() * targetScaleX;
            final double targetHeight = mAnimationView.getHeight() * targetScaleY;

            mAnimatorSet = new AnimatorSet();

            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(mAnimationView, "rotation", mAnimationView.getRotation(), (float) rotate);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mAnimationView, "scaleX", mAnimationView.getScaleX(), (float) targetScaleX);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mAnimationView, "scaleY", mAnimationView.getScaleY(), (float) targetScaleY);

            mAnimatorSet.playTogether(rotationAnimator, scaleXAnimator, scaleYAnimator, translationAnimator);
            mAnimatorSet.setDuration(duration);
            mAnimatorSet.setInterpolator(new LinearInterpolator());
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Compares the target with the inherited last angle to report direction 1, -1
                    // or 0. The float remainder keeps the sign of the angle, so 450 reports 90 and
                    // -450 reports -90.
                    if (rotate > mLastRotateAngle) {
                        setRotationInfo((float) rotate % 360, targetScaleX, targetScaleY, true, 1);
                    } else if (rotate < mLastRotateAngle) {
                        setRotationInfo((float) rotate % 360, targetScaleX, targetScaleY, true, -1);
                    } else {
                        setRotationInfo((float) rotate % 360, targetScaleX, targetScaleY, true, 0);
                    }

                    mLastRotateAngle = rotate;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    SinkLog.i(TAG, "onAnimationEnd");
                    animateEnd(targetWidth, targetHeight);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    SinkLog.i(TAG, "onAnimationCancel");
                    animateEnd(targetWidth, targetHeight);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimatorSet.start();
        }
    }


    public void updateDynamicSurfaceSize(int videoWidth, int videoHeight) {
    }

    /**
     * Rotation is cleared to 0 while scale and translation stay, and the crop position update and
     * surface switch run only when a player view is set.
     */
    private void animateEnd(double tx, double ty) {
        SinkLog.i(TAG, "animateEnd " + tx + "/" + ty);

        mAnimationView.setRotation(0);
        if (mPlayerView != null) {
            updateCropViewPosition();
            mPlayerView.changeSurface(1);
        }
    }

    /**
     * Must be called before setDisplaySize, because that method and rotate() read this flag to
     * choose the device size and the scale math.
     */
    public void setLandscape(boolean landscape) {
        this.isLandscape = landscape;
    }

    private boolean isLandscape() {
        return isLandscape;
    }


    public int getDisplayMode() {
        return mDisplayMode;
    }

    /**
     * Re-reads the preference so that later scalePortraitMirror placements and rotate() calls use
     * the new mode.
     */
    public void updateDisplayMode() {
        mDisplayMode = BuPreference.getDisplayMode();
    }

    /**
     * A landscape screen only needs a redraw. A portrait screen registers a one-shot layout
     * listener, removing it first so it is never registered twice. Below API 16 the portrait
     * branch does nothing, since the remove method needs that level.
     */
    private void updateCropViewPosition() {
        if (Utils.SCREEN_WIDTH > Utils.SCREEN_HEIGHT) {
            mCropView.invalidate();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mCropView.getViewTreeObserver().removeOnGlobalLayoutListener(mCropSizeListener);
                mCropView.getViewTreeObserver().addOnGlobalLayoutListener(mCropSizeListener);
            }
        }
    }

    /**
     * Runs on the next layout after a portrait animation. It places the crop and cache views at
     * mTargetY, copies the crop scale to the cache view, then removes itself. The landscape branch
     * covers a screen that turned between registration and layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mCropSizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            SinkLog.i(TAG, "updateCropViewPosition " + mDisplayMode + " mTargetY:" + mTargetY + " " + mCropView.getScaleX() + "/" + mCropView.getScaleY() + "  " + mAnimationView.getScaleX() + "/" + mAnimationView.getScaleY() + " " + mCropView.getHeight() + "/" + getParentHeight());
            if (Utils.SCREEN_WIDTH > Utils.SCREEN_HEIGHT) {
                mCropView.invalidate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mCropView.getViewTreeObserver().removeOnGlobalLayoutListener(mCropSizeListener);
                }
            } else {

                mCropView.setY((float) mTargetY);

                if (mCacheView != null) {
                    mCacheView.setY((float) mTargetY);
                    mCacheView.setScaleX(mCropView.getScaleX());
                    mCacheView.setScaleY(mCropView.getScaleY());
                }

                SinkLog.i(TAG, "updateCropViewPosition Y:" + mCropView.getY());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mCropView.getViewTreeObserver().removeOnGlobalLayoutListener(mCropSizeListener);
                }

            }
        }
    };

    @Override
    public void release() {
        super.release();
        SinkLog.i(TAG, "release");
    }


    /**
     * Height of the animation view's parent, used as the container height when centring or
     * bottom-aligning the crop and cache views; the view must be attached to a View parent.
     */
    private double getParentHeight() {
        return ((View) mAnimationView.getParent()).getHeight();
    }


}
