/*
 * Handles player-control requests for video cast by URL. It is the only delegate here that
 * supports playback rate, alongside start, pause, seek, position, duration and state. Every player
 * operation resolves the video player view through UILife's PlayController at call time. The rate
 * methods use a local lookup; the others go through checkPlayerView and the shared field. A
 * missing controller or view gives -1 for commands and rate, but 0 for position, duration and
 * state.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 视频过程中的控制
 */
public class VideoActiveControl implements IPlayerActiveControl {
    private final String TAG = "VideoActiveControl";
    /**
     * Refreshed by checkPlayerView before each use; only the rate methods skip it and use their
     * own local lookup.
     */
    private AbsPlayerView mPlayerView;

    public VideoActiveControl() {
    }

    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    @Override
    public int setRate(float rate) {
        UILife uiLife = UILife.getInstance();
        PlayController playController = uiLife.getPlayController();
        SinkLog.i(TAG, "setRate " + rate + "   " + playController);
        if (playController != null) {
            AbsPlayerView playerView = playController.getVideoMediaPlayer();
            if (playerView != null) {
                // setSpeed's boolean decides the result: true gives 0. False or a missing view
                // logs the warning and gives -1, and a missing controller gives -1 without that
                // log.
                if (playerView.setSpeed(rate)) {
                    return 0;
                }
            }
            SinkLog.w(TAG, "setRate ignore, invalid playerView");
        }
        return -1;
    }

    @Override
    public float getRate() {
        UILife uiLife = UILife.getInstance();
        PlayController playController = uiLife.getPlayController();
        SinkLog.i(TAG, "getRate    " + playController);
        if (playController != null) {
            AbsPlayerView playerView = playController.getVideoMediaPlayer();
            if (playerView != null) {
                // The speed is returned as the view reports it; -1 means there is no controller or
                // no view.
                return playerView.getSpeed();
            } else {
                SinkLog.w(TAG, "getRate ignore, invalid playerView");
            }
        }
        return -1;
    }

    @Override
    public int start() {
        checkPlayerView();
        SinkLog.i(TAG, "start " + mPlayerView);
        if (mPlayerView != null) {
            if (mPlayerView.start()) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public int pause() {
        checkPlayerView();
        SinkLog.i(TAG, "pause " + mPlayerView);
        if (mPlayerView != null) {
            if (mPlayerView.pause()) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public int seekTo(int msec) {
        checkPlayerView();
        SinkLog.i(TAG, "seekTo " + msec + " " + mPlayerView);
        if (mPlayerView != null) {
            // The result of the view's seekTo is not checked: 0 is returned whenever a view
            // exists, unlike start and pause, which depend on the view's boolean.
            mPlayerView.seekTo(msec);
            return 0;
        }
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
        checkPlayerView();
        SinkLog.i(TAG, "getCurrentPosition " + mPlayerView);
        // Without a view, position and duration read 0, whereas the music and audio delegates
        // report -1 in the same case.
        return mPlayerView == null ? 0 : mPlayerView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        checkPlayerView();
        SinkLog.i(TAG, "getDuration " + mPlayerView);
        return mPlayerView == null ? 0 : mPlayerView.getDuration();
    }

    @Override
    public int getPlayerState() {
        checkPlayerView();
        SinkLog.i(TAG, "getPlayerState " + mPlayerView);
        // A missing view gives 0, which PlayerActiveControl treats as idle before building
        // PlayInfo.
        return mPlayerView == null ? 0 : mPlayerView.getState();
    }

    private void checkPlayerView() {
        UILife uiLife = UILife.getInstance();
        PlayController playController = uiLife.getPlayController();
        if (playController == null) {
            mPlayerView = null;
        } else {
            mPlayerView = playController.getVideoMediaPlayer();
        }
    }
}
