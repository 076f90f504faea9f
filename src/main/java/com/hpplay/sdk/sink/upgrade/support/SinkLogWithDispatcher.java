/*
 * Logs each message through LeLog, then hands the text LeLog returns to a LogDispatcher along with
 * the matching android.util.Log priority. Upper- and lower-case methods of one level share a
 * priority: V/v map to VERBOSE, D/d to DEBUG, I/i to INFO, W/w to WARN and E/e to ERROR, the
 * throwable-only warnings included. SinkLog picks this class only when LeLog is not found but
 * LogDispatcher is.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.util.Log;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.logwriter.LogDispatcher;

public class SinkLogWithDispatcher implements ISinkLog {

    /**
     * One dispatcher per instance despite the s prefix; SinkLog creates a single instance, so all
     * calls through SinkLog share it.
     */
    private LogDispatcher sLogDispatcher = new LogDispatcher();

    static {
        // Runs at class load, so LeLog tracing is already on when the first message is produced.
        LeLog.enableTrace();
    }

    @Override
    public void V(String tag, String msg) {
        // LeLog is called first because its return value is what gets dispatched: the dispatcher
        // receives whatever LeLog returns, not the raw msg.
        String content = LeLog.V(tag, msg);
        sLogDispatcher.onCastLog(Log.VERBOSE, content);
    }

    @Override
    public void v(String tag, String msg) {
        String content = LeLog.v(tag, msg);
        sLogDispatcher.onCastLog(Log.VERBOSE, content);
    }

    @Override
    public void V(String tag, String msg, Throwable tr) {
        String content = LeLog.V(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.VERBOSE, content);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        String content = LeLog.v(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.VERBOSE, content);
    }

    @Override
    public void D(String tag, String msg) {
        String content = LeLog.D(tag, msg);
        sLogDispatcher.onCastLog(Log.DEBUG, content);
    }

    @Override
    public void d(String tag, String msg) {
        String content = LeLog.d(tag, msg);
        sLogDispatcher.onCastLog(Log.DEBUG, content);
    }

    @Override
    public void D(String tag, String msg, Throwable tr) {
        String content = LeLog.D(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.DEBUG, content);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        String content = LeLog.d(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.DEBUG, content);
    }

    @Override
    public void I(String tag, String msg) {
        String content = LeLog.I(tag, msg);
        sLogDispatcher.onCastLog(Log.INFO, content);
    }

    @Override
    public void i(String tag, String msg) {
        String content = LeLog.i(tag, msg);
        sLogDispatcher.onCastLog(Log.INFO, content);
    }

    @Override
    public void I(String tag, String msg, Throwable tr) {
        String content = LeLog.I(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.INFO, content);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        String content = LeLog.i(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.INFO, content);
    }

    @Override
    public void W(String tag, String msg) {
        String content = LeLog.W(tag, msg);
        sLogDispatcher.onCastLog(Log.WARN, content);
    }

    @Override
    public void w(String tag, String msg) {
        String content = LeLog.w(tag, msg);
        sLogDispatcher.onCastLog(Log.WARN, content);
    }

    @Override
    public void W(String tag, String msg, Throwable tr) {
        String content = LeLog.W(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.WARN, content);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        String content = LeLog.w(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.WARN, content);
    }

    /**
     * The dispatched content comes from the throwable-only LeLog call, so no message text is
     * involved.
     */
    @Override
    public void W(String tag, Throwable tr) {
        String content = LeLog.W(tag, tr);
        sLogDispatcher.onCastLog(Log.WARN, content);
    }

    @Override
    public void w(String tag, Throwable tr) {
        String content = LeLog.w(tag, tr);
        sLogDispatcher.onCastLog(Log.WARN, content);
    }

    @Override
    public void E(String tag, String msg) {
        String content = LeLog.E(tag, msg);
        sLogDispatcher.onCastLog(Log.ERROR, content);
    }

    @Override
    public void e(String tag, String msg) {
        String content = LeLog.e(tag, msg);
        sLogDispatcher.onCastLog(Log.ERROR, content);
    }

    @Override
    public void E(String tag, String msg, Throwable tr) {
        String content = LeLog.E(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.ERROR, content);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        String content = LeLog.e(tag, msg, tr);
        sLogDispatcher.onCastLog(Log.ERROR, content);
    }
}
