/*
 * Streams logcat output into the LogWriter singleton for as long as collection is on. start sets
 * the volatile isWorking flag and runs a single runnable through AsyncManager's non-parallel
 * executor. That runnable spawns "logcat -v time", forwards each line, and spawns logcat again
 * whenever its output ends. stop clears the flag and tears down the process, task and reader.
 * Killing the process makes the worker's blocked readLine return or throw, so the worker sees the
 * cleared flag and exits.
 */
package com.hpplay.sdk.sink.util.logcat;

import android.os.AsyncTask;
import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.logwriter.ILogcatCollect;
import com.hpplay.logwriter.LogWriter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * logcat日志采集
 */

public class LogcatLogCollect implements ILogcatCollect {

    private static final String TAG = "hpplay-java:LC";
    /**
     * Volatile so the worker thread sees a write made by stop without any locking.
     */
    private volatile boolean isWorking = false;

    private static LogcatLogCollect sInstance;

    private LogWriter mLogWriter = null;
    private AsyncTask mAsyncTask;
    private volatile Process mProcess = null;
    private BufferedReader mProcessReader = null;

    /**
     * Arguments for Runtime.exec; "-v time" prefixes each logcat line with its date and time.
     */
    private ArrayList<String> mLogGet = new ArrayList<>();
    private ArrayList<String> mLogClear = new ArrayList<>();

    private LogcatLogCollect() {
        mLogGet.add("logcat");
        mLogGet.add("-v");
        mLogGet.add("time");
        mLogClear.add("logcat");
        mLogClear.add("-c");
    }

    public static synchronized LogcatLogCollect getInstance() {
        if (sInstance == null) {
            sInstance = new LogcatLogCollect();
        }
        return sInstance;
    }

    @Override
    public void start() {
        // A second start while collection is running does nothing, so only one worker ever reads
        // logcat.
        if (!isWorking) {
            mLogWriter = LogWriter.getInstance();
            isWorking = true;
            exeLogcatCmd();
        }
    }

    @Override
    public void stop() {
        isWorking = false;
        closeTask();
    }

    /**
     * Any exception while reading clears isWorking, which lets a later start begin collection
     * again.
     */
    private Runnable mLogCatRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Restart logcat whenever its output ends while still working
                while (isWorking) {
                    Process process;
                    try {
                        process = Runtime.getRuntime().exec(mLogGet.toArray(new String[mLogGet.size()]));
                        // Kept in a volatile field so closeTask, running on another thread, can
                        // kill this process.
                        mProcess = process;
                    } catch (Exception e) {
                        Log.w(TAG, "failed");
                        isWorking = false;
                        break;
                    }
                    if (!isWorking) {
                        // stop() ran while this process was starting
                        destroyProcess(process);
                        break;
                    }
                    mProcessReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    String line;
                    // readLine returns null once logcat exits or its stream closes. If isWorking
                    // is still set, the outer loop then starts a new process.
                    while (null != (line = mProcessReader.readLine())) {
                        mLogWriter.writeLogcat(line);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "read failed");
                isWorking = false;
            }
        }
    };

    private void exeLogcatCmd() {
        mAsyncTask = AsyncManager.getInstance().exeRunnableWithoutParallel(mLogCatRunnable, null);
    }

    private void closeTask() {
        // The process is destroyed first because that is what releases the worker blocked in
        // readLine; cancel(true) then interrupts the task thread.
        if (mProcess != null) {
            destroyProcess(mProcess);
            mProcess = null;
        }
        if (mAsyncTask != null) {
            try {
                // Failures during teardown are ignored, so the remaining steps still run.
                mAsyncTask.cancel(true);
            } catch (Exception e) {
            }
        }
        if (mProcessReader != null) {
            try {
                mProcessReader.close();
            } catch (Exception e) {
            }
        }
        mProcessReader = null;
    }

    /**
     * Only a running process is destroyed; one that has already exited is left alone. Any
     * Exception or Error from destroy is swallowed.
     */
    public static void destroyProcess(Process p) {
        if (p != null) {
            try {
                // exitValue throws while the process is still running
                p.exitValue();
            } catch (Exception e) {
                if (p != null) {
                    try {
                        p.destroy();
                    } catch (Exception | Error e1) {
                    }
                }
            } catch (Error e) {
            }
        }
    }

    /**
     * Drops the singleton without calling stop, so a running worker keeps going unless stop is
     * called first.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

}
