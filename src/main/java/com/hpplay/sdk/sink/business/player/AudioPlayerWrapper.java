/*
 * Plays one incoming audio cast, either URL music or mirrored audio, through a LelinkPlayer and
 * keeps the shared Session status, the reverse-control channel, the music UI and cast reports in
 * step with it. A start request resets per-cast flags and waits for an async library load or a
 * three-second fallback, whichever comes first, before it builds, prepares and, once prepared,
 * starts the player. Player callbacks, a load timeout and user controls all end in stopPlayer,
 * which releases the player and handler, dispatches the stop reason and clears the singleton. Each
 * wrapper therefore serves a single cast, and the next getInstance call builds a fresh one.
 * Handler work runs on the main looper, and Session.mAudioPlayerStatus acts as the state machine
 * that start, pause and isInPlaybackState read.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

public class AudioPlayerWrapper extends AbsAudioPlayer {
    private final String TAG = "AudioPlayerWrapper";
    private final int POSITION_INTERVAL = 1000;//position上报间隔
    private final int TIME_NEW_MUSIC = 1000;//MusicController finish后的兜底时长
    /**
     * Load timeout of 60 seconds, armed right after prepareAsync. If onPrepared, onError or
     * onCompletion does not cancel it first, it raises a load error.
     */
    private final int TIMEOUT_AUDIO = 60 * 1000;
    /**
     * Delay before retrying a start that was put off, used only on the device branch in
     * setMusicController.
     */
    private final int RETRY_DELAY_IN_CH = 2000;
    //音乐播放完毕后，音乐界面的完成效果
    private final int DELAY_COMPLETE_UI = 3 * 1000;//3 second
    private final int WHAT_DELAY_FINISH_UI = 1;
    private final int WHAT_DELAY_START_MUSIC = 2;
    private final int WHAT_START_PLAYER = 3;
    /**
     * Fallback delay that sends WHAT_START_PLAYER even if the library-load callback has not
     * arrived, so the start can never hang on the loader.
     */
    private final int START_PLAYER_DELAY = 3 * 1000;

    /**
     * Current wrapper. releaseInstance clears it, so a stopped wrapper is not handed out again.
     */
    private static AudioPlayerWrapper sInstance;

    /**
     * Captured at construction; all status reads and writes below go through Session.getInstance()
     * instead.
     */
    private Session mSession = Session.getInstance();
    //只控制mMusicPlayer的stop
    private boolean isStop = false;
    private boolean isPrepared = false;
    private boolean isStarted = false;
    //调用pause后会变true
    private boolean isPaused = false;
    private Context mContext;
    private String mSessionKey;
    private LelinkPlayer mMusicPlayer;
    private MusicPlayController mMusicController;
    private Handler mHandler;
    private OutParameters mPlayInfo;
    private boolean isMakeAudioError = false;
    private boolean isReportSuccess = false;
    private BridgeContext mBridgeContext;
    private boolean retryPlay = false; //是否需要retry
    /**
     * Code mapped to a stop reason in dispatchStopStatus. 3 is set on completion and 4 on error;
     * other values come in through setAudioFinishReason, and 0 (reset per start) maps to no
     * reason.
     */
    private int mAudioFinishReason = 0;

    /**
     * Lazily creates the wrapper under the class lock. After stopPlayer runs releaseInstance, the
     * next call returns a new object with its own handler.
     */
    public static synchronized AudioPlayerWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayerWrapper();
        }
        return sInstance;
    }

    public static void releaseInstance() {
        synchronized (AudioPlayerWrapper.class) {
            sInstance = null;
        }
    }

    /**
     * Builds the handler on the main looper, so start, delayed restart and UI finish messages all
     * run on the UI thread whatever thread sent them.
     */
    private AudioPlayerWrapper() {
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_START_PLAYER:
                        startPlayerAfterLoadIJK((OutParameters) msg.obj, msg.arg1 == 1 ? true : false);
                        break;
                    case WHAT_DELAY_START_MUSIC:
                        // Stopping first releases the singleton when a play info is set, so
                        // getInstance() below returns a new wrapper and the delayed start runs
                        // there rather than on this stopped one.
                        stopPlayer();
                        getInstance().startPlayer((OutParameters) msg.obj, true);
                        break;
                    case WHAT_DELAY_FINISH_UI:
                        //音乐播放完成后，让UI完整显示一段时间，然后finish。
                        UILife.getInstance().finish(msg.obj.toString());
                        break;
                }
                return false;
            }
        });
        mContext = Session.getInstance().mContext;
        mBridgeContext = BridgeContext.getInstance();
    }

    /**
     * Public entry point. Removing any pending delayed start first means only the latest request
     * survives; for example, two calls with delay 500 then 0 leave just the immediate start.
     */
    public void startPlayer(OutParameters playInfo, int delay) {
        SinkLog.i(TAG, "startPlayer delay:" + delay);
        mHandler.removeMessages(WHAT_DELAY_START_MUSIC);
        if (delay > 0) {
            Message message = mHandler.obtainMessage(WHAT_DELAY_START_MUSIC, playInfo);
            mHandler.sendMessageDelayed(message, delay);
        } else {
            // An immediate start allows one deferral: retryDataSource true lets
            // startPlayerAfterLoadIJK wait for the UI instead of failing.
            startPlayer(playInfo, true);
        }
    }

    /**
     * Resets every per-cast flag before the player exists, so isPlaying, isPrepared and stop logic
     * reflect the new cast and not the previous one.
     */
    private void startPlayer(final OutParameters playInfo, final boolean retryDataSource) {
        SinkLog.i(TAG, "startMusicPlayer");
        mPlayInfo = playInfo;
        isStop = false;
        isPrepared = false;
        isStarted = false;
        isPaused = false;
        isReportSuccess = false;
        retryPlay = false;
        mAudioFinishReason = 0;
        mSessionKey = playInfo.getKey();


        Message msg = Message.obtain();
        msg.what = WHAT_START_PLAYER;
        msg.obj = playInfo;
        msg.arg1 = retryDataSource ? 1 : 0;
        mHandler.removeMessages(WHAT_START_PLAYER);
        // Arms the fallback. If the loader never calls back, the player is still built after
        // START_PLAYER_DELAY.
        mHandler.sendMessageDelayed(msg, START_PLAYER_DELAY);
        BuUtils.loadIJKsoAsync(mContext, new LibLoader.onLibLoadListener() {
            @Override
            public void load(boolean result) {
                // On a successful load, playerChoice is set to 2 on the same object the fallback
                // message carries, so either message builds the player with it.
                if (result) {
                    playInfo.playerChoice = 2;
                }
                //加载IJK完成通知startPlayerAfterLoadIJK
                Message msg = Message.obtain();
                msg.what = WHAT_START_PLAYER;
                msg.obj = playInfo;
                msg.arg1 = retryDataSource ? 1 : 0;
                Handler handler = mHandler;
                // The message is sent only while the fallback is still queued. Removing it and
                // sending at once makes startPlayerAfterLoadIJK run exactly once: if the fallback
                // already fired, or stopPlayer cleared it, this callback does nothing.
                if (handler != null && handler.hasMessages(WHAT_START_PLAYER)) {
                    handler.removeMessages(WHAT_START_PLAYER);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds the player for the cast. It may return early to wait for the UI (retryPlay), fail
     * with an error, or prepare asynchronously and arm the load timeout.
     */
    private void startPlayerAfterLoadIJK(final OutParameters playInfo, boolean retryDataSource) {
        // Any earlier player is released so a retry never leaves two decoders alive.
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
        }
        mMusicPlayer = new LelinkPlayer(mContext, playInfo);
        if (playInfo != null && mMusicPlayer != null && playInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            // For mirror casts, plugin 1 or 2 hands the underlying MirrorPlayer to the matching
            // render entrance; any other plugin value skips this step.
            if (playInfo.plugin == 1) {
                YoumeEntrance.getInstance().startRender((MirrorPlayer) mMusicPlayer.getMediaPlayer(), playInfo);
            } else if (playInfo.plugin == 2) {
                DingEntrance.getInstance().startRender((MirrorPlayer) mMusicPlayer.getMediaPlayer(), playInfo);
            }
        }

        // Registers this wrapper for reverse control under the cast key before any early return,
        // so control commands can reach it while the start is deferred.
        mBridgeContext.reverseControls.put(mPlayInfo.getKey(), this);
        if (playInfo != null && playInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            //上画面没起起来
            if (retryDataSource && BuFeature.isAudioPlayWaitActivity(mContext)) {
                SinkLog.w(TAG, "startPlayer later, must play audio foreground ");
                retryPlay = true;
                return;
            }
        } else {
            //界面未到前台时暂不播放，等待重试
            if (retryDataSource && Feature.isMusicPlayDelay(mContext)) {
                SinkLog.w(TAG, "startPlayer later, must play music foreground 2");
                retryPlay = true;
                return;
            }
        }
        try {
            mMusicPlayer.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // On the first attempt a failed data source is turned into a deferred retry and the
            // player is dropped. On the retry attempt (false) it becomes a URL or audio error,
            // which also stops the wrapper.
            if (retryDataSource) {
                retryPlay = true;
                mMusicPlayer = null;
                SinkLog.i(TAG, "startPlayer setDataSource failed, need retry later");
                return;
            } else {
                if (playInfo != null && playInfo.castType == OutParameters.CAST_TYPE_URL) {
                    makeMusicError("100103100");
                } else {
                    makeAudioError("100102100", -1);
                }
                return;
            }
        }
        // Status 0 here means the data source is set but the player is not prepared.
        // isInPlaybackState rejects it, so start and pause do nothing yet.
        Session.getInstance().mAudioPlayerStatus = 0;

        mMusicPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer player) {
                SinkLog.i(TAG, "onPrepared");
                isPrepared = true;
                TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                Session.getInstance().mAudioPlayerStatus = 2;
                // Prepare marks success for reporting, after which reportFailed stops sending
                // failure reports for this cast.
                reportSuccess();
                // Mirror audio starts as soon as it is prepared. URL music waits for
                // startByCastControl from the sender, which is why the public overload ignores
                // mirror casts.
                if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                    SinkLog.i(TAG, "onPrepared by mirror");
                    startByCastControl();
                }
                ControlManager.getInstance().hpplayControlCast(mPlayInfo, player.getDuration());
                ControlManager.getInstance().CIBNControlCast(mPlayInfo);
            }
        });

        mMusicPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer player, int what, int extra) {
                SinkLog.i(TAG, "onError");
                mAudioFinishReason = 4;
                TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                Session.getInstance().mAudioPlayerStatus = -1;
                if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                    makeMusicError("100103100");
                } else {
                    makeAudioError(ErrorFormat.formatMirrorError(what), extra);
                }
                return false;
            }
        });
        mMusicPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer player) {
                SinkLog.i(TAG, "onCompletion");
                Session.getInstance().mAudioPlayerStatus = 5;
                mAudioFinishReason = 3;
                TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                // The controller gets DELAY_COMPLETE_UI, three seconds, to show the finished state
                // before its UI goes away.
                if (mMusicController != null) {
                    mMusicController.finishMusicUI(DELAY_COMPLETE_UI);
                }
                // complete=true makes sendStop report completion rather than a plain stop to the
                // sender.
                stopPlayer(true, false);
                if (playInfo.castType == OutParameters.CAST_TYPE_URL && mMusicController != null) {
                    // The new-music wait is armed only if the controller and the listener are
                    // still set when stopPlayer returns; its timeout calls finishMusicController.
                    TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_WAIT_NEW_MUSIC, TIME_NEW_MUSIC, mTimeOutListener);
                }
            }
        });
        mMusicPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer player) {
                SinkLog.i(TAG, "onSeekComplete");
                // After a seek the player resumes and the UI is told state 3, the same state
                // start() writes to the session.
                start();
                UILife.getInstance().updateUI(3);
            }
        });
        mMusicPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IPlayer player, int what, int extra) {
                SinkLog.i(TAG, "onInfo: what/extra: " + what + "/" + extra);
                if (what == 701) {//缓冲开始
                    Session.getInstance().mAudioPlayerStatus = 4;
                } else if (what == 702) {//缓冲结束
                    // While the controller is still seeking, the player stays paused after
                    // buffering ends so playback does not run ahead of the user's seek.
                    if (mMusicController != null && mMusicController.isSeeking()) {
                        SinkLog.i(TAG, "mInfoListener pause player because isSeeking now");
                        pause();
                        if (mMusicController != null) {
                            mMusicController.updateUI(4);
                        }
                    } else {
                        start();
                        if (mMusicController != null) {
                            mMusicController.updateUI(3);
                        }
                    }
                }
                // Returns true for every info code, whether or not it was handled.
                return true;
            }
        });

        try {
            mMusicPlayer.prepareAsync();
            Session.getInstance().mAudioPlayerStatus = 1;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            Session.getInstance().mAudioPlayerStatus = -1;
            if (playInfo != null && playInfo.castType == OutParameters.CAST_TYPE_URL) {
                makeMusicError("100103100");
            } else {
                makeAudioError("100102100", -1);
            }
            return;
        }
        // Clears the once-only error guard for this attempt, then restarts the load timeout so it
        // counts from this prepareAsync call.
        isMakeAudioError = false;
        TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO, TIMEOUT_AUDIO, mTimeOutListener);
    }

    /**
     * Start request from the sender. It is ignored if nothing is playing, for mirror casts
     * (already started on prepare), or when the key differs from the current cast's key.
     */
    public void startByCastControl(OutParameters playInfo) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "startByCastControl ignore");
            return;
        }
        if (playInfo == null) {
            SinkLog.i(TAG, "startByCastControl playInfo is null");
            return;
        }
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "startByCastControl ignore,already started");
            return;
        }

        if (TextUtils.equals(playInfo.getKey(), mPlayInfo.getKey())) {
            startByCastControl();
        } else {
            SinkLog.i(TAG, "startByCastControl key not equals " + "key1:" + playInfo.getKey() + " key2:" + mPlayInfo.getKey());
        }
    }

    /**
     * Starts prepared playback and applies any start position. Positions below 1 are fractions of
     * the duration: 0.25 with a 200000 ms duration gives 50000. Other values are milliseconds, so
     * 30000 seeks to 30000.
     */
    private void startByCastControl() {
        SinkLog.i(TAG, "startByCastControl");
        isStarted = true;
        int duration = getDuration();
        // getDuration returns 0 without a player, which skips the seek. A zero position also skips
        // it.
        if (mPlayInfo.position != 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            int position;
            if (mPlayInfo.position < 1) {
                position = (int) (getDuration() * mPlayInfo.position);
            } else {
                position = (int) mPlayInfo.position;
            }
            // Clearing the stored position makes the seek happen only once, even if this runs
            // again for the same cast.
            mPlayInfo.position = 0;
            // A position at or past the duration is dropped and playback starts from the
            // beginning.
            if (position < duration) {
                mMusicPlayer.seekTo(position);
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        start();
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.updateVolume(mPlayInfo.getKey());
            // Duration is reported to the sender only for non-ad URL casts.
            if (!mPlayInfo.isAD && mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                mBridgeContext.activeControl.setDuration(mPlayInfo.getKey(), getDuration());
            }
        }
        if (mMusicController != null && mPlayInfo != null) {
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                mMusicController.updateUI(3);
            } else {
                mMusicController.showMusicView();
            }
        }
    }

    /**
     * Merges metadata pushed for the current session. Updates with a different sessionID are
     * ignored, and playInfo must not be null.
     */
    public void updateLelinkFPMediaAssets(OutParameters playInfo) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets playInfo: " + playInfo);
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }

        if (!TextUtils.equals(mPlayInfo.sessionID, playInfo.sessionID)) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        switch (playInfo.what) {
            // For what 303 the art URI is copied as given, empty included. For any other update,
            // only non-empty album, title and artist values overwrite the stored ones.
            case 303:
                mPlayInfo.mediaAlbumArtURI = playInfo.mediaAlbumArtURI;
                break;
            default:
                String mediaAlbum = playInfo.mediaAlbum;
                if (!TextUtils.isEmpty(mediaAlbum)) {
                    mPlayInfo.mediaAlbum = mediaAlbum;
                }
                String mediaTitle = playInfo.mediaTitle;
                if (!TextUtils.isEmpty(mediaTitle)) {
                    mPlayInfo.mediaTitle = mediaTitle;
                }
                String mediaArtist = playInfo.mediaArtist;
                if (!TextUtils.isEmpty(mediaArtist)) {
                    mPlayInfo.mediaArtist = mediaArtist;
                }
                break;
        }
        // UI refresh and the broadcast both happen only while a music controller is attached.
        if (mMusicController != null) {
            mMusicController.updateMediaAssetsUI(playInfo);
            sendMediaStatusChangedBroadcast(playInfo, "com.keylab.speech.MEDIA_PUSH");
        }
    }

    @Override
    public synchronized void stopPlayer(boolean complete, boolean forceStopConnect) {
        SinkLog.i(TAG, "stopMusicPlayer isStop: " + isStop + "  " + this);
        if (isStop) {
            return;
        }
        if (mPlayInfo == null) {
            SinkLog.w(TAG, "stopPlayer null playInfo");
            return;
        }
        Session.getInstance().mAudioPlayerStatus = 0;
        isStop = true;
        retryPlay = false;
        TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
        // Nulling the listener, runnables and handler makes late timeouts, position ticks and
        // retries on this wrapper do nothing.
        mTimeOutListener = null;
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_START_PLAYER);
            mHandler.removeCallbacks(mPositionRunnable);
            mPositionRunnable = null;
            mHandler.removeCallbacks(mRetryRunnable);
            mRetryRunnable = null;
            mHandler = null;
        }
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        SinkLog.i(TAG, "stopPlayer status callback TYPE_STOP audio");
        // Stop status goes out before the end report and play-info removal, so dispatch still sees
        // mPlayInfo.
        dispatchStopStatus(complete, forceStopConnect);
        reportEnd();
        CreateUtils.removePlayInfo(mPlayInfo);
        mMusicController = null;
        // Clears the singleton, so this wrapper cannot be restarted through getInstance.
        releaseInstance();
        ServerTaskManager.getInstance().syncPlayState();
    }

    /**
     * Maps mAudioFinishReason to a stop reason for the session. Unmapped codes leave -1, and only
     * the stop itself is sent and dispatched.
     */
    private void dispatchStopStatus(boolean complete, boolean forceStopConnect) {
        int stopReason = -1;
        switch (mAudioFinishReason) {
            case 1:
                SinkLog.i(TAG, "release StopReason: STOP_USEREXIT");
                stopReason = 102;
                break;
            case 3:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_COMPLETE");
                stopReason = StatusDispatcher.STOP_BY_PLAYER_COMPLETE;
                break;
            case 4:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_ERROR");
                stopReason = StatusDispatcher.STOP_BY_PLAYER_ERROR;
                break;
            case 7:
                SinkLog.i(TAG, "release StopReason: STOP_BY_SERVER");
                stopReason = 104;
                break;
            case 8:
                SinkLog.i(TAG, "release StopReason: STOP_BY_BACKKEY_IN_AD");
                stopReason = StatusDispatcher.STOP_BY_BACKKEY_IN_AD;
                break;
            default:
                break;
        }
        SinkLog.i(TAG, "dispatchStopStatus: " + stopReason);
        if (stopReason != -1 && mPlayInfo != null) {
            StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, stopReason);
            StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
        }

        sendStop(complete, forceStopConnect);
        StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
    }

    public synchronized void stopPlayer() {
        SinkLog.i(TAG, "stopPlayer");
        stopPlayer(false, false);
    }

    /**
     * Reports to the sender, and only when a session key and an active control exist: completion
     * for natural end, otherwise stop with the forceStopConnect flag passed through.
     */
    private synchronized void sendStop(boolean complete, boolean forceStopConnect) {
        SinkLog.i(TAG, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        if (!TextUtils.isEmpty(mSessionKey) && mBridgeContext.activeControl != null) {
            if (complete) {
                mBridgeContext.activeControl.complete(mSessionKey);
            } else {
                mBridgeContext.activeControl.stop(mSessionKey, forceStopConnect);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        boolean result;
        // A deferred start counts as playing, so callers do not treat the cast as idle while it
        // waits for the UI.
        if (retryPlay && !isStop) {
            SinkLog.i(TAG, "isPlaying, need retry is waiting now");
            result = true;
        } else {
            try {
                result = mMusicPlayer != null && mMusicPlayer.isPlaying();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                result = false;
            }
        }
        return result;
    }

    /**
     * True only once the player is prepared or later. Error (-1), data source set (0) and
     * preparing (1) are all excluded.
     */
    protected boolean isInPlaybackState() {
        return (mMusicPlayer != null &&
                Session.getInstance().mAudioPlayerStatus != -1 &&
                Session.getInstance().mAudioPlayerStatus != 0 &&
                Session.getInstance().mAudioPlayerStatus != 1);
    }

    @Override
    public boolean pause() {
        boolean result;
        SinkLog.i(TAG, "pause " + Session.getInstance().mAudioPlayerStatus + "/" + isPlaying());
        // isPaused is set even when the pause below is skipped because the player is not yet
        // playing.
        isPaused = true;
        if (mMusicPlayer != null && isInPlaybackState() && isPlaying()) {
            // The sender is notified before the local pause. Position updates stop until start()
            // posts the runnable again.
            if (mBridgeContext.activeControl != null) {
                mBridgeContext.activeControl.pause(mSessionKey);
            }
            if (mMusicPlayer != null) {
                mMusicPlayer.pause();
            }
            Session.getInstance().mAudioPlayerStatus = 4;
            if (mHandler != null) {
                mHandler.removeCallbacks(mPositionRunnable);
            }
            ServerTaskManager.getInstance().syncPlayState();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void seekTo(int position) {
        SinkLog.i(TAG, "seekTo position: " + position);
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo(position);
        }
    }

    @Override
    public boolean canPause() {
        return mMusicPlayer != null ? mMusicPlayer.canPause() : false;
    }

    @Override
    public boolean canSeek() {
        return mMusicPlayer != null ? mMusicPlayer.canSeek() : false;
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0; buffering progress is not tracked here.
        return 0;
    }

    @Override
    public boolean start() throws IllegalStateException {
        boolean result;
        SinkLog.i(TAG, "start " + Session.getInstance().mAudioPlayerStatus);
        // The position loop is posted on every call, even when the start itself is skipped; it is
        // null after stopPlayer.
        if (mHandler != null && mPositionRunnable != null) {
            mHandler.post(mPositionRunnable);
        }
        // Status 3 is written only here, so a second start() while playing is ignored.
        if (mMusicPlayer != null && isInPlaybackState() && Session.getInstance().mAudioPlayerStatus != 3) {
            mMusicPlayer.start();
            if (Session.getInstance().mAudioPlayerStatus != 0 && mBridgeContext.activeControl != null) {
                mBridgeContext.activeControl.start(mSessionKey);
            }
            Session.getInstance().mAudioPlayerStatus = 3;
            ServerTaskManager.getInstance().syncPlayState();
            // If the agreement UI is showing, playback is paused again right after starting.
            agreementPausePlayer();
            result = true;
        } else {
            SinkLog.i(TAG, "start ignore, player: " + mMusicPlayer + " state:" + Session.getInstance().mAudioPlayerStatus);
            isPaused = false;
            result = false;
        }
        return result;
    }

    private void agreementPausePlayer() {
        BusinessEntity businessEntity = UILife.getInstance().getUIEntry();
        if (businessEntity != null && businessEntity.isAgreementShow()) {
            SinkLog.i(TAG, "agreementPausePlayer pause");
            pause();
        }
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        // Stops through the full teardown, which also clears the singleton.
        stopPlayer();
        isPaused = false;
        return true;
    }

    @Override
    public int getDuration() {
        int result = 0;
        if (mMusicPlayer != null) {
            result = mMusicPlayer.getDuration();
        } else {
            SinkLog.w(TAG, "getDuration invalid MusicPlayer");
        }
        return result;
    }

    @Override
    public int getCurrentPosition() {
        return mMusicPlayer != null ? mMusicPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setMusicController(MusicPlayController musicController) {
        // Called when the music UI attaches. A start deferred with retryPlay is resumed here with
        // retryDataSource false, so a second data-source failure becomes an error.
        SinkLog.i(TAG, "setMusicController retry: " + retryPlay);
        mMusicController = musicController;
        if (retryPlay) {
            // On the device branch selected by this Feature check, the retry waits
            // RETRY_DELAY_IN_CH (2000 ms). It is skipped if stopPlayer already nulled the handler.
            if (Feature.isChangHong()) {
                if (mHandler == null) {
                    SinkLog.w(TAG, "setMusicController start player ignore, invalid handler");
                } else {
                    mHandler.postDelayed(mRetryRunnable, RETRY_DELAY_IN_CH);
                }
            } else {
                startPlayer(mPlayInfo, false);
            }
        }
    }

    /**
     * Counterpart of setMusicController for mirror casts: once the mirror UI is up, a deferred
     * start is retried with no further deferral.
     */
    public void notifyMirrorUIStart() {
        SinkLog.i(TAG, "notifyMirrorUIStart retry:" + retryPlay);
        if (retryPlay) {
            startPlayer(mPlayInfo, false);
        }
    }

    /**
     * Closes the music UI. For URL casts whose UI is still in STATE_PREPARED, the finish is
     * delayed TIME_NEW_MUSIC (1000 ms) and keyed by the cast key; other URL states finish at once.
     * Non-URL casts finish only when a controller is attached.
     */
    private void finishMusicController() {
        SinkLog.i(TAG, "finishMusicController");
        UILife uiLife = UILife.getInstance();
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
            if (uiLife.getState() == UILife.STATE_PREPARED) {
                if (mHandler != null) {
                    SinkLog.i(TAG, "finishMusicController delay to finish");
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_DELAY_FINISH_UI;
                    message.obj = mPlayInfo.getKey();
                    mHandler.sendMessageDelayed(message, TIME_NEW_MUSIC);
                }
            } else {
                uiLife.finish();
            }
        } else {
            if (mMusicController != null) {
                uiLife.finish();
            }
        }
    }

    /**
     * Handles a URL music failure at most once per attempt through isMakeAudioError: report,
     * optional toast, close the UI, then full stop.
     */
    private void makeMusicError(String error) {
        if (!isMakeAudioError) {
            isMakeAudioError = true;
            reportFailed(error);
            // The toast is skipped only for mirror casts whose extra is 1.
            if (mPlayInfo.castType != OutParameters.CAST_TYPE_MIRROR || mPlayInfo.extra != 1) {
                if ("100103100".equalsIgnoreCase(error)) {
                    LeboToast.show(mContext, Resource.getString("music_play_error"), Toast.LENGTH_LONG);
                } else if ("100103101".equals(error)) {
                    LeboToast.show(mContext, Resource.getString("KEY_music_loading_failed"), Toast.LENGTH_LONG);
                }
            }
            finishMusicController();
            stopPlayer(false, false);
        }
    }

    /**
     * Audio failure path without a once-only guard. With extra == 1 it only reports and leaves the
     * player and UI running.
     */
    private void makeAudioError(String error, int extra) {
        reportFailed(error);
        if (extra == 1) {
            return;
        }
        if (mPlayInfo.castType != OutParameters.CAST_TYPE_MIRROR || mPlayInfo.extra != 1) {
            LeboToast.show(mContext, Resource.getString("music_play_error"), Toast.LENGTH_LONG);
        }
        finishMusicController();
        stopPlayer(false, false);
    }

    private void reportSuccess() {
        isReportSuccess = true;
        CastDataReport.reportAudioSuccess(mPlayInfo);
    }

    /**
     * A failure after a reported success is logged but not sent, so one cast never reports both.
     */
    private void reportFailed(String reason) {
        if (isReportSuccess) {
            SinkLog.i(TAG, "reportFailed audio ignore, reason is reported success");
        } else {
            CastDataReport.reportAudioFailed(mPlayInfo, reason);
        }
    }

    private void reportEnd() {
        CastDataReport.reportAudioEnd(mPlayInfo);
    }


    /**
     * Pushes duration and position to the controller, then reposts itself every POSITION_INTERVAL
     * while a player exists. pause removes it and stopPlayer nulls it, which ends the loop.
     */
    private Runnable mPositionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMusicPlayer != null) {
                if (mMusicController != null) {
                    try {
                        mMusicController.showMusicView();
                        mMusicController.setDuration(mMusicPlayer.getDuration());
                        mMusicController.setPosition(mMusicPlayer.getCurrentPosition());
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                if (mHandler != null && mPositionRunnable != null) {
                    mHandler.postDelayed(mPositionRunnable, POSITION_INTERVAL);
                }
            }
        }
    };

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    /**
     * Sent only when the Feature broadcast flag is on. The intent is limited to this app's own
     * package and carries the current metadata.
     */
    private void sendMediaStatusChangedBroadcast(OutParameters playInfo, String action) {
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            if (playInfo == null) {
                //mediaInfo已经为空了
                return;
            }
            String packageName = mContext.getPackageName();
            SinkLog.i(TAG, "sendMediaStatusChangedBroadcast mediaType:" + playInfo.mimeType + " action:" + action);
            Intent intent = new Intent(action);
            intent.putExtra("pkgName", packageName);
            intent.putExtra("mediaType", "music");
            intent.putExtra("mediaAlbumArtURI", playInfo.mediaAlbumArtURI);
            intent.putExtra("mediaAlbum", playInfo.mediaAlbum);
            intent.putExtra("mediaTitle", playInfo.mediaTitle);
            intent.putExtra("mediaArtist", playInfo.mediaArtist);
            intent.setPackage(packageName);
            ComponentTrigger.sendBroadcast(mContext, intent);
        }
    }

    /**
     * Sets the code that dispatchStopStatus reads; it must be called before stopPlayer to affect
     * the reported reason.
     */
    public void setAudioFinishReason(int reason) {
        mAudioFinishReason = reason;
    }

    /**
     * Handles both timeouts. A new-music wait that times out closes the UI; a load timeout becomes
     * a music error, which stops the player. Any other result code is ignored.
     */
    TimeOutCheckUtil.OnTimeOutListener mTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeOut(String id, int result) {
            if (TimeOutCheckUtil.ID_WAIT_NEW_MUSIC.equals(id)) {
                if (result == TimeOutCheckUtil.RESULT_TIMEOUT) {
                    SinkLog.i(TAG, "onTimeOut RESULT_TIMEOUT");
                    finishMusicController();
                }
            } else if (TimeOutCheckUtil.ID_TIMEOUT_AUDIO.equals(id)) {
                if (result == TimeOutCheckUtil.RESULT_TIMEOUT) {
                    SinkLog.w(TAG, "audio load timeout");
                    makeMusicError("100103101");
                }
            }
        }
    };

    /**
     * Deferred retry posted by setMusicController. It restarts with no further deferral and does
     * nothing once the play info is gone.
     */
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayInfo == null) {
                SinkLog.i(TAG, "mRetryRunnable ignore, invlaid playInfo");
                return;
            }
            SinkLog.i(TAG, "mRetryRunnable retry");
            startPlayer(mPlayInfo, false);
        }
    };

    public Object getMediaPlayer() {
        // Returns the underlying player object, or null before a player is built and after stop.
        return mMusicPlayer == null ? null : mMusicPlayer.getMediaPlayer();
    }

    /**
     * Changes the protocol on the stored play info, which other code holding the same object also
     * sees.
     */
    public void changeProtocol(int protocol) {
        if (mPlayInfo != null) {
            mPlayInfo.protocol = protocol;
        }
    }
}
