/*
 * Proxy with fixed behaviour: startServer always returns -1, isSurfaceView always returns true,
 * and both stop methods do nothing.
 */
package com.hpplay.sdk.sink.mirror.usb;

import android.content.Context;

public class UsbMirrorProxy {
    private static final String TAG = "UsbMirrorProxy";

    public int startServer(Context context, String path, boolean bool) {
        return -1;
    }

    public boolean isSurfaceView() {
        return true;
    }

    public void stopRecord(String sessionID, int mimeType) {
    }


    public void stopServer(Context context) {
    }
}
