/*
 * Declares twenty-two logging methods in two parallel sets, one with lowercase names and one with
 * uppercase names, whose signatures match one for one. Each method takes a String tag plus a
 * message, a Throwable, or both, and returns nothing, so all output is left to implementers.
 */
package com.hpplay.sdk.sink.upgrade.support;

public interface ISinkLog {

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    /**
     * Only this overload and W(tag, tr) take a Throwable without a message.
     */
    void w(String tag, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void V(String tag, String msg);

    void V(String tag, String msg, Throwable tr);

    void D(String tag, String msg);

    void D(String tag, String msg, Throwable tr);

    void I(String tag, String msg);

    void I(String tag, String msg, Throwable tr);

    void W(String tag, String msg);

    void W(String tag, String msg, Throwable tr);

    void W(String tag, Throwable tr);

    void E(String tag, String msg);

    void E(String tag, String msg, Throwable tr);
}
