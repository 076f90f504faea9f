package com.hpplay.sdk.sink.feature;

import java.util.Map;

public interface IConnectParameterCallback {

    /**
     * Receives the parameters a sender needs to connect, as used to build the QR codes.
     */
    void onNotifyParameter(Map<String, String> parameters);
}
