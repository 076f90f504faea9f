package com.hpplay.sdk.sink.ad;

/**
 * Tells the host when an ad it asked for starts and when it stops (or that there is none).
 */
public interface IADStatusCallback {

    void onStart(ADBean ad);

    void onStop(ADBean ad);
}
