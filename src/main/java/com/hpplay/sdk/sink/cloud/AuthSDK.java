/*
 * Authenticates this sink device with the cloud verify endpoint and, from each outcome, starts the
 * follow-up work: refreshing identity, service URLs and switches, the QR timer, the IM connection
 * and USB mirroring. authSDK hands authInSubThread to AsyncManager. That method builds a signed
 * request and starts an HTTP task whose result goes back through AsyncManager into
 * resolveAuthResult. resolveAuthResult updates Session, parses the server list and switches
 * through analysisVerifyData, queues a QR refresh on the main-looper Handler and asks AuthTask to
 * schedule the next attempt. The singleton's fields (the in-flight task, the connected flag, the
 * static failure flag and the invalid-token counter) are shared between these executor and
 * main-thread paths. Cached preferences are loaded in the constructor, so URLs and switches work
 * before the first response arrives.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.RefreshQRBean;
import com.hpplay.sdk.sink.bean.cloud.SDKConfigDataBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.control.ControlCloudAPI;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.jsonwrapper.LeboJSONObject;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.license.ILicenseCallback;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.res.ResPositionManager;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.rights.SourceTempAuthSDK;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Function;
import com.hpplay.sdk.sink.store.MagicalCacheFile;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Single instance reached through getInstance. Its constructor loads cached data and registers the
 * rights callbacks once, so a fresh instance is needed to run those steps again.
 */
