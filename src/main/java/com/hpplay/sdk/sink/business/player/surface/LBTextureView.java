/*
 * Hosts a ClipTextureView for the player and hands out a Surface built on its SurfaceTexture once
 * the texture is available. The SurfaceTextureListener keeps the texture and the created flag in
 * step with the view, and relays both events to the base-class listener. Scaling uses the view's
 * scale properties. Snapshots read the view's bitmap and send JPEG bytes to the session snapshot
 * listener. setMirrorDisplay flips the content horizontally through a texture transform.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.widget.ClipTextureView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.ByteArrayOutputStream;

public class LBTextureView extends AbsSurfaceView {

    private static final String TAG = "LBTextureView";
    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private boolean isCreated = false;

    private ISnapShotListener mSnapShotListener;

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            SinkLog.i(TAG, "onSurfaceTextureAvailable");
            // The texture is kept until it is destroyed; getSurface builds Surfaces from it.
            mSurfaceTexture = surface;
            isCreated = true;
            if (mListener != null) {
                mListener.surfaceCreated(LBTextureView.this);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            SinkLog.i(TAG, "onSurfaceTextureSizeChanged " + width + "/" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            SinkLog.i(TAG, "onSurfaceTextureDestroyed");
            mSurfaceTexture = null;
            isCreated = false;
            if (mListener != null) {
                mListener.surfaceDestroyed(LBTextureView.this);
            }
            // Returning true means TextureView releases the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };


    public LBTextureView(Context context, OutParameters playInfo) {
        // The context must be an Activity, or this cast throws. Hardware acceleration is turned on
        // for its window because TextureView draws only in a hardware-accelerated window.
        super(context, playInfo);
        ((Activity) context).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mTextureView = new ClipTextureView(context);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // The snapshot listener is read from Session once, so a listener set later is not seen
        // here.
        mSnapShotListener = Session.getInstance().mSnapShotListener;
    }

    @Override
    public View[] getView() {
        return new View[]{mTextureView};
    }

    @Override
    public Surface getSurface(int playerType) {
        // Each call wraps the texture in a new Surface and returns null before
        // onSurfaceTextureAvailable or after destruction. The Surface is not kept here, so
        // releasing it is left to the caller.
        return mSurfaceTexture != null ? new Surface(mSurfaceTexture) : null;
    }

    public float getRotation() {
        return mTextureView.getRotation();
    }

    @Override
    public boolean isCreated() {
        return isCreated;
    }

    @Override
    public void scale(double scale) {
        if (mTextureView != null) {
            // A scale of exactly 1 is sent as 0.9999 instead; any other value passes through
            // unchanged, so 0.5 sets both axes to 0.5.
            if (Utils.compareTo(scale, 1) == 0) {
                scale = 0.9999f;
            }
            mTextureView.setScaleX((float) scale);
            mTextureView.setScaleY((float) scale);
        }
    }

    public int snapShot() {
        if (mSnapShotListener == null) {
            SinkLog.w(TAG, "snapShot ignore");
            return -1;
        }
        if (mTextureView == null) {
            SinkLog.w(TAG, "snapShot ignore 2");
            return -1;
        }
        // getBitmap copies the current frame at the view's size and returns null when the texture
        // is not available.
        Bitmap bitmap = mTextureView.getBitmap();
        if (bitmap == null) {
            SinkLog.w(TAG, "snapShot failed");
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
            return -1;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50. Non-empty bytes are reported with code 3; an empty result is
        // reported with code 4, the same code used for a null bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bytes = baos.toByteArray();
        if (bytes.length > 0) {
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(3, bytes);
            }
        } else {
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
        }
        bitmap.recycle();
        // Returns 0 whenever a bitmap was obtained, even if compression produced no bytes; the
        // outcome itself goes through the listener.
        return 0;
    }

    @Override
    public int getCurrentSurfaceType() {
        return SURFACE_TEXTUREVIEW;
    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams lp) {
        mTextureView.setLayoutParams(lp);
    }

    @Override
    public void stop() {
    }

    /**
     * With mirrorReset true, the content is mirrored left to right about x = width / 2, using
     * integer division; width 1920, for example, flips around x = 960. With false, an identity
     * matrix undoes any earlier flip.
     */
    public void setMirrorDisplay(boolean mirrorReset, int mirrorDisplayWidth, int mirrorDisplayHeight) {
        if (mTextureView == null) {
            return;
        }
        Matrix m = new Matrix();
        if (mirrorReset) {
            SinkLog.i(TAG, "setMirrorDisplay width:" + mirrorDisplayWidth + ", height:" + mirrorDisplayHeight);
            m.reset();
            // The y pivot has no effect because the y scale is 1.
            m.setScale(-1, 1, mirrorDisplayWidth / 2, mirrorDisplayHeight);
        } else {
            SinkLog.i(TAG, "setMirrorDisplay mirrorReset");
            m.reset();
        }
        mTextureView.setTransform(m);
    }
}
