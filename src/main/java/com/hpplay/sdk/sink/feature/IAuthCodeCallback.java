package com.hpplay.sdk.sink.feature;

public interface IAuthCodeCallback {

    /**
     * @param authCode code the sender must enter
     * @param showTime how long to show it, in ms
     */
    void onShowAuthCode(String authCode, int showTime);

    void onDismissAuthCode();
}
