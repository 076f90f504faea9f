/*
 * Forwards each IHappyPlayer call to one player held in a single field, so callers can hold this
 * object before any player exists. createPlayer must run first. Until it has, every method logs a
 * SinkLog warning tagged with its own name. It then either does nothing or returns a fixed
 * default: false, 0, 0f, null or -1. Once the field is set, each call goes straight through and
 * the delegate's result is returned unchanged.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.player.HappyDataSource;
import com.hpplay.sdk.sink.player.HappyInnerPlayer;
import com.hpplay.sdk.sink.player.IHappyPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Implements the same interface it delegates to, so it can stand in wherever an IHappyPlayer is
 * expected, even before the real player is built.
 */
public class PlayerEntity implements IHappyPlayer {
    private static final String TAG = "PlayerEntity";
    /**
     * Null until createPlayer runs. It is the only state in this class, and no method here ever
     * sets it back to null, release included.
     */
    private IHappyPlayer mInnerPlayer;

    /**
     * Builds a new HappyInnerPlayer, stores it and returns that same reference, so the caller and
     * this wrapper drive one shared instance. A second call replaces the stored reference, and
     * from then on the wrapper forwards only to the newer player.
     */
    public IHappyPlayer createPlayer() {
        mInnerPlayer = new HappyInnerPlayer();
        return mInnerPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Every method repeats this null test. The void ones just log and return, so calls made
        // before createPlayer are dropped rather than queued for later.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setDisplay ignore");
        } else {
            mInnerPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setVolume ignore");
        } else {
            mInnerPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void updateVolume() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "updateVolume ignore");
        } else {
            mInnerPlayer.updateVolume();
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setScreenOnWhilePlaying ignore");
        } else {
            mInnerPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public boolean isLooping() {
        // Without a player, looping is reported as off.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "isLooping ignore");
            return false;
        } else {
            return mInnerPlayer.isLooping();
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (mInnerPlayer == null) {
            // The explicit return has the same effect as reaching the end of the method. The
            // requested setting is not remembered for a player created later.
            SinkLog.w(TAG, "setLooping ignore");
            return;
        } else {
            mInnerPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setSpeed ignore");
            // Returning false tells the caller the speed change was not applied.
            return false;
        } else {
            return mInnerPlayer.setSpeed(speed);
        }
    }

    @Override
    public float getSpeed() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getSpeed ignore");
            // Returns 0f when no player exists, so a caller that divides by the speed needs its
            // own zero check.
            return 0f;
        } else {
            return mInnerPlayer.getSpeed();
        }
    }

    @Override
    public boolean isPlaying() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "isPlaying ignore");
            return false;
        } else {
            return mInnerPlayer.isPlaying();
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getCurrentPosition ignore");
            // Position and duration both fall back to 0. A progress ratio such as position divided
            // by duration would therefore divide by zero before a player exists.
            return 0;
        } else {
            return mInnerPlayer.getCurrentPosition();
        }
    }

    @Override
    public int getDuration() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getDuration ignore");
            return 0;
        } else {
            return mInnerPlayer.getDuration();
        }
    }

    @Override
    public int getVideoHeight() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getVideoHeight ignore");
            // Height and width both fall back to 0, so a caller sizing a view from them gets a
            // zero-sized result until a player is present.
            return 0;
        } else {
            return mInnerPlayer.getVideoHeight();
        }
    }

    @Override
    public int getVideoWidth() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getVideoWidth ignore");
            return 0;
        } else {
            return mInnerPlayer.getVideoWidth();
        }
    }

    @Override
    public boolean canPause() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canPause ignore");
            // Capabilities default to false, so neither pausing nor seeking is reported as
            // possible without a player.
            return false;
        } else {
            return mInnerPlayer.canPause();
        }
    }

    @Override
    public boolean canSeek() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canSeek ignore");
            return false;
        } else {
            return mInnerPlayer.canSeek();
        }
    }

    @Override
    public int getAudioSessionId() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getAudioSessionId ignore");
            // Falls back to 0 when there is no player to ask for a session id.
            return 0;
        } else {
            return mInnerPlayer.getAudioSessionId();
        }
    }

    @Override
    public Object getTrackInfo() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getTrackInfo ignore");
            // This is the only fallback that is null. The declared type is Object, so callers cast
            // the delegate's result themselves.
            return null;
        } else {
            return mInnerPlayer.getTrackInfo();
        }
    }

    @Override
    public void selectTrack(int index) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "selectTrack ignore");
        } else {
            mInnerPlayer.selectTrack(index);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getSelectedTrack ignore");
            // The fallback here is -1, distinct from 0, which could be a real track index.
            return -1;
        } else {
            return mInnerPlayer.getSelectedTrack(trackType);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        // A listener passed in before createPlayer is not stored anywhere, so listeners must be
        // registered after the player is built.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnVideoSizeChangedListener ignore");
        } else {
            mInnerPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnPreparedListener ignore");
        } else {
            mInnerPlayer.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnBufferingUpdateListener ignore");
        } else {
            mInnerPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnInfoListener ignore");
        } else {
            mInnerPlayer.setOnInfoListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnErrorListener ignore");
        } else {
            mInnerPlayer.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnSeekCompleteListener ignore");
        } else {
            mInnerPlayer.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnCompletionListener ignore");
        } else {
            mInnerPlayer.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setDataSource(Context context, HappyDataSource dataSource) {
        // A data source given before createPlayer is dropped in the same way and is not kept for a
        // player created afterwards.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setDataSource ignore");
        } else {
            mInnerPlayer.setDataSource(context, dataSource);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setSurface ignore");
        } else {
            mInnerPlayer.setSurface(surface);
        }
    }

    @Override
    public void prepareAsync() {
        if (mInnerPlayer == null) {
            // Nothing is prepared here, and no prepared callback can follow, since no listener
            // could have been registered without a player either.
            SinkLog.w(TAG, "prepareAsync ignore");
        } else {
            mInnerPlayer.prepareAsync();
        }
    }

    @Override
    public boolean start() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "start ignore");
            // A false from start, pause or stop can mean either that no player exists or that the
            // delegate itself returned false. Only the log line tells the two apart.
            return false;
        } else {
            return mInnerPlayer.start();
        }
    }

    @Override
    public boolean pause() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "pause ignore");
            return false;
        } else {
            return mInnerPlayer.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "seekTo ignore");
        } else {
            // A seek requested without a player is discarded, and no seek-complete callback
            // follows.
            mInnerPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean stop() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "stop ignore");
            return false;
        } else {
            return mInnerPlayer.stop();
        }
    }

    @Override
    public void reset() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "reset ignore");
        } else {
            // Reset is forwarded as is; the wrapper keeps the same player reference afterwards.
            mInnerPlayer.reset();
        }
    }

    @Override
    public void release() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "release ignore");
        } else {
            // After release the field still points at the released instance, so later calls keep
            // reaching it unless createPlayer is called again to replace it.
            mInnerPlayer.release();
        }
    }
}
