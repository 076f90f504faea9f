package com.hpplay.sdk.sink.api;

/**
 * Receives the mini program QR content once the server is started.
 */
public interface IMiniProgramQRListener {

    void onMiniProgramQRReady(String qrContent);
}
