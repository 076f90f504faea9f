package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

/**
 * Named folders of the SDK. Layout:
 * <pre>
 * data_hpplay    = files/hpplay          cache_hpplay   = cache/hpplay
 * data_file      = files/hpplay/file     cache_data_img = cache/hpplay/img
 * data_common    = files/hpplay/common   cache_data_av  = cache/hpplay/av
 * data_update    = files/hpplay/update
 * sdcard_hpplay  = external storage/hpplay, with sdcard_file, sdcard_common, sdcard_update and
 *                  sdcard_img below it
 * lib            = the app's native library folder
 * app_path       = the folder holding the installed APK
 * </pre>
 * Folders are created when asked for; creating an external one may fail without storage
 * permission, so callers check exists() before using it. Before init the host Application is used
 * as the context.
 */
public class ContextPath {
    private static final String TAG = "ContextPath";
    private static final String ROOT = "hpplay";

    private static Context sContext;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
    }

    private static Context getContext() {
        if (sContext == null) {
            init(Utils.getApplication());
        }
        return sContext;
    }

    /**
     * Absolute folder for the key, or "" when no context is known yet or the key is unknown.
     */
    public static String getPath(String key) {
        Context context = getContext();
        if (context == null) {
            SinkLog.w(TAG, "getPath " + key + " ignore, no context");
            return "";
        }
        String path;
        if ("lib".equals(key)) {
            String libDir = context.getApplicationInfo().nativeLibraryDir;
            // Without an installed APK (a host that sets none) the app's own lib folder is used.
            return libDir != null ? libDir : jointPath(context.getFilesDir().getParent(), "lib");
        } else if ("app_path".equals(key)) {
            ApplicationInfo info = context.getApplicationInfo();
            return info.sourceDir == null ? "" : new File(info.sourceDir).getParent();
        } else if ("data_hpplay".equals(key)) {
            path = jointPath(context.getFilesDir().getAbsolutePath(), ROOT);
        } else if ("data_file".equals(key)) {
            path = jointPath(context.getFilesDir().getAbsolutePath(), ROOT, "file");
        } else if ("data_common".equals(key)) {
            path = jointPath(context.getFilesDir().getAbsolutePath(), ROOT, "common");
        } else if ("data_update".equals(key)) {
            path = jointPath(context.getFilesDir().getAbsolutePath(), ROOT, "update");
        } else if ("cache_hpplay".equals(key)) {
            path = jointPath(context.getCacheDir().getAbsolutePath(), ROOT);
        } else if ("cache_data_img".equals(key)) {
            path = jointPath(context.getCacheDir().getAbsolutePath(), ROOT, "img");
        } else if ("cache_data_av".equals(key)) {
            path = jointPath(context.getCacheDir().getAbsolutePath(), ROOT, "av");
        } else if ("sdcard_hpplay".equals(key)) {
            path = jointPath(getSdcardRoot(), ROOT);
        } else if ("sdcard_file".equals(key)) {
            path = jointPath(getSdcardRoot(), ROOT, "file");
        } else if ("sdcard_common".equals(key)) {
            path = jointPath(getSdcardRoot(), ROOT, "common");
        } else if ("sdcard_update".equals(key)) {
            path = jointPath(getSdcardRoot(), ROOT, "update");
        } else if ("sdcard_img".equals(key)) {
            path = jointPath(getSdcardRoot(), ROOT, "img");
        } else {
            SinkLog.w(TAG, "getPath unknown key " + key);
            return "";
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            SinkLog.w(TAG, "getPath can not create " + path);
        }
        return path;
    }

    private static String getSdcardRoot() {
        File root = Environment.getExternalStorageDirectory();
        return root == null ? "/sdcard" : root.getAbsolutePath();
    }

    /**
     * Joins the parts with single "/" separators, e.g. ("/a/", "/b", 3) gives "/a/b/3". Null and
     * empty parts are skipped; the first part keeps its leading slash.
     */
    public static String jointPath(Object... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts == null) {
            return "";
        }
        for (Object part : parts) {
            if (part == null) {
                continue;
            }
            String text = String.valueOf(part);
            if (text.isEmpty()) {
                continue;
            }
            if (builder.length() == 0) {
                builder.append(text);
                continue;
            }
            boolean endsWithSlash = builder.charAt(builder.length() - 1) == '/';
            boolean startsWithSlash = text.charAt(0) == '/';
            if (endsWithSlash && startsWithSlash) {
                builder.append(text, 1, text.length());
            } else if (!endsWithSlash && !startsWithSlash) {
                builder.append('/').append(text);
            } else {
                builder.append(text);
            }
        }
        return builder.toString();
    }
}
