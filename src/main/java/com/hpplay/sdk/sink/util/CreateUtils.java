/*
 * Static helpers for a cast receiver: building and announcing the connection QR codes and their
 * parameters, creating identifiers, and turning OutParameters and cloud beans into the info, ad
 * and client objects handed to callers. The QR path runs through createQrAndPinCode, notifyQRReady
 * and notifyMiniProgramQRReady. Those build the same device fields twice, once as a query string
 * (getQRParameter) and once as a map (getConnectParameter), and may ask a short-link service to
 * shorten the long URL before giving it to the listeners held in Session. Most methods read or
 * write shared singleton state in Session, BuPreference and BridgeContext. insertSession and
 * removePlayInfo keep Session.sourceMap and BridgeContext.dyingSessions in step by key.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hpplay.common.ad.ADInputBean;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerBusiness;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stateless utility class whose static methods read singletons such as Session, Switch and
 * BuPreference, so results depend on whatever those hold at call time.
 */
public class CreateUtils {

    private static final String TAG = "CreateUtils";

    /**
     * Builds a 13-character flag string by prefixing single digits onto eight 1s; the leftmost
     * digit is always 1. Traced example: not a dongle, reverse control on, play list off gives
     * 111111111, then 00111111111, then 000111111111, then 1000111111111.
     */
    public static String createFeature() {

        String baseFeature = "11111111";

        // The dongle branch adds three fixed digits, while the other branch adds three digits too
        // (the reverse-control digit plus 00), so both reach 11 characters before the play-list
        // digit.
        if (Feature.isLeBoDongle()) {
            // LeBo dongle
            baseFeature = "110" + baseFeature;
        } else {
            if (Feature.isReverseControlEnable()) {
                baseFeature = "1" + baseFeature;
            } else {
                baseFeature = "0" + baseFeature;
            }

            baseFeature = "00" + baseFeature;
        }

        if (Feature.isPlayListEnable()) {
            baseFeature = "1" + baseFeature;
        } else {
            baseFeature = "0" + baseFeature;
        }

        // Prefixing rather than appending means the digit added last ends up leftmost, so the
        // order of these steps decides each flag's position.
        baseFeature = "1" + baseFeature;

        SinkLog.w(TAG, "createFeature baseFeature:" + baseFeature);
        return baseFeature;
    }

