/*
 * Fetches the player configuration from the cloud config endpoint and hands the parsed
 * PlayerConfigBean to a listener. request builds query parameters from Session, device and version
 * data, then runs the HTTP call through AsyncManager. The listener field is read only when the
 * result arrives, so it should be set before request is called.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.ModelUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PlayerConfigRequest {
    private static final String TAG = "PlayerConfigRequest";
    private OnResultListener mListener;
    private Context mContext;

    public PlayerConfigRequest(Context context) {
        mContext = context;
    }

    public void setListener(OnResultListener listener) {
        this.mListener = listener;
    }

    public void request(int ver) {
        Session session = Session.getInstance();

        // When the config switch is off, the listener is called at once with null and no request
        // is sent. A null result can therefore mean the feature is disabled.
        if (!Switch.getInstance().isPlayerConfigEnable()) {
            if (mListener != null) {
                mListener.onResult(null);
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("u", session.getUid());
        params.put("tid", session.mTID);
        params.put("a", session.mAppId);
        params.put("j", ModelUtil.getMode());
        params.put("c", session.getAVCName());
        params.put("sv", Build.VERSION.SDK_INT + "");
        params.put("f", Session.getInstance().getManufacturer());
        // A negative ver leaves the parameter out entirely: -1 sends no ver, while 0 sends ver=0.
        if (ver >= 0) {
            params.put("ver", ver + "");
        }
        params.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.IS_LEBO_APP) {
            params.put("apk_ver", Utils.getVersionCode(mContext) + "");
        }

        SinkLog.debug(TAG, "params: " + params);

        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sPlayerConfigUrl, Utils.getMapParams(params));
        AsyncHttpRequestListener requestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                SinkLog.debug(TAG, "request result: " + asyncHttpParameter.out);
                // A resultType of 0 marks a successful response, whose body is parsed as JSON into
                // PlayerConfigBean.
                if (asyncHttpParameter.out.resultType == 0) {
                    PlayerConfigBean remoteBean = JsonWrapper.fromJson(asyncHttpParameter.out.result, PlayerConfigBean.class);
                    if (mListener != null) {
                        mListener.onResult(remoteBean);
                    }
                } else {
                    // On failure the listener is not called at all, so a caller waiting for a
                    // result receives nothing.
                    SinkLog.i(TAG, "request failed");
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, requestListener);
    }

    public interface OnResultListener {
        void onResult(PlayerConfigBean result);
    }
}
