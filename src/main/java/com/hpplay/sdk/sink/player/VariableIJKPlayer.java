/*
 * Adapts an IjkMediaPlayer to the ILelinkPlayer interface. The constructor loads the native
 * libraries and only then creates the player; if loading fails the field stays null, so each
 * control call becomes a no-op or returns a default (0, -1, false or null), and setDataSource
 * throws IOException. setDataSource first applies a long list of player, codec and format options,
 * and only then hands the URI to the player. Those options are chosen from the URL and its host,
 * the MIME type, Feature checks against the cloud config and any AES data the Parser holds for the
 * item's urlID. Each listener setter keeps the caller's listener in a field and installs an
 * adapter that forwards native callbacks with this wrapper as the source.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.ijk.media.player.IMediaPlayer;
import com.hpplay.ijk.media.player.IjkMediaPlayer;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableIJKPlayer implements ILelinkPlayer {

    private static final String TAG = "VariableIJKPlayer";
    /**
     * Null whenever the native libraries failed to load; every method below checks it before use.
     */
    private IjkMediaPlayer mIjkMediaPlayer = null;
    private Context mContext;


    public VariableIJKPlayer(Context context) {
        SinkLog.i(TAG, "IjkMediaPlayer will be created!");
        mContext = context;
        // The native log level is set before the player is created and depends on the base log
        // switch: 0 keeps only errors, and any other value turns on verbose output.
        if (BuUtils.loadIJKso(mContext)) {
            if (Utils.getBaseLogPrintSwitch() == 0) {
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
            } else {
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_VERBOSE);
            }
            mIjkMediaPlayer = new IjkMediaPlayer();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setDataSource(OutParameters outParameters) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Takes the header map carried in the parameters; a null map later selects the header-less
        // overload.
        setDataSource(outParameters, outParameters.headers);
    }


    private void setDataSource(OutParameters outParameters, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Throws a bare IOException when no native player exists, so a failed library load shows
        // up here rather than on later calls, which quietly do nothing.
        if (mIjkMediaPlayer == null)
            throw new IOException();
        // Options are applied before the data source is set on the player.
        setOption(outParameters);

        Uri uri = Uri.parse(outParameters.getPlayUrl());
        // With no headers the URI goes in as a plain string; otherwise the Context/Uri/Map
        // overload carries the headers to the player.
        if (headers == null) {
            mIjkMediaPlayer.setDataSource(uri.toString());
        } else {
            mIjkMediaPlayer.setDataSource(mContext, uri, headers);
        }
    }

    /**
     * Builds the option set from the play URL and the parameters. sync starts at 2 and the flag
     * starts false; the one host branch that changes them only has an effect through the
     * live-stream block further down.
     */
    private void setOption(OutParameters outParameters) {
        int sync = 2;
        boolean isHuyaLiveStream = false;
        Uri uri = Uri.parse(outParameters.getPlayUrl());
        String host = uri.getHost();
        String uriString = uri.toString();
        SinkLog.i(TAG, "setDataSource url: " + uriString + " host: " + host);

        //set option
        if (mIjkMediaPlayer != null) {
            // Only audio items set the player option "vn" to 1; for any other type it is left
            // unset.
            if (outParameters.mimeType == OutParameters.MIMETYPE_AUDIO) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 1);
            }
            // With start-on-prepared at 0 the player does not begin playing by itself once
            // prepared, so playback starts only when start() is called.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
            // Accurate seek and the H.264 and HEVC hardware decoders each follow a Feature check
            // against the cloud config, turned into 1 or 0; the sps-pps usage value is passed on
            // as Feature returns it.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", Feature.isSupportAccurateSeek(outParameters, PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "accurate-seek-timeout", 2000L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", Feature.isSupportHardwareCodec(outParameters, PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", Feature.isSupportHevcHardwareCodec(mContext, outParameters, PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sps-pps-usage", Feature.isPpsspsAsFrame(outParameters, PlayerConfig.getInstance().getCloudConfig()));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
            //Seekable

            if (isSeekable(uriString)) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "seekable", 1);
            }

            // Hosts are matched by suffix, so any subdomain of a listed domain takes the same
            // branch; an empty or null host skips every branch.
            if (!TextUtils.isEmpty(host)) {
                if (host.endsWith("acfun.cn")) {
                    // AcFun, VLC user agent
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "VLC/2.2.6 LibVLC/2.2.6");
                } else if (host.endsWith("huya.com")) {
                    // Huya, desktop browser user agent
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                } else if (host.endsWith("acgvideo.com") || host.endsWith("bilivideo.com")
                        || host.endsWith("iqiyi.com")) {
                    // sender's user agent if given, else a desktop browser one
                    SinkLog.i(TAG, "setOption,use user_agent ");
                    // The sender's user agent wins when present; an empty or null one falls back
                    // to the fixed desktop string.
                    if (!TextUtils.isEmpty(outParameters.userAgent)) {
                        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", outParameters.userAgent);
                    } else {
                        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                    }
                } else if (host.endsWith("hlspull.yximgs.com")) {
                    // This host gets no user agent; instead it sends the URL into the live-stream
                    // option block below and lowers sync-av-type from 2 to 1.
                    isHuyaLiveStream = true;
                    sync = 1;
                }
            }

            // These network options apply to every URL: RTSP over TCP, the same value 15000000 for
            // all three timeout options, and send and receive buffers of 5 * 1024 * 1024 = 5242880
            // bytes each.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 15000000);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rw_timeout", 15000000);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", 15000000);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_extensions", "ALL");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_multiple", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "tcp_nodelay", 1);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "send_buffer_size", 5 * 1024 * 1024);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "recv_buffer_size", 5 * 1024 * 1024);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);

            Parser parser = Parser.getInstance();

            // AES data is looked up by the item's urlID with 1 as the second argument; when an
            // entry is found its key is always passed, and its IV only when non-empty.
            PlayerInfoBean.AesBean aesInfo = parser.getAesBean(outParameters.urlID, 1);
            if (aesInfo != null) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_key", aesInfo.key);
                if (!TextUtils.isEmpty(aesInfo.iv)) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_iv", aesInfo.iv);
                }
            }
            // FFmpeg opens only protocols named in this whitelist, which covers the ijk hook,
            // inject and segment handlers as well as data URIs.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "rtmp,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);

            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);


            if (!TextUtils.isEmpty(outParameters.getPlayUrl()) && (outParameters.getPlayUrl().startsWith("rtsp://") || isHuyaLiveStream)) {
                SinkLog.i(TAG, "set Option,rtsp");
                // The live profile sets infbuf, a probe size of 2097152 bytes (2 * 1024 * 1024),
                // zero analyzeduration and max-buffer-size, and no packet buffering or A/V start
                // sync. It adds the nobuffer, direct and flush_packets flags.
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 2097152L);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 0L);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 0L);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-type", sync);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-stream", 1);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "avioflags", "direct");
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
            } else {
                // Any other URL gets an analyzeduration of 3000000 and a player max-buffer-size of
                // 8388608 (8 * 1024 * 1024).
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 3000000L);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 8388608L);
            }
        }
    }

    private boolean isSeekable(String url) {
        boolean isSeekable = false;
        if (url.contains("?key=")) {
            String start = url.substring(0, url.indexOf("?key="));
            if (!TextUtils.isEmpty(start)) {
                String subUrl = start.substring(start.lastIndexOf("/"), start.length());
                if (!TextUtils.isEmpty(subUrl) && !subUrl.contains("."))
                    isSeekable = true;
            }
        }
        Pattern pattern = Pattern.compile("\\w\\.[^0-9]+");
        Matcher matcher = pattern.matcher(url);
        if (!matcher.find()) {
            isSeekable = true;
        }
        return isSeekable;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setSurface(surface);
        }
    }

    /**
     * Works only with a native player present; the result of preparing comes back through the
     * OnPreparedListener adapter below.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.prepareAsync();
    }

    /**
     * start, stop and pause return false only when no native player exists. true means the call
     * was forwarded, not that the player's state changed.
     */
    @Override
    public boolean start() throws IllegalStateException {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.start();
        return true;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.stop();
        return true;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.pause();
        return true;
    }

    @Override
    public void reset() {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.reset();
    }

    @Override
    public void release() {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.release();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Reads false when no native player exists.
     */
    @Override
    public boolean isPlaying() {
        return mIjkMediaPlayer != null && mIjkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int position) throws IllegalStateException {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.seekTo(position);
    }

    /**
     * Position and duration come from the player as long values and are narrowed to int; without a
     * player both read 0.
     */
    @Override
    public int getCurrentPosition() {
        return mIjkMediaPlayer == null ? 0 : (int) mIjkMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mIjkMediaPlayer == null ? 0 : (int) mIjkMediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getVideoWidth();
    }

    /**
     * Both capability checks answer true whatever the stream, including URLs given the live
     * profile above.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    /**
     * Without a player the track info is null and the selected track is -1.
     */
    @Override
    public Object getTrackInfo() {
        return mIjkMediaPlayer == null ? null : mIjkMediaPlayer.getTrackInfo();
    }

    @Override
    public void selectTrack(int track) {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.selectTrack(track);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return mIjkMediaPlayer == null ? -1 : mIjkMediaPlayer.getSelectedTrack(trackType);
    }

    @Override
    public void updateVolume() {

    }

    @Override
    public void setVolume(float left, float right) {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.setVolume(left, right);
    }

    @Override
    public boolean isLooping() {
        return mIjkMediaPlayer != null && mIjkMediaPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mIjkMediaPlayer != null)
            mIjkMediaPlayer.setLooping(looping);
    }

    /**
     * The result tells only whether a player existed to receive the speed, not whether the value
     * was accepted.
     */
    @Override
    public boolean setSpeed(float speed) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setSpeed(speed);
            return true;
        }
        return false;
    }

    /**
     * Passes 0.0F to the player's getSpeed, and also returns 0.0F when no player exists.
     */
    @Override
    public float getSpeed() {
        return mIjkMediaPlayer != null ? mIjkMediaPlayer.getSpeed(0.0F) : 0.0F;
    }

    /**
     * Listener fields are read when each callback fires, and every setter installs a fresh
     * adapter. With no native player the listener is stored but never called.
     */
    private IPlayer.OnPreparedListener mOnPreparedListener;

    @Override
    public void setOnPreparedListener(final IPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(VariableIJKPlayer.this);
                    }
                }
            });
        }
    }

    private IPlayer.OnCompletionListener mOnCompletionListener;

    @Override
    public void setOnCompletionListener(final IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(VariableIJKPlayer.this);
                    }
                }
            });
        }
    }

    private IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    @Override
    public void setOnBufferingUpdateListener(final IPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(VariableIJKPlayer.this, percent);
                    }
                }
            });
        }
    }

    private IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    @Override
    public void setOnSeekCompleteListener(final IPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(VariableIJKPlayer.this);
                    }
                }
            });
        }
    }

    /**
     * The error and info adapters return false when no listener is set, and otherwise whatever the
     * listener returns.
     */
    private IPlayer.OnErrorListener mOnErrorListener;

    @Override
    public void setOnErrorListener(final IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    return mOnErrorListener != null && mOnErrorListener.onError(VariableIJKPlayer.this, what, extra);
                }
            });
        }
    }

    private IPlayer.OnInfoListener mOnInfoListener;

    @Override
    public void setOnInfoListener(final IPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    return mOnInfoListener != null && mOnInfoListener.onInfo(VariableIJKPlayer.this, what, extra);
                }
            });
        }
    }

    /**
     * The size adapter forwards only width and height; the sar_num and sar_den values from the
     * player are dropped.
     */
    private IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    @Override
    public void setOnVideoSizeChangedListener(final IPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(VariableIJKPlayer.this, width, height);
                    }
                }
            });
        }
    }

    /**
     * Returns -1 when no native player exists.
     */
    @Override
    public int getAudioSessionId() {
        return mIjkMediaPlayer == null ? -1 : mIjkMediaPlayer.getAudioSessionId();
    }
}