    /**
     * create qr code and pincode
     */
    public static void createQrAndPinCode(final Context context, final ServerBusiness serverBusiness) {
        // Runs on AsyncManager's worker rather than the caller's thread; the order within the
        // runnable is QR, then mini-program QR, then the PIN code.
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                //通知调用者展示二维码
                CreateUtils.notifyQRReady(context);
                CreateUtils.notifyMiniProgramQRReady(context);
                //通知调用者展示PINCODE
                if (serverBusiness != null) {
                    serverBusiness.createPinCode();
                }
            }
        }, null);
    }

    /**
     * 首先调用接口短连接地址，如果成功则下发短连接，如果失败则下发长连接
     **/
    public static void notifyQRReady(final Context context) {
        // Any server state other than 2 drops the request before any listener is touched,
        // including the connect-parameter callback.
        if (Session.getInstance().mServerState != 2) {
            SinkLog.w(TAG, "notifyQRReady  server not start,ignore");
            return;
        }
        final Session session = Session.getInstance();
        SinkLog.i(TAG, "notifyQRReady  " + session.serverQRTime + "  qrListener" + session.qrListener
                + "  cpc:" + session.mConnectParameterCallback);

        // Nothing to deliver if neither listener is registered, so the parameter and URL building
        // below is skipped.
        if (session.qrListener == null && session.mConnectParameterCallback == null) {
            return;
        }

        // Built once up front so every exit path below hands the same map to
        // mConnectParameterCallback.
        Map<String, String> connectMap = getConnectParameter(context);

        if (session.qrListener != null) {
            String qrString = getQRParameter(context);
            // The long URL is a fixed landing page with the raw getQRParameter query attached; it
            // is the fallback whenever no short URL is obtained.
            qrString = "http://qr.cdn.example/release/out/weixin.html?" + qrString;
            final String finalQRString = qrString;
            // With short links switched off the long URL goes out at once, and the connect
            // parameters are sent here because of the early return.
            if (!Switch.getInstance().isShortUrlEnable()) {
                session.qrListener.onQRReady(finalQRString);
                if (session.mConnectParameterCallback != null) {
                    session.mConnectParameterCallback.onNotifyParameter(connectMap);
                }
                return;
            }

            // An empty token also falls back to the long URL without a request, since the
            // short-link request carries the token.
            if (TextUtils.isEmpty(session.mToken)) {
                SinkLog.i(TAG, "notifyQRReady long, invalid token");
                session.qrListener.onQRReady(finalQRString);
                if (session.mConnectParameterCallback != null) {
                    session.mConnectParameterCallback.onNotifyParameter(connectMap);
                }
                return;
            }

            SinkLog.debug(TAG, "notifyQRReady qrString = " + qrString);
            AsyncHttpParameter parameter = getQrAsyncHttpParameter(context, qrString, false);
            AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
                @Override
                public void onRequestResult(AsyncHttpParameter source) {
                    SinkLog.debug(TAG, "notifyQRReady onRequestResult:" + source.out);
                    // A resultType of 2 is logged as a cancelled request and produces no callback
                    // at all.
                    if (source.out.resultType == 2) {
                        SinkLog.w(TAG, "notifyQRReady cancel request");
                        return;
                    }
                    // Re-checked because the listener can be cleared while the request is in
                    // flight.
                    if (session.qrListener == null) {
                        SinkLog.i(TAG, "notifyQRReady qrListener is null");
                        return;
                    }
                    ShortUrlBean info = null;
                    if (source.out.result != null) {
                        info = JsonWrapper.fromJson(source.out.result, ShortUrlBean.class);
                    }
                    // The short URL is used only when the JSON parses, status is 200 and shorturl
                    // is non-empty; anything else except 401/410 falls back to the long URL.
                    if (info != null && info.status == 200 && info.data != null
                            && !TextUtils.isEmpty(info.data.shorturl)) {
                        SinkLog.i(TAG, "notifyQRReady callback shortUrl to caller");
                        session.qrListener.onQRReady(info.data.shorturl);
                        // Success is reported as status 1 with error code 0; the fallback branch
                        // reports status 0 with its own code.
                        qrCodeServiceReport("1", "0");
                    } else if (info != null && (info.status == 401 || info.status == 410)) {
                        AuthSDK.getInstance().authSDKByInvalidToken();
                    } else {
                        SinkLog.i(TAG, "notifyQRReady callback longUrl to caller");
                        session.qrListener.onQRReady(finalQRString);
                        qrCodeServiceReport("0", "100106008");
                    }
                }
            };
            AsyncManager.getInstance().exeHttpTask(parameter, listener);
        }
        // Reached only on the short-link request path; this runs right after the request is
        // queued, so connect parameters arrive before the short URL.
        if (session.mConnectParameterCallback != null) {
            session.mConnectParameterCallback.onNotifyParameter(connectMap);
        }
    }

    /**
     * Mirrors notifyQRReady for the mini-program listener, but requires a token via
     * isServerStartAndAuth, so an empty token returns before the connect-parameter callback fires.
     * No service report is sent on this path.
     */
    public static void notifyMiniProgramQRReady(final Context context) {
        if (!isServerStartAndAuth()) {
            return;
        }
        final Session session = Session.getInstance();
        SinkLog.i(TAG, "notifyMiniProgramQRReady  2  session.mServerState="
                + Session.getInstance().mServerState);
        SinkLog.i(TAG, "notifyMiniProgramQRReady  miniAppQrListener" + session.mMiniProgramQRListener
                + " cpc:" + session.mConnectParameterCallback);

        if (session.mMiniProgramQRListener == null && session.mConnectParameterCallback == null) {
            return;
        }

        Map<String, String> connectMap = getConnectParameter(context);

        if (session.mMiniProgramQRListener != null) {
            String qrString = getQRParameter(context);
            qrString = "http://qr.cdn.example/release/out/weixin.html?" + qrString;
            final String finalQRString = qrString;
            // Same short-link switch as notifyQRReady; when off, the long URL and the connect map
            // are delivered and the method returns.
            if (!Switch.getInstance().isShortUrlEnable()) {
                session.mMiniProgramQRListener.onMiniProgramQRReady(finalQRString);
                if (session.mConnectParameterCallback != null) {
                    session.mConnectParameterCallback.onNotifyParameter(connectMap);
                }
                return;
            }

            SinkLog.debug(TAG, "notifyQRReady qrString = " + qrString);
            // Passing true selects the mini-program short-link endpoint in
            // getQrAsyncHttpParameter.
            AsyncHttpParameter parameter = getQrAsyncHttpParameter(context, qrString, true);
            AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
                @Override
                public void onRequestResult(AsyncHttpParameter source) {
                    SinkLog.debug(TAG, "notifyMiniProgramQRReady onRequestResult:" + source.out);
                    // Cancelled requests (resultType 2) are ignored, matching the plain QR flow.
                    if (source.out.resultType == 2) {
                        SinkLog.w(TAG, "notifyMiniProgramQRReady cancel request");
                        return;
                    }
                    if (session.mMiniProgramQRListener == null) {
                        SinkLog.i(TAG, "notifyQRReady miniProgramQRListener is null");
                        return;
                    }
                    ShortUrlBean info = null;
                    if (source.out.result != null) {
                        info = JsonWrapper.fromJson(source.out.result, ShortUrlBean.class);
                    }
                    if (info != null && info.status == 200 && info.data != null
                            && !TextUtils.isEmpty(info.data.shorturl)) {
                        SinkLog.i(TAG, "notifyMiniProgramQRReady callback shortUrl to caller");
                        session.mMiniProgramQRListener.onMiniProgramQRReady(info.data.shorturl);
                    } else if (info != null && (info.status == 401 || info.status == 410)) {
                        AuthSDK.getInstance().authSDKByInvalidToken();
                    } else {
                        SinkLog.i(TAG, "notifyMiniProgramQRReady callback longUrl to caller");
                        session.mMiniProgramQRListener.onMiniProgramQRReady(finalQRString);
                    }
                }
            };
            AsyncManager.getInstance().exeHttpTask(parameter, listener);
        }
        if (session.mConnectParameterCallback != null) {
            session.mConnectParameterCallback.onNotifyParameter(connectMap);
        }
    }

    /**
     * Builds the short-link request: uid, appid and token from Session, the URL-encoded long QR
     * URL, the validity in seconds, and version data, sent to one of two CloudAPI endpoints.
     */
    private static AsyncHttpParameter getQrAsyncHttpParameter(Context context, String qrString,
                                                              boolean isMiniProgramQr) {
        Session session = Session.getInstance();
        String uid = session.getUid();
        String appid = session.mAppId;
        String token = session.mToken;
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("appid", appid);
        map.put("token", token);
        try {
            // The whole long URL, query included, is encoded as one value so its own & and = do
            // not split the outer parameters; if encoding throws, the url key is simply absent.
            map.put("url", URLEncoder.encode(qrString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        // mExpireTime is treated as hours and converted to seconds, so a value of 24 is sent as
        // 86400.
        map.put("t", String.valueOf(TimeUnit.HOURS.toSeconds(session.mExpireTime)));
        map.put("sdk_ver", Utils.getAllVersion());
        // The app version is added only when running as the LeBo app, where Utils.getVersionCode
        // is read from the context.
        if (ConfigControl.IS_LEBO_APP) {
            map.put("apk_ver", Utils.getVersionCode(context) + "");
        }
        SinkLog.debug(TAG, "getQrAsyncHttpParameter:"
                + (isMiniProgramQr ? CloudAPI.sMiniProgramShortLinkUrl : CloudAPI.sShortLinkUrl));
        return new AsyncHttpParameter(isMiniProgramQr ? CloudAPI.sMiniProgramShortLinkUrl : CloudAPI.sShortLinkUrl,
                Utils.getMapParams(map));
    }

    /**
     * Returns the same device fields that getQRParameter writes into the query string, keyed by
     * identical names; a field added to one should be added to the other to keep both outputs
     * aligned.
     */
    private static Map<String, String> getConnectParameter(Context context) {
        Session session = Session.getInstance();
        String domain = DeviceUtils.getDomain(context);
        String channel;
        if (ConfigControl.IS_LEBO_APP) {
            // Channel comes from sAPKChannel in the LeBo app and from sChannel otherwise.
            channel = BuildConfig.sAPKChannel;
        } else {
            channel = BuildConfig.sChannel;
        }

        Map<String, String> connectParameter = new HashMap<>();
        // domain is omitted entirely when empty, rather than sent as an empty value.
        if (!TextUtils.isEmpty(domain)) {
            connectParameter.put("domain", domain);
        }
        connectParameter.put("ip", Session.getInstance().getIPAddress(context));
        connectParameter.put("remotePort", "" + BuPreference.getRemotePort());
        connectParameter.put("cname", session.getUid());
        connectParameter.put("ssid", NetworkUtils.getNetWorkName(context));
        connectParameter.put("deviceName", BuPreference.getDeviceName());
        connectParameter.put("language", Resource.getLanguageDes(context));
        // createTime carries session.serverQRTime, the same value notifyQRReady logs.
        connectParameter.put("createTime", "" + session.serverQRTime);
        connectParameter.put("channel", channel);
        connectParameter.put("ver", "2.0");
        connectParameter.put("a", session.mAppId);
        connectParameter.put("hid", session.getHid());
        connectParameter.put("mac", MacUtil.getMacNoneColon(context).toUpperCase());
        connectParameter.put("tc", "" + BuPreference.getTeleControlPort());
        // tunnels is 3 when multi-channel is supported and 0 otherwise.
        connectParameter.put("tunnels", MultiChannel.isSupportMultiChannel() ? "3" : "0");
        return connectParameter;
    }

    /**
     * Joins the QR fields into a key=value query with & separators, starting with a and no leading
     * ?, which notifyQRReady adds. Values are appended as they are; encoding happens only when the
     * whole URL is sent to the short-link service.
     */
    private static String getQRParameter(Context context) {
        Session session = Session.getInstance();
        StringBuilder sb = new StringBuilder();
        //a
        sb.append("a=" + session.mAppId);
        //tc
        sb.append("&tc=" + BuPreference.getTeleControlPort());
        //remotePort
        sb.append("&remotePort=" + BuPreference.getRemotePort());
        //ssid
        sb.append("&ssid=" + NetworkUtils.getNetWorkName(context));
        //cname
        sb.append("&cname=" + session.getUid());
        //createTime
        sb.append("&createTime=" + session.serverQRTime);
        //ip
        sb.append("&ip=" + Session.getInstance().getIPAddress(context));

        String domain = DeviceUtils.getDomain(context);
        String channel;
        if (ConfigControl.IS_LEBO_APP) {
            channel = BuildConfig.sAPKChannel;
        } else {
            channel = BuildConfig.sChannel;
        }

        // Like the map version, domain appears only when non-empty.
        if (!TextUtils.isEmpty(domain)) {
            sb.append("&domain=" + domain);
        }
        sb.append("&language=" + Resource.getLanguageDes(context));
        sb.append("&deviceName=" + BuPreference.getDeviceName());
        sb.append("&channel=" + channel);
        sb.append("&ver=2.0");
        sb.append("&mac=" + MacUtil.getMacNoneColon(context).toUpperCase());
        sb.append("&hid=" + session.getHid());

        sb.append("&tunnels=" + (MultiChannel.isSupportMultiChannel() ? "3" : "0"));
        return sb.toString();
    }

    /**
     * True only when the token is non-empty and the server state is 2; the token is checked first,
     * so with both failing only the token message is logged.
     */
    public static boolean isServerStartAndAuth() {
        if (TextUtils.isEmpty(Session.getInstance().mToken)) {
            SinkLog.w(TAG, "isServerStartAndAuth  token is null");
        } else if (Session.getInstance().mServerState != 2) {
            SinkLog.w(TAG, "isServerStartAndAuth  server not start");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 处理展示百度编码
     *
     * @param context
     */
    public static void notifyDirectionQRReady(Context context) {
        // Publishes a URL on the local IP and remote port to mDirectionListener; it needs server
        // state 2, a listener and a non-null custom setting.
        Session session = Session.getInstance();
        if (Session.getInstance().mServerState != 2) {
            return;
        }
        SinkLog.i(TAG, "notifyDirectionQRReady  mDirectionListener" + session.mDirectionListener
                + " CustomSetting:" + session.getCustomSetting());
        if (session.mDirectionListener == null || session.getCustomSetting() == null) {
            return;
        }

        // The result may be null when no IP is available; it is still stored and passed on.
        String url = generateDirectionQrUrl(context);
        SinkLog.i(TAG, "notifyDirectionQRReady bd url:" + url);
        // Stored in CloudAPI before the listener call, so code reading mDirectionQrUrl sees the
        // same URL the listener got.
        CloudAPI.mDirectionQrUrl = url;
        session.mDirectionListener.onDirectionQRReady(url);
    }

    private static String generateDirectionQrUrl(Context context) {
        String ip = DeviceUtil.getIPAddress(context);
        int port = BuPreference.getRemotePort();
        return TextUtils.isEmpty(ip) ? null : String.format(Locale.getDefault(),
                "http://%s:%d%s", ip, port, "/direction/broadcast/qr/" + new Date().getTime());
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached. Negative input counts as
     * 0, and seconds are rounded half up.
     */
    public static String generateTime(long time) {
        // Example: 3725400 ms gives 3725.4 + 0.5 = 3725.9, cast to 3725 seconds, so hours 1,
        // minutes 2, seconds 5, printed as 01:02:05; 59600 ms rounds to 60 seconds and prints
        // 01:00.
        int totalSeconds = (int) (((time < 0) ? 0 : time) / 1000.0 + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        String timeStr = "null";
        // Minutes are taken modulo 60 only in the hours form; below an hour minutes never exceed
        // 59, so the short form is complete.
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            timeStr = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            timeStr = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        return timeStr;
    }

    public static String createCastUri(Context context) {
        Session session = Session.getInstance();
        // Mixes hid, uid, the current time and a random number so two calls almost never produce
        // the same seed.
        String uri = session.getHid() + session.getUid() + System.currentTimeMillis() + Math.random();
        String effectCastUri = EncryptUtil.md5EncryData(uri);
        // If hashing returns empty, the raw seed is used, so the result is always non-empty;
        // either way it is upper-cased.
        if (TextUtils.isEmpty(effectCastUri)) {
            effectCastUri = uri;
        }
        return effectCastUri.toUpperCase();
    }

    /**
     * Fills a ServerInfo snapshot from Session and BuPreference; fields not guarded by
     * findFiledByName are always set, and guarded ones only when that check passes.
     */
    public static ServerInfo createServerInfo(Context context) {
        Session session = Session.getInstance();
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.serviceStatus = Session.getInstance().mServerState;
        serverInfo.deviceName = BuPreference.getDeviceName();
        // A non-empty mConfictName that differs from the stored device name replaces it in the
        // reported name.
        if (!TextUtils.isEmpty(session.mConfictName)
                && !TextUtils.equals(serverInfo.deviceName, session.mConfictName)) {
            serverInfo.deviceName = session.mConfictName;
        }
        serverInfo.language = Resource.getLanguage(context);
        serverInfo.networkName = NetworkUtils.getNetWorkName(context);
        serverInfo.serverPort = session.serverPort;
        serverInfo.remotePort = BuPreference.getRemotePort();

        int[] resArr = BuPreference.getMirrorResolution(context);
        // Resolution is set only for a two-element array, e.g. {1920, 1080} becomes 1920*1080; any
        // other length leaves it unset.
        if (resArr.length == 2) {
            serverInfo.resolution = resArr[0] + "*" + resArr[1];
        }
        // Each guarded assignment runs only when ApiSupport.findFiledByName returns true for the
        // given field name and type text on this object.
        if (ApiSupport.findFiledByName(serverInfo, "displayMode", "int")) {
            serverInfo.displayMode = BuPreference.getDisplayMode();
        }
        if (ApiSupport.findFiledByName(serverInfo, "forceResetMirrorPlayer", "int")) {
            serverInfo.forceResetMirrorPlayer = BuPreference.resetMirrorPlayer();
        }
        if (ApiSupport.findFiledByName(serverInfo, "mirrorPinShowType", "int")) {
            serverInfo.mirrorPinShowType = BuPreference.getMirrorPinShowType();
        }
        if (ApiSupport.findFiledByName(serverInfo, "surfaceType", "int")) {
            serverInfo.surfaceType = BuPreference.getSurfaceType();
        }
        if (ApiSupport.findFiledByName(serverInfo, "playerType", "int")) {
            serverInfo.playerType = BuPreference.getPlayerType();
        }

        // showFps and maxFps are set without a guard, unlike the surrounding optional fields.
        serverInfo.showFps = BuPreference.showFPS();
        serverInfo.maxFps = BuPreference.getMaxFps2();
        if (ApiSupport.findFiledByName(serverInfo, "cloudPreemptModel", "int")) {
            serverInfo.cloudPreemptModel = BuPreference.getPreemptMode(Constants.PREEMPT_CLOUD);
        }
        if (ApiSupport.findFiledByName(serverInfo, "localPreemptModel", "int")) {
            serverInfo.localPreemptModel = BuPreference.getPreemptMode(Constants.PREEMPT_LOCAL);
        }
        if (ApiSupport.findFiledByName(serverInfo, "netDelay", "long")) {
            serverInfo.netDelay = BuPreference.getNetDelay();
        }
        if (ApiSupport.findFiledByName(serverInfo, "uid", "class java.lang.String")) {
            serverInfo.uid = Session.getInstance().getUid();
        }
        if (ApiSupport.findFiledByName(serverInfo, "hid", "class java.lang.String")) {
            serverInfo.hid = Session.getInstance().getHid();
        }
        return serverInfo;
    }

    /**
     * Turns a cast session into a CastInfo for the given action. Unknown actions return null, and
     * handleInside decides whether the caller or the SDK plays the content.
     */
    public static CastInfo createCastInfo(OutParameters in, int action) {
        CastInfo castInfo = new CastInfo();
        castInfo.key = in.getKey();
        castInfo.castType = in.castType;
        castInfo.mimeType = in.mimeType;
        castInfo.sourceDeviceType = in.sourceDeviceType;
        castInfo.handleInside = true;

        if (in.castType == OutParameters.CAST_TYPE_URL) {
            // For URL casts a non-empty DouYu app id list takes priority: only a matching
            // sourceChannel is handed outside, and the player switch is not consulted then.
            if ((Session.getInstance().mDouYuAppIdList != null) && (Session.getInstance().mDouYuAppIdList.size() > 0)) {
                if (!TextUtils.isEmpty(in.sourceChannel) && Session.getInstance().mDouYuAppIdList.contains(in.sourceChannel)) {
                    castInfo.handleInside = false;
                    SinkLog.i(TAG, "createCastInfo,DouYu sender outside");
                }
            } else if (!Switch.getInstance().isLelinkPlayerUseable()) {
                castInfo.handleInside = false;
                SinkLog.i(TAG, "createCastInfo handle url outside");
            }
        } else if (in.castType == OutParameters.CAST_TYPE_MIRROR) {
            // outside handle
            if (BuUtils.getFrameHandleType() == 1) {
                castInfo.handleInside = false;
                SinkLog.i(TAG, "createCastInfo handle mirror outside");
            }
        }

        if (ApiSupport.findFiledByName(castInfo, "protocol", "int")) {
            // PROTOCOL_LELINK2 is reported to callers as PROTOCOL_LELINK; every other protocol
            // passes through unchanged.
            if (in.protocol == Bridge.PROTOCOL_LELINK2) {
                castInfo.protocol = Bridge.PROTOCOL_LELINK;
            } else {
                castInfo.protocol = in.protocol;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "infoType", "int")) {
            castInfo.infoType = action;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceUid", "class java.lang.String")) {
            castInfo.sourceUid = in.sourceUid;
        }
        // sourceAppid and sourceKey both receive sourceChannel.
        if (ApiSupport.findFiledByName(castInfo, "sourceAppid", "class java.lang.String")) {
            castInfo.sourceAppid = in.sourceChannel;
        }

        if (ApiSupport.findFiledByName(castInfo, "sourceManufacture", "class java.lang.String")) {
            // The manufacturer comes from the parsed connect data for this sourceUid; with no
            // matching entry the field stays unset.
            ConnectBean connectBean = Parser.getInstance().getConnectBean(in.sourceUid);
            if (connectBean != null) {
                castInfo.sourceManufacture = connectBean.mf;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceKey", "class java.lang.String")) {
            castInfo.sourceKey = in.sourceChannel; // for DouYu
        }

        // On a TCL app id the play URL is exposed for every action, not only where the switch
        // below sets it.
        if (Feature.isTCLAppID()) {
            castInfo.url = in.getPlayUrl();
        }
        switch (action) {
            // Any action outside 100 to 108 discards the object built above and returns null.
            default:
                castInfo = null;
                break;
            case 101:

                // When the SDK handles the cast itself and this is not the LeBo app, no media
                // details are added.
                if (castInfo.handleInside && !ConfigControl.IS_LEBO_APP) {

                } else {
                    castInfo.url = in.getPlayUrl();
                    castInfo.mediaTitle = in.mediaTitle;
                    castInfo.mediaArtist = in.mediaArtist;
                    castInfo.mediaAlbum = in.mediaAlbum;
                    castInfo.mediaAlbumUrl = in.mediaAlbumArtURI;
                    castInfo.startPosition = in.position;
                    if (ApiSupport.findFiledByName(castInfo, "sourceAppid", "class java.lang.String")) {
                        castInfo.sourceAppid = in.sourceChannel;
                    }
                    if (ApiSupport.findFiledByName(castInfo, "sourceKey", "class java.lang.String")) {
                        castInfo.sourceKey = in.sourceChannel;
                    }
                }
                break;
            case 100:
            case 102:
            case 103:
                // The play URL is added for action 103 only, and only when TCL animation support
                // holds for the current rotate plan.
                if (BuUtils.isSupportTCLAnimation(Preference.getInstance().getRotatePlan(), in)
                        && (action == 103)) {
                    castInfo.url = in.getPlayUrl();
                }

                if (ApiSupport.findFiledByName(castInfo, "castingIp", "class java.lang.String")) {
                    castInfo.castingIp = in.sinkIp;
                }
                break;
            case 105:
            case 106:
            case 107:
            case 108:
                break;
            case 104:
                if (ApiSupport.findFiledByName(castInfo, "audioSessionId", "int")) {
                    castInfo.audioSessionId = in.audioSessionId;
                }
                break;
        }
        return castInfo;
    }

    /**
     * Returns null for null input; otherwise copies key, URL, cast type, MIME type, protocol and
     * title.
     */
    public static PlayInfo createPlayInfo(OutParameters out) {
        PlayInfo playInfo = null;
        if (out == null) {
            return null;
        }
        playInfo = new PlayInfo();
        playInfo.key = out.getKey();
        playInfo.url = out.getPlayUrl();
        playInfo.castType = out.castType;
        playInfo.mimeType = out.mimeType;
        playInfo.protocol = out.protocol;
        playInfo.title = out.mediaTitle;
        return playInfo;
    }

    /**
     * Describes a locally connected sender. The protocol is always reported as PROTOCOL_LELINK
     * here, whatever out.protocol holds.
     */
    public static ClientInfo createClientInfo(OutParameters out, final String sourceAppID) {
        ClientInfo clientInfo = new ClientInfo();
        //获取不到时为-1
        clientInfo.sourceType = -1;
        clientInfo.icon = "";
        clientInfo.name = out.sourceDeviceName;
        clientInfo.clientID = createClientID(out);
        if (ApiSupport.findFiledByName(clientInfo, "protocol", "int")) {
            clientInfo.protocol = Bridge.PROTOCOL_LELINK;
        }

        // A sender whose app id equals this SDK's own app id, ignoring case, is marked with
        // mirrorSourceType 102; otherwise the field is left as created.
        if (!TextUtils.isEmpty(sourceAppID)
                && Session.getInstance().mAppId.equalsIgnoreCase(sourceAppID)) {
            clientInfo.mirrorSourceType = 102;
            SinkLog.i(TAG, "WHAT_CONNECT_REPORT clientInfo.mirrorSourceType: " + clientInfo.mirrorSourceType);
        }

        return clientInfo;
    }

    /**
     * Describes a cloud cast user; sourceType is derived from the bean's app id and the protocol
     * is PROTOCOL_NET_CAST. The bean must be non-null.
     */
    public static ClientInfo createClientInfo(NetCastUserBean userBean) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.sourceType = Utils.getDeviceType(userBean.app_id);
        clientInfo.icon = userBean.sicon;
        clientInfo.name = userBean.sname;
        clientInfo.clientID = createClientID(userBean);
        if (ApiSupport.findFiledByName(clientInfo, "protocol", "int")) {
            clientInfo.protocol = Bridge.PROTOCOL_NET_CAST;
        }
        return clientInfo;
    }

    /**
     * Returns null for null input; otherwise copies the file hash, source URL and time window.
     */
    public static ADInputBean createADInputBean(EffectiveBean effectiveBean) {
        ADInputBean adInputBean = null;
        if (effectiveBean != null) {
            adInputBean = new ADInputBean();
            adInputBean.fileMd5 = effectiveBean.fileMd5;
            adInputBean.sourceUrl = effectiveBean.sourceUrl;
            adInputBean.startTime = effectiveBean.startTime;
            adInputBean.endTime = effectiveBean.endTime;
        }
        return adInputBean;
    }

    /**
     * Collects sender identity and playback data for an ad request; the media uri is included for
     * every cast type except mirror.
     */
    public static ADRequestBean createADRequestBean(OutParameters out, final String adPos, final int tryCount) {
        ADRequestBean adRequestBean = new ADRequestBean();
        adRequestBean.sourceUA = out.userAgent;
        adRequestBean.sourceAndroidID = out.sourceID;
        adRequestBean.sourceUid = out.sourceUid;
        adRequestBean.adPosition = adPos;
        adRequestBean.tryCount = tryCount;
        adRequestBean.cAppId = out.sourceChannel;
        adRequestBean.imei = Utils.getIMEI(out);
        adRequestBean.idfa = Utils.getIDFA(out);
        adRequestBean.m_mac = out.sourceMac;
        adRequestBean.url = out.getPlayUrl();
        adRequestBean.sessionId = Utils.getSessionID(out);
        if (out.castType != OutParameters.CAST_TYPE_MIRROR) {
            adRequestBean.uri = out.urlID;
        }
        return adRequestBean;
    }

    /**
     * Each call returns a new mutable list, so callers may change it without affecting other
     * callers; this one holds 1 and 2.
     */
    public static List<Integer> createVideoPatchSupportList() {
        List<Integer> supportADList = new ArrayList<>();
        supportADList.add(1);
        supportADList.add(2);
        return supportADList;
    }

    /**
     * New mutable list holding only 1.
     */
    public static List<Integer> createMirrorSupportList() {
        List<Integer> supportADList = new ArrayList<>();
        supportADList.add(1);
        return supportADList;
    }

    public static List<Integer> createPauseSupportList() {
        List<Integer> supportADList = new ArrayList<>();
        supportADList.add(1);
        return supportADList;
    }

    public static List<Integer> createBackSupportList() {
        List<Integer> supportADList = new ArrayList<>();
        supportADList.add(1);
        return supportADList;
    }

    public static List<Integer> createSceneSupportList() {
        List<Integer> supportADList = new ArrayList<>();
        supportADList.add(1);
        return supportADList;
    }

    /**
     * The size is taken in raw pixels (COMPLEX_UNIT_PX), so callers pass an already scaled value.
     */
    public static TextView createLogo(Context context, String text, int textSize) {
        TextView logoView = new TextView(context);
        logoView.setTextColor(Color.WHITE);
        logoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        logoView.setTypeface(Typeface.SANS_SERIF);
        logoView.setText(text);
        return logoView;
    }

    public static View createCastControlView(Context context, String text) {
        TextView castControlView = new TextView(context);
        // Size comes from Utils.getRelativeWidth(40) in pixels, scaling with the relative width
        // used elsewhere.
        castControlView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        // 背景色灰色
        castControlView.setBackgroundColor(Color.parseColor("#222328"));
        castControlView.setText(text);
        castControlView.setTextColor(Color.WHITE);
        castControlView.setGravity(Gravity.CENTER);
        return castControlView;
    }

    /**
     * Net-cast sessions are identified by a hash of sourceUid and all others by a hash of
     * sourceIp, so a local sender keeps its id while its IP stays the same; null input yields
     * null.
     */
    public static String createClientID(OutParameters out) {
        return out == null ? null :
                out.protocol == Bridge.PROTOCOL_NET_CAST ? EncryptUtil.md5EncryData16(out.sourceUid) :
                        EncryptUtil.md5EncryData16(out.sourceIp);
    }

    /**
     * Hashes suid the same way the net-cast branch of the OutParameters overload hashes sourceUid,
     * so both overloads give one id for the same user id.
     */
    public static String createClientID(NetCastUserBean bean) {
        return EncryptUtil.md5EncryData16(bean.suid);
    }

    /**
     * Removes the session from both maps that insertSession fills; exceptions are logged instead
     * of thrown.
     */
    public static void removePlayInfo(OutParameters out) {
        Session serverSession = Session.getInstance();
        try {
            removePlayInfo(serverSession.sourceMap, out);
            SinkLog.i(TAG, "sourceMap size: " + serverSession.sourceMap.size());
            removePlayInfo(BridgeContext.getInstance().dyingSessions, out);
            SinkLog.i(TAG, "dyingSessions size: " + BridgeContext.getInstance().dyingSessions.size());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Removes by exact key when present. Otherwise it scans values and removes the first entry
     * whose key without the uri part matches, so at most one entry goes.
     */
    public static void removePlayInfo(Map<String, OutParameters> map, OutParameters out) {
        if (map != null && out != null) {
            SinkLog.i(TAG, "removePlayInfo : " + out);
            try {
                if (!map.containsKey(out.getKey())) {
                    // 如果ing key不匹配，则search后移除
                    Iterator<OutParameters> it = map.values().iterator();
                    while (it.hasNext()) {
                        OutParameters mapOut = it.next();
                        if (mapOut != null
                                && mapOut.getKeyWithoutUri().equals(out.getKeyWithoutUri())) {
                            SinkLog.i(TAG, "remove key without uri: " + out.getKeyWithoutUri());
                            // Removal goes through the iterator, not map.remove, so the scan can
                            // delete while iterating; the break ends the loop right after.
                            it.remove();
                            break;
                        }
                    }
                } else {
                    map.remove(out.getKey());
                    SinkLog.i(TAG, "remove key: " + out.getKey());
                }
            } catch (Exception e) {
                // it.remove 时可能抛异常
                SinkLog.w(TAG, e);
            }
        } else {
            SinkLog.i(TAG, "removePlayInfo invalid input map: " + map + " / " + out);
        }
    }


    /**
     * Puts the same object under the same key into dyingSessions and sourceMap, the pair
     * removePlayInfo later clears; null input is ignored.
     */
    public static void insertSession(OutParameters p) {
        if (p == null) {
            SinkLog.w(TAG, "insertSession ignore");
            return;
        }
        Session s = Session.getInstance();
        BridgeContext.getInstance().dyingSessions.put(p.getKey(), p);
        s.sourceMap.put(p.getKey(), p);
    }

    /**
     * Derives a UUID-shaped id from an MD5 of a device seed plus the current time, so each call
     * gives a new value. The hash is split 8-4-4-4-12, which needs at least 32 characters; any
     * exception, a shorter hash included, returns null.
     */
    public static String createDlnaUUID(Context context) {
        try {
            String mac = MacUtil.getUniqueMac(context);
            String pkg = context.getPackageName();
            String seed = Bridge.createDeviceId(mac, pkg);

            long timestamp = System.currentTimeMillis();
            String mid = EncryptUtil.md5EncryData(seed + timestamp);

            StringBuilder builder = new StringBuilder();
            builder.append(mid.substring(0, 8))
                    .append("-")
                    .append(mid.substring(8, 12))
                    .append("-")
                    .append(mid.substring(12, 16))
                    .append("-")
                    .append(mid.substring(16, 20))
                    .append("-")
                    .append(mid.substring(20, 32));
            return builder.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }


    /**
     * Publishes a service report with fixed st and sn codes; notifyQRReady sends status 1 with
     * code 0 on a short-URL success and status 0 with its error code on fallback.
     */
    public static void qrCodeServiceReport(final String status, final String errorCode) {
        BusinessDataBean dataBean = new BusinessDataBean();
        dataBean.st = "13501";
        dataBean.sn = "107";
        dataBean.status = status;
        dataBean.errorcode = errorCode;
        SinkDataReport.getInstance().publishServiceReport(dataBean);
    }

}
