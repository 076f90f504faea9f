/*
 * Adapts the IHappyPlayer interface onto a LelinkPlayer that exists only after setDataSource.
 * Before that, setSurface, setDisplay and setSpeed cache their values. setDataSource converts the
 * HappyDataSource to OutParameters, builds the player and applies the cached surface and speed. It
 * then installs forwarding listeners that read the stored listener fields when they fire. Calls
 * made while no player exists do nothing or return false, 0, null or -1. Once prepared, playback
 * starts on its own after the caller's prepared listener runs.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class HappyInnerPlayer implements IHappyPlayer {
    private static final String TAG = "HappyInnerPlayer";

    /**
     * Null until setDataSource; each call to it puts a new LelinkPlayer here.
     */
    private ILelinkPlayer mLelinkPlayer;

    private IPlayer.OnPreparedListener mPreparedListener;
    private IPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private IPlayer.OnInfoListener mInfoListener;
    private IPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
    private IPlayer.OnErrorListener mErrorListener;
    private IPlayer.OnSeekCompleteListener mSeekCompleteListener;
    private IPlayer.OnCompletionListener mCompletionListener;

    /**
     * Surface cached while no player exists and applied in setDataSource; null if none was given.
     */
    private Surface mSurface;
    private float mSpeed = 1;
    /**
     * Marks that mSpeed came from setSpeed, so setDataSource prefers it over the data source
     * speed; the default 1 is never applied on its own.
     */
    private boolean mSpeedCached;

    public HappyInnerPlayer() {

    }

    /**
     * Always returns null.
     */
    public IHappyPlayer createPlayer() {
        return null;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setSurface(Surface surface) {
        // Once a player exists the surface goes straight to it and mSurface is left alone, so a
        // later setDataSource applies the older cached surface to its new player.
        if (mLelinkPlayer == null) {
            mSurface = surface;
        } else {
            mLelinkPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mLelinkPlayer == null) {
            // A null holder is ignored here, keeping any surface cached earlier.
            if (holder != null) {
                mSurface = holder.getSurface();
            }
        } else {
            mLelinkPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setDataSource(Context context, HappyDataSource dataSource) {
        OutParameters playInfo = createPlayInfo(dataSource);
        // The constructor builds the underlying PhoenixPlayer from playInfo before the data source
        // is set; the new player replaces any earlier one in mLelinkPlayer.
        mLelinkPlayer = new LelinkPlayer(context, playInfo);
        // If the data source is rejected, the error listener hears what 1 and extra 0, as for a
        // failed open in AbsPlayerView, and this returns early. mLelinkPlayer stays set, but the
        // cached surface, speed and listeners are never applied to it.
        try {
            mLelinkPlayer.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            if (mErrorListener != null) {
                mErrorListener.onError(mLelinkPlayer, 1, 0);
            }
            return;
        }

        // Passes null when no surface was cached.
        mLelinkPlayer.setSurface(mSurface);
        // mSpeed is applied if setSpeed was called earlier, otherwise the data source's speed.
        mLelinkPlayer.setSpeed(mSpeedCached ? mSpeed : playInfo.playSpeed);

        // The forwarders read the listener fields when events fire, so listeners set after
        // setDataSource still take effect.
        mLelinkPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer mp) {
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(mp);
                }
                // Runs after the caller's listener, and even when none is set, so preparing always
                // leads to a start call.
                mp.start();
            }
        });

        mLelinkPlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IPlayer mp, int width, int height) {
                if (mVideoSizeChangedListener != null) {
                    mVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
                }
            }
        });

        mLelinkPlayer.setOnBufferingUpdateListener(new IPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IPlayer mp, int percent) {
                if (mBufferingUpdateListener != null) {
                    mBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });

        mLelinkPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IPlayer mp, int what, int extra) {
                if (mInfoListener != null) {
                    return mInfoListener.onInfo(mp, what, extra);
                }
                // With no info listener the event is reported back as handled.
                return true;
            }
        });

        mLelinkPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer mp, int what, int extra) {
                if (mErrorListener != null) {
                    return mErrorListener.onError(mp, what, extra);
                }
                // With no error listener the error is reported back as handled.
                return true;
            }
        });

        mLelinkPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer mp) {
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete(mp);
                }
            }
        });

        mLelinkPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer mp) {
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(mp);
                }
            }
        });
    }

    /**
     * Copies only url, headers, mimeType, playerChoice and speed; castType is always
     * CAST_TYPE_URL.
     */
    private OutParameters createPlayInfo(HappyDataSource dataSource) {
        OutParameters playInfo = new OutParameters();
        playInfo.url = dataSource.url;
        playInfo.headers = dataSource.headers;
        playInfo.mimeType = dataSource.mimeType;
        playInfo.castType = OutParameters.CAST_TYPE_URL;
        playInfo.playerChoice = dataSource.playerChoice;
        playInfo.playSpeed = dataSource.speed;
        return playInfo;
    }

    @Override
    public void prepareAsync() {
        // Before setDataSource this does nothing, so neither the prepared nor the error listener
        // fires.
        if (mLelinkPlayer != null) {
            mLelinkPlayer.prepareAsync();
        }
    }

    /**
     * Volume is not forwarded to the player.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    /**
     * Does nothing, like setVolume.
     */
    @Override
    public void updateVolume() {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public boolean start() {
        // False with no player; otherwise the player's result, which is false when audio focus was
        // refused.
        return mLelinkPlayer != null && mLelinkPlayer.start();
    }

    @Override
    public boolean pause() {
        return mLelinkPlayer != null && mLelinkPlayer.pause();
    }

    @Override
    public void seekTo(int msec) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean stop() {
        // Goes to LelinkPlayer.stop, which also drops its audio focus handling.
        return mLelinkPlayer != null && mLelinkPlayer.stop();
    }

    @Override
    public void reset() {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.reset();
        }
    }

    @Override
    public void release() {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.release();
        }
    }

    @Override
    public boolean isLooping() {
        return mLelinkPlayer != null && mLelinkPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mLelinkPlayer != null) {
            // Looping set before setDataSource is dropped, unlike surface and speed.
            mLelinkPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        boolean results;
        // Without a player the speed is cached and success reported; for example setSpeed(1.5f)
        // before setDataSource returns true, and 1.5 later replaces dataSource.speed when the
        // player is built.
        if (mLelinkPlayer == null) {
            results = true;
            mSpeed = speed;
            mSpeedCached = true;
        } else {
            results = mLelinkPlayer.setSpeed(speed);
        }

        return results;
    }

    @Override
    public float getSpeed() {
        // Returns 0 before a player exists, even if a speed was cached.
        return mLelinkPlayer == null ? 0 : mLelinkPlayer.getSpeed();
    }

    @Override
    public boolean isPlaying() {
        return mLelinkPlayer != null && mLelinkPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return mLelinkPlayer == null ? 0 : mLelinkPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mLelinkPlayer == null ? 0 : mLelinkPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mLelinkPlayer == null ? 0 : mLelinkPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mLelinkPlayer == null ? 0 : mLelinkPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        return mLelinkPlayer != null && mLelinkPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        return mLelinkPlayer != null && mLelinkPlayer.canSeek();
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 with no player, while LelinkPlayer returns -1 when its own delegate is absent.
        return mLelinkPlayer == null ? 0 : mLelinkPlayer.getAudioSessionId();
    }

    @Override
    public Object getTrackInfo() {
        return mLelinkPlayer == null ? null : mLelinkPlayer.getTrackInfo();
    }

    @Override
    public void selectTrack(int index) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.selectTrack(index);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        // -1 means no player is available.
        return mLelinkPlayer == null ? -1 : mLelinkPlayer.getSelectedTrack(trackType);
    }
}
