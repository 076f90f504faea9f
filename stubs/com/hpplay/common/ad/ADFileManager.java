// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Local cache of downloaded ad files under the app's cache dir, one folder per ad type
 * ("ad_file/<type>"). A file is named "<md5 of url>_<end time ms><extension>", so expiry can be
 * checked from the name alone.
 */
public class ADFileManager {
    private static final String TAG = "ADFileManager";
    private static final String ROOT_DIR = "ad_file";
    private static final String TMP_SUFFIX = ".tmp";

    private static ADFileManager sInstance;

    private final File mRoot;
    private final Set<String> mDownloading = new HashSet<>();
    private boolean isDebug;

    private ADFileManager(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File base = appContext.getCacheDir() != null ? appContext.getCacheDir() : appContext.getFilesDir();
        mRoot = new File(base, ROOT_DIR);
    }

    public static synchronized ADFileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADFileManager(context);
        }
        return sInstance;
    }

    /**
     * Turns on verbose logging of cache decisions.
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Path of the cached file for this ad, or null when it is missing, expired or its MD5 does
     * not match (such a file is deleted).
     */
    public String getADPath(ADInputBean bean, int type) {
        if (bean == null || TextUtils.isEmpty(bean.sourceUrl)) {
            return null;
        }
        File file = findFile(bean, type);
        if (file == null) {
            debug("getADPath no cache " + bean.sourceUrl);
            return null;
        }
        if (isExpired(file)) {
            debug("getADPath expired " + file.getName());
            file.delete();
            return null;
        }
        if (isMd5Mismatch(bean, file)) {
            Log.w(TAG, "getADPath md5 mismatch, delete " + file.getName());
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Starts downloading the ad into the cache unless a valid copy exists or the same URL is
     * already downloading. A finished file whose MD5 does not match is removed.
     */
    public void downloadAdVideo(final ADInputBean bean, int type) {
        if (bean == null || TextUtils.isEmpty(bean.sourceUrl)) {
            Log.w(TAG, "downloadAdVideo ignore, invalid bean");
            return;
        }
        if (getADPath(bean, type) != null) {
            debug("downloadAdVideo ignore, cached " + bean.sourceUrl);
            return;
        }
        final String url = bean.sourceUrl;
        synchronized (mDownloading) {
            if (!mDownloading.add(url)) {
                debug("downloadAdVideo ignore, downloading " + url);
                return;
            }
        }
        File dir = getTypeDir(type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File target = new File(dir, getNamePrefix(url) + toMillis(bean.endTime) + getExtension(url));
        Log.i(TAG, "downloadAdVideo " + url + " -> " + target.getName());
        AsyncManager.getInstance().exeFileTask(new AsyncFileParameter(url, target.getAbsolutePath()),
                new AsyncFileRequestListener() {
                    @Override
                    public void onDownloadFinish(AsyncFileParameter parameter) {
                        synchronized (mDownloading) {
                            mDownloading.remove(url);
                        }
                        if (parameter.out.resultType != AsyncFileParameter.RESULT_SUCCESS) {
                            Log.w(TAG, "downloadAdVideo failed " + parameter.out.resultType + " " + url);
                            return;
                        }
                        if (isMd5Mismatch(bean, target)) {
                            Log.w(TAG, "downloadAdVideo md5 mismatch, delete " + target.getName());
                            target.delete();
                            return;
                        }
                        debug("downloadAdVideo done " + target.getName());
                    }
                });
    }

    /**
     * Deletes one cached file by path. True when it no longer exists.
     */
    public boolean deleteAD(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        boolean deleted = !file.exists() || file.delete();
        debug("deleteAD " + path + " " + deleted);
        return deleted;
    }

    /**
     * Deletes expired files and leftover partial downloads of this type.
     */
    public void removeInvalidVideo(int type) {
        File[] files = getTypeDir(type).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            boolean partial = file.getName().endsWith(TMP_SUFFIX);
            if (partial && isDownloadingFile(file)) {
                continue;
            }
            if (partial || isExpired(file)) {
                debug("removeInvalidVideo " + file.getName());
                file.delete();
            }
        }
    }

    private File findFile(ADInputBean bean, int type) {
        String prefix = getNamePrefix(bean.sourceUrl);
        File[] files = getTypeDir(type).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(prefix) && !name.endsWith(TMP_SUFFIX)) {
                return file;
            }
        }
        return null;
    }

    private boolean isDownloadingFile(File file) {
        synchronized (mDownloading) {
            for (String url : mDownloading) {
                if (file.getName().startsWith(getNamePrefix(url))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * "<md5 of url>_", the start of every cached file name of this URL.
     */
    private static String getNamePrefix(String url) {
        return EncryptUtil.md5EncryData(url) + "_";
    }

    /**
     * True when the bean names an MD5 and the file's content does not have it.
     */
    private static boolean isMd5Mismatch(ADInputBean bean, File file) {
        return !TextUtils.isEmpty(bean.fileMd5)
                && !bean.fileMd5.equalsIgnoreCase(EncryptUtil.encryptMD5File2String(file));
    }

    /**
     * Reads the end time from "<md5>_<end><ext>"; 0 never expires.
     */
    private static boolean isExpired(File file) {
        String name = file.getName();
        int start = name.indexOf('_');
        if (start < 0) {
            return true;
        }
        int end = start + 1;
        while (end < name.length() && Character.isDigit(name.charAt(end))) {
            end++;
        }
        try {
            long endTime = Long.parseLong(name.substring(start + 1, end));
            return endTime > 0 && endTime < System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private File getTypeDir(int type) {
        return new File(mRoot, String.valueOf(type));
    }

    /**
     * Values below 10^11 are taken as seconds.
     */
    private static long toMillis(long time) {
        return time > 0 && time < 100000000000L ? time * 1000 : Math.max(time, 0);
    }

    private static String getExtension(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && path.length() - dot <= 6) {
            return path.substring(dot);
        }
        return "";
    }

    private void debug(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
}
