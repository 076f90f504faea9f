package com.hpplay.sdk.sink.api;

/**
 * Receives mirror transport delay data from the protocol layer.
 */
public interface IMirrorTransportDelayListener {

    void onMirrorTransportDelayCallback(byte[] data);
}
