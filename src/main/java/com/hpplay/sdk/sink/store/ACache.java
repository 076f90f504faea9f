package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Small string cache kept as one file per key inside a directory, so a value survives even when
 * the preference file is cleared. Values never expire.
 */
public class ACache {
    private static final String TAG = "ACache";
    private static final String CHARSET = "UTF-8";

    private static final Map<String, ACache> sInstanceMap = new HashMap<String, ACache>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * One instance per directory path. The directory is created if it does not exist.
     */
    public static ACache get(File cacheDir) {
        synchronized (sInstanceMap) {
            String path = cacheDir.getAbsolutePath();
            ACache cache = sInstanceMap.get(path);
            if (cache == null) {
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    SinkLog.w(TAG, "get, can not create " + path);
                }
                cache = new ACache(cacheDir);
                sInstanceMap.put(path, cache);
            }
            return cache;
        }
    }

    /**
     * Stores the value and reports whether the file was written. A null value
     * removes the key.
     */
    public boolean putByLebo(String key, String value) {
        File file = newFile(key);
        if (value == null) {
            return !file.exists() || file.delete();
        }
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            SinkLog.w(TAG, "putByLebo, no cache dir " + mCacheDir);
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes(CHARSET));
            out.flush();
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Returns the stored text, or null when the key is missing or unreadable.
     */
    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString(CHARSET);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The file name is the key's hash code, so keys need no escaping.
     */
    private File newFile(String key) {
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }
}
