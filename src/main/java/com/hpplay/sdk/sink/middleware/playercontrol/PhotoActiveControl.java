/*
 * Handles player-control requests while an image is displayed. Playback operations do not apply to
 * a still picture, so rate, start, pause, seek, position and duration log and return -1. Stop and
 * volume log and return 0 with no effect. The state query is the only live one: it looks up the
 * PhotoView through UILife's PlayController on each call and returns its state, or 0 when there is
 * no view.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 图片投屏过程中的控制
 */
public class PhotoActiveControl implements IPlayerActiveControl {
    private final String TAG = "PhotoActiveControl";
    /**
     * Set by checkPhotoView just before it is read; null when there is no PlayController or the
     * controller holds no photo view.
     */
    private PhotoView mPhotoView;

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
        //图片浏览过程中，不具备此控制能力，不处理
        return -1;
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause");
        //图片浏览过程中，不具备此控制能力，不处理
        return -1;
    }

    @Override
    public int seekTo(int msec) {
        SinkLog.i(TAG, "seekTo " + msec);
        //图片浏览过程中，不具备此控制能力，不处理
        return -1;
    }

    public int stop() {
        SinkLog.i(TAG, "stop do thing, never should call here");
        //不具备此控制能力，不处理
        return 0;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume do thing, never should call here");
        //不具备此控制能力，不处理
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        SinkLog.i(TAG, "getCurrentPosition");
        //图片浏览过程中，不具备此控制能力，不处理
        return -1;
    }

    @Override
    public int getDuration() {
        SinkLog.i(TAG, "getDuration");
        //图片浏览过程中，不具备此控制能力，不处理
        return -1;
    }

    @Override
    public int getPlayerState() {
        checkPhotoView();
        SinkLog.i(TAG, "getPlayerState");
        // Returning 0 for a missing view matches the idle value that PlayerActiveControl checks
        // before building PlayInfo.
        return mPhotoView == null ? 0 : mPhotoView.getState();
    }

    private void checkPhotoView() {
        UILife uiLife = UILife.getInstance();
        PlayController playController = uiLife.getPlayController();
        if (playController == null) {
            mPhotoView = null;
        } else {
            mPhotoView = playController.getPhotoView();
        }
    }
}
