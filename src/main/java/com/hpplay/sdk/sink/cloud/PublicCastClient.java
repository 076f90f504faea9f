/*
 * Bridges the cloud IM channel and the local casting pipeline. connect builds an IMConnectBean
 * from Session data and a capability JSON, passes it to IMEntrance, and registers mLMsgReceiver
 * and mConnectServerListener. Incoming actions are routed in onMsg to connect, push, control,
 * pass-through, mirror, rights and log handlers; these record who sent them in maps keyed by
 * session id and source uid, and forward results to the single OnReceivePublicCastListener. The
 * send methods work the other way, turning a session id back into a source uid through those maps
 * to report playback status. Mirror requests finish later: the raw message waits in mMirrorMsg
 * until the mirror server starts, and then a main-looper Handler delivers it.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.imsdk.IMConnectBean;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.imsdk.OnConnectServerListener;
import com.hpplay.imsdk.OnReceiveMessageListener;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IMMsgBean;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.CIBNHeatBean;
import com.hpplay.sdk.sink.bean.cloud.CapbilityBean;
import com.hpplay.sdk.sink.bean.cloud.IMUploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastControlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastStatusBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.pass.NetCastPassSender;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.rights.bean.NetVipAuthBean;
import com.hpplay.sdk.sink.rights.bean.VipCompanyRightBean;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.InstalledPlugin;
import com.hpplay.sdk.sink.support.plugin.NewPluginManager;
import com.hpplay.sdk.sink.support.plugin.PluginPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Encode;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 云端IM投屏消息处理
 */
public class PublicCastClient {
    private static final String TAG = "IM_PublicCastClient";
    /**
     * Action codes for IM messages, both received and sent. onMsg narrows the incoming long to int
     * before switching on them, so each constant must fit in an int.
     */
    private static final int ACTION_CONNECT = 0x020005FF;// 连接
    private static final int ACTION_CONNECT_MESSAGE = 0x020007FF;// 连接 状态反馈消息
    /**
     * Handled only when Feature.isPlayListEnable() is true; otherwise the message is dropped
     * without any reply.
     */
    private static final int ACTION_PUSH_LIST = 0x020037FF;// 推送播放列表
    private static final int ACTION_PUSH = 0x020001FF;// 推送
    private static final int ACTION_DISCONNECT = 0x020038FF;// 断开连接
    private static final int ACTION_PLAY_STATUS = 0x020003FF;// 播放状态上报
    private static final int ACTION_PLAY_CONTROL = 0x020004FF;// 播放控制
    private static final int ACTION_CAST_CONTROL = 0x020014FF; // 屏幕投放状态拒绝
    private static final int ACTION_STOP_PLAY = 0x020025FF; // 停止投放请求
    private static final int ACTION_PASS = 0x020017FF;// 透传
    @Deprecated
    private static final int ACTION_3RD_MONITOR = 0x020015FF;// 第三方监控

    private static final int ACTION_MIRROR = 0x020002FF;// 电视投屏
    private static final int ACTION_ELECTRONIC = 0x020019FF;// 电子班牌
    private static final int ACTION_MEETING_CONNECT = 0x021007FF;// 会议云同屏连接
    private static final int ACTION_COMPANY_RIGHTS = 0x020031FF; // 企业权益通知
    private static final int ACTION_DEVICE_RIGHTS_UPDATE = 0x020036FF; // 设备权益更新
    /**
     * Public so other classes can use it, but onMsg has no case for it, so an incoming message
     * with this code reaches the default branch and is dropped because it lies below the app
     * range.
     */
    public final static int ACTION_TOUCH_RC_MESSAGE = 0x020034FF; //小屏RC

    /**
     * Inclusive bounds of the range that the default branch of onMsg compares against the original
     * long action. Any code inside the range is forwarded to Session.mIMMsgCallback when one is
     * set.
     */
    private static final int ACTION_APP_MSG_START = 0x030000FF; // 应用自定义消息起始值
    private static final int ACTION_APP_MSG_END = 0x04FFFFFF; // 应用自定义消息结束值
    private static final int ACTION_VIP_AUTH = 0x020018FF; // vip鉴权消息
    private static final int ACTION_UPDATE_SWITCH = 0x020006FF; // 更新IM以及相关处理

    private static final int ACTION_AUTHORIZED = 0x020013FF;

    private static final int ACTION_UPLOAD_LOG = 0x020030FF;

    private static final int ACTION_SINK_SERVICE_MESSAGE = 0x020035FF;//sink 服务信息

    /**
     * The what value for mHandler, used only when the mirror server reports that it started.
     */
    private static final int MSG_CLOUD_MIRROR = 1;

    /**
     * Lazily created singleton that holds the Application context from Utils.getApplication(), not
     * an Activity.
     */
    private static PublicCastClient instance;
    /**
     * Set in the constructor from IMEntrance.getInstance(), so the null check in updateCapability
     * only matters if that call returns null.
     */
    private IMEntrance mIMEntrance;
    /**
     * Receives every cast event. Most dispatch paths check it for null, but processPushMsg(String)
     * returns null when it is unset, so URL pushes are dropped without a listener.
     */
    private OnReceivePublicCastListener mPublicCastListener;
    /**
     * Maps a cast session id (sid) to the source uid (suid). Filled by connect and push messages,
     * read by sendMsg to route status replies, and cleared by disconnect.
     */
    private Map<String, String> mSourceSUMap;
    /**
     * Maps a source uid to the full NetCastUserBean from its connect message. sendPass needs an
     * entry here before it will send anything.
     */
    private Map<String, NetCastUserBean> mSourceUserMap;
    /**
     * Duration in milliseconds per session id, stored by sendDuration and divided by 1000 in
     * sendPosition. disconnect does not clear it.
     */
    private Map<String, Integer> mDurationMap;
    /**
     * Last pushed NetCastUrlBean per session id. Its uri is copied into every status report for
     * that session, and disconnect does not clear it.
     */
    private Map<String, NetCastUrlBean> mCastMap;
    private Context mContext;
    /**
     * Throttle counter for sendPosition. It is reset to 0 by sendStart, so a new playback reports
     * its first position at once.
     */
    private int mPositionCount;
    /**
     * Set by sendPause and cleared by sendStart. While true, sendPosition neither reports nor
     * counts.
     */
    private boolean isVideoPaused = false;
    private NetCastPassSender mNetCastPassSender;
    /**
     * Volatile because the AsyncManager worker writes it in the mirror case, while the
     * YoumeEntrance server callbacks read it, possibly on another thread.
     */
    private volatile String mMirrorMsg = null;

