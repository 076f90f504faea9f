/*
 * Holds the server's business configuration and keeps two downloadable files, a DLNA config and a
 * Lelink native library, matched to the MD5 values in that configuration. Each file has a cache
 * path, which downloads write to, and a load path, which callers read through the getters. The
 * configuration comes from BuPreference when the singleton is built and is replaced by
 * requestConfig. After either step, download fetches a file into its cache path unless the load or
 * cache copy already matches the server MD5. syncConfig must be called separately to copy a
 * verified cache file into its load path; the validity checks only look at load files.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.BusinessConfigBean;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BusinessConfig {
    private static final String TAG = "BusinessConfig";
    private static BusinessConfig sInstance;
    /**
     * Set just before the HTTP request and cleared only in its callback, so calls to requestConfig
     * are ignored while a request is outstanding.
     */
    private boolean isRequest = false;
    /**
     * Running download tasks, keyed by cache path plus start time; each entry is removed when its
     * download finishes, and all are cancelled when a new config request starts.
     */
    private Map<String, AsyncTask> mTaskMap = new HashMap<>();
    /**
     * Only a parsed bean with status 200 is stored here; it stays null until one has been read
     * from the preference or received from the server.
     */
    private BusinessConfigBean mConfigBean;
    private String mDlnaConfigCachePath;
    private String mDlnaConfigLoadPath;
    private String mLelinkSoCachePath;
    private String mLelinkSoLoadPath;

    private BusinessConfig() {
        // The config directory is created before the paths are derived, so that downloads and
        // copies have a parent directory to write into.
        String configPath = ContextPath.jointPath(ContextPath.getPath("data_file"), "config");
        if (!new File(configPath).exists()) {
            new File(configPath).mkdirs();
        }
        mDlnaConfigCachePath = ContextPath.jointPath(configPath, "dccf");
        mDlnaConfigLoadPath = ContextPath.jointPath(configPath, "dcf");
        mLelinkSoCachePath = ContextPath.jointPath(configPath, "liblelink");
        mLelinkSoLoadPath = ContextPath.jointPath(configPath, "liblelink.so");
        // The cached bean must be read first, because both download methods read mConfigBean; with
        // no stored configuration they do nothing.
        readCacheBean();
        downloadDlnaConfig();
        downloadLelinkSo();
    }

    /**
     * Built lazily, so the constructor's side effects (creating the directory and starting
     * downloads) happen on the first call.
     */
    public synchronized static BusinessConfig getInstance() {
        synchronized (BusinessConfig.class) {
            if (sInstance == null) {
                sInstance = new BusinessConfig();
            }
        }
        return sInstance;
    }

    /**
     * 缓存文件md5与服务端一致且与加载文件不同时，将缓存文件同步到加载文件
     */
    public void syncConfig() {
        syncDlnaConfig();
        syncLelinkSo();
    }

    private void syncDlnaConfig() {
        BusinessConfigBean.Data.Dlnatp dlnatp = getDlnaConfig();
        if (dlnatp != null && !TextUtils.isEmpty(dlnatp.md5)) {
            syncCacheFile(mDlnaConfigCachePath, mDlnaConfigLoadPath, dlnatp.md5);
        }
    }

    private void syncLelinkSo() {
        BusinessConfigBean.Data.Solib solib = getLelinkConfig();
        if (solib != null && !TextUtils.isEmpty(solib.md5)) {
            syncCacheFile(mLelinkSoCachePath, mLelinkSoLoadPath, solib.md5);
        }
    }

    /**
     * Copies the cache file to the load path only when the cache MD5 equals the server MD5,
     * ignoring case; for example, a cache hash "ab12" matches server "AB12". A missing load file
     * is created from the cache, and the cache is kept. A differing load file is replaced, and
     * then the cache is deleted.
     */
    private void syncCacheFile(String cachePath, String loadPath, String serverMd5) {
        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            String cacheMD5 = BPIFileUtil.getMd5ByFile(cachePath);
            if (!TextUtils.isEmpty(cacheMD5)) {
                if (cacheMD5.equalsIgnoreCase(serverMd5)) {
                    File loadFile = new File(loadPath);
                    if (!loadFile.exists()) {
                        try {
                            loadFile.createNewFile();
                            BPIFileUtil.copyFile(cacheFile, loadFile);
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    } else {
                        String loadMD5 = BPIFileUtil.getMd5ByFile(loadPath);
                        if (TextUtils.isEmpty(loadMD5) || !loadMD5.equalsIgnoreCase(cacheMD5)) {
                            try {
                                loadFile.delete();
                                loadFile.createNewFile();
                                BPIFileUtil.copyFile(cacheFile, loadFile);
                                // Once the load file matches, download returns at its first check,
                                // so the cache copy is no longer needed.
                                cacheFile.delete();
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * 取消下载任务，请求业务配置，成功后缓存配置并下载相关文件
     */
    public void requestConfig(Context context) {
        if (isRequest) {
            return;
        }
        SinkLog.i(TAG, "requestConfig");
        // Pending downloads started for the previous configuration are cancelled before the new
        // one is requested.
        for (AsyncTask task : mTaskMap.values()) {
            try {
                task.cancel(true);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        mTaskMap.clear();
        isRequest = true;
        Session session = Session.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("uid", session.getUid());
        map.put("appid", session.mAppId);
        map.put("token", session.mToken);
        map.put("prot_ver", "1.0");
        map.put("sdk_ver", Utils.getAllVersion());
        // Query parameters come from the Session uid, app id and token, a fixed protocol version
        // "1.0", and the SDK version.
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sBusinessConfig,
                Utils.getMapParams(map));
        AsyncManager.getInstance().exeHttpTask(parameter, new AsyncHttpRequestListener() {

            @Override
            public void onRequestResult(AsyncHttpParameter parameter) {
                isRequest = false;
                // A resultType of 0 is treated as success; any other result leaves the bean and
                // the files untouched.
                if (parameter != null && parameter.out != null && parameter.out.resultType == 0) {
                    SinkLog.debug(TAG, parameter.out.result);
                    if (!TextUtils.isEmpty(parameter.out.result)) {
                        // The raw response is stored before its status is checked; readCacheBean
                        // applies the status 200 filter when it reads the response back.
                        BuPreference.setBusinessConfig(parameter.out.result);
                    }
                    BusinessConfigBean bean = BusinessConfigBean.formJson(parameter.out.result);
                    if (bean != null && bean.status == 200) {
                        mConfigBean = bean;
                    }
                    // Runs with whichever bean is current, so a response without status 200
                    // repeats the downloads of the previous configuration.
                    downloadDlnaConfig();
                    downloadLelinkSo();
                }
            }
        });
    }

    /**
     * 读取功能开启的缓存信息
     */
    private void readCacheBean() {
        String businessConfig = BuPreference.getBusinessConfig();
        if (!TextUtils.isEmpty(businessConfig)) {
            BusinessConfigBean bean = BusinessConfigBean.formJson(businessConfig);
            if (bean != null && bean.status == 200) {
                mConfigBean = bean;
            }
        }
    }

    /**
     * DLNA配置文件相关接口
     */
    public boolean isDlnaConfigFileValid() {
        // True only when the configuration has a non-empty MD5 and the load file exists with that
        // MD5; a file still in the cache path does not count.
        BusinessConfigBean.Data.Dlnatp dlnatp = getDlnaConfig();
        return dlnatp != null && !TextUtils.isEmpty(dlnatp.md5) && isLoadFileValid(mDlnaConfigLoadPath, dlnatp.md5);
    }

    public String getDlnaConfigPath() {
        return mDlnaConfigLoadPath;
    }

    /**
     * Returns -1 when the configuration has no dlnatp section; otherwise returns the server's
     * enable value unchanged.
     */
    public int getDlnaMiEnable() {
        BusinessConfigBean.Data.Dlnatp config = getDlnaConfig();
        if (config == null) {
            return -1;
        } else {
            return config.enable;
        }
    }

    private BusinessConfigBean.Data.Dlnatp getDlnaConfig() {
        BusinessConfigBean.Data.Dlnatp dlnatp = null;
        if (mConfigBean != null) {
            if (mConfigBean.data != null && mConfigBean.data.dlnatp != null) {
                dlnatp = mConfigBean.data.dlnatp;
            }
        }
        return dlnatp;
    }

    private void downloadDlnaConfig() {
        BusinessConfigBean.Data.Dlnatp dlnatp = getDlnaConfig();
        if (dlnatp != null && !TextUtils.isEmpty(dlnatp.url) && !TextUtils.isEmpty(dlnatp.md5)) {
            download(mDlnaConfigCachePath, mDlnaConfigLoadPath, dlnatp.url, dlnatp.md5);
        }
    }

    /**
     * LELINK SO相关接口
     */
    public boolean isLelinkSoConfigValid() {
        BusinessConfigBean.Data.Solib solib = getLelinkConfig();
        return solib != null && !TextUtils.isEmpty(solib.md5) && isLoadFileValid(mLelinkSoLoadPath, solib.md5);
    }

    public String getLelinkSoPath() {
        return mLelinkSoLoadPath;
    }

    /**
     * Only the load file is removed; a later syncConfig copies it back only if the cache file
     * still exists and matches the server MD5.
     */
    public void deleteLelinkSo() {
        try {
            new File(mLelinkSoLoadPath).delete();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private BusinessConfigBean.Data.Solib getLelinkConfig() {
        BusinessConfigBean.Data.Solib solib = null;
        if (mConfigBean != null) {
            if (mConfigBean.data != null && mConfigBean.data.solib != null) {
                solib = mConfigBean.data.solib;
            }
        }
        return solib;
    }

    private void downloadLelinkSo() {
        BusinessConfigBean.Data.Solib solib = getLelinkConfig();
        if (solib != null && !TextUtils.isEmpty(solib.url) && !TextUtils.isEmpty(solib.md5)) {
            download(mLelinkSoCachePath, mLelinkSoLoadPath, solib.url, solib.md5);
        }
    }


    /**
     * Synchronized so that two callers cannot start the same download check at once. It returns
     * early when the load file matches the server MD5, or when a matching cache file is waiting
     * for syncConfig.
     */
    private synchronized void download(String cachePath, String loadPath, String url, String serverMD5) {
        File loadFile = new File(loadPath);
        if (loadFile.exists()) {
            String loadMD5 = BPIFileUtil.getMd5ByFile(loadPath);
            if (!TextUtils.isEmpty(loadMD5)) {
                if (loadMD5.equalsIgnoreCase(serverMD5)) {
                    return;
                }
            }
        }
        try {
            File CacheFile = new File(cachePath);
            if (CacheFile.exists()) {
                String cacheMD5 = BPIFileUtil.getMd5ByFile(cachePath);
                if (!TextUtils.isEmpty(cacheMD5) && cacheMD5.equalsIgnoreCase(serverMD5)) {
                    return;
                }
            }
            // The stale cache file and any leftover ".cache" file at the same path are removed
            // before the new download writes there.
            CacheFile.delete();
            if (new File(cachePath + ".cache").exists()) {
                new File(cachePath + ".cache").delete();
            }
        } catch (Exception e) {
        }
        // The timestamp suffix gives repeated downloads to the same path distinct keys in
        // mTaskMap.
        final String taskID = cachePath + System.currentTimeMillis();
        AsyncFileParameter parameter = new AsyncFileParameter(url, cachePath);
        AsyncTask task = AsyncManager.getInstance().exeFileTask(parameter, new AsyncFileRequestListener() {
            @Override
            public void onDownloadUpdate(long s, long t) {
                super.onDownloadUpdate(s, t);
            }

            @Override
            public void onDownloadFinish(AsyncFileParameter out) {
                try {
                    // The task is removed whatever the download's outcome, so mTaskMap holds only
                    // tasks that have not finished.
                    mTaskMap.remove(taskID);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        });
        mTaskMap.put(taskID, task);
    }

    /**
     * Returns false when the file is missing, the server MD5 is empty, the hashes differ, or
     * reading the file throws.
     */
    private boolean isLoadFileValid(String path, String serverMD5) {
        boolean muLoadFileValid = false;
        try {
            File loadFile = new File(path);
            if (loadFile.exists() && !TextUtils.isEmpty(serverMD5)) {
                String loadMD5 = BPIFileUtil.getMd5ByFile(path);
                if (serverMD5.equalsIgnoreCase(loadMD5)) {
                    muLoadFileValid = true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return muLoadFileValid;
    }


    /**
     * Drops the singleton so that the next getInstance builds a new one, which re-reads the stored
     * config and starts downloads again.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

}
