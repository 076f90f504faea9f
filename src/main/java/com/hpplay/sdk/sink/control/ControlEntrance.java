/*
 * Front end for the two content-control checks. It owns one CIBNControl and one HpplayControl,
 * routes the shared callback and switches to them, and turns cast parameters into a
 * CastAuthRequestBean whose query string differs by target. handleCIBNAppAuth triggers the server
 * authorisation check, controlHpplayCast and controlCIBNCast trigger content checks, and
 * cancelControlServer releases the pending work of both controls.
 */
package com.hpplay.sdk.sink.control;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ParamBean;
import com.hpplay.sdk.sink.control.cibn.CIBNControl;
import com.hpplay.sdk.sink.control.hpplay.HpplayControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ControlEntrance {

    private static final String TAG = "ControlEntrance";
    private HpplayControl mHpplayControl;
    private CIBNControl mCIBNControl;

    /**
     * Both controls exist from construction, so the methods below can use them without null
     * checks.
     */
    public ControlEntrance() {
        mCIBNControl = new CIBNControl();
        mHpplayControl = new HpplayControl();
    }

    public void setControlCallback(IControlCallback callback) {
        // A null callback is ignored and leaves any previously set callback in place on both
        // controls.
        if (callback == null) {
            SinkLog.w(TAG, "setControlCallback,value is invalid");
        } else {
            mCIBNControl.iControlCallback = callback;
            mHpplayControl.iControlCallback = callback;
        }
    }

    /**
     * 设置Hpplay管控开关
     */
    public void setHpplayControlSwitch(boolean checkControl) {
        // Only the HpplayControl switch is set here; the CIBNControl switch comes from
        // handleCIBNAppAuth.
        mHpplayControl.isControlOn = checkControl;
    }

    /**
     * 处理CIBN应用授权
     */
    public void handleCIBNAppAuth(CIBNAppAuthRequestBean authRequestBean) {
        SinkLog.i(TAG, "handleCIBNAppAuth");
        if (authRequestBean == null) {
            SinkLog.w(TAG, "handleCIBNAppAuth,value is invalid");
        } else {
            // All three switches must be copied before checkServerAuth runs, since that check runs
            // with the control's current state.
            mCIBNControl.isControlOn = authRequestBean.isCloudControlEnable;
            mCIBNControl.isCIBNLocalControlOn = authRequestBean.isLocalControlEnable;
            mCIBNControl.isCIBNServerFailControlOn = authRequestBean.isServerFailControlEnable;
            mCIBNControl.checkServerAuth();
        }
    }

    public void controlHpplayCast(OutParameters params, ParamBean paramBean, int duration) {
        if (params == null) {
            SinkLog.debug(TAG, "controlHpplayCast,value is invalid");
        } else {
            SinkLog.debug(TAG, "controlHpplayCast");
            // The duration is passed in milliseconds and is converted to seconds when the query
            // string is built.
            CastAuthRequestBean requestBean = getCastAuthRequestBean(true, params, paramBean, duration);
            mHpplayControl.checkContentAuth(requestBean);
        }
    }

    public void controlCIBNCast(OutParameters params, ParamBean paramBean) {
        if (params == null) {
            SinkLog.debug(TAG, "controlCIBNCast,value is invalid");
        } else {
            SinkLog.debug(TAG, "controlCIBNCast");
            // The CIBN branch does not use the duration, so 0 is passed.
            CastAuthRequestBean requestBean = getCastAuthRequestBean(false, params, paramBean, 0);
            mCIBNControl.checkContentAuth(requestBean);
        }
    }

    /**
     * Both branches copy the URL, key, MIME type and cast type. Only the param string and
     * hpplayUrl depend on the target. When paramBean is null, param becomes null and hpplayUrl
     * stays unset.
     */
    private CastAuthRequestBean getCastAuthRequestBean(boolean isHpplay, OutParameters params, ParamBean paramBean, int duration) {
        CastAuthRequestBean requestBean = new CastAuthRequestBean();
        requestBean.playUrl = params.getPlayUrl();
        requestBean.requestID = params.getKey();
        requestBean.mimeType = params.mimeType;
        requestBean.castType = params.castType;

        if (isHpplay) {
            requestBean.param = getHpplayControlRequestParam(params, paramBean, duration);
            // The request's param comes from getHpplayControlRequestParam above, which has already
            // returned null if paramBean is null; this separate check guards the direct field
            // read.
            if (paramBean != null) {
                requestBean.hpplayUrl = paramBean.hpplayUrl;
            }
        } else {
            requestBean.param = getCIBNCastControlUrl(params, paramBean);
        }
        return requestBean;
    }

    private String getHpplayControlRequestParam(OutParameters parameters, ParamBean paramBean, int duration) {
        // Without a ParamBean, no query string is built, and the request bean carries a null
        // param.
        if (paramBean == null) {
            SinkLog.debug(TAG, "getHpplayControlRequestParam,value is invalid");
            return null;
        }
        Session session = Session.getInstance();
        Map<String, String> maps = new HashMap<>();
        maps.put("appid", session.mAppId);
        // The MAC is sent without colons, taken from the application context rather than a
        // passed-in one.
        maps.put("mac", MacUtil.getMacNoneColon(Utils.getApplication()));
        maps.put("uid", session.getUid());
        maps.put("hid", session.getHid());
        maps.put("tid", session.mTID);
        maps.put("protocol", "" + parameters.protocol);
        maps.put("url", parameters.getPlayUrl());
        maps.put("mi", paramBean.mediaAssets);
        // toSeconds truncates, so a duration of 90500 ms is sent as "90", and any duration under
        // 1000 ms is sent as "0".
        maps.put("mdr", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(duration)));
        maps.put("casttype", String.valueOf(parameters.castType));
        // Prefers realSessionID. Only when it is null or empty does the plain sessionID go into
        // "s".
        maps.put("s", TextUtils.isEmpty(parameters.realSessionID) ? parameters.sessionID : parameters.realSessionID);
        maps.put("mimetype", String.valueOf(parameters.mimeType));
        maps.put("version", "3.0");
        maps.put("sdk_ver", Utils.getAllVersion());
        maps.put("m_mac", paramBean.sourceMac);
        maps.put("oaid", paramBean.sourceOaid);
        maps.put("imei", paramBean.sourceImei);
        maps.put("idfa", paramBean.sourceIdfa);
        // The "apk_ver" entry is added only when the IS_LEBO_APP flag is set.
        if (ConfigControl.IS_LEBO_APP) {
            maps.put("apk_ver", "" + Utils.getVersionCode(Utils.getApplication()));
        }

        // Utils.getMapParams joins the map into the query string; HashMap gives no fixed key
        // order.
        return Utils.getMapParams(maps);
    }

    private String getCIBNCastControlUrl(OutParameters parameters, ParamBean paramBean) {
        if (paramBean == null) {
            SinkLog.debug(TAG, "getCIBNCastControlUrl,value is invalid");
            return null;
        }
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("rappid", Session.getInstance().mAppId);
        urlMap.put("suid", parameters.sourceUid);
        urlMap.put("ruid", Session.getInstance().getUid());
        urlMap.put("url", parameters.getPlayUrl());
        urlMap.put("sappid", paramBean.sappid);
        urlMap.put("media_code", paramBean.mediaCode);
        urlMap.put("media_seriescode", paramBean.mediaScode);
        urlMap.put("media_cpcode", paramBean.mediaCpcode);
        return Utils.getMapParams(urlMap);
    }

    /**
     * Cancels any background task either control has started. Both stay usable afterwards, because
     * release only clears the task reference.
     */
    public void cancelControlServer() {
        SinkLog.debug(TAG, "cancelControlServer");
        if (mCIBNControl != null) {
            mCIBNControl.release();
        }

        if (mHpplayControl != null) {
            mHpplayControl.release();
        }
    }
}
