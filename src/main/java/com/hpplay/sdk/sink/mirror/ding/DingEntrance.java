/*
 * Drives the PLUGIN_MIRROR/DINGDING mirroring plugin. enterDingModel loads the plugin on a
 * background task and restarts the general cast server if the stored cast port is not the Ding
 * port. It then creates the MirrorSupport proxy through init and starts its server. The proxy
 * field is shared by all later calls, and most of them return or do nothing while it is null, so
 * init must run before startServer, startRender, stopRender or getCastCode have any effect. Server
 * events come back through mServerListener, which forwards them to an optional IDingServerCallback
 * and publishes a service report timed from the last startServer.
 */
package com.hpplay.sdk.sink.mirror.ding;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.mirror.IMirrorControl;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.support.mirror.MirrorSupport;
import com.hpplay.sdk.sink.support.plugin.InstalledPlugin;
import com.hpplay.sdk.sink.support.plugin.NewPluginManager;
import com.hpplay.sdk.sink.support.plugin.PluginPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.support.ISupport;

public class DingEntrance implements IMirrorControl {
    private static final String TAG = "DingEntrance";
    private static DingEntrance sInstance;
    private MirrorSupport mMirrorProxy;
    /**
     * Set to true once the plugin loads in enterDingModel and reset by quitDingModel. It is
     * static, so it can be read without the instance.
     */
    public static boolean isEnableDingModel = false;
    private IDingServerCallback mServerCallback = null;
    /**
     * Timestamp of the latest startServer, shared statically and read by dingServiceReport. It
     * stays 0 until startServer runs, so a report before then measures its duration from the
     * epoch.
     */
    private static long mStartTime = 0;

    private DingEntrance() {
    }

    public synchronized static DingEntrance getInstance() {
        if (sInstance == null) {
            sInstance = new DingEntrance();
        }
        return sInstance;
    }

