/*
 * Fetches the plugin list from the cloud and downloads, checks and unpacks plugin archives.
 * requestSDKPlugin and requestSDKPluginById post the same parameter map to the plugin list URL and
 * pass any parsed PluginInfoBean with data to PluginConfigs.syncPluginConfig. downloadPlugin
 * records each running file task in mDownloadMap under Config.getKey(plugin), so a second call for
 * the same key is ignored until onDownloadFinish removes it. A finished download is checked
 * against its MD5 and unzipped into the version directory on a background runnable, and may then
 * be loaded through NewPluginManager. release sets isReleased, which makes later calls return
 * early, and cancels the tracked tasks.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.Config;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.support.ISupport;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginDownLoader {
    private static final String TAG = "PluginDownLoader";
    //是否被销毁了
    private boolean isReleased = false;
    //关联任务列表
    private ConcurrentHashMap<String, AsyncTask> mDownloadMap = new ConcurrentHashMap<>();

    /**
     * Created lazily by getInstance; releaseInstance clears it so the next getInstance builds a
     * new downloader with isReleased false and an empty task map.
     */
    private static PluginDownLoader sInstance;

    private PluginDownLoader(){
        isReleased = false;
    }

    public static synchronized PluginDownLoader getInstance() {
        if (sInstance == null) {
            sInstance = new PluginDownLoader();
        }

        return sInstance;
    }

    /**
     * Query parameters shared by both list requests. The MAC is upper-cased without colons, and
     * "mem" is the available memory in MB from getAvailMemory, or -1 if that lookup throws.
     */
    private Map<String, String> getRequestSDKPluginParams() {
        Context context = Session.getInstance().mContext;
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "sdk");
        map.put("a", "getPluginInfoList");
        map.put("channelId", Session.getInstance().mAppId);
        map.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        map.put("sdkVersion", String.valueOf(Session.sBUVersion));
        map.put("corporation", Session.getInstance().getManufacturer());
        map.put("model", Session.getInstance().getModel());
        map.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        map.put("uid", Session.getInstance().getUid());
        map.put("mem", "" + getAvailMemory(context));

        return map;
    }

    /**
     * Skipped for the lecast build flavor and after release. A result type of 0 counts as success;
     * success and failure are both reported to SinkDataReport, while a response that does not
     * parse or has no data is only logged.
     */
    public void requestSDKPlugin() {
        if ("lecast".equals(BuildConfigSupport.getFLAVOR())) {
            return;
        }

        if (isReleased) {
            SinkLog.i(TAG, "requestSDKPlugin ignore");
            return;
        }

        SinkLog.i(TAG, "requestSDKPlugin");
        Map<String, String> map = getRequestSDKPluginParams();
        //http请求参数
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sPluginListUrl, Utils.getMapParams(map));
        //http结果监听
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            //http结果返回
            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                // Responses that arrive after release are dropped, so PluginConfigs is not changed
                // once the downloader is released.
                if (!isReleased) {
                    if (result.out.resultType == 0) {
                        //成功
                        SinkDataReport.getInstance().onGetPluginListSuccess();
                        SinkLog.debug(TAG, "requestSdkPlugin result: " + result.out.result);
                        PluginInfoBean pluginBean = JsonWrapper.fromJson(result.out.result, PluginInfoBean.class);
                        if (pluginBean != null && pluginBean.data != null) {
                            //下发的插件是有效的
                            PluginConfigs.getInstance().syncPluginConfig(pluginBean);
                        } else {
                            SinkLog.i(TAG, "pluginBean invalid");
                        }
                    } else {
                        //失败
                        SinkDataReport.getInstance().onGetPluginListFail();
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, listener);//开始执行了
    }

    /**
     * Same request as requestSDKPlugin with pluginId and pluginGroup added;
     * PluginLoader.loadPlugin calls it after a failed load. Unlike requestSDKPlugin it is not
     * blocked for the lecast flavor, and it shows a long toast when the request fails or the
     * response carries no usable data.
     */
    public void requestSDKPluginById(InstalledPlugin plugin) {
        if (isReleased) {
            SinkLog.i(TAG, "requestSDKPluginById ignore");
            return;
        }

        if (plugin == null || TextUtils.isEmpty(plugin.pluginID)) {
            SinkLog.i(TAG, "requestSDKPluginById ignore," + plugin);
            return;
        }

        SinkLog.i(TAG, "requestSDKPluginById");
        Map<String, String> map = getRequestSDKPluginParams();
        //单独指定请求
        map.put("pluginId", plugin.pluginID);
        map.put("pluginGroup", plugin.groupID);
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sPluginListUrl, Utils.getMapParams(map));
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {

            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                if (!isReleased) {
                    // Read here because both failure branches need a context for the toast.
                    Context context = Session.getInstance().mContext;
                    if (result.out.resultType == 0) {
                        SinkDataReport.getInstance().onGetPluginListSuccess();
                        SinkLog.debug(TAG, "requestSDKPluginById result: " + result.out.result);
                        PluginInfoBean pluginBean = JsonWrapper.fromJson(result.out.result, PluginInfoBean.class);
                        if (pluginBean != null && pluginBean.data != null) {
                            PluginConfigs.getInstance().syncPluginConfig(pluginBean);
                        } else {
                            SinkLog.i(TAG, "pluginBean invalid");
                            LeboToast.show(context, Resource.getString("KEY_plugin_is_not_support"), LeboToast.LENGTH_LONG);
                        }
                    } else {
                        SinkDataReport.getInstance().onGetPluginListFail();
                        LeboToast.show(context, Resource.getString("KEY_plugin_request_fail"), LeboToast.LENGTH_LONG);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, listener);//执行任务
    }

    /**
     * The plugin must not be null, since its pluginID is read before any check.
     */
    public void downloadPlugin(final InstalledPlugin plugin) {
          if (isReleased) {
              SinkLog.i(TAG, "downloadPlugin ignore");
              return;
          }

          // Plugins for which Config.getPluginImpl returns nothing for this id are never
          // downloaded.
          if (TextUtils.isEmpty(Config.getPluginImpl(plugin.pluginID))) {//当前平台是否支持
              SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginID + " ignore");
              return;
          }

          // Stops two downloads for the same key writing to the same archive path at once.
          if (mDownloadMap.containsKey(Config.getKey(plugin))) {//当前任务，已经执行过
              SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginID + " ignore, is downloading now");
              return;
          }

          // getPluginDownloadPath also creates the plugin directory; an old archive and the
          // ".cache" file beside it are deleted so the download starts from a fresh empty file.
          final String downloadPath = PluginPath.getPluginDownloadPath(plugin);
          if (new File(downloadPath).exists()) {
              new File(downloadPath).delete();//清理旧文件，重新下载
          }
          if (new File(downloadPath + ".cache").exists()) {
              new File(downloadPath + ".cache").delete();//清理缓存文件
          }

        // If the file cannot be created the error is only logged and the download is still
        // started.
        try {
            new File(downloadPath).createNewFile();//创建文件
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginID + " url:" + plugin.url + " " + downloadPath);
        // The archive is written to the same path that the MD5 check and unzip read later.
        AsyncFileParameter fileParameter = new AsyncFileParameter(plugin.url, downloadPath);
        //下载插件
        AsyncTask task = AsyncManager.getInstance().exeFileTask(fileParameter, new AsyncFileRequestListener() {
            @Override
            public void onDownloadUpdate(long transByte, long filebyte) {
                super.onDownloadUpdate(transByte, filebyte);
            }

            @Override
            public void onDownloadFinish(final AsyncFileParameter result) {
                // The entry is removed before the result is checked, so even a failed download
                // frees the key and downloadPlugin can be called again for it.
                try {
                    mDownloadMap.remove(Config.getKey(plugin));
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                // Only result type 8 is treated as a completed download here; any other type just
                // returns after the log.
                if (result.out.resultType != 8) {
                    SinkLog.w(TAG, "onDownloadFinish failed:" + result.out.resultType);
                    return;
                }
                SinkLog.i(TAG, "onDownloadFinish " + plugin.pluginID);
                //在子线程里面解压插件
                AsyncManager.getInstance().exeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // An empty expected MD5, an MD5 that could not be computed, or a mismatch
                        // (compared ignoring case) deletes the archive and stops.
                        try {
                            //下载后的MD5
                            String downMd5 = BPIFileUtil.getMd5ByFile(downloadPath);
                            if (TextUtils.isEmpty(plugin.md5) || TextUtils.isEmpty(downMd5)
                                    || !downMd5.equalsIgnoreCase(plugin.md5)) {
                                SinkLog.w(TAG, "checkDownloadPlugin,wrong md5"
                                        + ", downMd5:" + downMd5 + " / " + plugin.md5);
                                File file = new File(downloadPath);
                                file.delete();
                            } else {
                                // Success is reported once the MD5 matches, before the unzip is
                                // tried.
                                SinkDataReport.getInstance().onDownloadPluginSuccess(plugin.pluginID);
                                //解压插件
                                String dir = PluginPath.getPluginVersionDir(plugin);
                                // An existing version directory is taken as already unpacked, so
                                // nothing is unzipped or loaded. If the unzip returns an empty
                                // path, the new directory is deleted so a later download can
                                // unpack into it again.
                                if (!new File(dir).exists()) {//插件存放路径
                                    new File(dir).mkdirs();
                                    if (TextUtils.isEmpty(BPIFileUtil.unzipFileToPath(downloadPath, dir))) {//执行解压
                                        BPIFileUtil.deleteDir(new File(dir));
                                        return;
                                    }
                                    // After a good unzip, a plugin with auto equal to 1 that
                                    // NewPluginManager has not loaded yet is loaded; the
                                    // capability update runs whether or not auto is set.
                                    if (!isReleased) {
                                        ISupport support = NewPluginManager.getInstance().getSupport(plugin);//看下，支持不
                                        if (support == null && plugin.auto == 1) {//尚未加载且需自动加载
                                            SinkLog.i(TAG, "loadPlugin " + plugin.pluginID);
                                            NewPluginManager.getInstance().loadPlugin(plugin);//加载插件
                                        }
                                        PublicCastClient.getInstance().updateCapability();//同步一次
                                    }
                                } else {
                                    SinkLog.w(TAG, "unZip " + plugin.pluginID + " ignore, already exist");
                                }
                            }
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                }, null);
            }
        });
        // The task is registered under the same key that is checked at the start and removed in
        // onDownloadFinish.
        mDownloadMap.put(Config.getKey(plugin), task);
    }

    /**
     * Each tracked task is cancelled with interruption and removed. An exception on one task is
     * logged without stopping the others. The singleton stays set; releaseInstance clears it.
     */
    public void release() {
        isReleased = true;
        try {
            Iterator<AsyncTask> iterator = mDownloadMap.values().iterator();
            while (iterator.hasNext()) {
                try {
                    iterator.next().cancel(true);
                    iterator.remove();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * availMem is in bytes and is divided by 1024*1024 with integer division, e.g. 1,610,612,736
     * bytes gives 1536 MB. Any exception leaves the result at -1.
     */
    private long getAvailMemory(Context context) {
        long memMB = -1;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // 可用内存大小，单位MB
            SinkLog.i(TAG, "getAvailMemory:" + mi.availMem / (1024 * 1024));
            memMB = mi.availMem / (1024 * 1024);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return memMB;
    }

    /**
     * Drops the singleton without calling release, so tasks still in mDownloadMap are not
     * cancelled by this call.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
