/*
 * Conference is a lazily created singleton that wraps an optional ConferenceClient, which exists
 * only if Feature.getConferenceType() was non-zero when the instance was built. Each public method
 * forwards to that client when it exists; otherwise it logs, returns null or false, or does
 * nothing. A media projection already stored in Session is handed to the client at construction,
 * and later projections go to both the client and Session. release() drops the client but keeps
 * the singleton, so later calls do nothing, while releaseInstance() also clears the singleton so
 * the next getInstance() checks the feature again.
 */
package com.hpplay.sdk.sink.custom;

import android.media.projection.MediaProjection;

import com.hpplay.nanohttpd.protocols.http.IHTTPSession;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.conference.ConferenceClient;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.LelinkHTTPD;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class Conference {
    private final static String TAG = "Conference";
    /**
     * Null when the conference feature was off at construction or after release(); every method
     * tests it before use.
     */
    private ConferenceClient mConferenceClient;
    private static Conference sInstance;

    private Conference() {
        mConferenceClient = null;
        // The feature type is read once per instance, so a change made afterwards takes effect
        // only after releaseInstance() and a new getInstance().
        if (Feature.getConferenceType() != 0) {
            mConferenceClient = new ConferenceClient(Session.getInstance().mContext);
            // Passes on a projection granted before this instance existed; setMediaProjection
            // stores the same object back into Session.
            if (Session.getInstance().getMediaProjection() != null) {
                setMediaProjection(Session.getInstance().getMediaProjection());
            }
        }
    }

    /**
     * Synchronized on the class, the same monitor releaseInstance() takes, so creating and tearing
     * down the singleton cannot interleave.
     */
    public static synchronized Conference getInstance() {
        if (sInstance == null) {
            sInstance = new Conference();
        }
        return sInstance;
    }

    /**
     * Callers that kept the old reference still hold an object whose client is null, so their
     * calls become no-ops.
     */
    public void releaseInstance() {
        synchronized (Conference.class) {
            release();
            sInstance = null;
        }
    }

    public void init() {
        if (mConferenceClient != null) {
            SinkLog.i(TAG, "init");
            mConferenceClient.init();
        }
    }

    public void refreshPinCode() {
        if (mConferenceClient == null) {
            SinkLog.w(TAG, "refreshPinCode invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "refreshPinCode ");
        mConferenceClient.refreshPinCode();
    }

    public String getPinCode() {
        if (mConferenceClient == null) {
            SinkLog.w(TAG, "getPinCode invalid ConferenceClient");
            return null;
        }
        return mConferenceClient.getPinCode();
    }

    public void startMirror(OutParameters parameters) {
        // Only a cast of type CAST_TYPE_MIRROR with MIMETYPE_VIDEO is forwarded; any other
        // combination, or null parameters, is dropped without logging.
        if (mConferenceClient != null && parameters != null &&
                parameters.castType == OutParameters.CAST_TYPE_MIRROR && parameters.mimeType == OutParameters.MIMETYPE_VIDEO) {
            SinkLog.i(TAG, "startMirror");
            mConferenceClient.startMirror(parameters);
        }
    }

    /**
     * Unlike startMirror, there is no cast or mime type filter here, and parameters may be passed
     * through as null.
     */
    public void onMirrorStart(OutParameters parameters) {
        if (mConferenceClient != null) {
            SinkLog.i(TAG, "onMirrorStart");
            mConferenceClient.onMirrorStart(parameters);
        }
    }

    public void stopMirror(OutParameters parameters, int reason) {
        if (mConferenceClient != null && parameters != null &&
                parameters.castType == OutParameters.CAST_TYPE_MIRROR && parameters.mimeType == OutParameters.MIMETYPE_VIDEO) {
            SinkLog.i(TAG, "stopMirror");
            mConferenceClient.stopMirror(parameters, reason);
        }
    }

    public void onMirrorStop(OutParameters parameters) {
        if (mConferenceClient != null) {
            SinkLog.i(TAG, "onMirrorStop");
            mConferenceClient.onMirrorStop(parameters);
        }
    }

    /**
     * The allowed ports are set only while a client exists; with the feature off, the server's
     * port list is left unchanged.
     */
    public void setHttpPorts(LelinkHTTPD lelinkHTTPD) {
        if (mConferenceClient != null) {
            lelinkHTTPD.setAllowedPorts(ConferenceClient.getAllowedPorts());
        }
    }

    public Response handlePostRequest(IHTTPSession session) {
        // Null means "not handled", so the caller can try other handlers; the match is a plain
        // prefix test, so "/conferenceX" also passes.
        if (mConferenceClient == null || !session.getUri().startsWith("/conference")) {
            return null;
        }
        return mConferenceClient.handleServe(session);
    }

    /**
     * Session is updated only while a client exists, so with the feature off the projection is
     * logged but not stored here.
     */
    public void setMediaProjection(MediaProjection mp) {
        SinkLog.i(TAG, "setMediaProjection mediaProjection:" + mp + "  mConferenceClient:" + mConferenceClient);
        if (mConferenceClient != null) {
            mConferenceClient.setMediaProjection(mp);
            Session.getInstance().setMediaProjection(mp);
        }
    }

    /**
     * The result tells the caller whether the state actually reached a client.
     */
    public boolean updateState(int state) {
        if (mConferenceClient == null) {
            return false;
        }
        SinkLog.i(TAG, "updateState");
        mConferenceClient.onUpdateState(state);
        return true;
    }

    public void dispatchMirror(String ip, ConferenceServiceInfo serviceInfo) {
        if (mConferenceClient == null) {
            SinkLog.w(TAG, "dispatchMirror invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "dispatchMirror " + ip);
        mConferenceClient.dispatchMirror(ip, serviceInfo);
    }

    public void sendMultiMirrorDeviceInfo(String ip) {
        if (mConferenceClient == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceInfo invalid ConferenceClient");
            return;
        }
        SinkLog.i(TAG, "sendMultiMirrorDeviceInfo " + ip);
        mConferenceClient.sendMultiMirrorDeviceInfo(ip);
    }

    public void closeRemoteDeivce() {
        if (mConferenceClient == null) {
            SinkLog.w(TAG, "closeRemoteDeivce invalid ConferenceClient");
            return;
        }
        mConferenceClient.closeRemoteDeivce();
    }

    public boolean hasRemoteDevice() {
        if (mConferenceClient == null) {
            SinkLog.w(TAG, "hasRemoteDevice invalid ConferenceClient");
            return false;
        }
        return mConferenceClient.hasRemoteDevice();
    }

    /**
     * Clears the client but not sInstance, so getInstance() keeps returning this object with every
     * call now a no-op.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mConferenceClient != null) {
            mConferenceClient.release();
            mConferenceClient = null;
        }
    }
}
