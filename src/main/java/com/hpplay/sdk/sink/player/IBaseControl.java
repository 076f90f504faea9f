/*
 * Declares start, stop and pause, each of which may throw IllegalStateException.
 */
package com.hpplay.sdk.sink.player;

public interface IBaseControl {

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;
}
