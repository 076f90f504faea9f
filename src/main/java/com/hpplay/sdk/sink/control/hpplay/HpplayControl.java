/*
 * Checks each cast request against the hpplayUrl it carries and reports allow or deny through
 * onHpplayCastAuthCallback; server authorization does nothing here. Only a 200 reply whose data
 * has allowcast false denies; every failure or other reply allows. For castType 2 the allow is
 * sent at once and the request still runs. isMirror then suppresses a second allow, so only a
 * later denial reaches the callback.
 */
package com.hpplay.sdk.sink.control.hpplay;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.control.BaseControl;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class HpplayControl extends BaseControl {
    private static final String TAG = "HpplayControl";
    private boolean isMirror = false;

    @Override
    public void checkServerAuth() {
        return;
    }

    @Override
    public void checkContentAuth(final CastAuthRequestBean castAuthRequestBean) {
        SinkLog.i(TAG, "checkContentAuth");
        // isMirror is reset on every call, and the listener reads it when the reply arrives. It
        // therefore reflects the most recent checkContentAuth call.
        isMirror = false;
        if (isControlOn) {
            if (castAuthRequestBean.castType == 2) {
                isMirror = true;
                callbackContentAuthResult(true, castAuthRequestBean.requestID);
            }
            contentAuth(castAuthRequestBean);
        } else {
            SinkLog.i(TAG, "checkContentAuth, isControlOn false");
            callbackContentAuthResult(true, castAuthRequestBean.requestID);
        }
    }

    private void contentAuth(final CastAuthRequestBean castAuthRequestBean) {
        // Without hpplayUrl there is nothing to ask, so non-mirror casts are allowed; mirror casts
        // already got their allow.
        if (castAuthRequestBean == null || TextUtils.isEmpty(castAuthRequestBean.hpplayUrl)) {
            SinkLog.i(TAG, "contentAuth,invalid value");
            if (castAuthRequestBean != null && !isMirror) {
                callbackContentAuthResult(true, castAuthRequestBean.requestID);
            }
            return;
        }
        //清除上次未离销毁的线程
        release();
        AsyncHttpParameter parameter = new AsyncHttpParameter(castAuthRequestBean.hpplayUrl, castAuthRequestBean.param);
        SinkLog.debug(TAG, "contentAuth,  url: " + castAuthRequestBean.hpplayUrl + "?" + castAuthRequestBean.param);
        parameter.in.requestMethod = 1;
        // Both timeouts are 2 * 1000 = 2000 ms.
        parameter.in.readTimeout = 2 * 1000;
        parameter.in.connectTimeout = 2 * 1000;

        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                // resultType 2 is logged as a cancelled request and gets no callback.
                if (result.out.resultType == 2) {
                    SinkLog.w(TAG, "CastControl cancel request");
                } else {
                    SinkLog.debug(TAG, "contentAuth result: " + result.out.result);
                    if (result.out.resultType == 0) {
                        HpplayCastAuthResultBean resultBean = HpplayCastAuthResultBean.parseJson(result.out.result);
                        // For example, {"status":200,"data":{"allowcast":false}} denies. A 200
                        // with no data, any other status, or a parse failure falls through to the
                        // allow below.
                        if (resultBean != null && resultBean.data != null && resultBean.status == 200 && !resultBean.data.allowcast) {
                            if (iControlCallback != null) {
                                resultBean.isAllowCast = false;
                                resultBean.requestId = castAuthRequestBean.requestID;
                                iControlCallback.onHpplayCastAuthCallback(resultBean);
                                return;
                            }
                        }
                    }

                    // Mirror casts were already allowed in checkContentAuth, so from here only a
                    // denial is reported for them.
                    if (isMirror) {
                        SinkLog.i(TAG, "contentAuth,is mirror not callback same result");
                    } else {
                        callbackContentAuthResult(true, castAuthRequestBean.requestID);
                    }
                }
            }
        };
        mAsyncTask = AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    @Override
    public void callbackContentAuthResult(boolean isAllowCast, String requestId) {
        if (iControlCallback != null) {
            HpplayCastAuthResultBean hpplayCastAuthResultBean = new HpplayCastAuthResultBean();
            hpplayCastAuthResultBean.isAllowCast = isAllowCast;
            hpplayCastAuthResultBean.requestId = requestId;
            iControlCallback.onHpplayCastAuthCallback(hpplayCastAuthResultBean);
        }
    }
}
