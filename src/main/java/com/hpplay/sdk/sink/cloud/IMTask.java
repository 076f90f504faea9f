/*
 * Resolves the IM server address through the IM DNS endpoint, then starts the PublicCastClient
 * connection. getIMRoot cancels any pending retry and any in-flight request before sending, so at
 * most one lookup runs at a time. On success the callback stores the server in both BuPreference
 * and CloudAPI.sIMRoot; on failure it falls back to the cached value. When neither exists, it
 * schedules another lookup on the main looper after 60 seconds. release nulls the handler, which
 * makes later getIMRoot calls return early.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.cloud.IMDNSBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class IMTask {
    private static String TAG = "IMTask";
    private Context mContext;
    /**
     * Handle of the in-flight lookup; cleared when a non-cancelled result arrives, by release, and
     * before a new request is sent.
     */
    private AsyncTask mIMTask;
    /**
     * Retries are posted to the main looper; release sets this to null, which turns getIMRoot into
     * a no-op.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public IMTask(Context context) {
        SinkLog.i(TAG, "IMTask");
        this.mContext = context;
    }

    public void getIMRoot() {
        if (mContext == null) {
            SinkLog.w(TAG, "getIMRoot ignore 1");
            return;
        }
        if (mHandler == null) {
            SinkLog.w(TAG, "getIMRoot ignore 2");
            return;
        }
        final Session session = Session.getInstance();
        // Checked on each call, so a retry scheduled before IM was disabled ends here without
        // sending a request.
        if (!Switch.getInstance().isIMEnable()) {
            SinkLog.i(TAG, "getIMRoot ignore, im closed");
            return;
        }
        // Drop any pending retry and cancel the previous request so only one lookup is
        // outstanding.
        mHandler.removeCallbacks(mRunnable);
        if (mIMTask != null) {
            mIMTask.cancel(true);
            mIMTask = null;
        }
        SinkLog.i(TAG, "getIMRoot");
        Map<String, String> params = new HashMap<>();
        // Uid and token are read from Session on every attempt, so a retry sends the current
        // values.
        params.put("uid", Session.getInstance().getUid() + "");
        params.put("appid", Utils.getAppKey());
        params.put("token", session.mToken);
        params.put("v", "1.0");
        params.put("fe", "10000000");
        params.put("sdk_ver", Utils.getAllVersion());
        // apk_ver is sent only when ConfigControl.IS_LEBO_APP is set.
        if (ConfigControl.IS_LEBO_APP) {
            params.put("apk_ver", Utils.getVersionCode(mContext) + "");
        }
        SinkLog.debug(TAG, "getIMRoot " + CloudAPI.sIMDNS + Utils.getMapParams(params));
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sIMDNS, Utils.getMapParams(params));
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                // resultType 2: request cancelled
                if (asyncHttpParameter == null || asyncHttpParameter.out.resultType == 2) {
                    // A cancelled request returns without touching mIMTask, because the code that
                    // cancelled it has already cleared or replaced that handle; clearing it here
                    // could wipe out a newer request.
                    SinkLog.w(TAG, "getIMRoot cancel request");
                    return;
                }
                mIMTask = null;
                String server = "";
                // resultType 0: request succeeded
                if (asyncHttpParameter.out.resultType == 0) {
                    IMDNSBean imdnsBean = JsonWrapper.fromJson(asyncHttpParameter.out.result, IMDNSBean.class);
                    if (imdnsBean != null) {
                        // Status 401 or 410 starts re-authentication and ends this attempt, with
                        // no retry and no fallback to the cached server.
                        if (imdnsBean.status == 401 || imdnsBean.status == 410) {
                            SinkLog.w(TAG, "getIMRoot,token expired");
                            AuthSDK.getInstance().authSDKByInvalidToken();
                            return;
                        }
                        if (imdnsBean.status == 200 && imdnsBean.data != null) {
                            server = imdnsBean.data.server;
                            if (!TextUtils.isEmpty(server) && !server.startsWith("http")) {
                                server = "http://" + server;
                            }
                        }
                    }
                }
                // A fresh server is persisted so a later failed lookup can reuse it.
                if (!TextUtils.isEmpty(server)) {
                    BuPreference.setIMRoot(server);
                    CloudAPI.sIMRoot = server;
                } else {
                    // Reached on network failure, an unparsable body, a status other than 200, 401
                    // or 410, or an empty server; the last persisted server is used instead.
                    String key = BuPreference.getIMRoot();
                    if (TextUtils.isEmpty(key)) {
                        SinkLog.e(TAG, "getIMRoot failed");
                        if (mHandler != null) {
                            // No usable server from either source: repeat the whole lookup after
                            // 60000 ms, one minute, unless release has already run.
                            mHandler.postDelayed(mRunnable, 60000);
                        }
                        return;
                    }
                    CloudAPI.sIMRoot = key;
                }
                // Derived URLs are rebuilt before connecting, whichever source supplied sIMRoot.
                CloudAPI.updateDynamicUrls();
                SinkLog.i(TAG, "getIMRoot connect");
                PublicCastClient.getInstance().connect();
            }
        };
        mIMTask = AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * Entry point for delayed retries; getIMRoot removes this same instance from the handler
     * before each new request.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getIMRoot();
        }
    };

    /**
     * Cancels the lookup and detaches the handler; afterwards this object can no longer send
     * lookups or schedule retries.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mIMTask != null) {
            mIMTask.cancel(true);
            mIMTask = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }
}
