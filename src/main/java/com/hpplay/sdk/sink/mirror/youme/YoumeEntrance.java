/*
 * Drives the PLUGIN_MIRROR/YOUMI mirroring plugin, where casting works by logging into a room
 * described by a NetCastMirrorBean. init creates the MirrorSupport proxy and starts plugin
 * initialisation. The internal mServerListener then records the outcome in the isIniting and
 * isInitSuccess flags and passes each event to every listener added through setServerListener.
 * startServer unpacks the bean and calls login, which stores the room ID and starts the proxy
 * server, while stopServer logs out. The proxy, room ID and flags are shared state of the
 * singleton, and calls made before init leave the proxy null and do nothing.
 */
package com.hpplay.sdk.sink.mirror.youme;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.mirror.IMirrorControl;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.mirror.MirrorSupport;
import com.hpplay.sdk.sink.support.plugin.InstalledPlugin;
import com.hpplay.sdk.sink.support.plugin.NewPluginManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.support.ISupport;

import java.util.concurrent.CopyOnWriteArrayList;

public class YoumeEntrance implements IMirrorControl {
    private static final String TAG = "YoumeEntrance";
    private static YoumeEntrance sInstance;
    private MirrorSupport mMirrorProxy;
    private String mRoomID;
    /**
     * True from init until the plugin reports start, error or stop, or until release, and it
     * blocks repeated init calls in the meantime. It is read and written both in synchronized init
     * and in the unsynchronized listener callbacks.
     */
    private volatile boolean isIniting = false;
    private volatile boolean isInitSuccess = false;
    /**
     * Copy-on-write, so listeners can be added or removed while a callback loop iterates. Each
     * event goes to every listener in the order they were added, and a listener added twice is
     * called twice.
     */
    private CopyOnWriteArrayList<OnMirrorServerListener> mServerListenerList = new CopyOnWriteArrayList<>();
    private IRoomStatusListener mRoomStatusListener;

    private YoumeEntrance() {
    }

    public synchronized static YoumeEntrance getInstance() {
        if (sInstance == null) {
            sInstance = new YoumeEntrance();
        }
        return sInstance;
    }

    /**
     * Adds to the list rather than replacing an earlier listener.
     */
    public void setServerListener(OnMirrorServerListener listener) {
        mServerListenerList.add(listener);
        SinkLog.i(TAG, "setServerListener");
    }

    public void removeServerListener(OnMirrorServerListener listener) {
        if (mServerListenerList == null || mServerListenerList.size() < 1) {
            SinkLog.w(TAG, "removeServerListener,value is invalid");
            return;
        }
        mServerListenerList.remove(listener);
    }

    public void removeAllServerListener() {
        SinkLog.i(TAG, "removeAllServerListener");
        if (mServerListenerList == null) {
            return;
        }
        mServerListenerList.clear();
    }

    @Override
    public synchronized boolean load(Context context) {
        ISupport iSupport = NewPluginManager.getInstance().getSupport("PLUGIN_MIRROR", "YOUMI");
        if (iSupport != null) {
            return true;
        } else {
            InstalledPlugin installedPlugin = NewPluginManager.getInstance().getInstallPlugin("PLUGIN_MIRROR", "YOUMI");
            if (installedPlugin == null) {
                return false;
            } else {
                SinkLog.i(TAG, "loadPlugin ");
                return NewPluginManager.getInstance().loadPlugin(installedPlugin);
            }
        }
    }

