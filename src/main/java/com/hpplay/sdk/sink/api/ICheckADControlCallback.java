package com.hpplay.sdk.sink.api;

/**
 * Asks the host whether a cast may skip ads.
 */
public interface ICheckADControlCallback {

    /**
     * @return an extend json; {"freeAd":true} grants ad-free playback
     */
    String onCheckADControl(String url, String extra);
}
