/*
 * Forwards each playback event unchanged to whichever IActiveControl BridgeContext holds at the
 * moment of the call. Every method reads activeControl afresh and null-checks it, so a control
 * registered after construction is picked up, and events are silently dropped while none is set.
 * It holds no state of its own apart from the BridgeContext reference obtained in the constructor.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;

// 负责其他协议的状态输出
public class ProtocolSender implements IActiveControl {
    private final String TAG = "ProtocolSender";
    /**
     * Holds the shared BridgeContext, and only its activeControl field is read on each call.
     */
    private BridgeContext mBridgeContext;

    public ProtocolSender(){
        mBridgeContext = BridgeContext.getInstance();
    }

    @Override
    public void start(String playId) throws IllegalStateException {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.start(playId);
        }
    }
    
    @Override
    public void pause(String playId) throws IllegalStateException {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.pause(playId);
        }
    }

    @Override
    public void stop(String playId, boolean forceStopConnect) throws IllegalStateException {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.stop(playId, forceStopConnect);
        }
    }

    @Override
    public void seekStart(String playId, int time) throws IllegalStateException {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.seekStart(playId, time);
        }
    }

    @Override
    public void seekComplete(String playId, int time) throws IllegalStateException {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.seekComplete(playId, time);
        }
    }

    @Override
    public void setDuration(String playId, int time) {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.setDuration(playId, time);
        }
    }

    @Override
    public void setCurrentPosition(String playId, int pos) {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.setCurrentPosition(playId, pos);
        }
    }

    @Override
    public void setInfo(String playId, int what, int extra) {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.setInfo(playId, what, extra);
        }
    }

    public void setError(String playId, int error, int extra) {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.setError(playId, error, extra);
        }
    }

    @Override
    public void complete(String playId) {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.complete(playId);
        }
    }

    @Override
    public void updateVolume(String playId) {
        if (mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.updateVolume(playId);
        }
    }
}
