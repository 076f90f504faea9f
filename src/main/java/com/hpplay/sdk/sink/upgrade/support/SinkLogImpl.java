/*
 * Plain ISinkLog fallback that SinkLog uses when neither earlier choice applies. Each method calls
 * the LeLog method with the same name and arguments and does nothing else, with no file writing or
 * dispatch. LeLog tracing is enabled once, when the class is first loaded.
 */
package com.hpplay.sdk.sink.upgrade.support;

import com.hpplay.common.log.LeLog;

public class SinkLogImpl implements ISinkLog {

    static {
        // Runs when SinkLog's static block first instantiates this class, so tracing is on before
        // any message is forwarded; it uses the no-argument form, unlike SinkLogWriter, which
        // passes a callback or null.
        LeLog.enableTrace();
    }

    /**
     * Like every override here, this adds no filtering or formatting of its own.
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

    /**
     * Warning carrying only a throwable, with no message text.
     */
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
