/*
 * Holds a UsbMirrorProxy and forwards USB mirroring server and record calls to it, adding when the
 * server starts whether the device supports USB 4K. Unlike the other entrances, getInstance does
 * not create the singleton. initInstance must be called first, or getInstance returns null.
 */
package com.hpplay.sdk.sink.mirror.usb;

import android.content.Context;

import com.hpplay.sdk.sink.util.DeviceUtils;

public class UsbEntrance {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 3;
    public static final int DIRECTION_LEFT = 4;
    public static final int DIRECTION_RIGHT = 7;

    private UsbMirrorProxy mUsbMirrorProxy = null;

    private static UsbEntrance sInstance;

    public static synchronized UsbEntrance initInstance() {
        if (sInstance == null) {
            sInstance = new UsbEntrance();
        }
        return sInstance;
    }

    private UsbEntrance() {
        mUsbMirrorProxy = new UsbMirrorProxy();
    }

    public static UsbEntrance getInstance() {
        return sInstance;
    }

    public int startServer(Context context, String path) {
        // Returns -1 when there is no proxy. Otherwise it returns the proxy's result, passing
        // DeviceUtils.isSupportUsb4K() as the third argument.
        return mUsbMirrorProxy != null ? mUsbMirrorProxy.startServer(context, path, DeviceUtils.isSupportUsb4K()) : -1;
    }

    public boolean isSurfaceView() {
        // No null check here, because the private constructor always assigns the proxy.
        return mUsbMirrorProxy.isSurfaceView();
    }

    public void stopRecord(String sessionID, int mimeType) {
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopRecord(sessionID, mimeType);
        }
    }

    public void stopServer(Context context) {
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopServer(context);
        }
    }

    /**
     * After this, getInstance returns null until initInstance runs again.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

}
