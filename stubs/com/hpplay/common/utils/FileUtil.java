// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils;

import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Small file helpers.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Deletes a file, or a directory with everything in it. True when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Whole content of the file, or null if it cannot be read.
     */
    public static byte[] file2Bytes(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            Log.w(TAG, "file2Bytes " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Bytes available to the app on the file system holding path, or 0 if unknown.
     */
    public static long getAvailSize(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            Log.w(TAG, "getAvailSize " + e);
            return 0;
        }
    }

    /**
     * Closes quietly; null is ignored.
     */
    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
