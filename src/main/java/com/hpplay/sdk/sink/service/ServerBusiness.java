/*
 * Starts and stops the sink's background services that do not depend on a single cast command. It
 * runs a local HTTP server on a saved port, listens for manufacturer broadcasts about source
 * changes and volume, schedules upgrade timeout tasks, and polls for a device code before it
 * starts sonic and BLE publishing. Cloud cast events from PublicCastClient become OutParameters
 * and go to the Dispatcher given to setDispatcher, or become Youme mirror sessions. Remote control
 * commands are matched to sessions stored in Session.sourceMap. startDaemonBusiness and
 * stopDaemonBusiness form a pair, and the polling counter is static, so every instance shares it.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.DataReportShare;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.conference.ConferenceClient;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.publish.BLE;
import com.hpplay.sdk.sink.service.publish.P2PProxy;
import com.hpplay.sdk.sink.service.publish.SonicProxy;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.NewPluginManager;
import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.upgrade.Upgrade;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.VolumeControl;
import com.hpplay.sdk.sink.util.VolumeControlHisense;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.net.URLDecoder;
import java.util.Collection;
import java.util.Iterator;

/**
 * 与指令无关的服务端逻辑
 */

public class ServerBusiness {
    private final String TAG = "ServerBusiness";
    /**
     * Message code used only by the device code polling loop in mHandler.
     */
    private static final int WHAT_GET_DEVICE_CODE = 1;

    /**
     * Delay in milliseconds between two device code checks.
     */
    private final int SPACE_GET_DEVIC_CODE = 1000;
    /**
     * Retry limit for polling. With a 1000 ms delay, this allows about ten seconds of waiting
     * before publishing starts with whatever code is stored.
     */
    private final int GET_DEVICE_CODE_COUNT = 10;
    /**
     * Static, so it is shared by every instance. It is reset to 0 once polling ends, whether or
     * not a code was found.
     */
    private static int count = 0;
    private Context mContext;
    private LelinkHTTPD mLelinkHTTPD;
    private PinCodeCreator mCodeCreator;
    private Dispatcher mLight;
    private Session mSession;
    private AuthSDK mAuthSDK;
    private Switch mSwitch;
    /**
     * Uri of the last cast stopped by remote command 3. onReceiveMirrorCast ignores a mirror cast
     * whose uri equals it.
     */
    private String mStoppedMirrorUri = null;

    /**
     * Only stores the context and the session singleton; nothing starts until startDaemonBusiness
     * is called.
     */
    public ServerBusiness(Context context) {
        this.mContext = context;
        mSession = Session.getInstance();
    }

