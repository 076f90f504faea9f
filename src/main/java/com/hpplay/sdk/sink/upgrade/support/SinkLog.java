/*
 * Routes every logging call through one ISinkLog chosen once when the class loads, based on which
 * logging classes ApiSupport.findClassByName reports as present. The level methods forward
 * unchanged to that instance. The file-writing controls (print mode, log collector, writeLog,
 * enable and disable) only act when the chosen instance is a SinkLogWriter and are silently
 * ignored otherwise. debug adds its own gate on a stored preference and a level check before
 * printing at info level.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;

import com.hpplay.logwriter.ILogcatCollect;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.store.Preference;

public class SinkLog {
    private static final int LOG_DEFAULT_LEVEL = 0;
    private static int LOG_LEVEL = LOG_DEFAULT_LEVEL;
    /**
     * Set once by the static block below and never reassigned, so every call for the life of the
     * process reaches the same implementation.
     */
    private static ISinkLog mSinkLog = null;

    static {
        // The checks run in order and the first match wins: SinkLogWriter when LeLog is found,
        // else SinkLogWithDispatcher when LogDispatcher is found, else SinkLogImpl.
        if (ApiSupport.findClassByName("com.hpplay.common.log.LeLog")) {
            mSinkLog = new SinkLogWriter();
        } else if (ApiSupport.findClassByName("com.hpplay.sdk.sink.logwriter.LogDispatcher")) {
            mSinkLog = new SinkLogWithDispatcher();
        } else {
            mSinkLog = new SinkLogImpl();
        }
    }

    /**
     * SinkLogWriter hands the collector to its LogWriter only when writing starts, so call this
     * before enableLogWriter for it to take effect.
     */
    public static void setLogcatCollect(ILogcatCollect logcatCollect) {
        if (mSinkLog instanceof SinkLogWriter) {
            ((SinkLogWriter) mSinkLog).setLogcatCollect(logcatCollect);
        }
    }

    /**
     * 1 stops the file writer and disables trace, 2 stops the writer and enables trace without a
     * callback, and 3 starts the writer and disables trace. Any other value, 0 included, uses the
     * default mode driven by the log-collect preference.
     */
    public static void updateLogPrintMode(int mode) {
        switch (mode) {
            case 1:
                if (mSinkLog instanceof SinkLogWriter) {
                    ((SinkLogWriter) mSinkLog).logPrintModeNone();
                }
                break;
            case 2:
                if (mSinkLog instanceof SinkLogWriter) {
                    ((SinkLogWriter) mSinkLog).logPrintModeLogcat();
                }
                break;
            case 3:
                if (mSinkLog instanceof SinkLogWriter) {
                    ((SinkLogWriter) mSinkLog).logPrintModeFile();
                }
                break;
            default:
                if (mSinkLog instanceof SinkLogWriter) {
                    ((SinkLogWriter) mSinkLog).logPrintModeDefault();
                }
                break;
        }
    }

    public static void writeLog(String log) {
        if (mSinkLog instanceof SinkLogWriter) {
            ((SinkLogWriter) mSinkLog).writeLog(log);
        }
    }

    public static void enableLogWriter(Context context) {
        if (mSinkLog instanceof SinkLogWriter) {
            ((SinkLogWriter) mSinkLog).enableLogWriter(context);
        }
    }

    public static void disableLogWriter() {
        if (mSinkLog instanceof SinkLogWriter) {
            ((SinkLogWriter) mSinkLog).disableLogWriter();
        }
    }

    public static void debug(String tag, String msg) {
        // The preference is read on every call; only values 0 and 2 let the message through, so
        // modes 1 and 3 suppress it.
        int logPrintModel = Preference.getInstance().getInt("log_print_mode", 0);
        if (logPrintModel == 0 || logPrintModel == 2) {
            // LOG_LEVEL is never reassigned in this class, so it stays at 0 and only
            // ConfigControl.IS_TEST_CHANNEL opens this gate.
            if (LOG_LEVEL > LOG_DEFAULT_LEVEL || ConfigControl.IS_TEST_CHANNEL) {
                mSinkLog.i(tag, msg);
            }
        }
    }


    /**
     * Each level below passes its arguments unchanged to the same-named method on mSinkLog, so any
     * difference between upper- and lower-case variants is decided by the implementation.
     */
    public static void V(String tag, String msg) {
        mSinkLog.V(tag, msg);
    }

    public static void v(String tag, String msg) {
        mSinkLog.v(tag, msg);
    }

    public static void V(String tag, String msg, Throwable tr) {
        mSinkLog.V(tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        mSinkLog.v(tag, msg, tr);
    }


    public static void D(String tag, String msg) {
        mSinkLog.D(tag, msg);
    }

    public static void d(String tag, String msg) {
        mSinkLog.d(tag, msg);
    }

    public static void D(String tag, String msg, Throwable tr) {
        mSinkLog.D(tag, msg, tr);
    }


    public static void d(String tag, String msg, Throwable tr) {
        mSinkLog.d(tag, msg, tr);
    }

    public static void I(String tag, String msg) {
        mSinkLog.I(tag, msg);
    }

    public static void i(String tag, String msg) {
        mSinkLog.i(tag, msg);
    }

    public static void I(String tag, String msg, Throwable tr) {
        mSinkLog.I(tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        mSinkLog.i(tag, msg, tr);
    }


    public static void W(String tag, String msg) {
        mSinkLog.W(tag, msg);
    }

    public static void w(String tag, String msg) {
        mSinkLog.w(tag, msg);
    }

    public static void W(String tag, String msg, Throwable tr) {
        mSinkLog.W(tag, msg, tr);
    }


    public static void w(String tag, String msg, Throwable tr) {
        mSinkLog.w(tag, msg, tr);
    }

    public static void W(String tag, Throwable tr) {
        mSinkLog.W(tag, tr);
    }

    public static void w(String tag, Throwable tr) {
        mSinkLog.w(tag, tr);
    }



    public static void E(String tag, String msg) {
        mSinkLog.E(tag, msg);
    }

    public static void e(String tag, String msg) {
        mSinkLog.e(tag, msg);
    }

    public static void E(String tag, String msg, Throwable tr) {
        mSinkLog.E(tag, msg, tr);
    }


    public static void e(String tag, String msg, Throwable tr) {
        mSinkLog.e(tag, msg, tr);
    }

}