    private PublicCastClient(Context context) {
        mIMEntrance = IMEntrance.getInstance();
        mContext = context;
        mPositionCount = 0;
        mSourceSUMap = new HashMap<>();
        mSourceUserMap = new HashMap<>();
        mDurationMap = new HashMap<>();
        mCastMap = new HashMap<>();
        mNetCastPassSender = new NetCastPassSender(context);
    }

    /**
     * Combines a synchronized method with an inner class lock. Callers get the same instance for
     * the life of the process.
     */
    public static synchronized PublicCastClient getInstance() {
        // 遵循double-check 准则
        if (instance == null) {
            synchronized (PublicCastClient.class) {
                if (instance == null)
                    instance = new PublicCastClient(Utils.getApplication());
            }
        }
        return instance;
    }

    /**
     * Without an IM root it only calls authSDK and returns, so any connection must then come from
     * a later call to connect. With a root but no token it asks for re-authorisation and still
     * connects right away, using whatever token Session holds.
     */
    public void reconnect() {
        if (TextUtils.isEmpty(CloudAPI.sIMRoot)) {
            SinkLog.w(TAG, "reconnect ignore " + this);
            AuthSDK.getInstance().authSDK();
        } else {
            if (TextUtils.isEmpty(Session.getInstance().mToken)) {
                SinkLog.w(TAG, "reconnect miss token");
                AuthSDK.getInstance().authSDKByInvalidToken();
            }

            SinkLog.i(TAG, "reconnect");
            connect();
        }
    }

    /**
     * checkSwitch runs first and disconnects as a side effect when IM is disabled. The root is
     * then checked again, because connect can also be called directly rather than through
     * reconnect.
     */
    public void connect() {
        if (!checkSwitch()) {
            SinkLog.w(TAG, "connect,im switch disable");
            return;
        }
        if (TextUtils.isEmpty(CloudAPI.sIMRoot)) {
            SinkLog.w(TAG, "value is invalid");
            return;
        }

        SinkLog.i(TAG, "connect " + CloudAPI.sIMRoot + " " + this);
        Session session = Session.getInstance();
        IMConnectBean imConnectBean = new IMConnectBean();
        imConnectBean.imUrl = CloudAPI.sIMRoot;
        // Converts the uid to a string by concatenation, whatever its numeric type in Session.
        imConnectBean.uid = session.getUid() + "";
        imConnectBean.appid = session.mAppId;
        imConnectBean.sdkVersion = 60044; // SDK版本号
        imConnectBean.token = session.mToken;
        imConnectBean.capability = generateCapability();
        mIMEntrance.connect(imConnectBean);
        // Both listeners are set each time connect runs, replacing the ones given on any earlier
        // connect.
        mIMEntrance.setReceiveMessageListener(mLMsgReceiver); // 消息接收监听
        mIMEntrance.setOnConnectListener(mConnectServerListener); // 服务连接状态监听
    }

    /**
     * Builds the capability JSON sent both on connect and on updateCapability, so both carry the
     * same device, network and feature fields.
     */
    private String generateCapability() {
        CapbilityBean capbilityBean = new CapbilityBean();
        try {
            String bssid = NetworkUtils.getWifiBSSID(mContext);
            if (!TextUtils.isEmpty(bssid)) {
                // The BSSID is URL-encoded as UTF-8. If the lookup or the encoding throws, bssid
                // stays unset and the rest of the bean is still built.
                capbilityBean.bssid = URLEncoder.encode(bssid, "utf-8");
            }
            SinkLog.w(TAG, "connect BSSID:" + capbilityBean.bssid + " / " + bssid);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        capbilityBean.name = BuPreference.getDeviceName();
        capbilityBean.localip = Session.getInstance().getIPAddress(mContext);
        capbilityBean.localport = BuPreference.getRemotePort() + "";
        // Only the characters at indexes 2, 3 and 4 of the base string are changed: index 2 is
        // always set to 0, index 3 follows isSupportRTSP and index 4 follows the playlist feature.
        // With both supported the result is 11011100; with neither it stays 11000100.
        StringBuilder fe = new StringBuilder("11000100");
        fe.replace(2, 3, "0");
        // 是否支持RTSP
        if (isSupportRTSP())
            fe.replace(3, 4, "1");
        else
            fe.replace(3, 4, "0");
        // 是否支持播放列表
        fe.replace(4, 5, Feature.isPlayListEnable() ? "1" : "0");
        capbilityBean.fe = fe.toString();
        SinkLog.i(TAG, "connect capbilityBean.fe：" + capbilityBean.fe);
        capbilityBean.ver = "1.3";
        // pol is set only when BuFeature reports support; otherwise the field keeps whatever
        // CapbilityBean starts with.
        if (BuFeature.isSupportYoume()) {
            capbilityBean.pol = "4";
            SinkLog.i(TAG, "connect support youme");
        }
        capbilityBean.dsn = DeviceUtils.getDongleDSN();
        //回传是否支持多通道
        capbilityBean.tunnels = MultiChannel.isSupportMultiChannel() ? "3" : "0";
        capbilityBean.sdkVer = Utils.getAllVersion();
        String capability = capbilityBean.toJson().toString();
        return capability;
    }

    private boolean isSupportRTSP() {
        // Requires API level 19 or higher, and also that Switch reports the player as usable; both
        // must hold.
        return Build.VERSION.SDK_INT >= 19 && Switch.getInstance().isLelinkPlayerUseable();
    }

    /**
     * Sends the freshly built capability over the current IM connection; it does not reconnect.
     */
    public void updateCapability() {
        if (mIMEntrance == null) {
            SinkLog.w(TAG, "updateCapability ignore");
            return;
        }
        mIMEntrance.updateCapability(generateCapability());
    }

    /**
     * Clears the session and user maps, so a later status report for an old session finds no uid
     * and is only logged. mDurationMap and mCastMap are kept.
     */
    public void disconnect() {
        SinkLog.i(TAG, "disconnect");
        mIMEntrance.disconnect();
        mSourceSUMap.clear();
        mSourceUserMap.clear();
    }

    /**
     * Despite its name this has a side effect: when IM is disabled it calls disconnect before
     * returning false.
     */
    public boolean checkSwitch() {
        boolean isEnable;
        if (!Switch.getInstance().isIMEnable()) {
            disconnect();
            isEnable = false;
            SinkLog.i(TAG, "cs 0 ");
        } else {
            isEnable = true;
            SinkLog.i(TAG, "cs 1 ");
        }
        return isEnable;
    }

    public NetCastUserBean getUserBeanByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return mSourceUserMap.get(uid);
    }

