package com.hpplay.sdk.sink.logwriter;

import android.text.TextUtils;
import android.util.Log;

import com.hpplay.logwriter.LogWriter;

/**
 * Hands formatted cast log lines to the log file writer. Lines are kept only while LogWriter is
 * collecting; each is prefixed with its priority letter, for example "W/" for Log.WARN.
 */
public class LogDispatcher {

    public void onCastLog(int priority, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        LogWriter writer = LogWriter.getInstance();
        if (writer.isStartCollectLog()) {
            writer.writeLog(getLevel(priority) + "/" + content);
        }
    }

    private static String getLevel(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            default:
                return String.valueOf(priority);
        }
    }
}
