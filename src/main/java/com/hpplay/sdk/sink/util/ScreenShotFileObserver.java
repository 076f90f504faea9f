/*
 * Observes a directory for screenshot files named like "pic", an eight-digit date, "_", a
 * six-digit time and ".jpg". onEvent ignores every other name. When a matching file finishes being
 * written, the observer reports its absolute path to the listener and counts down an optional
 * latch so a waiting thread can resume. When a matching file is closed without writing, it is
 * deleted.
 */
package com.hpplay.sdk.sink.util;

import android.os.FileObserver;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenShotFileObserver extends FileObserver {
    private static final String TAG = "ScreenShotFileObserver";
    /**
     * Base for rebuilding absolute paths, because FileObserver reports paths relative to the
     * watched directory.
     */
    final File mDataDirectory;
    private CountDownLatch mCountDownLatch;
    private onScreenShotFileCreateListener mOnScreenShotFileCreate;

    public ScreenShotFileObserver(String path, int mask) {
        super(path, mask);
        mDataDirectory = new File(path);
    }

    /**
     * Watches every event type; onEvent itself narrows handling to CLOSE_WRITE and CLOSE_NOWRITE.
     */
    public ScreenShotFileObserver(String path) {
        this(path, ALL_EVENTS);
    }

    @Override
    public void onEvent(int event, String path) {
        SinkLog.i(TAG, "onEvent event = " + event + " path = " + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (!isValidFormat(path)) {
            return;
        }
        SinkLog.i(TAG, "onEvent path is valid!!");
        try {
            if (event == FileObserver.CLOSE_WRITE) {
                // The reported path is built under the observer's watch path, since the event
                // path is relative.
                StringBuilder screenShotFileSB = new StringBuilder(mDataDirectory.getAbsolutePath());
                screenShotFileSB.append(File.separator);
                screenShotFileSB.append(path);
                String screenShotPath = screenShotFileSB.toString();
                SinkLog.i(TAG, "onEvent screenShotPath = " + screenShotPath);
                if (mOnScreenShotFileCreate != null) {
                    mOnScreenShotFileCreate.onScreenShotFileCreate(screenShotPath);
                }

                // Counted down once per completed matching file; a latch created with count 1 is
                // released by the first screenshot.
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
            } else if (event == FileObserver.CLOSE_NOWRITE) {
                // A matching file opened and closed without writing is removed from the watched
                // directory.
                File screenShotFile = new File(mDataDirectory, path);
                if (screenShotFile.exists()) {
                    screenShotFile.delete();
                    SinkLog.i(TAG, "onEvent delete screen shot!");
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "onEvent error " + e);
        }
    }

    private boolean isValidFormat(String path) {
        // Accepts years 1000–2999, months 1–12 with an optional leading zero, and days up to 31,
        // followed by no further digit. It then needs "_", a 24-hour HHMMSS time and ".jpg".
        // find() with CASE_INSENSITIVE also matches inside longer names and upper-case "PIC" or
        // "JPG".
        String patternStr = "(pic)(((?:(?:[1]{1}\\d{1}\\d{1}\\d{1})|(?:[2]{1}\\d{3}))(?:[0]?[1-9]|[1][012])(?:(?:[0-2]?\\d{1})|(?:[3][01]{1})))(?![\\d]))(_)(([0-1][0-9]|2[0-3])([0-5][0-9])([0-5][0-9]))(\\.)(jpg)";
        Pattern p = Pattern.compile(patternStr, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(path);
        boolean isValid = m.find();
        SinkLog.i(TAG, "isValidFormat = " + isValid);
        return isValid;
    }

    public CountDownLatch getCountDownLatch() {
        return mCountDownLatch;
    }

    public void setCountDownLatch(CountDownLatch countDownLatch) {
        this.mCountDownLatch = countDownLatch;
    }

    public onScreenShotFileCreateListener getOnScreenShotFileCreate() {
        return mOnScreenShotFileCreate;
    }

    public void setonScreenShotFileCreate(onScreenShotFileCreateListener mOnScreenShotFileCreate) {
        this.mOnScreenShotFileCreate = mOnScreenShotFileCreate;
    }

    public interface onScreenShotFileCreateListener {
        void onScreenShotFileCreate(String path);
    }
}
