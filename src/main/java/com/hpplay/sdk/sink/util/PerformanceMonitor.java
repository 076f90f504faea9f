/*
 * Watches the main thread for slow message handling in debug builds. A Printer installed on the
 * main Looper receives the ">>>>> Dispatching to" and "<<<<< Finished to" lines the Looper logs
 * around each message. Each start line schedules a stack dump on a background HandlerThread after
 * MAX_TIME ms, and each finish line cancels it. A message running longer than 300 ms therefore
 * logs the main thread's stack while it is still blocked.
 */
package com.hpplay.sdk.sink.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;
import android.view.Choreographer;

import com.hpplay.happyplay.awxm.BuildConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PerformanceMonitor {

    private static final long MAX_TIME = 300;
    private static final String TAG = "PerformanceMonitor";
    private CheckTask mCheckTask;
    private static PerformanceMonitor mInstance;

    /**
     * Re-posts itself on every frame and converts the gap between frame timestamps to
     * milliseconds. Dividing by 16 approximates frames at 60 Hz, e.g. a 50 ms gap gives 3.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Choreographer.FrameCallback mCallback = new Choreographer.FrameCallback() {
        private long lastTime = 0;

        @Override
        public void doFrame(long frameTimeNanos) {
            if (lastTime == 0) {
                lastTime = frameTimeNanos;
            } else {
                long diffInMs = (frameTimeNanos - lastTime) / 1000 / 1000;
                int droppedFrames = (int) (diffInMs / 16);
                lastTime = frameTimeNanos;
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    };
    private PerformanceMonitor() {
        mCheckTask = new CheckTask();
    }

    public static void start() {
        if(BuildConfig.DEBUG) {
            getInstance().startMonitor();
        }
    }

    public static void stop() {
        if(!BuildConfig.DEBUG) {
        }
    }

    /**
     * Lazily builds the single instance; constructing it also starts the watcher thread through
     * CheckTask.
     */
    private static synchronized PerformanceMonitor getInstance() {
        synchronized (PerformanceMonitor.class) {
            if (mInstance == null) {
                mInstance = new PerformanceMonitor();
            }
        }
        return mInstance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startMonitor() {
        // Replaces any Printer already set on the main Looper, since a Looper keeps only one
        // message logger.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private final String START = ">>>>> Dispatching to";
            private final String END = "<<<<< Finished to";

            @Override
            public void println(String s) {
                if (s.startsWith(START)) {
                    mCheckTask.start();
                } else if (s.startsWith(END)) {
                    mCheckTask.end();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
    }

    private void stopMonitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        if (mCheckTask != null) {
            mCheckTask.end();
            mCheckTask = null;
        }
    }

    /**
     * Runs on the watcher thread, so it captures the main thread's stack from outside while that
     * thread is still busy.
     */
    private void print(String type) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement s : stackTrace) {
            sb.append(s + "\n");
        }
        SinkLog.e(TAG, "no crash," + type + " 卡顿 " + sb.toString());
    }

    /**
     * Owns the watcher thread; the constructor starts it before creating the Handler, so
     * getLooper() has a looper to return.
     */
    private class CheckTask {
        private HandlerThread mHandlerThread = new HandlerThread("卡顿检测");
        private Handler mHandler;
        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                print("Handler");
            }
        };

        public CheckTask() {
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        public void start() {
            // Posting again before end() would leave two pending dumps; the pairing of start and
            // finish log lines keeps one per message.
            mHandler.postDelayed(mRunnable, MAX_TIME);
        }

        public void end() {
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
