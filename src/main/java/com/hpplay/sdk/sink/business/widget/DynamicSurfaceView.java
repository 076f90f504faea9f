/*
 * Holds two video targets, a ClipSurfaceView and a ClipTextureView, plus an ImageView that can
 * show a still frame, and hands out the Surface of whichever target is active. init builds the
 * views and registers callbacks; those callbacks set creation flags, and the listener gets
 * surfaceCreated only while both targets exist and surfaceDestroyed only once both are gone.
 * changeSurface switches types. Switching to 1 puts the last texture frame in the cache image,
 * sizes the surface view and fades the texture out. Switching to 2 hides the cache, fades the
 * texture in and collapses the surface view to 0x0. Callers fetch the views through the getters to
 * place them; init must run before any other method touches them.
 */
package com.hpplay.sdk.sink.business.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.player.surface.ISurfaceView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class DynamicSurfaceView {

    private final String TAG = "DynamicSurfaceView";
    private ClipSurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private int mWidth;
    private int mHeight;
    private Context mContext;
    private ImageView mCacheImgView;
    /**
     * Set only by the texture listener when the SurfaceTexture becomes available or is destroyed.
     */
    private boolean isTextureViewCreated = false;
    /**
     * Starts true, so the texture becoming available can fire notifyCreated before the SurfaceView
     * callback has run.
     */
    private boolean isSurfaceViewCreated = true;
    private ISurfaceView.ISurfaceListener mListener;
    // 1: SurfaceView, 2: TextureView
    private int mSurfaceType = 1;

    private SurfaceTexture mSurfaceTexture;
    private Surface mTextureSurface;
    /**
     * Last frame grabbed from the texture view when switching to type 1.
     */
    private Bitmap mCacheBitmap = null;
    private ClipTextureView mTextureView;

    public DynamicSurfaceView(Context context) {
        this.mContext = context;
    }

    public void init() {
        // The context is cast to Activity here, so it must be one.
        SinkLog.i(TAG, "init");
        ((Activity) mContext).getWindow().setFlags(0x01000000,
                0x01000000);
        mCacheImgView = new ClipImageView(mContext);
        mCacheImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCacheImgView.setVisibility(View.GONE);
        mSurfaceView = new ClipSurfaceView(mContext);
        // Puts the surface view's layer in the media-overlay position, above a plain SurfaceView
        // in the same window.
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        mTextureView = new ClipTextureView(mContext);
        mTextureView.setLayoutChangedListener(new ClipTextureView.OnLayoutChangedListener() {
            @Override
            public void onLayoutChanged(int width, int height) {
                // Keeps mWidth/mHeight in step with every texture resize, including those made by
                // setLayoutParams below.
                mWidth = width;
                mHeight = height;
            }
        });
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // The texture starts invisible because type 1, the SurfaceView, is the default.
        mTextureView.setAlpha(0);
    }

    private void notifyCreated() {
        // Both flags must be set; the listener receives null rather than a holder.
        if (mListener != null && isSurfaceViewCreated && isTextureViewCreated) {
            mListener.surfaceCreated(null);
        }
    }

    private void notifyDestroyed() {
        if (mListener != null && !isSurfaceViewCreated && !isTextureViewCreated) {
            mListener.surfaceDestroyed(null);
        }
    }

    public Surface changeSurface(int type) {
        SinkLog.i(TAG, "changeSurface from " + mSurfaceType + " to " + type);
        // The cache image is only made visible on a real switch, not when type 1 is selected
        // again.
        boolean typeChange = mSurfaceType != type;
        mSurfaceType = type;
        switch (mSurfaceType) {
            case 1:
                // cover the switch with the last texture frame while the texture view fades out
                if (typeChange) {
                    mCacheImgView.setVisibility(View.VISIBLE);
                    mCacheImgView.setAlpha(1);
                }
                // getBitmap can return null, e.g. before the texture is available; the image then
                // keeps whatever bitmap it had.
                mCacheBitmap = mTextureView.getBitmap();
                if (mCacheBitmap != null) {
                    drawCacheFrame(mCacheBitmap);
                }
                // Restores the surface view to the tracked size, undoing the 0x0 collapse done for
                // type 2.
                ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
                params.width = mWidth;
                params.height = mHeight;
                mSurfaceView.setLayoutParams(params);
                ViewGroup.LayoutParams cacheParams = mCacheImgView.getLayoutParams();
                cacheParams.width = mWidth;
                cacheParams.height = mHeight;
                mCacheImgView.setLayoutParams(cacheParams);
                // The cache image stays visible over the fading texture until
                // showDynamicSurfaceView fades it out.
                mTextureView.animate().alpha(0).setDuration(1000).setListener(null).start();
                break;
            case 2:
                mCacheImgView.setVisibility(View.GONE);
                // Stops any fade-out still running so it cannot override the fade-in.
                mTextureView.animate().cancel();
                mTextureView.animate().alpha(1).setListener(null).setDuration(500).start();
                // Collapses the surface view to zero size instead of changing its visibility; the
                // new params are RelativeLayout params.
                mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                break;
            default:
                break;
        }
        return getSurface();
    }

    private boolean drawCacheFrame(Bitmap bitmap) {
        mCacheImgView.setImageBitmap(bitmap);
        SinkLog.i(TAG, "drawCacheFrame " + mCacheImgView.getVisibility());
        return true;
    }

    public Surface getSurface() {
        SinkLog.i(TAG, "getSurface " + mSurfaceType);
        Surface result = null;
        switch (mSurfaceType) {
            case 1:
                // The holder is only set between surfaceCreated and surfaceDestroyed.
                result = mSurfaceHolder.getSurface();
                break;
            case 2:
                // Null until the texture is available and again after it is destroyed.
                result = mTextureSurface;
                break;
            default:
                SinkLog.i(TAG, "getSurface never should be here");
                break;
        }
        return result;
    }

    public boolean isCreated() {
        return isSurfaceViewCreated && isTextureViewCreated;
    }

    public void setSurfaceListener(ISurfaceView.ISurfaceListener l) {
        this.mListener = l;
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // A size equal to the tracked one is ignored; e.g. repeating 1280x720 only logs.
        if (params.width != mWidth || params.height != mHeight) {
            mWidth = params.width;
            mHeight = params.height;
            SinkLog.i(TAG, "setLayoutParams surface:" + mSurfaceType + " target:" + mWidth + "/" + mHeight);
            // In type 1 all three views get the size so the cache frame and texture line up with
            // the surface; in type 2 only the texture is resized, leaving the surface view at 0x0.
            if (mSurfaceType == 1) {
                if (mSurfaceView != null) {
                    ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                    lp.width = params.width;
                    lp.height = params.height;
                    mSurfaceView.setLayoutParams(lp);
                }
                if (mTextureView != null) {
                    ViewGroup.LayoutParams lp = mTextureView.getLayoutParams();
                    lp.width = params.width;
                    lp.height = params.height;
                    mTextureView.setLayoutParams(lp);
                }
                if (mCacheImgView != null) {
                    ViewGroup.LayoutParams lp = mCacheImgView.getLayoutParams();
                    lp.width = params.width;
                    lp.height = params.height;
                    mCacheImgView.setLayoutParams(lp);
                }
            } else if (mSurfaceType == 2) {
                if (mTextureView != null) {
                    ViewGroup.LayoutParams lp = mTextureView.getLayoutParams();
                    lp.width = params.width;
                    lp.height = params.height;
                    mTextureView.setLayoutParams(lp);
                }
            }
        } else {
            SinkLog.i(TAG, "setLayoutParams ignore surface:" + mSurfaceType + " target:" + mWidth + "/" + mHeight);
        }
    }

    public void scale(float scaleFactor) {
    }

    public ImageView getCacheImgView() {
        return mCacheImgView;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public ClipSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public int getSurfaceType() {
        return mSurfaceType;
    }

    /**
     * Returns true only when the cache image was visible; it fades to alpha 0 over 500 ms but
     * stays VISIBLE, and the next real switch to type 1 resets its alpha to 1.
     */
    public boolean showDynamicSurfaceView() {
        boolean result = false;
        if (mCacheImgView.getVisibility() == View.VISIBLE) {
            SinkLog.i(TAG, "showDynamicSurfaceView");
            mCacheImgView.animate().alpha(0).setDuration(500).setListener(null).start();
            result = true;
        }
        return result;
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            SinkLog.i(TAG, "onSurfaceTextureAvailable");
            mSurfaceTexture = surfaceTexture;
            // The player draws into this Surface wrapping the texture.
            mTextureSurface = new Surface(mSurfaceTexture);
            isTextureViewCreated = true;
            notifyCreated();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            SinkLog.i(TAG, "onSurfaceTextureSizeChanged " + width + "/" + height);

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            SinkLog.i(TAG, "onSurfaceTextureDestroyed");
            // Kept in a local so the fields are cleared and the listener notified before the
            // Surface is released.
            Surface textureSurface = mTextureSurface;
            mSurfaceTexture = null;
            mTextureSurface = null;
            isTextureViewCreated = false;
            notifyDestroyed();
            if (textureSurface != null) {
                textureSurface.release();
            }
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            // Translucent pixel format lets content behind the surface show through wherever the
            // surface is transparent.
            holder.setFormat(PixelFormat.TRANSLUCENT);
            isSurfaceViewCreated = true;
            notifyCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            SinkLog.i(TAG, "surfaceChanged " + width + "/" + height);
            // Only logs; the size change has no other effect here.
            if (width > 0 && height > 0 && width >= height) {
                SinkLog.i(TAG, "surfaceChanged mCacheBitmap:" + mCacheBitmap);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceDestroyed");
            // Clears the holder so the flags and getSurface agree that the surface is gone.
            mSurfaceHolder = null;
            isSurfaceViewCreated = false;
            notifyDestroyed();
        }
    };
}
