/*
 * Forwards remote-control key events to the active bridge control, but only for the one client id
 * currently registered. A single lazily created instance holds that id; registering replaces it,
 * and unregistering clears it only when the id matches.
 */
package com.hpplay.sdk.sink.remoteevent;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class RemoteEventController {
    private String mCuid;

    private static RemoteEventController sInstance;

    private static final String TAG = "RemoteEventController";

    private RemoteEventController() {
    }

    public synchronized static RemoteEventController getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteEventController();
        }
        return sInstance;
    }

    public void registerEventReceiver(String cuid) {
        SinkLog.i(TAG, "registerEventReceiver cuid:" + cuid);
        // The newest registration wins: after registering A and then B, A's events are dropped,
        // and unregistering A leaves B in place.
        mCuid = cuid;
    }

    public void unRegisterEventReceiver(String cuid) {
        SinkLog.i(TAG, "unRegisterEventReceiver cuid:" + cuid + "  current:" + mCuid);
        if (TextUtils.equals(cuid, mCuid)) {
            mCuid = null;
        }
    }

    public void sendRemoteControlEvent(String cuid, int keyCode, int keyState) {
        // Events from any other id, or sent while no id is registered, are ignored without
        // logging.
        if (!TextUtils.isEmpty(mCuid) && TextUtils.equals(mCuid, cuid)) {
            try {
                BridgeContext.getInstance().activeControl.sendRemoteControlEvent(mCuid, keyCode, keyState);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public static void releaseInstance() {
        // The next getInstance call creates a fresh controller with no registered id.
        sInstance = null;
    }


}
