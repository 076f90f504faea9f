/*
 * Chooses where logs go and where the zipped log is written. Both methods prefer external storage
 * when write permission is granted and enough free space remains, and otherwise use the app data
 * directory. getLogDir remembers its chosen directory under the preference key "log_dir".
 * getLogOutputFilePath recreates an empty log.zip on each call.
 */
package com.hpplay.sdk.sink.store;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class LogCache {
    private static final String TAG = "LogCache";
    /**
     * 30 MiB, that is 31457280 bytes.
     */
    private static final long MIN_LOG_CACHE_SIZE = 30 * 1024 * 1024;


    public static String getLogDir(Context ctx) {
        String logDir = Preference.getInstance().getString("log_dir", null);
        // The cached path is honoured only with write permission; without it the data directory is
        // recomputed and overwrites the cached value.
        if (ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(logDir)) {
                SinkLog.i(TAG, "getLogDir cache " + logDir);
                return logDir;
            } else {
                // Needs more than twice the minimum, 60 MiB free; for example 50 MiB available
                // falls through to the data directory.
                if (BPIFileUtil.isExternalStorageAvailable() && BPIFileUtil.getSDAvailableSize() > 2 * MIN_LOG_CACHE_SIZE) {
                    String destDir = ContextPath.getPath("sdcard_file");
                    logDir = ContextPath.jointPath(destDir, "sink/a/log");
                    File file = new File(logDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    SinkLog.i(TAG, "getLogDir cache sdcard " + logDir);
                    Preference.getInstance().putString("log_dir", logDir);
                    return logDir;
                }
            }
        }
        String destDir = ContextPath.getPath("data_file");
        logDir = ContextPath.jointPath(destDir, "sink/a/log");
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        Preference.getInstance().putString("log_dir", logDir);
        SinkLog.i(TAG, "getLogDir cache data " + logDir);
        return logDir;
    }


    public static String getLogOutputFilePath(Context ctx) {
        String outputLogFile;
        // This threshold is only the 30 MiB minimum, so the zip can land on external storage while
        // the log directory sits in data storage.
        if (ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && BPIFileUtil.isExternalStorageAvailable() && BPIFileUtil.getSDAvailableSize() > MIN_LOG_CACHE_SIZE) {
            String destDir = ContextPath.getPath("sdcard_file");
            outputLogFile = ContextPath.jointPath(destDir, "sink/a/log.zip");
            File file = new File(outputLogFile);
            // Deleting and recreating leaves an empty file; if creation fails it is only logged
            // and the path is still returned.
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkLog.i(TAG, "getLogOutputFilePath sdcard");
        } else {
            String destDir = ContextPath.getPath("data_file");
            outputLogFile = ContextPath.jointPath(destDir, "sink/a/log.zip");
            File file = new File(outputLogFile);
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkLog.i(TAG, "getLogOutputFilePath data");
        }

        return outputLogFile;
    }
}
