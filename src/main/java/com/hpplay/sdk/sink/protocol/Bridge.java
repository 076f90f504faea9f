/*
 * Bridges the Java sink layer and a native casting library. It assembles start-up parameters,
 * forwards playback and control calls to native methods, and receives library events through
 * notify() and notifyPassThroughData(). Events are posted to a main-looper Handler whose callback
 * updates the shared Session and hands work to the Dispatcher, ServerTaskManager and other
 * singletons. Outgoing calls resolve a session key to an OutParameters record and route by
 * protocol, sending network-cast sessions to PublicCastClient. Session.mServerState moves from
 * STARTING (startServer) to STARTED (WHAT_SERVER_STARTED) to STOPPING (stopServer) to IDLE
 * (WHAT_SERVER_STOPED). setDispatcher must be called before stopServer, notify or any handled
 * control event, since those use mDispatcher without a null check.
 */
package com.hpplay.sdk.sink.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.AsyncRunnableListener;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.UnusualMirrorStrategy;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.BusinessConfig;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.feature.CastReadyBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.jsonwrapper.LeboJSONArray;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.pass.Creator;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.Pass;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.PCEventBean;
import com.hpplay.sdk.sink.pass.bean.RemoteControlEventBean;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.reversecontrol.ReverseController;
import com.hpplay.sdk.sink.service.LelinkLoader;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MacTask;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.MediaAssetsParser;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.PortManager;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements IActiveControl so players can report state back to the native side. The constructor
 * registers this instance as BridgeContext.activeControl, and the static helpers below
 * (getPlayerStatus, isLocalUserDenied) reach mHandler and the Dispatcher through that field, so a
 * Bridge must exist before they are called.
 */
public class Bridge implements IActiveControl {
    private static final String TAG = "Bridge";
    private static final String DEFAULT_DRAMA_ID = "0";

    /**
     * Media type codes compared against OutParameters.mimeType, for example MIMETYPE_VIDEO in
     * stopMirrorAudio and the forced-mirror stop, and MIMETYPE_PHOTO in the stop-type decision in
     * stop().
     */
    public static final int MIMETYPE_UNKNOWN = 0;
    public static final int MIMETYPE_AUDIO = 101;
    public static final int MIMETYPE_VIDEO = 102;
    public static final int MIMETYPE_PHOTO = 103;
    public static final int MIMETYPE_SLIDE = 104;
    public static final int MIMETYPE_FOLDER = 105;

    public static final int WHAT_UNKNOWN = -1;

    /**
     * Event codes carried in OutParameters.what. notify() copies the code into Message.what, so
     * each value here is a possible case in mCallback.handleMessage; an unlisted code reaches the
     * default branch and is only logged.
     */
    public static final int WHAT_CONTROL_PLAYED = 101;
    public static final int WHAT_CONTROL_PAUSED = 102;
    public static final int WHAT_CONTROL_STOPPED = 103;
    public static final int WHAT_CONTROL_SEEKTO = 104;
    public static final int WHAT_CONTROL_GETDURATION = 105;
    public static final int WHAT_CONTROL_GETCURRENTPOSITION = 106;
    public static final int WHAT_CONTROL_SETVOLUME = 107;
    public static final int WHAT_CONTROL_SELECTAUDIOTRACK = 108;

    public static final int WHAT_EVENT_REPORT = 301;
    public static final int WHAT_MEDIA_ASSETS = 302;
    public static final int WHAT_LELINK_FP_ALBUM_URL = 303;

    /**
     * Playlist control codes. Each is acted on only when Feature.isPlayListEnable() is true;
     * otherwise the handler breaks without effect.
     */
    public static final int WHAT_CONTROL_CLEARLIST = 601;
    public static final int WHAT_CONTROL_PLAYPREV = 602;
    public static final int WHAT_CONTROL_PLAYNEXT = 603;
    public static final int WHAT_CONTROL_ASSIGN = 604;
    public static final int WHAT_CONTROL_APPENDLIST = 605;

    /**
     * Server lifecycle and cast events. WHAT_SERVER_STARTED and WHAT_SERVER_STOPED are the only
     * places that set Session.mServerState to SERVER_STARTED and SERVER_IDLE.
     */
    public static final int WHAT_SERVER_STARTED = 201;
    public static final int WHAT_SERVER_STOPED = 202;
    public static final int WHAT_SERVER_CAST = 203;
    public static final int WHAT_SERVER_ERROR = 204;
    public static final int WHAT_SERVER_INFO = 205;
    public static final int WHAT_PORT_ERROR = 206;
    public static final int WHAT_DLNA_DEC = 207;

    public static final int WHAT_AUTHCODE_START = 500;//随机码开始显示
    public static final int WHAT_AUTHCODE_STOP = 501;//随机码结束显示

    public static final int WHAT_CONNECT_REPORT = 400;
    public static final int WHAT_DISCONNECT_REPORT = 401;

    /**
     * Codes from 10000 up are produced on the Java side by notifyPassThroughData,
     * isLocalUserDenied, stopServer and the connector-stopped branch, and are examined by
     * processBusiness before the OutParameters dispatch.
     */
    public static final int WHAT_PASS_THROUGH = 10000;
    public static final int WHAT_TIP_BLACK_USER = 10001;
    public static final int WHAT_TOAST = 10002;
    public static final int WHAT_STOP_CAST_TIMEOUT = 10003;
    public static final int WHAT_TIP_TEMP_RESTRICT = 10004;//临时限制

    /**
     * @name 输出类型，cast类型
     */
    public static final int CASTTYPE_URL = 1;
    /**
     * CASTTYPE_MIRROR together with PROTOCOL_LELINK selects the special photo rule in stop(), and
     * stopMirrorAudio only acts on mirror records.
     */
    public static final int CASTTYPE_MIRROR = 2;

    /**
     * @name 音频类型
     */
    public static final int AUDIO_ALAC = 1;
    public static final int AUDIO_AAC_ELD = 2;

    /**
     * @name 鉴权错误返回码
     */
    public static final int CAST_OCCUPIED = 453;
    /**
     * checkCastReady returns only CAST_OCCUPIED, CAST_BADREQUEST_UNSTARNDARD or CAST_READY,
     * whatever other value the registered callback answers.
     */
    public static final int CAST_BADREQUEST_UNSTARNDARD = 10000;

    /**
     * @name 允许投送参数
     */
    public static final int CAST_READY = 200;


    /**
     * @name 服务器状态
     */
    public static final int SERVER_IDLE = 0;
    /**
     * Values of Session.mServerState. changeDeviceName, changeAuthMode and changeTeleControlPort
     * only act in SERVER_STARTED and return -1 in every other state.
     */
    public static final int SERVER_STARTING = 1;
    public static final int SERVER_STARTED = 2;
    public static final int SERVER_STOPPING = 3;

    /**
     * @name 投屏端口模式
     */
    public static final int PORT_DING = 52245;
    /**
     * assembleInParameters picks one of these for mIn.port or a positive stored port. PORT_RANDOM
     * and PORT_PIN are mode markers passed to the native library rather than real port numbers.
     */
    public static final int PORT_RANDOM = 0;
    public static final int PORT_PIN = -1;

    /**
     * @name 设备名称（NetworkService名称/AirPlay名称）最大长度
     */
    public static final int DEVICE_NAME_MAX_LEN = 48;

    /**
     * @name 设备类型
     */
    public static final int DEVICE_ANDROID = 100;
    /**
     * Source platform codes. sendPCEventMessage only sends for DEVICE_PC sources, and
     * isLocalUserDenied passes the platform from mSourceDeviceInfoMap or DEVICE_UNKNOWN when the
     * source is not known.
     */
    public static final int DEVICE_IOS = 101;
    public static final int DEVICE_MAC = 102;
    public static final int DEVICE_PC = 103;
    public static final int DEVICE_H5 = 104;
    public static final int DEVICE_WINPHONE = 105;
    public static final int DEVICE_LINUX = 106;
    public static final int DEVICE_UNKNOWN = 200;

    /**
     * @name 投屏协议类型
     */
    public static final int PROTOCOL_UNKNOWN = 1;
    public static final int PROTOCOL_LELINK_FP = 2;
    public static final int PROTOCOL_LELINK = 3;
    public static final int PROTOCOL_AIRPARROT = 4;
    public static final int PROTOCOL_DLNA = 5;
    public static final int PROTOCOL_LELINK2 = 6;
    public static final int PROTOCOL_ANDLINK = 7;

    /**
     * @name 其他投屏来源协议
     */
    public static final int PROTOCOL_DMP = 101;
    /**
     * Sources outside the native stack: PROTOCOL_NET_CAST is routed to PublicCastClient, while
     * PROTOCOL_NET_YIM, PROTOCOL_NET_DING and PROTOCOL_USB are skipped by most forwarding methods
     * because their render or record entry points are stopped directly in stop() and
     * stopMirrorAudio.
     */
    public static final int PROTOCOL_USB = 102;
    public static final int PROTOCOL_NET_YIM = 103;
    public static final int PROTOCOL_NET_CAST = 100;
    public static final int PROTOCOL_NET_DING = 104;

    /**
     * @name 探测类型
     */
    public static final int TYPE_INSIDE = 0x01;
    public static final int TYPE_OUTSIDE = 0x02;
    public static final int TYPE_IGNORE = 0x03;
    public static final int TYPE_BILI_VIDEO = 0x04;

    /**
     * @name Jump，Seek的播放状态
     */
    public static final int JUMP_SEEK = 0;
    public static final int JUMP_SWITCH_PLAYER = 1;

    /**
     * @name 播放器播放状态
     */
    public static final int PLAYER_STATUS_IDLE = 0;
    public static final int PLAYER_STATUS_ALIVE = 1;

    /**
     * @name 播放状态STOP标志信息
     */
    public static final int STOP_SOCKET = 0x02;
    /**
     * Stop types passed to _stop. Per the stop() javadoc, STOP_REMOTE_PLAYER stops the player only
     * and STOP_ALL also drops the connection; forceStopAll maps the last stop reason onto
     * STOP_REMOTE_CONTROLLER_FORCE_STOP, STOP_USER_EXIT or STOP_SERVER.
     */
    public static final int STOP_REMOTE_CONTROLLER_FORCE_STOP = 3;
    public static final int STOP_REMOTE_PLAYER = 0x01;
    public static final int STOP_ALL = 0;
    public static final int STOP_USER_EXIT = 4;
    public static final int STOP_SERVER = 0x05;

    /**
     * @name 发布信息类型
     */
    public static final int PUBLISH_INFO_LELINKFP = 0;
    /**
     * Argument to _getPublishInfo. On WHAT_SERVER_STARTED each non-empty result is saved to its
     * own preference, and the PUBLISH_INFO_LELINK text also supplies Session.mirrorPort.
     */
    public static final int PUBLISH_INFO_RAOP = 1;
    public static final int PUBLISH_INFO_LELINK = 2;

    /**
     * @name Stop的reason
     */
    public static final int STOP_REASON_NORMAL = 1;
    /**
     * Values of OutParameters.stopReason. The WHAT_CONTROL_STOPPED case calls forceStopAll for
     * FORCE_CLOSE_ALL and FORCE_CLOSE_MIRROR; the other values go straight to the Dispatcher.
     */
    public static final int STOP_REASON_TIMEOUT = 2;
    public static final int STOP_REASON_ERROR = 3;
    public static final int STOP_REASON_FORCE_CLOSE_ALL = 100;   //强制关闭闪退等导致的异常停止
    public static final int STOP_REASON_FORCE_CLOSE_MIRROR = 101;
    public static final int STOP_REASON_FORCE_CLOSE_AUDIO = 102;
    public static final int STOP_REASON_FORCE_CLOSE_VIDEO = 103;
    public static final int STOP_REASON_FORCE_CLOSE_PHOTO = 104;

    /**
     * @name 内核信息类型
     */
    public static final int INFO_TYPE_VERSION = 0;
    /**
     * Argument to _getLelinkSoInfo; soInfoCheck asks for INFO_TYPE_VERSION.
     */
    public static final int INFO_TYPE_COMMITID = 1;

