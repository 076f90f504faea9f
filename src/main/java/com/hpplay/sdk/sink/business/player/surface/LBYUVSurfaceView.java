/*
 * A TextureView that draws raw YUV frames through a YuvRender. When the texture becomes available,
 * it wraps the texture in a Surface and initialises the renderer on it. setFrameData then renders
 * each frame, but ignores frames until that has happened and after the texture is destroyed.
 * release shuts the renderer down for good; after that, every frame is dropped.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.hpplay.sdk.sink.player.YuvRender;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LBYUVSurfaceView extends TextureView {

    private static final String TAG = "LBYUVSurfaceView";

    private YuvRender mYUVRender;
    private Surface mSurface;

    public LBYUVSurfaceView(Context context) {
        this(context, null);
    }

    public LBYUVSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LBYUVSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mYUVRender = new YuvRender();

        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                SinkLog.w(TAG, "surfaceCreated");
                mSurface = new Surface(surface);
                if (mYUVRender != null) {
                    // The renderer is bound to a fresh Surface every time the texture becomes
                    // available again.
                    mYUVRender.initRender(mSurface, 1);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // true lets TextureView release the SurfaceTexture; the wrapping Surface is released here.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setFrameData(byte[] data, int width, int height) {
        // Both checks are needed: mSurface is null outside the texture's lifetime, and mYUVRender
        // is null after release.
        if (mSurface == null || mYUVRender == null) {
            SinkLog.w(TAG, "setFrameData ignore");
            return;
        }
        mYUVRender.renderYuv(data, width, height, 0, 0);
    }

    /**
     * The renderer is created only in the constructor, so after release a texture that becomes
     * available again does not rebuild it.
     */
    public void release(){
        if(mYUVRender != null){
            mYUVRender.releaseRender();
        }
        mYUVRender = null;
    }
}
