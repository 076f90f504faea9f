/*
 * Wraps a native mirroring player behind the ILelinkPlayer interface. The constructor packs
 * device, session, feature and preference settings into an argument array, creates a native
 * context handle from it and starts the session's protocol on that handle. Playback calls
 * (prepare, start, pause, stop, surface, volume, stats) forward to native methods with the handle.
 * The native side calls back into the notify, mouse and frame methods; status notifications go
 * through a main-looper Handler, and processMessage turns them into state changes and listener
 * callbacks. mPlayState moves through 0 initial, 1 preparing, 2 prepared, 3 playing, 4 paused, 6
 * stopped and -1 error; stop zeroes the handle, so later native calls receive 0.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.io.IOException;
import java.math.BigDecimal;

public class MirrorPlayer implements ILelinkPlayer, VideoVsyncTimer.IVsyncTimerListener {

    /**
     * Full-scale native volume (65536); setVolume multiplies the left channel level by this, so
     * 0.5 becomes 32768.
     */
    public static final int MAX_MIRROR_VOLUME = 64 * 1024;
    public static final int MIRROR_FRAME_DEFAULT = 0;
    /**
     * Player type for audio-only mirroring; the constructor creates no vsync timer when the chosen
     * type equals this value.
     */
    public static final int MIRROR_AUDIO = 35;
    public static final int MIRROR_PLAYER_HISI_AUDIO = 0x38;
    /**
     * Frame handling modes; onAudioFrameFromNative tags audio as type 2001 for the three AAC modes
     * (3, 4, 5) and as 2000 for every other mode.
     */
    public static final int MIRROR_FRAME_H264_AND_AAC = 0x3;
    public static final int MIRROR_FRAME_H264_AND_PCM_WITHOUT_RENDER = 0x1;
    public static final int MIRROR_FRAME_H264_AND_PCM_WITH_RENDER = 0x6;
    public static final int MIRROR_FRAME_YUV_AND_PCM = 0x2;
    public static final int MIRROR_FRAME_YUV_AND_AAC = 0x4;
    public static final int MIRROR_FRAME_ONLY_AAC = 0x5;

    protected IPlayer.OnPreparedListener mOnPreparedListener;
    protected IPlayer.OnCompletionListener mOnCompletionListener;
    protected IPlayer.OnErrorListener mOnErrorListener;
    protected IPlayer.OnInfoListener mOnInfoListener;
    protected IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;


    public static final int ALLWINNER = 41;// 全志平台
    public static final int HISI_SYSTEM = 51;

    public static final int MEDIA_INFO_CODEC_CREATE_FAILED = 21;
    public static final int MEDIA_INFO_FIRST_DECODE = 11;
    public static final int MEDIA_INFO_DECODE_FAILED = 400;
    public static final int MEDIA_INFO_LAG = 700;//播放卡顿

    public static final int DELAY_NET = 0;
    public static final int DELAY_DECODE = 1;
    public static final int DELAY_ENCODE = 2;
    public static final int DELAY_TRANS = 3;
    private static final String TAG = "MirrorPlayer";

    public static final int DECODE_SOFTDECODE = 34;// 软解
    public static final int DECODE_FFMPEG = 33;// ffmpeg软解
    public static final int MEDIACODEC = 31;
    public static final int MEDIA_DECODE_LAG = 800;// 设备解码卡顿


    public static final int ERROR_AUDIOTRACK_ENV_FAILED = 41;
    public static final int ERROR_AUDIOTRACK_CREATE_FAILED = 42;
    public static final int ERROR_AUDIOTRACK_PLAY_FAILED = 43;
    public static final int ERROR_AUDIOTRACK_BUFFER_FAILED = 44;
    public static final int ERROR_CODEC_CREATE_FAILED = 21;
    public static final int ERROR_CODEC_FORMAT_FAILED = 22;
    public static final int ERROR_CODEC_SOFT_GOOGLE = 23;
    public static final int ERROR_CODEC_CONFIGURE_FAILED = 24;
    public static final int ERROR_CODEC_START_FAILED = 25;
    public static final int ERROR_CODEC_FIRSTOPT_FAILED = 26;
    public static final int ERROR_CODEC_INPUT_FAILED = 27;
    public static final int ERROR_CODEC_OUTPUT_FAILED = 28;
    public static final int ERROR_FRAME_ACQUIRE_FAILED = 29;
    public static final int ERROR_ALLWINNERLIB_LOAD_FAILED = 81;
    public static final int ERROR_ALLWINNER_SPS_FAILED = 82;

    public static final int ALLWINNER_19 = 42;

    public static final int MEDIA_INFO_SOFT_DECODE = 900; // 使用了设备的软解方案
    public static final int MEDIA_INFO_HISI_SURFACE = 20001; // Hisi surface 错误

    public static final int HISI_SYSTEM_19 = 52;
    public static final int HISI_SYSTEM_3798M = 53;
    public static final int HISI_USER_HPPLAY = 54;
    public static final int HISI_USER_HISI = 55;

    public static final int ERROR_HISILIB_LOAD_FAILED = 61;
    public static final int ERROR_HISI_SPS_FAILED = 62;
    public static final int ERROR_HISI_PLAY_FAILED = 63;

    /**
     * Values used in this class: 0 initial, 1 preparing, 2 prepared, 3 playing, 4 paused, 6
     * stopped, -1 error; the frame callbacks drop frames while it is 6.
     */
    protected int mPlayState = 0;
    protected Context mContext;
    private Session mSession = Session.getInstance();
    /**
     * Session parameters: sessionID goes to _setFrameData, protocol to _startProtocol,
     * frameHandleType picks the audio frame type, and mimeType goes to _clearFrameStore on
     * release.
     */
    private OutParameters mPlayInfo;

    /**
     * Message codes that native code passes to onNotifyFromNative; 300 is checked only in
     * onNotifyMouseFromNative, and processMessage has no case for it, so it would reach the
     * warning branch there.
     */
    private static final int WHAT_MEDIA_PREPARED = 1;
    private static final int WHAT_MEDIA_SET_VIDEO_SIZE = 2;
    private static final int WHAT_MEDIA_ERROR = 100;
    private static final int WHAT_MEDIA_INFO = 200;
    private static final int WHAT_MEDIA_MOUSE = 300;
    private static final int WHAT_MEDIA_MOUSE_HIDE = 301;
    /**
     * Created on the main looper in the public constructor and set to null in release, after which
     * onNotifyFromNative drops every notification.
     */
    private Handler mHandler;
    /**
     * Records that start or pause muted the native player because an agreement screen was shown,
     * so the next start knows to unmute.
     */
    private boolean mIsMute = false;

    /**
     * Stays null for the audio-only player type, so start, stop and onVsyncMsg must check it.
     */
    private VideoVsyncTimer mVideoVsyncTimer = null;

    /**
     * Returns the native context handle kept in mNativeCtx; every other native method except
     * _setFrameData and _clearFrameStore takes that handle.
     */
    private native long _create(Object[] obj);

    private native void _prepare(long ctx);

    private native void _start(long ctx);

    private native void _stop(long ctx);

    private native int _pause(long ctx);

    private native void _setFrameData(String sessionID, int dataType, byte[] data, int length, long pts);

    private native void _setSurface(long ctx, Surface s);

    private native int _getVideoWidth(long ctx);

    private native int _getVideoHeight(long ctx);

    private native long[] _getFps(long ctx);

    private native int _getDelay(long ctx, int delayType);

    private native int _getAudioSessionId(long ctx);

    private native int _resetMediaCodec(long ctx);

    private native void _mute(long ctx, boolean mute);

    private native int _setVolume(long ctx, int volume);

    private native void _startProtocol(long ctx, int protocol);

    private native void _setVsyncTime(long ctx, long time);

    private native int _clearFrameStore(int mimeType);

    /**
     * 0 before creation (protected constructor) and after stop.
     */
    private long mNativeCtx = 0;
    /**
     * Last error code (arg1) from a WHAT_MEDIA_ERROR message; release compares it with
     * ERROR_FRAME_ACQUIRE_FAILED.
     */
    private int mError = 0;

    /**
     * Leaves the handler, context, play info and native handle unset, so notifications are dropped
     * and native calls receive handle 0.
     */
    protected MirrorPlayer() {
        mPlayState = 0;
    }

    public MirrorPlayer(Context context, OutParameters info) {
        SinkLog.i(TAG, "MirrorPlayer will create");
        mContext = context;
        mPlayInfo = info;
        mPlayState = 0;
        // Posting to the main looper makes every listener callback run on the UI thread whatever
        // thread the native notification arrived on; returning false lets the Handler's own
        // handleMessage run afterwards as well.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                processMessage(msg);
                return false;
            }
        });

        // The player type also decides below whether a vsync timer is needed.
        int playerType = PlayerType.getMirrorPlayerType(context, info);
        // Arguments are positional, so reordering changes what _create gets at each index.
        // Booleans become 1 or 0, the soft decode path is an empty string when the ffmpeg library
        // is absent, lag checking is sent as 0 when disabled, and the assignment inside the array
        // stores the frame handle type into info for later use by onAudioFrameFromNative.
        Object[] args = new Object[]{playerType, Build.VERSION.SDK_INT, mSession.getAVCName(), info.sessionID,
                Feature.getMirrorLowlatencyType(context), Feature.isMirrorReconfigure(context, PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0, Feature.isDropMirrorFrame(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0,
                Feature.isFlushMediaCodecCache(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0, Feature.getPTSUnit(info, PlayerConfig.getInstance().getCloudConfig()), Feature.isPpsspsAsFrame(info, PlayerConfig.getInstance().getCloudConfig()), Feature.getFirstFrameOptimizeType(mContext, PlayerConfig.getInstance().getCloudConfig()), info.protocol, info.frameHandleType = BuUtils.getFrameHandleType(), LibLoader.isFfmpegExists(mContext) ? LibLoader.getSoftDecodeLibPath(mContext) : "",
                Preference.getInstance().disableLagCheck() ? 0 : 1, BuPreference.getAudioBufferSize(), BuPreference.getAudioTimeOut(), BuPreference.getAudioDropFrame(), Feature.getMirrorFluencyType(),
                BuPreference.getMirrorSmoothMode(),
                !Feature.isGIMICC() ? 0 : 1};
        mNativeCtx = _create(args);

        if (MIRROR_AUDIO != playerType) {
            mVideoVsyncTimer = new VideoVsyncTimer(context);
            mVideoVsyncTimer.setVsyncListener(this);
        }

        // Starts the protocol from the construction-time info; startProtocol can start another one
        // on the same handle later.
        _startProtocol(mNativeCtx, mPlayInfo.protocol);
    }

    /**
     * Uses the sessionID of the current mPlayInfo, so a setDataSource call changes which session
     * later frames are tagged with.
     */
    public void setFrameData(int dataType, byte[] data, int length, long pts) {
        setFrameData(mPlayInfo.sessionID, dataType, data, length, pts);
    }

    private void setFrameData(String sessionID, int dataType, byte[] data, int length, long pts) {
        _setFrameData(sessionID, dataType, data, length, pts);
    }

    /**
     * Only logs; it does not stop or free the native context.
     */
    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
    }


    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    /**
     * Entry point for native status events; it only posts a message, and processMessage handles it
     * later on the main thread.
     */
    public void onNotifyFromNative(int what, int arg1, int arg2) {
        if (mHandler == null) {
            SinkLog.i(TAG, "onNotifyFromNative,value is invalid");
        } else {
            SinkLog.i(TAG, "notify: what: " + what + " arg1: " + arg1 + " arg2: " + arg2);
            Message message = mHandler.obtainMessage();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the caller's thread, not through the handler; only what == 300 moves the mouse, and
     * the catch also covers a null UI entry.
     */
    public void onNotifyMouseFromNative(int what, int x, int y, int mouseWidth, int mouseHeight) {
        if (what == WHAT_MEDIA_MOUSE) {
            try {
                BusinessEntity entry = UILife.getInstance().getUIEntry();
                entry.setMouseViewPosition(x, y, mouseWidth, mouseHeight);
            } catch (Exception e) {
                SinkLog.i(TAG, "update mouse position failed");
            }
        }
    }

    /**
     * A non-positive length is ignored; a failure to find or update the UI entry is logged rather
     * than thrown.
     */
    public void onMouseImageFromNative(byte[] buf, int bufLen, int realWidth, int realHeight) {
        if (bufLen > 0) {
            try {
                BusinessEntity entry = UILife.getInstance().getUIEntry();
                entry.setMouseImage(realWidth, realHeight, buf, bufLen);
            } catch (Exception e) {
                SinkLog.i(TAG, "update mouse image failed ");
                e.printStackTrace();
            }
        }
    }


    /**
     * Forwards decoded audio only when a frame callback is registered, the player is not stopped
     * and play info exists; otherwise it logs the reason.
     */
    public void onAudioFrameFromNative(byte[] buffer, int length, long pts) {
        // 6: stopped
        if (mSession.mFrameCallback != null && mPlayState != 6
                && mPlayInfo != null) {
            AudioFrame audioFrame = new AudioFrame();
            audioFrame.audioData = buffer;
            audioFrame.length = length;
            audioFrame.pts = pts;
            if (mPlayInfo.frameHandleType == MIRROR_FRAME_H264_AND_AAC
                    || mPlayInfo.frameHandleType == MIRROR_FRAME_YUV_AND_AAC
                    || mPlayInfo.frameHandleType == MIRROR_FRAME_ONLY_AAC) {
                audioFrame.type = 2001;
            } else {
                audioFrame.type = 2000;
            }
            FrameDispatcher.getInstance().onDecodedAudioFrame(mPlayInfo.getKey(), audioFrame);
        } else {
            SinkLog.w(TAG, "onAudioFrameFromNative something wrong! info: cb: " + mSession.mFrameCallback + " out:"
                    + System.identityHashCode(mPlayInfo) + " info: " + mPlayInfo + " state: " + mPlayState);
        }
    }

    /**
     * Same conditions as the audio path, but video is always typed 1000 and dropped frames are not
     * logged.
     */
    public void onVideoFrameFromNative(byte[] buffer, int length, long pts, int width, int height) {
        SinkLog.i(TAG, "onVideoFrameFromNative " + length);
        if (mSession.mFrameCallback != null && mPlayState != 6
                && mPlayInfo != null) {
            VideoFrame.RawData rawData = new VideoFrame.RawData();
            rawData.data = buffer;
            rawData.length = length;
            rawData.width = width;
            rawData.height = height;
            rawData.pts = pts;
            VideoFrame frame = new VideoFrame();
            frame.rawData = rawData;
            frame.type = 1000;

            FrameDispatcher.getInstance().onDecodedVideoFrame(mPlayInfo.getKey(), frame);
        }
    }

    /**
     * Only replaces mPlayInfo; the native context keeps the arguments it was created with.
     */
    @Override
    public void setDataSource(OutParameters info) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        SinkLog.i(TAG, "setDataSource");
        mPlayInfo = info;
    }

    /**
     * Sets state 1; it becomes 2 when native code later reports WHAT_MEDIA_PREPARED through
     * processMessage.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        mPlayState = 1;
        _prepare(mNativeCtx);
    }

    /**
     * Marks playing before starting native playback and enables vsync. If the agreement screen is
     * showing the player is muted; otherwise a mute left by an earlier start or pause is lifted.
     * Always returns true.
     */
    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.i(TAG, "start : " + mPlayInfo);
        mPlayState = 3;
        _start(mNativeCtx);
        if (mVideoVsyncTimer != null) {
            mVideoVsyncTimer.enable();
        }

        BusinessEntity entity = UILife.getInstance().getUIEntry();
        if (entity != null && entity.isAgreementShow()) {
            SinkLog.i(TAG, "agreementPausePlayer mute");
            mIsMute = true;
            _mute(mNativeCtx, true);
        } else if (mIsMute) {
            SinkLog.i(TAG, "agreementPausePlayer close mute");
            mIsMute = false;
            _mute(mNativeCtx, false);
        }
        return true;
    }

    public boolean startProtocol(int protocol) {
        _startProtocol(mNativeCtx, protocol);
        return true;
    }

    /**
     * Order matters: the vsync timer is disabled first, state 6 makes the frame callbacks drop
     * data, then native stops and the handle is zeroed, so any later call passes 0.
     */
    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        if (mVideoVsyncTimer != null) {
            mVideoVsyncTimer.disable();
        }
        mPlayState = 6;
        _stop(mNativeCtx);
        mNativeCtx = 0;
        return true;
    }

    /**
     * Passes each vsync timestamp in nanoseconds to the native player for frame timing.
     */
    @Override
    public void onVsyncMsg(long timeNanos) {
        _setVsyncTime(mNativeCtx, timeNanos);
    }

    @Override
    public boolean isPlaying() {
        return mPlayState == 3;
    }

    /**
     * Mutes if the agreement screen is showing, but pauses native playback only when the
     * conference type is nonzero; otherwise only the state changes to 4 and native playback
     * continues.
     */
    @Override
    public boolean pause() throws IllegalStateException {
        SinkLog.i(TAG, "pause");
        BusinessEntity entity = UILife.getInstance().getUIEntry();
        if (entity != null && entity.isAgreementShow()) {
            SinkLog.i(TAG, "agreementPausePlayer mute");
            mIsMute = true;
            _mute(mNativeCtx, true);
        }
        if (Feature.getConferenceType() != 0) {
            _pause(mNativeCtx);
        }
        mPlayState = 4;
        return true;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {

    }

    @Override
    public int getVideoHeight() {
        return _getVideoHeight(mNativeCtx);
    }

    @Override
    public int getVideoWidth() {
        return _getVideoWidth(mNativeCtx);
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    /**
     * Reports false even though pause is implemented.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public Object getTrackInfo() {
        return null;
    }

    @Override
    public void selectTrack(int index) {

    }

    @Override
    public int getSelectedTrack(int trackType) {
        return -1;
    }

    /**
     * Raw FPS values from native code; getDelay takes one of the DELAY_* constants.
     */
    public long[] getFps() {
        return _getFps(mNativeCtx);
    }

    public int getDelay(int delayType) {
        return _getDelay(mNativeCtx, delayType);
    }


    @Override
    public void setSurface(Surface s) {
        SinkLog.i(TAG, "setSurface");
        _setSurface(mNativeCtx, s);
    }

    /**
     * Passes the holder's surface; a null holder throws before reaching native code.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        SinkLog.i(TAG, "setDisplay");
        _setSurface(mNativeCtx, sh.getSurface());
    }

    /**
     * When both levels are 0 the volume is 0; otherwise only the left level is used, scaled to
     * 65536 and truncated, so 1.0 gives 65536 and 0.5 gives 32768, and the right level matters
     * only for the silence check.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.w(TAG, "setVolume leftVolume=" + leftVolume + " rightVolume=" + rightVolume);
        if (Utils.compareTo(0.0, leftVolume) == 0 && Utils.compareTo(0.0, rightVolume) == 0) {
            _setVolume(mNativeCtx, 0);
        } else {
            int volume = BigDecimal.valueOf(leftVolume).multiply(BigDecimal.valueOf(MAX_MIRROR_VOLUME)).intValue();
            SinkLog.w(TAG, "setVolume leftVolume volume=" + volume);
            _setVolume(mNativeCtx, volume);
        }
    }

    @Override
    public void updateVolume() {

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public boolean setSpeed(float speed) {
        return false;
    }

    @Override
    public float getSpeed() {
        return 0f;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /*
     * 监听播放结束
     * */

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }


    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /*
     * 监听信息
     * */

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {

    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {

    }

    /**
     * 监听视频尺寸
     * */
    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public int getAudioSessionId() {
        return _getAudioSessionId(mNativeCtx);
    }

    /**
     * Clears pending messages and drops the handler so late native notifications are ignored; it
     * does not stop native playback. After a frame acquire error (29) it also clears the native
     * frame store for the session's mime type.
     */
    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mError == ERROR_FRAME_ACQUIRE_FAILED) {
            _clearFrameStore(mPlayInfo.mimeType);
        }
    }

    @Override
    public void reset() {

    }

    public void resetMediaCodec() {
        _resetMediaCodec(mNativeCtx);
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    /**
     * Prepared sets state 2 before notifying; an error sets -1 and stores arg1 for release; info
     * and size messages pass arg1 and arg2 to their listeners; mouse hide catches failures such as
     * a missing UI entry.
     */
    private void processMessage(Message message) {
        SinkLog.i(TAG, "processMessage: " + message.what);
        switch (message.what) {
            case WHAT_MEDIA_PREPARED:
                mPlayState = 2;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
                break;
            case WHAT_MEDIA_INFO:
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, message.arg1, message.arg2);
                }
                break;
            case WHAT_MEDIA_ERROR:
                mPlayState = -1;
                mError = message.arg1;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, message.arg1, message.arg2);
                }
                break;
            case WHAT_MEDIA_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(this, message.arg1, message.arg2);
                }
                break;
            case WHAT_MEDIA_MOUSE_HIDE:
                try {
                    BusinessEntity entity = UILife.getInstance().getUIEntry();
                    entity.setMouseHide();
                } catch (Exception e) {
                    SinkLog.i(TAG, "update mouse position failed");
                }
                break;
            default:
                SinkLog.w(TAG, "Warning: wrong info from bridge!");
                break;
        }
    }
}
