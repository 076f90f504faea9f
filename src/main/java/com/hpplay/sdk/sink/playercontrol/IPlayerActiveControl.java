package com.hpplay.sdk.sink.playercontrol;

/**
 * Playback control the app can drive. Positions are in ms; calls return -1 when not supported.
 */
public interface IPlayerActiveControl {

    PlayInfo getPlayInfo();

    int setRate(float rate);

    float getRate();

    int start();

    int pause();

    int seekTo(int msec);

    int stop();

    int updateVolume();

    int getCurrentPosition();

    int getDuration();

    /**
     * 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 stopped, -1 error.
     */
    int getPlayerState();
}
