/*
 * Wraps whichever conference implementation ConferenceLoader builds and forwards every interface
 * call to it. Callers construct it, call init once to load and initialise the implementation, use
 * the forwarding methods, then call release. Until init succeeds, each forwarding method does
 * nothing, and getPinCode and handleServe return null while hasRemoteDevice returns false. The
 * callback given to the loader comes from the Session singleton.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.nanohttpd.protocols.http.IHTTPSession;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * @description let loader load conferenceclient and to call any method in conference module
 */
public class ConferenceClient implements IConferenceClient {
    private final String TAG = "ConferenceClient";
    /**
     * Delegate set only by init. It is null before init and also when loading fails, and every
     * method checks it before forwarding.
     */
    private IConferenceClient mConferenceClient;
    private Context mContext;
    private Session mSession;
    private IConferenceCallback mConferenceCallback;

    public ConferenceClient(Context context) {
        this.mContext = context;
        this.mSession = Session.getInstance();
        // The callback reference is read from the Session singleton once, here. A callback
        // assigned to the Session after construction is not the one passed to the loader in init.
        this.mConferenceCallback = mSession.mConferenceCallback;
    }

    /**
     * Builds n consecutive ports counting up from start. With start 30000 and n 10, the array
     * holds 30000 through 30009.
     */
    public static int[] getAllowedPorts() {
        int start = 30000;
        int n = 10;
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = start + i;
        }
        return result;
    }

    @Override
    public String getPinCode() {
        if (mConferenceClient != null) {
            return mConferenceClient.getPinCode();
        }
        // Null means no implementation is loaded, so callers must treat a null pin code as "not
        // available".
        return null;
    }

    @Override
    public void setMediaProjection(MediaProjection mediaProjection) {
        if (mConferenceClient != null) {
            mConferenceClient.setMediaProjection(mediaProjection);
        }
    }

    @Override
    public void init() {
        SinkLog.i(TAG, "init");
        // The loader returns null when the configured conference type matches neither
        // implementation, when the server URL it needs is empty, or when reflective construction
        // throws. In that case only a warning is logged and the delegate's init is skipped.
        mConferenceClient = ConferenceLoader.loadConferenceClient(mContext, mConferenceCallback);
        if (mConferenceClient == null) {
            SinkLog.w(TAG, "init error:ConferenceClient is null");
        } else {
            mConferenceClient.init();
        }
    }

    @Override
    public Response handleServe(IHTTPSession session) {
        if (mConferenceClient != null) {
            return mConferenceClient.handleServe(session);
        }
        // A null Response tells the HTTP server that no conference implementation handled this
        // request.
        return null;
    }

    @Override
    public void dispatchMirror(String mACAddress, ConferenceServiceInfo con) {
        if (mConferenceClient != null) {
            mConferenceClient.dispatchMirror(mACAddress, con);
        }
    }

    @Override
    public void sendMultiMirrorDeviceInfo(String mACAddress) {
        if (mConferenceClient != null) {
            mConferenceClient.sendMultiMirrorDeviceInfo(mACAddress);
        }
    }

    @Override
    public void startMirror(OutParameters params) {

        if (mConferenceClient != null) {
            mConferenceClient.startMirror(params);
        }
    }

    @Override
    public void stopMirror(OutParameters outParameters, int reason) {
        if (mConferenceClient != null) {
            mConferenceClient.stopMirror(outParameters, reason);
        }
    }

    @Override
    public void onMirrorStart(OutParameters params) {
        if (mConferenceClient != null) {
            mConferenceClient.onMirrorStart(params);
        }
    }

    @Override
    public void onMirrorStop(OutParameters outParameters) {
        if (mConferenceClient != null) {
            mConferenceClient.onMirrorStop(outParameters);
        }
    }

    @Override
    public void onUpdateState(int mState) {
        if (mConferenceClient != null) {
            mConferenceClient.onUpdateState(mState);
        }
    }

    @Override
    public void refreshPinCode() {
        if (mConferenceClient != null) {
            mConferenceClient.refreshPinCode();
        }
    }

    @Override
    public void closeRemoteDeivce() {
        if (mConferenceClient != null) {
            mConferenceClient.closeRemoteDeivce();
        }
    }

    @Override
    public boolean hasRemoteDevice() {
        if (mConferenceClient != null) {
            return mConferenceClient.hasRemoteDevice();
        }
        // With no implementation loaded, no remote device can be attached, so this reports false.
        return false;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (mConferenceClient != null) {
            mConferenceClient.release();
        }
    }
}
