/*
 * Requests temporary rights for a casting source device and records them in RightsManager under
 * that source's uid. requestTemAuth filters out some protocols and mirrored audio, then builds a
 * TemAuthBean from the play info plus caller-supplied uuid, tid and session. requestSourceVipInfo
 * posts those fields, with this device's own session identity, to RightsCloudAPI.sTemporaryAuth. A
 * cancelled response is dropped, and status 410 calls the registered callback's refreshToken.
 * Rights are stored only when the list is non-empty and the sign matches one of two locally
 * computed signatures.
 */
package com.hpplay.sdk.sink.rights;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.bean.TemAuthBean;
import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SourceTempAuthSDK {

    /**
     * These keys are looked up in the customKeyValues map passed to requestTemAuth.
     */
    public static final String KEY_SOURCE_UUID = "source_uuid";
    public static final String KEY_SOURCE_TID = "source_tid";
    public static final String KEY_SOURCE_SESSION = "source_session";
    private static final String TEMP_AUTH_VERSION = "1.0";
    private static final String TAG = "SourceTempAuthSDK";
    private static SourceTempAuthSDK singleInstance = null;

    public static synchronized SourceTempAuthSDK getSingleInstance() {
        if (singleInstance == null) {
            singleInstance = new SourceTempAuthSDK();
        }
        return singleInstance;
    }

    private SourceTempAuthSDK() {
    }

    /**
     * If it is not set, a token-expired response is dropped with no refresh.
     */
    private SourceTempAuthSDK.ISourceTempAuthCallback mISourceTempAuthCallback;

    public void setISourceTempAuthCallback(SourceTempAuthSDK.ISourceTempAuthCallback tempAuthCallback) {
        mISourceTempAuthCallback = tempAuthCallback;
    }

    /**
     * No request is made when playInfo is null, the protocol is 2 or 5, castType is 2 with
     * mimeType 101, or no uuid is supplied.
     */
    public void requestTemAuth(OutParameters playInfo, Context context, HashMap<String, String> customKeyValues) {
        if (playInfo == null) {
            SinkLog.w(TAG, "requestTemAuth,playInfo is invalid");
            return;
        }
        if (playInfo.protocol == 2 || playInfo.protocol == 5) {
            // 这两种协议不请求临时权益
            return;
        }
        if (2 == playInfo.castType && 101 == playInfo.mimeType) {
            // 镜像音频不请求临时权益
            SinkLog.i(TAG, "requestTemAuth,mirror audio not request tem auth");
            return;
        }

        TemAuthBean temAuthBean = copyTemAuthBean(playInfo);

        // copyTemAuthBean sets none of the uuid, tid or session. A missing map or key leaves them
        // unset, and an empty uuid then stops the request below.
        if (customKeyValues != null) {
            temAuthBean.sourceUuId = customKeyValues.get(KEY_SOURCE_UUID);
            temAuthBean.sourceTid = customKeyValues.get(KEY_SOURCE_TID);
            temAuthBean.sourceSessionId = customKeyValues.get(KEY_SOURCE_SESSION);
        }
        if (TextUtils.isEmpty(temAuthBean.sourceUuId)) {
            SinkLog.w(TAG, "requestTemAuth, uuid is invalid");
            return;
        }
        //未传source_session时使用播放信息中的session
        if (TextUtils.isEmpty(temAuthBean.sourceSessionId)) {
            temAuthBean.sourceSessionId = playInfo.realSessionID;
        }

        //开始请求推流权益
        requestSourceVipInfo(temAuthBean, context);
    }

    private TemAuthBean copyTemAuthBean(OutParameters playInfo) {
        TemAuthBean temAuthBean = new TemAuthBean();
        temAuthBean.hid = playInfo.sourceHID;
        temAuthBean.mac = playInfo.sourceMac;
        // idfa is filled only for sourceDeviceType 101; for other devices it is left unset.
        if (playInfo.sourceDeviceType == 101) {
            temAuthBean.idfa = playInfo.sourceID;
        }
        temAuthBean.sourceUid = playInfo.sourceUid;
        temAuthBean.ip = playInfo.sourceIp;
        temAuthBean.castType = playInfo.castType;
        temAuthBean.protocol = playInfo.protocol;
        temAuthBean.sourceAppId = playInfo.sourceChannel;
        temAuthBean.sourceDeviceName = playInfo.sourceDeviceName;
        return temAuthBean;
    }

    private void requestSourceVipInfo(final TemAuthBean sourceTemAuthBean, final Context context) {
        if (sourceTemAuthBean == null) {
            SinkLog.w(TAG, "requestSourceVipInfo sourceTemAuthBean is null");
            return;
        }
        final String CACHE_ID = "";
        Map<String, String> params = new HashMap<>();
        // 自己的基础信息
        Session session = Session.getInstance();
        params.put("uid", session.getUid());
        params.put("appid", session.mAppId);
        params.put("token", session.mToken);
        // 对端信息
        params.put("suid", sourceTemAuthBean.sourceUid);
        params.put("stid", sourceTemAuthBean.sourceTid);
        params.put("uuid", sourceTemAuthBean.sourceUuId);
        params.put("ssid", sourceTemAuthBean.sourceSessionId);
        params.put("sappid", sourceTemAuthBean.sourceAppId);
        // Concatenation turns the int castType into text; for example, castType 2 is sent as "2".
        params.put("st", sourceTemAuthBean.castType + CACHE_ID);

        params.put("pro_ver", TEMP_AUTH_VERSION);

        //SDK 版本号
        params.put("sdk_ver", Utils.getAllVersion());
        // 额外上报apk版本号
        if (ConfigControl.IS_LEBO_APP) {
            params.put("apk_ver", Utils.getVersionCode(context) + "");
        }
        SinkLog.debug(TAG, "requestSourceVipInfo " + RightsCloudAPI.sTemporaryAuth);
        // The URL is read at call time, so a host changed through updateDynamicUrls takes effect
        // on the next request.
        AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.sTemporaryAuth, Utils.getMapParams(params));
        parameter.in.requestMethod = 1;
        AsyncManager.getInstance().exeHttpTaskWithoutParallel(parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                SinkLog.debug(TAG, "requestSourceVipInfo result: " + asyncHttpParameter.out.result);
                if (asyncHttpParameter.out.resultType == 2) {
                    // 请求已取消，不处理结果
                    SinkLog.i(TAG, "onRequestResult,cancel request");
                    return;
                }
                VipAuthResultBean vipAuthResultBean = VipAuthResultBean.formJson(asyncHttpParameter.out.result);
                // The request is not repeated here after refreshToken; a later requestTemAuth has
                // to be made to fetch the rights.
                if (vipAuthResultBean != null && vipAuthResultBean.status == 410) {
                    // token过期，刷新token
                    SinkLog.w(TAG, "requestSourceVipInfo,token expired");
                    if (mISourceTempAuthCallback != null) {
                        mISourceTempAuthCallback.refreshToken();
                    }
                    return;
                }
                // An empty or unparsable response is ignored, and any rights stored earlier for
                // this source uid are left in place.
                if (vipAuthResultBean != null && vipAuthResultBean.data != null && vipAuthResultBean.data.authinfo != null
                        && vipAuthResultBean.data.authinfo.size() > 0) {
                    // sign校验
                    if (TextUtils.isEmpty(vipAuthResultBean.data.sign)) {
                        SinkLog.e(TAG, "no crash,temAuth sign not pass ");
                        return;
                    }
                    // Two candidate signatures are built from the response's stime and the raw
                    // response text. A case-insensitive match with either one accepts the data.
                    String sign = VipUtils.getVipAuthInfoSign(context, vipAuthResultBean.data.stime, asyncHttpParameter.out.result);
                    String leBoSign = VipUtils.getVipAuthInfoLeBoSign(context, vipAuthResultBean.data.stime, asyncHttpParameter.out.result);
                    if (!vipAuthResultBean.data.sign.equalsIgnoreCase(sign)
                            && !vipAuthResultBean.data.sign.equalsIgnoreCase(leBoSign)) {
                        SinkLog.e(TAG, "no crash,temAuth sign not pass ");
                        return;
                    }
                    // 有获取到权益信息
                    RightsManager.getSingleInstance().setTotalVipInfo(sourceTemAuthBean.sourceUid, vipAuthResultBean.data.authinfo);
                }
            }
        });
    }


    /**
     * Implemented by the host to renew the session token when a temporary-auth response reports
     * status 410.
     */
    public interface ISourceTempAuthCallback {
        /**
         * token过期刷新
         */
        void refreshToken();
    }

}
