package com.hpplay.sdk.sink.api;

/**
 * Receives snapshot results; data holds the JPEG bytes when there is one, otherwise null.
 */
public interface ISnapShotListener {

    void onSnapShot(int result, byte[] data);
}
