package com.hpplay.sdk.sink.api;

/**
 * Controls a player from the sender side.
 */
public interface IReverseControl {

    boolean start() throws IllegalStateException;

    boolean pause() throws IllegalStateException;

    boolean stop() throws IllegalStateException;

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec) throws IllegalStateException;
}
