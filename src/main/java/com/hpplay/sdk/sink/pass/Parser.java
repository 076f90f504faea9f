/*
 * Receives passthrough messages from source devices, either over the local link (a
 * PassthroughMessage) or over the network cast channel (a bare string), and turns them into
 * actions on the receiver. Each message has two delimited parts: a JSON describe header, and a
 * body whose meaning depends on the header's handler and manifest type. Bodies for the SDK handler
 * go to a large dispatcher that drives players, mirroring, audio, conference, reverse control and
 * microphone features; bodies for the APP handler go to the registered pass callback. Parsed state
 * is kept in per-key maps that other code reads through the getters. Replies and errors go back
 * through PassSender or straight through the active Bridge.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.happyplay.awxm.BuildConfig;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.audio.AudioCapture;
import com.hpplay.sdk.sink.business.audio.AudioCaptureFactory;
import com.hpplay.sdk.sink.business.audio.AudioDevice;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.feature.MicroBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonResolver;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.pass.bean.AudioSecretBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.BaseBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.FloatMirrorActionBean;
import com.hpplay.sdk.sink.pass.bean.FloatMirrorBean;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.pass.bean.ShortVideoListBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.PassthroughMessage;
import com.hpplay.sdk.sink.remoteevent.RemoteEventController;
import com.hpplay.sdk.sink.reversecontrol.ReverseController;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Parser {
    /**
     * Lazily created singleton; releaseInstance sets it to null so the next getInstance builds a
     * fresh Parser with empty maps.
     */
    private static Parser sInstance;
    private final String TAG = "Parser";
    /**
     * Sends most replies and errors; it is built once in the constructor, so the null checks in
     * the send helpers only matter if that construction fails.
     */
    private PassSender mSender;
    /**
     * Connect bodies keyed by the source cuid from the describe header; each new connect from the
     * same cuid replaces the old entry.
     */
    private Map<String, ConnectBean> mConnectInfoMap = new HashMap();
    /**
     * Player info keyed by media uri; getHeader, getLoopMode, getAesBean and getPlaySourceUid all
     * read from here, and remove(uri) drops the entry.
     */
    private Map<String, PlayerInfoBean> mPlayerInfoMap = new HashMap();
    /**
     * Media assets keyed by uri, with their text fields already URL-decoded when stored.
     */
    private Map<String, MediaBean> mMediaMap = new HashMap();
    /**
     * Staff info keyed by the lower-cased source IP, so lookups through getStaffBean and
     * removeStaffBeanBySourceIp match whatever letter case the address arrives in.
     */
    private Map<String, StaffBean> mStaffMap = new HashMap();
    /**
     * Describe header of the last pin-detail message per source IP; conference replies reuse it so
     * they answer in the same session.
     */
    private Map<String, DescribeBean> mConferenceDescribeMap = new HashMap();
    /**
     * Conference service entries keyed by their own ip; sendMultiMirrorDeviceMessage copies pin
     * code and name from here onto outgoing device items.
     */
    private Map<String, ConferenceServiceInfo.ServiceInfo> mConferenceServiceInfos = new HashMap();
    /**
     * Last describe header seen per pass session id, recorded for every SDK or APP body;
     * getCuidByPassSessionID resolves a session id back to the sender cuid through it.
     */
    private Map<String, DescribeBean> mPassSessionIDMap = new HashMap();
    private Context mContext;
    /**
     * Describe header of the latest audio secret or status request; sendAudioSecretStopMessage
     * needs it, so no stop can be sent until one of those requests has arrived.
     */
    private DescribeBean mAudioSecretDescribeBean;
    /**
     * Touch event type last requested in a reverse control body; it keeps the raw type until such
     * a body arrives.
     */
    private int mTouchEventType = ReverseControlBean.TOUCH_EVENT_TYPE_RAW;
    /**
     * Only one listener is held; setting a new one replaces the old, and danmaku bodies are
     * dropped while it is null.
     */
    private IDanmakuReceiveListener mDanmakuReceiveListener;
    /**
     * Pass session beans keyed by cuid, filled when a connect body is handled or when connect is
     * called directly.
     */
    private Map<String, PassSessionBean> mSessionMap = new HashMap<>();

    /**
     * Builds the sender with the application context from Utils, so the parser does not depend on
     * any activity's lifecycle.
     */
    private Parser() {
        mContext = Utils.getApplication();
        mSender = new PassSender(mContext);
    }

    /**
     * Synchronized so two threads cannot each build an instance the first time it is requested.
     */
    public static synchronized Parser getInstance() {
        if (sInstance == null) {
            sInstance = new Parser();
        }
        return sInstance;
    }

    /**
     * Records or replaces the pass session for a cuid; a null bean is logged and ignored, leaving
     * any earlier entry in place.
     */
    public void connect(String cuid, PassSessionBean bean) {
        if (bean == null) {
            SinkLog.w(TAG, "connect invalid input");
            return;
        }
        mSessionMap.put(cuid, bean);
    }


    /**
     * Local messages carry their own pass session id and source IP, which flow down to the
     * handlers and end up in the session and staff maps.
     */
    public void parseByLocalCast(PassthroughMessage message) {
        if (message == null) {
            SinkLog.w(TAG, "parseByLocalCast invalid input");
            return;
        }
        parse(Pass.PASS_THROUGH_LOCAL, message.passSessionID, message.sourceIp, message.msg);
    }


    /*Receives danmaku and danmaku property messages*/
    public interface IDanmakuReceiveListener {
        /**
         * Called with each parsed danmaku body; no call is made when parsing fails, and an error
         * reply goes back to the sender instead.
         */
        void onDanmakuReceive(DanmakuBean bean);

        void onDamakuPropertyReceive(DanmakuPropertyBean bean);
    }

    /**
     * Passing null stops delivery; later danmaku bodies are still parsed but go nowhere.
     */
    public void setDanmakuReceiveListener(IDanmakuReceiveListener l) {
        mDanmakuReceiveListener = l;
    }

    /**
     * Network messages carry no session id or source IP, so empty strings are passed; parse then
     * uses the header cuid as the session id.
     */
    public void parseByNetCast(String msg) {
        parse(Pass.PASS_THROUGH_NET, "", "", msg);
    }

    /**
     * Splits the message on the end marker and needs every part it inspects to begin with the
     * start marker; part one is the describe header and part two the body. Any failure before the
     * body is reached ends the call, and only a bad handler value gets an error reply. For example
     * "L[[[[[{header}]]]]]LL[[[[[{body}" splits into two parts, and the body is dispatched once
     * the header checks pass.
     */
    private void parse(int passType, String passSessionID, String sourceIp, String msg) {
        if (TextUtils.isEmpty(msg)) {
            SinkLog.i(TAG, "parse invalid input");
            return;
        }
        DescribeBean describeBean = null;
        // first part is the describe header, second part is the body
        String[] msgs = msg.split("]]]]]L");
        // Only the first two parts are used, because handling the second part always returns; a
        // message with just a header part ends the loop without dispatching anything.
        for (int i = 0; i < msgs.length; i++) {
            String curMsg = msgs[i];
            // An empty part or one missing the start marker ends parsing with only a log entry, so
            // the source gets no reply in that case.
            if (TextUtils.isEmpty(curMsg) || !curMsg.startsWith("L[[[[[")) {
                SinkLog.w(TAG, "parse invalid msg at " + i);
                return;
            }
            // The start marker is cut off before JSON decoding; a header that fails to decode or
            // has no cuid is dropped silently, because an error reply needs a valid header to
            // address it.
            if (i == 0) {
                curMsg = curMsg.substring("L[[[[[".length());
                describeBean = JsonWrapper.fromJson(curMsg, DescribeBean.class);
                if (describeBean == null) {
                    SinkLog.w(TAG, "parse describeBean failed");
                    return;
                }
                if (TextUtils.isEmpty(describeBean.cuid)) {
                    SinkLog.w(TAG, "parse describeBean miss cuid");
                    return;
                }
                // For network messages the cuid stands in for the session id, so later lookups by
                // pass session id work the same way for both transports.
                if (passType == Pass.PASS_THROUGH_NET) {
                    passSessionID = describeBean.cuid;
                }
                // The handler value decides where the body goes; only the SDK and APP values are
                // accepted, and anything else gets a wrong-parameter reply.
                if (describeBean.handler != Pass.HANDLER_APP
                        && describeBean.handler != Pass.HANDLER_SDK) {
                    sendErrorMessage(describeBean, Pass.ERROR_WRONG_PARAMETER, "wrong handler");
                    return;
                }
            } else if (i == 1) {
                // The body has the same start marker stripped; any describe header that reaches
                // this point has a valid handler, so a header that is not SDK goes to the APP
                // handler.
                curMsg = curMsg.substring("L[[[[[".length());
                if (describeBean != null && describeBean.handler == Pass.HANDLER_SDK) {
                    handleSDKMessage(passType, passSessionID, sourceIp, describeBean, curMsg);
                    return;
                }
                handleAPPMessage(passType, passSessionID, describeBean, curMsg);
                return;
            }
        }
    }

    /**
     * Returns the named key as a string, or null when the key is missing or the text is not a JSON
     * object; a nested object comes back as its JSON text. For example, info {"header":{"a":1}}
     * with item "header" gives {"a":1}.
     */
    private String parseJSONItem(String info, String item) {
        try {
            JSONObject json = new JSONObject(info);
            return json.has(item) ? json.optString(item) : null;
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJSONItem failed, key: " + item + " " + e);
        }
        return null;
    }

    /**
     * Dispatches SDK bodies by manifest type; each case either acts on the body or sets an error
     * code and message. After the switch, an error reply goes out only when a case set both a
     * positive code and a non-empty message, so cases that just break or return send nothing back.
     */
    private void handleSDKMessage(int passType, String passSessionID, String sourceIp, DescribeBean describeBean, String msg) {
        if (describeBean == null || TextUtils.isEmpty(msg)) {
            SinkLog.i(TAG, "handleSDKMessage invalid input");
            return;
        }
        // Recorded before dispatch, so even a body that fails to parse updates the
        // session-id-to-cuid mapping.
        mPassSessionIDMap.put(passSessionID, describeBean);
        // The starting values of -1 and null mean no error reply unless a case replaces both.
        int errorCode = -1;
        String errorMsg = null;
        switch (describeBean.manifestType) {
            case Pass.MANIFEST_ERROR_INFO: // error
                handleErrorMessage(describeBean, msg);
                break;
            case Pass.MANIFEST_PLAYER_INfO: // player info
                PlayerInfoBean playerInfoBean = JsonWrapper.fromJson(msg, PlayerInfoBean.class);
                if (playerInfoBean == null) {
                    SinkLog.w(TAG, "handleSDKMessage parse player info failed");
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse player info failed";
                } else if (TextUtils.isEmpty(playerInfoBean.uri)) {
                    SinkLog.w(TAG, "handleSDKMessage parse player info miss uri");
                    errorCode = Pass.ERROR_MISS_PARAMETER;
                    errorMsg = "parse player info miss uri";
                } else {
                    // The header is read again as raw JSON text instead of trusting the bean
                    // mapping, so getHeader and getPlaySourceUid can reparse it later.
                    playerInfoBean.header = parseJSONItem(msg, "header");
                    SinkLog.i(TAG, "parse player info header:" + playerInfoBean.header);
                    // Keyed by uri, so a second player info for the same uri replaces the first.
                    mPlayerInfoMap.put(playerInfoBean.uri, playerInfoBean);
                }
                break;
            case Pass.MANIFEST_MEDIA_ASSET: // media asset
                SinkLog.i(TAG, "parse media asset,body: " + msg);
                MediaBean mediaBean = JsonWrapper.fromJson(msg, MediaBean.class);
                if (mediaBean == null) {
                    SinkLog.w(TAG, "handleSDKMessage parse media asset failed");
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse media asset failed";
                } else if (TextUtils.isEmpty(mediaBean.uri)) {
                    SinkLog.w(TAG, "handleSDKMessage parse media asset miss uri");
                    errorCode = Pass.ERROR_MISS_PARAMETER;
                    errorMsg = "parse media asset miss uri";
                } else {
                    // Decoding stops at the first field that fails; fields decoded before it keep
                    // their decoded value, later ones stay encoded, and the asset is stored
                    // anyway.
                    try {
                        if (!TextUtils.isEmpty(mediaBean.name)) {
                            mediaBean.name = URLDecoder.decode(mediaBean.name, "utf-8");
                        }
                        if (!TextUtils.isEmpty(mediaBean.actor)) {
                            mediaBean.actor = URLDecoder.decode(mediaBean.actor, "utf-8");
                        }
                        if (!TextUtils.isEmpty(mediaBean.director)) {
                            mediaBean.director = URLDecoder.decode(mediaBean.director, "utf-8");
                        }
                        if (!TextUtils.isEmpty(mediaBean.albumArtURI)) {
                            mediaBean.albumArtURI = URLDecoder.decode(mediaBean.albumArtURI, "utf-8");
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, "parse media asset,exception " + e);
                    }
                    mMediaMap.put(mediaBean.uri, mediaBean);
                    // Notifies the UI only after the map is updated, so a refresh that reads
                    // getMediaBean sees the new asset.
                    UILife.getInstance().updateMediaAssets();
                }
                break;
            case Pass.MANIFEST_CONNECT: // connect
                SinkLog.i(TAG, "handleSDKMessage parse receive connect");
                ConnectBean connectBean = JsonWrapper.fromJson(msg, ConnectBean.class);
                if (connectBean == null) {
                    // A connect body that fails to parse returns without an error reply and
                    // without touching any state.
                    return;
                }
                mConnectInfoMap.put(describeBean.cuid, connectBean);
                if (!TextUtils.isEmpty(connectBean.sm)) {
                    SinkLog.i(TAG, "handleSDKMessage connect sm: " + connectBean.sm);
                }
                // The session keeps the transport type and the sm value so later sends to this
                // cuid can pick the matching channel.
                PassSessionBean bean = new PassSessionBean(passSessionID, passType, connectBean.sm);
                connect(describeBean.cuid, bean);
                // The connect reply goes out first, then decoder info, then at most one mirror fix
                // message chosen below.
                sendConnectMessage(describeBean);
                /*向手机端推送解码器信息*/
                sendDecoderMessage(describeBean);
                /*设置全面屏*/
                int rotatePlan = Preference.getInstance().getRotatePlan();
                // For these four rotate plan values the origin mirror mode is sent; for any other
                // plan the full mode is sent only when the cuid appears in the stored full-mirror
                // device list, and nothing is sent otherwise.
                if (rotatePlan == 2 || rotatePlan == 3 || rotatePlan == 10 || rotatePlan == 1) {
                    SinkLog.i(TAG, "connect rotate tv origin screen");
                    sendMirrorFixMessage(describeBean, MirrorFullBean.MIRROR_ORIGIN);
                } else {
                    String[] fullMirrorDevices = BuPreference.getFullMirrorDevices();
                    if (fullMirrorDevices != null && fullMirrorDevices.length != 0) {
                        for (String fullMirrorDevice : fullMirrorDevices) {
                            if (TextUtils.equals(fullMirrorDevice, describeBean.cuid)) {
                                sendMirrorFixMessage(describeBean, MirrorFullBean.MIRROR_FULL);
                                break;
                            }
                        }
                    }
                }
                break;
            case Pass.MANIFEST_DANMAKU_PROPERTY: // danmaku property
                SinkLog.i(TAG, "handleSDKMessage parse pass danmakuPropertyBean property");
                DanmakuPropertyBean danmakuPropertyBean = JsonWrapper.fromJson(msg, DanmakuPropertyBean.class);
                if (danmakuPropertyBean == null) {
                    SinkLog.w(TAG, "handleSDKMessage parse danmakuPropertyBean info failed");
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse danmakuPropertyBean info failed";
                } else if (mDanmakuReceiveListener != null) {
                    mDanmakuReceiveListener.onDamakuPropertyReceive(danmakuPropertyBean);
                }
                break;
            case Pass.MANIFEST_DANMAKU: // danmaku
                SinkLog.i(TAG, "handleSDKMessage parse pass danmaku");
                DanmakuBean danmaku = JsonWrapper.fromJson(msg, DanmakuBean.class);
                if (danmaku == null) {
                    SinkLog.w(TAG, "handleSDKMessage parse danmaku info failed");
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse danmaku info failed";
                } else if (mDanmakuReceiveListener != null) {
                    mDanmakuReceiveListener.onDanmakuReceive(danmaku);
                }
                break;
            case Pass.MANIFEST_STAFF: // staff
                StaffBean staffBean = JsonWrapper.fromJson(msg, StaffBean.class);
                if (staffBean == null) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse staff info failed";
                } else {
                    // The arrival time, cuid, session id and source IP are filled from this
                    // message, overriding any values the body carried.
                    staffBean.timestamp = System.currentTimeMillis();
                    staffBean.cuid = describeBean.cuid;
                    staffBean.sessionID = describeBean.sessionID;
                    staffBean.sourceIp = sourceIp;
                    SinkLog.i(TAG, "STAFF sourceIp:" + sourceIp);
                    // A null source IP is stored under a null key, which getStaffBean never looks
                    // up because it returns null for an empty IP first.
                    mStaffMap.put(sourceIp == null ? null : sourceIp.toLowerCase(), staffBean);
                }
                break;
            case Pass.MANIFEST_PIN_DETAIL: // conference service info
                ConferenceServiceInfo conferenceServiceInfo = JsonWrapper.fromJson(msg, ConferenceServiceInfo.class);
                // A body without any service entries counts as a parse error, so dispatchMirror is
                // never called with an empty list.
                if (conferenceServiceInfo == null || conferenceServiceInfo.serviceInfos == null || conferenceServiceInfo.serviceInfos.isEmpty()) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse pin detail info failed";
                } else {
                    // All three accepted types, remove included, put each entry into the service
                    // map by its ip and store the header for the source; other types get an error
                    // reply.
                    int msgType = conferenceServiceInfo.msgType;
                    if (ConferenceServiceInfo.MSG_TYPE_ADDED == msgType
                            || ConferenceServiceInfo.MSG_TYPE_APPEND == msgType
                            || ConferenceServiceInfo.MSG_TYPE_REMOVE == msgType) {
                        List<ConferenceServiceInfo.ServiceInfo> infos = conferenceServiceInfo.serviceInfos;
                        for (ConferenceServiceInfo.ServiceInfo info : infos) {
                            mConferenceServiceInfos.put(info.ip, info);
                        }
                        mConferenceDescribeMap.put(sourceIp, describeBean);
                        // The header is stored first so that replies triggered by dispatchMirror
                        // can find it through getConferenceDescribe.
                        Conference.getInstance().dispatchMirror(sourceIp, conferenceServiceInfo);
                    } else {
                        errorCode = Pass.ERROR_PARSER;
                        errorMsg = "parse pin detail info failed:unSupport msgType:" + msgType;
                    }
                }
                break;
            case Pass.MANIFEST_MULTI_MIRROR_DEVICE_INFO: // multi mirror device info
                SinkLog.i(TAG, "handleSDKMessage pass conference multi mirror device info");
                Conference.getInstance().sendMultiMirrorDeviceInfo(sourceIp);
                break;
            case Pass.MANIFEST_REVERSECONTROL: // reverse control
                // With reverse control turned off the body is ignored and no error reply is sent.
                if (!Feature.isReverseControlEnable()) {
                    break;
                }
                ReverseControlBean reverseControlBean = ReverseControlBean.fromJson(msg);
                SinkLog.w(TAG, "handleSDKMessage MANIFEST_REVERSECONTROL: " + reverseControlBean);
                if (reverseControlBean != null) {
                    // A body that fails to parse keeps the previous touch event type, but the
                    // server start below runs anyway.
                    mTouchEventType = reverseControlBean.touchEventType;
                }
                // The listener holds this header, so once the server start completes the status
                // reply goes to the requesting cuid and reuses its session and message id.
                ReverseController.getInstance().startRcServer(new MyRcServerStartListener(describeBean));
                // Only network sources are registered as event receivers here; local sources
                // register through the regist message below.
                if (passType == Pass.PASS_THROUGH_NET) {
                    ReverseController.getInstance().registerEventReceiver(describeBean.cuid);
                }
                break;
            case Pass.MANIFEST_MIME_RATE: // player rate
                MimeRateBean rateBean = JsonResolver.formJson(msg, MimeRateBean.class);
                // A rate of zero or below is rejected as a parse error; every accepted rate gets a
                // reply, marked successful only when setRate returns 0, and marked failed when
                // there is no active player.
                if (rateBean == null || rateBean.rate <= 0) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse rate info failed";
                } else {
                    PlayerActiveControl playerActiveControl = PlayerActiveControl.getInstance();
                    if (playerActiveControl == null) {
                        sendRateReplayMessage(describeBean, rateBean, false);
                    } else {
                        int ret = playerActiveControl.setRate(rateBean.rate);
                        if (ret == 0) {
                            sendRateReplayMessage(describeBean, rateBean, true);
                        } else {
                            sendRateReplayMessage(describeBean, rateBean, false);
                        }
                    }
                }
                break;
            case Pass.MANIFEST_RATE_QUERY: // player rate query
                SinkLog.w(TAG, "handleSDKMessage player rate query");
                sendRateQueryReplyMessage(describeBean);
                break;
            case Pass.MANIFEST_AUDIO_SECRET: // audio secret
                if (!BuFeature.isSupportAudioSecret()) {
                    errorCode = Pass.ERROR_NONSUPPORT;
                    errorMsg = "Nonsupport message";
                    break;
                }
                // Remembered before the body is checked, so a later stop message goes back to this
                // requester even if this body is rejected.
                mAudioSecretDescribeBean = describeBean;
                AudioSecretBean audioSecretBean = AudioSecretBean.formJson(msg);
                // Only actions 0 and 1 are valid; 0 removes this cuid's device and 1 adds one.
                if (audioSecretBean == null || (audioSecretBean.action != 0 && audioSecretBean.action != 1)) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse audio secret info failed";
                } else {
                    AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
                    if (audioSecretBean.action == 0) {
                        if (audioCapture != null) {
                            audioCapture.removeDevice(describeBean.cuid, mContext);
                        }
                    } else {
                        // Adding needs a positive port; the device address is the message's source
                        // IP, not a value from the body.
                        if (audioSecretBean.port <= 0) {
                            errorCode = Pass.ERROR_PARSER;
                            errorMsg = "parse audio secret info failed";
                            break;
                        }
                        AudioDevice audioDevice = new AudioDevice();
                        audioDevice.cuid = describeBean.cuid;
                        audioDevice.ip = sourceIp;
                        audioDevice.port = audioSecretBean.port;
                        if (audioCapture != null) {
                            audioCapture.addDevice(audioDevice);
                            // The server is created after every add, so the first device added
                            // starts it.
                            audioCapture.createAudioServer();
                        }
                    }
                }
                break;
            case Pass.MANIFEST_AUDIO_SECRET_STATUS: // audio secret status
                if (!BuFeature.isSupportAudioSecret()) {
                    errorCode = Pass.ERROR_NONSUPPORT;
                    errorMsg = "Nonsupport message";
                    break;
                }
                mAudioSecretDescribeBean = describeBean;
                sendAudioSecretStatusMessage(describeBean);
                break;
            case Pass.MANIFEST_MIRROR_ROOM:
                errorCode = Pass.ERROR_NONSUPPORT;
                errorMsg = "Nonsupport message";
                break;
            case Pass.MANIFEST_DATA_REPORT: // data report
                DataReportBean dataReportBean = DataReportBean.formJson(msg);
                // A report needs at least one of euqid or eid; a body with only eid, for example,
                // is accepted and uploaded with an empty euqid.
                if (dataReportBean == null || (TextUtils.isEmpty(dataReportBean.euqid) && TextUtils.isEmpty(dataReportBean.eid))) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse data report info failed";
                    SinkLog.i(TAG, errorMsg);
                } else {
                    // Copies the report into an UploadLogBean marked as not driven, with the et
                    // field as the error code.
                    UploadLogBean uploadLogBean = new UploadLogBean();
                    uploadLogBean.euqid = dataReportBean.euqid;
                    uploadLogBean.errorId = dataReportBean.eid;
                    uploadLogBean.isDrive = false;
                    uploadLogBean.errorCode = dataReportBean.et;
                    BPIFileUtil.processUploadLogMsg(uploadLogBean);
                }
                break;
            case Pass.MANIFEST_ENTERPRISE_RIGHT_QUERY: // enterprise right query
                BaseBean baseBean = BaseBean.formJson(msg);
                // The body only has to parse; its content is not used, and the reply reuses the
                // incoming header.
                if (baseBean == null) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse enterprise right query failed";
                    SinkLog.i(TAG, errorMsg);
                } else {
                    sendEnterpriseRightQueryReplyMessage(describeBean);
                }
                break;
            case Pass.MANIFEST_FLOAT_MIRROR: // float mirror
                FloatMirrorBean floatMirrorBean = FloatMirrorBean.formJson(msg);
                if (floatMirrorBean == null) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse float mirror failed";
                    SinkLog.i(TAG, errorMsg);
                }
                break;
            case Pass.MANIFEST_FLOAT_MIRROR_ACTION: // float mirror action
                FloatMirrorActionBean fmsBean = FloatMirrorActionBean.formJson(msg);
                if (fmsBean == null) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse float mirror action failed";
                    SinkLog.i(TAG, errorMsg);
                } else {
                    // Action values other than quit and enter are ignored without an error reply.
                    switch (fmsBean.action) {
                        case FloatMirrorActionBean.QUIT_PIC:
                            UILife.getInstance().quitPicInPic();
                            break;
                        case FloatMirrorActionBean.ENTER_PIC:
                            UILife.getInstance().enterPicInPic();
                            break;
                    }
                }
                break;
            case Pass.MANIFEST_PAUSE_MIRROR_ACTION: // mirror control
                // Without an active player the control body is ignored with no error reply.
                if (PlayerActiveControl.getInstance() == null) {
                    SinkLog.w(TAG, "handleSDKMessage parse mirror control nonsupport playerActiveControl is null");
                    break;
                }
                MirrorControlBean mcBean = MirrorControlBean.formJson(msg);
                if (mcBean == null) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse mirror control action failed";
                    SinkLog.i(TAG, "parse  mirror control action failed");
                } else {
                    // Any action other than pause, including unknown values, resumes playback.
                    if (mcBean.action == MirrorControlBean.MIRROR_PAUSE) {
                        PlayerActiveControl.getInstance().pause();
                    } else {
                        PlayerActiveControl.getInstance().start();
                    }
                }
                break;
            case Pass.MANIFEST_REVERSEREMOTE_REGIST: // remote event
                if (RemoteEventController.getInstance() == null || TextUtils.isEmpty(msg)) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse mirror control action failed, invalid input";
                    SinkLog.i(TAG, "handleSDKMessage ignore,invalid input");
                } else {
                    // regist stays 0 when the body is not valid JSON or lacks the key, so such a
                    // body unregisters the cuid; only {"regist":1} registers it.
                    int regist = 0;
                    try {
                        JSONObject array = new JSONObject(msg);
                        regist = array.optInt("regist");
                    } catch (Exception e) {
                        SinkLog.w("FloatMirrorBean", e);
                    }
                    SinkLog.i(TAG, "handleSDKMessage regist:" + regist);
                    if (regist == 1) {
                        RemoteEventController.getInstance().registerEventReceiver(describeBean.cuid);
                    } else {
                        RemoteEventController.getInstance().unRegisterEventReceiver(describeBean.cuid);
                    }
                }
                break;
            case Pass.MANIFEST_REVERSECONTROL_REGIST: // reverse control event
                if (!Feature.isReverseControlEnable()) {
                    break;
                }
                SinkLog.i(TAG, "handleSDKMessage RCEvent body:" + msg);
                if (ReverseController.getInstance() == null || TextUtils.isEmpty(msg)) {
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse mirror control action failed, invalid input";
                    SinkLog.i(TAG, "handleSDKMessage ignore,invalid input");
                } else {
                    // Same rule as the remote event case: any value other than 1, including a
                    // missing or unparseable one, unregisters the cuid.
                    int regist = 0;
                    try {
                        JSONObject array = new JSONObject(msg);
                        regist = array.optInt("regist");
                    } catch (Exception e) {
                        SinkLog.w("FloatMirrorBean", e);
                    }
                    SinkLog.i(TAG, "handleSDKMessage RCEvent regist:" + regist);
                    if (regist == 1) {
                        ReverseController.getInstance().registerEventReceiver(describeBean.cuid);
                    } else {
                        ReverseController.getInstance().unRegisterEventReceiver(describeBean.cuid);
                    }
                }
                break;
            case Pass.MANIFEST_SHORT_VIDEO_LIST_EVENT: // short video list
                if (BuildConfig.DEBUG)
                    SinkLog.i(TAG, "handleSDKMessage,short video list,body \n " + msg);
                ShortVideoListBean shortVideoListBean = ShortVideoListBean.formJson(msg);
                // An empty or missing list does nothing; otherwise the cache proxy is set up
                // before the list and its start index are handed over.
                if (shortVideoListBean != null && shortVideoListBean.videoList != null && shortVideoListBean.videoList.size() > 0) {
                    VideoCacheUtils.getInstance().initProxy(mContext);
                    VideoCacheUtils.getInstance().updateShortVideoList(shortVideoListBean.videoList, shortVideoListBean.index);
                }
                break;
            case Pass.MANIFEST_TEMP_RESTRICT: // temporary restrict switch
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // A missing enable flag turns the restriction off, since the default is false.
                    boolean enable = jsonObject.optBoolean("enable", false);
                    PreemptManager.getInstance(mContext).enableTempRestrict(enable);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case Pass.MANIFEST_MICRO_APP: // start microphone
                // Microphone bodies are handled only while a microphone callback is registered;
                // without one they are dropped with no reply.
                if (Session.getInstance().mMicroCallback != null) {
                    MicroBean microBean = MicroBean.formJson(msg);
                    // The pass session id is attached so replies from the microphone feature can
                    // address the right session.
                    microBean.passSession = passSessionID;
                    Session.getInstance().mMicroCallback.onStartMicro(microBean);
                }
                break;
            case Pass.MANIFEST_MICRO_APP_PASS: // microphone message
                if (Session.getInstance().mMicroCallback != null) {
                    try {
                        MicroBean microBean = MicroBean.formJson(msg);
                        // The body is parsed twice: once into the bean and once as raw JSON to
                        // take the content text, which is empty when the key is missing.
                        JSONObject jsonObject = new JSONObject(msg);
                        microBean.msg = jsonObject.optString("content");
                        microBean.passSession = passSessionID;
                        Session.getInstance().mMicroCallback.onReceiveMicroMessage(microBean);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                break;
            case Pass.MANIFEST_MICRO_STOP: // stop microphone
                if (Session.getInstance().mMicroCallback != null) {
                    MicroBean microBean = MicroBean.formJson(msg);
                    microBean.passSession = passSessionID;
                    Session.getInstance().mMicroCallback.onStopMicro(microBean);
                }
                break;
            // In the SDK path, lebo and third-party pass types are only logged; those types take
            // effect only when the header handler is APP.
            case Pass.MANIFEST_PASS_LEBO: // lebo pass message
                SinkLog.i(TAG, "handleSDKMessage sdk pass lebo msg ignore");
                break;
            case Pass.MANIFEST_PASS_THIRD: // third party pass message
                SinkLog.w(TAG, "handleSDKMessage parse pass msg ignore");
                break;
            // Unknown manifest types get a nonsupport reply so the source learns the receiver
            // cannot handle them.
            default:
                SinkLog.w(TAG, "handleSDKMessage parse nonsupport msg type: " + describeBean.manifestType);
                errorCode = Pass.ERROR_NONSUPPORT;
                errorMsg = "Nonsupport message";
                break;
        }
        if (errorCode > 0 && !TextUtils.isEmpty(errorMsg)) {
            sendErrorMessage(describeBean, errorCode, errorMsg);
        }
    }

    private void handleAPPMessage(int passType, String passSessionID, DescribeBean describeBean, String msg) {
        if (describeBean == null || TextUtils.isEmpty(msg)) {
            SinkLog.i(TAG, "handleAPPMessage invalid input");
            return;
        }
        // Recorded before dispatch so the session-id-to-cuid lookup works for APP traffic too.
        mPassSessionIDMap.put(passSessionID, describeBean);
        Session session = Session.getInstance();
        int errorCode = -1;
        String errorMsg = null;
        switch (describeBean.manifestType) {
            case Pass.MANIFEST_ERROR_INFO: // error
                handleErrorMessage(describeBean, msg);
                break;
            case Pass.MANIFEST_PASS_THIRD: // third party pass message
                // A third-party body is delivered only when it parses, carries a data field, and
                // its appID equals the app id set in the session; each failure gets its own error
                // reply.
                PassThirdBean passThirdBean = JsonWrapper.fromJson(msg, PassThirdBean.class);
                if (passThirdBean == null) {
                    SinkLog.w(TAG, "handleAPPMessage parse pass failed");
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse pass failed";
                } else {
                    // The data field is taken as raw JSON text, so the callback receives exactly
                    // what the source sent; for example {"appID":"x","data":{"k":1}} delivers
                    // {"k":1}.
                    passThirdBean.data = parseJSONItem(msg, "data");
                    if (passThirdBean.data == null) {
                        SinkLog.w(TAG, "handleAPPMessage parse pass invalid data");
                        errorCode = Pass.ERROR_MISS_PARAMETER;
                        errorMsg = "parse pass invalid data";
                    } else if (!TextUtils.equals(session.mAppId, passThirdBean.appID)) {
                        SinkLog.w(TAG, "handleAPPMessage parse pass unequal appID");
                        errorCode = Pass.ERROR_APPID;
                        errorMsg = "wrong appID";
                    } else {
                        SinkLog.w(TAG, "handleAPPMessage parse pass msg to app, callback " + session.mPassCallback);
                        if (session.mPassCallback != null) {
                            // The delivered bean carries the session id and the header's message
                            // id, so the app can reply in the same exchange.
                            PassBean passBean = new PassBean();
                            passBean.msg = passThirdBean.data.toString();
                            passBean.passSessionID = passSessionID;
                            passBean.msgID = describeBean.id;
                            passBean.in = new PassBean.In();
                            passBean.in.sourceAppID = passThirdBean.appID;
                            passBean.in.handler = describeBean.handler;
                            session.mPassCallback.onReceivePassMessage(passBean);
                        }
                    }
                }
                break;
            case Pass.MANIFEST_PASS_LEBO: // lebo pass message
                PassLeboBean passLeboBean = JsonWrapper.fromJson(msg, PassLeboBean.class);
                if (passLeboBean == null) {
                    SinkLog.w(TAG, "handleAPPMessage, parse pass lebo failed");
                    errorCode = Pass.ERROR_PARSER;
                    errorMsg = "parse pass lebo failed";
                } else {
                    passLeboBean.data = parseJSONItem(msg, "data");
                    if (passLeboBean.data == null) {
                        SinkLog.w(TAG, "handleAPPMessage, parse pass lebo invalid data");
                        errorCode = Pass.ERROR_MISS_PARAMETER;
                        errorMsg = "parse pass lebo invalid data";
                    } else {
                        // Lebo bodies are delivered only when ConfigControl marks this build as
                        // the lebo app; otherwise the sender gets a nonsupport reply.
                        if (ConfigControl.IS_LEBO_APP) {
                            SinkLog.w(TAG, "handleAPPMessage parse pass msg to lebo, callback " + session.mPassCallback);
                            if (session.mPassCallback != null) {
                                PassBean passBean = new PassBean();
                                passBean.msg = passLeboBean.data.toString();
                                passBean.passSessionID = passSessionID;
                                passBean.msgID = describeBean.id;
                                session.mPassCallback.onReceivePassMessage(passBean);
                            }
                        } else {
                            SinkLog.i(TAG, "handleAPPMessage parse receiver is not lebo app");
                            errorCode = Pass.ERROR_NONSUPPORT;
                            errorMsg = "receiver is not lebo app";
                        }
                    }
                }
                break;
            default:
                SinkLog.w(TAG, "handleAPPMessage parse nonsupport msg type: " + describeBean.manifestType);
                errorCode = Pass.ERROR_NONSUPPORT;
                errorMsg = "Nonsupport message";
                break;
        }
        // Same reply rule as the SDK path: only a positive code with a non-empty message produces
        // an error reply.
        if (errorCode > 0 && !TextUtils.isEmpty(errorMsg)) {
            sendErrorMessage(describeBean, errorCode, errorMsg);
        }
    }

    private void handleErrorMessage(DescribeBean describeBean, String msg) {
        Session session = Session.getInstance();
        // Error bodies from the source never produce an error reply, which keeps two ends from
        // bouncing errors back and forth.
        ErrorBean errorMsgBean = JsonWrapper.fromJson(msg, ErrorBean.class);
        if (errorMsgBean != null) {
            SinkLog.w(TAG, "handleErrorMessage parse receive error msg code: " + errorMsgBean.errorCode
                    + " error:" + errorMsgBean.error);
            // only wrong appID errors are reported to the pass callback
            if (errorMsgBean.errorCode == Pass.ERROR_APPID
                    && session.mPassCallback != null) {
                // The header id becomes the message id so the app can match the error to the pass
                // message it sent.
                PassErrorBean passErrorBean = new PassErrorBean();
                passErrorBean.msgID = describeBean.id;
                passErrorBean.errorCode = errorMsgBean.errorCode;
                passErrorBean.errorMsg = errorMsgBean.error;
                session.mPassCallback.onError(passErrorBean);
            }
        } else {
            SinkLog.w(TAG, "handleErrorMessage parse error msg failed ");
        }
    }

    /**
     * Every error reply goes through PassSender using the incoming header, so it is addressed to
     * the same cuid and session.
     */
    private void sendErrorMessage(DescribeBean describeBean, int errorCode, String errorMsg) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendErrorMessage invalid sender");
            return;
        }
        mSender.sendErrorMessage(describeBean, errorCode, errorMsg);
    }

    private void sendConnectMessage(DescribeBean describeBean) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendConnectMessage invalid sender");
            return;
        }
        mSender.sendConnectMessage(describeBean);
    }

    /**
     * Pulls the staff entry and the conference header stored for this source IP while pin-detail
     * and staff bodies were handled; either may be null if those bodies never came.
     */
    public void sendMultiMirrorStateMessage(String sourceIp, ConferenceMultiMirrorStateBean bean, int event) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendMultiMirrorStateMessage invalid sender");
            return;
        }
        StaffBean staffBean = mStaffMap.get(sourceIp);
        DescribeBean describeBean = getConferenceDescribe(sourceIp);
        mSender.sendMultiMirrorStateMessage(event, describeBean, bean, staffBean);
    }

    public void sendMultiMirrorDeviceMessage(String sourceIp, ConferenceMultiMirrorDeviceBean bean) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceMessage invalid sender");
            return;
        }
        // Each device item whose ip matches a stored service entry gets that entry's pin code and
        // name; items with no match are sent unchanged.
        for (ConferenceMultiMirrorDeviceBean.ConferenceMultiMirrorDeviceItem item : bean.data) {
            ConferenceServiceInfo.ServiceInfo info = mConferenceServiceInfos.get(item.ip);
            if (info != null && !TextUtils.isEmpty(item.ip)
                    && !TextUtils.isEmpty(info.ip) && TextUtils.equals(item.ip, info.ip)) {
                item.pinCode = info.pinCode;
                item.name = info.name;
            }
        }
        DescribeBean describeBean = getConferenceDescribe(sourceIp);
        mSender.sendMultiMirrorDeviceMessage(describeBean, bean);
    }

    private void sendDecoderMessage(DescribeBean describeBean) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendDecoderMessage invalid sender");
            return;
        }
        mSender.sendDecoderMessage(describeBean);
    }

    /**
     * Builds a fresh SDK-handler header for the mirror fix type from the output parameters, then
     * targets the source uid; an empty uid sends nothing.
     */
    public void sendMirrorFixMessage(Context context, OutParameters param, int type) {
        if (TextUtils.isEmpty(param.sourceUid)) {
            SinkLog.w(TAG, "sendMirrorFixMessage ignore, invalid cuid");
            return;
        }
        // The cuid is set after the header is built so the message is addressed to the source
        // device.
        DescribeBean describeBean = Creator.getDescribeBean(context, param.sessionID, Pass.MANIFEST_MIRROR_FIX, Pass.VER_MIRROR_FIX, Pass.HANDLER_SDK);
        describeBean.cuid = param.sourceUid;
        sendMirrorFixMessage(describeBean, type);
    }

    private void sendMirrorFixMessage(DescribeBean describeBean, int type) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendMirrorFixMessage invalid sender");
            return;
        }
        mSender.sendMirrorFixMessage(describeBean, type);
    }

    /**
     * Sends an upload-log command to every known source: first the keys of the session device map,
     * then the keys of the public cast user map. The list skips keys seen in the first map; for
     * example keys {A,B} and {B,C} send to A, B and C once each.
     */
    public void sendPassLogUpload(UploadLogBean bean) {
        List<String> passSourceUid = new ArrayList<>();
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            for (String pin : Session.getInstance().mSourceDeviceInfoMap.keySet()) {
                if (!TextUtils.isEmpty(pin)) {
                    sendUploadLogMessage(mContext, pin, "", bean);
                    passSourceUid.add(pin);
                }
            }
        }
        Map<String, NetCastUserBean> castUserMap = PublicCastClient.getInstance().getSourceUserMap();
        if (castUserMap != null && castUserMap.size() > 0) {
            for (String pin : castUserMap.keySet()) {
                if (!TextUtils.isEmpty(pin) && !passSourceUid.contains(pin)) {
                    sendUploadLogMessage(mContext, pin, "", bean);
                    passSourceUid.add(pin);
                }
            }
        }
    }

    /*向手机端推送上传日志的命令透传信息*/
    private void sendUploadLogMessage(Context context, String sourceUid, String sessionID, UploadLogBean bean) {
        // An empty uid is rejected here even though the callers already skip empty keys.
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.w(TAG, "sendUploadLogMessage ignore, invalid cuid");
            return;
        }
        // The session id is left empty, so the outgoing header is not tied to any earlier
        // exchange.
        DescribeBean describeBean = Creator.getDescribeBean(context, sessionID, Pass.MANIFEST_DATA_REPORT, Pass.VER_DATA_REPORT, Pass.HANDLER_SDK);
        describeBean.cuid = sourceUid;
        sendUploadLogMessage(describeBean, bean);
    }

    private void sendUploadLogMessage(DescribeBean describeBean, UploadLogBean bean) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendUploadLogMessage invalid sender");
            return;
        }
        mSender.sendUploadLogMessage(describeBean, bean);
    }

    /**
     * success is true only when setRate returned 0; either way the reply echoes the requested rate
     * bean.
     */
    private void sendRateReplayMessage(DescribeBean describeBean, MimeRateBean rateBean, boolean success) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendRateReplayMessage invalid sender");
            return;
        }
        mSender.sendRateReplayMessage(describeBean, rateBean, success);
    }

    private void sendRateQueryReplyMessage(DescribeBean describeBean) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendRateQueryReplyMessage invalid sender");
            return;
        }
        mSender.sendRateQueryReplyMessage(describeBean);
    }

    private void sendEnterpriseRightQueryReplyMessage(DescribeBean describeBean) {
        if (mSender == null) {
            SinkLog.w(TAG, "sendEnterpriseRightQueryReplyMessage invalid sender");
            return;
        }
        mSender.sendEnterpriseRightUpdateMessage(describeBean);
    }

    // 改变视频速率，发给手机
    public void sendRateUpdateMessage(float rate) {
        // Pushes the new rate to every source with the same two-map walk and de-duplication as
        // sendPassLogUpload.
        List<String> passSourceUid = new ArrayList<>();
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            for (String pin : Session.getInstance().mSourceDeviceInfoMap.keySet()) {
                if (!TextUtils.isEmpty(pin)) {
                    sendRateUpdateMessage(mContext, pin, "", rate);
                    passSourceUid.add(pin);
                }
            }
        }
        Map<String, NetCastUserBean> castUserMap = PublicCastClient.getInstance().getSourceUserMap();
        if (castUserMap != null && castUserMap.size() > 0) {
            for (String pin : castUserMap.keySet()) {
                if (!TextUtils.isEmpty(pin) && !passSourceUid.contains(pin)) {
                    sendRateUpdateMessage(mContext, pin, "", rate);
                    passSourceUid.add(pin);
                }
            }
        }
    }

    /*向手机端推送倍速播放的命令透传信息*/
    private void sendRateUpdateMessage(Context context, String sourceUid, String sessionID, float rate) {
        // The sender is checked before the uid, so a missing sender quietly skips every source.
        if (mSender == null) {
            SinkLog.w(TAG, "sendRateUpdateMessage ignore, invalid sender");
            return;
        }
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.w(TAG, "sendRateUpdateMessage ignore, invalid cuid");
            return;
        }
        // Each source gets its own header built with an empty session id and its uid as the cuid.
        DescribeBean describeBean = Creator.getDescribeBean(context, sessionID, Pass.MANIFEST_RATE_UPDATE, Pass.VER_RATE_UPDATE, Pass.HANDLER_SDK);
        describeBean.cuid = sourceUid;
        mSender.sendRateUpdateMessage(describeBean, rate);
    }

    /**
     * Replies to a status query with whether audio secret is open (1) or not (0) and the maximum
     * and current device counts; it sends through the active Bridge instead of PassSender and does
     * nothing when no capture exists.
     */
    private void sendAudioSecretStatusMessage(DescribeBean describeBean) {
        AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
        if (audioCapture == null) {
            SinkLog.w(TAG, "sendAudioSecretStatusMessage ignore");
            return;
        }
        Bridge bridge = BridgeContext.getInstance().activeControl;
        AudioSecretStatusBean bean = new AudioSecretStatusBean();
        if (audioCapture.isAudioSecretOpen()) {
            bean.status = 1;
        } else {
            bean.status = 0;
        }
        bean.maxConnections = audioCapture.getMaxConnectDevice();
        bean.currentConnection = audioCapture.getCurrentConnectDevice();
        // The request's session id and message id are reused so the source can match this reply to
        // its query.
        String msg = Creator.getAudioSecretStatusMessage(mContext, describeBean.sessionID, describeBean.id, bean);
        int result = bridge.sendPassThroughData(describeBean.cuid, msg, Pass.MANIFEST_AUDIO_SECRET_STATUS);
        SinkLog.i(TAG, "sendAudioSecretStatusMessage result: " + result);
    }

    /**
     * The stop notice goes to the cuid of the last audio secret requester, while the bean carries
     * the cuid passed in here; nothing is sent before any audio secret request has arrived.
     */
    public void sendAudioSecretStopMessage(String cuid) {
        if (mAudioSecretDescribeBean != null) {
            Session.getInstance();
            Bridge bridge = BridgeContext.getInstance().activeControl;
            AudioSecretStopBean bean = new AudioSecretStopBean();
            bean.cuid = cuid;
            String msg = Creator.getAudioSecretStopMessage(mContext, mAudioSecretDescribeBean.sessionID, mAudioSecretDescribeBean.id, bean);
            int result = bridge.sendPassThroughData(mAudioSecretDescribeBean.cuid, msg, Pass.MANIFEST_AUDIO_SECRET_STOP);
            SinkLog.i(TAG, "sendAudioSecretStopMessage result: " + result);
        }
    }

    /**
     * Sends microphone content to the given cuid through the active Bridge and returns the
     * Bridge's result code unchanged to the caller.
     */
    public int sendMicroMessage(String cuid, String content) {
        Session.getInstance();
        Bridge bridge = BridgeContext.getInstance().activeControl;
        String msg = Creator.getMicroPassMessage(mContext, content);
        int result = bridge.sendPassThroughData(cuid, msg, Pass.MANIFEST_MICRO_APP_PASS);
        SinkLog.i(TAG, "sendMicroMessage result: " + result);
        return result;
    }

    /**
     * Returns the session recorded by connect, or null for an empty or unknown cuid.
     */
    public PassSessionBean getPassSessionBean(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            SinkLog.w(TAG, "getPassSessionID invalid input");
            return null;
        }
        return mSessionMap.get(cuid);
    }

    /**
     * Resolves a pass session id to the cuid of the last header seen on it; for network sources
     * the session id is itself the cuid, as set in parse.
     */
    public String getCuidByPassSessionID(String passSessionID) {
        if (TextUtils.isEmpty(passSessionID)) {
            SinkLog.w(TAG, "getPassSessionBeanBySessionID invalid input");
            return null;
        }
        DescribeBean describeBean = mPassSessionIDMap.get(passSessionID);
        if (describeBean == null) {
            SinkLog.w(TAG, "getPassSessionBeanBySessionID has no valid bean");
            return null;
        }
        return describeBean.cuid;
    }

    /**
     * True only when player info exists for the uri and its raw header text was stored.
     */
    public boolean hasValidHeader(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            PlayerInfoBean bean = mPlayerInfoMap.get(uri);
            return bean != null && bean.header != null;
        }
        return false;
    }

    public ConnectBean getConnectBean(String cuid) {
        return TextUtils.isEmpty(cuid) ? null : mConnectInfoMap.get(cuid);
    }

    public PlayerInfoBean getPlayerInfoBean(String uri) {
        return TextUtils.isEmpty(uri) ? null : mPlayerInfoMap.get(uri);
    }

    /**
     * Returns the raw header JSON text kept for the uri, or null when there is no player info or
     * no header.
     */
    public String getHeader(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            PlayerInfoBean bean = mPlayerInfoMap.get(uri);
            return bean != null && bean.header != null ? bean.header.toString() : null;
        }
        return null;
    }

    /**
     * Returns -1 both for an empty uri and for a uri without player info, so callers cannot tell
     * those two cases apart.
     */
    public int getLoopMode(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            PlayerInfoBean bean = mPlayerInfoMap.get(uri);
            return bean == null ? -1 : bean.loopMode;
        }
        return -1;
    }

    /**
     * Serializes the stored asset back to JSON text, with the fields that were URL-decoded on
     * arrival.
     */
    public String getMediaAsset(String uri) {
        MediaBean bean = getMediaBean(uri);
        return bean == null ? null : bean.toJson().toString();
    }


    public MediaBean getMediaBean(String uri) {
        return TextUtils.isEmpty(uri) ? null : mMediaMap.get(uri);
    }


    /**
     * Lower-cases the IP to match how staff entries were stored.
     */
    public StaffBean getStaffBean(String sourceIp) {
        return TextUtils.isEmpty(sourceIp) ? null : mStaffMap.get(sourceIp.toLowerCase());
    }

    public void removeStaffBeanBySourceIp(String sourceIp) {
        if (!TextUtils.isEmpty(sourceIp)) {
            mStaffMap.remove(sourceIp.toLowerCase());
        }
    }

    /**
     * Returns the AES settings as stored, without checking mode or key.
     */
    public PlayerInfoBean.AesBean getAesBean(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            PlayerInfoBean bean = mPlayerInfoMap.get(uri);
            return bean == null ? null : bean.aes;
        }
        return null;
    }

    /**
     * Returns the AES settings only when they exist, their mode equals the requested mode, and the
     * key is non-empty; otherwise null. For example, stored mode 1 with a key asked for mode 2
     * gives null.
     */
    public PlayerInfoBean.AesBean getAesBean(String uri, int mode) {
        PlayerInfoBean.AesBean aesBean = null;
        if (!TextUtils.isEmpty(uri)) {
            PlayerInfoBean bean = mPlayerInfoMap.get(uri);
            if (bean != null) {
                aesBean = bean.aes;
                if (aesBean == null || mode != aesBean.mode || TextUtils.isEmpty(aesBean.key)) {
                    aesBean = null;
                }
            }
        }
        return aesBean;
    }

    /**
     * Returns the header saved by the last pin-detail message from this IP, or null.
     */
    public DescribeBean getConferenceDescribe(String sourceIp) {
        return TextUtils.isEmpty(sourceIp) ? null : mConferenceDescribeMap.get(sourceIp);
    }

    public PlayerInfoBean getPlayInfoBean(String uri) {
        return mPlayerInfoMap != null ? mPlayerInfoMap.get(uri) : null;
    }

    /**
     * Reparses the stored header text and returns its cuid field, or null when the header is
     * missing or has no such key.
     */
    public String getPlaySourceUid(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            PlayerInfoBean bean = getPlayInfoBean(uri);
            return bean != null && bean.header != null ? parseJSONItem(bean.header.toString(), "cuid") : null;
        }
        return null;
    }

    public PassSender getSender() {
        return mSender;
    }

    /**
     * Read by the reverse control side to decide how touch events are interpreted.
     */
    public int getTouchEventType() {
        return mTouchEventType;
    }

    /**
     * Inner class, so its callbacks reach the parser that started the server; it holds the
     * requesting header so the status reply reaches that cuid.
     */
    class MyRcServerStartListener implements ReverseController.IRcServerStartListener {
        DescribeBean describeBean;

        public MyRcServerStartListener(DescribeBean describeBean) {
            this.describeBean = describeBean;
        }

        @Override
        public void onStartSuccess() {
            Parser.this.sendReverseControlMessage(describeBean, ReverseControlBean.STATUS_SUCCESS);
        }

        @Override
        public void onStartFailed() {
            Parser.this.sendReverseControlMessage(describeBean, ReverseControlBean.STATUS_FAILED);
        }
    }

    /**
     * Sends the reverse control server's current TCP port and IP with the given status to the
     * requester; the UDP port is always sent as 0.
     */
    private void sendReverseControlMessage(DescribeBean describeBean, int status) {
        Bridge bridge = BridgeContext.getInstance().activeControl;
        ReverseControlBean reverseControlBean = new ReverseControlBean();
        reverseControlBean.tcpChannelPort = ReverseController.getInstance().getPort();
        reverseControlBean.udpChannelPort = 0;
        reverseControlBean.ip = ReverseController.getInstance().getIp();
        reverseControlBean.status = status;
        // Reuses the request's session id and message id so the source can pair this status with
        // its reverse control request.
        String msg = Creator.getRcMessage(mContext, describeBean.sessionID, describeBean.id, reverseControlBean);
        int result = bridge.sendPassThroughData(describeBean.cuid, msg, Pass.MANIFEST_REVERSECONTROL);
        SinkLog.i(TAG, "sendReverseControlMessage result: " + result + "   status " + status);
    }

    /**
     * Drops both player info and media asset for the uri; an empty uri is ignored.
     */
    public void remove(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            mPlayerInfoMap.remove(uri);
            mMediaMap.remove(uri);
        }
    }

    /**
     * Clears only the per-IP conference headers; the service entries by ip stay in their map.
     */
    public void clearConferenceServiceInfo() {
        if (mConferenceDescribeMap != null) {
            mConferenceDescribeMap.clear();
        }
    }

    /**
     * Clears the connect, player, media, staff and conference header maps; the session maps, the
     * pass session id map and the conference service entries are left as they are.
     */
    public void release() {
        if (mConnectInfoMap != null) {
            mConnectInfoMap.clear();
        }
        if (mPlayerInfoMap != null) {
            mPlayerInfoMap.clear();
        }
        if (mMediaMap != null) {
            mMediaMap.clear();
        }
        if (mStaffMap != null) {
            mStaffMap.clear();
        }
        if (mConferenceDescribeMap != null) {
            mConferenceDescribeMap.clear();
        }
    }

    /**
     * Drops the singleton reference only; the old instance's maps are not cleared unless release
     * was called first.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
