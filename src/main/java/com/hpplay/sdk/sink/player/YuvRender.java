/*
 * Draws raw YUV frames onto an Android Surface through a native renderer whose handle lives in
 * nativeContext. initRender creates the handle for one of the five FOURCC codes, and renderYuv
 * passes frames to it. releaseRender frees the handle and resets it to 0, so initRender can run
 * again.
 */
package com.hpplay.sdk.sink.player;

import android.view.Surface;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class YuvRender {
    private static final String TAG = "YuvRender";

    public static final int FOURCC_I420 = 1;
    public static final int FOURCC_YV12 = 2;
    public static final int FOURCC_NV12 = 3;
    public static final int FOURCC_NV21 = 4;
    public static final int FOURCC_Y411 = 5;

    private native long nativeInit(Surface surface, int fourcc);

    private native void nativeRelease(long nativeContext);

    private native void nativeRender(long nativeContext, byte[] data, int width, int height, int strideWidth, int strideHeight);

    /**
     * 0 means no native renderer. initRender refuses to replace a non-zero handle, so
     * releaseRender must come first to switch surface or format.
     */
    private long nativeContext = 0;

    public boolean initRender(Surface surface, int fourcc) {
        if (nativeContext != 0) {
            SinkLog.i(TAG, "initRender ignore");
            return false;
        }
        if (surface == null) {
            SinkLog.i(TAG, "initRender ignore 2");
            return false;
        }
        SinkLog.i(TAG, "initRender " + fourcc);
        switch (fourcc) {
            case FOURCC_I420:
            case FOURCC_YV12:
            case FOURCC_NV12:
            case FOURCC_NV21:
            case FOURCC_Y411:
                this.nativeContext = nativeInit(surface, fourcc);
                return this.nativeContext != 0;
            default:
                return false;
        }
    }

    public boolean releaseRender() {
        if (this.nativeContext == 0) {
            return false;
        }
        nativeRelease(this.nativeContext);
        this.nativeContext = 0;
        return true;
    }

    public boolean renderYuv(byte[] data, int width, int height, int strideWidth, int strideHeight) {
        if (this.nativeContext == 0) {
            SinkLog.w(TAG, "renderYuv ignore 1");
            return false;
        }
        // Needs at least width * height * 3 / 2 bytes; for example 1280 x 720 needs 1382400. The
        // stride values are passed to the native call but play no part in this check.
        if (data == null || data.length < (width * height * 3 / 2)) {
            SinkLog.w(TAG, "renderYuv ignore 2");
            return false;
        }
        SinkLog.w(TAG, "renderYuv");
        nativeRender(this.nativeContext, data, width, height, strideWidth, strideHeight);
        return true;
    }
}
