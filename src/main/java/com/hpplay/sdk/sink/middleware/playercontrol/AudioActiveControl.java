/*
 * Answers player-control requests for audio that is not cast by URL, where almost every operation
 * is refused. Rate, start, pause, seek, position and duration log and return -1, while stop and
 * volume return 0 without acting. The one live query is the player state. It refreshes the audio
 * player reference from the AudioPlayerWrapper singleton on each call and reads the state from the
 * shared Session, not from the player itself.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 音频过程中的控制
 */
public class AudioActiveControl implements IPlayerActiveControl {
    private final String TAG = "AudioActiveControl";
    /**
     * Reassigned by checkPlayer just before each state query, so it holds whatever the singleton
     * returned at the last call; only whether it is null is used.
     */
    private AudioPlayerWrapper mAudioPlayer = null;

    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    @Override
    public int setRate(float rate) {
        SinkLog.i(TAG, "setRate do nothing");
        return -1;
    }

    @Override
    public float getRate() {
        SinkLog.i(TAG, "getRate");
        return -1;
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start");
        return -1;
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause");
        return -1;
    }

    @Override
    public int seekTo(int msec) {
        SinkLog.i(TAG, "seekTo " + msec);
        return -1;
    }

    public int stop() {
        SinkLog.i(TAG, "stop do thing, never should call here");
        return 0;
    }

    @Override
    public int updateVolume() {
        //不具备此控制能力，不处理
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        SinkLog.i(TAG, "getCurrentPosition");
        return -1;
    }

    @Override
    public int getDuration() {
        SinkLog.i(TAG, "getDuration");
        return -1;
    }

    @Override
    public int getPlayerState() {
        checkPlayer();
        SinkLog.i(TAG, "getPlayerState");
        // With no audio player instance this gives 0, the value PlayerActiveControl treats as
        // idle; otherwise the status stored in Session is returned as is.
        return mAudioPlayer == null ? 0 : Session.getInstance().mAudioPlayerStatus;
    }

    private void checkPlayer() {
        mAudioPlayer = AudioPlayerWrapper.getInstance();
    }

}
