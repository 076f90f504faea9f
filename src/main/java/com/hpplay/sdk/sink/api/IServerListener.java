/*
 * Callbacks for server start and stop, errors, SDK auth, and sender connect, disconnect and cast;
 * every method takes the service's id first.
 */
package com.hpplay.sdk.sink.api;

/**
 * Cast server and session events.
 */
public interface IServerListener {

    void onStart(int serviceId, ServerInfo info);

    void onStop(int serviceId);

    void onError(int serviceId, int what, int extra);

    void onAuthSDK(int serviceId, int restCode);

    void onConnect(int serviceId, ClientInfo info);

    void onDisconnect(int serviceId, ClientInfo info);

    void onCast(int serviceId, CastInfo info);
}
