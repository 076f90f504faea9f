/*
 * Plays the audio of one cast session, either a URL music cast or the sound of a mirror cast,
 * through a LelinkPlayer, and mirrors each step into Session.mAudioPlayerStatus. startPlayer
 * either defers the start (retryPlay) until setMusicController or notifyMirrorUIStart calls it
 * again, or wires listeners, calls prepareAsync and arms a 60 s load timeout. onPrepared reports
 * success and starts through startByCastControl. Start, pause, seek and stop are forwarded to the
 * protocol control in BridgeContext and to OutsideMultipleReverseControl. A main-looper handler
 * drives the once-per-second progress refresh, the delayed retry and the delayed UI finish;
 * stopPlayer runs once per start and tears all of this down.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AbsAudioPlayer;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

public class MultipleAudioPlayer extends AbsAudioPlayer {
    private final String TAG = "MultipleAudioPlayer";
    private final int POSITION_INTERVAL = 1000;//音乐投放的进度刷新间隔单位ms
    /**
     * After a URL song completes, the UI waits this long for a new song before finishing; the
     * delayed finish message in finishMusicController also uses it.
     */
    private final int TIME_NEW_MUSIC = 1000;
    /**
     * Load timeout armed after prepareAsync and cancelled on prepare, error, completion or stop;
     * if it fires, the error path runs.
     */
    private final int TIMEOUT_AUDIO = 60 * 1000;
    /**
     * Delay before the deferred start is retried on devices where the feature check in
     * setMusicController holds.
     */
    private final int RETRY_DELAY_IN_CH = 2 * 1000;
    /**
     * Passed to finishMusicUI when a song completes, so the finished UI lingers briefly.
     */
    private final int DELAY_COMPLETE_UI = 2 * 1000;
    private final int WHAT_DELAY_FINISH_UI = 1;
    private ILelinkPlayer mMusicPlayer;
    private Context mContext;
    private MusicPlayController mMusicController;
    /**
     * stopPlayer nulls this field, which is why the completion listener copies it into a local
     * before stopping.
     */
    private TimeOutCheckUtil mTimeoutCheckUtil = TimeOutCheckUtil.getInstance();
    private OutParameters mPlayInfo;
    private BridgeContext mBridgeContext;
    private Session mSession = Session.getInstance();

    /**
     * Guards stopPlayer so its teardown and reports run only once per start; startPlayer clears
     * it.
     */
    private boolean isStop = false;
    private boolean isPrepared = false;
    private boolean isStarted = false;
    private boolean isPaused = false;
    /**
     * Makes makeAudioError act once; it is cleared only after prepareAsync succeeds.
     */
    private boolean isMakeAudioError = false;
    /**
     * Once success is reported, later failures are not reported for the same start.
     */
    private boolean isReportSuccess = false;
    /**
     * True while the start is deferred and no player is playing yet; isPlaying reports true during
     * this wait.
     */
    private boolean retryPlay = false;
    /**
     * Runs on the main looper and only handles the delayed UI finish; the message object is the
     * session key handed to UILife.finish.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DELAY_FINISH_UI:
                    UILife.getInstance().finish(msg.obj.toString());
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private String mSessionKey;
    /**
     * Static, so the stored volume is shared by all instances; it changes only while a player
     * exists.
     */
    private static float playerVolume = 1.0f;//播放音频的音量
    /**
     * Reset to 0 on each start, set to 3 on completion and 4 on error; stopPlayer maps either
     * value to stop reason 1 with detail -1.
     */
    private int mAudioFinishReason = 0;
    /**
     * Re-posts itself every POSITION_INTERVAL while a player exists, so the chain ends once the
     * player is nulled. start removes it before posting, so only one chain runs; pause and
     * stopPlayer remove it.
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
                if (mHandler != null) {
                    mHandler.postDelayed(this, POSITION_INTERVAL);
                }
            }
        }
    };

    /**
     * Deferred start used by setMusicController; it passes false so this attempt cannot defer
     * again.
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

    public MultipleAudioPlayer(Context context) {
        this.mContext = context;
        mBridgeContext = BridgeContext.getInstance();
    }

    /**
     * A first attempt is allowed to defer the start or retry after a data-source failure.
     */
    public void startPlayer(final OutParameters playInfo) {
        startPlayer(playInfo, true);
    }

    /**
     * retryDataSource true means a first attempt that may wait for the UI or retry later. False
     * comes from the retry paths: the player is set up at once, and a failed setDataSource becomes
     * an error.
     */
    private void startPlayer(final OutParameters playInfo, boolean retryDataSource) {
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
        playInfo.playerChoice = 2;
        // The previous player is released first so this instance holds only one player.
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
        }
        mMusicPlayer = new LelinkPlayer(mContext, playInfo);
        // Registered as a reverse control under the key before any deferral return, so control
        // commands reach this instance while it waits.
        mBridgeContext.reverseControls.put(mPlayInfo.getKey(), this);
        // Mirror casts consult BuFeature and other casts consult Feature; either check only defers
        // on a first attempt.
        if (playInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            //部分平台需等待界面启动后再播放音频
            if (retryDataSource && BuFeature.isAudioPlayWaitActivity(mContext)) {
                SinkLog.w(TAG, "startPlayer later, " + mSession.getModel() + " must play audio foreground ");
                retryPlay = true;
                return;
            }
        } else {
            //部分平台需延迟播放音乐
            if (retryDataSource && Feature.isMusicPlayDelay(mContext)) {
                SinkLog.w(TAG, "startPlayer later, " + mSession.getModel() + " must play music foreground ");
                retryPlay = true;
                return;
            }
        }
        try {
            mMusicPlayer.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // On a first attempt the player is dropped and the start waits for setMusicController
            // or notifyMirrorUIStart to retry.
            if (retryDataSource) {
                retryPlay = true;
                mMusicPlayer = null;
                SinkLog.i(TAG, "startPlayer setDataSource failed, need retry later");
                return;
            }
            makeAudioError("100102100");
            return;
        }
        // Status goes to 0 here, then 1 once prepareAsync returns, then 2 in onPrepared.
        Session.getInstance().mAudioPlayerStatus = 0;
        // On prepare, cancels the load timeout and records the audio session id (a failure is only
        // logged). It notifies ServerTaskManager, reports success, then starts playback and
        // applies any pending start position.
        mMusicPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer mp) {
                SinkLog.i(TAG, "onPrepared");
                isPrepared = true;
                mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                Session.getInstance().mAudioPlayerStatus = 2;
                try {
                    mPlayInfo.audioSessionId = mp.getAudioSessionId();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, 104);
                ServerTaskManager.getInstance().onCast(0, castInfo);
                reportSuccess();
                startByCastControl();
            }
        });
        // Errors set finish reason 4 and go through makeAudioError, which reports the failure,
        // finishes the UI and stops.
        mMusicPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer mp, int what, int extra) {
                SinkLog.i(TAG, "onError");
                mAudioFinishReason = 4;
                mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                Session.getInstance().mAudioPlayerStatus = -1;
                makeAudioError("100102100");
                return false;
            }
        });
        // stopPlayer nulls the controller, timeout helper and listener, so they are copied into
        // locals first. Stopping with complete true makes sendStop call complete instead of stop.
        // For URL casts the wait-new-music timer then runs on the saved helper; if no new song
        // arrives within TIME_NEW_MUSIC, the listener finishes the UI.
        mMusicPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer mp) {
                SinkLog.i(TAG, "onCompletion");
                Session.getInstance().mAudioPlayerStatus = 5;
                mAudioFinishReason = 3;
                mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                if (mMusicController != null) {
                    mMusicController.finishMusicUI(DELAY_COMPLETE_UI);
                }
                MusicPlayController controller = mMusicController;
                TimeOutCheckUtil timeoutCheckUtil = mTimeoutCheckUtil;
                TimeOutCheckUtil.OnTimeOutListener timeOutListener = mTimeOutListener;
                stopPlayer(true, false);
                if (playInfo.castType == OutParameters.CAST_TYPE_URL && controller != null && timeoutCheckUtil != null) {
                    timeoutCheckUtil.addTask(TimeOutCheckUtil.ID_WAIT_NEW_MUSIC, TIME_NEW_MUSIC, timeOutListener);
                }
            }
        });
        mMusicPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer mp) {
                SinkLog.i(TAG, "onSeekComplete");
            }
        });
        mMusicPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IPlayer mp, int what, int extra) {
                SinkLog.i(TAG, "onInfo: what/extra: " + what + "/" + extra);
                // what 701 sets status 4; what 702 resumes playback and the UI, unless the
                // controller is seeking, in which case the player is paused instead.
                if (what == 701) {
                    Session.getInstance().mAudioPlayerStatus = 4;
                } else if (what == 702) {
                    if (mMusicController != null && mMusicController.isSeeking()) {
                        //当看点播ui出现暂停,快进等操作,如果这时候访问在线音乐断网,引起的缓冲恢复需要忽略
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
                return true;
            }
        });
        // If prepareAsync throws, status becomes -1 and the error path reports the failure and
        // stops.
        try {
            mMusicPlayer.prepareAsync();
            Session.getInstance().mAudioPlayerStatus = 1;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            Session.getInstance().mAudioPlayerStatus = -1;
            makeAudioError("100102100");
            return;
        }
        // The load timer is cancelled before it is re-added, so only one audio timeout is pending
        // per start.
        isMakeAudioError = false;
        mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
        mTimeoutCheckUtil.addTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO, TIMEOUT_AUDIO, mTimeOutListener);
    }

    /**
     * Ignored with no current info, a null argument, a mirror cast (started by onPrepared already)
     * or a key that differs from the current session's.
     */
    public void startByCastControl(OutParameters playInfo) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "startByCastControl mPlayerInfo is null");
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
     * start() only acts in a playback state, so a call before onPrepared just marks isStarted.
     */
    private void startByCastControl() {
        SinkLog.i(TAG, "startByCastControl");
        isStarted = true;
        //TODO 音乐投屏此处逻辑没有问题，音频投屏如何处理？
        int duration = getDuration();
        // A pending position below 1 is a fraction of the duration, otherwise an absolute
        // position. Example: 0.25 with duration 200000 seeks to 50000; 30000 seeks to 30000;
        // 250000 is rejected. It is cleared so later calls don't seek again.
        if (mPlayInfo.position != 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            int position;
            if (mPlayInfo.position < 1) {
                position = (int) (getDuration() * mPlayInfo.position);
            } else {
                position = (int) mPlayInfo.position;
            }
            mPlayInfo.position = 0;
            if (position < duration) {
                mMusicPlayer.seekTo(position);
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        start();
        // Protocol side gets a volume update; non-ad URL casts also report the duration.
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.updateVolume(mPlayInfo.getKey());
            if (!mPlayInfo.isAD && mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                mBridgeContext.activeControl.setDuration(mPlayInfo.getKey(), getDuration());
            }
        }
        if (mMusicController != null && mPlayInfo != null && mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
            mMusicController.updateUI(3);
        }
    }

    /**
     * Merges metadata into the current info only when the sessionID matches.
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
        // what 303 replaces the album art URI as given. Other messages copy album, title and
        // artist only when non-empty, so a partial update keeps earlier values. The incoming info
        // then goes to the UI.
        switch (playInfo.what) {
            case 303:
                //TODO 界面需要使用
                mPlayInfo.mediaAlbumArtURI = playInfo.mediaAlbumArtURI;
                break;
            default:
                // mediaAlbum是专辑
                String mediaAlbum = playInfo.mediaAlbum;
                if (!TextUtils.isEmpty(mediaAlbum)) {
                    mPlayInfo.mediaAlbum = mediaAlbum;
                }
                // 歌曲标题
                String mediaTitle = playInfo.mediaTitle;
                if (!TextUtils.isEmpty(mediaTitle)) {
                    mPlayInfo.mediaTitle = mediaTitle;
                }
                // 艺术家
                String mediaArtist = playInfo.mediaArtist;
                if (!TextUtils.isEmpty(mediaArtist)) {
                    mPlayInfo.mediaArtist = mediaArtist;
                }
                break;
        }
        if (mMusicController != null) {
            mMusicController.updateMediaAssetsUI(playInfo);
        }
    }

    /**
     * Synchronized and one-shot via isStop. Timers and handler callbacks are removed before the
     * player is released, so no runnable touches a released player. The protocol is then told to
     * stop or complete, status is dispatched, and reports and play-info cleanup follow. The
     * dispatch and cleanup are skipped when there is no play info.
     */
    @Override
    public synchronized void stopPlayer(boolean complete, boolean forceStopConnect) {
        SinkLog.i(TAG, "stopMusicPlayer isStop: " + isStop);
        if (isStop) {
            return;
        }
        Session.getInstance().mAudioPlayerStatus = 0;
        isStop = true;
        retryPlay = false;
        mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
        // After this the handler, timeout helper and listener fields are null; later calls check
        // mHandler before use.
        mTimeOutListener = null;
        mTimeoutCheckUtil = null;
        if (mHandler != null) {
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
        sendStop(complete, forceStopConnect);
        //分发播放状态
        if (mPlayInfo == null) {
            SinkLog.w(TAG, "stopPlayer null playInfo");
            return;
        }
        SinkLog.i(TAG, "stopPlayer status callback TYPE_STOP audio");
        if (mAudioFinishReason == 4 || mAudioFinishReason == 3) {
            StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, 1);
            StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
        }
        StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
        OutsideMultipleReverseControl.getInstance().stop(mPlayInfo.getKey());
        reportEnd();
        CreateUtils.removePlayInfo(mPlayInfo);
        mMusicController = null;
        AudioPlayerWrapper.releaseInstance();
    }

    /**
     * A plain stop: sendStop calls stop rather than complete and does not force the connection to
     * stop.
     */
    public synchronized void stopPlayer() {
        SinkLog.i(TAG, "stopPlayer");
        stopPlayer(false, false);
    }

    /**
     * 通知协议层停止当前投屏
     *
     * @param complete 为true时调用complete，否则调用stop
     */
    private synchronized void sendStop(boolean complete, boolean forceStopConnect) {
        // Does nothing when the session key is empty or no active control is set.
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
        // While the start is deferred there is no player; reporting playing keeps the UI from
        // exiting.
        if (retryPlay && !isStop) {
            //此时播放器对象为空，让业务层认为在播放，防止退出界面
            SinkLog.i(TAG, "isPlaying, need retry is waiting now");
            return true;
        }
        try {
            // Exceptions from the player are logged and treated as not playing.
            return mMusicPlayer != null && mMusicPlayer.isPlaying();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * True only with a player and a status other than -1, 0 or 1, that is from prepare (2) onward,
     * including 3, 4 and 5.
     */
    protected boolean isInPlaybackState() {
        return (mMusicPlayer != null && Session.getInstance().mAudioPlayerStatus != -1 &&
                Session.getInstance().mAudioPlayerStatus != 0 && Session.getInstance().mAudioPlayerStatus != 1);
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause");
        // isPaused is set even when the pause is ignored. The protocol is told before the player
        // pauses, and the progress refresh stops until start posts it again.
        isPaused = true;
        if (mMusicPlayer != null && isInPlaybackState()) {
            if (mBridgeContext.activeControl != null) {
                mBridgeContext.activeControl.pause(mSessionKey);
            }
            mMusicPlayer.pause();
            Session.getInstance().mAudioPlayerStatus = 4;
            if (mHandler != null) {
                mHandler.removeCallbacks(mPositionRunnable);
            }
            OutsideMultipleReverseControl.getInstance().pause(mPlayInfo.getKey());
            return true;
        }
        return false;
    }

    @Override
    public void seekTo(int position) {
        SinkLog.i(TAG, "seekTo position: " + position);
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo(position);
            OutsideMultipleReverseControl.getInstance().seekTo(mPlayInfo.getKey(), position);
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
        return 0;
    }

    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.i(TAG, "start");
        // Status 3 is excluded, so starting an already started player does nothing. The progress
        // chain is removed and re-posted, so exactly one runs.
        if (mMusicPlayer != null && isInPlaybackState() && Session.getInstance().mAudioPlayerStatus != 3) {
            mMusicPlayer.start();
            if (Session.getInstance().mAudioPlayerStatus != 0 && mBridgeContext.activeControl != null) {
                mBridgeContext.activeControl.start(mSessionKey);
            }
            Session.getInstance().mAudioPlayerStatus = 3;
            if (mHandler != null) {
                mHandler.removeCallbacks(mPositionRunnable);
                mHandler.post(mPositionRunnable);
            }
            OutsideMultipleReverseControl.getInstance().start(mPlayInfo.getKey());
            return true;
        }
        SinkLog.i(TAG, "start ignore, player: " + mMusicPlayer + " state:" + Session.getInstance().mAudioPlayerStatus);
        isPaused = false;
        return false;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        stopPlayer();
        isPaused = false;
        return true;
    }

    @Override
    public int getDuration() {
        return mMusicPlayer != null ? mMusicPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mMusicPlayer != null ? mMusicPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setMusicController(MusicPlayController controller) {
        SinkLog.i(TAG, "setMusicController retry: " + retryPlay);
        mMusicController = controller;
        if (retryPlay) {
            if (Feature.isChangHong()) {
                if (mHandler == null) {
                    SinkLog.w(TAG, "setMusicController start player ignore, invalid handler");
                    return;
                }
                mHandler.postDelayed(mRetryRunnable, RETRY_DELAY_IN_CH);
            } else {
                startPlayer(mPlayInfo, false);
            }
        }
    }

    /**
     * Mirror casts resume a deferred start once their UI reports it has started.
     */
    public void notifyMirrorUIStart() {
        SinkLog.i(TAG, "notifyMirrorUIStart retry:" + retryPlay);
        if (retryPlay) {
            startPlayer(mPlayInfo, false);
        }
    }

    /**
     * URL casts finish the UI at once unless UILife is in STATE_PREPARED; then a handler message
     * finishes it, by key, after TIME_NEW_MUSIC. Other cast types finish only when a controller is
     * attached.
     */
    private void finishMusicController() {
        SinkLog.i(TAG, "finishMusicController");
        UILife uiLife = UILife.getInstance();
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
            if (uiLife.getState() == UILife.STATE_PREPARED) {
                // 界面处于该状态时延迟 finish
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
     * Handles two timers: the wait for a new song after a URL song completes, and the audio load
     * timeout.
     */
    TimeOutCheckUtil.OnTimeOutListener mTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeOut(String id, int result) {
            if (TimeOutCheckUtil.ID_WAIT_NEW_MUSIC.equals(id)) {
                if (result == TimeOutCheckUtil.RESULT_TIMEOUT) {
                    // 歌曲结束后超过 TIME_NEW_MUSIC 时间没有新歌曲到来, finish UI
                    SinkLog.i(TAG, "onTimeOut RESULT_TIMEOUT");
                    finishMusicController();
                }
            } else if (TimeOutCheckUtil.ID_TIMEOUT_AUDIO.equals(id)) {
                if (result == TimeOutCheckUtil.RESULT_TIMEOUT) {
                    SinkLog.w(TAG, "audio load timeout");
                    makeAudioError("100102100");
                }
            }
        }
    };

    /**
     * Runs once per start. It reports the failure, suppressed if success was already reported, and
     * shows a toast, except for mirror casts whose extra is 1. Finishing the UI comes before
     * stopPlayer, which nulls the handler and controller that finishMusicController relies on.
     */
    private void makeAudioError(String errorMsg) {
        if (!isMakeAudioError) {
            isMakeAudioError = true;
            reportFailed(errorMsg);
            // 音频投屏且 extra 为 1 时，不提示错误
            if (mPlayInfo.castType != OutParameters.CAST_TYPE_MIRROR || mPlayInfo.extra != 1) {
                LeboToast.show(mContext, Resource.getString("music_play_error"), LeboToast.LENGTH_LONG);
            }
            finishMusicController();
            stopPlayer(false, false);
        }
    }

    /**
     * Sets the flag that reportFailed checks, so one start never reports both success and failure.
     */
    private void reportSuccess() {
        isReportSuccess = true;
        CastDataReport.reportAudioSuccess(mPlayInfo);
    }

    private void reportFailed(String errorMsg) {
        if (isReportSuccess) {
            SinkLog.i(TAG, "reportFailed audio ignore, reason is reported success");
        } else {
            CastDataReport.reportAudioFailed(mPlayInfo, errorMsg);
        }
    }

    /**
     * 调节正在播放的音乐的音量
     */
    public void setPlayerVolume(float volume) {
        if (mMusicPlayer != null) {
            mMusicPlayer.setVolume(volume, volume);
            playerVolume = volume;
        }
    }

    /**
     * 得到正在播放的音量值
     */
    public float getPlayerVolume() {
        if (mMusicPlayer != null) {
            return playerVolume;
        } else {
            return 1f;
        }
    }

    /**
     * Called from stopPlayer after the stop is dispatched.
     */
    private void reportEnd() {
        CastDataReport.reportAudioEnd(mPlayInfo);
    }

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }
}
