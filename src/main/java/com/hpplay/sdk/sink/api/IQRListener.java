package com.hpplay.sdk.sink.api;

/**
 * Receives the connect QR content once the server is started.
 */
public interface IQRListener {

    void onQRReady(String qrContent);
}
