/*
 * Turns unpacked plugin archives into ISupport instances and keeps them in mSupportMap, keyed by
 * Config.getKey(plugin). autoLoadPlugin walks the installed plugins on a background thread: it
 * skips disabled ones, only unzips non-auto ones, and loads and tidies auto ones, then asks
 * PluginDownLoader for the plugin list. loadPlugin unzips if needed, loads the class named by
 * plugin.support through a DexClassLoader and tells the listener. On failure it reports, deletes
 * the version directory, removes the plugin from PluginConfigs and requests it again by id.
 * unZipPlugin and loadPlugin are synchronized on the instance.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.support.Config;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.support.ISupport;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginLoader {
    private static final String TAG = "PluginLoader";
    //已经加载的插件
    private ConcurrentHashMap<String, ISupport> mSupportMap = new ConcurrentHashMap<>();

    //插件监听
    private OnPluginLoadListener mPluginListener;

    /**
     * Created lazily by getInstance and cleared by releaseInstance.
     */
    private static PluginLoader sInstance;

    private PluginLoader() {

    }

    public static synchronized PluginLoader getInstance() {
        if (sInstance == null) {
            sInstance = new PluginLoader();
        }

        return sInstance;
    }

    public void setOnPluginLoadListener(OnPluginLoadListener pluginLoadListener) {
        mPluginListener = pluginLoadListener;
    }

    //自动加载插件
    public void autoLoadPlugin(final Context context, final Map<String, InstalledPlugin> pluginMap) {
        //插件全部在子线程里面加载
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs on an AsyncManager runnable, so callers do not block on unzipping or class
                // loading. After every plugin is handled, the cloud plugin list is requested.
                Iterator<InstalledPlugin> iterator = pluginMap.values().iterator();
                while (iterator.hasNext()) {
                    InstalledPlugin plugin = iterator.next();
                    if (plugin.disable) {
                        SinkLog.i(TAG, "autoLoadPlugin ignore," + plugin.pluginID + " disable");
                    } else if (plugin.auto != 1) {
                        SinkLog.i(TAG, "autoLoadPlugin ignore," + plugin.pluginID + "/" + plugin.auto);
                        //非auto的，只解压，不加载
                        unZipPlugin(context, plugin);//仅仅解压了插件
                    } else {
                        SinkLog.i(TAG, "autoLoadPlugin " + plugin.pluginID);
                        loadPlugin(context, plugin);//自动加载插件
                        // Runs after the load attempt, and removes files and older version
                        // directories from this plugin's directory.
                        clearPluginDir(plugin);//清理文件夹
                    }
                }

                //请求新插件
                PluginDownLoader.getInstance().requestSDKPlugin();
            }
        }, null);
    }

    //解压插件
    private synchronized String unZipPlugin(Context context, InstalledPlugin plugin) {
        // Returns the version directory when it already exists (without unzipping or checking its
        // contents) or when the unzip succeeds, and "" on failure. Paths starting with
        // "hpplay/dat/" are unpacked from assets. A failed unzip leaves the created directory
        // here; loadPlugin's failure path deletes it.
        String dir = PluginPath.getPluginVersionDir(plugin);
        boolean error = false;
        try {
            if (!new File(dir).exists()) {
                new File(dir).mkdirs();
                //assets目录下的插件
                if (plugin.path.startsWith("hpplay/dat/")) {
                    error = !BPIFileUtil.unZipAssetsFolder(context, plugin.path, dir);//解压了一次
                } else {
                    String path = BPIFileUtil.unzipFileToPath(plugin.path, dir);//解压了一次
                    error = TextUtils.isEmpty(path);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            error = true;
        }
        return error ? "" : dir;
    }

    /**
     * Returns true when the plugin is already loaded or loads now, and false for null input, an
     * empty support class name, or any failure.
     */
    public synchronized boolean loadPlugin(Context context, InstalledPlugin plugin) {
        if (plugin == null) {
            SinkLog.w(TAG, "load ignore, invalid input");
            return false;
        }

        if (TextUtils.isEmpty(plugin.support)) {
            SinkLog.w(TAG, "load ignore," + plugin.groupID + "/" + plugin.pluginID);
            return false;
        }

        //已经被加载过了
        ISupport support = mSupportMap.get(Config.getKey(plugin));
        if (support != null) {
            SinkLog.w(TAG, "load ignore, already loaded." + plugin.groupID + "/" + plugin.pluginID);
            return true;
        }

        //加载插件自身
        String dir = unZipPlugin(context, plugin);
        if (!TextUtils.isEmpty(dir)) {
            try {
                // The dex file is dir/dexName, the same directory is used for optimized output and
                // native libraries, and APIConstants.sClassLoader is the parent.
                DexClassLoader dexClassLoader = new DexClassLoader(ContextPath.jointPath(dir, plugin.dexName), dir, dir, APIConstants.sClassLoader);
                // 根据impl名来区分plugin的实现
                Class<?> implClass = dexClassLoader.loadClass(plugin.support);//加载plugin的接口
                // The class must implement ISupport and have a no-argument constructor that can be
                // called, or the exception sends it to the failure path.
                ISupport implClassObj = (ISupport) implClass.newInstance();//创建实例
                mSupportMap.put(Config.getKey(plugin), implClassObj);//增加到已经加载的列表里面
                if (mPluginListener != null) {
                    mPluginListener.onPluginLoaded(Config.getKey(plugin), implClassObj);//通知状态吧
                }
                SinkLog.i(TAG, "loadPlugin success:" + plugin.dexName + " / " + plugin.version);
                return true;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // The failure path reports -1/-1 to the listener, removes the unpacked files and the
        // PluginConfigs entry, and asks the cloud for this plugin again.
        SinkLog.i(TAG, "loadPlugin failed:" + plugin.dexName + " / " + plugin.version);
        if (mPluginListener != null) {
            mPluginListener.onPluginLoadFailed(Config.getKey(plugin), -1, -1);//上报异常
        }
        BPIFileUtil.deleteDir(new File(PluginPath.getPluginVersionDir(plugin)));
        PluginConfigs.getInstance().removePlugin(plugin);//移除此插件
        PluginDownLoader.getInstance().requestSDKPluginById(plugin);//重新请求此插件
        return false;
    }

    /**
     * Returns null for a key that has not been loaded.
     */
    public ISupport getSupport(String key) {
        //获取插件支持
        return mSupportMap.get(key);
    }

    //清理插件目录下除当前版本外的文件和文件夹
    public void clearPluginDir(InstalledPlugin plugin) {
        // Deletes every plain file in the plugin's group/pluginID directory and every subdirectory
        // whose absolute path is not exactly the current version directory string; errors are only
        // logged.
        try {
            String group = PluginPath.getPluginDir(plugin);
            String dir = PluginPath.getPluginVersionDir(plugin);
            File file = new File(group);
            File[] files = file.listFiles();
            if (files != null) {
                for (File f :
                        files) {
                    if (f.isFile()) {
                        f.delete();//文件直接删掉吧
                    } else if (!TextUtils.equals(f.getAbsolutePath(), dir)) {
                        BPIFileUtil.deleteDir(f);
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Only forgets the loaded instances; the listener stays set.
     */
    public void release() {
        mSupportMap.clear();
    }

    /**
     * Drops the singleton without clearing mSupportMap; call release first to empty it.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
