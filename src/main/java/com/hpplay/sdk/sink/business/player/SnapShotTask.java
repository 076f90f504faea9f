/*
 * Takes a downscaled frame from a DecoderGLSurface and hands it as JPEG bytes to the session's
 * snapshot listener. snapShot allows one request per 5 seconds. It picks a power-of-two downscale
 * from the size last passed to setVideoSize and from free heap, then asks the surface to render.
 * The surface calls back onSnapshot with pixels, which become an RGB_565 bitmap compressed at
 * quality 50 and are reported with code 3, or with code 4 or 5 on failure. setDecoderGLSurface
 * must be called first or snapShot does nothing.
 */
package com.hpplay.sdk.sink.business.player;

import android.graphics.Bitmap;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class SnapShotTask implements DecoderGLSurface.OnSnapshotListener {

    private final String TAG = "SnapShotTask";

    private DecoderGLSurface mDecoderGLSurface;
    private ISnapShotListener mSnapShotListener;
    /**
     * Starts at -1 so the first call always passes the 5000 ms check.
     */
    private long mPreShotTime = -1;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public SnapShotTask() {
        mSnapShotListener = Session.getInstance().mSnapShotListener;
    }

    /**
     * Returns 0 when a request was handled, even if it failed and was reported, and -1 when there
     * is no surface or the last attempt was under 5 seconds ago.
     */
    public int snapShot() {
        int ret = -1;
        if (mDecoderGLSurface != null) {
            if (System.currentTimeMillis() - mPreShotTime >= 5000) {
                mPreShotTime = System.currentTimeMillis();
                // Example: 64 MB free gives a budget of 8,388,608 bytes, and 1920x1080x4 =
                // 8,294,400 fits, so the scale is 1. With 32 MB free the scale doubles to 2 and
                // the capture is 960x540.
                int screenShotScale = calculateSize(mVideoWidth, mVideoHeight);
                // Scale is -1 when the size is still 0 or memory is too small.
                if (screenShotScale >= 1) {
                    boolean shotRet = mDecoderGLSurface.snapshot(mVideoWidth / screenShotScale, mVideoHeight / screenShotScale);
                    if (!shotRet) {
                        if (mSnapShotListener != null) {
                            mSnapShotListener.onSnapShot(5, null);
                        }
                    }
                } else {
                    if (mSnapShotListener != null) {
                        SinkLog.w(TAG, "snapShot this is no valid memory");
                        mSnapShotListener.onSnapShot(4, null);
                    }
                }
                ret = 0;
            }
        }
        return ret;

    }

    public void setDecoderGLSurface(DecoderGLSurface decoderGLSurface) {
        mDecoderGLSurface = decoderGLSurface;
        // Registers this object for the asynchronous result; a null argument throws here.
        mDecoderGLSurface.setOnSnapshotListener(this);
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onSnapshot(ByteBuffer buf, int origwidth, int width, int height) {
        // Heap the VM can still grow into plus the free part of the current heap.
        long availableMemSize = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        if (availableMemSize <= width * height * 4) {
            SinkLog.w(TAG, "onSnapshot this is no enough memory " + availableMemSize);
            if (mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(4, null);
            }
        } else {
            // The array covers the whole buffer, and origwidth is the row stride, so rows may be
            // wider than width.
            int[] pixels = new int[buf.capacity() / 4];
            IntBuffer ib = buf.asIntBuffer();
            ib.get(pixels, 0, pixels.length);
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, origwidth, width, height, Bitmap.Config.RGB_565);
            if (bitmap == null) {
                SinkLog.w(TAG, "onSnapshot create bitmap failed");
                if (mSnapShotListener != null) {
                    mSnapShotListener.onSnapShot(4, null);
                }
            } else {
                // Re-reads the listener so one set after construction gets the result; the earlier
                // error paths use the cached one.
                mSnapShotListener = Session.getInstance().mSnapShotListener;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] result = baos.toByteArray();
                if (result.length > 0) {
                    if (mSnapShotListener != null) {
                        mSnapShotListener.onSnapShot(3, result);
                    }
                } else {
                    if (mSnapShotListener != null) {
                        mSnapShotListener.onSnapShot(4, null);
                    }
                }
                // Frees the bitmap's pixel memory once the JPEG bytes are taken.
                bitmap.recycle();
                try {
                    baos.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }


    // Doubles the downscale factor until the 4-byte-per-pixel image fits into the available size; -1 if impossible.
    private int getScaleValue(long availableSize, final int width, final int height, int simpleSize) {
        // Fails when memory is no larger than width plus height, or when either side is not
        // positive.
        if (availableSize <= width + height) {
            return -1;
        }
        if (width <= 0 || height <= 0) {
            return -1;
        }
        if ((width * height * 4) / simpleSize < availableSize) {
            return simpleSize;
        }
        simpleSize = simpleSize * 2;
        return getScaleValue(availableSize, width, height, simpleSize);
    }

    private int calculateSize(int width, int height) {
        long availableMemSize = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        SinkLog.i(TAG, "onSnapshot memory: " + availableMemSize);
        // Only one eighth of the available heap is budgeted for the image.
        return getScaleValue(availableMemSize / 8, width, height, 1);
    }
}
