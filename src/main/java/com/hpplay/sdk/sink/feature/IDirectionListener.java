package com.hpplay.sdk.sink.feature;

public interface IDirectionListener {

    /**
     * @param url direction QR url, null when no IP address is available
     */
    void onDirectionQRReady(String url);

    void onBroadcastResult(int result, String ip, int type);
}
