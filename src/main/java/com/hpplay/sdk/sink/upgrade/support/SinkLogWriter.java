/*
 * Backs SinkLog's file-writing controls by switching between LeLog tracing and a shared file
 * LogWriter; its level methods call LeLog directly. Each mode method pairs a writer action with a
 * trace action. In the file-collecting default mode, LeLog is handed sLogCallback, which queues
 * each traced string on an executor; there a timestamp is prepended and the line is appended
 * through sLogWriter. sLogWriter is static and volatile because executor tasks and the testLog
 * thread read it while the mode methods set and clear it.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;
import android.util.Log;

import com.hpplay.common.log.ILogCallback;
import com.hpplay.common.log.LeLog;
import com.hpplay.logwriter.ILogcatCollect;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.util.SingleThreadUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class SinkLogWriter implements ISinkLog {
    private static final String TAG = "hpplay-java:SWR";
    private static volatile LogWriter sLogWriter = null;
    private static SimpleDateFormat sDateFormat = null;
    private ILogcatCollect mLogcatCollect;
    /**
     * One Date reused by getDate and reset to the current time before each format, instead of
     * allocating a new one per line.
     */
    private static Date sDate = new Date();

    static {
        try {
            // If construction throws, sDateFormat stays null and getDate returns an empty prefix.
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private ILogCallback sLogCallback = new ILogCallback() {
        @Override
        public void onLogCallback(Object... objects) {
            try {
                // Expects the first argument to be the log text; an empty array or a non-String
                // value throws here and is only logged, so that line is lost.
                writeLogInThreadExecutor((String) objects[0]);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    };

    public void setLogcatCollect(ILogcatCollect logcatCollect) {
        mLogcatCollect = logcatCollect;
    }


    public void logPrintModeLogcat() {
        disableLogWriter();
        enableTrace(null);
    }

    public void logPrintModeFile() {
        enableLogWriter(Utils.getApplication());
        disableTrace(sLogCallback);
    }

    public void logPrintModeNone() {
        disableLogWriter();
        disableTrace(null);
    }

    /**
     * Reads the log-collect preference on each call: 1 starts the file writer and traces through
     * sLogCallback, and any other value stops the writer and traces without a callback.
     */
    public void logPrintModeDefault() {
        int logCollect = Preference.getInstance().getLogCollect();
        if (logCollect == 1) {
            enableLogWriter(Utils.getApplication());
            enableTrace(sLogCallback);
        } else {
            disableLogWriter();
            enableTrace(null);
        }
    }

    public void enableLogWriter(Context context) {
        // When this Feature check is true, no file writer is started, whatever the mode.
        if (Feature.isTCLAppID()) {
            return;
        }
        try {
            sLogWriter = LogWriter.getInstance();
            // If the singleton already reports collecting, the call returns without re-applying
            // the collector or the directory.
            if (sLogWriter.isStartCollectLog()) {
                Log.w(TAG, "enableLogWriter ignore, is working now");
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        try {
            sLogWriter.setLogCat(mLogcatCollect);
            // Files go to the directory LogCache derives from the given context.
            sLogWriter.startWrite(context, LogCache.getLogDir(context));
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public void disableLogWriter() {
        try {
            if (sLogWriter != null) {
                // Clearing the field after stopWrite makes queued writeLogImpl tasks skip their
                // write and ends the testLog loop.
                sLogWriter.stopWrite();
                sLogWriter = null;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private void disableTrace(ILogCallback callback) {
        LeLog.disableTrace(callback);
    }

    private void enableTrace(ILogCallback callback) {
        try {
            LeLog.enableTrace(callback);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public void writeLog(String log) {
        try {
            writeLogInThreadExecutor(log);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private void writeLogInThreadExecutor(String log){
        // The write runs on the executor's thread, not the caller's, so writeLog and the trace
        // callback return before the line is written.
        ExecutorService thread = SingleThreadUtil.getInstance().getSingleThreadExecutor();
        thread.execute(new Runnable() {
            @Override
            public void run() {
                writeLogImpl(log);
            }
        });
    }


    private void writeLogImpl(String log) {
        try {
            if (sLogWriter != null) {
                // The timestamp, in the pattern yyyy-MM-dd HH:mm:ss:SSS, is joined to the text
                // with no separator; the null check drops lines queued after the writer was
                // disabled.
                sLogWriter.writeLog(getDate() + log);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static void testLog() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                while (sLogWriter != null) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                    // Copied to a local so a disable between the loop check and the write cannot
                    // lead to a null dereference.
                    LogWriter writer = sLogWriter;
                    if (writer == null) {
                        break;
                    }
                    // About every 10 ms a numbered line is written, counting up from 0 until
                    // sLogWriter is cleared; if it is already null at start, the thread exits at
                    // once.
                    writer.writeLog("testLog *****************  " + index);
                    index++;
                }
            }
        });
        thread.start();
    }

    private String getDate() {
        String date = "";
        try {
            sDate.setTime(System.currentTimeMillis());
            date = sDateFormat.format(sDate);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * These level methods write nothing to the file themselves; the only path to the file is
     * sLogCallback, which is registered with LeLog in the default mode when log collect is 1.
     */
    @Override
    public void V(String tag, String msg) {
        LeLog.V(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        LeLog.v(tag, msg);
    }

    @Override
    public void V(String tag, String msg, Throwable tr) {
        LeLog.V(tag, msg, tr);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        LeLog.v(tag, msg, tr);
    }

    @Override
    public void D(String tag, String msg) {
        LeLog.D(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        LeLog.d(tag, msg);
    }

    @Override
    public void D(String tag, String msg, Throwable tr) {
        LeLog.D(tag, msg, tr);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        LeLog.d(tag, msg, tr);
    }

    @Override
    public void I(String tag, String msg) {
        LeLog.I(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        LeLog.i(tag, msg);
    }

    @Override
    public void I(String tag, String msg, Throwable tr) {
        LeLog.I(tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        LeLog.i(tag, msg, tr);
    }

    @Override
    public void W(String tag, String msg) {
        LeLog.W(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        LeLog.w(tag, msg);
    }

    @Override
    public void W(String tag, String msg, Throwable tr) {
        LeLog.W(tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        LeLog.w(tag, msg, tr);
    }

    @Override
    public void W(String tag, Throwable tr) {
        LeLog.W(tag, tr);
    }

    @Override
    public void w(String tag, Throwable tr) {
        LeLog.w(tag, tr);
    }

    @Override
    public void E(String tag, String msg) {
        LeLog.E(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        LeLog.e(tag, msg);
    }

    @Override
    public void E(String tag, String msg, Throwable tr) {
        LeLog.E(tag, msg, tr);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        LeLog.e(tag, msg, tr);
    }

}