    /**
     * @name 鉴权模式
     */
    public static final int AUTH_MODE_FREE = 0;
    /**
     * Values of mIn.authMode. Only AUTH_MODE_FIXED makes assembleInParameters load a stored
     * password; every other mode sends a null authPwd.
     */
    public static final int AUTH_MODE_FIXED = 1;
    public static final int AUTH_MODE_RANDOM = 2;

    /**
     * @name 权限模式
     */
    public static final int PERMISSION_MODE_FREE = 0;
    public static final int PERMISSION_MODE_PRESN = 1;
    public static final int PERMISSION_MODE_SN = 2;
    public static final int PERMISSION_MODE_IP = 3;

    /**
     * @name 停止上报类型
     */
    public static final String STOP_ON_COMPLETE = "0";
    /**
     * Reason strings sent to PublicCastClient.sendStop. realComplete also maps
     * STOP_ON_PLAY_LIST_COMPLETE to _complete type 1 and every other reason to type 0.
     */
    public static final String STOP_ON_REAL_STOP = "1";
    public static final String STOP_ON_PLAY_LIST_COMPLETE = "2";

    /**
     * @name 抢占模式
     */
    public static final int PREEMPT_MODE_FREE = 0;
    public static final int PREEMPT_MODE_RESTRICTED = 1;

    /**
     * @name 音量控制
     */
    public static final int VOLUME_LOWER = -10000;
    public static final int VOLUME_RAISE = 10000;
    public static final int VOLUME_SET_MUTE = -1000;
    public static final int VOLUME_RESUME_MUTE = 1000;


    /**
     * Delay in milliseconds before WHAT_STOP_CAST_TIMEOUT fires after stopServer(true). The
     * constructor replaces the 45-second default with the socket wait timeout preference times
     * 1000, and because the field is static every instance uses the last value written.
     */
    public static int DELAY_STOP_CAST = 45 * 1000;

    private Session mSession;
    private VolumeControl mVolumeControl;
    private BridgeContext mBridgeContext;
    /**
     * Static so that the static helpers such as isLocalUserDenied and the handler callback can use
     * it; each constructor call overwrites it.
     */
    private static Context mContext;
    /**
     * Bound to the main looper, so mCallback always runs on the main thread whatever thread calls
     * notify(), notifyPassThroughData() or the static helpers that post here.
     */
    public Handler mHandler;
    /**
     * Counts setCurrentPosition calls so only every fifth one is logged; setDuration resets it to
     * zero for each new media.
     */
    private int mPositionCount = 0;

    /**
     * Supplies the random digits of the fallback MAC built in assembleInParameters.
     */
    private SecureRandom mRandom;
    private ServerTaskManager mServerTaskManager;

    /**
     * Parameter block sent to _initServer. assembleInParameters refills it in place and the
     * change* and set* methods update single fields, so values not reassigned there, such as a
     * name from setDeviceName, carry over between starts.
     */
    private InParameters mIn;

    /**
     * Set through setDispatcher and null until then.
     */
    private Dispatcher mDispatcher;

    /**
     * Wires the singletons this class relies on and registers itself in BridgeContext before
     * anything else can use it.
     */
    public Bridge(Context c) {
        mSession = Session.getInstance();
        mRandom = new SecureRandom();
        mContext = c;
        mVolumeControl = VolumeControl.getInstance();
        mHandler = new Handler(Looper.getMainLooper(), mCallback);

        mBridgeContext = BridgeContext.getInstance();
        mBridgeContext.activeControl = this;

        mIn = new InParameters();
        // Slot 0 of BridgeContext.ins is the main server's entry and is filled only when empty, so
        // a later Bridge leaves an earlier InParameters there. findServiceID also returns 0 when
        // nothing matches, so unmatched events are treated as the main server's.
        if (mBridgeContext.ins.get(0) == null) {
            mBridgeContext.ins.put(0, mIn);
        }

        mServerTaskManager = ServerTaskManager.getInstance();

        // Converts the preference from seconds to milliseconds, for example a stored 30 gives a
        // delay of 30000.
        DELAY_STOP_CAST = BuPreference.getSockWaitTimeOut() * 1000;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;
    }

