/*
 * Wraps a PhoenixPlayer built from the given context and play info, forwarding almost every
 * ILelinkPlayer call to it and logging many of them. An AudioFocusChangeProcessor is created with
 * this player. start asks it for focus before starting the delegate, and stop stops it and drops
 * it, so starts after a stop are no longer gated by focus. mPlayInfo is set only in setDataSource,
 * which also hands the value to the processor.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.business.player.AudioFocusChangeProcessor;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.IOException;

/**
 * Java播放层统一接口类，内部委托给PhoenixPlayer，并处理音频焦点
 */
public class LelinkPlayer implements ILelinkPlayer {
    private final static String TAG = "LelinkPlayer";
    private Context mContext;
    /**
     * Always the PhoenixPlayer made in the constructor; getPlayerType and getMediaPlayer cast it
     * back.
     */
    private ILelinkPlayer mLelinkPlayer;
    /**
     * Null until setDataSource succeeds; the constructor's playInfo is not stored here.
     */
    private OutParameters mPlayInfo;
    private int mPlayerType;
    /**
     * Null after stop, which also removes the focus check from start.
     */
    private AudioFocusChangeProcessor mAudioFocusProcessor;

    /**
     * @param context      播放器使用的Context
     * @param playInfo     播放器请求参数
     */
    public LelinkPlayer(Context context, OutParameters playInfo) {
        SinkLog.i(TAG, "LelinkPlayer");
        mContext = context;
        mLelinkPlayer = new PhoenixPlayer(context, playInfo);
        // The player type is read once at construction and not updated by setDataSource.
        mPlayerType = ((PhoenixPlayer) mLelinkPlayer).getPlayerType();
        mAudioFocusProcessor = new AudioFocusChangeProcessor(context);
        mAudioFocusProcessor.setLelinkPlayer(this);
        // mPlayInfo is still null here, so the processor holds null until setDataSource supplies
        // the value.
        mAudioFocusProcessor.setPlayInfo(mPlayInfo);
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    public Object getMediaPlayer() {
        // Returns the delegate's underlying player object as an Object, and callers must cast it
        // themselves.
        return ((PhoenixPlayer) mLelinkPlayer).getMediaPlayer();
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface surface: " + surface);
        // Passed through with no caching, unlike HappyInnerPlayer, which holds the surface until a
        // player exists.
        mLelinkPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        SinkLog.i(TAG, "setDisplay holder: " + surfaceHolder);
        mLelinkPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setDataSource(OutParameters playInfo) throws IOException {
        SinkLog.i(TAG, "setDataSource playInfo out: " + System.identityHashCode(playInfo));
        // mPlayInfo and the processor are updated only after the delegate accepts the source; if
        // it throws IOException both keep their previous values.
        mLelinkPlayer.setDataSource(playInfo);
        mPlayInfo = playInfo;
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.setPlayInfo(mPlayInfo);
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        SinkLog.i(TAG, "prepareAsync");
        mLelinkPlayer.prepareAsync();
    }

    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.i(TAG, "start");
        // Audio focus is requested first. A false return means focus was refused and the delegate
        // was not started.
        if (mAudioFocusProcessor != null) {
            if (!mAudioFocusProcessor.start()) {
                SinkLog.w(TAG, "start ignore by AudioFocusProcessor ");
                return false;
            }
        }
        // The delegate's own boolean result is not checked, so true is returned once focus is
        // granted or once no processor is left.
        mLelinkPlayer.start();
        return true;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        // The delegate stops first, then the processor is stopped and cleared; a start after this
        // call runs without any audio focus request.
        mLelinkPlayer.stop();
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.stop();
            mAudioFocusProcessor = null;
        }
        return true;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        // Pause leaves the audio focus processor untouched.
        mLelinkPlayer.pause();
        return true;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean value) {
        mLelinkPlayer.setScreenOnWhilePlaying(value);
    }

    @Override
    public boolean isPlaying() {
        return mLelinkPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mLelinkPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return mLelinkPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mLelinkPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mLelinkPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mLelinkPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        return mLelinkPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        return mLelinkPlayer.canSeek();
    }

    @Override
    public Object getTrackInfo() {
        return mLelinkPlayer.getTrackInfo();
    }


    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // Release does not touch the audio focus processor; only stop clears it.
        mLelinkPlayer.release();
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset");
        mLelinkPlayer.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.i(TAG, "setVolume l/r: " + leftVolume + "/" + rightVolume);
        mLelinkPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void updateVolume() {
        SinkLog.i(TAG, "updateVolume");
        mLelinkPlayer.updateVolume();
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        mLelinkPlayer.setOnPreparedListener(l);
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener l) {
        mLelinkPlayer.setOnCompletionListener(l);
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener l) {
        mLelinkPlayer.setOnBufferingUpdateListener(l);
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener l) {
        mLelinkPlayer.setOnSeekCompleteListener(l);
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener l) {
        mLelinkPlayer.setOnErrorListener(l);
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener l) {
        mLelinkPlayer.setOnInfoListener(l);
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener l) {
        mLelinkPlayer.setOnVideoSizeChangedListener(l);
    }

    @Override
    public boolean isLooping() {
        // Logs the delegate's looping flag before returning it.
        boolean isLooping = mLelinkPlayer.isLooping();
        SinkLog.i(TAG, "isLooping " + isLooping);
        return isLooping;
    }

    @Override
    public void setLooping(boolean isLooping) {
        mLelinkPlayer.setLooping(isLooping);
    }

    @Override
    public boolean setSpeed(float speed) {
        return mLelinkPlayer != null && mLelinkPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return mLelinkPlayer == null ? 0f : mLelinkPlayer.getSpeed();
    }

    @Override
    public int getAudioSessionId() {
        // -1 when no delegate exists, unlike HappyInnerPlayer, which returns 0 for the same call
        // without a player.
        return mLelinkPlayer == null ? -1 : mLelinkPlayer.getAudioSessionId();
    }

    @Override
    public void selectTrack(int index) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.selectTrack(index);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return mLelinkPlayer == null ? -1 : mLelinkPlayer.getSelectedTrack(trackType);
    }
}
