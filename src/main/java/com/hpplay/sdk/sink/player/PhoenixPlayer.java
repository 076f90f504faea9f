/*
 * Puts a single playback interface in front of one of three backends: the platform MediaPlayer, a
 * VariableIJKPlayer or a MirrorPlayer. The backend is picked once in the constructor from the cast
 * type, and every later call is routed to it by a switch on mPlayerType. The mState integer tracks
 * the lifecycle and gates start, pause, seek and position or duration reads until the backend
 * reports prepared. Each listener setter wraps the backend callback, updates mState or
 * isSeekComplete, and passes the event on with this wrapper as its source. For URL casts a
 * main-looper handler pushes the playback position to BridgeContext.activeControl about once per
 * second. Callers are expected to set the data source and listeners (above all the prepared
 * listener) before prepareAsync, then start, and end with stop or release.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Exactly one of the three backend fields is created, so every method branches on mPlayerType
 * before touching a backend.
 */
public class PhoenixPlayer implements ILelinkPlayer {
    private static final String TAG = "PhoenixPlayer";
    private static final int MIN_CACHE_SIZE = 5 * 1024 * 1024;

    /**
     * Delay in milliseconds before the position message posts itself again, so reports arrive
     * about once per second while the loop runs.
     */
    private static final int UPDATE_POSITION_INTERVAL = 1000;
    /**
     * Message code for the self-rescheduling position report loop.
     */
    private static final int WHAT_UPDATE_POSITION = 1;

