/*
 * Shows cast photos in two stacked full-size image views, switching between them so a new picture
 * can load into the hidden view while the current one stays on screen. loadImage chooses which
 * view is shown next. loadCachePhoto or loadNetPhoto then resets the transform and fills that view
 * through ImageProxy, and showImage swaps visibility and clears the other view. After a successful
 * load, the first size change of the loaded view sends the size on through ServerTaskManager.
 * Where the rotate plan allows the animation, it also requests a matching screen orientation and
 * applies a silent compensating rotation, recorded in two correction flags that rotate(100/200) or
 * release() later consume.
 */
package com.hpplay.sdk.sink.business.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.widget.SizeImageView;
import com.hpplay.sdk.sink.custom.rotate.tcl.TCLImageAnimation;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageCreator;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.io.File;

public class PhotoImageView extends PhotoView {
    private static final String TAG = "PhotoImageView";
    private SizeImageView mShowView;
    private SizeImageView mDismissView;
    private SizeImageView mImageView;
    private SizeImageView mImageView2;
    private TCLImageAnimation mTCLAnimation;
    /**
     * Runs on the main looper; its callback only logs and returns false, so messages fall through
     * to the default handling.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Screen orientation captured at the start of each load; release uses it to restore
     * orientation when a compensation is still pending.
     */
    private boolean isFirstLandScape = true;
    /**
     * Static, so every instance reads and writes the same value; holds the screen orientation
     * first, then the orientation chosen for the current image.
     */
    private static boolean isLandScape = true;
    /**
     * Set when a landscape image arrived on a portrait screen and was turned +90; rotate(100)
     * undoes it once.
     */
    private boolean isNeedRotateLeftCorrect = false;
    /**
     * Set when a portrait image arrived on a landscape screen and was turned -90; rotate(200)
     * undoes it once.
     */
    private boolean isNeedRotateRightCorrect = false;