    /**
     * Fills mIn from preferences, feature switches and device state; startServer runs it on an
     * AsyncManager worker. It overwrites the shared object field by field, so anything not
     * reassigned here keeps its previous value.
     */
    private InParameters assembleInParameters() {
        SinkLog.i(TAG, "assembleInParameters");
        mIn.mac = MacUtil.getUniqueMac(mContext);
        mIn.packageName = mContext.getPackageName();

        // mIn.mac 可能为空，再获取一次，仍为空则使用随机值
        if (TextUtils.isEmpty(mIn.mac)) {
            mIn.mac = MacUtil.getUniqueMac(mContext);
            if (TextUtils.isEmpty(mIn.mac)) {
                // nextInt(9) yields a digit from 0 to 8, so the fallback ends with two such random
                // digits separated by a colon.
                mIn.mac = "00:00:00:00:00" + mRandom.nextInt(9) + ":" + mRandom.nextInt(9);
            }
        }

        // The raw MAC is the device id only for dongle builds of the app; otherwise createDeviceId
        // mixes the MAC with the package name. A did type of 4 then overrides either result with
        // the eth0 interface MAC.
        if (Feature.isLeBoDongle() && ConfigControl.IS_LEBO_APP) {
            mIn.deviceId = mIn.mac;
        } else {
            mIn.deviceId = createDeviceId(mIn.mac, mIn.packageName);
        }

        if (4 == BuPreference.getDidType()) {
            mIn.deviceId = MacUtil.getMacByInterface("eth0");
        }

        mIn.ip = Session.getInstance().getIPAddress(mContext);
        mIn.regType = "_leboremote._tcp.";
        mIn.dlna = Switch.getInstance().isDLNAEnable() ? 1 : 0;
        mIn.lelinkfp = Switch.getInstance().isLelinkFpEnable() ? 1 : 0;

        // A non-empty deviceName already in mIn, for example from setDeviceName or
        // changeDeviceName, wins over the stored preference; dlnaName falls back to deviceName
        // when no alias is stored.
        if (TextUtils.isEmpty(mIn.deviceName)) {
            mIn.deviceName = BuPreference.getDeviceName();
        }
        mIn.dlnaName = BuPreference.getDlnaName();
        if (TextUtils.isEmpty(mIn.dlnaName)) {
            SinkLog.i(TAG, "assembleInParameters none alias name use device name: " + mIn.deviceName);
            mIn.dlnaName = mIn.deviceName;
        }
        // Both names are cut to DEVICE_NAME_MAX_LEN through Utils.limitAndReplaceString, and each
        // is reassigned only when the limited form differs from the current one.
        String limitedDeviceName = Utils.limitAndReplaceString(mIn.deviceName, DEVICE_NAME_MAX_LEN);
        String limitedDlnaName = Utils.limitAndReplaceString(mIn.dlnaName, DEVICE_NAME_MAX_LEN);
        if (!limitedDeviceName.equals(mIn.deviceName)) {
            mIn.deviceName = limitedDeviceName;
        }
        if (!limitedDlnaName.equals(mIn.dlnaName)) {
            mIn.dlnaName = limitedDlnaName;
        }

        mIn.fps = BuPreference.getMaxFps();

        // A stored resolution is accepted only as exactly two positive values. Otherwise the
        // previous mIn size is kept, and if that is not positive either, for example on the first
        // start, 1920x1080 is used.
        int[] res = BuPreference.getMirrorResolution(mContext);
        if (res.length == 2 && res[0] > 0 && res[1] > 0) {
            mIn.width = res[0];
            mIn.height = res[1];
        }
        if (mIn.width <= 0 || mIn.height <= 0) {
            mIn.width = 1920;
            mIn.height = 1080;
        }
        mIn.broadcastTimeout = Feature.sendAdvertisementsTimeout();
        if (Switch.getInstance().isBroadcastSearchEnable()) {
            mIn.broadcastState = 1;
        } else {
            mIn.broadcastState = 0;
        }
        // For one manufacturer string the DLNA manufacturer flag is set when BusinessConfig
        // enables it; the same switch also controls dlnaUPC below.
        if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if (BusinessConfig.getInstance().getDlnaMiEnable() != 0) {
                mIn.dlnaManufacturer = 1;
            }
        }
        // The stored DLNA config JSON overrides company, company URL, device name, device URL and
        // description one field at a time and only for non-empty values, so a partial config
        // leaves the other fields as they were; a config that fails to parse changes nothing.
        String config = mSession.getDlnaConfig();
        if (!TextUtils.isEmpty(config)) {
            AuthSDKBean.DataEntity.DlnaConfigEntity dlnaConfigEntity = JsonWrapper.fromJson(config, AuthSDKBean.DataEntity.DlnaConfigEntity.class);
            if (dlnaConfigEntity != null) {
                if (!TextUtils.isEmpty(dlnaConfigEntity.cmp)) {
                    mIn.dlnaCompany = dlnaConfigEntity.cmp;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.cmp_url)) {
                    mIn.dlnaCompanyURL = dlnaConfigEntity.cmp_url;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv)) {
                    mIn.dlnaDeviceName = dlnaConfigEntity.dv;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv_url)) {
                    mIn.dlnaDeviceURL = dlnaConfigEntity.dv_url;
                }
                if (!TextUtils.isEmpty(dlnaConfigEntity.dv_dec)) {
                    mIn.dlnaDeviceDescribe = dlnaConfigEntity.dv_dec;
                }
            }
        }
        mIn.dlnaUUID = BuPreference.getDlnaUUID(mContext);
        mIn.dlnaLelinkSwitch = Switch.getInstance().getDlnaLelinkSwitch();
        // authPwd is nulled for every non-fixed mode, so a password loaded by an earlier
        // fixed-mode start is not sent again.
        mIn.authMode = BuPreference.getAuthMode();
        if (mIn.authMode == AUTH_MODE_FIXED) {
            mIn.authPwd = BuPreference.getAuthPwd();
        } else {
            mIn.authPwd = null;
        }
        int mode = BuPreference.getPermissionMode();
        // Outside free SDK mode and permission mode 4, happyplay.dat is synced with its backup
        // first, then the permission fields are filled. mIn.mac is replaced by the permission DID
        // here, after deviceId was already derived, so deviceId still reflects the MAC read above.
        if (!Feature.isSdkFree() && mode != 4) {
            checkHpplayDat();
            String happyplayDatPath = ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat");
            SinkLog.i(TAG, "path:" + happyplayDatPath);
            SinkLog.i(TAG, "mAppId:" + mSession.mAppId);
            int type = BuPreference.getDidType();
            String sn = BuPreference.getPermissionSN();
            SinkLog.i(TAG, "mode:" + mode);
            SinkLog.i(TAG, "type:" + type);
            SinkLog.i(TAG, "SN:" + sn);
            SinkLog.i(TAG, "backPath:" + BuPreference.getBackPath());
            mIn.permissionMode = mode;
            mIn.permissionDid = BuPreference.getPerssionDid();
            // A stored permission DID takes priority; MacUtil derives one from the did type only
            // when none is stored.
            if (TextUtils.isEmpty(mIn.permissionDid)) {
                mIn.permissionDid = MacUtil.getPermissionDid(mContext, type);
            }
            mIn.permissionPreSN = sn;
            mIn.mac = MacUtil.getPermissionDid(mContext, type);
        }

        if ((mSession.getCustomSetting()) != null) {
            mIn.broadcastDirection = 1;
            SinkLog.i(TAG, "broadcastDirection");
        }
        if (BusinessConfig.getInstance().getDlnaMiEnable() != 0) {
            mIn.dlnaUPC = BuPreference.getUPCInfo();
        }
        // An exception from the config file check is swallowed and leaves desPath at its previous
        // value.
        try {
            if (BusinessConfig.getInstance().isDlnaConfigFileValid()) {
                mIn.desPath = BusinessConfig.getInstance().getDlnaConfigPath();
            }
        } catch (Exception e) {

        }
        mIn.uid = "" + mSession.getUid();
        mIn.netCastVer = "2.0";
        mIn.channel = "LEBO-APK-" + BuildConfig.sAPKChannel + "-60044-" + BuildConfig.sBUVersion;
        mIn.appInfo = BuPreference.getAppInfo();
        mIn.mdnsEnable = BuPreference.getMdnsEnable();

        // Port rules in order: Ding mode or a stored PORT_DING wins, then a non-zero pin mode
        // gives PORT_PIN, then a positive stored port, then PORT_RANDOM. For example pin mode 0
        // with stored port 0 gives PORT_RANDOM, and pin mode 0 with stored port 8000 gives 8000.
        int pin_mode = BuPreference.getPinMode();
        if (DingEntrance.isEnableDingModel || BuPreference.getCastPort() == PORT_DING) {
            mIn.port = PORT_DING;
        } else {
            if (pin_mode != 0) {
                mIn.port = PORT_PIN;
            } else {
                int port = BuPreference.getCastPort();
                if (port > 0) {
                    mIn.port = port;
                } else {
                    mIn.port = PORT_RANDOM;
                }
            }
        }

        mIn.serverPorts = PortManager.getInstance().getBasePorts();

        mIn.domain = DeviceUtils.getDomain(mContext);
        mIn.videoFrameType = BuPreference.getVideoFrameType();
        mIn.buildType = BuildConfigSupport.getBuildType();
        mIn.appKey = mSession.mAppId;
        mIn.sockWaitTimeOut = BuPreference.getSockWaitTimeOut();
        mIn.teleControlPort = BuPreference.getTeleControlPort();
        mIn.logBaseState = Utils.getBaseLogPrintSwitch();
        mIn.mirrorSyncType = Feature.getMirrorAudioVideoSync();
        mIn.lelinkfp2 = BuPreference.getLelinkFP2();
        // tunnels is 3 when multi-channel is supported and 0 otherwise.
        mIn.tunnels = MultiChannel.isSupportMultiChannel() ? 3 : 0;

        SinkLog.i(TAG, "mIn: " + mIn.toString());
        return mIn;
    }


    /**
     * Compares the version reported by the native library with a fixed expected string. An empty
     * or different value yields false, including the empty string getLelinkSoInfo returns when the
     * library is not loaded or throws.
     */
    public boolean soInfoCheck() {
        boolean result = false;
        String version = getLelinkSoInfo(INFO_TYPE_VERSION);
        if (!TextUtils.isEmpty(version) && TextUtils.equals(version, "90012.003")) {
            result = true;
        } else {
            SinkLog.e(TAG, "soInfoCheck liblelink.so mismatch \n version:" + version + " / " + "90012.003");
            result = false;
        }
        return result;
    }

    /**
     * 描述：开启乐播服务，参数在异步线程中组装
     *
     * @return 0 已提交启动任务，-1 so 未加载
     */
    public int startServer() {
        // Returns 0 as soon as the task is queued, so a missing local IP is only logged by the
        // listener and never reported to the caller; progress is visible through
        // Session.mServerState and the WHAT_SERVER_* events.
        int rc;
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "startServer ignore so load failed");
            return -1;
        }

        AsyncRunnableListener listener = new AsyncRunnableListener() {
            @Override
            public void onRunResult(int result) {
                // mIn.ip comes from Session.getIPAddress in assembleInParameters. Without it
                // neither native init nor start is called and mServerState stays unchanged.
                if (!TextUtils.isEmpty(mIn.ip)) {
                    SinkLog.i(TAG, "startServer state: " + mSession.mServerState);
                    // _initServer hands the parameters to the library before _startServer runs;
                    // the state becomes SERVER_STARTING after both calls and SERVER_STARTED only
                    // when the handler receives WHAT_SERVER_STARTED.
                    Bridge.this._initServer(mIn);
                    Bridge.this._startServer();
                    mSession.mServerState = SERVER_STARTING;
                } else {
                    SinkLog.w(TAG, "startServer failed: can not get local ip");
                }
            }
        };

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on the AsyncManager worker before the listener, so the listener works with
                // the refreshed mIn.
                mIn = assembleInParameters();
            }
        };

        AsyncManager.getInstance().exeRunnable(task, listener);
        rc = 0;
        return rc;
    }

    /**
     * 描述：发布服务
     *
     * @return 0 成功，-1 失败
     */
    public int publishService(int id, PublishParameter info) {
        // Builds a separate InParameters for an extra service and stores it under id in
        // BridgeContext.ins; findServiceID later maps events with this name and registration type
        // back to id. A null info returns -1 without registering anything.
        int rc;
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "publishService ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "publishService");
        if (info == null) {
            SinkLog.i(TAG, "ignore publish: " + info);
            return -1;
        }

        InParameters in = new InParameters();
        in.deviceName = Utils.limitAndReplaceString(info.serviceName, DEVICE_NAME_MAX_LEN);
        in.regType = info.regType;
        in.domain = info.domain;
        in.host = info.host;
        in.port = info.port;

        String[] txtKeys = null;
        String[] txtValues = null;
        Map<String, String> t = info.txtRecord; /* might be null */
        // Keys and values are copied from the same entry at the same index, e.g. {a=1, b=2} gives
        // keys [a, b] and values [1, 2] in map iteration order; a null record leaves both arrays
        // null.
        if (t != null) {
            txtKeys = new String[t.size()];
            txtValues = new String[t.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : t.entrySet()) {
                txtKeys[i] = entry.getKey();
                txtValues[i] = entry.getValue();
                i++;
            }
        }
        in.txtKeys = txtKeys;
        in.txtValues = txtValues;
        mBridgeContext.ins.put(id, in);
        _publishService(in);
        rc = 0;

        return rc;
    }

    /**
     * 描述：改变设备名称
     *
     * @return 0 成功，-1 失败
     */
    public int changeDeviceName(String name) throws IllegalStateException {
        int rc;
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "changeDeviceName ignore so load failed");
            return -1;
        }

        SinkLog.i(TAG, "changeDeviceName");
        // The length-limited name is stored in mIn even when the server is not started, so a
        // rejected change is still used by the next start.
        mIn.deviceName = Utils.limitAndReplaceString(name, DEVICE_NAME_MAX_LEN);
        if (SERVER_STARTED == Session.getInstance().mServerState) {
            _changeDeviceName(mIn.deviceName);
            // Moving back to SERVER_STARTING makes further change* calls return -1 until the
            // handler sees WHAT_SERVER_STARTED again.
            Session.getInstance().mServerState = SERVER_STARTING;
            rc = 0;
        } else {
            SinkLog.w(TAG, "changeDeviceName illegal state: " + Session.getInstance().mServerState);
            rc = -1;
        }
        return rc;
    }

    /**
     * 描述：改变鉴权方式
     *
     * @return 0 成功，-1 失败
     */
    public int changeAuthMode(int mode, String pwd) {
        int rc;
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "changeAuthMode ignore so load failed");
            return -1;
        }

        if (SERVER_STARTED == Session.getInstance().mServerState) {
            // Mode and password reach mIn only while the server runs; when rejected they are
            // dropped, and the next start reads both from preferences.
            mIn.authMode = mode;
            mIn.authPwd = pwd;
            _changeAuthMode(mIn.authMode, mIn.authPwd);
            rc = 0;
        } else {
            SinkLog.w(TAG, "changeDeviceName illegal state: " + Session.getInstance().mServerState);
            rc = -1;
        }
        return rc;
    }

    /**
     * 描述：改变遥控端口
     *
     * @return 0 成功，-1 失败
     */
    public int changeTeleControlPort(int seport) {
        int rc;
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "changeTeleControlPort ignore so load failed");
            return -1;
        }

        if (SERVER_STARTED == Session.getInstance().mServerState) {
            // The port is applied only while the server runs; otherwise mIn keeps its old value
            // and the next start reloads it from preferences.
            mIn.teleControlPort = seport;
            _changeTeleControlPort(mIn.teleControlPort);
            rc = 0;
        } else {
            SinkLog.w(TAG, "changeTeleControlPort illegal state: " + Session.getInstance().mServerState);
            rc = -1;
        }
        return rc;
    }

    /**
     * 描述：改变发布设备名称，此方法不刷新内核
     */
    public void setDeviceName(String deviceName) {
        // Only stores the raw name, without length limit or native call. It survives the next
        // assembleInParameters because the preference name is read only when deviceName is empty,
        // and it is truncated there.
        mIn.deviceName = deviceName;
    }

    /**
     * 描述：改变最大帧率，0 时使用 30
     *
     * @return 0 成功，-1 失败
     */
    public int setMaxFps(int fps) {
        int rc;
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "setMaxFps ignore so load failed");
            return -1;
        }

        // setMaxFps(0) sends 30 and setMaxFps(60) sends 60; no other value is altered.
        if (fps == 0) {
            fps = 30;
        }
        mIn.fps = fps;
        _setMaxFps(mIn.fps);
        rc = 0;
        return rc;
    }

    /**
     * 描述：改变分辨率
     */
    public void setResolution(int width, int height) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "setResolution ignore so load failed");
            return;
        }

        // No server-state check: the size reaches the library at once and stays in mIn, though the
        // next assembleInParameters replaces it with a valid stored resolution.
        mIn.width = width;
        mIn.height = height;
        _setResolution(mIn.width, mIn.height);
    }

    public int stopServer() {
        return stopServer(false);
    }

    /**
     * 描述：停止乐播服务
     *
     * @param keepHeartCall false:手动停止
     *                      true:界面存在时延迟 DELAY_STOP_CAST 后提示网络异常并停止播放
     * @return 0 成功，-1 so 未加载
     */
    public int stopServer(boolean keepHeartCall) {
        int rc;
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "stopServer ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "stopServer keepPush: " + keepHeartCall);
        // The timeout is armed only when a UI entry exists. removeMessages first keeps at most one
        // pending timeout, and a WHAT_SERVER_CAST accepted before it fires cancels it.
        if (keepHeartCall && (UILife.getInstance().getUIEntry() != null)) {
            mHandler.removeMessages(WHAT_STOP_CAST_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(WHAT_STOP_CAST_TIMEOUT, DELAY_STOP_CAST);
        }
        // Players and UI are told to stop before the native server stops. ins is then emptied,
        // dropping the slot-0 entry too, and the state stays SERVER_STOPPING until
        // WHAT_SERVER_STOPED sets SERVER_IDLE.
        mDispatcher.notifyAllReverseControlsStop(keepHeartCall);
        mDispatcher.notifyAllUIControlsStop(keepHeartCall);
        mDispatcher.notifyStopServer();
        _stopServer();
        mBridgeContext.ins.clear();
        ReverseController.getInstance().release();
        mSession.mServerState = SERVER_STOPPING;
        rc = 0;
        return rc;
    }


    /**
     * 被动加载播放
     */
    public void load(String sessionID) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "load ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "load key: " + sessionID);
        // Resolves the caller's key to a record; with no record the key is reduced by
        // OutParameters.covertSessionID and passed on as is.
        OutParameters out = getOutParameter(sessionID);
        String sessionSimple;
        if (out != null) {
            sessionSimple = out.sessionID;
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }
        if (mBridgeContext != null) {
            SinkLog.i(TAG, "load sessionID: " + sessionSimple);
            // An Error thrown by the native call is caught and logged so a failed load does not
            // reach the caller.
            try {
                _load(sessionSimple);
            } catch (Error error) {
                SinkLog.w(TAG, "load by sessionID failed, " + error);
            }
        }
    }

    /**
     * 描述：启动播放器
     */
    @Override
    public void start(String sessionID) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "start ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "start key: " + sessionID);
        OutParameters out = getOutParameter(sessionID);
        String sessionSimple;
        String dramaId = DEFAULT_DRAMA_ID;
        // Network-cast sessions are started through PublicCastClient, and USB, Ding and Youme
        // sources return with no native call. Every other protocol reaches _start with the
        // record's drama id, or DEFAULT_DRAMA_ID when there is no record or the id is empty.
        if (out != null) {
            sessionSimple = out.sessionID;
            dramaId = out.dramaID;
            if (out.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().sendStart(sessionSimple);
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }

        if (TextUtils.isEmpty(dramaId)) {
            dramaId = DEFAULT_DRAMA_ID;
        }
        if (mBridgeContext != null) {
            _start(sessionSimple, dramaId);
        }
    }

    /**
     * 描述：暂停相应乐播启动的播放器
     */
    @Override
    public void pause(String sessionID) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "pause ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "pause key: " + sessionID);
        OutParameters out = getOutParameter(sessionID);
        String dramaId = DEFAULT_DRAMA_ID;
        String sessionSimple;
        // Uses the same routing as start(): network cast pauses through PublicCastClient, external
        // sources are skipped, and the rest reach _pause with a non-empty drama id.
        if (out != null) {
            sessionSimple = out.sessionID;
            dramaId = out.dramaID;
            if (out.protocol == PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().sendPause(sessionSimple);
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }
        if (TextUtils.isEmpty(dramaId)) {
            dramaId = DEFAULT_DRAMA_ID;
        }
        if (mBridgeContext != null) {
            _pause(sessionSimple, dramaId);
        }
    }

    /**
     * 强制停止所有 dying session，停止类型由最近一次停止原因决定
     */
    private void forceStopAll() {
        // Maps StatusDispatcher's last stop reason onto a native stop type: 102 gives
        // STOP_REMOTE_CONTROLLER_FORCE_STOP, 103 gives STOP_USER_EXIT, 104 gives STOP_SERVER, and
        // any other value keeps STOP_ALL.
        if (mBridgeContext != null && mBridgeContext.dyingSessions != null) {
            int reason = STOP_ALL;
            StatusDispatcher statusDispatcher = StatusDispatcher.getInstance();
            if (statusDispatcher != null) {
                int realReason = statusDispatcher.getLastStopReason();
                if (realReason == 102) {
                    reason = STOP_REMOTE_CONTROLLER_FORCE_STOP;
                } else if (realReason == 103) {
                    reason = STOP_USER_EXIT;
                } else if (realReason == 104) {
                    reason = STOP_SERVER;
                }
            }
            SinkLog.i(TAG, "forceStopAll:" + reason);
            // Every dying session is stopped with the same type. The map key is reduced with
            // covertSessionID for the native call, play info is removed only when the record has a
            // key, and UnusualMirrorStrategy is told about each stop.
            for (Map.Entry<String, OutParameters> entry : mBridgeContext.dyingSessions.entrySet()) {
                SinkLog.i(TAG, "forceStopAll stop session: " + entry.getKey());
                String session = OutParameters.covertSessionID(entry.getKey());
                OutParameters out = entry.getValue();
                if (out != null && !TextUtils.isEmpty(out.getKey())) {
                    CreateUtils.removePlayInfo(out);
                }
                stopNative(entry.getValue(), session, reason);
                UnusualMirrorStrategy.getInstance().stopCast(out, reason);
            }
        } else {
            SinkLog.w(TAG, "forceStopAll something wrong");
        }
    }

    /**
     * 描述：停止相应乐播启动的播放器
     *
     * @param forceStopConnect false only stop player, true will stop player and connect
     */
    @Override
    public void stop(String sessionID, boolean forceStopConnect) {
        // Three exclusive modes: multiple-playback looks up the record in MultipleDispatcher,
        // pop-mirror uses PopBusinessEntity's single record, and otherwise the full session logic
        // below runs. In the first two, forceStopConnect picks STOP_ALL and otherwise
        // STOP_REMOTE_PLAYER; no record means nothing is stopped.
        if (BuFeature.isMultipleEnable()) {
            OutParameters info = MultipleDispatcher.getInstance().getPlayInfo(sessionID);
            if (info != null) {
                if (forceStopConnect) {
                    stopNative(info, info.sessionID, STOP_ALL);
                } else {
                    stopNative(info, info.sessionID, STOP_REMOTE_PLAYER);
                }
            }
        } else if (Feature.isPopMirrorEnable()) {
            OutParameters info = PopBusinessEntity.getInstance().getPlayInfo();
            if (info == null) {
                SinkLog.w(TAG, "stop playInfo is null");
            } else {
                if (forceStopConnect) {
                    stopNative(info, info.sessionID, STOP_ALL);
                } else {
                    stopNative(info, info.sessionID, STOP_REMOTE_PLAYER);
                }
            }
        } else {
            SinkLog.i(TAG, "stop key: " + sessionID + " force: " + forceStopConnect);
            OutParameters info = getOutParameter(sessionID);
            String sessionSimple = OutParameters.covertSessionID(sessionID);
            // stopType starts as STOP_ALL and can only be lowered in the dying-session branch
            // below.
            int stopType = STOP_ALL;
            if (info != null) {
                // PreemptProcessor is told about the stop before protocol routing, so it sees
                // every stop that has a known record.
                PreemptProcessor.getInstance(mContext).handleStop(info);
                sessionSimple = info.sessionID;
                // Non-native protocols end here: network cast sends STOP_ON_REAL_STOP, while USB,
                // Youme and Ding stop their own render or record and also stop the companion audio
                // through stopMirrorAudio.
                if (info.protocol == PROTOCOL_NET_CAST) {
                    SinkLog.w(TAG, "net cast stop");
                    PublicCastClient.getInstance().sendStop(sessionSimple, info.urlID, STOP_ON_REAL_STOP);
                    CreateUtils.removePlayInfo(info);
                    return;
                } else if (info.protocol == PROTOCOL_USB) {
                    SinkLog.w(TAG, "stop usb cast");
                    UsbEntrance usbEntrance = UsbEntrance.getInstance();
                    if (usbEntrance != null) {
                        usbEntrance.stopRecord(info.sessionID, info.mimeType);
                    }
                    CreateUtils.removePlayInfo(info);
                    stopMirrorAudio(info);
                    return;
                } else if (info.protocol == PROTOCOL_NET_YIM) {
                    YoumeEntrance youmeEntrance = YoumeEntrance.getInstance();
                    youmeEntrance.stopRender(info.sessionID, info.mimeType);
                    CreateUtils.removePlayInfo(info);
                    stopMirrorAudio(info);
                    return;
                } else if (info.protocol == PROTOCOL_NET_DING) {
                    DingEntrance dingEntrance = DingEntrance.getInstance();
                    dingEntrance.stopRender(info.sessionID, info.mimeType);
                    CreateUtils.removePlayInfo(info);
                    stopMirrorAudio(info);
                    return;
                }
            } else {
                SinkLog.i(TAG, "stop find playInfo failed");
            }
            // The dying-session logic needs a non-empty sessionID; when any condition fails the
            // method only logs.
            if (mBridgeContext != null && mBridgeContext.dyingSessions != null && !TextUtils.isEmpty(sessionID)) {
                if (!forceStopConnect) {
                    OutParameters out = null;
                    SinkLog.i(TAG, "dying sessions: " + mBridgeContext.dyingSessions.entrySet().size());
                    // Finds the dying session whose key equals the caller's key and removes its
                    // play info; no match means the session was already stopped and nothing more
                    // is done.
                    for (Map.Entry<String, OutParameters> entry : mBridgeContext.dyingSessions.entrySet()) {
                        if (TextUtils.equals(entry.getValue().getKey(), sessionID)) {
                            out = entry.getValue();
                            CreateUtils.removePlayInfo(out);
                            break;
                        }
                    }
                    SinkLog.i(TAG, "dying session: " + out);
                    if (out == null) {
                        SinkLog.i(TAG, "session already be stopped");
                        return;
                    }

                    String session = sessionSimple;
                    if (TextUtils.isEmpty(session)) {
                        SinkLog.w(TAG, "stop sessionID is empty");
                        return;
                    }

                    // Chooses stopType by comparing with the latest session. For two
                    // PROTOCOL_LELINK mirror sessions, a dying photo from a different source than
                    // the latest gives STOP_ALL, while a video, or a photo from the same source,
                    // gives STOP_REMOTE_PLAYER.
                    OutParameters latest = BridgeContext.getInstance().latestSession;
                    SinkLog.i(TAG, "latest session: " + latest);
                    if (latest != null) {
                        if (out.protocol == latest.protocol &&
                                out.protocol == PROTOCOL_LELINK &&
                                out.castType == latest.castType &&
                                out.castType == CASTTYPE_MIRROR) {
                            if (out.mimeType == MIMETYPE_PHOTO &&
                                    !TextUtils.equals(out.sourceIp, latest.sourceIp)) { // 不同来源的lelink图片投屏需要关闭全部
                                SinkLog.i(TAG, "lelink photo, stop all");
                                stopType = STOP_ALL;
                            } else { // 其他lelink镜像只需要停止本地播放器
                                SinkLog.i(TAG, "lelink non-photo, stop player only");
                                stopType = STOP_REMOTE_PLAYER;
                            }
                        } else if (out.protocol == latest.protocol &&
                                TextUtils.equals(out.sourceIp, latest.sourceIp)) { // 相同协议相同ip只需要停止本地播放器
                            // Same protocol and same source IP lowers the type to
                            // STOP_REMOTE_PLAYER only when the session string contains that IP;
                            // otherwise the initial STOP_ALL is kept. Different protocol or IP
                            // always gives STOP_ALL.
                            if (!TextUtils.isEmpty(latest.sourceIp) &&
                                    session.contains(latest.sourceIp)) {
                                stopType = STOP_REMOTE_PLAYER;
                            }
                        } else {// 其他情况停止全部
                            SinkLog.i(TAG, "different protocol/ip, stop socket and player");
                            stopType = STOP_ALL;
                        }
                        // 会议场景下 sessionID 不同时停止全部
                        if (Feature.getConferenceType() != 0 && stopType != STOP_ALL) {
                            // In a conference setup a lowered type is raised back to STOP_ALL when
                            // both session ids are non-empty and differ.
                            String lastSessionID = latest.sessionID;
                            String dyingSessionID = out.sessionID;
                            if (!TextUtils.isEmpty(lastSessionID) && !TextUtils.isEmpty(dyingSessionID) && !lastSessionID.equals(dyingSessionID)) {
                                SinkLog.i(TAG, "stop, lastSessionID:" + lastSessionID);
                                SinkLog.i(TAG, "stop dyingSessionID:" + dyingSessionID);
                                SinkLog.i(TAG, "Conference scene， different sessionID, stop socket and player");
                                stopType = STOP_ALL;
                            }
                        }

                    } else {
                        // With no latest session nothing is stopped natively, although the dying
                        // play info found above is already removed.
                        SinkLog.i(TAG, "stop ignore, reason: latest is null");
                        return;
                    }

                    // Final copies for the runnable: the native stop runs on the AsyncManager
                    // worker while the Java-side cleanup below runs at once on the calling thread.
                    final String tmpSession = session;
                    final int tmpType = stopType;
                    AsyncManager.getInstance().exeRunnable(new Runnable() {
                        @Override
                        public void run() {
                            stopNative(info, tmpSession, tmpType);
                        }
                    }, null);

                    BuUtils.logSessions("stop");
                    SinkLog.i(TAG, "stop sessionID: " + sessionID + " type: " + stopType);
                    CreateUtils.removePlayInfo(info);
                    stopMirrorAudio(info);
                    UnusualMirrorStrategy.getInstance().stopCast(info, stopType);
                    return;
                }
                // forceStopConnect path: forceStopAll stops every dying session natively, then
                // every registered reverse control and the outside reverse control are told to
                // stop.
                SinkLog.i(TAG, "stop forceStopConnect");
                forceStopAll();
                for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControls.entrySet()) {
                    SinkLog.i(TAG, "stop player: " + entry.getKey());
                    entry.getValue().stop();
                }
                if (OutsideReverseControl.getInstance() != null) {
                    SinkLog.i(TAG, "stop forceStopConnect stop outside player");
                    OutsideReverseControl.getInstance().stop();
                }

                return;
            }
            SinkLog.w(TAG, "something wrong");
        }
    }

    /**
     * Sends the PC stop event before the native stop so a PC source learns the stop type. A
     * multi-mirror record is stopped by its multiSession id instead of the id given, and the drama
     * id falls back to DEFAULT_DRAMA_ID.
     */
    public void stopNative(OutParameters info, String sessionID, int type) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "stop ignore so load failed");
            return;
        }
        sendPCEventMessage(info, type);
        String dramaId = DEFAULT_DRAMA_ID;
        if (info != null) {
            dramaId = info.dramaID;
        }
        if (TextUtils.isEmpty(dramaId)) {
            dramaId = DEFAULT_DRAMA_ID;
        }
        if (info != null && info.isMultiMirror && info.multiSession != null) {
            _stop(info.multiSession.sessionID, type, dramaId);
        } else {
            _stop(sessionID, type, dramaId);
        }
    }

    private void sendPCEventMessage(OutParameters info, int type) {
        // Only PC sources with a sourceID and a non-empty sourceUid are told; the event value 1 is
        // sent with stopReason set to the native stop type, and the result is only logged.
        if (info != null && info.sourceID != null &&
                !TextUtils.isEmpty(info.sourceUid) && info.sourceDeviceType == DEVICE_PC) {
            PCEventBean bean = new PCEventBean();
            bean.uri = info.urlID;
            bean.event = 1;
            bean.msg = new PCEventBean.EventMessage();
            bean.msg.stopReason = type;
            String message = Creator.getPCEventMessage(mContext, info.sessionID, bean);
            int ret = sendPassThroughData(info.sourceUid, message, Pass.MANIFEST_PC_EVENT_ACTION);
            SinkLog.i(TAG, "sendPCEventMessage result: " + ret);
        }
    }

    public void sendMirrorPauseMessage(OutParameters info, int status) {
        // Asks the source to change its mirroring state: status becomes the bean's action, tagged
        // as a sink request, and the send result is only logged.
        if (info != null && !TextUtils.isEmpty(info.sourceUid)) {
            MirrorControlBean bean = new MirrorControlBean();
            bean.uri = info.urlID;
            bean.actionType = MirrorControlBean.SINK_REQUEST;
            bean.action = status;
            String message = Creator.getMirrorPauseMessage(mContext, info.sessionID, bean);
            SinkLog.i(TAG, "sendMirrorPauseMessage msg: " + message);
            int ret = sendPassThroughData(info.sourceUid, message, Pass.MANIFEST_PAUSE_MIRROR_ACTION);
            SinkLog.i(TAG, "sendMirrorPauseMessage result: " + ret);
        } else {
            SinkLog.w(TAG, "sendMirrorPauseMessage invalid sourceUid: ");
        }
    }

    private void stopMirrorAudio(OutParameters out) {
        // Only mirror video records have a companion audio player. It is stopped and its singleton
        // released only when its session id matches; the matching external source's audio render
        // or record is then stopped and the audio play info removed.
        if (out != null && out.castType == CASTTYPE_MIRROR && out.mimeType == MIMETYPE_VIDEO) {
            AudioPlayerWrapper wrapper = AudioPlayerWrapper.getInstance();
            if (wrapper != null) {
                OutParameters audioInfo = wrapper.getPlayInfo();
                if (audioInfo != null && TextUtils.equals(audioInfo.sessionID, out.sessionID)) {
                    SinkLog.i(TAG, "stopMirrorAudio " + out.getKey());
                    wrapper.stopPlayer();
                    AudioPlayerWrapper.releaseInstance();
                    if (out.protocol == PROTOCOL_NET_YIM) {
                        YoumeEntrance youmeEntrance = YoumeEntrance.getInstance();
                        youmeEntrance.stopRender(audioInfo.sessionID, audioInfo.mimeType);
                    } else if (out.protocol == PROTOCOL_NET_DING) {
                        DingEntrance dingEntrance = DingEntrance.getInstance();
                        dingEntrance.stopRender(audioInfo.sessionID, audioInfo.mimeType);
                    } else if (out.protocol == PROTOCOL_USB) {
                        UsbEntrance usbEntrance = UsbEntrance.getInstance();
                        if (usbEntrance != null) {
                            usbEntrance.stopRecord(audioInfo.sessionID, audioInfo.mimeType);
                        }
                    }
                    CreateUtils.removePlayInfo(audioInfo);
                }
            }
        }
    }


    public void sendRemoteControlEvent(String sourceUid, int keyCode, int action) {
        RemoteControlEventBean bean = new RemoteControlEventBean();
        bean.keyCode = keyCode;
        bean.action = action;
        // The pass session supplies the id for the message; sendPassThroughData repeats the lookup
        // to choose local or cloud delivery. Without a session nothing is sent.
        PassSessionBean sessionBean = Parser.getInstance().getPassSessionBean(sourceUid);
        if (sessionBean == null) {
            SinkLog.w(TAG, "sendRemoteControlEvent bean is null cuid: " + sourceUid);
            return;
        }
        String message = Creator.getRemoteControlMessage(mContext, sessionBean.passSessionID, bean);
        int ret = sendPassThroughData(sourceUid, message, Pass.MANIFEST_REVERSEREMOTE_EVENT);

        SinkLog.i(TAG, "sendRemoteControlEvent result: " + ret + ", keyCode:" + keyCode + ", action:" + action);
    }

    /**
     * 描述：上报总时间
     */
    @Override
    public void setDuration(String sessionID, int duration) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "setDuration ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "setDuration sessionID: " + sessionID + " duration: " + duration);
        // Resetting here makes the first position report of a new media appear in the log.
        mPositionCount = 0;
        OutParameters out = getOutParameter(sessionID);
        String sessionSimple;
        if (out != null) {
            sessionSimple = out.sessionID;
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().sendDuration(sessionSimple, duration);
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }

        if (mBridgeContext != null) {
            _setDuration(sessionSimple, duration);
        }
    }

    /**
     * 描述：上报当前播放位置
     */
    @Override
    public void setCurrentPosition(String sessionID, int position) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "setCurrentPosition ignore so load failed");
            return;
        }

        // Logs the calls numbered 0, 5, 10 and so on since the last setDuration, so regular
        // position reports do not flood the log.
        if (mPositionCount % 5 == 0) {
            SinkLog.i(TAG, "setCurrentPosition sessionID: " + sessionID + " position: " + position);
        }
        mPositionCount++;

        OutParameters out = getOutParameter(sessionID);
        String sessionSimple;
        if (out != null) {
            sessionSimple = out.sessionID;
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().sendPosition(sessionSimple, position);
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }

        if (mBridgeContext != null) {
            _setCurrentPosition(sessionSimple, position);
        }
    }

    @Override
    public void updateVolume(String sessionID) {
        // Reads the current and maximum system volume from VolumeControl and forwards both.
        int volumeMax = mVolumeControl.getMaxVolume();
        int volume = mVolumeControl.getCurrentVolume();
        SinkLog.i(TAG, "updateVolume sessionID: " + sessionID + " " + volume + "/" + volumeMax);
        updateVolume(sessionID, volumeMax, volume);
    }

    /**
     * 描述：更新系统音量
     */
    public void updateVolume(String sessionID, int volumeMax, int volume) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "updateVolume ignore so load failed");
            return;
        }

        // No protocol routing here: every session, network cast included, reaches _setVolume with
        // the resolved or reduced id.
        OutParameters out = getOutParameter(sessionID);
        String sessionSimple;
        if (out != null) {
            sessionSimple = out.sessionID;
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }
        _setVolume(sessionSimple, volumeMax, volume);
    }

    /**
     * 描述：上报播放信息
     */
    @Override
    public void setInfo(String sessionID, int what, int extra) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "setInfo ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "setInfo sessionID: " + sessionID + "position: what/extra: " + what + "/" + extra);
        // Network-cast and external sources are not forwarded; other sessions reach _setInfo.
        OutParameters out = getOutParameter(sessionID);
        String sessionSimple;
        if (out != null) {
            sessionSimple = out.sessionID;
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }

        if (mBridgeContext != null) {
            _setInfo(sessionSimple, what, extra);
        }
    }

    public void setError(String sessionID, int what, int extra) {
        OutParameters out = getOutParameter(sessionID);
        String sessionSimple = OutParameters.covertSessionID(sessionID);
        if (out != null) {
            sessionSimple = out.sessionID;
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        }
    }

    /**
     * 描述：播放完成
     */
    @Override
    public void complete(String sessionID) {
        realComplete(sessionID, STOP_ON_COMPLETE);
    }

    /**
     * 本地播放列表播放完成
     */
    public void completeFromPlayList(String sessionID) {
        realComplete(sessionID, STOP_ON_PLAY_LIST_COMPLETE);
    }

    /**
     * An empty id returns before anything else. The finished record is removed from the dying
     * sessions before routing; network-cast completion becomes a sendStop carrying the reason
     * string, external sources stop there, and others call _complete.
     */
    private void realComplete(String sessionID, String stopReason) {
        if (TextUtils.isEmpty(sessionID)) {
            SinkLog.i(TAG, "complete invalid input");
            return;
        }
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "complete ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "complete sessionID: " + sessionID);
        OutParameters out = getOutParameter(sessionID);
        String sessionSimple;
        CreateUtils.removePlayInfo(mBridgeContext.dyingSessions, out);
        if (out != null) {
            sessionSimple = out.sessionID;
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                PublicCastClient.getInstance().sendStop(sessionSimple, out.urlID, stopReason);
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }

        if (STOP_ON_PLAY_LIST_COMPLETE.equals(stopReason)) {
            _complete(sessionSimple, 1);
        } else {
            _complete(sessionSimple, 0);
        }
    }

    /**
     * 描述：通知底层开始跳转
     *
     * @param position 跳转位置
     */
    @Override
    public void seekStart(String sessionID, int position) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "seekStart ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "seekStart sessionID: " + sessionID);
        // Seek notifications go only to the native library; network cast and external sources are
        // skipped.
        OutParameters out = getOutParameter(sessionID);
        String sessionSimple;
        if (out != null) {
            sessionSimple = out.sessionID;
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        } else {
            sessionSimple = OutParameters.covertSessionID(sessionID);
        }

        _seekStart(sessionSimple, position);
    }

    /**
     * 描述：通知底层跳转完成
     *
     * @param position 跳转位置
     */
    @Override
    public void seekComplete(String sessionID, int position) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "seekComplete ignore so load failed");
            return;
        }

        SinkLog.i(TAG, "seekComplete sessionID: " + sessionID);
        OutParameters out = getOutParameter(sessionID);
        String session;
        if (out != null) {
            session = out.sessionID;
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                return;
            } else if (out.protocol == PROTOCOL_NET_YIM || out.protocol == PROTOCOL_NET_DING || out.protocol == PROTOCOL_USB) {
                return;
            }
        } else {
            session = OutParameters.covertSessionID(sessionID);
        }

        _seekComplete(session, position);
    }

    public int sendPassThroughData(String sourceUid, String msg, int msgType) {
        // Returns -1 for an empty message, a missing pass session, an unsupported message type or
        // an unknown pass type; otherwise the result of local or cloud delivery.
        int ret = -1;
        if (TextUtils.isEmpty(msg)) {
            SinkLog.w(TAG, "sendPassThroughData invalid input");
            return ret;
        }
        SinkLog.i(TAG, "sendPassThroughData length: " + msg.getBytes().length);
        Parser parser = Parser.getInstance();

        PassSessionBean sessionBean = parser.getPassSessionBean(sourceUid);
        if (sessionBean == null || TextUtils.isEmpty(sessionBean.passSessionID)) {
            SinkLog.i(TAG, "sendPassThroughData can not find valid pass session " + sessionBean);
            return ret;
        }
        if (!sessionBean.isSupportMessage(msgType)) {
            SinkLog.i(TAG, "sendPassThroughData nonsupport " + msgType);
            return ret;
        }
        // The pass session decides the path: local sessions go to the native library by pass
        // session id, cloud sessions go through PublicCastClient by source uid.
        switch (sessionBean.passType) {
            case Pass.PASS_THROUGH_LOCAL: // 本地透传
                ret = passThroughLocal(sessionBean.passSessionID, msg);
                break;
            case Pass.PASS_THROUGH_NET: // 云端透传
                ret = passThroughNet(sourceUid, msg);
                break;
            default:
                SinkLog.w(TAG, "sendPassThroughData never should be here");
                break;
        }

        return ret;
    }

    /**
     * synchronized so concurrent callers hand messages to the native library one at a time. The
     * length is the byte count in the platform default charset, matching the bytes the native side
     * reads.
     */
    private synchronized int passThroughLocal(String sessionID, String msg) {
        int ret;
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "passThroughLocal ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "passThroughLocal ");
        ret = _sendPassThroughData(sessionID, msg, msg.getBytes().length);
        return ret;
    }

    private int passThroughNet(String cuID, String msg) {
        // Cloud delivery needs a valid GSLB switch. The message becomes the only element of a JSON
        // array, and the boolean result is mapped to 0 or -1.
        if (!Switch.getInstance().isGSLBValid()) {
            SinkLog.w(TAG, "passThroughNet ignore, invalid gslb");
            return -1;
        }
        LeboJSONArray jsonArray = new LeboJSONArray();
        jsonArray.put(0, msg);
        boolean ret = PublicCastClient.getInstance().sendPass(cuID, jsonArray.toString());
        if (ret) {
            return 0;
        }
        return -1;
    }

    /**
     * 描述：更改内核抢占模式
     */
    @Deprecated
    public void setPreemptMode(int mode) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "setPreemptMode ignore so load failed");
            return;
        }
        _setPreemptMode(mode);
    }

    /**
     * Two-step lookup: first the key as given in Session.sourceMap, then a scan of all records
     * comparing the reduced id with each record's sessionID. An exception on one entry is logged
     * and the scan goes on; null means no record.
     */
    private OutParameters getOutParameter(String sessionID) {
        OutParameters out = mSession.sourceMap.get(sessionID);
        if (out == null) {
            String session = OutParameters.covertSessionID(sessionID);
            if (!TextUtils.isEmpty(session)) {
                Iterator<OutParameters> iterator = mSession.sourceMap.values().iterator();
                while (iterator.hasNext()) {
                    try {
                        OutParameters temp = iterator.next();
                        if (TextUtils.equals(session, temp.sessionID)) {
                            SinkLog.i(TAG, "getOutParameter find playInfo from sessionID");
                            return temp;
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
            SinkLog.w(TAG, "getOutParameter can not find playInfo");
        }

        return out;
    }

    public int getServerState() {
        return Session.getInstance().mServerState;
    }

    public int addBroadcastIp(String ip) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "addBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "addBroadcastIp ip:" + ip);
        _addBroadcastIp(ip);
        return 0;
    }

    public int removeBroadcastIp(String ip) {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "removeBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "removeBroadcastIp ip:" + ip);
        _removeBroadcastIp(ip);
        return 0;
    }

    public int clearBroadcastIp() {
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "clearBroadcastIp ignore so load failed");
            return -1;
        }
        SinkLog.i(TAG, "clearBroadcastIp ");
        _clearBroadcastIp();
        return 0;
    }

    public ArrayList<String> getBroadcastIpList() {
        if (LelinkLoader.isLelinkLoaded) {
            SinkLog.i(TAG, "getBroadcastIpList ");
            ArrayList<String> ips = new ArrayList<String>();
            // Entries are copied until the first empty one, so anything after a gap is dropped;
            // the method returns null when the library is not loaded.
            String[] temp = _getBroadcastIpList();
            for (String t : temp) {
                if (!TextUtils.isEmpty(t)) {
                    ips.add(t);
                } else {
                    break;
                }
            }
            return ips;
        } else {
            SinkLog.w(TAG, "getBroadcastIpList ignore so load failed");
            return null;
        }
    }

    private String getLelinkSoInfo(int type) {
        String info = "";
        if (!LelinkLoader.isLelinkLoaded) {
            SinkLog.w(TAG, "getLelinkSoInfo ignore so load failed");
            return info;
        }
        // An Error from the native call is caught, and "" is returned instead.
        try {
            info = _getLelinkSoInfo(type);
        } catch (Error error) {
            SinkLog.e(TAG, "no crash,getLelinkSoInfo: " + error);
        }
        SinkLog.i(TAG, "getLelinkSoInfo info:" + info);
        return info;
    }

    public int setHisiDonglePlayerMode(int mode) {
        if (!LelinkLoader.isLelinkLoaded) {
            return -1;
        }
        SinkLog.i(TAG, "setHisiDonglePlayerMode type:" + mode);
        _setHisiDonglePlayerMode(mode);
        return 0;
    }

    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
        if (!LelinkLoader.isLelinkLoaded) {
            return;
        }
        _finalize();
    }

    public void notify(OutParameters out) {
        if (out == null) {
            SinkLog.w(TAG, "ERROR: null from bridge!");
            return;
        }
        // postProcess runs on the original, then a clone is used everywhere else, so the handler
        // and the report never share the instance passed in.
        out.postProcess();
        OutParameters temp = out.clone();
        // WHAT_SERVER_INFO events are not logged.
        if (out.what != Bridge.WHAT_SERVER_INFO) {
            SinkLog.i(TAG, "notify: what: " + out.what);
            SinkLog.i(TAG, "notify: out: " + out.toString());
            SinkLog.i(TAG, "notify: address:" + System.identityHashCode(temp));
        }

        // Cast, media asset and album events are parsed by MediaAssetsParser on the calling thread
        // before posting, so the handler receives already parsed data; Dispatcher.startReport also
        // runs on the calling thread.
        if (temp.what == Bridge.WHAT_SERVER_CAST ||
                temp.what == Bridge.WHAT_MEDIA_ASSETS ||
                temp.what == Bridge.WHAT_LELINK_FP_ALBUM_URL) {
            MediaAssetsParser.parserMediaAssets(mContext, temp);
        }
        Message message = mHandler.obtainMessage();
        message.what = temp.what;
        message.obj = temp;
        mHandler.sendMessage(message);
        mDispatcher.startReport(temp);
    }

    public void notifyPassThroughData(String passSessionID, String sourceIp, String data) {
        if (data == null || mHandler == null) {
            SinkLog.w(TAG, "passthrough ERROR: null from bridge! ");
            return;
        }
        SinkLog.i(TAG, "passThrough data");

        // The raw text is wrapped with its session and source IP and posted, so parsing by
        // Parser.parseByLocalCast happens on the main thread in processBusiness.
        PassthroughMessage msg = new PassthroughMessage();
        msg.passSessionID = passSessionID;
        msg.sourceIp = sourceIp;
        msg.msg = data;
        mHandler.obtainMessage(WHAT_PASS_THROUGH, msg).sendToTarget();
    }

    public static void getPlayerStatus(PlayerStatus mPlayerStatus) {
        if (mPlayerStatus == null) {
            return;
        }
        // Alive when any dying session exists or the audio player status is non-zero; then
        // sourceIp comes from the dispatcher's last play info when available. In the idle case
        // sourceIp is left untouched.
        boolean isUIAlive = BridgeContext.getInstance().dyingSessions.size() > 0;
        boolean isAudioAlive = Session.getInstance().mAudioPlayerStatus != 0;
        SinkLog.i(TAG, "getPlayerStatus isUIAlive: " + isUIAlive + "  isAudioAlive: " + isAudioAlive);
        if (isUIAlive || isAudioAlive) {
            mPlayerStatus.playerStatus = PLAYER_STATUS_ALIVE;
            Bridge bridge = BridgeContext.getInstance().activeControl;
            Dispatcher dispatcher = bridge.getDispatcher();
            if (dispatcher != null) {
                OutParameters playInfo = dispatcher.getLastPlayInfo();
                if (playInfo != null) {
                    mPlayerStatus.sourceIp = playInfo.sourceIp;
                } else {
                    SinkLog.w(TAG, "getPlayerStatus null playInfo");
                }
            } else {
                SinkLog.w(TAG, "getPlayerStatus null dispatcher");
            }
        } else {
            mPlayerStatus.playerStatus = PLAYER_STATUS_IDLE;
        }
    }


    /**
     * 判断是否限制投屏
     *
     * @return 0:允许投屏，其他:拒绝投屏
     */
    public static int isLocalUserDenied(SourceInfo sourceInfo) {
        // Checks in order: the forbidden-cast rule, then input validity, then the preemption
        // result. Returns 1 for forbidden or black-listed sources, 2 in restricted mode when the
        // device is in use, and 0 otherwise, including when neither uid nor IP is given.
        int ret = BuFeature.forbiddenCast(mContext, sourceInfo == null ? null : sourceInfo.sourceIp, 0);
        if (ret != 0) {
            SinkLog.w(TAG, "isLocalUserDenied forbiddenCast, sourceInfo:" + sourceInfo);
            String text = Feature.getForbiddenDes(ret);
            if (!TextUtils.isEmpty(text) && BridgeContext.getInstance().activeControl.mHandler != null) {
                BridgeContext.getInstance().activeControl.mHandler.obtainMessage(WHAT_TOAST, text).sendToTarget();
            }
            return 1;
        }
        if (sourceInfo == null || (TextUtils.isEmpty(sourceInfo.sourceUid) && TextUtils.isEmpty(sourceInfo.sourceIp))) {
            SinkLog.w(TAG, "isLocalUserDenied invalid input " + sourceInfo);
            return 0;
        }

        int deviceType = DEVICE_UNKNOWN;
        // The platform comes from device info stored by WHAT_CONNECT_REPORT; an unknown uid keeps
        // DEVICE_UNKNOWN.
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceInfo.sourceUid);
            if (deviceBean != null) {
                deviceType = deviceBean.platform;
            }
        }
        // Builds a local preemption request with the IP, uid and ARP-resolved MAC, then asks
        // PreemptManager to connect it and reads the mirror model.
        InputPreemptBean userBean = new InputPreemptBean(Constants.PREEMPT_LOCAL, deviceType);
        userBean.ip = sourceInfo.sourceIp;
        if (!TextUtils.isEmpty(sourceInfo.sourceUid)) {
            userBean.addUid(sourceInfo.sourceUid);
        }
        if (!TextUtils.isEmpty(userBean.ip)) {
            userBean.mac = MacTask.getArpMac(userBean.ip);
        }
        SinkLog.i(TAG, "isLocalUserDenied cu:" + sourceInfo.sourceUid
                + " lebop:" + EncryptUtil.logEncode(userBean.ip) + " lebomc:" + EncryptUtil.logEncode(userBean.mac));
        AuthResultBean result = PreemptManager.getInstance(mContext).connect(userBean);
        int preemptModel = PreemptManager.getInstance(mContext).getMirrorModel();
        SinkLog.i(TAG, "isLocalUserDenied resultBean:" + result + "  preemptMode:" + preemptModel);
        // Only a MSG_USED result can deny. In avoid-harass mode the black-user tip is posted when
        // the preempt view is enabled; otherwise the listener gets a copy marked as black list.
        if (result != null && result.authResult == PreemptManager.MSG_USED) {
            if (preemptModel == Constants.PREEMPT_MODE_AVOID_HARASS) {
                SinkLog.i(TAG, "isLocalUserDenied show black user tip");
                if (BuPreference.getPreemptViewShow()) {
                    if (BridgeContext.getInstance().activeControl.mHandler != null) {
                        BridgeContext.getInstance().activeControl.mHandler.obtainMessage(WHAT_TIP_BLACK_USER, userBean).sendToTarget();
                    } else {
                        SinkLog.w(TAG, "isLocalUserDenied invalid handler");
                    }
                } else {
                    SinkLog.i(TAG, "isLocalUserDenied ignore show black user");
                    if (Session.getInstance().mPreemptListener != null) {
                        PreemptInfo info = userBean.copy();
                        info.listType = PreemptSaver.LIST_TYPE_BLACK;
                        Session.getInstance().mPreemptListener.onRejectConnect(info);
                    }
                }
                return 1;
            }

            // Restricted mode returns 2 whether or not a temporary restriction applies; the toast
            // is posted only when it is enabled.
            if (preemptModel == Constants.PREEMPT_MODE_RESTRICTED) {
                if (PreemptManager.getInstance(mContext).isTempRestrictEnable()) {
                    if (BridgeContext.getInstance().activeControl.mHandler != null) {
                        BridgeContext.getInstance().activeControl.mHandler.obtainMessage(WHAT_TIP_TEMP_RESTRICT).sendToTarget();
                    }
                }
                return 2;
            }
        }
        return 0;
    }

    public static int checkCastReady(int protocol) {
        // Any other answer from the callback, or no callback, counts as ready; for example a
        // callback returning 500 still yields CAST_READY.
        if (Session.getInstance().mCastReadyCallback != null) {
            CastReadyBean readyBean = new CastReadyBean();
            readyBean.protocol = protocol;
            int ready = Session.getInstance().mCastReadyCallback.onCastReady(readyBean);
            if (ready == CAST_BADREQUEST_UNSTARNDARD) {
                return CAST_BADREQUEST_UNSTARNDARD;
            }
            if (ready == CAST_OCCUPIED) {
                return CAST_OCCUPIED;
            }
        }
        return CAST_READY;
    }

    public static int checkMultiMirror(byte[] data) {
        // The bytes are decoded with the default charset into the uid; 1 means the multi-channel
        // session is kept, 0 that it is not.
        String datauid = new String(data);
        boolean allow = MultiChannel.keepMultiChannel(datauid, PROTOCOL_LELINK2);
        return allow ? 1 : 0;
    }

    public static int notifyLog(String msg) {
        // Both log hooks always return 0; the byte form catches decoding failures and only logs
        // them.
        SinkLog.i(TAG, "tracer notifyLog " + msg);
        SinkLog.writeLog(msg);
        return 0;
    }

    public static int notifyLog(byte[] data) {
        try {
            String msg = new String(data);
            SinkLog.writeLog(msg);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    public static int notifyDelay(byte[] data) {
        // Forwards the raw delay bytes to the registered listener, if any, and always returns 0.
        Session sessionInstance = Session.getInstance();
        if (sessionInstance.mMirrorTransportDelayListener != null) {
            sessionInstance.mMirrorTransportDelayListener.onMirrorTransportDelayCallback(data);
        }
        return 0;
    }

    public static String createDeviceName(String mac, String packageName) {
        // Replaces the first character of each MAC segment with the start of the package name's
        // MD5 hex. For example, with a digest whose hex begins "abcdef", "12:34:56:78:9a:bc"
        // becomes "a2:b4:c6:d8:ea:fc". A NoSuchAlgorithmException or a short MAC returns the input
        // MAC.
        char[] macChars = mac.toCharArray();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bs = messageDigest.digest(packageName.getBytes());
            String md5 = "";
            for (byte b : bs) {
                // Masking with 0xFF turns the signed byte into 0 to 255, and a single hex digit is
                // padded, so each byte adds exactly two characters.
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    str = '0' + str;
                }
                md5 += str;
                // The loop stops after the fourth byte, the first time the hex text exceeds 6
                // characters, so md5 holds 8 characters, more than the 6 used.
                if (md5.length() > 6) {
                    break;
                }
            }
            char[] md5Chars = md5.toCharArray();

            // 用包名 md5 的前 6 位替换 mac 每段的首字符
            if (macChars.length > 15 && md5Chars.length > 5) {
                // Indices 0, 3, 6, 9, 12 and 15 are the segment starts of a colon-separated
                // 17-character MAC, which is why the length must exceed 15.
                macChars[0] = md5Chars[0];
                macChars[3] = md5Chars[1];
                macChars[6] = md5Chars[2];
                macChars[9] = md5Chars[3];
                macChars[12] = md5Chars[4];
                macChars[15] = md5Chars[5];
                mac = new String(macChars);
            } else {
                SinkLog.w(TAG, "mac or packagename is broken, use default mac");
            }
        } catch (NoSuchAlgorithmException e) {
            SinkLog.w(TAG, e);
        }
        return mac;
    }

    public static String createDeviceId(String mac, String packageName) {
        // deviceId stays the input MAC when anything throws, for example an index exception when
        // the MAC has fewer than 12 characters without colons.
        String deviceId = mac;
        String macNoColon = mac.replace(":", "");
        byte[] bytemac = macNoColon.getBytes();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bpn = md5.digest(packageName.getBytes());
            String result = "";
            // mac 与包名 md5 逐字节相加取低 4 位，组成新的 mac 格式字符串
            for (int i = 0; i < 12; i++) {
                // Addition binds tighter than the mask, so each digit is (MAC character + digest
                // byte) & 0xf; for example '1' (49) plus 32 gives 81, whose low four bits give
                // "1".
                String hex = Integer.toHexString(bytemac[i] + bpn[i] & 0xf);
                result += hex;
            }
            // A colon is inserted after every character pair and the trailing one is cut, e.g.
            // "0123456789ab" gives "01:23:45:67:89:ab".
            String encryMac = result.replaceAll("(.{2})", "$1:");
            deviceId = encryMac.substring(0, encryMac.length() - 1);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "createDeviceId deviceId:" + EncryptUtil.logEncode(deviceId));
        return deviceId;
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        // Handles the Java-side codes and returns true when a message is fully consumed.
        private boolean processBusiness(Message msg) {
            switch (msg.what) {
                case WHAT_TIP_BLACK_USER:
                    if (msg.obj == null || !(msg.obj instanceof InputPreemptBean)) {
                        SinkLog.w(TAG, "processBusiness invalid InputPreemptBean " + msg.obj);
                    } else {
                        PreemptProcessor.getInstance(mContext).showBlackView(Constants.PREEMPT_LOCAL,
                                ((InputPreemptBean) msg.obj).ip, 3, null);
                    }
                    return true;
                case WHAT_PASS_THROUGH:
                    if (msg.obj == null || !(msg.obj instanceof PassthroughMessage)) {
                        SinkLog.w(TAG, "processBusiness invalid PassthroughMessage " + msg.obj);
                        return false;
                    }
                    PassthroughMessage message = (PassthroughMessage) msg.obj;
                    Parser.getInstance().parseByLocalCast(message);
                    return true;
                case WHAT_TOAST:
                    LeboToast.show(mContext, (String) msg.obj, LeboToast.LENGTH_SHORT);
                    return true;
                // Fires DELAY_STOP_CAST after stopServer(true) unless a new cast cancelled it:
                // shows the network error toast, then stops reverse controls and UI with
                // keepHeartCall false.
                case WHAT_STOP_CAST_TIMEOUT:
                    LeboToast.show(mContext, Resource.getString("KEY_network_error"), LeboToast.LENGTH_SHORT);
                    mDispatcher.notifyAllReverseControlsStop(false);
                    mDispatcher.notifyAllUIControlsStop(false);
                    return true;
                // Returns false, so handleMessage continues; with no OutParameters in msg.obj it
                // logs a warning and returns.
                case WHAT_TIP_TEMP_RESTRICT:
                    LeboToast.show(mContext, Resource.getString("temp_forbid_preemp"), LeboToast.LENGTH_SHORT);
                    return false;
            }

            return false;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (processBusiness(msg)) {
                return false;
            }
            if (msg.what == WHAT_CONTROL_STOPPED || msg.what == WHAT_SERVER_CAST) {
                BuUtils.logSessions("handleMessage");
            }

            OutParameters out = null;
            if (msg.obj instanceof OutParameters) {
                out = (OutParameters) msg.obj;
            }
            if (out == null) {
                SinkLog.w(TAG, "Warning: null info from bridge! ");
                return false;
            }

            switch (msg.what) {
                case WHAT_CONTROL_PLAYED:
                    mDispatcher.handlePlayControl(out);
                    break;
                case WHAT_CONTROL_PAUSED:
                    mDispatcher.handlePauseControl(out);
                    break;
                case WHAT_CONTROL_STOPPED:
                    // Forced closes stop every dying session first. For a forced mirror close of a
                    // PROTOCOL_LELINK video, StatusDispatcher records reason 103 and detail -1
                    // beforehand, and forceStopAll then reads that reason back.
                    if (out.stopReason == STOP_REASON_FORCE_CLOSE_ALL) {
                        forceStopAll();
                    } else if (out.stopReason == STOP_REASON_FORCE_CLOSE_MIRROR) {
                        if (out.mimeType == MIMETYPE_VIDEO && out.protocol == PROTOCOL_LELINK) {
                            StatusDispatcher statusDispatcher = StatusDispatcher.getInstance();
                            if (statusDispatcher != null) {
                                statusDispatcher.setStopReason(out.sessionID, 103);
                                statusDispatcher.setStopDetail(out.sessionID, -1);
                            }
                        }
                        forceStopAll();
                    }
                    // 乐播投屏助手开启时，lelink fp 的视频推送不停止播放器
                    if (BuPreference.getLelinkFpAssistantStatus() != 0 && out.protocol == PROTOCOL_LELINK_FP
                            && out.castType == CASTTYPE_URL && out.mimeType == MIMETYPE_VIDEO) {
                        SinkLog.i(TAG, "do not stop player");
                        mHandler.obtainMessage(WHAT_TOAST, Resource.getString("lelink_fp_assistant")).sendToTarget();
                        break;
                    }
                    // Lets the UI show a post-video ad before the Dispatcher handles the stop.
                    if (UILife.getInstance().getUIEntry() != null) {
                        UILife.getInstance().getUIEntry().setCanShowVideoPostAD(true);
                    }
                    mDispatcher.handleStopControl(out);
                    break;
                case WHAT_CONTROL_SEEKTO:
                    mDispatcher.handleSeekControl(out);
                    break;
                case WHAT_CONTROL_SETVOLUME:
                    mDispatcher.handleVolumeControl(out);
                    break;
                case WHAT_CONTROL_SELECTAUDIOTRACK:
                    mDispatcher.handleAudiotrackSelect(out);
                    break;
                // 投屏服务开启成功
                case WHAT_SERVER_STARTED:
                    // State and port are recorded before reading publish info, so change* calls
                    // are accepted from this point.
                    mSession.mServerState = SERVER_STARTED;
                    mSession.serverPort = out.port;

                    String lelinkfpData = _getPublishInfo(PUBLISH_INFO_LELINKFP);
                    if (!TextUtils.isEmpty(lelinkfpData)) {
                        BuPreference.saveLelinkfpData(lelinkfpData);
                    }

                    String raopData = _getPublishInfo(PUBLISH_INFO_RAOP);
                    if (!TextUtils.isEmpty(raopData)) {
                        BuPreference.saveRaopData(raopData);
                    }

                    String lelinkData = _getPublishInfo(PUBLISH_INFO_LELINK);
                    if (!TextUtils.isEmpty(lelinkData)) {
                        try {
                            // Extracts the value after "mirror=" up to the next "&", e.g.
                            // "a=1&mirror=7100&b=2" gives 7100. A missing key or non-number
                            // throws, is logged, and leaves mirrorPort unchanged while the data is
                            // still saved.
                            Session.getInstance().mirrorPort = Integer.parseInt(lelinkData.split("mirror=")[1].split("&")[0]);
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                        BuPreference.saveLelinkData(lelinkData);
                    }

                    if (mServerTaskManager != null) {
                        ServerInfo info = CreateUtils.createServerInfo(mContext);
                        // aliasName is set only when ServerInfo is reported to have a String field
                        // of that name.
                        if (ApiSupport.findFiledByName(info, "aliasName", "class java.lang.String")) {
                            info.aliasName = out.dlnaName;
                        }
                        // A differing name from the native side is adopted and kept as
                        // mConfictName; an equal name clears it.
                        if (!TextUtils.equals(info.deviceName, out.deviceName)) {
                            info.deviceName = out.deviceName;
                            mSession.mConfictName = out.deviceName;
                        } else {
                            mSession.mConfictName = "";
                        }
                        checkHpplayDat();
                        // happyplay.dat is re-synced with its backup before ServerTaskManager is
                        // told the server started.
                        mServerTaskManager.onStart(findServiceID(out), info);
                    }
                    break;
                // 开启投屏服务失败
                case WHAT_SERVER_ERROR:
                    if (mServerTaskManager != null) {
                        // Passes the native what and extra codes to ServerTaskManager together
                        // with the service id found by name and registration type.
                        mServerTaskManager.onError(findServiceID(out), out.what, out.extra);
                    }
                    break;
                // 投屏服务停止
                case WHAT_SERVER_STOPED:
                    mSession.mServerState = SERVER_IDLE;
                    if (mServerTaskManager != null) {
                        mServerTaskManager.onStop(findServiceID(out));
                    }
                    break;
                case WHAT_PORT_ERROR:
                    // Port errors are reported with code 30000 and the native extra value.
                    mServerTaskManager.onError(findServiceID(out), 30000, out.extra);
                    break;
                // 开始播放资源
                case WHAT_SERVER_CAST:
                    // A refused cast is reported with codes 1 and 100. An accepted cast cancels
                    // any pending stop timeout; a cast with a URL list is dropped when playlists
                    // are disabled, otherwise the list is configured before startCast.
                    if (!mDispatcher.allowCast(out)) {
                        mServerTaskManager.onError(findServiceID(out), 1, 100);
                        break;
                    }
                    mHandler.removeMessages(WHAT_STOP_CAST_TIMEOUT);
                    if (out.urls != null) {
                        if (!Feature.isPlayListEnable()) {
                            break;
                        }
                        configureDrama(out, false);
                    }
                    mDispatcher.startCast(out);
                    break;
                case WHAT_SERVER_INFO:
                    MacTask.updateMacList();
                    break;
                case WHAT_DLNA_DEC:
                case WHAT_EVENT_REPORT:
                    break;
                case WHAT_MEDIA_ASSETS:
                case WHAT_LELINK_FP_ALBUM_URL:
                    mDispatcher.handleMediaAssets(out);
                    break;
                case WHAT_CONNECT_REPORT:
                    SinkLog.i(TAG, "WHAT_CONNECT_REPORT ");
                    // A missing source MAC is resolved from the ARP table when the IP is known.
                    if (TextUtils.isEmpty(out.sourceMac) && !TextUtils.isEmpty(out.sourceIp)) {
                        out.sourceMac = MacTask.getArpMac(out.sourceIp);
                    }
                    if (mServerTaskManager != null) {
                        String appId = null;
                        // The source info JSON must parse and carry a cu; its name is URL-decoded
                        // as UTF-8, keeping the raw name on failure, and the bean is stored by cu
                        // for isLocalUserDenied.
                        if (out.sourceInfo != null && out.sourceInfo.length > 0) {
                            LelinkDeviceBean deviceInfo = JsonWrapper.fromJson(new String(out.sourceInfo),
                                    LelinkDeviceBean.class);
                            if (deviceInfo == null) {
                                SinkLog.w(TAG, "WHAT_CONNECT_REPORT parse device failed");
                            } else if (TextUtils.isEmpty(deviceInfo.cu)) {
                                SinkLog.w(TAG, "WHAT_CONNECT_REPORT invalid device info " + deviceInfo);
                            } else {
                                SinkLog.i(TAG, "WHAT_CONNECT_REPORT cu: " + deviceInfo.cu);
                                SinkLog.i(TAG, "WHAT_CONNECT_REPORT deviceBean: " + deviceInfo.toString());
                                deviceInfo.sync(out);
                                appId = deviceInfo.appID;
                                if (!TextUtils.isEmpty(deviceInfo.name)) {
                                    try {
                                        deviceInfo.name = URLDecoder.decode(deviceInfo.name, "utf-8");
                                    } catch (Exception e) {
                                        SinkLog.w(TAG, e);
                                    }
                                }
                                SinkLog.i(TAG, "WHAT_CONNECT_REPORT, sourceUid: " + deviceInfo.cu + "  user id: " + deviceInfo.vuuid);
                                Session.getInstance().mSourceDeviceInfoMap.put(deviceInfo.cu, deviceInfo);
                            }
                        } else {
                            SinkLog.i(TAG, "WHAT_CONNECT_REPORT  sourceInfo empty");
                        }
                        ClientInfo clientInfo = CreateUtils.createClientInfo(out, appId);
                        // A client whose app id matches this app's id, ignoring case, is marked
                        // with mirrorSourceType 102.
                        if (!TextUtils.isEmpty(appId) && mSession.mAppId.equalsIgnoreCase(appId)) {
                            clientInfo.mirrorSourceType = 102;
                            SinkLog.i(TAG, "WHAT_CONNECT_REPORT clientInfo.mirrorSourceType: " + clientInfo.mirrorSourceType);
                        }
                        mServerTaskManager.onConnect(0, clientInfo);
                    }
                    break;
                case WHAT_AUTHCODE_START:
                    String authcode = out.pinCode;
                    SinkLog.i(TAG, "WHAT_AUTHCODE_START authcode: " + authcode);
                    // The code is shown only when non-empty and a callback is registered, with
                    // 15000 as the second argument; WHAT_AUTHCODE_STOP dismisses it.
                    if (!TextUtils.isEmpty(authcode) && mSession.mAuthCodeCallback != null) {
                        mSession.mAuthCodeCallback.onShowAuthCode(authcode, 15000);
                    }
                    break;
                case WHAT_AUTHCODE_STOP:
                    SinkLog.i(TAG, "WHAT_AUTHCODE_STOP authcode: " + out.pinCode);
                    if (mSession.mAuthCodeCallback != null) {
                        mSession.mAuthCodeCallback.onDismissAuthCode();
                    }
                    break;
                case WHAT_CONTROL_CLEARLIST://清除本地的播放列表
                    if (Feature.isPlayListEnable()) {
                        // Clears the menu playlist when a play controller exists.
                        PlayController controller = UILife.getInstance().getPlayController();
                        if (controller != null) {
                            controller.updateMenuPlayList("clear-playlist", null);
                        }
                    }
                    break;
                case WHAT_CONTROL_PLAYPREV://选集播放上一个视频
                    if (Feature.isPlayListEnable()) {
                        // Previous, next and assign all resolve a play info through DramaUtil and
                        // play it; assign looks it up by the event's dramaID.
                        OutParameters playInfo = DramaUtil.getPrePlayInfo();
                        DramaUtil.play(playInfo);
                    }
                    break;
                case WHAT_CONTROL_PLAYNEXT://选集播放下一个视频
                    if (Feature.isPlayListEnable()) {
                        OutParameters playInfo = DramaUtil.getNextPlayInfo();
                        DramaUtil.play(playInfo);
                    }
                    break;
                case WHAT_CONTROL_ASSIGN://选集跳转到列表里面的某一个
                    if (Feature.isPlayListEnable()) {
                        OutParameters newPlayInfo = DramaUtil.getNewPlayInfoByDramaID(out.dramaID);
                        DramaUtil.play(newPlayInfo);
                    }
                    break;
                case WHAT_CONTROL_APPENDLIST://向本地播放列表追加视频链接
                    if (Feature.isPlayListEnable()) {
                        // Appended URLs get their time limit and the current media's head and tail
                        // settings before the menu is updated.
                        if (out.urls != null) {
                            configureDrama(out, true);
                        }
                        PlayController controller = UILife.getInstance().getPlayController();
                        if (controller != null) {
                            controller.updateMenuPlayList("append-playlist", out.urls);
                        }
                    }
                    break;
                default:
                    SinkLog.w(TAG, "Warning: wrong info from bridge!");
            }
            return false;
        }
    };

    private int findServiceID(OutParameters out) {
        // Returns the id of the first ins entry whose deviceName and regType both match the event;
        // iteration order decides between duplicates, and 0 is returned when none match.
        SinkLog.i(TAG, "findServiceID start out: " + System.identityHashCode(out));

        for (Map.Entry<Integer, InParameters> entry : mBridgeContext.ins.entrySet()) {
            SinkLog.i(TAG, "in key: " + entry.getKey() + " value: " + entry.getValue());
            if (TextUtils.equals(entry.getValue().deviceName, out.deviceName)
                    && TextUtils.equals(entry.getValue().regType, out.regType)) {
                return entry.getKey();
            }
        }
        SinkLog.i(TAG, "findServiceID end");
        return 0;
    }

    private int checkHpplayDat() {
        // Keeps happyplay.dat and its backup in step: copies data to backup when only data exists,
        // restores data from backup when only the backup exists, and does nothing when both or
        // neither exist or no backup path is set. Always returns 0.
        if (!Feature.isSdkFree()) {
            String bakPath = BuPreference.getBackPath();
            SinkLog.i(TAG, "backupHpplayDat bakPath:" + bakPath);
            if (TextUtils.isEmpty(bakPath)) {
                return 0;
            }
            String datPath = ContextPath.jointPath(ContextPath.getPath("data_file"), "happyplay.dat");
            SinkLog.i(TAG, "backupHpplayDat datPath:" + datPath);
            try {
                File datFile = new File(datPath);
                File bakFile = new File(bakPath);
                if (!bakFile.exists() && datFile.exists()) {
                    BPIFileUtil.copyFile(datFile, bakFile);
                    SinkLog.i(TAG, "backupHpplayDat backup dat");
                } else if (bakFile.exists() && !datFile.exists()) {
                    BPIFileUtil.copyFile(bakFile, datFile);
                    SinkLog.i(TAG, "backupHpplayDat recovery dat");
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return 0;
    }

    private void configureDrama(OutParameters out, boolean isList) {
        // With a positive period every URL gets limitTime = now in seconds plus period, e.g. now
        // 1000 s and period 600 give 1600; otherwise limits stay unchanged and end stays 0.
        long end = 0;
        if (out.period > 0) {
            end = System.currentTimeMillis() / 1000 + out.period;
            for (DramaInfo info : out.urls) {
                info.limitTime = end;
            }
        }
        if (isList) { // 追加到本地播放列表，首尾设置作用于当前 urlID
            // For an append, head and tail settings go to the urlID currently held by
            // PlayerSetting; for a new cast, the cast's own limitTime is set (0 when period is not
            // positive) and the settings go to its urlID.
            PlayerSetting.getInstance().setVideoBeginAndEnd(PlayerSetting.getInstance().getUrlID(), out.headduration, out.tailduration);
        } else { // 全新投屏，首尾设置作用于本次投屏的 urlID
            out.limitTime = end;
            PlayerSetting.getInstance().setVideoBeginAndEnd(out.urlID, out.headduration, out.tailduration);
        }
    }

    /**
     * Native entry points, implemented in the loaded library. Every caller above checks
     * LelinkLoader.isLelinkLoaded first, except the handler's _getPublishInfo calls and the seek
     * and complete methods, which check it themselves.
     */
    private native int _initServer(InParameters parameters);

    private native int _startServer();

    private native int _stopServer();

    private native int _publishService(InParameters info);

    private native int _changeDeviceName(String deviceName);

    private native int _changeAuthMode(int mode, String pwd);

    private native int _changeTeleControlPort(int port);

    private native int _setMaxFps(int fps);

    private native int _setResolution(int width, int height);

    private native int _start(String sessionID, String dramaId);

    private native int _load(String sessionID);

    private native int _pause(String sessionID, String dramaId);

    /**
     * sessionID is the reduced id or the multiSession id, type is a STOP_* value and dramaId is
     * never empty.
     */
    private native int _stop(String sessionID, int type, String dramaId);

    private native int _setDuration(String sessionID, int duration);

    private native int _setCurrentPosition(String sessionID, int position);

    private native int _setVolume(String sessionID, int volumeMax, int volume);

    private native int _setInfo(String sessionID, int what, int extra);

    private native String[] _getBroadcastIpList();

    private native int _addBroadcastIp(String ip);

    private native int _removeBroadcastIp(String ip);

    private native int _clearBroadcastIp();

    private native String _getLelinkSoInfo(int infoType);

    private native void _finalize();

    private native int _complete(String sessionID, int type);

    private native int _seekStart(String sessionID, int position);

    private native int _seekComplete(String sessionID, int position);

    /**
     * len is the byte count of msg in the platform default charset, as computed by
     * passThroughLocal.
     */
    private native int _sendPassThroughData(String passSessionID, String msg, int len);

    private native int _setPreemptMode(int mode);

    private native String _getPublishInfo(int type);

    private native void _setHisiDonglePlayerMode(int type);
}