    public void startDaemonBusiness() {
        SinkLog.i(TAG, "startDaemonBusiness");
        // Each start gets a fresh auth session id, which is the current time in milliseconds as a
        // string.
        DataReportShare.getInstance().authSessionId = System.currentTimeMillis() + "";
        mAuthSDK = AuthSDK.getInstance();
        mSwitch = Switch.getInstance();
        // Both upgrade checks are scheduled 10 seconds out. The listeners below start an upgrade
        // only when the reported status is 1 or 3.
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_UPGRADE, 10 * 1000, mOnTimeOutListener);
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_IJKUPGRADE, 10 * 1000, mIjkOnTimeOutListener);
        // Tries the port saved by the previous start. The port actually bound is read back after
        // start and saved, so the next start asks for the same port again.
        int port = BuPreference.getRemotePort();
        try {
            mLelinkHTTPD = new LelinkHTTPD(mContext, port);
            // In general conference mode, the server is limited to the ports ConferenceClient
            // reports as allowed.
            if (Feature.CONFERENCE_GENERAL == Feature.getConferenceType()) {
                mLelinkHTTPD.setAllowedPorts(ConferenceClient.getAllowedPorts());
            }
            mLelinkHTTPD.start();
            port = mLelinkHTTPD.getMyServerSocket().getLocalPort();
            BuPreference.saveRemotePort(port);
            SinkLog.w(TAG, "startDaemonBusiness start LelinkHTTPD sucess " + port);
        } catch (Exception e) {
            mLelinkHTTPD = null;
            SinkLog.w(TAG, "startDaemonBusiness start LelinkHTTPD failed " + e);
        }
        // Drops sessions left over from an earlier run, so cloud commands cannot match stale
        // entries.
        mSession.sourceMap.clear();
        PublicCastClient imClient = PublicCastClient.getInstance();
        imClient.setOnReceivePublicCastListener(mPublicCastListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tcl.storage.source");
        intentFilter.addAction("com.hpplay.happyplay.aw.storage.source");
        intentFilter.addAction("com.avit.broadcast.screen.switch.replay");
        intentFilter.addAction("com.changhong.airplay.mirroring");
        // The volume reply action is registered only on Hisense devices, so the volume branch of
        // the receiver runs only there.
        if (Feature.isHisense()) {
            intentFilter.addAction("android.multiscreen.volumereply");
        }
        // Errors are caught as well as exceptions, so a failed registration never stops the
        // startup sequence.
        try {
            mContext.registerReceiver(mManufacturerReceiver, intentFilter);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
        readCacheConfig();
        if (Feature.isHisense()) {
            VolumeControlHisense.detectVolumeControl(mContext);
        }
        // Removes any pending poll before sending an immediate one, so repeated starts do not run
        // parallel polling chains.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_GET_DEVICE_CODE);
            mHandler.sendEmptyMessage(WHAT_GET_DEVICE_CODE);
        }
        P2PProxy.init();
        NewPluginManager.getInstance();
        ServiceUpdater.getInstance().updateServiceInfo();
    }

    /**
     * Runs on the main looper. Each message reads the stored device code and reschedules itself
     * until a code exists or the retry limit is reached. Example: if no code ever appears, count
     * goes from 0 up to 10 over ten delayed messages, and the eleventh check calls
     * startDeviceService with the empty code, which then returns without publishing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_GET_DEVICE_CODE:
                    String deviceCode = BuPreference.getDeviceCode();
                    if (count < GET_DEVICE_CODE_COUNT && TextUtils.isEmpty(deviceCode)) {
                        mHandler.sendEmptyMessageDelayed(WHAT_GET_DEVICE_CODE, SPACE_GET_DEVIC_CODE);
                        count++;
                    } else {
                        SinkLog.i(TAG, "get deviceCode:" + deviceCode);
                        startDeviceService(deviceCode);
                        count = 0;
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Cancels any pending poll first, so a late message cannot publish a second time. An empty
     * code stops here. Sonic publishing always starts, while BLE publish and browse start only
     * when their feature checks return exactly 1.
     */
    private void startDeviceService(String deviceCode) {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_GET_DEVICE_CODE);
        }
        if (TextUtils.isEmpty(deviceCode)) {
            SinkLog.w(TAG, "startDeviceService ignore,invalid deviceCode");
            return;
        }
        SonicProxy.startPublish(deviceCode);
        if (1 == Feature.isPublishBlueToothEnable(mContext)) {
            BLE.getInstance().startPublish(mContext, deviceCode);
        }
        if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
            BLE.getInstance().startBrowser(mContext);
        }
    }

    private void readCacheConfig() {
        // Refreshes cached feature flags before the Hisense volume detection that follows in
        // startDaemonBusiness.
        Feature.updateConfigResetPlayerByAPI();
        Feature.updateCHFeature();
    }

    public void createPinCode() {
        // Does nothing until the server has started and is authorised. The pin code is then built
        // for the port stored in Session.
        if (!CreateUtils.isServerStartAndAuth()) {
            SinkLog.i(TAG, "createPinCode ignore");
            return;
        }
        mCodeCreator = PinCodeCreator.getInstance();
        if (mCodeCreator != null) {
            mCodeCreator.createPinCode(mContext, mSession.serverPort);
        }
    }

    public void stopDaemonBusiness() {
        SinkLog.i(TAG, "stopDaemonBusiness");
        // Tears down roughly in reverse of startDaemonBusiness. The receiver unregister is wrapped
        // because it throws if registration failed or already ran.
        SinkDataReport.getInstance().logout();
        ExternalPlayerControl.getInstance().release();
        try {
            mContext.unregisterReceiver(mManufacturerReceiver);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        VideoCacheUtils.getInstance().release(mContext);
        ImageProxy.with(mContext).clearCache();
        SonicProxy.stopPublish();
        if (1 == Feature.isPublishBlueToothEnable(mContext)) {
            BLE.getInstance().stopPublish();
        }
        if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
            BLE.getInstance().stopBrowser();
        }
        // Set to null after stopping, so a second stop call skips the server.
        if (mLelinkHTTPD != null) {
            mLelinkHTTPD.stop();
            mLelinkHTTPD = null;
        }
        // Cancels a polling chain still waiting for the device code, so publishing cannot start
        // after shutdown.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_GET_DEVICE_CODE);
        }
        ServiceUpdater.getInstance().updateServiceInfo();
    }

    /**
     * Receives events pushed by the cloud cast client and turns each into a local cast, mirror or
     * control action.
     */
    private PublicCastClient.OnReceivePublicCastListener mPublicCastListener = new PublicCastClient.OnReceivePublicCastListener() {

        @Override
        public void onReceiveConnect(NetCastUserBean userBean) {
            SinkLog.i(TAG, "onReceiveConnect userBean: " + userBean);
        }

        @Override
        public void onReceiveUrlCast(NetCastUrlBean urlBean) {
            // URL casts are dropped without any message while no dispatcher has been set.
            if (mLight != null) {
                OutParameters playInfo = new OutParameters();
                playInfo.protocol = Bridge.PROTOCOL_NET_CAST;
                playInfo.castType = OutParameters.CAST_TYPE_URL;
                playInfo.mimeType = urlBean.convertMimeType();
                playInfo.sessionID = urlBean.sid;
                playInfo.sourceSDKVersion = urlBean.sdkv;
                try {
                    // The URL arrives encoded and is decoded as UTF-8. If decoding fails, the
                    // original string is kept and still played.
                    String newurl = URLDecoder.decode(urlBean.url, "utf-8");
                    urlBean.url = newurl;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                playInfo.url = urlBean.url;
                playInfo.dramaID = urlBean.playid;
                playInfo.urls = urlBean.playlist;
                // The time limit comes from a static field of NetCastUrlBean, not from this bean.
                playInfo.limitTime = NetCastUrlBean.limitTime;
                if (urlBean.header != null) {
                    playInfo.header = urlBean.header.getBytes();
                }
                playInfo.urlID = urlBean.uri;
                // The sender's channel and source id come from the user bean registered under the
                // same uid. For an unknown uid they stay unset, but sourceUid is still copied.
                NetCastUserBean userBean = PublicCastClient.getInstance().getUserBeanByUid(urlBean.suid);
                SinkLog.i(TAG, "onReceiveUrlCast new out:" + System.identityHashCode(playInfo) + " userBean: " + userBean);
                if (userBean != null) {
                    playInfo.sourceChannel = userBean.sc;
                    playInfo.sourceID = userBean.sdid;
                }
                playInfo.sourceUid = urlBean.suid;
                playInfo.sourceDeviceType = Utils.getDeviceType(urlBean.app_id);
                // An empty or non-numeric position leaves playInfo.position at its default and the
                // cast still starts.
                if (!TextUtils.isEmpty(urlBean.pos)) {
                    try {
                        playInfo.position = Integer.parseInt(urlBean.pos);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                mLight.startCast(playInfo);
            }
        }

        @Override
        public void onReceiveMirrorCast(NetCastMirrorBean mirrorBean) {
            // Mirror casts run only when Youme is supported and the bean carries a non-empty room
            // id.
            if (!BuFeature.isSupportYoume()) {
                SinkLog.i(TAG, "onReceiveMirrorCast ignore, yim nonsupport");
                return;
            }
            if (mirrorBean == null || TextUtils.isEmpty(mirrorBean.roomid)) {
                return;
            }
            SinkLog.i(TAG, "onReceiveMirrorCast roodId: " + mirrorBean.roomid);
            NetCastUserBean userBean = PublicCastClient.getInstance().getUserBeanByUid(mirrorBean.suid);
            // For an unknown sender, a minimal user bean with just uid and sid is built so the
            // preempt info below still gets a uid.
            if (userBean == null) {
                SinkLog.i(TAG, "onReceiveMirrorCast has no valid userBean，create a default one");
                userBean = new NetCastUserBean();
                userBean.suid = mirrorBean.suid;
                userBean.sid = mirrorBean.sid;
            }
            int sourceDeviceType = Utils.getDeviceType(userBean.app_id);
            InputPreemptBean info = new InputPreemptBean(100, sourceDeviceType);
            info.mac = userBean.mac;
            info.addUid(userBean.suid);
            info.name = userBean.sname;
            // TextUtils.equals treats two nulls as equal, so while no cast has been stopped, a
            // mirror bean with a null uri also hits this return.
            if (TextUtils.equals(mirrorBean.uri, mStoppedMirrorUri)) {
                SinkLog.w(TAG, "onCastPass ignore, cast already stopped");
                return;
            }
            OutParameters currentPlayInfo = UILife.getInstance().getCurrentPlayerInfo();
            // If a Youme session is playing, its render is stopped unless multichannel is
            // supported and the new room id equals the current one. In either case the new mirror
            // server starts afterwards.
            if (currentPlayInfo != null && currentPlayInfo.protocol == Bridge.PROTOCOL_NET_YIM) {
                String oldRoomId = YoumeEntrance.getInstance().getRoomID();
                OutParameters playInfo = UILife.getInstance().getCurrentPlayerInfo();
                if (playInfo == null
                        || playInfo.protocol != Bridge.PROTOCOL_NET_YIM
                        || !MultiChannel.isSupportMultiChannel()
                        || !TextUtils.equals(mirrorBean.roomid, oldRoomId)) {
                    YoumeEntrance.getInstance().stopRender(currentPlayInfo.sessionID, currentPlayInfo.mimeType);
                }
            }
            YoumeEntrance.getInstance().startServer(mirrorBean);
        }

        @Override
        public void onReceiveCommend(NetCastCommandBean commandBean) {
            // An empty st passes isDigitsOnly, but it then fails the parse below and the method
            // returns.
            if (commandBean == null || !TextUtils.isDigitsOnly(commandBean.st)) {
                return;
            }
            OutParameters playInfo = null;
            // Picks the first session whose sessionID equals the command's sid. If the command has
            // no uri, the sid alone is enough; otherwise urlID must match too. Example: sid "a"
            // with uri "u2" skips a session ("a","u1") and takes ("a","u2").
            Collection<OutParameters> currentOutParameters = mSession.sourceMap.values();
            Iterator<OutParameters> iterator = currentOutParameters.iterator();
            while (iterator.hasNext()) {
                OutParameters outParameters = iterator.next();
                if (TextUtils.equals(commandBean.sid, outParameters.sessionID)) {
                    if (TextUtils.isEmpty(commandBean.uri)) {
                        playInfo = outParameters;
                        break;
                    } else {
                        if (TextUtils.equals(commandBean.uri, outParameters.urlID)) {
                            playInfo = outParameters;
                            break;
                        }
                    }
                }
            }
            if (playInfo == null) {
                SinkLog.i(TAG, "onReceiveCommend can not get playInfo");
                return;
            }
            // A missing dispatcher is only logged. Volume and drama commands below do not use it
            // and still run.
            Dispatcher dispatcher = BridgeContext.getInstance().activeControl.getDispatcher();
            if (dispatcher == null) {
                SinkLog.i(TAG, "onReceiveCommend dispatcher is null");
            }
            int st;
            try {
                st = Integer.parseInt(commandBean.st);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }

            // st: 1 play, 2 pause, 3 stop, 4 seek, 5 set volume, 6/7 volume up/down,
            // 8-10 drama play/next/previous, 11 select audio track
            switch (st) {
                case 1:
                    if (dispatcher != null) {
                        dispatcher.handlePlayControl(playInfo);
                    }
                    break;
                case 2:
                    if (dispatcher != null) {
                        dispatcher.handlePauseControl(playInfo);
                    }
                    break;
                case 3:
                    // The uri is recorded even when no dispatcher exists, so a later mirror cast
                    // for this uri is ignored.
                    mStoppedMirrorUri = commandBean.uri;        //record stopped uri
                    if (dispatcher != null) {
                        playInfo.stopReason = Bridge.STOP_REASON_NORMAL;
                        dispatcher.handleStopControl(playInfo);
                    }
                    // The UI is told about the stop separately, through the dispatcher set with
                    // setDispatcher.
                    if (mLight != null) {
                        mLight.notifyUIControlStopByKey(playInfo);
                    }
                    break;
                case 4:
                    if (dispatcher != null) {
                        try {
                            // The seek is sent only if seekto parses. On failure, break skips
                            // handleSeekControl, although playInfo is left unchanged.
                            playInfo.position = Integer.parseInt(commandBean.seekto);
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                            break;
                        }
                        dispatcher.handleSeekControl(playInfo);
                    }
                    break;
                case 5:
                    try {
                        // A non-numeric vt is logged and the volume is left as it is.
                        int vt = Integer.parseInt(commandBean.vt);
                        VolumeControl.getInstance().setVolume(vt);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    break;
                case 6:
                    VolumeControl.getInstance().raiseVolume();
                    break;
                case 7:
                    VolumeControl.getInstance().lowerVolume();
                    break;
                case 8:
                    // Drama commands work from DramaUtil's own playlist state, not from the
                    // playInfo matched above.
                    OutParameters out = DramaUtil.getNewPlayInfoByDramaID(commandBean.dramaid);
                    DramaUtil.play(out);
                    break;
                case 9:
                    OutParameters out1 = DramaUtil.getNextPlayInfo();
                    DramaUtil.play(out1);
                    break;
                case 10:
                    OutParameters out2 = DramaUtil.getPrePlayInfo();
                    DramaUtil.play(out2);
                    break;
                case 11:
                    if (dispatcher != null) {
                        // The track index is written into the shared session object before the
                        // dispatcher reads it.
                        playInfo.audiotrackIndex = commandBean.trackIndex;
                        dispatcher.handleAudiotrackSelect(playInfo);
                    }
                    break;
            }
        }
    };

    /**
     * Handles manufacturer broadcasts. Source-change actions end or confirm the last cast, and the
     * Hisense reply syncs the volume.
     */
    private BroadcastReceiver mManufacturerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SinkLog.i(TAG, "mManufacturerReceiver action: " + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.tcl.storage.source")
                    || action.equals("com.hpplay.happyplay.aw.storage.source")
                    || action.equals("com.avit.broadcast.screen.switch.replay")
                    || action.equals("com.changhong.airplay.mirroring")) {
                // The source-change actions all act on the dispatcher's last played item and need
                // a dispatcher set through setDispatcher.
                OutParameters playInfo = mLight.getLastPlayInfo();
                int status = 0;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A missing bundle or STATUS extra gives 0, which is handled like any status
                    // other than -1.
                    status = bundle.getInt("STATUS", 0);
                }
                SinkLog.i(TAG, "receiver status = " + status);
                if (playInfo != null) {
                    // Status -1 marks the last session as dying before stopping it, then cancels
                    // its timeout task, which is keyed by sessionID. Any other status completes
                    // that task.
                    if (status == -1) {
                        BridgeContext.getInstance().dyingSessions.put(playInfo.getKey(), playInfo);
                        BridgeContext.getInstance().activeControl.stop(playInfo.getKey(), true);
                        TimeOutCheckUtil.getInstance().cancelTask(playInfo.sessionID);
                    } else {
                        TimeOutCheckUtil.getInstance().completeTask(playInfo.sessionID);
                    }
                } else {
                    SinkLog.w(TAG, "receive source change, but there has no valid playInfo");
                }
            } else if (action.equals("android.multiscreen.volumereply")) {
                // Receiving this reply switches volume handling to the Hisense path before the
                // values are checked.
                VolumeControl.modifyVolumeByHisense();
                int directory = intent.getIntExtra("directory", -1);
                SinkLog.i(TAG, "this device can modify volume by hisense, directory:" + directory);
                int volume = intent.getIntExtra("volume", -1);
                int maxVolume = intent.getIntExtra("maxVolume", -1);
                // Both extras default to -1, so the volume is applied only when the broadcast
                // carries both values.
                if (volume != -1 && maxVolume != -1) {
                    VolumeControlHisense.updateVolume(maxVolume, volume);
                    // With no latest session, the volume is stored in VolumeControlHisense and
                    // only logged. Otherwise the active control for that session's key is updated
                    // as well.
                    if (BridgeContext.getInstance().latestSession == null) {
                        SinkLog.w(TAG, "sync volume by hisense, volume:" + volume + "/" + maxVolume);
                    } else {
                        BridgeContext.getInstance().activeControl.updateVolume(BridgeContext.getInstance().latestSession.getKey(), maxVolume, volume);
                    }
                } else {
                    SinkLog.w(TAG, "invalid volume:" + volume + " max:" + maxVolume);
                }
            }
        }
    };

    /**
     * Runs the app upgrade when the timeout reports status 1 or 3. Other statuses do nothing.
     */
    private TimeOutCheckUtil.OnTimeOutListener mOnTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeOut(String name, int status) {
            switch (status) {
                case 1:
                case 3:
                    Upgrade upgrade = new Upgrade(mContext);
                    upgrade.upgrade();
                    break;
            }
        }
    };

    /**
     * Same rule as the app upgrade listener, but it runs the Ijk player upgrade task scheduled
     * under ID_IJKUPGRADE.
     */
    private TimeOutCheckUtil.OnTimeOutListener mIjkOnTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeOut(String name, int status) {
            switch (status) {
                case 1:
                case 3:
                    IjkUpgrade ijkUpgrade = new IjkUpgrade(mContext);
                    ijkUpgrade.upgrade();
                    break;
            }
        }
    };

    /**
     * Supplies the dispatcher that URL casts, stop notifications and the source-change handling
     * use. Until it is called, URL casts are dropped.
     */
    public void setDispatcher(Dispatcher dispatcher) {
        mLight = dispatcher;
    }
}