    public PhotoImageView(Context context) {
        super(context);
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                SinkLog.i(TAG, "handleMessage: " + msg.what);
                return false;
            }
        });
    }

    @Override
    public void initView(Context context) {
        SinkLog.i(TAG, "initView");
        mContext = context;
        mImageView = new SizeImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mImageView, layoutParams);
        // Added second, so it draws above mImageView. It starts invisible, so the first loadImage
        // picks it as the target.
        mImageView2 = new SizeImageView(context);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mImageView2, layoutParams2);
        mImageView2.setVisibility(INVISIBLE);
    }

    private void createAnimation() {
        if (BuUtils.isSupportTCLAnimation(Preference.getInstance().getRotatePlan(), mPlayInfo)) {
            mTCLAnimation = new TCLImageAnimation(mContext);
        }
    }

    @Override
    public int rotate(int direction, long rotateDuration) {
        return rotate(direction, rotateDuration, true);
    }

    /**
     * Direction 1 turns -90 and 2 turns +90. Directions 100 and 200 only undo a pending
     * compensation. All four return 0 even when nothing turns; an unknown direction, or a missing
     * animation or play info, returns -1.
     */
    public int rotate(int direction, long rotateDuration, boolean animate) {
        int result = -1;
        if (mTCLAnimation != null && mPlayInfo != null) {
            SinkLog.i(TAG, "rotate " + direction + "  " + rotateDuration);
            switch (direction) {
                case 1:
                    mTCLAnimation.rotate(-90, rotateDuration, mPlayInfo, animate);
                    result = 0;
                    break;
                case 2:
                    mTCLAnimation.rotate(90, rotateDuration, mPlayInfo, animate);
                    result = 0;
                    break;
                case 100:
                    // Clearing the flag before rotating makes each compensation undoable only
                    // once. A second rotate(100) just logs.
                    if (isNeedRotateLeftCorrect) {
                        isNeedRotateLeftCorrect = false;
                        mTCLAnimation.rotate(-90, rotateDuration, mPlayInfo, animate);
                    } else {
                        SinkLog.i(TAG, "rotate ignore, is horizontal now");
                    }
                    result = 0;
                    break;
                case 200:
                    if (isNeedRotateRightCorrect) {
                        isNeedRotateRightCorrect = false;
                        mTCLAnimation.rotate(90, rotateDuration, mPlayInfo, animate);
                    } else {
                        SinkLog.i(TAG, "rotate ignore, is portrait now");
                    }
                    result = 0;
                    break;
                default:
                    SinkLog.w(TAG, "rotate ignore, direction not support");
                    break;

            }
        } else {
            SinkLog.w(TAG, "rotate ignore");
        }
        return result;
    }


    @Override
    public int getImageRotation() {
        // Reads this container's own rotation, truncated to int; resetScale sets it back to 0.
        return (int) getRotation();
    }

    @Override
    public int scale(float scale) {
        int res = -1;
        if (mTCLAnimation != null && mPlayInfo != null) {
            mTCLAnimation.scale(scale);
            res = 0;
        } else {
            SinkLog.w(TAG, "scale ignore");
        }
        return res;

    }

    @Override
    public void loadImage(OutParameters parameters) {
        // The invisible view becomes the target. Example: after initView, mImageView is visible
        // and mImageView2 is not, so mShowView becomes mImageView2. If both are visible, neither
        // branch runs and the previous pair stays.
        if (mImageView.getVisibility() != VISIBLE) {
            mShowView = mImageView;
            mDismissView = mImageView2;
        } else if (mImageView2.getVisibility() != VISIBLE) {
            mShowView = mImageView2;
            mDismissView = mImageView;
        }
    }

    @Override
    public void showImage() {
        // Needs a prior loadImage, since mShowView and mDismissView are null until then. Clearing
        // the bitmap releases the old picture once it is hidden.
        mShowView.setVisibility(View.VISIBLE);
        mDismissView.setVisibility(View.INVISIBLE);
        mDismissView.setImageBitmap(null);
    }


    @Override
    public void showError() {
        if (mImageView == null || mImageView2 == null) {
            SinkLog.w(TAG, "showErrorTip ignore");
        } else {
            ImageView imageView = null;
            // Draws the error image over whichever view is visible, preferring mImageView. If
            // neither is visible, mImageView is forced visible so the placeholder can be seen.
            if (mImageView.getVisibility() == View.VISIBLE) {
                imageView = mImageView;
            } else if (mImageView2.getVisibility() == View.VISIBLE) {
                imageView = mImageView2;
            }
            if (imageView == null) {
                mImageView.setVisibility(View.VISIBLE);
                imageView = mImageView;
            }
            // CENTER_INSIDE keeps the placeholder at or below its own size instead of stretching
            // it to fill the view.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageProxy.with(mContext).load(Resource.getImagePath("load_failed")).into(imageView);
        }
    }

    @Override
    public void dismissImageView() {

    }

    @Override
    public void loadCachePhoto(String path) {
        // Order matters. The screen orientation is recorded first, resetScale clears the transform
        // and correction flags, and createAnimation readies mTCLAnimation before the size callback
        // uses it. The picture goes into mShowView, so loadImage must have run.
        initRotateValue();
        resetScale();
        createAnimation();
        ImageProxy.with(mContext).load(new File(path)).fit().centerInside().into(mShowView, new Callback() {
            @Override
            public void onSuccess() {
                SinkLog.i(TAG, "showCachePhoto onSuccess");
                if (mPhotoListener != null) {
                    mPhotoListener.onLoadSuccess();
                }
                // The listener is installed only after success, so a failed load never reports a
                // size or triggers rotation.
                notifySizeChanged(mShowView);
            }

            @Override
            public void onError() {
                SinkLog.i(TAG, "showCachePhoto onError");
                if (mPhotoListener != null) {
                    mPhotoListener.onLoadFailed();
                }
            }
        });

    }

    @Override
    public void loadNetPhoto(String url) {
        initRotateValue();
        resetScale();
        createAnimation();
        showNetPhoto(url, true);
    }

    private void showNetPhoto(final String url, final boolean needRetry) {
        SinkLog.i(TAG, "showNetPhoto");
        ImageCreator imageCreator = ImageProxy.with(mContext).load(url);
        // The first attempt fits and centers the image. On error, one retry runs without them with
        // needRetry false, which stops further recursion. Example: a URL that fails both times
        // makes two requests, then calls onLoadFailed.
        if (needRetry) {
            imageCreator.fit().centerInside();
        }
        imageCreator.into(mShowView, new Callback() {
            @Override
            public void onSuccess() {
                SinkLog.i(TAG, "showNetPhoto onSuccess");
                if (mPhotoListener != null) {
                    mPhotoListener.onLoadSuccess();
                }
                notifySizeChanged(mShowView);
            }

            @Override
            public void onError() {
                if (needRetry) {
                    SinkLog.i(TAG, "showNetPhoto onError need retry");
                    showNetPhoto(url, false);
                } else {
                    SinkLog.i(TAG, "showNetPhoto onError");
                    if (mPhotoListener != null) {
                        mPhotoListener.onLoadFailed();
                    }
                }
            }
        });
    }

    /**
     * Installs a one-shot listener that turns the view's next size into a cast report and, when
     * the animation is supported, picks and compensates the display orientation. It returns early
     * without a report when the view or mPlayInfo is null.
     */
    private void notifySizeChanged(final SizeImageView imageView) {
        if (imageView == null) {
            SinkLog.w(TAG, "notifySizeChanged ignore,invalid view");
            return;
        }
        if (mPlayInfo == null) {
            SinkLog.w(TAG, "notifySizeChanged ignore,invalid bean");
            return;
        }
        imageView.setOnSizeChangedListener(new SizeImageView.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                // Removing itself first means only the first size change after a load is handled.
                imageView.setOnSizeChangedListener(null);
                CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, 103);
                castInfo.sizeInfo = new CastInfo.SizeInfo();
                castInfo.sizeInfo.width = width;
                castInfo.sizeInfo.height = height;

                int rotateType = Preference.getInstance().getRotatePlan();
                SinkLog.i(TAG, "notifySizeChanged " + castInfo.sizeInfo.width + "/" + castInfo.sizeInfo.height
                        + "  rotateType:" + rotateType
                        + "  prelandscape:" + isLandScape + " / " + (width >= height)
                        + "  correct:" + isNeedRotateLeftCorrect + " / " + isNeedRotateRightCorrect);

                // Also clears both correction flags, so any compensation from the previous image
                // is dropped before a new one is computed.
                resetScale();

                // isLandScape is refreshed from the real screen and copied into preLandscape. The
                // block below then overwrites isLandScape with the image's own orientation.
                if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
                    isLandScape = true;
                } else {
                    isLandScape = false;
                }
                boolean preLandscape = isLandScape;
                if (BuUtils.isSupportTCLAnimation(rotateType, mPlayInfo)) {
                    // Taller than wide means portrait; a square image counts as landscape.
                    // Example: 1080x1920 requests portrait, and 1920x1080 requests landscape.
                    if (width < height) {
                        isLandScape = false;
                        UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        isLandScape = true;
                        UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    // mTCLAnimation was created by createAnimation under the same support check
                    // during the load.
                    mTCLAnimation.setTargetView(PhotoImageView.this);
                    mTCLAnimation.setLandscape(isLandScape);
                    int[] size = BuUtils.convertVideoSize(!isLandScape, castInfo.sizeInfo.width, castInfo.sizeInfo.height, mPlayInfo);
                    // A null size returns before any compensation and before onCast, so that size
                    // is never reported.
                    if (size == null) return;
                    mTCLAnimation.setDisplaySize(size[0], size[1]);
                }

                if (BuUtils.isSupportTCLAnimation(rotateType, mPlayInfo)) {
                    if (width >= 0 && height >= 0) {
                        // Example: on a landscape screen a 1080x1920 image gives preLandscape true
                        // and isLandScape false. rotate(1,0,false) then turns -90 without
                        // animation and sets the right-correct flag for a later rotate(200).
                        if (preLandscape != isLandScape) {
                            if (preLandscape) {
                                rotate(1, 0, false);
                                isNeedRotateRightCorrect = true;
                            } else {
                                rotate(2, 0, false);
                                isNeedRotateLeftCorrect = true;
                            }
                        } else {
                            // Screen and image orientations already match, so no compensation is
                            // pending.
                            isNeedRotateLeftCorrect = false;
                            isNeedRotateRightCorrect = false;
                        }
                    }
                }
                // Reached whenever the size conversion did not return null, whether or not the
                // animation is supported.
                ServerTaskManager.getInstance().onCast(0, castInfo);
            }
        });
    }


    @Override
    public boolean responseKeyEvent(KeyEvent keyEvent) {
        // The parent handles the key, but this view always reports the event as not consumed.
        super.responseKeyEvent(keyEvent);
        if (mTCLAnimation == null) {

        }
        return false;
    }

    @Override
    public void showImageSuccess(String uri) {

    }

    @Override
    public void showImageFailed(String uri) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps the shared isLandScape in step with the real screen after a configuration change.
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + isLandScape);
    }

    /**
     * Resets the transform on this container, not on the child views, and drops both pending
     * compensations.
     */
    private void resetScale() {
        setScaleX(1);
        setScaleY(1);
        setRotation(0);
        isNeedRotateLeftCorrect = false;
        isNeedRotateRightCorrect = false;
    }

    private void initRotateValue() {
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isFirstLandScape = true;
        } else {
            isFirstLandScape = false;
        }
        SinkLog.i(TAG, "initRotateValue mRotateType:" + Preference.getInstance().getRotatePlan() + " " + isFirstLandScape + " " + this);
    }

    /**
     * Only plan 0 acts, turning the image back to rotation 0 without animation; other plans just
     * log.
     */
    public void changeRotatePlan(int rotatePlan) {
        if (mTCLAnimation == null) {
            SinkLog.i(TAG, "changeRotatePlan " + rotatePlan + " ignore");
        } else {
            SinkLog.i(TAG, "changeRotatePlan " + rotatePlan);
            if (rotatePlan == 0) {
                mTCLAnimation.rotateByRotation(0, 0, mPlayInfo, false);
            }
        }
    }

    public TCLImageAnimation getTCLAnimation() {
        return mTCLAnimation;
    }

    @Override
    public void release() {
        super.release();
        if (mTCLAnimation != null) {
            mTCLAnimation.cancelAnimator();
        }
        // mShowView and mDismissView point at the same two image views, so these calls cancel
        // pending loads on both views, some of them twice.
        ImageProxy.with(mContext).cancelRequest(mDismissView);
        ImageProxy.with(mContext).cancelRequest(mImageView);
        ImageProxy.with(mContext).cancelRequest(mImageView2);
        ImageProxy.with(mContext).cancelRequest(mShowView);
        // A pending compensation means the screen was left in the image's orientation. It is set
        // back to the orientation recorded at load start through mContext, which must be an
        // Activity for the cast to work.
        if (isNeedRotateLeftCorrect || isNeedRotateRightCorrect) {
            SinkLog.w(TAG, "release app not rotate\uff0cfirst" + isFirstLandScape);
            isNeedRotateLeftCorrect = false;
            isNeedRotateRightCorrect = false;
            if (isFirstLandScape) {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandScape = true;
            } else {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLandScape = false;
            }
            try {
                // Blocks the calling thread for one second after requesting the orientation.
                Thread.sleep(1000);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }
}
