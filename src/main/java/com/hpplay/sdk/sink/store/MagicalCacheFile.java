/*
 * Saves and reads small string values in files under a "magical" directory on external storage,
 * one file per type code. File names combine the package-name hash from EncryptUtil.md5EncryData,
 * the session app id and the type. updateCacheFile overwrites the current-name file.
 * getCacheFileContent reads that file or, failing that, an older name without the app id, and
 * returns "" when nothing is found, the file is empty or reading fails.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MagicalCacheFile {
    private static final String TAG = "MagicalCacheFile";

    /**
     * Read once when the class loads; later changes in storage state are not picked up.
     */
    private static String sdDirPath = Environment.getExternalStorageDirectory().getPath();
    private static String serverDirName = "magical";
    private static String serverFileNamePrefix = "MG";
    private static String serverFileNameSuffix = ".mg";
    private static String serverFileNameSeparator = "-";
    /**
     * Type codes become part of the file name, for example type 3 gives a name ending in "MG3.mg".
     */
    public static final int MAGICAL_FILE_UID = 1;
    public static final int MAGICAL_FILE_HID = 2;
    public static final int MAGICAL_FILE_REG_TIME = 3;
    public static final int MAGICAL_FILE_DLNA_CONFIG = 4;

    public static void updateCacheFile(Context context, String value, int type) {
        if (TextUtils.isEmpty(sdDirPath)) {
            SinkLog.w(TAG, "sd card is not exits");
        } else {
            File magicalDir = new File(sdDirPath + File.separator + serverDirName);
            if (!magicalDir.exists()) {
                // mkdir creates only the last level; its result is not checked, so a missing
                // directory surfaces as a logged write failure below.
                magicalDir.mkdir();
            }
            File magicalFile;
            // Example name: hash, "-", app id, "-", "MG1.mg" for type 1.
            String magicalFileName = EncryptUtil.md5EncryData(context.getPackageName()) + serverFileNameSeparator + Session.getInstance().mAppId + serverFileNameSeparator + serverFileNamePrefix + type + serverFileNameSuffix;
            magicalFile = new File(magicalDir.getPath() + File.separator + magicalFileName);
            if (!magicalFile.exists()) {
                try {
                    magicalFile.createNewFile();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            FileOutputStream fos = null;
            try {
                // Opening the stream truncates the file, so the new value fully replaces the old
                // one; a null value throws after truncation and leaves the file empty.
                fos = new FileOutputStream(magicalFile);
                fos.write(value.getBytes());
                fos.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    public static String getCacheFileContent(Context context, int type) {
        if (TextUtils.isEmpty(sdDirPath)) {
            SinkLog.w(TAG, "sd card is not exits");
        } else {
            File magicalDir = new File(sdDirPath + File.separator + serverDirName);
            if (!magicalDir.exists()) {
                SinkLog.w(TAG, "serverDir is not exits");
            } else {
                String magicalFileName = EncryptUtil.md5EncryData(context.getPackageName()) + serverFileNameSeparator + Session.getInstance().mAppId + serverFileNameSeparator + serverFileNamePrefix + type + serverFileNameSuffix;
                File magicalFile = new File(magicalDir.getPath() + File.separator + magicalFileName);
                if (!magicalFile.exists()) {
                    SinkLog.w(TAG, "new serverFile is not exits");
                    // Older name form: hash followed directly by "MG", the type and ".mg", with no
                    // app id or separators.
                    magicalFileName = EncryptUtil.md5EncryData(context.getPackageName()) + serverFileNamePrefix + type
                            + serverFileNameSuffix;
                    magicalFile = new File(magicalDir.getPath() + File.separator + magicalFileName);
                    if (!magicalFile.exists()) {
                        SinkLog.w(TAG, "old serverFile is not exits");
                        return "";
                    }
                }
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(magicalFile);
                    // The buffer is sized from available() and filled by a single read, which
                    // covers the whole local file.
                    byte[] buff = new byte[fis.available()];
                    int result = fis.read(buff);
                    fis.close();
                    // An empty file gives a zero-length buffer and a result of 0, so the method
                    // falls through to "".
                    if (result > 0) {
                        return new String(buff, "UTF-8");
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
        }
        return "";
    }
}
