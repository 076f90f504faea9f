/*
 * Declares the calls a player makes to report its state for one play id; only the start, pause,
 * stop and seek calls declare IllegalStateException.
 */
package com.hpplay.sdk.sink.api;

/**
 * Player state reported back to the cast protocol, keyed by play id.
 */
public interface IActiveControl {

    void start(String playId) throws IllegalStateException;

    void pause(String playId) throws IllegalStateException;

    void stop(String playId, boolean forceStopConnect) throws IllegalStateException;

    /**
     * seekStart and seekComplete each carry a seek time for the same play id.
     */
    void seekStart(String playId, int time) throws IllegalStateException;

    void seekComplete(String playId, int time) throws IllegalStateException;

    void setDuration(String playId, int time);

    void setCurrentPosition(String playId, int pos);

    void setInfo(String playId, int what, int extra);

    void complete(String playId);

    void updateVolume(String playId);
}
