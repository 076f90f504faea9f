/*
 * Requests a pin code from the cloud pin code endpoint and keeps it fresh by rescheduling itself.
 * createPinCode posts device, port and session data over HTTP. The listener then reports success
 * or an error through mCodeCallback. Each outcome arms a delayed main-thread message whose handler
 * calls createPinCode again with the saved context and port. The delays are one minute after a
 * failed request, five minutes after a bad status, thirty seconds after a token rejection, and one
 * minute less than the server's code lifetime after a success. release cancels the in-flight
 * request and the pending refresh.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class NetCodeCreator extends CodeCreator {
    private final String TAG = "NetCodeCreator";
    /**
     * Saved port for refreshes; -1 after release, which makes any later call with it stop at the
     * input check.
     */
    private int mPort = -1;
    /**
     * Application context kept so the delayed refresh can call createPinCode again.
     */
    private Context mContext;
    /**
     * The in-flight HTTP task, kept so release can cancel it.
     */
    private AsyncTask mCodeTask;
    private final int WHAT_REFRESH = 1;

    /**
     * Runs on the main looper, so scheduled refreshes always call createPinCode on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH:
                    createPinCode(mContext, mPort);
                    break;
            }
            return false;
        }
    });

    @Override
    public void createPinCode(Context context, int port) {
        // Refresh calls pass mPort too, so a reset port of -1 ends the refresh cycle here.
        if (context == null || port <= 0) {
            SinkLog.w(TAG, "createPinCode invalid input context:" + context + " port:" + port);
            return;
        }
        if (mHandler != null) {
            // A manual call supersedes any refresh already queued.
            mHandler.removeMessages(WHAT_REFRESH);
        }
        mContext = context.getApplicationContext();
        mPort = port;
        SinkLog.i(TAG, "createPinCode");
        final Session session = Session.getInstance();
        String hostname = DeviceUtils.getDomain(context);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", session.getUid());
        paramsMap.put("appid", session.mAppId);
        paramsMap.put("token", session.mToken);
        paramsMap.put("hid", session.getHid());
        DataBean bean = new DataBean();
        bean.ip = Session.getInstance().getIPAddress(context);
        bean.port = port + "";
        bean.raop_port = port + "";
        bean.airplay_port = "" + port;
        bean.mirror_port = port + "";
        // Unlike the other port fields, mirror carries the session's mirror port rather than the
        // passed port.
        bean.mirror = Session.getInstance().mirrorPort + "";
        bean.link_port = port + "";
        bean.agent_port = port + "";
        bean.remote_port = BuPreference.getRemotePort() + "";
        bean.mac = MacUtil.getMacMd5(context);
        bean.version = Utils.getAllVersion();
        // Current time in milliseconds, sent with every request.
        bean.tmp = System.currentTimeMillis() + "";
        bean.hostname = hostname;
        bean.name = BuPreference.getDeviceName();
        bean.extendStr = "";
        bean.uid = Session.getInstance().getUid();
        bean.hid = session.getHid();
        bean.a = Session.getInstance().mAppId;
        bean.pt = "2";
        // 注：tunnels取值：3表示支持多声道，0表示不支持
        bean.tunnels = MultiChannel.isSupportMultiChannel() ? "3" : "0";
        // The whole DataBean goes to the server as one JSON string under "data".
        paramsMap.put("data", bean.toJson().toString());
        paramsMap.put("sdk_ver", Utils.getAllVersion());
        // 版本号统计
        if (ConfigControl.IS_LEBO_APP) {
            paramsMap.put("apk_ver", Utils.getVersionCode(mContext) + "");
        }
        AsyncHttpParameter param = new AsyncHttpParameter(CloudAPI.sPinCodeUrl, Utils.getMapParams(paramsMap));
        SinkLog.debug(TAG, "requestUrl:" + param.in.requestUrl);
        param.in.requestMethod = 1;
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                // A null result is treated as a network failure: error 10000 and a retry in one
                // minute.
                if (asyncHttpParameter.out.result == null) {
                    SinkLog.i(TAG, "createPinCode failed, result is null");
                    if (mCodeCallback != null) {
                        mCodeCallback.onError(10000,
                                -1, 1);
                    }
                    startRefreshCode(60000);
                    return;
                }
                SinkLog.debug(TAG, "result:" + asyncHttpParameter.out.result);
                // Result type 2 means the task was cancelled, so nothing is reported and no
                // refresh is scheduled.
                if (asyncHttpParameter.out.resultType == 2) {
                    SinkLog.i(TAG, "createPinCode task cancel");
                    return;
                }
                if (asyncHttpParameter.out.resultType == 0) {
                    PinCodeBean pinCodeBean = JsonWrapper.fromJson(asyncHttpParameter.out.result, PinCodeBean.class);
                    if (pinCodeBean != null) {
                        // Status 200 with a non-empty code is the only success path.
                        if (pinCodeBean.status == 200) {
                            if (pinCodeBean.data != null && !TextUtils.isEmpty(pinCodeBean.data.code)) {
                                String pinCode = pinCodeBean.data.code;
                                // With no callback attached there is nobody to deliver to, so the
                                // refresh loop stops here.
                                if (mCodeCallback != null) {
                                    mCodeCallback.onSuccess(pinCode, 1);
                                } else {
                                    return;
                                }
                                if (mContext != null) {
                                    // Refreshes one minute before the server lifetime (codeTime,
                                    // in minutes) ends, with at least one minute of delay:
                                    // codeTime 10 gives 9*60*1000 = 540000 ms, while codeTime 0 or
                                    // 1 gives 60000 ms.
                                    int delayTime = Math.max(1, pinCodeBean.data.codeTime - 1) * 60 * 1000;
                                    startRefreshCode(delayTime);
                                } else {
                                    SinkLog.w(TAG, "already release,context is null ");
                                }
                                return;
                            }
                            // Status 200 without a code reports 10001 with the status as extra and
                            // retries after five minutes.
                            if (mCodeCallback != null) {
                                mCodeCallback.onError(
                                        10001,
                                        pinCodeBean.status, 1);
                                SinkLog.i(TAG, "createPinCode refresh has no valid code");
                                startRefreshCode(300000);
                                return;
                            }
                        } else if (pinCodeBean.status == 401 || pinCodeBean.status == 410) {
                            //鉴权失败
                            AuthSDK.getInstance().authSDKByInvalidToken();
                            SinkLog.i(TAG, "createPinCode fail token timeout!");
                            startRefreshCode(30000);
                            return;
                        }
                        // Any other status reports 10001 and retries after five minutes; with no
                        // callback set, neither this branch nor the ones below schedules a retry.
                        if (mCodeCallback != null) {
                            mCodeCallback.onError(10001,
                                    -1, 1);
                            SinkLog.i(TAG, "createPinCode refresh status invalid");
                            startRefreshCode(300000);
                            return;
                        }
                    }
                }
                // Reached when the result type is neither 0 nor 2, when JSON parsing gives null,
                // or when status 200 arrived without a callback; reports 10000 and retries in one
                // minute.
                if (mCodeCallback != null) {
                    mCodeCallback.onError(10000,
                            -1, 1);
                    SinkLog.i(TAG, "createPinCode refresh request failed");
                    startRefreshCode(60000);
                }
            }
        };
        mCodeTask = AsyncManager.getInstance().exeHttpTask(param, listener);
    }

    /**
     * Removing first keeps at most one refresh message queued.
     */
    private void startRefreshCode(int spaceTime) {
        if (mHandler == null) {
            SinkLog.w(TAG, "startRefreshCode ignore");
            return;
        }
        SinkLog.i(TAG, "startRefreshCode " + spaceTime);
        mHandler.removeMessages(WHAT_REFRESH);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_REFRESH), spaceTime);
    }

    /**
     * Stops both the request and the timer; mContext is left set.
     */
    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (mCodeTask != null) {
            mCodeTask.cancel(true);
            mCodeTask = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_REFRESH);
            mPort = -1;
        }
    }
}
