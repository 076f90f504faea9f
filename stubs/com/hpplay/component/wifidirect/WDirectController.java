// Stand-in for the maker's closed Wi-Fi Direct module (com.hpplay.component), which no registry
// serves. No radio is driven here: it keeps the server state and settings it is given.
package com.hpplay.component.wifidirect;

import android.text.TextUtils;
import android.util.Log;

import com.hpplay.component.common.protocol.ProtocolListener;
import com.hpplay.component.common.wifidirect.IWDirectController;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the server name, TXT record and started state; starting needs init(true) and a name.
 */
public class WDirectController implements IWDirectController {
    private static final String TAG = "WDirectController";

    private boolean mInitialized;
    private boolean mIsServer;
    private ProtocolListener mListener;
    private String mDeviceName;
    private boolean mStarted;
    private final Map<String, Object> mTxtRecord = new HashMap<>();

    /** The stand-in always offers its (simulated) server. */
    @Override
    public boolean isSupportWifiP2p() {
        return true;
    }

    @Override
    public synchronized void init(boolean isServer) {
        mInitialized = true;
        mIsServer = isServer;
    }

    @Override
    public synchronized void setWDirectStateListener(ProtocolListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void setServerDeviceName(String name) {
        mDeviceName = name;
    }

    @Override
    public void startWifiP2pServer() {
        ProtocolListener listener;
        int state;
        String detail;
        synchronized (this) {
            if (!mInitialized || !mIsServer) {
                state = STATE_SERVER_START_FAILED;
                detail = "not initialized as server";
            } else if (TextUtils.isEmpty(mDeviceName)) {
                state = STATE_SERVER_START_FAILED;
                detail = "no device name";
            } else {
                state = STATE_SERVER_STARTED;
                detail = mDeviceName;
            }
            mStarted = state == STATE_SERVER_STARTED;
            listener = mListener;
        }
        Log.i(TAG, "startWifiP2pServer state:" + state + " " + detail);
        if (listener != null) {
            listener.onResult(state, detail);
        }
    }

    @Override
    public synchronized void setDnsTxtRecord(Map<String, Object> txtRecord) {
        mTxtRecord.clear();
        if (txtRecord != null) {
            mTxtRecord.putAll(txtRecord);
        }
        Log.i(TAG, "setDnsTxtRecord started:" + mStarted + " " + mTxtRecord);
    }
}
