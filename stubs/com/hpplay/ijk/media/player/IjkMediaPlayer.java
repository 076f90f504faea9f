// Stand-in for the ijk native video player (com.hpplay.ijk), which no registry serves.
package com.hpplay.ijk.media.player;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.ijk.media.player.misc.IjkMediaFormat;
import com.hpplay.ijk.media.player.misc.IjkTrackInfo;

import java.io.IOException;
import java.util.Map;

/**
 * Player front end that hands all work to android.media.MediaPlayer. Options are only logged;
 * MediaPlayer callbacks are passed on to the IMediaPlayer listeners with this player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int IJK_LOG_VERBOSE = Log.VERBOSE;
    public static final int IJK_LOG_ERROR = Log.ERROR;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** FourCC of 32-bit RGBX frames ('R','V','3','2'). */
    public static final int SDL_FCC_RV32 = 'R' | ('V' << 8) | ('3' << 16) | ('2' << 24);

    private static int sLogLevel = IJK_LOG_ERROR;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private boolean mReleased = false;
    private float mSpeed = 1.0f;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public IjkMediaPlayer() {
        Adapter adapter = new Adapter();
        mPlayer.setOnPreparedListener(adapter);
        mPlayer.setOnCompletionListener(adapter);
        mPlayer.setOnBufferingUpdateListener(adapter);
        mPlayer.setOnSeekCompleteListener(adapter);
        mPlayer.setOnVideoSizeChangedListener(adapter);
        mPlayer.setOnErrorListener(adapter);
        mPlayer.setOnInfoListener(adapter);
    }

    /**
     * Messages below this level are not logged by the player.
     */
    public static void native_setLogLevel(int level) {
        // Here the level only gates this class's own verbose logging; ijkplayer, unlike this stub,
        // applies it to the log output of its native library.
        sLogLevel = level;
    }

    private static void logV(String msg) {
        if (sLogLevel <= IJK_LOG_VERBOSE) {
            Log.v(TAG, msg);
        }
    }

    /**
     * In this stub the category, name and value are only written to the verbose log and change
     * nothing in playback, unlike ijkplayer, which hands each option to its native player before
     * prepare.
     */
    public void setOption(int category, String name, long value) {
        logV("setOption " + category + " " + name + "=" + value);
    }

    /**
     * String-valued options likewise reach only the log here and never MediaPlayer, so settings
     * that ijkplayer honours have no effect in this stub.
     */
    public void setOption(int category, String name, String value) {
        logV("setOption " + category + " " + name + "=" + value);
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        logV("setDataSource " + path);
        mPlayer.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        logV("setDataSource " + uri + " headers " + headers);
        mPlayer.setDataSource(context, uri, headers);
    }

    public void setDisplay(SurfaceHolder sh) {
        mPlayer.setDisplay(sh);
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void prepareAsync() throws IllegalStateException {
        mPlayer.prepareAsync();
    }

    /**
     * Starts playback, applying a rate set while the player was not playing.
     */
    public void start() throws IllegalStateException {
        mPlayer.start();
        if (mSpeed != 1.0f) {
            applySpeed();
        }
    }

    public void pause() throws IllegalStateException {
        mPlayer.pause();
    }

    public void stop() throws IllegalStateException {
        mPlayer.stop();
    }

    public void reset() {
        mPlayer.reset();
        mSpeed = 1.0f;
    }

    public void release() {
        mReleased = true;
        mPlayer.release();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    public boolean isPlaying() {
        try {
            return !mReleased && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void seekTo(long msec) throws IllegalStateException {
        mPlayer.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return mReleased ? 0 : mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mReleased ? 0 : mPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mReleased ? 0 : mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mReleased ? 0 : mPlayer.getVideoHeight();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    public boolean isLooping() {
        return !mReleased && mPlayer.isLooping();
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    /**
     * Sets the playback rate. While not playing, the rate is kept and applied on start, because
     * a non-zero rate would otherwise start MediaPlayer.
     */
    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        mSpeed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        try {
            PlaybackParams params = mPlayer.getPlaybackParams();
            mPlayer.setPlaybackParams(params.setSpeed(mSpeed));
        } catch (Exception e) {
            Log.w(TAG, "setSpeed " + mSpeed + " failed", e);
        }
    }

    /**
     * The current rate, or defaultSpeed once the player is released.
     */
    public float getSpeed(float defaultSpeed) {
        return mReleased ? defaultSpeed : mSpeed;
    }

    /**
     * Tracks of the current source, in MediaPlayer's order, or null when they cannot be read.
     */
    public IjkTrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] infos;
        try {
            infos = mPlayer.getTrackInfo();
        } catch (Exception e) {
            Log.w(TAG, "getTrackInfo failed", e);
            return null;
        }
        if (infos == null) {
            return null;
        }
        IjkTrackInfo[] result = new IjkTrackInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            result[i] = toIjkTrackInfo(infos[i]);
        }
        return result;
    }

    private static IjkTrackInfo toIjkTrackInfo(MediaPlayer.TrackInfo info) {
        int type = info.getTrackType();
        IjkMediaMeta.IjkStreamMeta meta = new IjkMediaMeta.IjkStreamMeta();
        String typeName;
        switch (type) {
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                typeName = IjkMediaMeta.IJKM_VAL_TYPE_VIDEO;
                break;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                typeName = IjkMediaMeta.IJKM_VAL_TYPE_AUDIO;
                break;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                typeName = IjkMediaMeta.IJKM_VAL_TYPE_TIMEDTEXT;
                break;
            default:
                typeName = IjkMediaMeta.IJKM_VAL_TYPE_UNKNOWN;
                break;
        }
        meta.put(IjkMediaMeta.IJKM_KEY_TYPE, typeName);
        String language = info.getLanguage();
        if (language != null && !"und".equals(language)) {
            meta.put(IjkMediaMeta.IJKM_KEY_LANGUAGE, language);
        }
        MediaFormat format = info.getFormat();
        String mime = null;
        if (format != null) {
            mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : null;
            meta.put(IjkMediaMeta.IJKM_KEY_CODEC_NAME, codecName(mime));
            putInt(meta, format, MediaFormat.KEY_WIDTH, IjkMediaMeta.IJKM_KEY_WIDTH);
            putInt(meta, format, MediaFormat.KEY_HEIGHT, IjkMediaMeta.IJKM_KEY_HEIGHT);
            putInt(meta, format, MediaFormat.KEY_SAMPLE_RATE, IjkMediaMeta.IJKM_KEY_SAMPLE_RATE);
            putInt(meta, format, MediaFormat.KEY_BIT_RATE, IjkMediaMeta.IJKM_KEY_BITRATE);
        }
        return new IjkTrackInfo(type, new IjkMediaFormat(mime, meta));
    }

    private static void putInt(IjkMediaMeta.IjkStreamMeta meta, MediaFormat format, String formatKey, String metaKey) {
        if (format.containsKey(formatKey)) {
            try {
                meta.put(metaKey, String.valueOf(format.getInteger(formatKey)));
            } catch (Exception e) {
                // the key holds another type; leave it unset
            }
        }
    }

    /**
     * Codec short name for a mime type: "video/avc" gives "h264", "video/hevc" gives "hevc",
     * "audio/mp4a-latm" gives "aac", others the part after the slash.
     */
    private static String codecName(String mime) {
        if (mime == null) {
            return null;
        }
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(mime)) {
            return "h264";
        }
        if (MediaFormat.MIMETYPE_AUDIO_AAC.equalsIgnoreCase(mime)) {
            return "aac";
        }
        int slash = mime.indexOf('/');
        return slash >= 0 ? mime.substring(slash + 1).toLowerCase() : mime.toLowerCase();
    }

    public void selectTrack(int track) {
        mPlayer.selectTrack(track);
    }

    /**
     * Index of the selected track of the given type, or -1 when none or unreadable.
     */
    public int getSelectedTrack(int trackType) {
        try {
            return mPlayer.getSelectedTrack(trackType);
        } catch (Exception e) {
            Log.w(TAG, "getSelectedTrack failed", e);
            return -1;
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * Passes MediaPlayer callbacks on to the listeners set on this player.
     */
    private class Adapter implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            OnPreparedListener listener = mOnPreparedListener;
            if (listener != null) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            OnCompletionListener listener = mOnCompletionListener;
            if (listener != null) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            OnBufferingUpdateListener listener = mOnBufferingUpdateListener;
            if (listener != null) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            OnSeekCompleteListener listener = mOnSeekCompleteListener;
            if (listener != null) {
                listener.onSeekComplete(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            OnVideoSizeChangedListener listener = mOnVideoSizeChangedListener;
            if (listener != null) {
                // MediaPlayer reports display size only, so pixels count as square.
                listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            OnErrorListener listener = mOnErrorListener;
            return listener != null && listener.onError(IjkMediaPlayer.this, what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            OnInfoListener listener = mOnInfoListener;
            return listener != null && listener.onInfo(IjkMediaPlayer.this, what, extra);
        }
    }
}