    /**
     * Returns 0 at once because the loading runs asynchronously. The result says nothing about
     * success, which shows only through isEnableDingModel and the server callback.
     */
    public int enterDingModel(final Context context) {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = load(context);
                SinkLog.i(TAG, "load " + isSuccess + " ,onLoaded ");
                if (isSuccess) {
                    isEnableDingModel = true;
                    // Looked up before the port check so that init has a plugin path when no
                    // restart is needed.
                    InstalledPlugin installedPlugin = NewPluginManager.getInstance().getInstallPlugin("PLUGIN_MIRROR", "DINGDING");
                    // If the persisted cast port differs from Bridge.PORT_DING, the shared cast
                    // server is stopped and started again and the plugin is looked up and loaded a
                    // second time. If that reload fails, the task returns without calling init or
                    // startServer.
                    if (BuPreference.getCastPort() != Bridge.PORT_DING) {
                        ServerTaskManager.getInstance().stopServer();
                        ServerTaskManager.getInstance().startServer();
                        installedPlugin = NewPluginManager.getInstance().getInstallPlugin("PLUGIN_MIRROR", "DINGDING");
                        if (!load(context)) {
                            return;
                        }
                    }
                    init(context, PluginPath.getPluginVersionDir(installedPlugin));
                    startServer();
                }
            }
        }, null);
        return 0;
    }

    /**
     * Clears the flag, stops the Ding plugin server, then restarts the general cast server. The
     * proxy is not released, so a later enterDingModel reuses it, because init skips when
     * mMirrorProxy is already set.
     */
    public int quitDingModel() {
        SinkLog.i(TAG, "quitDingModel");
        isEnableDingModel = false;
        stopServer();
        ServerTaskManager.getInstance().stopServer();
        ServerTaskManager.getInstance().startServer();
        return 0;
    }

    @Override
    public synchronized boolean load(Context context) {
        ISupport iSupport = NewPluginManager.getInstance().getSupport("PLUGIN_MIRROR", "DINGDING");
        if (iSupport != null) {
            SinkLog.w(TAG, "load ignore 1...");
            return true;
        } else {
            InstalledPlugin installedPlugin = NewPluginManager.getInstance().getInstallPlugin("PLUGIN_MIRROR", "DINGDING");
            if (installedPlugin == null) {
                SinkLog.w(TAG, "load ignore 2...");
                return false;
            } else {
                SinkLog.w(TAG, "load ...");
                return NewPluginManager.getInstance().loadPlugin(installedPlugin);
            }
        }
    }

    @Override
    public void init(Context context, String path) {
        // Only the first call creates and initialises the proxy. Later calls are ignored, even
        // with a different path, until release sets it back to null. The listener is attached
        // before init is called, so any server event raised from init already has a receiver.
        if (mMirrorProxy == null) {
            mMirrorProxy = new MirrorSupport(context, "PLUGIN_MIRROR", "DINGDING");
            SinkLog.i(TAG, "init");
            mMirrorProxy.setServerListener(mServerListener);
            mMirrorProxy.init(context, path);
        }
    }

    @Override
    public void startServer(Object... objects) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startServer mMirrorProxy is null");
            return;
        }
        mStartTime = System.currentTimeMillis();
        mMirrorProxy.startServer(objects);

    }

    public void setServerCallback(IDingServerCallback callback) {
        mServerCallback = callback;
    }

    public String getCastCode() {
        // Empty string while no proxy exists.
        return mMirrorProxy == null ? "" : mMirrorProxy.getCastCode();
    }

    @Override
    public void startRender(Object mirrorPlayer, OutParameters projectInfo) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "startRender");
        mMirrorProxy.setMirrorPlayer(mirrorPlayer, projectInfo.mimeType);
        mMirrorProxy.startMirror(projectInfo.sessionID, projectInfo.mimeType);
    }

    @Override
    public void stopRender(String sessionID, int mimeType) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "stopRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "stopRender");
        mMirrorProxy.stopMirror(sessionID, mimeType);

    }

    @Override
    public void stopServer(Object... objects) {
        if (mMirrorProxy != null) {
            mMirrorProxy.stopServer(objects);
        }
    }

    @Override
    public long getFrameSize(int type) {
        // Returns 0 without a proxy, where YoumeEntrance returns -1.
        return mMirrorProxy == null ? 0 : mMirrorProxy.getNewFrameSize(type);
    }

    @Override
    public String getRoomID() {
        // Always null for this entrance.
        return null;
    }

    @Override
    public void release() {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "release");
            mMirrorProxy.release();
            // Nulling the proxy lets the next init create a fresh one.
            mMirrorProxy = null;
        }
    }

    /**
     * Bridges proxy events to the external callback, which may be null. A start is reported as
     * status "1" with code "0", and an error as status "0" with code "100106004". Stop events are
     * not reported.
     */
    private OnMirrorServerListener mServerListener = new OnMirrorServerListener() {
        @Override
        public void onServerStart() {
            if (mServerCallback != null) {
                mServerCallback.onServerStart();
            }
            dingServiceReport("1", "0");
        }

        @Override
        public void onServerError(int what) {
            if (mServerCallback != null) {
                mServerCallback.onServerError(what, -1, -1);
            }
            dingServiceReport("0", "100106004");
        }

        @Override
        public void onServerStop() {
            if (mServerCallback != null) {
                mServerCallback.onServerStop();
            }
        }
    };

    /**
     * Builds a service report with fixed st and sn values. The duration is the number of
     * milliseconds since mStartTime; for example, a start event 1500 ms after startServer gives
     * "1500".
     */
    private void dingServiceReport(String status, String errorCode) {
        BusinessDataBean businessDataBean = new BusinessDataBean();
        businessDataBean.st = "13501";
        businessDataBean.sn = "103";
        businessDataBean.status = status;
        businessDataBean.errorcode = errorCode;
        businessDataBean.duration = "" + (System.currentTimeMillis() - mStartTime);
        SinkDataReport.getInstance().publishServiceReport(businessDataBean);
    }

    /**
     * Drops the singleton reference without releasing the proxy, so call release first if the
     * plugin resources must be freed.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
