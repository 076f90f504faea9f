/*
 * Asks a cloud update service for a newer bu package and, if one is offered, downloads, verifies
 * and installs it in a folder named after its version. upgrade() checks the update switch and a
 * non-empty TID, and requestUpdateZip() builds the query and sends it. A usable reply leads to
 * downloadUpdateFile(), which fetches the archive to bu.cached. parseDownload() runs in the
 * download callback: it checks MD5s, unpacks the archive, validates config.dat and renames bu.dat
 * to bu.dex. On success the folder is copied to the sdcard update path and deleteOldPath() prunes
 * other version folders; on failure the callback removes the whole version folder.
 */
package com.hpplay.sdk.sink.upgrade;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Upgrade {
    private static final String TAG = "Upgrade";
    /**
     * An empty API_VERSION becomes 0; the value is sent in the query and is also checked against
     * config.dat after download.
     */
    private static final int API_VERSION = BuUtils.API_VERSION.equals("") ? 0 : Integer.parseInt(BuUtils.API_VERSION);
    /**
     * Both versions are read once when the class loads. deleteOldPath keeps folders named after
     * them, and an offered version must be higher than the current one to be downloaded.
     */
    private static final int ORIGINAL_BU_VERSION = BuildConfigSupport.getBuVersionCode();
    private static final int CURRENT_BU_VERSION = Session.sBUVersion;
    private Context mContext;

    public Upgrade(Context context) {
        mContext = context;
    }

    public void upgrade() {
        // Both checks must pass; otherwise nothing is requested and only a log line is written.
        if (Switch.getInstance().isUpdateEnable() && !TextUtils.isEmpty(Session.getInstance().mTID)) {
            requestUpdateZip();
        } else {
            SinkLog.i(TAG, "upgrade not be allowed");
        }
    }

    private synchronized void requestUpdateZip() {
        // update_source is 2 or 1 depending on the ConfigControl app flag, and the same flag adds
        // apk_ver below.
        String requestUrl = CloudAPI.sUpdateUrl
                + "api_version=" + API_VERSION
                + "&bu_version=" + CURRENT_BU_VERSION
                + "&update_source=" + (ConfigControl.IS_LEBO_APP ? 2 : 1)
                + "&appid=" + Session.getInstance().mAppId
                + "&mac=" + MacUtil.getMacMd5(mContext)
                + "&uid=" + Session.getInstance().getUid()
                + "&model=" + Session.getInstance().getModel()
                + "&tid=" + Session.getInstance().mTID
                + "&av=" + Session.getInstance().getAVCName()
                + "&sv=" + Build.VERSION.SDK_INT
                + "&mf=" + Session.getInstance().getManufacturer()
                + "&br=" + Build.BRAND
                + "&bo=" + Build.BOARD
                + "&ismd5=1" + "&version=" + "2.1"
                + "&sdk_ver=" + Utils.getAllVersion();
        if (ConfigControl.IS_LEBO_APP) {
            requestUrl += "&apk_ver=" + Utils.getVersionCode(mContext);
        }
        SinkLog.i(TAG, "requestUpdateZip requestUrl: " + requestUrl);
        final AsyncHttpParameter asyncHttpParameter = new AsyncHttpParameter(requestUrl, "");
        asyncHttpParameter.in.tryCount = 1;
        AsyncHttpRequestListener httpRequestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                SinkLog.i(TAG, "onRequestResult result: " + result.out.resultType);
                // Only result type 0 is handled, and the body must parse into a ModuleBean with
                // data and a positive bversion.
                if (result.out.resultType == 0) {
                    final ModuleBean moduleBean = JsonWrapper.fromJson(result.out.result, ModuleBean.class);
                    if (moduleBean == null || moduleBean.data == null || moduleBean.data.bversion <= 0) {
                        SinkLog.w(TAG, "moduleBean return null");
                        return;
                    }
                    // With CURRENT_BU_VERSION 60100, an offered bversion of 60100 or lower stops
                    // here, while 60101 goes on to the download if furl is non-empty.
                    if (CURRENT_BU_VERSION >= moduleBean.data.bversion) {
                        // 升级版本不高于当前版本 不升级
                        return;
                    }
                    final String url = moduleBean.data.furl;
                    if (!TextUtils.isEmpty(url)) {
                        downloadUpdateFile(moduleBean, url);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(asyncHttpParameter, httpRequestListener);
    }

    private void downloadUpdateFile(final ModuleBean moduleBean, final String url) {
        SinkLog.i(TAG, "downloadUpdateFile url:  " + url);
        // Each offered version gets its own folder named after bversion under the data update
        // home. The archive lands there as bu.cached, and any leftover from an earlier attempt is
        // removed first.
        final String downloadPath = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, moduleBean.data.bversion);
        File dir = new File(downloadPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String cacheFile = ContextPath.jointPath(downloadPath, "bu.cached");
        BPIFileUtil.deleteDir(new File(cacheFile));
        AsyncFileParameter asyncFileParameter = new AsyncFileParameter(url, cacheFile);
        AsyncFileRequestListener requestListener = new AsyncFileRequestListener() {
            @Override
            public void onDownloadFinish(AsyncFileParameter result) {
                boolean downloadSuccess = parseDownload(result, moduleBean, downloadPath, cacheFile, url);
                // Any failure reported by parseDownload discards the whole version folder,
                // including files already unpacked into it.
                if (!downloadSuccess) {
                    BPIFileUtil.deleteDir(new File(downloadPath));
                }
            }

            @Override
            public void onDownloadUpdate(long currentSize, long totalSize) {
                SinkLog.i(TAG, "currentSize " + currentSize);
            }
        };
        AsyncManager.getInstance().exeFileTask(asyncFileParameter, requestListener);
    }

    private boolean parseDownload(AsyncFileParameter result, ModuleBean moduleBean, String downloadPath, final String cacheFile, final String url) {
        SinkLog.i(TAG, "parseDownload start");
        // 8 is the only result type treated as a finished download; anything else falls through to
        // the failure at the end.
        if (result.out.resultType == 8) {
            // The server MD5 is lowercased in place on the bean and the file's MD5 is lowercased
            // too, so the comparison ignores case.
            moduleBean.data.fmd5 = moduleBean.data.fmd5.toLowerCase();
            final String serverMd5 = moduleBean.data.fmd5;
            final String trueMd5 = BPIFileUtil.getMd5ByFile(cacheFile);
            if (!TextUtils.isEmpty(trueMd5) && TextUtils.equals(trueMd5.toLowerCase(), serverMd5)) {
                final String oldFile = ContextPath.jointPath(downloadPath, "bu.cached");
                final String newFile = ContextPath.jointPath(downloadPath, "bu.zip");
                // The checks below expect bu.dat and config.dat to be in downloadPath once bu.zip
                // has been unzipped.
                new File(oldFile).renameTo(new File(newFile));
                try {
                    BPIFileUtil.unzipFile(newFile);
                } catch (Exception e) {
                    SinkLog.w(TAG, "parseDownload failed, cause: unZip failed " + e);
                    return false;
                }
                final String buFile = ContextPath.jointPath(downloadPath, "bu.dat");
                if (!new File(buFile).exists()) {
                    SinkLog.w(TAG, "parseDownload failed, cause: file is not exist");
                    return false;
                }
                // With bu.dat present the archive files are no longer needed, so a later failure
                // leaves only unpacked files for the callback to remove.
                BPIFileUtil.deleteDir(new File(cacheFile));
                BPIFileUtil.deleteDir(new File(newFile));

                final String configFile = ContextPath.jointPath(downloadPath, "config.dat");
                HashMap<String, String> configs = BPIFileUtil.readConfig(configFile);
                // checkVersion gets config.dat's entries plus the running API version and the
                // offered bversion as strings; a false result rejects the package.
                if (!BPIFileUtil.checkVersion(configs, API_VERSION + "", moduleBean.data.bversion + "")) {
                    SinkLog.w(TAG, "parseDownload failed, cause: wrong config");
                    return false;
                }

                final String buMd5 = BPIFileUtil.getMd5ByFile(buFile);
                // bu.dat is accepted only when its MD5 matches the bu.dex entry in config.dat,
                // ignoring case, and only then is it renamed to bu.dex.
                if (!TextUtils.isEmpty(buMd5) && TextUtils.equals(buMd5.toLowerCase(), configs.get("bu.dex").toLowerCase())) {
                    new File(downloadPath, "bu.dat").renameTo(new File(downloadPath, "bu.dex"));
                } else {
                    SinkLog.w(TAG, "parseDownload failed, cause: wrong file MD5");
                    return false;
                }
                final String soPath = ContextPath.jointPath(downloadPath, "liblelink.so");
                // liblelink.so is optional: if the archive contains it, its MD5 must match the
                // config entry; if not, only bu.dex is checked.
                if (new File(soPath).exists()) {
                    final String newSoMd5 = BPIFileUtil.getMd5ByFile(soPath);
                    if (TextUtils.isEmpty(newSoMd5) || !TextUtils.equals(newSoMd5.toLowerCase(), configs.get("liblelink.so").toLowerCase())) {
                        SinkLog.w(TAG, "parseDownload failed, cause: wrong so");
                        return false;
                    }
                }
                // The sdcard copy goes under the API version and then bversion; a copy failure is
                // only logged and the method still returns true.
                final String sdcardPath = ContextPath.jointPath(ContextPath.getPath("sdcard_update"), API_VERSION, moduleBean.data.bversion);
                try {
                    BPIFileUtil.copyDirectory(downloadPath, sdcardPath);
                } catch (Exception e) {
                    SinkLog.w(TAG, "parseDownload failed, cause: copy failed " + e);
                }
                // Pruning runs only after every check has passed, so a rejected package never
                // removes older versions.
                deleteOldPath(moduleBean.data.bversion);
                SinkLog.i(TAG, "parseDownload end");
                return true;
            } else {
                SinkLog.w(TAG, "parseDownload failed, cause: wrong MD5");
                return false;
            }
        }
        SinkLog.w(TAG, "parseDownload failed, cause: download failed");
        return false;
    }

    /**
     * 删除之前下载的bu
     */
    private void deleteOldPath(int moduleVersion) {
        // Both update homes are scanned, and each child folder whose name is not the installed,
        // current or new version is deleted. With installed 60000, current 60050 and new 60100, a
        // folder named 60020 is removed.
        ArrayList<String> updateFolders = new ArrayList<>();
        updateFolders.add(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA);
        updateFolders.add(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD);

        for (String pathItem : updateFolders) {
            File apiFolder = new File(pathItem);
            final File[] buFolders = apiFolder.listFiles();
            // listFiles returns null when the path is not a readable directory.
            if (buFolders == null) {
                break;
            }
            try {
                for (File folder : buFolders) {
                    if (!TextUtils.equals(folder.getName(), ORIGINAL_BU_VERSION + "") //安装版本
                            && !TextUtils.equals(folder.getName(), CURRENT_BU_VERSION + "") //当前版本
                            && !TextUtils.equals(folder.getName(), moduleVersion + "")) { //更新版本
                        BPIFileUtil.deleteDir(folder);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "deleteOldPath failed " + e);
            }

        }
    }
}
