/*
 * Sits between a third-party player and the sink SDK, forwarding playback commands to an outside
 * IReverseControl and mirroring each successful start, pause or stop to the bridge's active
 * control. It also holds back cast callbacks with infoType 101 while the player UI is busy. State
 * is shared across calls: the current play info, a per-key player state map, and the last delayed
 * cast. Stop reads the state map and the pending cast. Call updatePlayInfo before stop, because
 * stop does nothing unless the current key is in the state map.
 */
package com.hpplay.sdk.sink.middleware;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

import java.util.HashMap;
import java.util.Map;

/*
  第三方播放器的逆向控制，如果有LelinkPlayer时，disable此功能
 */
public class OutsideReverseControl implements IReverseControl {
    private final String TAG = "AD_" + OutsideReverseControl.class.getSimpleName();
    private final int WHAT_DELAY_CAST = 1;
    /**
     * Retry interval in milliseconds between checks of the UI state for a held-back cast.
     */
    private final long DELAY_CAST = 200;
    private static OutsideReverseControl sInstance;
    private IServerListener mApiServerListener;
    private IReverseControl mOutsideReverseControl;
    private OutsideADProcessor mOutsideADProcessor;
    private OutParameters mOutsidePlayInfo = null;
    private Handler mHandler;
    /**
     * The first delayed message carries count 0 and each retry adds 1, so with a 200 ms interval a
     * cast whose UI never goes idle or destroyed is delivered about 2200 ms after onCast, with
     * count 10.
     */
    private final int MAX_CHECK_COUNT = 10;
    /**
     * Player state per play key; updatePlayInfo clears it, so it normally holds only the current
     * key.
     */
    private Map<String, Integer> mStateMap = new HashMap<>();
    /**
     * The cast that is waiting in the delay loop, kept so stop can cancel it when its key matches
     * the stopped play.
     */
    private CastInfo mLastCastInfo;

    /**
     * Returns null while the Lelink player is usable, so every caller must null-check the result.
     */
    public static synchronized OutsideReverseControl getInstance() {
        if (Switch.getInstance().isLelinkPlayerUseable()) {
            return null;
        } else {
            if (sInstance == null) {
                sInstance = new OutsideReverseControl();
            }
            return sInstance;
        }
    }