    /**
     * Resolves in two steps, session id to source uid and then uid to user bean. It returns null
     * if either step finds nothing.
     */
    public NetCastUserBean getUserBeanBySessionId(String sessionID) {
        if (TextUtils.isEmpty(sessionID)) {
            return null;
        }
        String uid = mSourceSUMap.get(sessionID);
        return getUserBeanByUid(uid);
    }

    private String getUriBySessionId(String sessionID) {
        if (sessionID != null) {
            NetCastUrlBean bean = mCastMap.get(sessionID);
            if (bean != null) {
                return bean.uri;
            }
        }
        return null;
    }

    /**
     * Looks up the uid for the session id. A null session id returns without a log entry; an
     * unknown one is only logged. The recipient app id comes from BuUtils.getSourceAppId applied
     * to that uid.
     */
    public void sendMsg(String sessionID, int what, String msg) {
        if (sessionID != null) {
            String uid = mSourceSUMap.get(sessionID);
            if (!TextUtils.isEmpty(uid)) {
                mIMEntrance.sendSingleMsg(what, msg, uid, BuUtils.getSourceAppId(uid));
            } else {
                SinkLog.w(TAG, "sendMsg can not find cast user info");
            }
        }
    }

    /**
     * Sends straight to the given uid without using mSourceSUMap, so it works for sources that
     * never sent a connect or push message.
     */
    public void sendMsgBySourceUid(String sourceUid, int what, String msg) {
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.w(TAG, "sendMsgBySourceUid,value is invalid");
            return;
        }
        mIMEntrance.sendSingleMsg(what, msg, sourceUid, BuUtils.getSourceAppId(sourceUid));
    }

    /**
     * Reports status 1 for the session and adds the drama id only when the player currently shown
     * in UILife belongs to this same session. It also resets the position throttle and the paused
     * flag, so the next sendPosition call reports at once.
     */
    public void sendStart(String sessionID) {
        SinkLog.i(TAG, "sendStart sessionID: " + sessionID);
        NetCastStatusBean bean = new NetCastStatusBean();
        bean.sid = sessionID;
        bean.st = "1";
        bean.uri = getUriBySessionId(sessionID);
        OutParameters parameters = UILife.getInstance().getCurrentPlayerInfo();
        if (parameters != null && TextUtils.equals(sessionID, parameters.sessionID)) {
            bean.dramaid = parameters.getDramaId();
        }
        sendMsg(sessionID, ACTION_PLAY_STATUS, bean.toJson().toString());
        mPositionCount = 0;
        isVideoPaused = false;
    }

    /**
     * Reports status 2 and sets isVideoPaused, so position updates are held back until the next
     * sendStart.
     */
    public void sendPause(String sessionID) {
        SinkLog.i(TAG, "sendPause");
        isVideoPaused = true;
        NetCastStatusBean bean = new NetCastStatusBean();
        bean.sid = sessionID;
        bean.st = "2";
        bean.uri = getUriBySessionId(sessionID);
        sendMsg(sessionID, ACTION_PLAY_STATUS, bean.toJson().toString());
    }

    /**
     * @param sessionID
     * @param type      停止类型
     */
    public void sendStop(String sessionID, String uri, String type) {
        NetCastStatusBean bean = new NetCastStatusBean();
        bean.sid = sessionID;
        bean.st = "3";
        bean.std = type;
        if (TextUtils.isEmpty(uri)) {
            bean.uri = getUriBySessionId(sessionID);
        } else {
            bean.uri = uri;
        }
        SinkLog.i(TAG, "sendStop sessionID: " + sessionID + " / " + bean.uri);
        sendMsg(sessionID, ACTION_PLAY_STATUS, bean.toJson().toString());
    }

    /**
     * Reports status 4 with the stored uri for the session, if there is one.
     */
    public void sendError(String sessionID) {
        SinkLog.i(TAG, "sendError");
        NetCastStatusBean bean = new NetCastStatusBean();
        bean.sid = sessionID;
        bean.st = "4";
        bean.uri = getUriBySessionId(sessionID);
        sendMsg(sessionID, ACTION_PLAY_STATUS, bean.toJson().toString());
    }

    /**
     * Returns true only when the source uid is known from a connect message and the encoded
     * payload is not empty. The payload goes out through NetCastPassSender rather than through
     * IMEntrance directly.
     */
    public boolean sendPass(String sourceUid, String contents) {
        boolean result = false;
        SinkLog.i(TAG, "sendPass");
        NetCastUserBean netCastUserBean = mSourceUserMap.get(sourceUid);
        if (netCastUserBean == null) {
            SinkLog.i(TAG, "sendPass sourceUid:" + sourceUid + " can not find cast user info");
        } else {
            // The content is URL-encoded and then passed to Encode.encode with the app secret.
            // processPassMsg reverses these steps on incoming data.
            String pc = encodeXORData(contents);
            if (TextUtils.isEmpty(pc)) {
                SinkLog.i(TAG, "sendPass encrypt xor data is empty");
            } else {
                if (mNetCastPassSender == null) {
                    SinkLog.i(TAG, "sendPass NetCastPassSender is null");
                    return result;
                }
                NetPassBean bean = new NetPassBean();
                bean.pc = pc;
                mNetCastPassSender.sendMsg(sourceUid, ACTION_PASS, bean.toJson().toString());
                result = true;
            }
        }
        return result;
    }

    /**
     * Only records the duration for later position reports; nothing is sent here.
     */
    public void sendDuration(String sessionID, int duration) {
        SinkLog.i(TAG, "sendDuration");
        mDurationMap.put(sessionID, duration);
    }

    /**
     * Only every third call sends a report, at counts 0, 3, 6 and so on. With position 65432 and a
     * stored duration of 120000 the report has period 65 and duration 120, both whole seconds
     * after integer division. Calls that arrive while paused, or with an empty session id, neither
     * send nor advance the counter.
     */
    public void sendPosition(String sessionID, int position) {
        if (!isVideoPaused && !TextUtils.isEmpty(sessionID)) {
            if (mPositionCount % 3 == 0) {
                NetCastStatusBean bean = new NetCastStatusBean();
                bean.sid = sessionID;
                bean.st = "0";
                bean.period = position / 1000 + "";
                if (mDurationMap.containsKey(sessionID)) {
                    bean.duration = mDurationMap.get(sessionID) / 1000 + "";
                }
                bean.uri = getUriBySessionId(sessionID);
                sendMsg(sessionID, ACTION_PLAY_STATUS, bean.toJson().toString());
            }
            mPositionCount++;
        }
    }

    /**
     * Sends the connect status back to the source, using the bean's session id to look up its uid
     * in mSourceSUMap. It does nothing if the session has no connect or push mapping.
     */
    public void sendConnectMessage(NetCastConnectBean connectBean) {
        if (connectBean == null) {
            SinkLog.w(TAG, "sendConnectMessage,value is invalid");
            return;
        }
        SinkLog.i(TAG, "sendConnectMessage status: " + connectBean.st + " statusDetail: " + connectBean.std + " cm:" + connectBean.cm);
        //用sessionid转换成suid发送
        sendMsg(connectBean.sid, ACTION_CONNECT_MESSAGE, connectBean.toJson().toString());
    }

    /**
     * 给指定sourceUID回传sink服务信息
     *
     * @param sourceUID
     */
    public void sendSinkServiceMsg(String sourceUID) {
        // Every port field is filled with the same Session.serverPort value; only remote_port
        // comes from BuPreference.
        int port = Session.getInstance().serverPort;
        // The current time in milliseconds, sent as a string in the tmp field.
        String tmp = "" + System.currentTimeMillis();
        String hostname = DeviceUtils.getDomain(mContext);
        DataBean dataBean = new DataBean();
        dataBean.ip = Session.getInstance().getIPAddress(mContext);
        dataBean.port = "" + port;
        dataBean.raop_port = dataBean.port + "";
        dataBean.airplay_port = dataBean.port + "";
        dataBean.mirror_port = dataBean.port + "";
        dataBean.link_port = dataBean.port + "";
        dataBean.agent_port = dataBean.port + "";
        dataBean.remote_port = BuPreference.getRemotePort() + "";
        dataBean.mac = MacUtil.getMacMd5(mContext);
        dataBean.version = Utils.getAllVersion();
        dataBean.tmp = "" + tmp;
        dataBean.hostname = hostname;
        dataBean.name = BuPreference.getDeviceName();
        dataBean.extendStr = "";
        dataBean.uid = Session.getInstance().getUid();
        dataBean.hid = Session.getInstance().getHid();
        dataBean.a = Session.getInstance().mAppId;
        dataBean.pt = "2";
        //回传是否支持多通道
        dataBean.tunnels = MultiChannel.isSupportMultiChannel() ? "3" : "0";
        // Sent by source uid, so it needs no session mapping.
        sendMsgBySourceUid(sourceUID, ACTION_SINK_SERVICE_MESSAGE, dataBean.toJson().toString());
    }

    /**
     * 设置监听回调方法
     *
     * @param listener
     */
    public void setOnReceivePublicCastListener(OnReceivePublicCastListener listener) {
        mPublicCastListener = listener;
    }

    public OnReceivePublicCastListener getPublicCastListener() {
        return mPublicCastListener;
    }

    public Map<String, NetCastUserBean> getSourceUserMap() {
        return mSourceUserMap;
    }

    /**
     * Each callback removes this listener from YoumeEntrance, so one registration serves a single
     * mirror request.
     */
    private OnMirrorServerListener mMirrorServerListener = new OnMirrorServerListener() {

        @Override
        public void onServerStart() {
            // Guards against a start event when no mirror request is pending. In that case the
            // listener stays registered.
            if (TextUtils.isEmpty(mMirrorMsg)) {
                SinkLog.i(TAG, "onServerStart,value is invalid");
                return;
            }
            SinkLog.i(TAG, "onServerStart");
            // The raw JSON is posted to the main looper, so onReceiveMirrorCast runs on the main
            // thread; here it runs on whatever thread YoumeEntrance calls back on.
            Message message = Message.obtain();
            message.obj = mMirrorMsg;
            message.what = MSG_CLOUD_MIRROR;
            mHandler.sendMessage(message);
            YoumeEntrance.getInstance().removeServerListener(mMirrorServerListener);
        }

        @Override
        public void onServerStop() {
            SinkLog.i(TAG, "onServerStop");
            YoumeEntrance.getInstance().removeServerListener(mMirrorServerListener);
        }

        @Override
        public void onServerError(int error) {
            if (TextUtils.isEmpty(mMirrorMsg)) {
                SinkLog.i(TAG, "onServerError,value is invalid");
                return;
            }
            SinkLog.i(TAG, "YouMe onServerError " + error);
            // The pending message is parsed again here only to get the session id and uri for the
            // stop report, sent with type 1.
            NetCastMirrorBean mirrorBean = JsonWrapper.fromJson(mMirrorMsg, NetCastMirrorBean.class);
            if (mirrorBean != null && !TextUtils.isEmpty(mirrorBean.sid)) {
                sendStop(mirrorBean.sid, mirrorBean.uri, "1");
            }
            YoumeEntrance.getInstance().removeServerListener(mMirrorServerListener);
        }
    };

    /**
     * Entry point for all IM messages. Most cases parse the JSON on the calling thread; the mirror
     * case moves its work to AsyncManager.
     */
    private OnReceiveMessageListener mLMsgReceiver = new OnReceiveMessageListener() {
        @Override
        public void onMsg(long action, final String msg) {
            // Logs only the length of the message, not its content.
            SinkLog.i(TAG, "onMsg action: " + Long.toHexString(action) + " msg:" + (msg == null ? 0 : msg.length()));
            // 这里的消息为Json格式字符串
            switch ((int) action) {
                case ACTION_CONNECT: {
                    SinkLog.i(TAG, "performance cloud msg connect");
                    processConnectMsg(msg);
                    break;
                }
                case ACTION_DISCONNECT: {
                    SinkLog.i(TAG, "onMsg disconnect");
                    try {
                        // Only the suid field is read. A sender that never sent a connect message
                        // is ignored, and its map entries are not removed here.
                        JSONObject object = new JSONObject(msg);
                        String suid = object.optString("suid");
                        NetCastUserBean netCastUserBean = mSourceUserMap.get(suid);
                        if (netCastUserBean != null) {
                            ClientInfo clientInfo = CreateUtils.createClientInfo(netCastUserBean);
                            ServerTaskManager.getInstance().onDisconnect(0, clientInfo);
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, "onMsg disconnect error:" + e);
                    }
                    break;
                }
                case ACTION_PUSH: {
                    SinkLog.i(TAG, "onMsg push");
                    // The String overload returns null when parsing or decryption fails or no
                    // listener is set. Otherwise the bean overload records the session and starts
                    // the cast.
                    NetCastUrlBean urlBean = processPushMsg(msg);
                    if (urlBean != null) {
                        processPushMsg(urlBean);
                    }
                    break;
                }
                case ACTION_PUSH_LIST: {
                    SinkLog.i(TAG, "onMsg push list");
                    if (Feature.isPlayListEnable()) {
                        handlePushList(msg);
                    }
                    break;
                }
                case ACTION_PLAY_CONTROL: {
                    SinkLog.i(TAG, "onMsg play control");
                    // A parse failure passes null to onReceiveCommend; the listener must handle
                    // that.
                    NetCastCommandBean commandBean = JsonWrapper.fromJson(msg, NetCastCommandBean.class);
                    if (mPublicCastListener != null) {
                        mPublicCastListener.onReceiveCommend(commandBean);
                    }
                    break;
                }
                case ACTION_CAST_CONTROL: {
                    SinkLog.i(TAG, "onMsg,hpplay control,stop play");
                    NetCastControlBean castControlBean = JsonWrapper.fromJson(msg, NetCastControlBean.class);
                    // The reject prompt is shown only when allowcast is exactly 0; a missing bean
                    // or any other value does nothing.
                    if (castControlBean != null && castControlBean.allowcast == 0) {
                        ControlManager.getInstance().showCastReject(castControlBean.reason);
                    }
                    break;

                }
                case ACTION_STOP_PLAY: {
                    SinkLog.i(TAG, "onMsg,stop play");
                    processStopPlayMsg(msg);
                    break;
                }
                case ACTION_PASS: {
                    NetPassBean passBean = JsonWrapper.fromJson(msg, NetPassBean.class);
                    // Only the pc field of the pass message is used.
                    if (passBean != null)
                        processPassMsg(passBean.pc);

                    break;
                }
                case ACTION_MIRROR: {
                    SinkLog.i(TAG, "onMsg mirror");
                    // Runs off the IM callback thread, because loading YoumeEntrance and looking
                    // up the plugin may be slow.
                    AsyncManager.getInstance().exeRunnable(new Runnable() {
                        @Override
                        public void run() {
                            NetCastMirrorBean mirrorBean = JsonWrapper.fromJson(msg, NetCastMirrorBean.class);
                            // A null bean or scene 0 only loads YoumeEntrance and sends nothing
                            // back to the source.
                            if (mirrorBean == null || mirrorBean.scene == 0) {
                                YoumeEntrance.getInstance().load(mContext);
                            } else {
                                SinkLog.i(TAG, "ACTION_MIRROR start");
                                if (BuFeature.isSupportYoume() && YoumeEntrance.getInstance().load(mContext)) {
                                    // The message is stored before the listener is registered, so
                                    // an onServerStart that fires during init already finds it.
                                    mMirrorMsg = msg;
                                    // Removing before setting means each mirror request starts
                                    // from one fresh registration of the same listener.
                                    YoumeEntrance.getInstance().removeServerListener(mMirrorServerListener);
                                    YoumeEntrance.getInstance().setServerListener(mMirrorServerListener);
                                    InstalledPlugin plugin = NewPluginManager.getInstance().getInstallPlugin("PLUGIN_MIRROR", "YOUMI");
                                    // Without the installed plugin the pending message and the
                                    // listener are dropped. The source gets a type 1 stop only if
                                    // the bean has a session id.
                                    if (plugin == null) {
                                        SinkLog.w(TAG, "ACTION_MIRROR,value is invalid");
                                        YoumeEntrance.getInstance().removeServerListener(mMirrorServerListener);
                                        mMirrorMsg = null;
                                        if (!TextUtils.isEmpty(mirrorBean.sid)) {
                                            sendStop(mirrorBean.sid, mirrorBean.uri, "1");
                                        }
                                        return;
                                    }
                                    // The mirror server is started from the plugin's versioned
                                    // directory. The result arrives later through
                                    // mMirrorServerListener rather than being returned here.
                                    YoumeEntrance.getInstance().init(mContext, PluginPath.getPluginVersionDir(plugin));
                                } else {
                                    SinkLog.i(TAG, "not support YouMe or load YouMe fail");
                                    if (mirrorBean != null && !TextUtils.isEmpty(mirrorBean.sid)) {
                                        sendStop(mirrorBean.sid, mirrorBean.uri, "1");
                                    }
                                }
                                SinkLog.i(TAG, "ACTION_MIRROR end");
                            }
                        }
                    }, null);

                    break;
                }
                case ACTION_COMPANY_RIGHTS: {
                    SinkLog.i(TAG, "onMsg company rights");
                    // The company account is saved only when ehid is present, but VIP
                    // authorisation is run again in every case.
                    VipCompanyRightBean rightBean = VipCompanyRightBean.parseJson(msg);
                    if (rightBean != null && !TextUtils.isEmpty(rightBean.ehid)) {
                        EnterpriseAuthManager.getInstance().saveCompanyAccount(rightBean.ehid);
                    }
                    VipAuthSDK.getInstance().vipAuth();

                    break;
                }
                case ACTION_DEVICE_RIGHTS_UPDATE: {
                    SinkLog.i(TAG, "onMsg device rights update");
                    VipAuthSDK.getInstance().vipAuth();
                    break;
                }
                case ACTION_AUTHORIZED:
                    // Passes the raw message with event type 1 to the business callback held in
                    // Session.
                    IBusinessCallback businessCallback = Session.getInstance().mBusinessCallback;
                    if (businessCallback != null) {
                        businessCallback.onActionEvent(1, msg);
                    } else {
                        SinkLog.i(TAG, "onMsg businessCallback is null");
                    }
                    break;
                case ACTION_UPDATE_SWITCH:
                    // Triggers a new SDK authorisation, which refreshes the switches that
                    // checkSwitch reads.
                    AuthSDK.getInstance().authSDK();
                    break;
                case ACTION_UPLOAD_LOG:
                    SinkLog.i(TAG, "onMsg upload log");
                    IMUploadLogBean imUploadLogBean = JsonWrapper.fromJson(msg, IMUploadLogBean.class);
                    // Acts only when the bean has an error id and log collection has started. The
                    // request is then passed both to the pass-through Parser and to BPIFileUtil,
                    // and marked isDrive.
                    if (imUploadLogBean != null && !TextUtils.isEmpty(imUploadLogBean.eid) && LogWriter.getInstance().isStartCollectLog()) {
                        UploadLogBean uploadLogBean = new UploadLogBean();
                        uploadLogBean.errorCode = imUploadLogBean.et;
                        uploadLogBean.errorId = imUploadLogBean.eid;
                        uploadLogBean.isDrive = true;
                        Parser.getInstance().sendPassLogUpload(uploadLogBean);
                        BPIFileUtil.processUploadLogMsg(uploadLogBean);
                    }
                    break;
                case ACTION_VIP_AUTH:
                    NetVipAuthBean netVipAuth = NetVipAuthBean.formJson(msg);
                    if (netVipAuth == null) {
                        SinkLog.i(TAG, "onMsg netVipAuth parse error");
                        break;
                    }
                    // A message carrying a uuid different from the current VIP uuid, ignoring
                    // case, is dropped. A message with no uuid is accepted.
                    if (!TextUtils.isEmpty(netVipAuth.uuid) && VipAuthSDK.getInstance() != null && !netVipAuth.uuid.equalsIgnoreCase(VipAuthSDK.getInstance().getVUUID())) {
                        SinkLog.i(TAG, "onMsg ACTION_VIP_AUTH, uuid is invalid");
                        break;
                    }
                    // Type 3 logs the VIP user out and reports status 1 through the VIP callback;
                    // other types are accepted and ignored.
                    if (netVipAuth.type == 3) {
                        SinkLog.i(TAG, "onMsg ACTION_VIP_AUTH, logout kick");
                        VipAuthSDK.getInstance().logout();
                        VipAuthSDK.getInstance().callBackVipStatus(1);
                    }
                    break;
                case ACTION_3RD_MONITOR:
                case ACTION_ELECTRONIC:
                    break;
                default:
                    // Compares the original long, not the narrowed int, so the inclusive range
                    // holds for any action value.
                    if (action >= ACTION_APP_MSG_START && action <= ACTION_APP_MSG_END) {
                        SinkLog.i(TAG, "onMsg IM app msg");
                        if (Session.getInstance().mIMMsgCallback != null) {
                            IMMsgBean imMsgBean = new IMMsgBean();
                            imMsgBean.opt = action;
                            imMsgBean.message = msg;
                            Session.getInstance().mIMMsgCallback.onMsgReceived(imMsgBean);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Head and tail durations are stored for the uri before deciding what to do. set-playlist is
     * treated as a new cast; any other prop_type only updates the playlist menu of the current
     * player, if there is one.
     */
    private void handlePushList(final String msg) {
        NetCastUrlBean netCastUrlBean = processPushMsg(msg);
        SinkLog.i(TAG, "handlePushList netCastUrlBean:" + netCastUrlBean);
        if (netCastUrlBean != null) {
            PlayerSetting.getInstance().setVideoBeginAndEnd(netCastUrlBean.uri, netCastUrlBean.headDuration, netCastUrlBean.tailDuration);
            if ("set-playlist".equals(netCastUrlBean.prop_type)) {
                processPushMsg(netCastUrlBean);
            } else {
                PlayController playController = UILife.getInstance().getPlayController();
                if (playController != null)
                    playController.updateMenuPlayList(netCastUrlBean.prop_type, netCastUrlBean.playlist);
            }
        }
    }

    /**
     * Any pc field is processed as pass-through data first, even when the URL part is later
     * rejected. For encrypted pushes, the bean decrypted from sbody replaces the outer one, so
     * fields present only on the outer bean are lost.
     */
    private NetCastUrlBean processPushMsg(String msg) {
        SinkLog.i(TAG, "processPushMsg " + msg);
        NetCastUrlBean urlBean = NetCastUrlBean.formJSON(msg);
        if (urlBean != null && mPublicCastListener != null) {
            if (TextUtils.isEmpty(urlBean.pc)) {
                SinkLog.i(TAG, "onMsg Pass content is empty");
            } else {
                processPassMsg(urlBean.pc);
            }
            if (urlBean.isEncrypt()) {
                SinkLog.i(TAG, "onMsg aes encrypt");
                if (TextUtils.isEmpty(urlBean.sbody)) {
                    SinkLog.i(TAG, "url push encrypt error:sbody is empty");
                    return null;
                }
                String data = decodeAesData(urlBean.sbody);
                if (TextUtils.isEmpty(data)) {
                    SinkLog.i(TAG, "url push encrypt error:data is empty");
                    return null;
                }
                urlBean = JsonWrapper.fromJson(data, NetCastUrlBean.class);
            } else {
                SinkLog.i(TAG, "onMsg not encrypt");
            }
            return urlBean;
        } else {
            SinkLog.i(TAG, "urlBean is null or listener is null");
        }
        return null;
    }

    private void processConnectMsg(final String msg) {
        // Messages without suid are dropped. sname is URL-decoded as UTF-8 when present, and a
        // decoding error leaves the encoded name in place.
        NetCastUserBean userBean = JsonWrapper.fromJson(msg, NetCastUserBean.class);
        if (userBean != null && !TextUtils.isEmpty(userBean.suid)) {
            SinkLog.i(TAG, "onMsg connect, sourceUid: " + userBean.suid + "  user id: " + userBean.vuuid);
            if (!TextUtils.isEmpty(userBean.sname)) {
                try {
                    userBean.sname = URLDecoder.decode(userBean.sname, "utf-8");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            // Both maps are filled before the listener is told, so status replies sent from inside
            // onReceiveConnect already reach the source.
            mSourceSUMap.put(userBean.sid, userBean.suid);// 唯一标识符 便于推屏
            mSourceUserMap.put(userBean.suid, userBean);// 用户的唯一识别id，唯一
            if (mPublicCastListener != null) {
                SinkLog.i(TAG, "onMsg mPublicCastListener: " + mPublicCastListener);
                mPublicCastListener.onReceiveConnect(userBean);
            }
            // A non-empty sm field also opens a pass-through session in Parser for this uid, with
            // type 2.
            if (!TextUtils.isEmpty(userBean.sm)) {
                SinkLog.i(TAG, "connect sm: " + userBean.sm);
                PassSessionBean sessionBean = new PassSessionBean(userBean.suid, 2, userBean.sm);
                Parser.getInstance().connect(userBean.suid, sessionBean);
            }
            // The device type comes from the sender's app id and goes into the preempt request
            // with priority value 100, together with the uid, mac and decoded name.
            int videoSource = Utils.getDeviceType(userBean.app_id);
            InputPreemptBean inputPreemptBean = new InputPreemptBean(100, videoSource);
            inputPreemptBean.mac = userBean.mac;
            inputPreemptBean.addUid(userBean.suid);
            inputPreemptBean.name = userBean.sname;
            PreemptProcessor.getInstance(mContext).connectNet(inputPreemptBean, userBean);
        } else {
            SinkLog.w(TAG, "connect can not find user info or suid is empty ");
        }
    }

    /**
     * 当前播放内容与停止请求匹配时拒绝投放
     *
     * @param msg
     */
    private void processStopPlayMsg(String msg) {
        // Acts only when allowcast is 0 and the current player's media, series and CP codes all
        // match the request, ignoring case. Any missing piece, on either side, leaves playback
        // alone.
        CIBNHeatBean heatBean = JsonWrapper.fromJson(msg, CIBNHeatBean.class);
        if (heatBean == null || heatBean.allowcast != 0) {
            SinkLog.w(TAG, "processStopPlayMsg,stop play,value is invalid");
        } else {
            PlayController playController = UILife.getInstance().getPlayController();
            if (playController == null || playController.getPlayInfo() == null) {
                SinkLog.w(TAG, "processStopPlayMsg,stop play,playController is invalid");
            } else {
                PlayerInfoBean playerInfoBean = Parser.getInstance().getPlayerInfoBean(playController.getPlayInfo().urlID);
                if (playerInfoBean == null || TextUtils.isEmpty(playerInfoBean.mediaCode) || TextUtils.isEmpty(playerInfoBean.mediaScode) || TextUtils.isEmpty(playerInfoBean.mediaCpcode)) {
                    SinkLog.w(TAG, "processStopPlayMsg,stop play,playerInfoBean is invalid");
                } else {
                    if (playerInfoBean.mediaCode.equalsIgnoreCase(heatBean.media_code)
                            && playerInfoBean.mediaScode.equalsIgnoreCase(heatBean.media_seriescode)
                            && playerInfoBean.mediaCpcode.equalsIgnoreCase(heatBean.media_cpcode)) {
                        ControlManager.getInstance().showCastReject(heatBean.reason);
                    }
                }
            }
        }
    }


    /**
     * Base64-decodes sbody, then treats the first 16 bytes as the IV and the rest as ciphertext
     * for AES/CBC/PKCS5Padding, keyed with the bytes of the app secret. A 48-byte input gives a
     * 16-byte IV and 32 bytes of ciphertext. Each failure returns null.
     */
    private String decodeAesData(String sbody) {
        SinkLog.i(TAG, "decodeAesData:" + sbody);
        String content = null;
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "decodeAesData error: key is empty");
            return content;
        }
        byte[] decodeBytes;
        try {
            decodeBytes = Base64.decode(sbody, Base64.DEFAULT);
        } catch (Exception e) {
            SinkLog.i(TAG, "decodeAesData error:sbody base64 decode error " + e);
            return content;
        }
        // 前16字节为IV，其后为密文
        if (decodeBytes == null || decodeBytes.length < 16) {
            SinkLog.i(TAG, "decodeAesData error:decodeBytes is null or length less-than 16");
            return content;
        }
        byte[] iv = Arrays.copyOfRange(decodeBytes, 0, 16);
        byte[] body = Arrays.copyOfRange(decodeBytes, 16, decodeBytes.length);
        byte[] dexry;
        try {
            dexry = EncryptUtil.decryptAES(body, key.getBytes(), "AES/CBC/PKCS5Padding", iv);
        } catch (Exception e) {
            SinkLog.i(TAG, "decodeAesData error:decryptAES error " + e);
            return content;
        }
        if (dexry == null) {
            SinkLog.i(TAG, "decodeAesData error:decryptAES empty");
        } else {
            // The plaintext is turned into a String with the platform default charset.
            content = new String(dexry);
        }
        return content;
    }

    /**
     * Reverses sendPass: XOR-decodes with the app secret, URL-decodes as UTF-8, then parses a JSON
     * array and passes each entry to Parser.parseByNetCast in order. If URL decoding throws, the
     * XOR-decoded text is kept as it is.
     */
    private void processPassMsg(String pc) {
        SinkLog.i(TAG, "processPassMsg");
        if (TextUtils.isEmpty(pc)) {
            SinkLog.i(TAG, "processPassMsg error:data is empty");
            return;
        }
        String encryData = decodeXORData(pc);
        //采用utf-8解码
        try {
            encryData = URLDecoder.decode(encryData, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        if (TextUtils.isEmpty(encryData)) {
            SinkLog.i(TAG, "processPassMsg error:decodeXORData is empty");
            return;
        }
        // The array is read through ArrayList.class, so each element is assumed to be a String
        // when the loop runs.
        List<String> contentList = JsonWrapper.fromJson(encryData, ArrayList.class);
        if (contentList == null || contentList.isEmpty()) {
            SinkLog.i(TAG, "processPassMsg contentList is empty");
        } else {
            Parser passParser = Parser.getInstance();
            for (String content : contentList) {
                passParser.parseByNetCast(content);
            }
        }
    }

    /**
     * 推屏通过AppSecret异或
     *
     * @param content
     * @return
     */
    private String encodeXORData(String content) {
        // An empty app secret is only logged, and encoding still goes ahead with it.
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "encodeXORData appsecret is empty");
        }
        String encry = null;
        try {
            encry = Encode.encode(URLEncoder.encode(content, "utf-8"), key);
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        return encry;
    }


    /**
     * 推屏通过AppSecret异或
     *
     * @param content
     * @return
     */
    private String decodeXORData(String content) {
        // As in encodeXORData, a missing secret is logged but decoding still runs.
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "decodeXORData appsecret is empty");
        }
        String encry = Encode.decode(content, key);
        return encry;
    }

    /**
     * Records session-to-uid and the latest URL bean per session before the cast starts, so status
     * reports sent during onReceiveUrlCast can find both. The listener must be set, as the String
     * overload checks before returning a bean.
     */
    private void processPushMsg(NetCastUrlBean urlBean) {
        if (urlBean == null) {
            SinkLog.i(TAG, "processPushMsg urlBean is null");
            return;
        }
        mSourceSUMap.put(urlBean.sid, urlBean.suid);// 唯一标识符 便于推屏
        mCastMap.put(urlBean.sid, urlBean);
        mPublicCastListener.onReceiveUrlCast(urlBean);
    }

    /**
     * Bound to the main looper so mirror delivery reaches the listener on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOUD_MIRROR:
                    // Returning false on a parse failure and after delivery is the same, because
                    // no other message types are handled.
                    NetCastMirrorBean mirrorBean = JsonWrapper.fromJson((String) msg.obj, NetCastMirrorBean.class);
                    if (mirrorBean == null) {
                        SinkLog.w(TAG, "msg cloud mirror,value is invalid");
                        return false;
                    }
                    SinkLog.w(TAG, "msg cloud mirror, roomid:" + mirrorBean.roomid);
                    if (mPublicCastListener != null) {
                        mPublicCastListener.onReceiveMirrorCast(mirrorBean);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Reacts to IM server events: auth code 2 and connection failures fetch a new IM root through
     * AuthSDK, and a restart goes through reconnect.
     */
    private OnConnectServerListener mConnectServerListener = new OnConnectServerListener() {
        @Override
        public void onConnectSuccess() {
            SinkLog.i(TAG, "onConnectSuccess");
        }

        @Override
        public void onAuthCallback(String msg) {
            SinkLog.i(TAG, "onAuthCallback");
            try {
                JSONObject authObj = new JSONObject(msg);
                // optInt gives 0 when the code is missing, so only an explicit code 2 triggers a
                // refresh.
                int code = authObj.optInt("code");
                SinkLog.i(TAG, "authResult,code: " + code);
                if (code == 2) {
                    AuthSDK authSDK = AuthSDK.getInstance();
                    if (authSDK != null) {
                        authSDK.getIMRoot();
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        @Override
        public void onRestart() {
            SinkLog.i(TAG, "onRestart");
            reconnect();
        }

        @Override
        public void onConnectFailed() {
            SinkLog.i(TAG, "onConnectFailed");
            //连接失败重新获取IM地址
            AuthSDK.getInstance().getIMRoot();
        }
    };


    /**
     * 推屏回调接口
     */
    public interface OnReceivePublicCastListener {

        /**
         * 云链接url投屏
         *
         * @param netCastUrlBean
         */
        void onReceiveUrlCast(NetCastUrlBean netCastUrlBean);

        /**
         * 云链接镜像投屏
         *
         * @param netCastMirrorBean
         */
        void onReceiveMirrorCast(NetCastMirrorBean netCastMirrorBean);

        /**
         * 云链接控制
         *
         * @param netCastCommandBean
         */
        void onReceiveCommend(NetCastCommandBean netCastCommandBean);

        /**
         * 云链接映射关系
         *
         * @param userBean
         */
        void onReceiveConnect(NetCastUserBean userBean);
    }

}
