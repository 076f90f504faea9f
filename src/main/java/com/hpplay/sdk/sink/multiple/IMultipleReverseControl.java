package com.hpplay.sdk.sink.multiple;

/**
 * Reverse control of an outside player in multi-cast mode, keyed by the cast key.
 */
public interface IMultipleReverseControl {

    boolean start(String key) throws IllegalStateException;

    boolean pause(String key) throws IllegalStateException;

    boolean stop(String key) throws IllegalStateException;

    int getDuration(String key);

    int getCurrentPosition(String key);

    void seekTo(String key, int msec) throws IllegalStateException;

    /**
     * @param value volume to set
     */
    void setVolume(String key, int value);

    void raiseVolume(String key);

    void lowerVolume(String key);
}