    private OutsideReverseControl() {
        // Runs on the main looper, so the retry checks and the delayed listener callback run on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_DELAY_CAST:
                        int checkCount = msg.arg1;
                        int state = UILife.getInstance().getState();
                        SinkLog.i(TAG, "WHAT_DELAY_CAST " + FormatUtils.formatActivityState(state) + " " + checkCount + " " + mApiServerListener);
                        // 页面状态为0或4，或重试次数用完时才回调
                        if (state == UILife.STATE_IDLE || state == UILife.STATE_DESTROYED || checkCount >= MAX_CHECK_COUNT) {
                            if (mApiServerListener != null) {
                                mApiServerListener.onCast(msg.arg2, (CastInfo) msg.obj);
                                // The pending cast has now been delivered, so stop no longer has
                                // anything to cancel.
                                mLastCastInfo = null;
                            }
                        } else {
                            // Keeps a single retry chain by dropping any other queued delayed cast
                            // before re-posting this one with a higher count.
                            mHandler.removeMessages(WHAT_DELAY_CAST);
                            Message message = mHandler.obtainMessage(WHAT_DELAY_CAST, msg.arg1 + 1, msg.arg2, msg.obj);
                            mHandler.sendMessageDelayed(message, DELAY_CAST);
                        }
                        break;
                }
                return false;
            }
        });
    }

    public void setServerListener(IServerListener listener) {
        SinkLog.i(TAG, "setServerListener:" + listener);
        // The first non-null listener wins; later calls are ignored until the field is null again.
        if (mApiServerListener == null) {
            mApiServerListener = listener;
        }
    }

    public void onCast(int serviceID, CastInfo castInfo) {
        if (mApiServerListener == null) {
            SinkLog.i(TAG, "onCast mApiServerListener : " + mApiServerListener);
            // Falls back to the listener registered with ServerTaskManager when none was set here.
            mApiServerListener = ServerTaskManager.getInstance().getServerListener();
        }
        if (mApiServerListener != null) {
            // Only infoType 101 waits on the UI state; every other type goes straight to the
            // listener.
            if (castInfo.infoType == 101) {
                int state = UILife.getInstance().getState();
                if (state == UILife.STATE_IDLE || state == UILife.STATE_DESTROYED) {
                    SinkLog.i(TAG, "onCast");
                    mApiServerListener.onCast(serviceID, castInfo);
                    mLastCastInfo = null;
                    // The external player task starts only on this immediate path and only for
                    // casts that are neither photo nor mirror; delayed delivery in the handler
                    // does not start it.
                    if (castInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
                        SinkLog.i(TAG, "ep ignore 1");
                    } else {
                        if (castInfo.castType == Bridge.CASTTYPE_MIRROR) {
                            SinkLog.i(TAG, "ep ignore 2");
                        } else {
                            ExternalPlayerControl.getInstance().startTask(castInfo.key);
                        }
                    }
                } else {
                    if (mHandler != null) {
                        SinkLog.i(TAG, "onCast delay " + DELAY_CAST);
                        // A newer cast replaces any cast still waiting, so only the latest is
                        // delivered.
                        mHandler.removeMessages(WHAT_DELAY_CAST);
                        Message message = mHandler.obtainMessage(WHAT_DELAY_CAST, 0, serviceID, castInfo);
                        mHandler.sendMessageDelayed(message, DELAY_CAST);
                        mLastCastInfo = castInfo;
                    } else {
                        SinkLog.w(TAG, "onCast ignore,invalid handler");
                    }
                }
            } else {
                mApiServerListener.onCast(serviceID, castInfo);
            }
        } else {
            SinkLog.i(TAG, "onCast mApiServerListener : " + mApiServerListener);
        }
    }

    public void setOutsideReverseControl(IReverseControl outsideReverseControl) {
        SinkLog.i(TAG, "setOutsideReverseControl");
        mOutsideReverseControl = outsideReverseControl;
    }

    public void removeOutsideReverseControl() {
        SinkLog.i(TAG, "removeOutsideReverseControl");
        mOutsideReverseControl = null;
    }

    public void setOutsideADProcessor(OutsideADProcessor outsideADProcessor) {
        mOutsideADProcessor = outsideADProcessor;
    }

    public void updatePlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "updatePlayInfo playInfo:" + playInfo);
        mOutsidePlayInfo = playInfo;
        SinkLog.i(TAG, "updatePlayInfo clear state map");
        // Dropping old keys means a stop for an earlier play can no longer match.
        mStateMap.clear();
        if (playInfo != null) {
            // Seeds the new key with state 0 so stop accepts it; a null playInfo leaves the map
            // empty and stop does nothing.
            updateState(playInfo, 0);
        }
    }

    public void updateState(OutParameters playInfo, int state) {
        if (playInfo != null) {
            SinkLog.i(TAG, "updateState key:" + playInfo.getKey() + " to state:" + FormatUtils.formatPlayerState(state));
            mStateMap.put(playInfo.getKey(), state);
        }
    }

    @Override
    public boolean start() throws IllegalStateException {
        boolean result = false;
        if (mOutsideReverseControl != null) {
            result = mOutsideReverseControl.start();
        }
        SinkLog.i(TAG, "start " + result + " /" + mOutsideReverseControl);
        if (result) {
            //insert callback
            if (mOutsidePlayInfo != null) {
                SinkLog.i(TAG, "insert start command for third player");
                // The bridge is told about the start, and the state set to 3, only when the
                // outside player reported success.
                BridgeContext.getInstance().activeControl.start(mOutsidePlayInfo.getKey());
                updateState(mOutsidePlayInfo, 3);
            } else {
                SinkLog.i(TAG, "start, there has no valid playInfo");
            }
            if (mOutsideADProcessor != null) {
                mOutsideADProcessor.dismissPauseAD();
                mOutsideADProcessor.dismissBackAD();
            }
        }
        return result;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        // Interface callers always take the ad path, so a successful pause shows the pause ad.
        return pause(true);
    }

    public boolean pause(boolean isAD) {
        boolean result = false;
        if (mOutsideReverseControl != null) {
            result = mOutsideReverseControl.pause();
        }
        SinkLog.i(TAG, "pause " + result + " ad:" + isAD + " /" + mOutsideReverseControl);
        if (result) {
            //insert callback
            if (mOutsidePlayInfo != null) {
                SinkLog.i(TAG, "insert pause command for third player");
                BridgeContext.getInstance().activeControl.pause(mOutsidePlayInfo.getKey());
                updateState(mOutsidePlayInfo, 4);
            } else {
                SinkLog.i(TAG, "pause, there has no valid playInfo");
            }
        }
        // The back ad is dismissed before the pause ad is shown, so the two are never on screen
        // together.
        if (result && isAD && mOutsideADProcessor != null) {
            mOutsideADProcessor.dismissBackAD();
            mOutsideADProcessor.showPauseAD();
        }

        return result;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        boolean result = false;
        SinkLog.i(TAG, "stop " + mOutsideReverseControl);
        // Works without an outside control; it needs only current play info whose key is in the
        // state map.
        if (mOutsidePlayInfo == null || !mStateMap.containsKey(mOutsidePlayInfo.getKey())) {
            SinkLog.w(TAG, "stop outside ignore,invalid PlayInfo:" + mOutsidePlayInfo);
            result = false;
        } else {
            int state = mStateMap.get(mOutsidePlayInfo.getKey());
            // The stop writes state 6, so a second stop for the same key returns false without
            // notifying the bridge again.
            if (state >= 6) {
                SinkLog.w(TAG, "stop outside ignore, key: " + mOutsidePlayInfo.getKey() + " already stopped");
                result = false;
            } else {
                //insert callback
                SinkLog.i(TAG, "insert stop command for third player " + mOutsidePlayInfo.getKey());
                BridgeContext.getInstance().activeControl.stop(mOutsidePlayInfo.getKey(), false);
                ExternalPlayerControl.getInstance().cancelTask(mOutsidePlayInfo.getKey());
                updateState(mOutsidePlayInfo, 6);
                if (mLastCastInfo != null) {
                    // This removes every queued delayed cast, which is only the one remembered in
                    // mLastCastInfo because each post first clears the rest.
                    if (mHandler != null && TextUtils.equals(mOutsidePlayInfo.getKey(), mLastCastInfo.key)) {
                        SinkLog.i(TAG, "stop rm delay cast " + mLastCastInfo.key);
                        mHandler.removeMessages(WHAT_DELAY_CAST);
                    }
                }
                // With no outside control the temporary VIP info for the source is removed and the
                // result stays false.
                if (mOutsideReverseControl == null) {
                    RightsManager.getSingleInstance().removeTemVipInfo(mOutsidePlayInfo.sourceUid);
                } else {
                    result = mOutsideReverseControl.stop();
                }
            }
        }
        return result;
    }

    @Override
    public int getDuration() {
        SinkLog.i(TAG, "getDuration " + mOutsideReverseControl);
        int result = 0;
        // Returns 0 when no outside control is set; getCurrentPosition does the same, and seekTo
        // does nothing.
        if (mOutsideReverseControl != null) {
            result = mOutsideReverseControl.getDuration();
        }
        return result;
    }

    @Override
    public int getCurrentPosition() {
        SinkLog.d(TAG, "getCurrentPosition " + mOutsideReverseControl);
        int result = 0;
        if (mOutsideReverseControl != null) {
            result = mOutsideReverseControl.getCurrentPosition();
        }
        return result;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        SinkLog.i(TAG, "seekTo " + mOutsideReverseControl);
        if (mOutsideReverseControl != null) {
            mOutsideReverseControl.seekTo(msec);
        }
    }

    public static void releaseInstance() {
        // Not synchronized with getInstance; the next getInstance call builds a new instance with
        // a fresh handler and empty state.
        sInstance = null;
    }
}