    // 1: system MediaPlayer, 2: IJK player, 3: mirror player
    private int mPlayerType = 1;
    private Context mContext;
    /**
     * Set only when mPlayerType is 1; otherwise null, like the other two backend fields when they
     * are not the chosen one.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Shared cast description: its key identifies this session to BridgeContext, isAD suppresses
     * seeks and position reports, and initPlayer writes the chosen player type back into it.
     */
    private OutParameters mOutParameters;
    private BridgeContext mBridgeContext;
    private VariableIJKPlayer mVariablePlayer;
    private MirrorPlayer mMirrorPlayer;
    /**
     * Client listeners are held here rather than given straight to the backend, so resetListeners
     * can detach them while the backend wrappers stay installed; each wrapper null-checks before
     * forwarding.
     */
    private IPlayer.OnPreparedListener mOnPreparedListener;
    private IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IPlayer.OnCompletionListener mOnCompletionListener;
    private IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IPlayer.OnErrorListener mOnErrorListener;
    private IPlayer.OnInfoListener mOnInfoListener;
    private IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Handler bound to the main looper, so position reports run on the main thread whatever thread
     * called start. Each message reports and then re-posts itself, so the loop runs until stop,
     * release, completion or an error removes the pending message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_POSITION:
                    sendCurrentPosition();
                    mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_POSITION, UPDATE_POSITION_INTERVAL);
                    break;
            }
            return false;
        }
    });

    /**
     * False from the moment seekTo is forwarded until a backend seek-complete wrapper fires;
     * canSeek returns false in between, and setDataSource sets it back to true.
     */
    private boolean isSeekComplete = true;

    // -1: error, 0: idle, 1: preparing, 2: prepared, 3: started, 4: paused, 5: completed
    private int mState = 0;

    /**
     * Any cast type other than URL or mirror makes initPlayer throw a RuntimeException, so
     * construction fails. playInfo must be non-null because its key is read for logging.
     */
    public PhoenixPlayer(Context context, OutParameters playInfo) {
        mState = 0;
        mOutParameters = playInfo;
        mBridgeContext = BridgeContext.getInstance();
        SinkLog.i(TAG, "PhoenixPlayer key: " + playInfo.getKey());
        mContext = context;
        initPlayer(playInfo);
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    /**
     * Returns the chosen backend untyped; callers must check getPlayerType to know which class to
     * cast to. initPlayer only assigns 1, 2 or 3, so the default branch is not reached.
     */
    public Object getMediaPlayer() {
        Object object = null;
        switch (mPlayerType) {
            case 1:
                object = mMediaPlayer;
                break;
            case 2:
                object = mVariablePlayer;
                break;
            case 3:
                object = mMirrorPlayer;
                break;
            default:
                SinkLog.w(TAG, "never shoulb be here");
        }
        return object;
    }

    /**
     * Creates exactly one backend and records the choice in playInfo.playerChoice, so other
     * holders of the same OutParameters can see which player was used.
     */
    private void initPlayer(OutParameters playInfo) {
        SinkLog.i(TAG, "initPlayer url: " + playInfo.getPlayUrl() + " type: " + playInfo.castType);
        if (playInfo.castType == OutParameters.CAST_TYPE_URL) {
            // For URL casts, PlayerType.isIjkMediaPlayer decides between the IJK backend and the
            // platform MediaPlayer.
            if (PlayerType.isIjkMediaPlayer(mContext, playInfo)) {
                mPlayerType = 2;
                mVariablePlayer = new VariableIJKPlayer(mContext);
            } else {
                mPlayerType = 1;
                mMediaPlayer = new MediaPlayer();
            }
        } else if (playInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            mPlayerType = 3;
            mMirrorPlayer = new MirrorPlayer(mContext, playInfo);
        } else {
            // Unsupported cast types abort construction at this point, before any backend exists.
            throw new RuntimeException("Cast type unsupport!");
        }
        playInfo.playerChoice = mPlayerType;
        SinkLog.i(TAG, "initPlayer player type: " + mPlayerType);
    }

    /**
     * Used by the handler loop and by stop, so the value sent follows the state gate in
     * getCurrentPosition.
     */
    private void sendCurrentPosition() {
        sendCurrentPosition(getCurrentPosition());
    }

    /**
     * Only URL backends (types 1 and 2) report; mirror sessions never push a position. Nothing is
     * sent when there is no active control or the content is an ad.
     */
    private void sendCurrentPosition(int position) {
        switch (mPlayerType) {
            case 1:
            case 2:
                if (mBridgeContext.activeControl != null && !mOutParameters.isAD) {
                    mBridgeContext.activeControl.setCurrentPosition(mOutParameters.getKey(), position);
                }
                break;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setSurface(surface);
                break;
            case 2:
                mVariablePlayer.setSurface(surface);
                break;
            case 3:
                mMirrorPlayer.setSurface(surface);
                break;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        SinkLog.i(TAG, "setDisplay mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setDisplay(holder);
                break;
            case 2:
                mVariablePlayer.setDisplay(holder);
                break;
            case 3:
                mMirrorPlayer.setDisplay(holder);
                break;
        }
    }

    @Override
    public void setDataSource(OutParameters playInfo) throws IOException {
        SinkLog.i(TAG, "setDataSource " + toString());
        isSeekComplete = true;
        switch (mPlayerType) {
            case 1:
                // The header logic runs only when Feature.isHisiDongle reports true; on other
                // devices the plain URL overload is used.
                if (Feature.isHisiDongle()) {
                    Uri uri = Uri.parse(playInfo.getPlayUrl());
                    // Uri.getHost returns null for URLs without a host part, which is why both
                    // branches below check it before calling endsWith.
                    final String host = uri.getHost();
                    final Map<String, String> header = new HashMap<>();
                    // For the first two host suffixes the sender's own userAgent is forwarded when
                    // it is non-empty, and a fixed desktop-browser string is used otherwise; the
                    // third suffix gets a fixed media-player string.
                    if (host != null && (host.endsWith("acgvideo.com") || host.endsWith("huya.com"))) {
                        if (!TextUtils.isEmpty(playInfo.userAgent)) {
                            header.put("user-agent", playInfo.userAgent);
                        } else {
                            header.put("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                        }
                    } else if (!TextUtils.isEmpty(host) && host.endsWith("acfun.cn")) {
                        header.put("user-agent", "VLC/2.2.6 LibVLC/2.2.6");
                    }
                    // The Context, Uri and headers overload is used only when a header was
                    // actually added; for other hosts it falls back to the plain string overload.
                    if (header.size() > 0) {
                        mMediaPlayer.setDataSource(mContext, Uri.parse(playInfo.getPlayUrl()), header);
                    } else {
                        mMediaPlayer.setDataSource(playInfo.getPlayUrl());
                    }

                } else {
                    mMediaPlayer.setDataSource(playInfo.getPlayUrl());
                    SinkLog.i(TAG, "setDataSource sys = " + playInfo.getPlayUrl());
                }
                break;
            case 2:
                mVariablePlayer.setDataSource(playInfo);
                SinkLog.i(TAG, "videoPath ijk = " + playInfo.getPlayUrl());
                break;
            case 3:
                mMirrorPlayer.setDataSource(playInfo);
                break;
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        SinkLog.i(TAG, "prepareAsync " + toString());
        // The state becomes preparing before the backend call. Only the wrapper installed by
        // setOnPreparedListener moves it to prepared (2), so without that listener start and pause
        // stay ignored.
        mState = 1;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.prepareAsync();
                break;
            case 2:
                mVariablePlayer.prepareAsync();
                break;
            case 3:
                mMirrorPlayer.prepareAsync();
                break;
        }
    }

    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.i(TAG, "start " + toString());
        boolean ret = true;
        // Covers idle (0), preparing (1) and error (-1): the call returns false and the backend is
        // not touched. Paused (4) and completed (5) pass, so start also resumes or replays.
        if (mState < 2) {
            ret = false;
            SinkLog.i(TAG, "ignore start, mState: " + mState);
        } else {
            // The state is set to started before the backend call and keeps that value even if the
            // backend throws below.
            mState = 3;
            updateVolume();
            // Mirror sessions do not run the position loop, matching sendCurrentPosition, which
            // ignores type 3 anyway.
            if (mPlayerType != 3) {
                // Removing any pending message first keeps a single loop running. Two start calls
                // would otherwise leave two messages re-posting themselves, doubling the report
                // rate.
                if (mHandler.hasMessages(WHAT_UPDATE_POSITION)) {
                    mHandler.removeMessages(WHAT_UPDATE_POSITION);
                }
                // The first report is sent at once; later ones follow every
                // UPDATE_POSITION_INTERVAL.
                mHandler.sendEmptyMessage(WHAT_UPDATE_POSITION);
            }
            // Backend exceptions are only logged, so the method still returns true with mState at
            // 3.
            try {
                switch (mPlayerType) {
                    case 1:
                        mMediaPlayer.start();
                        break;
                    case 2:
                        mVariablePlayer.start();
                        break;
                    case 3:
                        mMirrorPlayer.start();
                        break;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return ret;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop " + toString());
        // stop removes this key's reverse-control entry without conditions, while release makes
        // the same removal conditional.
        mBridgeContext.reverseControls.remove(mOutParameters.getKey());
        if (mHandler.hasMessages(WHAT_UPDATE_POSITION)) {
            mHandler.removeMessages(WHAT_UPDATE_POSITION);
        }
        switch (mPlayerType) {
            case 1:
                // The platform and IJK backends are stopped only once prepared; the mirror backend
                // is stopped in any state.
                if (mState < 2) {
                    SinkLog.i(TAG, "ignore stop, mState: " + mState);
                } else {
                    mMediaPlayer.stop();
                }
                break;
            case 2:
                if (mState < 2) {
                    SinkLog.i(TAG, "ignore stop, mState: " + mState);
                } else {
                    mVariablePlayer.stop();
                }
                break;
            case 3:
                mMirrorPlayer.stop();
                break;
        }
        // A player still idle (0) is not released here. Any other state, error included, goes
        // through release, which also clears the listeners.
        if (mState != 0) {
            release();
        }
        mState = 0;
        // Runs after mState is 0, so getCurrentPosition returns 0 and the last report for a URL
        // session is position 0.
        sendCurrentPosition();
        return true;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        SinkLog.i(TAG, "pause " + toString());
        boolean ret = true;
        // Same gate as start: before prepared, or after an error, the call returns false and the
        // backend is untouched.
        if (mState < 2) {
            ret = false;
            SinkLog.i(TAG, "ignore pause, mState: " + mState);
        } else {
            // Recorded as paused before the backend call; if the backend throws, the state stays 4
            // and true is still returned.
            mState = 4;
            try {
                switch (mPlayerType) {
                    case 1:
                        mMediaPlayer.pause();
                        break;
                    case 2:
                        mVariablePlayer.pause();
                        break;
                    case 3:
                        mMirrorPlayer.pause();
                        break;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return ret;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        SinkLog.i(TAG, "setScreenOnWhilePlaying " + toString());
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setScreenOnWhilePlaying(screenOn);
                break;
            case 2:
                mVariablePlayer.setScreenOnWhilePlaying(screenOn);
                break;
            case 3:
                mMirrorPlayer.setScreenOnWhilePlaying(screenOn);
                break;
        }
    }

    @Override
    public boolean isPlaying() {
        // Backend exceptions are logged and reported as not playing.
        SinkLog.i(TAG, "isPlaying " + toString());
        boolean ret = false;
        try {
            switch (mPlayerType) {
                case 1:
                    ret = mMediaPlayer.isPlaying();
                    break;
                case 2:
                    ret = mVariablePlayer.isPlaying();
                    break;
                case 3:
                    ret = mMirrorPlayer.isPlaying();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return ret;
    }

    @Override
    public void seekTo(int position) throws IllegalStateException {
        SinkLog.i(TAG, "seekTo position: " + position + " " + toString());
        // Ads cannot be seeked; the request is dropped without storing the position.
        if (mOutParameters.isAD) {
            SinkLog.i(TAG, "seekTo invalid, ad is playing ");
            return;
        }
        // Before prepared, the target is only stored in the shared OutParameters and no backend
        // seek happens; isSeekComplete stays unchanged.
        if (mState < 2) {
            mOutParameters.position = position;
            return;
        }
        int mSeekPosition = position;
        // Negative targets are clamped, for example -500 becomes 0. There is no upper bound
        // against the duration here.
        if (mSeekPosition < 0) {
            mSeekPosition = 0;
        }
        switch (mPlayerType) {
            case 1:
                // Cleared before the backend call so canSeek refuses further seeks until the
                // seek-complete wrapper sets it back.
                isSeekComplete = false;
                mMediaPlayer.seekTo(mSeekPosition);
                break;
            case 2:
                isSeekComplete = false;
                mVariablePlayer.seekTo(mSeekPosition);
                break;
            case 3:
                isSeekComplete = false;
                mMirrorPlayer.seekTo(mSeekPosition);
                break;
        }
    }

    @Override
    public int getCurrentPosition() {
        int ret = 0;
        // Reads 0 when unprepared, in error (-1) or completed (5). For example, after completion
        // the loop would report 0 rather than the backend's end position.
        if (mState < 2 || mState >= 5) {
            SinkLog.i(TAG, "getCurrentPosition ignore");
            return ret;
        }
        try {
            switch (mPlayerType) {
                case 1:
                    ret = mMediaPlayer.getCurrentPosition();
                    break;
                case 2:
                    ret = mVariablePlayer.getCurrentPosition();
                    break;
                case 3:
                    ret = mMirrorPlayer.getCurrentPosition();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return ret;
    }

    @Override
    public int getDuration() {
        int ret = 0;
        // Idle, preparing and error states return 0. Completed (5) still reads from the backend,
        // which resetDuration relies on. Backend exceptions are not caught here.
        if (mState < 2) {
            SinkLog.i(TAG, "ignore");
            return ret;
        }
        switch (mPlayerType) {
            case 1:
                ret = mMediaPlayer.getDuration();
                break;
            case 2:
                ret = mVariablePlayer.getDuration();
                break;
            case 3:
                ret = mMirrorPlayer.getDuration();
                break;
        }
        return ret;
    }

    @Override
    public int getVideoHeight() {
        SinkLog.i(TAG, "getVideoHeight " + toString());
        int ret = 0;
        switch (mPlayerType) {
            case 1:
                ret = mMediaPlayer.getVideoHeight();
                break;
            case 2:
                ret = mVariablePlayer.getVideoHeight();
                break;
            case 3:
                ret = mMirrorPlayer.getVideoHeight();
                break;
        }
        return ret;
    }

    @Override
    public int getVideoWidth() {
        SinkLog.i(TAG, "getVideoWidth " + toString());
        int ret = 0;
        switch (mPlayerType) {
            case 1:
                ret = mMediaPlayer.getVideoWidth();
                break;
            case 2:
                ret = mVariablePlayer.getVideoWidth();
                break;
            case 3:
                ret = mMirrorPlayer.getVideoWidth();
                break;
        }
        return ret;
    }

    @Override
    public boolean canPause() {
        SinkLog.i(TAG, "canPause " + toString());
        boolean ret = true;
        // Reports that mirror sessions cannot pause, although pause() still forwards to the mirror
        // backend when called.
        if (mPlayerType == 3) {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean canSeek() {
        SinkLog.i(TAG, "canSeek " + toString());
        // All three conditions must hold. A backend reporting a duration of 0 or less (unprepared,
        // or no known duration), a mirror session, or a seek still in flight each make it false.
        return getDuration() > 0 && mPlayerType != 3 && isSeekComplete;
    }

    @Override
    public Object getTrackInfo() {
        Object object = null;
        try {
            switch (mPlayerType) {
                case 1:
                    // MediaPlayer.getTrackInfo needs API 16 (JELLY_BEAN); on older systems, and
                    // for mirror sessions, null is returned.
                    if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        SinkLog.i(TAG, "getTrackInfo system ");
                        object = mMediaPlayer.getTrackInfo();
                    }
                    break;
                case 2:
                    SinkLog.i(TAG, "getTrackInfo ijk");
                    object = mVariablePlayer.getTrackInfo();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getTrackInfo :" + e);
        }
        return object;
    }

    @Override
    public void selectTrack(int index) {
        try {
            SinkLog.i(TAG, "selectTrack trackIndex:" + index);
            switch (mPlayerType) {
                case 1:
                    // Silently does nothing below API 16 and for mirror sessions; backend
                    // exceptions are only logged.
                    if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mMediaPlayer.selectTrack(index);
                    }
                    break;
                case 2:
                    mVariablePlayer.selectTrack(index);
                    break;
                case 3:
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "selectTrack :" + e);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        // -1 means no answer: mirror sessions, system players below API 21 (LOLLIPOP), or a
        // backend exception.
        int ret = -1;
        try {
            switch (mPlayerType) {
                case 1:
                    if (mMediaPlayer != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ret = mMediaPlayer.getSelectedTrack(trackType);
                        }else {
                            SinkLog.i(TAG, "getSelectedTrack system ignore");
                        }
                    }
                    break;
                case 2:
                    ret = mVariablePlayer.getSelectedTrack(trackType);
                    break;
                case 3:
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getSelectedTrack :" + e);
        }
        return ret;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release " + toString());
        // The state is reset and the position loop stopped before the backend is freed, so no
        // queued report reads a released player.
        mState = 0;
        mHandler.removeMessages(WHAT_UPDATE_POSITION);
        // The reverse-control entry is kept for ads and for the protocol value excluded here; stop
        // removes it in every case.
        if (!mOutParameters.isAD && mOutParameters.protocol != 101) {
            mBridgeContext.reverseControls.remove(mOutParameters.getKey());
        }
        // The listeners are cleared before the backend release, so callbacks that arrive during or
        // after release find null and are dropped.
        resetListeners();
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.release();
                    break;
                case 2:
                    mVariablePlayer.release();
                    break;
                case 3:
                    mMirrorPlayer.release();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public int getAudioSessionId() {
        // -1 is returned when the platform player is below API 9 (GINGERBREAD).
        int ret = -1;
        switch (mPlayerType) {
            case 1:
                if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    SinkLog.i(TAG, "getTrackInfo system ");
                    ret = mMediaPlayer.getAudioSessionId();
                }
                break;
            case 2:
                SinkLog.i(TAG, "getTrackInfo ijk");
                ret = mVariablePlayer.getAudioSessionId();
                break;
            case 3:
                ret = mMirrorPlayer.getAudioSessionId();
                break;
        }
        return ret;
    }

    /**
     * Only the stored client references are cleared. The wrappers stay installed on the backend
     * and turn into no-ops, and the lifecycle updates they make to mState or isSeekComplete still
     * run.
     */
    private void resetListeners() {
        SinkLog.i(TAG, "resetListeners " + toString());
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset " + toString());
        // The listeners are cleared as well. Callers must register them again, especially the
        // prepared listener, before preparing, or mState never reaches 2.
        mState = 0;
        resetListeners();
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.reset();
                break;
            case 2:
                mVariablePlayer.reset();
                break;
            case 3:
                mMirrorPlayer.reset();
                break;
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.i(TAG, "setVolume " + toString());
        // Volume failures are only logged, so a backend in a bad state does not throw to the
        // caller.
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.setVolume(leftVolume, rightVolume);
                    break;
                case 2:
                    mVariablePlayer.setVolume(leftVolume, rightVolume);
                    break;
                case 3:
                    mMirrorPlayer.setVolume(leftVolume, rightVolume);
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public void updateVolume() {
    }

    @Override
    public boolean isLooping() {
        SinkLog.i(TAG, "isLooping " + toString());
        boolean isLooping = false;
        switch (mPlayerType) {
            case 1:
                isLooping = mMediaPlayer.isLooping();
                break;
            case 2:
                isLooping = mVariablePlayer.isLooping();
                break;
            case 3:
                isLooping = mMirrorPlayer.isLooping();
                break;
        }
        return isLooping;
    }

    @Override
    public void setLooping(boolean looping) {
        SinkLog.i(TAG, "setLooping mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setLooping(looping);
                break;
            case 2:
                mVariablePlayer.setLooping(looping);
                break;
            case 3:
                mMirrorPlayer.setLooping(looping);
                break;
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        SinkLog.i(TAG, "setSpeed speed:" + speed + " mPlayerType: " + mPlayerType);
        boolean ret = false;
        switch (mPlayerType) {
            case 1:
                if (PlayerRate.isSystemSupport()) {
                    ret = PlayerRate.setSpeed(mMediaPlayer, speed);
                }
                break;
            case 2:
                mVariablePlayer.setSpeed(speed);
                ret = true;
                break;
            case 3:
                break;
        }
        return ret;
    }

    @Override
    public float getSpeed() {
        // 0 doubles as "unknown": mirror sessions, and platform players without PlayerRate
        // support, report it.
        float ret = 0;
        SinkLog.i(TAG, "getSpeed mPlayerType:" + mPlayerType);
        switch (mPlayerType) {
            case 1:
                if (PlayerRate.isSystemSupport()) {
                    ret = PlayerRate.getSpeed(mMediaPlayer);
                }
                break;
            case 2:
                ret = mVariablePlayer.getSpeed();
                break;
            case 3:
                break;
        }
        return ret;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        SinkLog.i(TAG, "setOnPreparedListener mPlayerType " + toString());
        // The wrappers below are the only code that moves mState to prepared (2), which unlocks
        // start, pause, seekTo and the duration and position reads.
        mOnPreparedListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        SinkLog.i(TAG, "onPrepared");
                        mState = 2;
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(PhoenixPlayer.this);
                        }
                    }
                });
                break;
            case 2:
                mVariablePlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IPlayer iPlayer) {
                        SinkLog.i(TAG, "onPrepared");
                        mState = 2;
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(PhoenixPlayer.this);
                        }
                    }
                });
                break;
            case 3:
                mMirrorPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IPlayer iPlayer) {
                        SinkLog.i(TAG, "onPrepared");
                        mState = 2;
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(PhoenixPlayer.this);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        SinkLog.i(TAG, "setOnCompletionListener " + toString());
        // The three completion wrappers differ. Only the URL backends stop the position loop and
        // call resetDuration, and only the platform player keeps an error state.
        mOnCompletionListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        SinkLog.i(TAG, "onCompletion");
                        // The loop is stopped first so no periodic report overwrites the final one
                        // that resetDuration sends.
                        mHandler.removeMessages(WHAT_UPDATE_POSITION);
                        // Pushes the full duration as the last position and then sets the duration
                        // to 0 on the active control; for example a 120000 ms clip ends with
                        // position 120000.
                        resetDuration();
                        // A MediaPlayer whose error listener returns false goes on to call
                        // onCompletion. This check keeps mState at -1 in that case instead of
                        // marking it completed.
                        if (mState != -1) {
                            mState = 5;
                        }
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(PhoenixPlayer.this);
                        }
                    }
                });
                break;
            case 2:
                mVariablePlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IPlayer iPlayer) {
                        SinkLog.i(TAG, "onCompletion");
                        mHandler.removeMessages(WHAT_UPDATE_POSITION);
                        resetDuration();
                        // The IJK path sets completed whatever the previous state was.
                        mState = 5;
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(PhoenixPlayer.this);
                        }
                    }
                });
                break;
            case 3:
                mMirrorPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IPlayer iPlayer) {
                        SinkLog.i(TAG, "onCompletion");
                        // Mirror completion leaves the position loop and duration alone, since
                        // neither is ever started or reported for type 3.
                        mState = 5;
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(PhoenixPlayer.this);
                        }
                    }
                });
                break;
        }
    }

    private void resetDuration() {
        //当用户端为windows类型时，播放完不需要重置时长
        if (mOutParameters != null && !TextUtils.isEmpty(mOutParameters.userAgent) && mOutParameters.userAgent.contains("Microsoft-Windows")) {
            SinkLog.i(TAG, "resetDuration ignore when userAgent is Windows");
            return;
        }
        // Only types 1 and 2 send anything here, and getDuration returns 0 if the state is below
        // prepared.
        sendCurrentPosition(getDuration());
        // Setting the duration to 0 follows the final position report, so the control sees the end
        // position before the duration clears.
        if (mBridgeContext.activeControl != null && !mOutParameters.isAD) {
            mBridgeContext.activeControl.setDuration(mOutParameters.getKey(), 0);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        SinkLog.i(TAG, "setOnBufferingUpdateListener " + toString());
        // Buffering percentages pass through unchanged; this wrapper changes no state.
        mOnBufferingUpdateListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        SinkLog.i(TAG, "onBufferingUpdate percent: " + percent);
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingUpdate(PhoenixPlayer.this, percent);
                        }
                    }
                });
                break;
            case 2:
                mVariablePlayer.setOnBufferingUpdateListener(new IPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(IPlayer iPlayer, int percent) {
                        SinkLog.i(TAG, "onBufferingUpdate percent: " + percent);
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingUpdate(PhoenixPlayer.this, percent);
                        }
                    }
                });
                break;
            case 3:
                mMirrorPlayer.setOnBufferingUpdateListener(new IPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(IPlayer iPlayer, int percent) {
                        SinkLog.i(TAG, "onBufferingUpdate percent: " + percent);
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingUpdate(PhoenixPlayer.this, percent);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        SinkLog.i(TAG, "setOnSeekCompleteListener " + toString());
        switch (mPlayerType) {
            case 1:
                // Unlike the other setters, the listener is stored inside each case; the effect is
                // the same for the three player types.
                mOnSeekCompleteListener = listener;
                mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        SinkLog.i(TAG, "onSeekComplete");
                        // The flag is restored before the client is called, so canSeek already
                        // returns true inside the client's callback.
                        isSeekComplete = true;
                        if (mOnSeekCompleteListener != null) {
                            mOnSeekCompleteListener.onSeekComplete(PhoenixPlayer.this);
                        }
                    }
                });
                break;
            case 2:
                mOnSeekCompleteListener = listener;
                mVariablePlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(IPlayer iPlayer) {
                        SinkLog.i(TAG, "onSeekComplete");
                        isSeekComplete = true;
                        if (mOnSeekCompleteListener != null) {
                            mOnSeekCompleteListener.onSeekComplete(PhoenixPlayer.this);
                        }
                    }
                });
                break;
            case 3:
                mOnSeekCompleteListener = listener;
                mMirrorPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(IPlayer iPlayer) {
                        SinkLog.i(TAG, "onSeekComplete");
                        isSeekComplete = true;
                        if (mOnSeekCompleteListener != null) {
                            mOnSeekCompleteListener.onSeekComplete(PhoenixPlayer.this);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        SinkLog.i(TAG, "setOnErrorListener " + toString());
        // The error wrappers are where mState becomes -1, which makes the start, pause, seek and
        // read gates treat the player as unprepared.
        mOnErrorListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        SinkLog.i(TAG, "onError what: " + what + " extra: " + extra);
                        // The state is set before the client is notified, so the client's handler
                        // sees the error state.
                        mState = -1;
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(PhoenixPlayer.this, what, extra);
                        }
                        // The loop is stopped after the client returns, so a report already queued
                        // may still run during the client callback.
                        mHandler.removeMessages(WHAT_UPDATE_POSITION);
                        // Returning false marks the error as unhandled for MediaPlayer, which then
                        // calls onCompletion; the completion wrapper's -1 check keeps the error
                        // state.
                        return false;
                    }
                });
                break;
            case 2:
                mVariablePlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IPlayer iPlayer, int what, int extra) {
                        SinkLog.i(TAG, "onError what: " + what + " extra: " + extra);
                        mState = -1;
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(PhoenixPlayer.this, what, extra);
                        }
                        mHandler.removeMessages(WHAT_UPDATE_POSITION);
                        return false;
                    }
                });
                break;
            case 3:
                mMirrorPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IPlayer iPlayer, int what, int extra) {
                        SinkLog.i(TAG, "onError what: " + what + " extra: " + extra);
                        mState = -1;
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(PhoenixPlayer.this, what, extra);
                        }
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        SinkLog.i(TAG, "setOnInfoListener " + toString());
        mOnInfoListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        SinkLog.i(TAG, "onInfo what: " + what + " extra: " + extra);
                        // The client's return value is passed back to the backend; with no client
                        // registered the info is reported as not handled.
                        return mOnInfoListener != null && mOnInfoListener.onInfo(PhoenixPlayer.this, what, extra);
                    }
                });
                break;
            case 2:
                mVariablePlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IPlayer iPlayer, int what, int extra) {
                        SinkLog.i(TAG, "onInfo what: " + what + " extra: " + extra);
                        return mOnInfoListener != null && mOnInfoListener.onInfo(PhoenixPlayer.this, what, extra);
                    }
                });
                break;
            case 3:
                mMirrorPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IPlayer iPlayer, int what, int extra) {
                        SinkLog.i(TAG, "onInfo what: " + what + " extra: " + extra);
                        return mOnInfoListener != null && mOnInfoListener.onInfo(PhoenixPlayer.this, what, extra);
                    }
                });
                break;
        }
    }

    @Override
    public String toString() {
        // The identity hash of the parameters object lets log lines tell apart players sharing or
        // replacing an OutParameters instance.
        return super.toString() + ":PhoenixPlayer{" +
                "playType=" + mPlayerType + ", mState=" + mState +
                ", params = out:" + System.identityHashCode(mOutParameters) +
                "}";
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        SinkLog.i(TAG, "setOnVideoSizeChangedListener " + toString());
        // Width and height are passed through unchanged with this wrapper as the source; no state
        // is updated.
        mOnVideoSizeChangedListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        SinkLog.i(TAG, "onVideoSizeChanged width: " + width + " height: " + height);
                        if (mOnVideoSizeChangedListener != null) {
                            mOnVideoSizeChangedListener.onVideoSizeChanged(PhoenixPlayer.this, width, height);
                        }
                    }
                });
                break;
            case 2:
                mVariablePlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
                        SinkLog.i(TAG, "onVideoSizeChanged width: " + width + " height: " + height);
                        if (mOnVideoSizeChangedListener != null) {
                            mOnVideoSizeChangedListener.onVideoSizeChanged(PhoenixPlayer.this, width, height);
                        }
                    }
                });
                break;
            case 3:
                mMirrorPlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
                        SinkLog.i(TAG, "onVideoSizeChanged width: " + width + " height: " + height);
                        if (mOnVideoSizeChangedListener != null) {
                            mOnVideoSizeChangedListener.onVideoSizeChanged(PhoenixPlayer.this, width, height);
                        }
                    }
                });
                break;
        }
    }
}