public class AuthSDK {
    private static AuthSDK sInstance;
    private final String TAG = "AuthSDK";
    /**
     * Message codes handled by the main-looper callback in the constructor: QR refresh, the
     * USB-unavailable toast and USB mirror init.
     */
    private final int WHAT_REFRESH_QRCODE = 2;
    private final int WHAT_USB_DISABLE = 3;
    private final int WHAT_USB_INIT = 4;
    /**
     * Cleared at the start of every attempt and on a network failure. It is set as soon as a
     * response arrives with result type 0, even when the status is not 200. checkAuthConnected
     * reads it to decide whether to start a new attempt.
     */
    private boolean isConnectedServer = false;
    /**
     * Set only by a 401 or 402 status and cleared only by a 200 status. Because it is static, it
     * outlives releaseInstance. While it is set, authSDKByInvalidToken does nothing and
     * resolveAuthResult stops before the scheduling steps.
     */
    private static boolean isAuthFailed = false;
    private String mAuthFailedTip;
    /**
     * The verify request in flight. A new attempt or release cancels it, and resolveAuthResult
     * clears it for every result that is not a cancellation.
     */
    private AsyncTask mAsyncTask;
    private Handler mHandler;
    private AuthTask mAuthTask;
    private IMTask mIMTask;
    /**
     * Set when the server list contains an "im" entry. While it is false, each finished auth asks
     * IMTask for the IM root; release resets it.
     */
    private boolean isHasIMDomain = false;
    /**
     * Holds the version of the last server list that parsed, from the cache or from a response,
     * and is sent back as sever_ver. It stays empty until a list parses.
     */
    private String mServerProtVer = "";
    private int MAX_INVALID_TOKEN_COUNT=3;
    /**
     * Counts token-expiry re-auths since the last 200 response; compared with
     * MAX_INVALID_TOKEN_COUNT.
     */
    private int mInvalidTokenCount=0;
    private AuthSDK() {
        // Runs on the main looper, so QR refresh requests, USB server start and toasts happen on
        // the UI thread no matter which thread posted them.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_REFRESH_QRCODE:
                        // Posted by startQRTask after the QR validity period minus one hour.
                        requestQRInfo();
                        break;
                    case WHAT_USB_DISABLE:
                        String text = (String) msg.obj;
                        LeboToast.show(Session.getInstance().mContext, text, LeboToast.LENGTH_LONG);
                        break;
                    case WHAT_USB_INIT:
                        // Posted by postInitUsbMirror once the device function list request
                        // finishes, whether it succeeded or failed.
                        initUsbMirror();
                        break;
                }
                return false;
            }
        });

        // AuthTask must exist before any auth result can arrive, because resolveAuthResult calls
        // release and refreshAuth or reAuth on it without a null check.
        mAuthTask = new AuthTask();
        // Restores the TID, service roots, switches and feedback URL from preferences, so other
        // modules have usable values before the first network response.
        readCacheData();
        // Registered once per instance. release clears these callbacks, and only a new instance
        // registers them again.
        setVipAuthListener();
    }

    /**
     * Lazy singleton. After releaseInstance, the next call builds a new object, which reruns the
     * cache read and listener registration.
     */
    public static synchronized AuthSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AuthSDK();
        }
        return sInstance;
    }

    public static boolean isAuthFailed() {
        return isAuthFailed;
    }

    public String getAuthFailedTip() {
        return mAuthFailedTip;
    }

    /**
     * Also public, so the cached state can be reapplied on demand. Each part is applied only when
     * its stored string is non-empty.
     */
    public void readCacheData() {
        String tid = BuPreference.getAuthTID();
        if (!TextUtils.isEmpty(tid)) {
            Session.getInstance().mTID = tid;
        }

        String urlData = BuPreference.getAuthUrlData();
        if (!TextUtils.isEmpty(urlData)) {
            // The result is only logged. An invalid cached list fails before any root is changed,
            // so the CloudAPI roots keep their previous values.
            boolean urlValid = analysisUrlData(urlData);
            SinkLog.i(TAG, "readCacheData urlValid: " + urlValid);
        }

        readCacheSwitchData();

        // Overwritten later when the SDK config response carries a feedbackUrl inside its H5_URL
        // JSON.
        CloudAPI.sPlayerFeedbackUrl = BuPreference.getPlayerFeedbackUrl();
    }

    /**
     * Also serves as the fallback in analysisVerifyData when fresh switch data fails to parse, so
     * the last stored switches are reapplied. Dependent settings are refreshed only when the
     * stored data parses.
     */
    private void readCacheSwitchData() {
        String switchData = BuPreference.getAuthSwitchData();
        if (!TextUtils.isEmpty(switchData)) {
            SinkLog.i(TAG, "readCacheData switchData: " + switchData);
            boolean switchValid = Switch.getInstance().analyzeSwitch(switchData);
            SinkLog.i(TAG, "readCacheData switchValid: " + switchValid);
            if (switchValid) {
                setDouYuSendAppIdList();
                updateCIBNCastControlDomain();
            }
        }
    }
    
    /**
     * Starts a new attempt only when no response has arrived since the last attempt began. It
     * releases AuthTask first, and the new attempt's resolveAuthResult schedules the next one.
     */
    public void checkAuthConnected() {
        if (!isConnectedServer) {
            SinkLog.i(TAG, "checkAuthConnected not connected yet, trig AuthSDK");
            if (mAuthTask != null) {
                mAuthTask.release();
            }
            authSDK();
        } else {
            SinkLog.i(TAG, "checkAuthConnected already connected");
        }
    }

    /**
     * Called when the QR refresh gets status 401 or 410 and from the rights callbacks'
     * refreshToken. After a 401 or 402 auth status it ignores every call until a 200 clears the
     * flag.
     */
    public void authSDKByInvalidToken() {
        if (isAuthFailed) {
            return;
        }
        // Each call counts toward the limit. With a limit of 3, the first two calls
        // re-authenticate and later calls do nothing until a successful auth resets the count.
        mInvalidTokenCount++;
        if (mInvalidTokenCount < MAX_INVALID_TOKEN_COUNT) {
            authSDK();
        }
    }

    /**
     * Hands the work to AsyncManager instead of the caller's thread, because building the request
     * reads preferences, device identifiers and JSON.
     */
    public void authSDK() {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                authInSubThread();
            }
        }, null);
    }

    private void authInSubThread() {
        // Cancels the previous request. Its listener then sees result type 2 and returns early in
        // resolveAuthResult, so it cannot clear mAsyncTask, which now holds this newer request.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        Context context = Session.getInstance().mContext;
        isConnectedServer = false;

        // These four values go into the query string. The copy below adds the body fields, so uid,
        // appid, prot_ver and version appear in both the URL and the JSON body.
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("uid", "" + Session.getInstance().getUid());
        urlMap.put("appid", Session.getInstance().mAppId);
        urlMap.put("prot_ver", "4.1");
        urlMap.put("version", Utils.getAllVersion());
        if (ConfigControl.IS_LEBO_APP) {
            urlMap.put("apk_ver", String.valueOf(Utils.getVersionCode(context)));
        }

        // If the verify URL is still empty after updateDomain, the method returns without a
        // request and without scheduling another attempt, so a later caller must trigger auth
        // again.
        if (TextUtils.isEmpty(CloudAPI.VERIFY_URL)) {
            SinkLog.i(TAG, "authSDK init domain first");
            CloudAPI.updateDomain();
        }
        if (TextUtils.isEmpty(CloudAPI.VERIFY_URL)) {
            SinkLog.e(TAG, "authSDK ignore, never should be here");
            return;
        }
        StringBuilder verifyUrlSB = new StringBuilder(CloudAPI.VERIFY_URL);
        verifyUrlSB.append(Utils.getMapParams(urlMap));
        String verifyUrl = verifyUrlSB.toString();
        SinkLog.debug(TAG, "authSDK url = " + verifyUrl);
        Map<String, String> map = new HashMap<>(urlMap);
        map.put("package", context.getPackageName());
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("language", Resource.getLanguageDes(context));
        map.put("sever_ver", mServerProtVer);
        map.put("switch_ver", Switch.getInstance().mSwitchVer);
        // The MAC is sent without colons and in upper case, matching what requestSdkConfigData
        // sends.
        map.put("mac", MacUtil.getMacNoneColon(context).toUpperCase());
        map.put("hid", Session.getInstance().getHid());
        map.put("cpu_id", DeviceUtil.getCPUSerial());
        // The Android serial is URL-encoded before it goes into the JSON body.
        map.put("serial", Utils.encodeUrlField(DeviceUtil.getAndroidSerial()));
        map.put("board", Build.BOARD);
        map.put("android_id", DeviceUtil.getAndroidID(context));
        map.put("facturer", Session.getInstance().getManufacturer());
        map.put("brand", Build.BRAND);
        map.put("model", Session.getInstance().getModel());

        String regTimeStr = Session.getInstance().getRegTime();
        if (!TextUtils.isEmpty(regTimeStr)) {
            map.put("reg_time", regTimeStr);
        }
        // The stored DLNA config is what analysisVerifyData saved from an earlier response. Its
        // ver is sent back as dconf_ver.
        String dlnaConfig = Session.getInstance().getDlnaConfig();
        if (!TextUtils.isEmpty(dlnaConfig)) {
            AuthSDKBean.DataEntity.DlnaConfigEntity dlnaConfigEntity = JsonWrapper.fromJson(dlnaConfig, AuthSDKBean.DataEntity.DlnaConfigEntity.class);
            if (dlnaConfigEntity != null && !TextUtils.isEmpty(dlnaConfigEntity.ver + "")) {
                map.put("dconf_ver", dlnaConfigEntity.ver + "");
            }
        }

        // The signature is the MD5 of uid, appid, package and timestamp concatenated, then the app
        // secret. For example, uid "7", appid "2", package "a.b" and timestamp "123" hash
        // "72a.b123" followed by the secret. The timestamp is read from the same map, so the
        // signed value matches the body.
        String parameterOriginData = map.get("uid") + map.get("appid") + map.get("package") + map.get("timestamp");
        map.put("sign", EncryptUtil.md5EncryData(parameterOriginData + Utils.getAppSecret()));
        String authBody = Utils.transformMapToJson(map);
        SinkLog.debug(TAG, "authSDK,authBody: " + authBody);
        AsyncHttpParameter parameter = new AsyncHttpParameter(verifyUrl, authBody);
        parameter.in.requestMethod = 1;
        // A value of 0 from BuFeature means no override, so AsyncHttpParameter keeps its default
        // connect timeout.
        if (BuFeature.getAuthConnectTimeOut() != 0) {
            parameter.in.connectTimeout = BuFeature.getAuthConnectTimeOut();
            SinkLog.i(TAG, "authSDK connectTimeout = " + parameter.in.connectTimeout);
        }

        // The listener posts parsing back to AsyncManager, so the follow-up requests and
        // preference writes in resolveAuthResult stay off the thread that delivers the callback.
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            public void onRequestResult(final AsyncHttpParameter result) {
                AsyncManager.getInstance().exeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        resolveAuthResult(result);
                    }
                }, null);
            }
        };
        // Kept so the next attempt or release can cancel it.
        mAsyncTask = AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * There are three outcomes: a response (result type 0) with status 200, a response with
     * another status or an unreadable body, and a network failure. Only a cancellation or a set
     * failure flag stops it before the shared tail, which schedules the QR refresh and the next
     * auth.
     */
    private void resolveAuthResult(AsyncHttpParameter result) {
        SinkLog.debug(TAG, "authSDK onRequestResult = " + result.out.result);
        if (result.out.resultType == 2) {
            SinkLog.w(TAG, "authSDK cancel request");
            return;
        }
        mAsyncTask = null;
        Context context = Session.getInstance().mContext;
        // Defaults used when no 200 status arrives. startQRTask(1) gives max(0, 1) = 1 hour, and a
        // response without status 200 also gets refreshAuth(1).
        int authValidateHour = 1;
        int qrValidateHour = 1;
        if (result.out.resultType == 0) {
            isConnectedServer = true;
            AuthSDKBean authBean = JsonWrapper.fromJson(result.out.result, AuthSDKBean.class);
            if (authBean != null) {
                if (authBean.status == 200) {
                    // The server sends uid, hid or reg_time only to replace the local value. Each
                    // is written to preferences and the cache file, then Session reloads it, so
                    // the rest of this pass uses the server value.
                    if (!TextUtils.isEmpty(authBean.data.uid)) {
                        SinkLog.w(TAG, "uid reduplicate with other device, use server uid instead");
                        BuPreference.setServerUID(authBean.data.uid);
                        MagicalCacheFile.updateCacheFile(context, authBean.data.uid, 1);
                        Session.getInstance().updateUID(context);
                    }
                    if (!TextUtils.isEmpty(authBean.data.hid)) {
                        SinkLog.w(TAG, "hid reduplicate with other device, use server hid instead");
                        BuPreference.setServerHID(authBean.data.hid);
                        MagicalCacheFile.updateCacheFile(context, authBean.data.hid, 2);
                        Session.getInstance().updateHID(context);
                    }
                    if (!TextUtils.isEmpty(authBean.data.reg_time)) {
                        SinkLog.w(TAG, "regTime reduplicate with other device, use server regTime instead");
                        BuPreference.setServerRegTime(authBean.data.reg_time);
                        MagicalCacheFile.updateCacheFile(context, authBean.data.reg_time, 3);
                        Session.getInstance().updateRegTime();
                    }

                    // Must run before requestSdkConfigData, because it stores the token that
                    // request sends. It also replaces service roots before the logo and config
                    // requests read their URLs.
                    analysisVerifyData(authBean);
                    authValidateHour = authBean.data.token_time;
                    qrValidateHour = authBean.data.expire_time;
                    Session.getInstance().mExpireTime = qrValidateHour;
                    Session.getInstance().serverQRTime = authBean.data.server_time;
                    isAuthFailed = false;
                    // A successful auth resets the invalid-token counter, so the next two token
                    // expiries can trigger re-auth again.
                    mInvalidTokenCount = 0;
                    ServerTaskManager.getInstance().onAuthSDK(0, 1);
                    requestLogo();
                    requestSdkConfigData();
                    requestLicense();
                } else {
                    // Only 401 and 402 mark the device as failed. Any other non-200 status leaves
                    // the flag unchanged and falls through to the shared tail, with refreshAuth(1)
                    // because the result type is 0.
                    if (authBean.status == 401 || authBean.status == 402) {
                        isAuthFailed = true;
                        mAuthFailedTip = authBean.data.tip;
                        if(TextUtils.isEmpty(mAuthFailedTip)){
                            mAuthFailedTip = Resource.getString("auth_failed");
                        }
                    }
                    SinkLog.e(TAG, "no crash,AuthSDK auth failed status:" + authBean.status + " msg:" + (authBean.data != null ? authBean.data.msg : null));
                    ServerTaskManager.getInstance().onAuthSDK(0, 2);
                    // Returns whenever the flag is set, whether this response set it or an earlier
                    // one did. No QR refresh and no next auth is scheduled, so nothing retries
                    // until authSDK is called again.
                    if (isAuthFailed) {
                        return;
                    }
                }
            } else {
                // An unparseable body still counts as a reply. It is reported like a rejected
                // status, and the tail schedules refreshAuth with the one-hour default.
                ServerTaskManager.getInstance().onAuthSDK(0, 2);
            }
        } else {
            // Network failure: the QR time is marked -1 and the connected flag cleared. The tail
            // then calls reAuth instead of refreshAuth.
            Session.getInstance().serverQRTime = -1;
            SinkLog.i(TAG, "authSDK auth failed");
            ServerTaskManager.getInstance().onAuthSDK(0, 3);
            isConnectedServer = false;
        }
        // This point is reached with the flag set only when an unreadable body or a network
        // failure follows an earlier 401 or 402. The report switches are then refreshed against
        // the failed state.
        if (isAuthFailed) {
            SinkLog.e(TAG, "authSDK auth failed and close data report!");
            SinkDataReport.getInstance().updateSwitch();
            PublicCastClient.getInstance().checkSwitch();
        }
        VipAuthSDK.getInstance().vipAuth();
        // QR and PIN codes are created on every path that reaches here, including a network
        // failure, so something is always shown.
        CreateUtils.createQrAndPinCode(context, ServerTaskManager.getInstance().getServerBusiness());
        startQRTask(qrValidateHour);
        IMEntrance.sRetryCount = 0;
        // Asks for the IM root only when the server list did not supply an "im" entry. That
        // includes every attempt before a list has parsed.
        if(!isHasIMDomain){
            getIMRoot();
        }
        SinkDataReport.getInstance().login();
        // Releases the current AuthTask schedule before arming the next one. On success the delay
        // uses the server's token_time; a network failure uses reAuth.
        mAuthTask.release();
        if (result.out.resultType == 0) {
            mAuthTask.refreshAuth(authValidateHour);
        } else {
            mAuthTask.reAuth();
        }
        PlayerConfig.getInstance().request(context);
        requestResPosition();
        requestCIBNControl();
        ServiceUpdater.getInstance().uploadDeviceInfo();
        BusinessConfig.getInstance().requestConfig(context);

        //拉起KFC服务
        if (Switch.getInstance() != null && Switch.getInstance().isKFCEnable() && !ConfigControl.IS_LEBO_APP) {
            LeboUtil.wu(context, "com.hpplay.happyplay.aw", "com.hpplay.happyplay.aw.AirPlayService", "android.intent.action.START_LEBO_SERVICE",
                    "android.intent.action.START_LEBO_RECEIVER");
        }
    }

    /**
     * Runs only in permission mode 4. License errors 1 to 4 are reported as extra codes -2008 to
     * -2011; for example, error 3 reports -2010. Any other code reports -1, always with code
     * 60000.
     */
    private void requestLicense() {
        int permissionMode = BuPreference.getPermissionMode();
        if (permissionMode == 4) {
            LicenseManager.getInstance().requestLicense(new ILicenseCallback() {
                @Override
                public void onError(int errorCode) {
                    int extra = -1;
                    switch (errorCode) {
                        case 1:
                            extra = -2008;
                            break;
                        case 2:
                            extra = -2009;
                            break;
                        case 3:
                            extra = -2010;
                            break;
                        case 4:
                            extra = -2011;
                            break;
                    }
                    ServerTaskManager.getInstance().onError(0, 60000, extra);
                }
            });
        }
    }

    /**
     * Both resource requests run after each finished auth, so they use whatever roots the latest
     * server list set.
     */
    private void requestResPosition() {
        ResPositionManager.getInstance().requestRes();
        ResPositionManager.getInstance().requestVipRes();
    }

    /**
     * Installs the control callback and the flag on every auth. The native control switch from
     * preferences decides whether the three cloud switches are passed to handleCIBNAppAuth.
     */
    private void requestCIBNControl() {
        SinkLog.i(TAG, "controlStartServer");
        ControlManager.getInstance().setControlCallback();
        ControlManager.getInstance().setHpplayControlSwitch(Switch.getInstance().isHpplayControlEnable());
        if (BuPreference.getNativeCIBNControlSwitch() != 0) {
            CIBNAppAuthRequestBean bean = new CIBNAppAuthRequestBean();
            bean.isCloudControlEnable = Switch.getInstance().isCIBNControlEnable();
            bean.isLocalControlEnable = Switch.getInstance().isCIBNLocalControlEnable();
            bean.isServerFailControlEnable = Switch.getInstance().isCIBNServerFailControlEnable();
            ControlManager.getInstance().handleCIBNAppAuth(bean);
        }
    }

    /**
     * IMTask is created on first use and reused until release clears it.
     */
    public void getIMRoot() {
        if (mIMTask == null) {
            mIMTask = new IMTask(Session.getInstance().mContext);
        }
        mIMTask.getIMRoot();
    }

    /**
     * Copies token, TID and scan time into Session, then applies the server list, switches and
     * DLNA config, each saved only when it is present or valid.
     */
    private void analysisVerifyData(AuthSDKBean authBean) {
        SinkLog.i(TAG, "analysisVerifyData");
        if (authBean == null || authBean.data == null) {
            SinkLog.w(TAG, "analysisVerifyData failed");
            return;
        }
        Session.getInstance().mToken = authBean.data.token;
        // The TID is concatenated into a string and saved, so readCacheData can restore it on the
        // next start before any response arrives.
        Session.getInstance().mTID = "" + authBean.data.tid;
        Session.getInstance().mScanTime = authBean.data.scan_time;
        if (!TextUtils.isEmpty(Session.getInstance().mTID)) {
            BuPreference.saveAuthTID(Session.getInstance().mTID);
        }
        // The server list is serialised back to JSON and run through the same parser as the cached
        // copy. It is saved only when it parses, so a bad list never replaces the stored one.
        String urlData = authBean.data.serv_list.toJson().toString();
        if (TextUtils.isEmpty(urlData)) {
            SinkLog.w(TAG, "analysisVerifyData no new url data");
        } else {
            boolean servListValid = analysisUrlData(urlData);
            SinkLog.i(TAG, "analysisVerifyData servListValid: " + servListValid);
            if (servListValid) {
                BuPreference.saveAuthUrlData(urlData);
            }
        }

        String switchData = authBean.data.switchX.toJson().toString();
        if (TextUtils.isEmpty(switchData)) {
            SinkLog.w(TAG, "analysisVerifyData no new switch data");
        } else {
            // Valid switches are saved and their dependent settings updated. If they fail to
            // parse, readCacheSwitchData reapplies the last stored switches.
            boolean switchValid = Switch.getInstance().analyzeSwitch(switchData);
            SinkLog.i(TAG, "analysisVerifyData switchValid: " + switchValid);
            if (switchValid) {
                BuPreference.saveAuthSwitchData(switchData);
                //设置需要客户端发送的豆鱼直播AppId
                setDouYuSendAppIdList();
                //更新CIBN控制的域名
                updateCIBNCastControlDomain();
            } else {
                readCacheSwitchData();
            }
        }

        // The DLNA config is stored only when its cmp field is non-empty. authInSubThread later
        // sends its ver as dconf_ver.
        if (authBean.data != null && authBean.data.dconf != null && !TextUtils.isEmpty(authBean.data.dconf.cmp)) {
            String dlnaConfig = authBean.data.dconf.toJson().toString();
            if (TextUtils.isEmpty(dlnaConfig)) {
                SinkLog.w(TAG, "analysisVerifyData no new dlnaConfig data");
            } else {
                BuPreference.setServerDlnaConfig(dlnaConfig);
            }
        }

        // Runs after the switches change, so the IM client and data reporting see the new values.
        // The function list request ends in USB mirror init.
        PublicCastClient.getInstance().checkSwitch();
        SinkDataReport.getInstance().updateSwitch();
        requestDeviceFunctionList();
    }

    /**
     * Copies an app id list from the current switch bean into Session; the copy is skipped if the
     * switch bean is missing.
     */
    private void setDouYuSendAppIdList() {
        Switch temSwitch = Switch.getInstance();
        if (temSwitch != null && temSwitch.getSwitchBean() != null) {
            Session.getInstance().setDouYuSendAppIdList(temSwitch.getSwitchBean().douyuTVPlayer);
        }
    }
        /**
         * Passes the control URL from the switch bean to ControlCloudAPI only when it is
         * non-empty, so an empty value keeps the previous dynamic URLs.
         */
        private void updateCIBNCastControlDomain(){
        Switch switchInstance = Switch.getInstance();
        if (switchInstance != null && switchInstance.getSwitchBean() != null && switchInstance.getSwitchBean().CIBN_BK != null) {
            if(!TextUtils.isEmpty(switchInstance.getSwitchBean().CIBN_BK.url)){
                ControlCloudAPI.updateControlDynamicUrls(switchInstance.getSwitchBean().CIBN_BK.url);
            }
        }
    }
    
    

    /**
     * Returns false without changing anything when the JSON does not parse or has no url_list.
     * Otherwise each named entry sets one CloudAPI root, and derived URLs are rebuilt once at the
     * end.
     */
    private boolean analysisUrlData(String urlData) {
        if (TextUtils.isEmpty(urlData)) {
            return false;
        }
        AuthSDKBean.DataEntity.ServListEntity servListEntity = JsonWrapper.fromJson(urlData, AuthSDKBean.DataEntity.ServListEntity.class);
        if (servListEntity == null || servListEntity.url_list == null) {
            return false;
        }
        // The version is recorded before the entries are applied, so it changes even if no entry
        // matches a known name.
        mServerProtVer = "" + servListEntity.ver;
        for (AuthSDKBean.DataEntity.ServListEntity.UrlListEntity urlListEntity : servListEntity.url_list) {
            String name = urlListEntity.name;
            String url = urlListEntity.url;
            SinkLog.w(TAG, "analysisUrlData " + name + " / " + url);
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                // Names are matched exactly, except "im" and "meeting", which ignore case. Unknown
                // names are ignored.
                if ("report".equals(name)) {
                    CloudAPI.sReportRoot = url;
                } else if ("gslb".equals(name)) {
                    CloudAPI.sGLSBRoot = url;
                } else if ("imdns".equals(name)) {
                    CloudAPI.sIMDNSRoot = url;
                } else if ("fix".equals(name)) {
                    CloudAPI.sUpdateRoot = url;
                } else if ("adengine".equals(name)) {
                    CloudAPI.sADSSPRoot = url;
                } else if ("conf".equals(name)) {
                    CloudAPI.sConfRoot = url;
                } else if ("pin".equals(name)) {
                    CloudAPI.sPinCodeRoot = url;
                } else if ("shorturl".equals(name)) {
                    CloudAPI.sShortLinkRoot = url;
                } else if ("vipauth".equals(name)) {
                    CloudAPI.sVipAuthRoot = url;
                } else if ("tvapp".equals(name)) {
                    CloudAPI.sTvAppRoot = url;
                } else if ("logreport".equals(name)) {
                    CloudAPI.sLogUploadRoot = url;
                } else if ("im".equalsIgnoreCase(name)) {
                    SinkLog.i(TAG, "im server: " + url);
                    isHasIMDomain = true;
                    BuPreference.setIMRoot(url);
                    CloudAPI.sIMRoot = url;
                    SinkLog.i(TAG, "getIMRoot connect");
                    PublicCastClient.getInstance().connect();
                } else if ("meeting".equalsIgnoreCase(name)) {
                    CloudAPI.sYimMeetingUrl = url;
                }
            } else {
                // An empty URL clears a root only when the abroad switch is on, and only for the
                // first eight names. Otherwise the previous root is kept.
                if (Switch.getInstance().isAbroad()) {
                    if ("report".equals(name)) {
                        CloudAPI.sReportRoot = "";
                    } else if ("gslb".equals(name)) {
                        CloudAPI.sGLSBRoot = "";
                    } else if ("imdns".equals(name)) {
                        CloudAPI.sIMDNSRoot = "";
                    } else if ("fix".equals(name)) {
                        CloudAPI.sUpdateRoot = "";
                    } else if ("adengine".equals(name)) {
                        CloudAPI.sADSSPRoot = "";
                    } else if ("conf".equals(name)) {
                        CloudAPI.sConfRoot = "";
                    } else if ("pin".equals(name)) {
                        CloudAPI.sPinCodeRoot = "";
                    } else if ("shorturl".equals(name)) {
                        CloudAPI.sShortLinkRoot = "";
                    }
                }
            }
        }
        // Rebuilds the URLs derived from the roots. It returns true even if no entry matched.
        CloudAPI.updateDynamicUrls();
        return true;
    }

    /**
     * Stops everything this class started: handler messages, the verify request, the IM task,
     * switches, AuthTask (with its interval index reset), the IM client and USB mirroring. It does
     * not clear sInstance, and it unregisters the rights callbacks, so this object no longer
     * re-authenticates on their refreshToken.
     */
    public void release() {
        isHasIMDomain = false;
        SinkLog.i(TAG, "release");
        ControlManager.getInstance().release();
        mHandler.removeCallbacksAndMessages(null);
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        if (mIMTask != null) {
            mIMTask.release();
            mIMTask = null;
        }
        Switch.getInstance().release();
        if (mAuthTask != null) {
            mAuthTask.resetIntervalIndex();
            mAuthTask.release();
        }
        isConnectedServer = false;
        PublicCastClient.getInstance().disconnect();
        stopUsbMirror();

        VipAuthSDK.getInstance().setIVipAuthCallback(null);
        SourceTempAuthSDK.getSingleInstance().setISourceTempAuthCallback(null);
    }

    /**
     * Removes any queued refresh first, so at most one is pending. The delay is one hour less than
     * the validity, at least one hour: 24 gives 23 hours, while 2, 1, 0 or a negative value give 1
     * hour.
     */
    private void startQRTask(int validateHour) {
        mHandler.removeMessages(WHAT_REFRESH_QRCODE);
        // With an invalid GSLB switch nothing is queued, and the earlier refresh has already been
        // removed, so the QR stays unrefreshed until the next auth.
        if (!(Switch.getInstance().isGSLBValid())) {
            SinkLog.w(TAG, "startQRTask ignore, invalid gslb");
            return;
        }
        int max = Math.max(validateHour - 1, 1);
        mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_QRCODE, TimeUnit.HOURS.toMillis(max));
    }

    /**
     * Runs on the main looper from the refresh message. It uses the token stored by the last
     * successful auth.
     */
    private void requestQRInfo() {
        SinkLog.i(TAG, "requestQRInfo");
        final Context context = Session.getInstance().mContext;
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + Session.getInstance().getUid());
        map.put("appid", Session.getInstance().mAppId);
        map.put("token", Session.getInstance().mToken);
        map.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.IS_LEBO_APP) {
            map.put("apk_ver", "" + Utils.getVersionCode(context));
        }
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sRefreshQRUrl, Utils.getMapParams(map));
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            public void onRequestResult(AsyncHttpParameter result) {
                // Falls back to one hour when the request fails or the reply has no data.
                int validateHour = 1;
                if (result.out.resultType == 0) {
                    RefreshQRBean qrBean = JsonWrapper.fromJson(result.out.result, RefreshQRBean.class);
                    if (qrBean != null) {
                        // An expired token (status 401 or 410) triggers re-auth and returns
                        // without rescheduling. The new auth's resolveAuthResult queues the next
                        // refresh. If the invalid-token limit has been reached, no refresh stays
                        // queued.
                        if (qrBean.status == 401 || qrBean.status == 410) {
                            SinkLog.w(TAG, "requestQRInfo,token expired");
                            authSDKByInvalidToken();
                            return;
                        }
                        if (qrBean.data != null) {
                            validateHour = qrBean.data.expire_time;
                            Session.getInstance().mExpireTime = validateHour;
                            Session.getInstance().serverQRTime = qrBean.data.create_time;
                        }
                    }
                    SinkLog.i(TAG, "requestQRInfo result: " + result.out.result);
                } else {
                    SinkLog.i(TAG, "requestQRInfo failed: ");
                    Session.getInstance().serverQRTime = -1;
                }
                // Listeners are told the QR is ready even after a failure, with serverQRTime set
                // to -1 in that case.
                CreateUtils.notifyQRReady(context);
                CreateUtils.notifyMiniProgramQRReady(context);
                startQRTask(validateHour);
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * Sent after each successful auth. The parsed watermark goes into Function at once, and the
     * raw JSON is written to preferences on the executor.
     */
    private void requestLogo() {
        SinkLog.i(TAG, "requestLogo");
        Map<String, String> map = new HashMap<>();
        map.put("c", "tv");
        map.put("a", "watermark");
        map.put("appid", Session.getInstance().mAppId);
        map.put("markNumber", "LBSY_TVSDK_ALL");
        map.put("language", Resource.getLanguageDes(Session.getInstance().mContext));
        SinkLog.debug(TAG, "requestLogo url = " + CloudAPI.sVideoLogoUrl + Utils.getMapParams(map));
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sVideoLogoUrl, Utils.getMapParams(map));
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            public void onRequestResult(final AsyncHttpParameter result) {
                if (result.out.resultType == 0) {
                    SinkLog.debug(TAG, "requestLogo result: " + result.out.result);
                    WaterMarkBean videoLogoBean = JsonWrapper.fromJson(result.out.result, WaterMarkBean.class);
                    if (videoLogoBean != null && videoLogoBean.data != null) {
                        Function.getInstance().mWaterMarkBean = videoLogoBean;
                        AsyncManager.getInstance().exeRunnable(new Runnable() {
                            @Override
                            public void run() {
                                BuPreference.setWaterMarkInfo(result.out.result);
                            }
                        }, null);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * Sends the token stored by analysisVerifyData. It applies redirect settings and source
     * limits, and stores the feedback URL that readCacheData restores on the next start.
     */
    private void requestSdkConfigData() {
        SinkLog.i(TAG, "requestSdkConfigData");
        Session session = Session.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("uid", session.getUid());
        map.put("appid", session.mAppId);
        map.put("token", session.mToken);
        map.put("prot_ver", "1.0");
        map.put("sdk_ver", Utils.getAllVersion());
        map.put("hid", session.getHid());
        map.put("mac", MacUtil.getMacNoneColon(session.mContext).toUpperCase());
        map.put("facturer", Session.getInstance().getManufacturer());
        map.put("model", Session.getInstance().getModel());
        SinkLog.debug(TAG, "requestSdkConfigData,url: " + CloudAPI.sSdkConfigUrl + "?" + Utils.getMapParams(map));
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sSdkConfigUrl, Utils.getMapParams(map));
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            public void onRequestResult(final AsyncHttpParameter result) {
                if (result.out.resultType == 0) {
                    SinkLog.i(TAG, "requestSdkConfigData result: " + result.out.result);
                    SDKConfigDataBean sdkConfigDataBean = SDKConfigDataBean.parseJson(result.out.result);
                    if (sdkConfigDataBean != null && sdkConfigDataBean.data != null) {
                        RedirectManager.setRedirectConfig(sdkConfigDataBean.data.Bili_Config);
                        Switch.getInstance().mRedirectSwitch = sdkConfigDataBean.data.Switch_BZAndTCL;

                        BuPreference.setCompanyFreeSourceDevices(sdkConfigDataBean.data.slimit);
                        BuPreference.setJumpDownloadPackage(sdkConfigDataBean.data.jdpack);
                        BuPreference.setAutoDeleteSourceDeviceDay(sdkConfigDataBean.data.cyclean);

                        // H5_URL holds a JSON string. Only feedbackUrl is read, and a parse error
                        // is logged without touching the current feedback URL.
                        if (!TextUtils.isEmpty(sdkConfigDataBean.data.H5_URL)) {
                            try {
                                LeboJSONObject leboJSONObject = new LeboJSONObject(sdkConfigDataBean.data.H5_URL);
                                String feedbackUrl = leboJSONObject.optString("feedbackUrl");
                                if (!TextUtils.isEmpty(feedbackUrl)) {
                                    CloudAPI.sPlayerFeedbackUrl = feedbackUrl;
                                    BuPreference.setPlayerFeedbackUrl(feedbackUrl);
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * Every outcome ends in postInitUsbMirror. On success the post happens after the list is
     * saved, so USB init sees the new entry, and the return stops a second post.
     */
    private void requestDeviceFunctionList() {
        SinkLog.i(TAG, "requestDeviceFunctionList");
        Session session = Session.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("c", "tv");
        map.put("a", "getFunctionList");
        map.put("appid", session.mAppId);
        map.put("language", Resource.getLanguageDes(session.mContext));
        map.put("vendor", Session.getInstance().getManufacturer());
        map.put("model", Session.getInstance().getModel());
        SinkLog.debug(TAG, "requestDeviceFunctionList url = " + CloudAPI.sDeviceFunctionListUrl + Utils.getMapParams(map));
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sDeviceFunctionListUrl, Utils.getMapParams(map));
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            public void onRequestResult(final AsyncHttpParameter result) {
                if (result.out.resultType == 0) {
                    SinkLog.debug(TAG, "requestDeviceFunctionList result: " + result.out.result);
                    FunctionListBean functionListBean = JsonWrapper.fromJson(result.out.result, FunctionListBean.class);
                    if (functionListBean != null && functionListBean.data != null) {
                        Function.getInstance().mFunctionListBean = functionListBean;
                        AsyncManager.getInstance().exeRunnable(new Runnable() {
                            @Override
                            public void run() {
                                BuPreference.setDeviceFuncListInfo(result.out.result);
                                postInitUsbMirror();
                            }
                        }, null);
                        return;
                    }
                }
                postInitUsbMirror();
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * Removes any queued init first, so repeated function list results collapse into one init on
     * the main looper.
     */
    private void postInitUsbMirror() {
        mHandler.removeMessages(WHAT_USB_INIT);
        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_USB_INIT;
        mHandler.sendMessage(msg);
    }

    /**
     * Stops any running USB server before deciding again, so each call restarts from a clean
     * state. Errors are caught as well as exceptions, so a native library that fails to load is
     * logged instead of propagating.
     */
    private void initUsbMirror() {
        try {
            stopUsbMirror();
            if (!BuFeature.isMirrorUsbEnable()) {
                return;
            }
            if (!BuFeature.isSupportUsb()) {
                SinkLog.w(TAG, "initUsbMirror ignore, device not support");
                return;
            }
            FunctionListBean.FunctionDataEntity.FuncInfo bean = Function.getUsbMirrorBean();
            // Mirroring starts when the function list has no USB entry or the entry's isavailable
            // is non-zero. Otherwise the entry's text, or a resource string, is toasted.
            if (bean == null || bean.isavailable != 0) {
                Context context = Session.getInstance().mContext;
                String soPath = LibLoader.getUsbLibPath(context);
                SinkLog.i(TAG, "initUsbMirror soPath:" + soPath);
                // An empty library path means the native library is unavailable, so no server is
                // started.
                if (!TextUtils.isEmpty(soPath)) {
                    UsbEntrance usbEntrance = UsbEntrance.initInstance();
                    usbEntrance.startServer(context.getApplicationContext(), soPath);
                }
            } else {
                String text = bean.context;
                if (TextUtils.isEmpty(text)) {
                    text = Resource.getString("KEY_tip_iphone_usb_mirror_function");
                }
                SinkLog.i(TAG, "initUsbMirror text:" + text);
                mHandler.removeMessages(WHAT_USB_DISABLE);
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_USB_DISABLE;
                msg.obj = text;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Stops the server only when an instance exists; both initUsbMirror and release call it.
     */
    private void stopUsbMirror() {
        try {
            UsbEntrance usbEntrance = UsbEntrance.getInstance();
            if (usbEntrance != null) {
                usbEntrance.stopServer(Session.getInstance().mContext);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Registers callbacks on both rights SDKs. Token refresh requests from either one go through
     * authSDKByInvalidToken, so they share the retry limit.
     */
    private void setVipAuthListener() {
        VipAuthSDK.getInstance().setIVipAuthCallback(new VipAuthSDK.IVipAuthCallback() {
            @Override
            public void success(VipAuthResultBean.VipAuthDataEntity vipAuthDataEntity) {
                SinkLog.i(TAG, "setVipAuthListener success");
                // Only a result code of 0 with a non-empty auth list updates the ad UI and the USB
                // time limit.
                if (vipAuthDataEntity.code != 0) {
                    return;
                }
                List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> authInfos = vipAuthDataEntity.authinfo;
                if (authInfos == null || authInfos.isEmpty()) {
                    return;
                }
                // Refreshes the video patch ad UI only when that rights feature is granted and a
                // patch ad exists.
                if (RightsManager.getSingleInstance().hasVipFeature("LEBO_MAD")) {
                    ProcessVideoPatchAD videoPatchAD = ADProcessor.getInstance().getVideoPatchAD();
                    if (videoPatchAD != null) {
                        videoPatchAD.notifyRefreshVipAuthUI();
                    }
                }

                // Passes the limit time from the USB rights entry to UsbRightsManager.
                VipAuthResultBean.VipAuthDataEntity.AuthInfo usbAuthInfo = RightsManager.getSingleInstance().getSinkSingleAuthInfo("LEBO_USBJX");
                if (usbAuthInfo != null) {
                    UsbRightsManager.getInstance().setLimitTime(usbAuthInfo.limitTime);
                }
            }

            @Override
            public void refreshToken() {
                SinkLog.i(TAG, "setVipAuthListener refreshToken");
                authSDKByInvalidToken();
            }
        });
        SourceTempAuthSDK.getSingleInstance().setISourceTempAuthCallback(new SourceTempAuthSDK.ISourceTempAuthCallback() {
            @Override
            public void refreshToken() {
                SinkLog.i(TAG, "setVipAuthListener refreshToken");
                authSDKByInvalidToken();
            }
        });
    }

    /**
     * Drops only the reference and does not call release, so the old instance's handler messages,
     * requests and callbacks stay as they are.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
