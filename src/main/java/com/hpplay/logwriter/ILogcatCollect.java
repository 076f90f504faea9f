package com.hpplay.logwriter;

/**
 * Logcat source for {@link LogWriter}: started when collection of logcat output begins, stopped
 * when writing stops. Implementations feed lines to {@link LogWriter#writeLogcat(String)}.
 */
public interface ILogcatCollect {

    void start();

    void stop();
}
