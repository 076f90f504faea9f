/*
 * Singleton that keeps at most one pending playback timeout on the main looper. startTask clears
 * any earlier timeout and, if the cloud switch allows, posts a message carrying the key after the
 * configured number of seconds. When that message fires, the handler asks the bridge's active
 * control to stop that key. completeTask and cancelTask remove the pending timeout only when their
 * key matches the last scheduled one.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 此类用于对外部播放器调用的管理.
 * 1.超时 2.任务移除
 */
public class ExternalPlayerControl {
    private static final String TAG = "EPControl";
    private static ExternalPlayerControl sInstance = null;
    private Session mSession;
    private BridgeContext mBridgeContext;
    /**
     * The only message type. At most one is pending, because startTask removes all earlier ones
     * before posting.
     */
    private final int WHAT_TIME_OUT = 1;
    private Handler mHandler;
    /**
     * Key of the most recently scheduled task. It is not cleared when a task completes or fires,
     * and startTask leaves it unchanged when it returns early because the switch is off.
     */
    private String mLastKey;

    private ExternalPlayerControl() {
        mSession = Session.getInstance();
        mBridgeContext = BridgeContext.getInstance();
        // Bound to the main looper, so the timeout runs on the main thread whichever thread
        // scheduled it.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_TIME_OUT:
                        if (msg.obj == null) {
                            SinkLog.w(TAG, "handleMessage invalid msg obj");
                            break;
                        }
                        SinkLog.i(TAG, "handleMessage here");
                        String key = msg.obj.toString();
                        if (mBridgeContext != null && mBridgeContext.activeControl != null) {
                            // Stops the entry tracked under this key through whichever control is
                            // active when the timeout fires, not when it was scheduled.
                            mBridgeContext.activeControl.stop(key, true);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Lazily created under the class lock. releaseInstance only drops the reference, so a later
     * call builds a new instance with a new handler, while a message already queued on the old
     * handler still fires.
     */
    public synchronized static ExternalPlayerControl getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalPlayerControl();
        }
        return sInstance;
    }

    /**
     * For example, a configured timeout of 90 posts the message 90 * 1000 = 90000 ms later, and a
     * value of 0 or below falls back to 10 s. The earlier task is cancelled first, even when the
     * switch is off.
     */
    public void startTask(String key) {
        cancelPreTask();
        if (!Switch.getInstance().isPlayerTimeOutEnable()) {
            SinkLog.w(TAG, "trig tip ignore");
            return;
        }
        int time = Switch.getInstance().getPlayerTimeOut();
        SinkLog.i(TAG, "trig tip:" + time);
        if (time <= 0) {
            SinkLog.i(TAG, "trig invalid time, use default value");
            time = 10;
        }
        mLastKey = key;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_TIME_OUT, key), time * 1000);
    }

    public void cancelPreTask() {
        if (mHandler != null && mHandler.hasMessages(WHAT_TIME_OUT)) {
            SinkLog.i(TAG, "cancelPreTask");
            mHandler.removeMessages(WHAT_TIME_OUT);
        }
    }

    /**
     * Removes the pending timeout only when key equals the last scheduled key. TextUtils.equals
     * treats two nulls as equal.
     */
    public void completeTask(String key) {
        if (mHandler == null) {
            SinkLog.w(TAG, "completeTask ignore");
            return;
        }
        if (TextUtils.equals(mLastKey, key)) {
            SinkLog.i(TAG, "completeTask");
            mHandler.removeMessages(WHAT_TIME_OUT);
        } else {
            SinkLog.w(TAG, "completeTask ignore, unEqual key:" + key + "/" + mLastKey);
        }
    }

    /**
     * Behaves exactly like completeTask, differing only in its log text.
     */
    public void cancelTask(String key) {
        if (mHandler == null) {
            SinkLog.w(TAG, "cancelTask ignore");
            return;
        }
        if (TextUtils.equals(mLastKey, key)) {
            SinkLog.i(TAG, "cancelTask");
            mHandler.removeMessages(WHAT_TIME_OUT);
        } else {
            SinkLog.w(TAG, "cancelTask ignore, unEqual key:" + key + "/" + mLastKey);
        }

    }

    /**
     * Removes the pending timeout but keeps the singleton. releaseInstance drops the singleton
     * itself.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_TIME_OUT);
        }
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
