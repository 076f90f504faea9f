package com.hpplay.sdk.sink.feature;

/**
 * Volume handled by the app instead of the system.
 */
public interface IVolumeCallback {

    void raiseVolume();

    void reduceVolume();

    void setVolume(int volume);

    int getCurrentVolume();

    int getMaxVolume();
}
