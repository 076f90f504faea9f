/*
 * Holds the sink's VIP login state and asks a rights endpoint for the user's authorization info. A
 * login call stores the setting, persists uuid and session id except at launch, builds a form of
 * session and device identifiers, cancels any pending request and posts a new one through
 * AsyncManager. The listener reads the response: 404 logs out and reports empty rights, 401/410
 * asks the callback to refresh its token, and a 200 payload is accepted only when its sign matches
 * one of the two MD5 signatures from VipUtils. Accepted authinfo goes to RightsManager and the raw
 * JSON to the session's rights listener. Malformed or badly signed results clear the rights
 * instead. vipAuth replays the persisted credentials at launch.
 */
package com.hpplay.sdk.sink.rights;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipAuthSDK {
    private final static String TAG = "VipAuthSDK";
    /**
     * Created lazily inside the synchronized getInstance, so every caller shares one login state.
     */
    private static VipAuthSDK sInstance = null;
    private Session mSession = Session.getInstance();
    /**
     * The setting from the last login call. Logout sets it to null, and getVUUID and isLogin read
     * its uuid.
     */
    private VipAuthSetting mVipAuthSetting;
    /**
     * May be null. Every use checks it first, so responses with no callback set are still handled.
     */
    private IVipAuthCallback mIVipAuthCallback;
    /**
     * The request that is in flight. Each login cancels the previous one before it stores the new
     * task.
     */
    private AsyncTask mAsyncTask;

    /**
     * success receives the parsed data only after the sign check passes. refreshToken is called on
     * status 401 or 410.
     */
    public interface IVipAuthCallback {
        void success(VipAuthResultBean.VipAuthDataEntity vipAuthDataEntity);

        void refreshToken();
    }

    private VipAuthSDK() {
    }

    public static synchronized VipAuthSDK getInstance() {
        if (sInstance == null) {
            sInstance = new VipAuthSDK();
        }
        return sInstance;
    }

    public void setIVipAuthCallback(IVipAuthCallback listener) {
        mIVipAuthCallback = listener;
    }

    public VipAuthSetting getVipAuthSetting() {
        return mVipAuthSetting;
    }

    /**
     * Returns null when no setting is stored, for example right after logout.
     */
    public String getVUUID() {
        return mVipAuthSetting == null ? null : mVipAuthSetting.uuid;
    }

    /**
     * Goes through the non-launch path, so the pair is also written to Preference for a later
     * vipAuth.
     */
    public void loginVipAuth(String ssid, String uuid) {
        VipAuthSetting setting = new VipAuthSetting();
        setting.ssid = ssid;
        setting.uuid = uuid;
        loginVipAuth(setting);
    }

    public void loginVipAuth(VipAuthSetting setting) {
        loginVipAuth(setting, false);
    }

    /**
     * Re-runs the login with the pair saved by an earlier login, using empty strings if none was
     * saved. It passes isLaunch so those values are not written back. Nothing happens unless
     * ApiSupport finds the VipAuthSetting class.
     */
    public void vipAuth() {
        SinkLog.i(TAG, "vipAuth");
        String uuid = Preference.getInstance().getString("user_id", "");
        String userSessionId = Preference.getInstance().getString("user_session_id", "");
        if (ApiSupport.findClassByName("com.hpplay.sdk.sink.feature.VipAuthSetting")) {
            VipAuthSetting vipAuthSetting = new VipAuthSetting();
            vipAuthSetting.uuid = uuid;
            vipAuthSetting.ssid = userSessionId;
            loginVipAuth(vipAuthSetting, true);
        }
    }

    private void loginVipAuth(VipAuthSetting setting, boolean isLaunch) {
        // A null setting persists empty strings, so a later vipAuth sends empty uuid and ssid.
        if (!isLaunch) {
            Preference.getInstance().putString("user_id", setting == null ? "" : setting.uuid);
            Preference.getInstance().putString("user_session_id", setting == null ? "" : setting.ssid);
        }
        mVipAuthSetting = setting;
        Map<String, String> map = new HashMap<>();
        map.put("uid", mSession.getUid());
        map.put("appid", mSession.mAppId);
        map.put("token", mSession.mToken);
        map.put("tid", mSession.mTID);
        map.put("uuid", setting == null ? "" : setting.uuid);
        map.put("ssid", setting == null ? "" : setting.ssid);
        map.put("sdk_ver", Utils.getAllVersion());
        // The ehid field uses the stored super_device_id and falls back to the company account
        // when that is empty.
        String receivePhoneId = Preference.getInstance().getString("super_device_id", "");
        if (TextUtils.isEmpty(receivePhoneId)) {
            receivePhoneId = EnterpriseAuthManager.getInstance().getNewCompanyAccount();
        }
        map.put("ehid", receivePhoneId);
        map.put("hid", mSession.getHid());
        if (ConfigControl.IS_LEBO_APP) {
            map.put("apk_ver", "" + Utils.getVersionCode(mSession.mContext));
        }
        // only the keys are logged, the values contain the token and session id
        SinkLog.debug(TAG, "param keys = " + map.keySet());
        AsyncHttpParameter p = new AsyncHttpParameter(RightsCloudAPI.sVipAuth, Utils.getMapParams(map));
        p.in.requestMethod = 1;
        AsyncHttpRequestListener httpResultListener = new AsyncHttpRequestListener() {
            public void onRequestResult(AsyncHttpParameter parameter) {
                SinkLog.debug(TAG, "onRequestResult = " + parameter.out.result);
                // A resultType of 2 is only logged. Only 0 is parsed, and any other value ends
                // with no callback at all.
                if (parameter.out.resultType == 2) {
                    SinkLog.w(TAG, "onRequestResult cancel request");
                } else if (parameter.out.resultType == 0) {
                    VipAuthResultBean data = VipAuthResultBean.formJson(parameter.out.result);
                    if (data != null) {
                        // Logout clears the setting and starts a new request with empty ids.
                        // Listeners then get logout_type 2 and empty rights.
                        if (data.status == 404) {
                            logout();
                            callBackVipStatus(2);
                            callBackEmptyRight();
                            return;
                        } else if (data.status == 401 || data.status == 410) {
                            if (mIVipAuthCallback != null) {
                                mIVipAuthCallback.refreshToken();
                            }
                            return;
                        }
                    }
                    // A null bean, a status other than 200 or a missing data payload all fall to
                    // the else branch and clear the rights.
                    if (data != null && data.status == 200 && data.data != null) {
                        // An empty sign is accepted only when authinfo is absent or an empty
                        // array. For example, {"status":200,"data":{"authinfo":[]}} passes, while
                        // a non-empty array with no sign is rejected.
                        if (TextUtils.isEmpty(data.data.sign)) {
                            if (hasAuthInfo(parameter.out.result)) {
                                SinkLog.i(TAG, "vipAuth sign missing ");
                                callBackEmptyRight();
                                return;
                            }
                        } else {
                            // The sign is compared case-insensitively with both signature
                            // variants. The response is rejected only if it matches neither.
                            if (!data.data.sign.equalsIgnoreCase(VipUtils.getVipAuthInfoSign(mSession.mContext, data.data.stime, parameter.out.result))
                                    && !data.data.sign.equalsIgnoreCase(VipUtils.getVipAuthInfoLeBoSign(mSession.mContext, data.data.stime, parameter.out.result))) {
                                SinkLog.i(TAG, "vipAuth sign not pass ");
                                callBackEmptyRight();
                                return;
                            }
                        }

                        // RightsManager is updated before the rights listener and the success
                        // callback run, so both see the new rights already stored.
                        RightsManager.getSingleInstance().setReceiveVipInfo(mSession.getUid(), data.data.authinfo);
                        callBackRights(parameter.out.result);
                        if (mIVipAuthCallback != null) {
                            mIVipAuthCallback.success(data.data);
                        }
                    } else {
                        SinkLog.i(TAG, "onRequestResult data is illegal argument");
                        callBackEmptyRight();
                    }
                }
            }
        };
        // A failure while cancelling is only logged, so the new request always starts.
        try {
            if (mAsyncTask != null) {
                mAsyncTask.cancel(true);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        mAsyncTask = AsyncManager.getInstance().exeHttpTask(p, httpResultListener);
    }

    /**
     * Decides whether an unsigned response carries rights. A missing value or JSON null gives
     * false, and so does an empty array. A non-empty array or any other value gives true. If
     * parsing fails it returns true, so an unparsable unsigned response is rejected.
     */
    private static boolean hasAuthInfo(String json) {
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            Object authInfo = data == null ? null : data.opt("authinfo");
            if (authInfo == null || authInfo == JSONObject.NULL) {
                return false;
            }
            if (authInfo instanceof JSONArray) {
                return ((JSONArray) authInfo).length() > 0;
            }
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, "hasAuthInfo, " + e);
            return true;
        }
    }

    /**
     * Clears the rights in both places, the listener with null and RightsManager for the current
     * uid.
     */
    private void callBackEmptyRight() {
        callBackRights(null);
        RightsManager.getSingleInstance().setReceiveVipInfo(mSession.getUid(), null);
    }

    /**
     * Does nothing when the session has no rights listener.
     */
    private void callBackRights(String info) {
        if (mSession.mRightsListener != null) {
            SinkLog.i(TAG, "callBackRights");
            mSession.mRightsListener.onRightsCallback(info);
        }
    }

    /**
     * Logged in means the stored setting has a non-empty uuid.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getVUUID());
    }

    /**
     * After clearing, it calls the public loginVipAuth with null. That persists empty ids and
     * sends a request without uuid and ssid, and the same listener handles its response.
     */
    public void logout() {
        SinkLog.i(TAG, "logout");
        mVipAuthSetting = null;
        RightsManager.getSingleInstance().setReceiveVipInfo(mSession.getUid(), null);
        loginVipAuth(mVipAuthSetting);
    }

    /**
     * Sends {"type":3,"content":"","logout_type":n} as action event 2. If building the JSON fails,
     * the callback is skipped.
     */
    public void callBackVipStatus(int logoutType) {
        IBusinessCallback businessCallback = mSession.mBusinessCallback;
        if (businessCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", 3);
                jsonObject.put("content", "");
                jsonObject.put("logout_type", logoutType);
            } catch (Exception e) {
                SinkLog.w(TAG, "callBackVipStatus, " + e);
                return;
            }
            SinkLog.i(TAG, "callBackVipStatusToApp jsonObject " + jsonObject.toString());
            businessCallback.onActionEvent(2, jsonObject.toString());

        } else {
            SinkLog.i(TAG, "callBackVipStatusToApp, businessCallback is null");
        }
    }

}
