/*
 * Filters player events before relaying them to ProtocolSender. While a seek is in progress it
 * drops start, pause and duplicate seekStart calls. seekStart sets the seeking flag, and either
 * seekComplete or the next onPrepared clears it, so a reopen, which is handled as a seek start, is
 * closed by the prepare that follows. Start and pause also ask ServerTaskManager to sync the play
 * state.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ProtocolProcessor {
    private final String TAG = "ProtocolProcessor";
    /**
     * Set only by seekStart and cleared by seekComplete or onPrepared; while true, start, pause
     * and further seekStart calls are suppressed.
     */
    private boolean isSeeking = false;
    private ProtocolSender mProtocolSender;

    public ProtocolProcessor() {
        mProtocolSender = new ProtocolSender();
    }

    public void reopen(OutParameters parameters, int seekPosition) {
        seekStart(parameters.getKey(), seekPosition);
    }

    public void onPrepared(OutParameters playInfo, IPlayer mp) {
        int duration = mp.getDuration();
        // The volume is pushed on every prepare, whether or not a seek was pending.
        updateVolume(playInfo.getKey());
        if (isSeeking) {
            SinkLog.i(TAG, "onPrepared duration msg ignore, isSeeking");
            isSeeking = false;
            // After a seek-triggered prepare, the duration is still sent except for protocol 2.
            if (playInfo.protocol != 2) {
                sendDuration(playInfo, duration);
            }
        } else {
            sendDuration(playInfo, duration);
        }
    }

    private void sendDuration(OutParameters playInfo, int duration) {
        // Ad items and non-URL casts never report a duration.
        if (!playInfo.isAD && playInfo.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "onPrepared setDuration");
            mProtocolSender.setDuration(playInfo.getKey(), duration);
        }
    }

    public void setInfo(String key, int info, int extra) {
        SinkLog.i(TAG, "setInfo");
        mProtocolSender.setInfo(key, info, extra);
    }

    public void pause(String key) {
        if (isSeeking) {
            SinkLog.i(TAG, "pause msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "pause");
            mProtocolSender.pause(key);
            ServerTaskManager.getInstance().syncPlayState();
        }
    }

    public void start(String key) {
        if (isSeeking) {
            SinkLog.i(TAG, "start msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "start");
            mProtocolSender.start(key);
            ServerTaskManager.getInstance().syncPlayState();
        }
    }

    public void seekStart(String key, int seekPosition) {
        if (isSeeking) {
            SinkLog.i(TAG, "seekStart msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "seekStart");
            isSeeking = true;
            mProtocolSender.seekStart(key, seekPosition);
        }
    }

    public void seekComplete(String key, int currentPosition) {
        SinkLog.i(TAG, "seekComplete");
        isSeeking = false;
        mProtocolSender.seekComplete(key, currentPosition);
    }

    public void updateVolume(String key) {
        mProtocolSender.updateVolume(key);
    }

    public void stop(String key) {
        // This overload sends nothing to the sender and only syncs the play state; the
        // two-argument overload is the one that forwards a stop.
        SinkLog.i(TAG, "stop without protocol msg");
        ServerTaskManager.getInstance().syncPlayState();
    }

    public void stop(String key, boolean forceStopConnect) {
        mProtocolSender.stop(key, forceStopConnect);
    }

    public void complete(String key) {
        mProtocolSender.complete(key);
    }
}
