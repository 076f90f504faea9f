/*
 * Finds and loads native libraries by probing a fixed list of candidate locations, checking each
 * found file with an MD5 match before System.load, and falling back to extracting the library from
 * the app's own APK. Loading "lelink" with a path records that path's directory in mDefaultPath.
 * loadIJKSo, isFfmpegExists and the two lib-path getters then search that directory first, so the
 * lelink load must come before them for the directory to be used. The path getters return a
 * verified file path instead of loading it.
 */
package com.hpplay.sdk.sink.libload;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hpplay.sdk.sink.service.LelinkLoader;
import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibLoader {

    private static final String LIBPATH = ContextPath.getPath("lib");
    private static final String DOWNLOADPATH = ContextPath.getPath("data_file");
    private static final String SO_SYSTEM_DING = "/system/etc";
    private static final String COPY_DIR = ContextPath.getPath("data_common");

    private static final String SO_SYSTEM_APP = "/system/app";
    private static final String SO_SYSTEM_LIB = "/system/lib";
    private static final String SO_DATA_APP_LIB = "/data/app-lib";
    private static final String SO_PRODUCT_LIB = "/product/lib";
    private static final String SO_PRIVATE_APP_LIB = "/system/private-app";

    private static String TAG = "LibLoader";
    /**
     * Directory of the lelink library given to loadSo; null until such a call, and not changed by
     * loads of other library names.
     */
    private static String mDefaultPath = null;

    public interface onNeedDownFfmpegListener {
        void result(boolean b);
    }

    public interface onLibLoadListener {
        void load(boolean status);
    }

    /**
     * Builds the search order for one file name: the caller's path first, then the download dir,
     * lib dir, app lib/arm, several system and product locations, the directory beside the
     * installed APK, and last the APK extraction dir. Only the lib-dir entry is checked for
     * duplicates.
     */
    private static List<String> getSoPathList(String defaultPath, Context context, String soName) {
        String soDefaultPath;
        String packageName = context.getPackageName();
        List<String> list = new ArrayList<>();
        list.clear();

        if (defaultPath != null) { // 参数配置
            soDefaultPath = defaultPath;
            list.add(soDefaultPath);
        }

        soDefaultPath = ContextPath.jointPath(DOWNLOADPATH, soName);
        list.add(soDefaultPath);                                    // 安装目录
        soDefaultPath = ContextPath.jointPath(LIBPATH, soName);     // 库安装目录
        if (!list.contains(soDefaultPath)) {
            list.add(soDefaultPath);
        }
        soDefaultPath = ContextPath.jointPath(ContextPath.getPath("app_path"), "lib", "arm", soName);
        list.add(soDefaultPath);                                    // 应用安装目录下的lib
        soDefaultPath = ContextPath.jointPath(SO_SYSTEM_APP, packageName, "lib", "arm", soName);
        list.add(soDefaultPath);                                    // 系统APP        /system/app/<包名>/lib/arm

        soDefaultPath = ContextPath.jointPath(SO_SYSTEM_LIB, packageName, soName);
        list.add(soDefaultPath);                                    // 系统lib        /system/lib/<包名>
        soDefaultPath = ContextPath.jointPath(SO_SYSTEM_DING, soName);
        list.add(soDefaultPath);                                    // ding 预留目录        例：/system/etc
        soDefaultPath = ContextPath.jointPath(SO_SYSTEM_LIB, soName);
        list.add(soDefaultPath);                                    // ding 预留目录        例：/system/lib

        soDefaultPath = ContextPath.jointPath(SO_DATA_APP_LIB, packageName, soName);
        list.add(soDefaultPath);
        soDefaultPath = ContextPath.jointPath(SO_PRODUCT_LIB, soName);
        list.add(soDefaultPath);
        soDefaultPath = ContextPath.jointPath(SO_PRIVATE_APP_LIB, packageName, "lib", "arm", soName);
        list.add(soDefaultPath);

        try {
            // apk所在目录下的lib
            String path = context.getApplicationContext().getPackageResourcePath();
            path = path.substring(0, path.lastIndexOf("/"));
            soDefaultPath = ContextPath.jointPath(path, "lib", "arm", soName);
            list.add(soDefaultPath);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        soDefaultPath = ContextPath.jointPath(COPY_DIR, soName);
        list.add(soDefaultPath);                                    // 从apk解压so的目录

        return list;
    }

    // 判断是否存在对应的so文件
    private static String getValidPath(Context context, String defaultPath, String soName) {
        String mValidPath = null;
        // System.mapLibraryName turns a bare name like "lelink" into the platform file name,
        // "liblelink.so" on Android.
        List<String> list = getSoPathList(defaultPath, context, System.mapLibraryName(soName));
        for (String s : list) {
            SinkLog.i(TAG, "getValidPath check path:" + s);
            File file = new File(s);
            // The first candidate that exists and passes the MD5 check wins; an existing file that
            // fails the check is passed over, and null means nothing matched.
            if (file.exists()) {
                if (LelinkLoader.isSoMatchingMd5(s, System.mapLibraryName(soName))) {
                    mValidPath = s;
                    break;
                }
            }
        }
        SinkLog.i(TAG, "getValidPath soPath:" + mValidPath);
        return mValidPath;
    }

    private static boolean loadSoByPath(String defaultPath, Context context, String soName) {
        boolean load = false;
        String mValidPath = getValidPath(context, defaultPath, soName);
        if (!TextUtils.isEmpty(mValidPath)) {
            try {
                // A link failure is logged and reported as false rather than thrown to the caller.
                System.load(mValidPath);
                load = true;
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(TAG, e);
            }
        }
        return load;
    }

    private static boolean loadSoFromApk(String soName) {
        boolean load = false;
        String path = null;
        // Extraction rewrites the file in COPY_DIR on each call, and the result must pass the same
        // MD5 check as searched paths.
        path = LibLoaderEnhance.getLibraryByUnzipAPK(COPY_DIR, soName);
        if (!TextUtils.isEmpty(path) && LelinkLoader.isSoMatchingMd5(path, System.mapLibraryName(soName))) {
            try {
                System.load(path);
                load = true;
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(TAG, e);
            }
        }
        return load;
    }

    public static boolean loadSo(@Nullable String defaultPath, Context context, String soName) {
        boolean isSuccess = false;

        // Example: defaultPath "/sdcard/x/liblelink.so" records "/sdcard/x" for later IJK, ffmpeg,
        // USB and decoder lookups.
        if (!TextUtils.isEmpty(defaultPath) && "lelink".equals(soName)) {
            mDefaultPath = new File(defaultPath).getParent();
            SinkLog.i(TAG, "loadSo mDefaultPath:" + mDefaultPath);
        }

        // An empty defaultPath skips the whole candidate search, so only APK extraction is tried.
        if (!TextUtils.isEmpty(defaultPath) && loadSoByPath(defaultPath, context, soName)) {
            isSuccess = true;
        } else if (loadSoFromApk(soName)) {
            isSuccess = true;
        }

        SinkLog.i(TAG, "loadSo " + soName + " " + isSuccess);
        return isSuccess;
    }

    public static boolean loadIJKSo(Context context, String so) {
        boolean ret = false;
        String updatePath = ContextPath.jointPath(IjkUpgrade.UPDATE_PATH, System.mapLibraryName(so));
        // An updated copy under IjkUpgrade.UPDATE_PATH is preferred when it exists and passes MD5.
        if (new File(updatePath).exists()
                && LelinkLoader.isSoMatchingMd5(updatePath, System.mapLibraryName(so))) {
            SinkLog.i(TAG, "loadIJKSo updatePath:" + updatePath);
            try {
                System.load(updatePath);
                ret = true;
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!ret) {
            String path = null;
            // Without a recorded lelink directory the path stays null, and loadSo then goes
            // straight to APK extraction.
            if (!TextUtils.isEmpty(mDefaultPath)) {
                path = ContextPath.jointPath(mDefaultPath, System.mapLibraryName(so));
            }
            ret = loadSo(path, context, so);
        }
        return ret;
    }

    public static boolean isFfmpegExists(Context context) {
        boolean ret = false;

        // Reports false whenever a download is still needed, even if a file is already present.
        if (IjkUpgrade.ijkNeedDownLoad()) { // 需要下载时直接返回false
            return ret;
        }

        if (!TextUtils.isEmpty(mDefaultPath)) {
            // This shortcut checks only that the file exists, without any MD5 check.
            String ffmpegPath = ContextPath.jointPath(mDefaultPath, "liblbffmpeg.so");
            SinkLog.i(TAG, "isFfmpegExists ffmpegPath:" + ffmpegPath);
            if (ffmpegPath != null && new File(ffmpegPath).exists()) {
                return true;
            }
        }

        String ffmpegPath = null;
        String updatePath = ContextPath.jointPath(IjkUpgrade.UPDATE_PATH, "liblbffmpeg.so");
        // The update path heads the candidate list; the loop stops at the first file that exists,
        // so if that file fails MD5 the result is false without trying later candidates.
        List<String> list = getSoPathList(updatePath, context, "liblbffmpeg.so");
        for (String path : list) {
            File file = new File(path);
            if (file.exists()) {
                ffmpegPath = path;
                break;
            }
        }
        if (ffmpegPath != null && LelinkLoader.isSoMatchingMd5(ffmpegPath, "liblbffmpeg.so")) {
            ret = true;
        }
        return ret;
    }

    private static String getCommonLibPath(Context context, String soName) {
        String defaultPath = null;
        if (!TextUtils.isEmpty(mDefaultPath)) {
            defaultPath = ContextPath.jointPath(mDefaultPath, System.mapLibraryName(soName));
        }

        // Same search and APK fallback as loading, but the verified path is returned for the
        // caller to use instead of being loaded; null when neither source matches.
        String path = getValidPath(context, defaultPath, soName);

        if (TextUtils.isEmpty(path)) {
            path = LibLoaderEnhance.getLibraryByUnzipAPK(COPY_DIR, soName);
            if (!LelinkLoader.isSoMatchingMd5(path, System.mapLibraryName(soName))) {
                path = null;
            }
        }

        return path;
    }

    public static String getUsbLibPath(Context context) {
        return getCommonLibPath(context, "usbserver");
    }

    public static String getSoftDecodeLibPath(Context context) {
        return getCommonLibPath(context, "sfftranscoder");
    }
}
