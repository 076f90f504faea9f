/*
 * Connects a native GL renderer to an Android SurfaceTexture so decoded video can be drawn,
 * filtered, scaled and captured. start() passes the display surface and an optional ffmpeg library
 * path to _native_initialize, then wraps mSurfaceTexture in the Surface it returns. That field
 * must already be set by then, and initSurfaceTexture, called from native code, is the only place
 * that sets it. Each new frame triggers _native_update_texture, and native code pulls the image
 * through updateSurfaceTexture. Recorded frames and snapshots come back through onCaptureFrame and
 * onCaptureSnapshot to whichever listeners are registered.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.nio.ByteBuffer;

public class DecoderGLSurface {

    /**
     * Values passed to _native_initialize as captureType.
     */
    public static final int CAPTURE_TYPE_RECORD = 0x01;
    public static final int CAPTURE_TYPE_SNAPSHOT = 0x02;

    /**
     * Filter ids passed as filterType to start and setFilter, with the float argument as that
     * filter's value.
     */
    public static final int FILTER_TYPE_DEFAULT = 0;
    public static final int FILTER_TYPE_BRIGHTNESS = 1;
    public static final int FILTER_TYPE_CONTRAST = 2;
    public static final int FILTER_TYPE_SATURATION = 3;
    public static final int FILTER_TYPE_LIGHT_SENSATION = 4;
    public static final int FILTER_TYPE_HIGH_LIGHT = 5;
    public static final int FILTER_TYPE_SHADOW = 6;
    public static final int FILTER_TYPE_TEMPERATURE = 7;
    public static final int FILTER_TYPE_HUE = 8;
    public static final int FILTER_TYPE_FADE = 9;
    public static final int FILTER_TYPE_SHARP = 10;
    public static final int FILTER_TYPE_ANTI_ALIASING = 11;

    private static final String TAG = "DecoderGLSurface";
    private long nativeContext; // accessed by native method
    private Surface mDisplaySurface;
    private Surface mDecoderSurface;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Reused 4x4 texture transform, filled by getTransformMatrix on each update and handed back to
     * native code.
     */
    private float mMatrix[];
    private OnCaptureFrameListener mOnCaptureFrameListener;
    private OnSnapshotListener mOnSnapshotListener;

    // SurfaceTexture callback
    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Only asks native code to refresh; the image itself is latched in
            // updateSurfaceTexture, not here.
            if (mSurfaceTexture != null)
                _native_update_texture();
        }
    };

    /**
     * 开始，ffmpegSoPath 传入获取到的so地址
     *
     * @param displaySurface
     * @param captureType
     * @param filterType
     * @param filterParams
     */
    public Surface start(Context context, Surface displaySurface, int captureType, int filterType, float filterParams) {
        // Stays empty when the ffmpeg library is absent, and native code receives the empty path
        // as is.
        String soPath = "";
        if (LibLoader.isFfmpegExists(context))
            soPath = LibLoader.getSoftDecodeLibPath(context);
        Surface decoderSurface;
        // On failure null is returned and mDisplaySurface keeps its previous value.
        if (!_native_initialize(soPath, displaySurface, captureType, filterType, filterParams)) {
            SinkLog.i(TAG, "start error!");
            decoderSurface = null;
        } else {
            mDisplaySurface = displaySurface;
            // mSurfaceTexture was set by initSurfaceTexture during native initialization; the
            // decoder draws into this Surface, which feeds that texture.
            mDecoderSurface = new Surface(mSurfaceTexture);
            decoderSurface = mDecoderSurface;
        }
        return decoderSurface;
    }

    public void stop() {
        // The boolean from _native_release is discarded.
        _native_release();
    }

    public void setScale(float scale) {
        _native_set_scale(scale);
    }

    public boolean snapshot(int width, int height) {
        // Returns true regardless; the pixels reach the caller only through onCaptureSnapshot and
        // the OnSnapshotListener.
        _native_snapshot(width, height);
        return true;
    }

    public void setGLRenderSize(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        _native_set_size(videoWidth, videoHeight, viewWidth, viewHeight);
    }

    public void setFilter(int filterType, float filterValue) {
        _native_set_filter(filterType, filterValue);
    }

    public void setOnCaptureFrameListener(OnCaptureFrameListener onCaptureFrameListener) {
        mOnCaptureFrameListener = onCaptureFrameListener;
    }

    public void setOnSnapshotListener(OnSnapshotListener onSnapshotListener) {
        mOnSnapshotListener = onSnapshotListener;
    }

    // This method is used to create surfaceTexture
    // Called by  native thread
    // don't add locks
    private void initSurfaceTexture(int textId) {
        // Each init allocates a new 16-float matrix, the size getTransformMatrix requires.
        mMatrix = new float[16];
        mSurfaceTexture = new SurfaceTexture(textId);
        mSurfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
    }


    // Called by  native thread
    // Destroys the state of the SurfaceTexture
    // don't add locks
    private void releaseSurfaceTexture() {
        // The listener is detached first so new frames no longer call _native_update_texture on
        // this texture.
        mSurfaceTexture.setOnFrameAvailableListener(null);
        mSurfaceTexture.release();
    }


    // This method is used to update frame to surfaceTexture
    // Called by  native thread
    // don't add locks
    private float[] updateSurfaceTexture() {
        // updateTexImage needs the GL context that owns the texture current on the calling thread;
        // the matrix read next is valid for the image just latched.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mMatrix);
        return mMatrix;
    }

    // This method is used to callback frame rgba buffer
    // Called by  native thread
    // don't add locks
    private void onCaptureFrame(ByteBuffer captureBuffer, int width, int height, long ptsUs) {
        // With no listener set, the frame is dropped.
        if (mOnCaptureFrameListener != null)
            mOnCaptureFrameListener.onCaptureFrame(captureBuffer, width, height, ptsUs);
    }

    // This method is used to callback frame rgba buffer
    // Called by  native thread
    // don't add locks
    private void onCaptureSnapshot(ByteBuffer snapshotBuffer, int bufferWidth, int width, int height) {
        // With no listener set, the snapshot is dropped.
        if (mOnSnapshotListener != null)
            mOnSnapshotListener.onSnapshot(snapshotBuffer, bufferWidth, width, height);
    }

    private native boolean _native_initialize(String ffmpegSoPath, Surface surface, int captureType, int filterType, float filterParams);

    private native boolean _native_release();

    private native void _native_set_filter(int filterType, float filterValue);

    private native void _native_set_scale(float scale);

    private native void _native_snapshot(int width, int height);

    private native void _native_set_size(int videoWidth, int videoHeight, int viewWidth, int viewHeight);

    private native void _native_update_texture();

    public interface OnSnapshotListener {
        void onSnapshot(ByteBuffer snapshotBuffer, int bufferWidth, int width, int height);
    }

    public interface OnCaptureFrameListener {
        void onCaptureFrame(ByteBuffer captureBuffer, int width, int height, long ptsUs);
    }
}
