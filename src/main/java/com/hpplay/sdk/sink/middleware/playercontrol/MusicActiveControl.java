/*
 * Handles player-control requests for audio cast by URL, splitting the work between two objects.
 * MusicPlayController, reached through UILife's PlayController, drives start, pause and the stored
 * position. The AudioPlayerWrapper singleton performs seeking and reports position and duration.
 * Every live method calls checkPlayer first, so both references are refreshed at call time. Player
 * state comes from the shared Session field, with 0 when no audio player exists.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 音乐过程中的控制
 */
public class MusicActiveControl implements IPlayerActiveControl {
    private final String TAG = "MusicActiveControl";
    private MusicPlayController mMusicController = null;
    private AudioPlayerWrapper mAudioPlayer = null;
    public MusicActiveControl() {
    }

    public PlayInfo getPlayInfo() {
        return null;
    }

    @Override
    public int setRate(float rate) {
        return -1;
    }

    @Override
    public float getRate() {
        return -1;
    }

    @Override
    public int start() {
        checkPlayer();
        // A null PlayController and a PlayController without a music controller both end here with
        // -1.
        if (mMusicController == null) {
            SinkLog.i(TAG, "start invalid MusicController");
            return -1;
        }
        mMusicController.start();
        return 0;
    }

    @Override
    public int pause() {
        checkPlayer();
        if (mMusicController == null) {
            SinkLog.i(TAG, "pause invalid MusicController");
            return -1;
        }
        mMusicController.pause();
        return 0;
    }

    @Override
    public int seekTo(int msec) {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "seekTo invalid MusicController");
            return -1;
        }
        // The seek goes to the audio player first and is then passed to the controller through
        // setPosition; if the controller is missing, the player has still seeked but -1 is
        // returned.
        mAudioPlayer.seekTo(msec);
        if (mMusicController != null) {
            mMusicController.setPosition(msec);
            return 0;
        }
        return -1;
    }

    public int stop() {
        return 0;
    }

    @Override
    public int updateVolume() {
        //不具备此控制能力，不处理
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getCurrentPosition invalid mAudioPlayer");
            return -1;
        }
        return mAudioPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getDuration invalid mAudioPlayer");
            return -1;
        }
        return mAudioPlayer.getDuration();
    }

    @Override
    public int getPlayerState() {
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getPlayerState invalid mAudioPlayer");
            return 0;
        }
        // Only the player's presence is checked here; the returned value is the status kept in
        // Session.
        return Session.getInstance().mAudioPlayerStatus;
    }

    /**
     * Both references are refreshed on every call, and the audio player is looked up independently
     * of the PlayController, so mAudioPlayer can be set while mMusicController is null.
     */
    private void checkPlayer() {
        UILife uiLife = UILife.getInstance();
        PlayController playController = uiLife.getPlayController();
        if (playController == null) {
            mMusicController = null;
        } else {
            mMusicController = playController.getMusicController();
        }
        mAudioPlayer = AudioPlayerWrapper.getInstance();
    }
}
