/*
 * Forwards reverse-control commands for a session key to a delegate set through setReverseControl,
 * and logs each call with the current delegate. With no delegate, the boolean commands return
 * false, duration and position return 0, and seek and volume calls do nothing. The instance is a
 * lazily created singleton. Release clears both the delegate and the singleton under the class
 * lock. ReleaseInstance only drops the singleton reference.
 */
package com.hpplay.sdk.sink.middleware.multiple;

import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideMultipleReverseControl implements IMultipleReverseControl {
    private final String TAG = "OutsideMultipleReverseControl";
    private static OutsideMultipleReverseControl sInstance;
    /**
     * Null until setReverseControl is called; release sets it back to null.
     */
    private IMultipleReverseControl mReverseControl;

    private OutsideMultipleReverseControl() {
    }

    public synchronized static OutsideMultipleReverseControl getInstance() {
        if (sInstance == null) {
            sInstance = new OutsideMultipleReverseControl();
        }
        return sInstance;
    }

    /**
     * Locks the class monitor, the same lock the static synchronized getInstance holds, so
     * clearing and creation of the singleton do not interleave.
     */
    public void release() {
        synchronized (OutsideMultipleReverseControl.class) {
            setReverseControl(null);
            sInstance = null;
        }
    }

    public void setReverseControl(IMultipleReverseControl reverseControl) {
        mReverseControl = reverseControl;
    }

    @Override
    public boolean start(String key) throws IllegalStateException {
        SinkLog.i(TAG, "start " + mReverseControl);
        // False when no delegate is set, otherwise the delegate's own result.
        return mReverseControl != null ? mReverseControl.start(key) : false;
    }

    @Override
    public boolean pause(String key) throws IllegalStateException {
        SinkLog.i(TAG, "pause " + mReverseControl);
        return mReverseControl != null ? mReverseControl.pause(key) : false;
    }

    @Override
    public boolean stop(String key) throws IllegalStateException {
        SinkLog.i(TAG, "stop " + mReverseControl + "\n key:" + key);
        return mReverseControl != null ? mReverseControl.stop(key) : false;
    }

    @Override
    public int getDuration(String key) {
        SinkLog.i(TAG, "getDuration " + mReverseControl);
        // Falls back to 0 here, not the -1 that OutsideMultipleActiveControl returns.
        return mReverseControl != null ? mReverseControl.getDuration(key) : 0;
    }

    @Override
    public int getCurrentPosition(String key) {
        SinkLog.i(TAG, "getCurrentPosition " + mReverseControl);
        return mReverseControl != null ? mReverseControl.getCurrentPosition(key) : 0;
    }

    @Override
    public void seekTo(String key, int msec) throws IllegalStateException {
        SinkLog.i(TAG, "seekTo " + mReverseControl);
        if (mReverseControl != null) {
            mReverseControl.seekTo(key, msec);
        }
    }

    @Override
    public void setVolume(String key, int value) {
        SinkLog.i(TAG, "setVolume " + mReverseControl);
        if (mReverseControl != null) {
            mReverseControl.setVolume(key, value);
        }
    }

    @Override
    public void raiseVolume(String key) {
        SinkLog.i(TAG, "raiseVolume " + mReverseControl);
        if (mReverseControl != null) {
            mReverseControl.raiseVolume(key);
        }
    }

    @Override
    public void lowerVolume(String key) {
        SinkLog.i(TAG, "lowerVolume " + mReverseControl);
        if (mReverseControl != null) {
            mReverseControl.lowerVolume(key);
        }
    }

	/**
	 * Leaves the delegate set on the dropped instance, unlike release.
	 */
	public static void releaseInstance() {
        sInstance = null;
    }
}
