/*
 * Declares the contract every loadable conference implementation fulfils: pin code, HTTP request
 * handling, mirror start/stop and notifications, remote-device control, and lifecycle. It also
 * defines the shared result codes and the Builder used to pass configuration into the default
 * implementation's constructor.
 */
package com.hpplay.sdk.sink.conference;

import android.media.projection.MediaProjection;

import com.hpplay.nanohttpd.protocols.http.IHTTPSession;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * @description conference client interface, implemented by the loaded conference module
 */

public interface IConferenceClient {
    /**
     * Result codes: 200 reports a successful cast, 1xx values report connect failures and the ways
     * a connection ended, 199 is the catch-all for an unknown disconnect, and 201 reports
     * duplicated sub-devices.
     */
    int CONFERENCE_CAST_SUCESS = 200;
    int CONFERENCE_CONNECT_FAILURE = 101;
    int CONFERENCE_CONNECT_DISCONNECT_BY_REJECT = 102;
    int CONFERENCE_CONNECT_DISCONNECT = 110;
    int CONFERENCE_CONNECT_DISCONNECT_BY_SINK = 111;
    int CONFERENCE_CONNECT_DISCONNECT_BY_PREEMPT = 112;
    int CONFERENCE_CONNECT_DISCONNECT_BY_SERVER = 113;
    int CONFERENCE_CONNECT_DISCONNECT_NOT_FIND = 114;
    int CONFERENCE_CONNECT_DISCONNECT_BY_UNKONW = 199;
    int CONFERENCE_CONNECT_SUBDEVS_DUPLICATION = 201;

    /**
     * Connection type values: 0 for remote and 1 for near connections.
     */
    int CONNECTION_TYPE_REMOTE = 0;
    int CONNECTION_TYPE_NEAR = 1;

    int STATUS_OK = 1;
    int STATUS_FAILURE = 0;

    /**
     * @description get pin code to open conference
     * @return pin code
     */
    String getPinCode();

    /**
     * @description set media projection object
     */
    void setMediaProjection(MediaProjection mediaProjection);

    /**
     * ConferenceClient calls this right after the loader constructs the implementation.
     */
    void init();

    /**
     * @description 处理HTTP Server 请求
     * @param session http session
     */
    Response handleServe(IHTTPSession session);

    /**
     * @description 多屏投射通道
     */
    void dispatchMirror(final String ip, ConferenceServiceInfo service);

    void sendMultiMirrorDeviceInfo(String info);

    void startMirror(OutParameters parameters);

    void stopMirror(OutParameters info, int reason);

    void onMirrorStart(OutParameters parameters);

    void onMirrorStop(OutParameters parameters);

    void onUpdateState(int type);

    void refreshPinCode();

    void closeRemoteDeivce();

    boolean hasRemoteDevice();

    void release();

    /**
     * Mutable configuration holder. Each setter returns this so calls chain. Fields that are never
     * set read as 0, and the name reads as null.
     */
    class Builder {

        private IConferenceCallback mCallback;

        private int raopPort;
        private int agentPort;
        private int lelinkPort;
        private int airPlayPort;
        private int mirrorPort;
        private int remotePort;
        private long iv;

        private String name;

        /**
         * The callback can only be supplied here; there is no setter for it.
         */
        public Builder(IConferenceCallback callback) {
            this.mCallback = callback;
        }

        public IConferenceCallback getCallback() {
            return mCallback;
        }

        public String getName() {
            return name;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public int getRaopPort() {
            return raopPort;
        }

        public Builder setRaopPort(int port) {
            this.raopPort = port;
            return this;
        }

        public int getAgentPort() {
            return agentPort;
        }

        public Builder setAgentPort(int port) {
            this.agentPort = port;
            return this;
        }

        public int getLelinkPort() {
            return lelinkPort;
        }

        public Builder setLelinkPort(int port) {
            this.lelinkPort = port;
            return this;
        }

        public int getAirPlayPort() {
            return airPlayPort;
        }

        public Builder setAirPlayPort(int port) {
            this.airPlayPort = port;
            return this;
        }

        public int getMirrorPort() {
            return mirrorPort;
        }

        public Builder setMirrorPort(int port) {
            this.mirrorPort = port;
            return this;
        }

        public int getRemotePort() {
            return remotePort;
        }

        public Builder setRemotePort(int port) {
            this.remotePort = port;
            return this;
        }

        public long getIv() {
            return iv;
        }

        public Builder setIv(long iv) {
            this.iv = iv;
            return this;
        }
    }
}
