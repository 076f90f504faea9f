/*
 * Runs two asynchronous GET checks for the cast sink: app authorization and per-request content
 * authorization. Each reply is mapped to allow or deny and delivered through iControlCallback.
 * Both paths store their task in the shared mAsyncTask and call release() before starting a new
 * one. Status 200 allows and any other status denies, except 405. A 405 or a failed request takes
 * the default set by isCIBNServerFailControlOn. Content requests go out only when control is on
 * and castType is not 2, and local-network URLs also need isCIBNLocalControlOn.
 */
package com.hpplay.sdk.sink.control.cibn;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.control.BaseControl;
import com.hpplay.sdk.sink.control.ControlCloudAPI;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class CIBNControl extends BaseControl {

    private static final String TAG = "CIBNControl";

    /**
     * When true, an unreachable server, a 405 reply or a request without param counts as a denial.
     * When false (the default), those cases allow.
     */
    public boolean isCIBNServerFailControlOn = false;
    /**
     * When true, play URLs on the sink's own network are also sent for authorization. When false,
     * they are allowed without a request.
     */
    public boolean isCIBNLocalControlOn = false;

    @Override
    public void checkServerAuth() {
        SinkLog.debug(TAG, "checkServerAuth");
        // isControlOn is inherited from BaseControl. When it is off, no request is made and the
        // app is reported as authorized.
        if (isControlOn) {
            serverAuth();
        } else {
            SinkLog.debug(TAG, "checkServerAuth, cibn control off");
            callbackServerAuthResult(true);
        }
    }

    private void serverAuth() {
        //清除上次未离销毁的线程
        release();
        Map<String, String> urlMap = new HashMap<String, String>();

        // The app id from Session and the installed version name are appended to sCastAuthApp as
        // query parameters by Utils.getMapParams.
        urlMap.put("appid", Session.getInstance().mAppId);
        urlMap.put("ver", "" + Utils.getVersionName(Session.getInstance().mContext));

        StringBuilder verifyUrlSB = new StringBuilder(ControlCloudAPI.sCastAuthApp);
        verifyUrlSB.append(Utils.getMapParams(urlMap));

        String verifyUrl = verifyUrlSB.toString();
        SinkLog.debug(TAG, "checkServerAuth url = " + verifyUrl);
        AsyncHttpParameter parameter = new AsyncHttpParameter(verifyUrl, "");

        //GET 方式
        parameter.in.requestMethod = 0;

        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                SinkLog.debug(TAG, "serverAuth onRequestResult = " + result.out.result);

                if (result.out.resultType == 0) {
                    //返回服务器授权结果(status == 200代表允许)
                    ServerAuthResultBean serverAuthResultBean = ServerAuthResultBean.parseJson(result.out.result);
                    if (serverAuthResultBean != null && iControlCallback != null) {
                        SinkLog.debug(TAG, "serverAuth result status=" + serverAuthResultBean.status);
                        switch (serverAuthResultBean.status) {
                            case 200:
                                // canStartServer is decided here rather than in parseJson, so it
                                // only reflects the status after this switch.
                                serverAuthResultBean.canStartServer = true;
                                iControlCallback.onAppAuthCallback(serverAuthResultBean);
                                return;
                            case 405:
                                //服务器挂掉的容错控制
                                callbackServerAuthResult(isCIBNServerFailControlOn ? false : true);
                                return;
                            default:
                                serverAuthResultBean.canStartServer = false;
                                iControlCallback.onAppAuthCallback(serverAuthResultBean);
                                return;
                        }
                    }
                }
                //服务器挂掉的容错控制
                SinkLog.debug(TAG, "serverAuth,is connect cibn server fail");
                // Reached when resultType is not 0 or iControlCallback is null. For example, with
                // the server down and isCIBNServerFailControlOn false,
                // callbackServerAuthResult(true) lets the server start.
                callbackServerAuthResult(isCIBNServerFailControlOn ? false : true);
            }
        };
        mAsyncTask = AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }


    @Override
    public void checkContentAuth(CastAuthRequestBean castAuthRequestBean) {
        SinkLog.debug(TAG, "checkContentAuth");
        //判断是否需要投屏授权
        if (!isControlOn || castAuthRequestBean.castType == 2) {
            // Control off or castType 2 is allowed without a request. castAuthRequestBean must be
            // non-null here, because its fields are read before any null check.
            SinkLog.debug(TAG, "checkContentAuth, isControlOn " + isControlOn + " ,isCIBNLocalControlOn " + isCIBNLocalControlOn + " ,castType " + castAuthRequestBean.castType);
            callbackContentAuthResult(true, castAuthRequestBean.requestID);
            return;
        }
        //判断是否是本地url
        if (!com.hpplay.sdk.sink.control.Utils.isLocalNet(castAuthRequestBean.playUrl, Session.getInstance().getIPAddress(Utils.getApplication()))) {
            SinkLog.debug(TAG, "checkContentAuth,extra net, play url auth");
            contentAuth(castAuthRequestBean);
        } else {
            // A URL on the network of the sink's IP address goes to the server only with
            // isCIBNLocalControlOn set; otherwise it passes like the type 2 case.
            if (isCIBNLocalControlOn) {
                SinkLog.debug(TAG, "checkContentAuth,local net, play url auth");
                contentAuth(castAuthRequestBean);
            } else {
                SinkLog.debug(TAG, "checkContentAuth, isControlOn " + isControlOn + " ,isCIBNLocalControlOn " + isCIBNLocalControlOn + " ,castType " + castAuthRequestBean.castType);
                callbackContentAuthResult(true, castAuthRequestBean.requestID);
            }
        }
    }

    private void contentAuth(final CastAuthRequestBean castAuthRequestBean) {
        // An empty param leaves nothing to send, so it gets the same default as an unreachable
        // server. A null bean gets no callback, since there is no requestID to report.
        if (castAuthRequestBean == null || TextUtils.isEmpty(castAuthRequestBean.param)) {
            SinkLog.w(TAG, "checkContentAuth,invalid value");
            if (castAuthRequestBean != null) {
                callbackContentAuthResult(isCIBNServerFailControlOn ? false : true, castAuthRequestBean.requestID);
            }
            return;
        }
        //清除上次未离销毁的线程
        release();
        SinkLog.debug(TAG, "contentAuth, url = " + ControlCloudAPI.sCastAuthContent + castAuthRequestBean.param);

        AsyncHttpParameter parameter = new AsyncHttpParameter(ControlCloudAPI.sCastAuthContent, castAuthRequestBean.param);
        parameter.in.requestMethod = 0;

        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                SinkLog.debug(TAG, "checkContentAuth ,onRequestResult = " + result.out.result);
                // The task has finished when this runs, so the handle is dropped before any
                // callback is made.
                mAsyncTask = null;
                if (result.out.resultType == 0) {
                    //解析返回结果(status == 200时allowCast为true)
                    CIBNCastAuthResultBean castAuthResultBean = CIBNCastAuthResultBean.parseJson(result.out.result);
                    if (castAuthResultBean != null && iControlCallback != null) {
                        SinkLog.debug(TAG, "checkContentAuth, result status=" + castAuthResultBean.status);
                        switch (castAuthResultBean.status) {
                            case 200:
                                castAuthResultBean.isAllowCast = true;
                                // The reply carries no request id, so it is copied from the
                                // captured request bean.
                                castAuthResultBean.requestId = castAuthRequestBean.requestID;
                                iControlCallback.onCIBNCastAuthCallback(castAuthResultBean);
                                return;
                            case 405:
                                //服务器挂掉的容错控制
                                callbackContentAuthResult(isCIBNServerFailControlOn ? false : true, castAuthRequestBean.requestID);
                                return;
                            default:
                                // Any status other than 200 and 405 denies, including 0 from a
                                // missing status.
                                castAuthResultBean.isAllowCast = false;
                                castAuthResultBean.requestId = castAuthRequestBean.requestID;
                                iControlCallback.onCIBNCastAuthCallback(castAuthResultBean);
                                return;
                        }
                    }
                }
                //服务器挂掉的容错控制
                SinkLog.debug(TAG, "checkContentAuth , connect CIBN server is failed");
                callbackContentAuthResult(isCIBNServerFailControlOn ? false : true, castAuthRequestBean.requestID);
            }
        };
        mAsyncTask = AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    @Override
    public void callbackContentAuthResult(boolean isAllowCast, String requestId) {
        if (iControlCallback != null) {
            CIBNCastAuthResultBean castAuthResultBean = new CIBNCastAuthResultBean();
            castAuthResultBean.isAllowCast = isAllowCast;
            castAuthResultBean.requestId = requestId;
            iControlCallback.onCIBNCastAuthCallback(castAuthResultBean);
        }
    }
}