    @Override
    public synchronized void init(Context context, String path) {
        // A pending init returns immediately. After a successful init, the call does not rebuild
        // the proxy but replays onServerStart through mServerListener, which clears isIniting and
        // notifies all listeners again. Otherwise a new proxy replaces any existing one and
        // initialisation starts, and isIniting stays true until the plugin calls back.
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        }
        SinkLog.w(TAG, "init,1");
        isIniting = true;
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (mServerListener != null) {
                mServerListener.onServerStart();
            }
        } else {
            SinkLog.w(TAG, "init,2");
            mMirrorProxy = new MirrorSupport(context, "PLUGIN_MIRROR", "YOUMI");
            mMirrorProxy.setServerListener(mServerListener);
            mMirrorProxy.setAuthSDKDomainType(BuUtils.getAuthSDKDomainType());
            mMirrorProxy.init(context, path);
        }
    }

    // userID is app id + "_" + uid
    public String createYimUserID(Context context) {
        // For example, app ID "a1" and uid "42" give "a1_42".
        return Session.getInstance().mAppId + "_" + Session.getInstance().getUid();
    }

    public void login(NetCastMirrorBean netCastMirrorBean) {
        // Needs a proxy from init and a non-empty room ID; otherwise nothing is stored or started.
        if (mMirrorProxy == null || netCastMirrorBean == null || TextUtils.isEmpty(netCastMirrorBean.roomid)) {
            SinkLog.w(TAG, "login,value is invalid");
            return;
        }
        mRoomID = netCastMirrorBean.roomid;
        // For non-meeting casts, the caller's bean has its userID overwritten with the generated
        // app and uid ID. Meeting casts keep the caller's userID.
        if (!netCastMirrorBean.isMeeting) {
            netCastMirrorBean.userID = createYimUserID(Utils.getApplication());
        }
        SinkLog.i(TAG, "login,roomID : " + netCastMirrorBean.roomid + " isMeeting: " + netCastMirrorBean.isMeeting + " userID："
                + netCastMirrorBean.userID + " sourceUserID:" + netCastMirrorBean.sourceUserID);
        // Null or empty user IDs become empty strings, so the plugin never receives null for them.
        mMirrorProxy.startServer(netCastMirrorBean.roomid, netCastMirrorBean.isMeeting,
                TextUtils.isEmpty(netCastMirrorBean.userID) ? "" : netCastMirrorBean.userID,
                TextUtils.isEmpty(netCastMirrorBean.sourceUserID) ? "" : netCastMirrorBean.sourceUserID);
        mMirrorProxy.setCastInfo(netCastMirrorBean.uri, netCastMirrorBean.suid, netCastMirrorBean.ms);
    }

    public void logout() {
        if (mMirrorProxy != null) {
            mMirrorProxy.stopServer();
        }
    }

    @Override
    public void startServer(Object... objects) {
        SinkLog.w(TAG, "startServer mMirrorProxy:" + mMirrorProxy + ", values:" + objects);
        if (mMirrorProxy == null || objects == null) {
            return;
        }
        // Only the first argument is examined, and only a NetCastMirrorBean there leads to login.
        if (objects[0] instanceof NetCastMirrorBean) {
            login((NetCastMirrorBean) objects[0]);
        }
    }

    @Override
    public void startRender(Object mirrorPlayer, OutParameters projectInfo) {
        if (mMirrorProxy == null) {
            return;
        }
        mMirrorProxy.setMirrorPlayer(mirrorPlayer, projectInfo.mimeType);
        mMirrorProxy.startMirror(projectInfo.sessionID, projectInfo.mimeType);
    }

    @Override
    public void stopRender(String sessionID, int mimeType) {
        if (mMirrorProxy != null) {
            mMirrorProxy.stopMirror(sessionID, mimeType);
        }
    }

    @Override
    public void stopServer(Object... objects) {
        // Arguments are ignored, and stopping the server is the same as logout.
        if (mMirrorProxy != null) {
            logout();
        }
    }

    @Override
    public long getFrameSize(int type) {
        // Returns -1 without a proxy, where DingEntrance returns 0.
        return mMirrorProxy == null ? -1 : mMirrorProxy.getNewFrameSize(type);
    }

    @Override
    public String getRoomID() {
        // Room ID from the last accepted login. It is null before any login and is not cleared by
        // logout or release.
        return mRoomID;
    }

    public boolean isYimMeeting() {
        if (mMirrorProxy != null) {
            // Only a Boolean answer to option 50001 counts; anything else, or a missing proxy,
            // yields false.
            Object object = mMirrorProxy.getOption(mMirrorProxy.createOption(50001));
            if (object != null && object instanceof Boolean) {
                return (boolean) object;
            }
        }
        return false;
    }

    public void pullUserStream(String userID) {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "pullUserStream,userID: " + userID);
            // No result comes back, and nothing is sent without a proxy.
            mMirrorProxy.performAction(mMirrorProxy.createAction(30001, userID));
        }
    }

    public void setRoomStatusListener(IRoomStatusListener iRoomStatusListener) {
        // Only stored here; other code reads it back through getRoomStatusListener.
        mRoomStatusListener = iRoomStatusListener;
    }

    public IRoomStatusListener getRoomStatusListener() {
        return mRoomStatusListener;
    }

    @Override
    public void release() {
        // Clears both flags so the next init builds a new proxy. The old proxy reference is kept,
        // whereas DingEntrance.release nulls it.
        if (mMirrorProxy != null) {
            isIniting = false;
            isInitSuccess = false;
            mMirrorProxy.release();
        }
    }

    /**
     * Every event clears isIniting. Only onServerStart marks success; error and stop both mark the
     * plugin uninitialised, so the next init recreates the proxy.
     */
    private OnMirrorServerListener mServerListener = new OnMirrorServerListener() {
        @Override
        public void onServerStart() {
            isIniting = false;
            isInitSuccess = true;
            for (OnMirrorServerListener ele : mServerListenerList) {
                ele.onServerStart();
            }
        }

        @Override
        public void onServerError(int what) {
            isIniting = false;
            isInitSuccess = false;
            for (OnMirrorServerListener ele : mServerListenerList) {
                ele.onServerError(what);
            }
        }

        @Override
        public void onServerStop() {
            isIniting = false;
            isInitSuccess = false;
            for (OnMirrorServerListener ele : mServerListenerList) {
                ele.onServerStop();
            }
        }
    };

    /**
     * Does not call release, and a later getInstance builds a fresh instance with no listeners and
     * cleared flags.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
