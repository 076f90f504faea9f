package com.hpplay.sdk.sink.player;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Common playback control shared by every player of the sink (system, IJK, mirror and the
 * wrappers around them), with the listener types the players report through.
 */
public interface IPlayer {

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void prepareAsync() throws IllegalStateException;

    /**
     * @return false when the start was refused (no player, audio focus denied)
     */
    boolean start() throws IllegalStateException;

    boolean stop() throws IllegalStateException;

    boolean pause() throws IllegalStateException;

    void seekTo(int msec) throws IllegalStateException;

    void reset();

    void release();

    void setScreenOnWhilePlaying(boolean screenOn);

    boolean isPlaying();

    /**
     * @return position in milliseconds
     */
    int getCurrentPosition();

    /**
     * @return duration in milliseconds
     */
    int getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean canPause();

    boolean canSeek();

    Object getTrackInfo();

    void selectTrack(int index);

    int getSelectedTrack(int trackType);

    void setVolume(float leftVolume, float rightVolume);

    void updateVolume();

    boolean isLooping();

    void setLooping(boolean looping);

    boolean setSpeed(float speed);

    float getSpeed();

    int getAudioSessionId();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    interface OnPreparedListener {
        void onPrepared(IPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IPlayer mp);
    }

    interface OnErrorListener {
        /**
         * @return true if the error was handled
         */
        boolean onError(IPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        /**
         * @return true if the info was handled
         */
        boolean onInfo(IPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer mp, int width, int height);
    }
}
