/*
 * Handles player-control requests while the screen is mirrored, meaning video cast without a URL.
 * Only start, pause and the state query reach a real player. Each of them first looks up the
 * current video player view through UILife's PlayController, so it acts on the view present at
 * call time. Every other operation returns a fixed value without touching the player.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 镜像过程中的控制
 */
public class MirrorActiveControl implements IPlayerActiveControl {
    private final String TAG = "MirrorActiveControl";
    /**
     * Cached view from the last lookup; null when there is no PlayController or it has no video
     * player.
     */
    private AbsPlayerView mPlayerView;

    public MirrorActiveControl() {
    }

    /**
     * 镜像过程中不会回传播放信息
     */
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
        checkPlayerView();
        SinkLog.i(TAG, "start " + mPlayerView);
        if (mPlayerView != null) {
            // The view reports success as a boolean: true maps to 0, while false and a missing
            // view both map to -1.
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
        //镜像不具备此控制能力，不处理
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
        //不具备此控制能力，不处理
        return -1;
    }

    @Override
    public int getDuration() {
        //不具备此控制能力，不处理
        return -1;
    }

    @Override
    public int getPlayerState() {
        checkPlayerView();
        // A missing view reports 0, which the dispatcher reads as idle and then returns no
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
