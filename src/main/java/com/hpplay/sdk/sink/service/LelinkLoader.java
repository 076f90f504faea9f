/*
 * Loads the native lelink library at most once per successful attempt and then records a version
 * number in Session.sBUVersion. A path configured in BusinessConfig takes priority over the file
 * chosen by getLoadSoFile, and System.loadLibrary is the last fallback. isLelinkLoaded is the
 * shared guard across calls. isSoMatchingMd5 separately checks a library file's MD5 against a
 * built-in hash chosen by file name.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.BusinessConfig;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;
import java.util.HashMap;

public class LelinkLoader {
    private static final String TAG = "LelinkLoader";
    private static final String DEFAULT_LELINK_SO = ContextPath.jointPath(ContextPath.getPath("lib"), "liblelink.so");
    /**
     * Set before loading so that reentrant calls return at once, and cleared on each failure so a
     * later call can retry.
     */
    public static boolean isLelinkLoaded = false;

    public static boolean isSoMatchingMd5(String soFilePath, String targetName) {
        String newSoMd5 = BPIFileUtil.getMd5ByFile(soFilePath);
        String targetMd5 = "";
        if ("liblelink.so".equals(targetName)) {
            targetMd5 = "338725c7eaa6c4d7430be56f511878df";
        } else if ("liblbffmpeg.so".equals(targetName)) {
            targetMd5 = "923de3006de60d8be2965eb14abb02d5";
        } else if ("liblbsdl.so".equals(targetName)) {
            targetMd5 = "ecb990b6c2d9b851b6feb1d334714a61";
        } else if ("liblbplayer.so".equals(targetName)) {
            targetMd5 = "eff9dba0fd1382efadc67c261ce2e7c1";
        } else if ("libusbserver.so".equals(targetName)) {
            targetMd5 = "";
        } else if ("libsfftranscoder.so".equals(targetName)) {
            targetMd5 = "20f03adb666d33f9291f314596e94902";
        }

        // The comparison ignores case, and a missing or empty computed hash always fails.
        if (!TextUtils.isEmpty(newSoMd5) && newSoMd5.equalsIgnoreCase(targetMd5)) {
            return true;
        }
        SinkLog.w(TAG, "error," + targetName + " wrong MD5 " + targetMd5 + ", newSoMd5:" + newSoMd5);
        return false;
    }

    public static void loadLelinkSo(@Nullable String tempDir, String outputDir, Context context) {
        if (isLelinkLoaded) {
            return;
        }
        isLelinkLoaded = true;
        if (outputDir == null) {
            // With no output directory, the temp directory is searched instead.
            outputDir = tempDir;
        }
        String loadSoFile;
        loadSoFile = getLoadSoFile(outputDir);
        SinkLog.i(TAG, "loadSo BU_VERSION_CODE:" + BuildConfigSupport.getBuVersionCode() + ", PackageName:" + context.getPackageName() + ",loadFile " + loadSoFile);

        if (BusinessConfig.getInstance().isLelinkSoConfigValid()) {
            try {
                SinkLog.w(TAG, "load BusinessConfig lelink so");
                System.load(BusinessConfig.getInstance().getLelinkSoPath());
            } catch (Error e) {
                SinkLog.w(TAG, e);
                isLelinkLoaded = false;
                BusinessConfig.getInstance().deleteLelinkSo();
                loadLelinkSo(tempDir, outputDir, context);
                return;
            }
        } else {
            boolean loadSuc = LibLoader.loadSo(loadSoFile, context, "lelink");
            if (!loadSuc) {
                SinkLog.i(TAG, "loadSo load lelink so failed, try load system library");
                try {
                    // 容错一下,如果内部集成了的,使用系统加载一下
                    System.loadLibrary("lelink");
                    SinkLog.i(TAG, "System.loadLibrary liblelink.so success");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    isLelinkLoaded = false;
                } catch (Error e) {
                    SinkLog.w(TAG, e);
                    isLelinkLoaded = false;
                }
            }
        }
        // The version comes from the library's parent directory name, e.g. ".../1234/liblelink.so"
        // gives 1234. A non-numeric name, such as the default lib directory, falls back to the
        // build's version code. This runs even when the BusinessConfig path was the one loaded.
        String versionCodeStr = "";
        if (TextUtils.isEmpty(loadSoFile)) {
            Session.sBUVersion = BuildConfigSupport.getBuVersionCode();
        } else {
            File file = new File(loadSoFile);
            versionCodeStr = file.getParentFile().getName();
            try {
                Session.sBUVersion = Integer.parseInt(versionCodeStr);
            } catch (Exception e) {
                SinkLog.i(TAG, "load so from assets " + e);
                Session.sBUVersion = BuildConfigSupport.getBuVersionCode();
            }
        }
    }

    /**
     * Search order: tempDir/liblelink.so if present. Otherwise, the copy under the data home for
     * the current build version, accepted only when tempDir/config.dat lists a matching
     * liblelink.so MD5. Anything else falls back to DEFAULT_LELINK_SO. An empty tempDir returns
     * null.
     */
    private static String getLoadSoFile(String tempDir) {
        String loadSoFile;
        if (TextUtils.isEmpty(tempDir)) {
            loadSoFile = null;
        } else {
            loadSoFile = ContextPath.jointPath(tempDir, "liblelink.so");
            if (new File(loadSoFile).exists()) {
                SinkLog.i(TAG, "so exist");
            } else {
                loadSoFile = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, BuildConfigSupport.getBuVersionCode(), "liblelink.so");
                if (!new File(loadSoFile).exists()) {
                    SinkLog.i(TAG, "no external so file found");
                    loadSoFile = LelinkLoader.DEFAULT_LELINK_SO;
                } else {
                    String configPath = ContextPath.jointPath(tempDir, "config.dat");
                    HashMap<String, String> map = BPIFileUtil.readConfig(configPath);
                    if (map == null || map.size() == 0) {
                        SinkLog.w(TAG, "error, no config file found");
                        loadSoFile = LelinkLoader.DEFAULT_LELINK_SO;
                    } else {
                        String newSoMd5 = BPIFileUtil.getMd5ByFile(loadSoFile);
                        if (TextUtils.isEmpty(newSoMd5) || !TextUtils.equals(newSoMd5.toLowerCase(), map.get("liblelink.so").toLowerCase())) {
                            SinkLog.w(TAG, "error, wrong MD5");
                            loadSoFile = LelinkLoader.DEFAULT_LELINK_SO;
                        } else {
                            // After the MD5 check passes, the version directory is copied, and a
                            // path inside the sdcard home is rewritten to the same file name under
                            // the data home.
                            BPIFileUtil.copyDirectory(ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, BuildConfigSupport.getBuVersionCode()));
                            if (loadSoFile.contains(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
                                loadSoFile = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA,
                                        new File(loadSoFile).getName());
                            }
                        }
                    }
                }
            }
        }
        return loadSoFile;
    }
}
