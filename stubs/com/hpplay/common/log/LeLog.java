// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.log;

import android.util.Log;

/**
 * Log front end. Each call formats one line such as "I/Tag: message", prints it through
 * android.util.Log while tracing is on, hands it to the callback if one is set, and returns it.
 * Lower-case methods obey the trace switch; upper-case ones always reach logcat.
 */
public class LeLog {
    private static volatile boolean sTrace = true;
    private static volatile ILogCallback sCallback;

    /**
     * Turns logcat output on and keeps the current callback.
     */
    public static void enableTrace() {
        sTrace = true;
    }

    /**
     * Turns logcat output on and replaces the callback (null removes it).
     */
    public static void enableTrace(ILogCallback callback) {
        sTrace = true;
        sCallback = callback;
    }

    /**
     * Turns logcat output off and replaces the callback, so lines can still go only to it.
     */
    public static void disableTrace(ILogCallback callback) {
        sTrace = false;
        sCallback = callback;
    }

    public static String v(String tag, String msg) {
        return log(Log.VERBOSE, tag, msg, null, false);
    }

    public static String V(String tag, String msg) {
        return log(Log.VERBOSE, tag, msg, null, true);
    }

    public static String v(String tag, String msg, Throwable tr) {
        return log(Log.VERBOSE, tag, msg, tr, false);
    }

    public static String V(String tag, String msg, Throwable tr) {
        return log(Log.VERBOSE, tag, msg, tr, true);
    }

    public static String d(String tag, String msg) {
        return log(Log.DEBUG, tag, msg, null, false);
    }

    public static String D(String tag, String msg) {
        return log(Log.DEBUG, tag, msg, null, true);
    }

    public static String d(String tag, String msg, Throwable tr) {
        return log(Log.DEBUG, tag, msg, tr, false);
    }

    public static String D(String tag, String msg, Throwable tr) {
        return log(Log.DEBUG, tag, msg, tr, true);
    }

    public static String i(String tag, String msg) {
        return log(Log.INFO, tag, msg, null, false);
    }

    public static String I(String tag, String msg) {
        return log(Log.INFO, tag, msg, null, true);
    }

    public static String i(String tag, String msg, Throwable tr) {
        return log(Log.INFO, tag, msg, tr, false);
    }

    public static String I(String tag, String msg, Throwable tr) {
        return log(Log.INFO, tag, msg, tr, true);
    }

    public static String w(String tag, String msg) {
        return log(Log.WARN, tag, msg, null, false);
    }

    public static String W(String tag, String msg) {
        return log(Log.WARN, tag, msg, null, true);
    }

    public static String w(String tag, String msg, Throwable tr) {
        return log(Log.WARN, tag, msg, tr, false);
    }

    public static String W(String tag, String msg, Throwable tr) {
        return log(Log.WARN, tag, msg, tr, true);
    }

    public static String w(String tag, Throwable tr) {
        return log(Log.WARN, tag, null, tr, false);
    }

    public static String W(String tag, Throwable tr) {
        return log(Log.WARN, tag, null, tr, true);
    }

    public static String e(String tag, String msg) {
        return log(Log.ERROR, tag, msg, null, false);
    }

    public static String E(String tag, String msg) {
        return log(Log.ERROR, tag, msg, null, true);
    }

    public static String e(String tag, String msg, Throwable tr) {
        return log(Log.ERROR, tag, msg, tr, false);
    }

    public static String E(String tag, String msg, Throwable tr) {
        return log(Log.ERROR, tag, msg, tr, true);
    }

    private static String log(int priority, String tag, String msg, Throwable tr, boolean force) {
        if (tag == null) {
            tag = "";
        }
        StringBuilder body = new StringBuilder();
        if (msg != null) {
            body.append(msg);
        }
        if (tr != null) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(Log.getStackTraceString(tr));
        }
        String text = body.toString();
        if (force || sTrace) {
            Log.println(priority, tag, text);
        }
        String line = levelChar(priority) + "/" + tag + ": " + text;
        ILogCallback callback = sCallback;
        if (callback != null) {
            try {
                callback.onLogCallback(line);
            } catch (Exception e) {
                Log.w("LeLog", "log callback failed", e);
            }
        }
        return line;
    }

    private static char levelChar(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            default:
                return 'E';
        }
    }
}
