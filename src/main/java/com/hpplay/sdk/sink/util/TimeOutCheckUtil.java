/*
 * Runs named timeouts on the main thread. addTask stores a bean under an id and posts a runnable
 * that reports RESULT_TIMEOUT after the delay. cancelTask and completeTask remove the pending
 * runnable and report RESULT_CANCEL or RESULT_COMPLETE to the same listener. A task stays visible
 * through isTaskExist until one of these three outcomes removes it from mTaskMap.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.bean.TimeOutCheckBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class TimeOutCheckUtil {
    private final String TAG = "TimeOutCheckUtil";

    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_TIMEOUT = 3;

    public static String ID_UPGRADE = "upgrade";
    public static String ID_IJKUPGRADE = "ijkupgrade";
    public static String ID_WAIT_NEW_MUSIC = "wait_new_music";
    public static String ID_TIMEOUT_AUDIO = "timeout_audio";

    private Map<String, TimeOutCheckBean> mTaskMap = new HashMap<>();
    private Map<String, Runnable> mRunnableMap = new HashMap<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static TimeOutCheckUtil mInstance = new TimeOutCheckUtil();

    private TimeOutCheckUtil() {
    }

    public static TimeOutCheckUtil getInstance() {
        return mInstance;
    }

    /**
     * Re-adding an id drops its pending runnable and overwrites the bean, so the earlier listener
     * receives no callback. For example, re-adding "upgrade" with 5000 ms restarts its countdown
     * from now.
     */
    public void addTask(String id, long outTime, OnTimeOutListener timeOutListener) {
        SinkLog.i(TAG, "addTask id:" + id);
        TimeOutCheckBean bean = new TimeOutCheckBean();
        bean.id = id;
        bean.outTime = outTime;
        bean.timeOutListener = timeOutListener;
        mHandler.removeCallbacks(mRunnableMap.get(id));
        mTaskMap.put(id, bean);
        // The bean is attached through TaskRunnable's field before posting, so the runnable
        // reports the id and listener it was created for.
        Runnable runnable = new TaskRunnable() {
            @Override
            public void run() {
                if (outCheckBean.timeOutListener != null) {
                    outCheckBean.timeOutListener.onTimeOut(outCheckBean.id, RESULT_TIMEOUT);
                }
                mTaskMap.remove(outCheckBean.id);
            }
        };
        ((TaskRunnable) runnable).outCheckBean = bean;
        mRunnableMap.put(bean.id, runnable);
        mHandler.postDelayed(runnable, outTime);
    }

    /**
     * Reports RESULT_CANCEL only if the task is still pending; cancelling an id that already timed
     * out or finished calls nothing.
     */
    public void cancelTask(String id) {
        SinkLog.i(TAG, "cancelTask id:" + id);
        mHandler.removeCallbacks(mRunnableMap.get(id));
        mRunnableMap.remove(id);
        TimeOutCheckBean outCheckBean = mTaskMap.get(id);
        if (outCheckBean != null) {
            if (outCheckBean.timeOutListener != null) {
                outCheckBean.timeOutListener.onTimeOut(id, RESULT_CANCEL);
            }
            mTaskMap.remove(id);
        }
    }

    /**
     * Reports RESULT_COMPLETE only when the id is still in mTaskMap, so a task that already timed
     * out is not reported twice.
     */
    public void completeTask(String id) {
        SinkLog.i(TAG, "completeTask id:" + id);
        mHandler.removeCallbacks(mRunnableMap.get(id));
        TimeOutCheckBean outCheckBean = mTaskMap.get(id);
        if (outCheckBean != null) {
            if (outCheckBean.timeOutListener != null) {
                outCheckBean.timeOutListener.onTimeOut(id, RESULT_COMPLETE);
            }
            mTaskMap.remove(id);
        }
    }

    public boolean isTaskExist(String id) {
        TimeOutCheckBean outCheckBean = mTaskMap.get(id);
        if (outCheckBean != null) {
            return true;
        }
        return false;
    }

    public interface OnTimeOutListener {

        void onTimeOut(String id, int result);
    }

    /**
     * Lets the anonymous timeout runnable carry its own bean.
     */
    abstract static class TaskRunnable implements Runnable {
        public TimeOutCheckBean outCheckBean;
    }
}
