/*
 * Leaves photo drawing to an external listener on the shared Session; this view only hosts a
 * translucent SurfaceView and announces when both the play info and the surface are ready.
 * loadImage and surfaceCreated each set one readiness flag and call callbackShowImage, so the
 * listener gets onShowSurfaceView once both hold, in either order. surfaceDestroyed clears both
 * flags, so a new surface needs a new loadImage. Rotation and scaling return -1, and load results
 * come back through showImageSuccess and showImageFailed.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PhotoSurfaceView extends PhotoView implements SurfaceHolder.Callback {
    private final String TAG = "PhotoSurfaceView";
    private SurfaceView mSurfaceView;
    /**
     * Set only by loadImage. dismissImageView and callbackShowImage dereference it, so they rely
     * on loadImage having run.
     */
    private OutParameters mPlayInfo;
    private Session mSession;
    private boolean isSurfaceAvailable = false;
    private boolean isPreparedData = false;

    public PhotoSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        mSession = Session.getInstance();
        mSurfaceView = new SurfaceView(context);
        // Requests a surface pixel format with alpha.
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mSurfaceView, layoutParams);
    }

    @Override
    public void loadImage(OutParameters parameters) {
        SinkLog.i(TAG, "loadImageView " + isSurfaceAvailable);
        mPlayInfo = parameters;
        isPreparedData = true;
        callbackShowImage();
    }

    @Override
    public int rotate(int direction, long rotateDuration) {
        return -1;
    }

    @Override
    public int getImageRotation() {
        return 0;
    }

    @Override
    public int scale(float scale) {
        return -1;
    }

    private void callbackShowImage() {
        // Both flags are required. Example: if loadImage arrives before the surface exists, this
        // does nothing and surfaceCreated later repeats the call, which then notifies.
        if (isPreparedData && isSurfaceAvailable) {
            SinkLog.i(TAG, "callbackShowImage");
            if (mSession.mPhotoSurfaceListener != null) {
                // Mirror casts pass false as the second argument and every other cast type passes
                // true; dismissImageView uses the same rule.
                if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                    mSession.mPhotoSurfaceListener.onShowSurfaceView(mPlayInfo.getKey(), false, mPlayInfo.getPlayUrl());
                } else {
                    mSession.mPhotoSurfaceListener.onShowSurfaceView(mPlayInfo.getKey(), true, mPlayInfo.getPlayUrl());
                }
            }
        }
    }

    @Override
    public void showImage() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void dismissImageView() {
        if (mSession.mPhotoSurfaceListener != null) {
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                mSession.mPhotoSurfaceListener.onDismissSurfaceView(mPlayInfo.getKey(), false, mPlayInfo.getPlayUrl());
            } else {
                mSession.mPhotoSurfaceListener.onDismissSurfaceView(mPlayInfo.getKey(), true, mPlayInfo.getPlayUrl());
            }
        }
    }

    @Override
    public void loadCachePhoto(String path) {

    }

    @Override
    public void loadNetPhoto(String url) {

    }

    @Override
    public boolean responseKeyEvent(KeyEvent keyEvent) {
        return super.responseKeyEvent(keyEvent);
    }

    @Override
    public void showImageSuccess(String session) {
        // Forwards the external renderer's success to the player listener, if one is set.
        if (mPhotoListener != null) {
            mPhotoListener.onLoadSuccess();
        }
    }

    @Override
    public void showImageFailed(String session) {
        if (mPhotoListener != null) {
            mPhotoListener.onLoadFailed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceAvailable = true;
        callbackShowImage();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing isPreparedData too means a recreated surface alone does not re-announce the old
        // photo.
        isSurfaceAvailable = false;
        isPreparedData = false;
    }

}
