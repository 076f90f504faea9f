/*
 * Checks a stored pre-id against a remote service and stops the server when the device is refused.
 * checkAuthPreId reads the pre-id from BuPreference and, only when it is non-empty, starts two
 * independent HTTP requests. The blacklist check runs every time; the bind check runs only while
 * the bind status is not 1. Both requests get their URL from createCheckUrl, which signs it with
 * an MD5 of device fields, the pre-id and a timestamp. Results are saved to BuPreference, and each
 * callback stops the server through ServerTaskManager when its saved flag reads 2.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthPreId {
    private static final String TAG = "AuthPreId";
    private static int RESPOND_STATUS_200 = 200;
    private static int RESPOND_STATUS_400 = 400;
    private static int RESPOND_STATUS_403 = 403;
    private static AuthPreId sInstance;
    private Context mContext;
    /**
     * Set from preferences by checkAuthPreId before any URL is built, so createCheckUrl uses the
     * pre-id of the latest check.
     */
    private String mPreId = "";
    /**
     * Handles of in-flight requests; each is cancelled before a new request of the same kind
     * starts and cleared in its callback.
     */
    private AsyncTask mListCheckTask;
    private AsyncTask mAuthTask;

    private AuthPreId() {
        mContext = Utils.getApplication();
    }

    public static synchronized AuthPreId getInstance() {
        if (sInstance == null) {
            sInstance = new AuthPreId();
        }
        return sInstance;
    }

    public void checkAuthPreId() {
        mPreId = BuPreference.getAuthPreId();
        SinkLog.i(TAG, "checkAuthPreId mPreId:" + mPreId);
        if (!TextUtils.isEmpty(mPreId)) {
            blackListCheck();
            preIdCheck();
        }
    }

    /**
     * Skipped once the bind has succeeded (status 1), so a successful bind is not checked again
     * until that preference changes.
     */
    private void preIdCheck() {
        // 1: bound successfully, 2: bind failed
        if (BuPreference.getAuthBindSatus() != 1) {
            if (mAuthTask != null) {
                mAuthTask.cancel(true);
            }
            String url = createCheckUrl("bind");
            AsyncHttpParameter parameter = new AsyncHttpParameter(url, null);
            AsyncHttpRequestListener requestListener = new AsyncHttpRequestListener() {
                @Override
                public void onRequestResult(AsyncHttpParameter httpParam) {
                    SinkLog.i(TAG, "preIdCheck resultType = " + httpParam.out.resultType + ", result:" + httpParam.out.result);
                    mAuthTask = null;
                    // resultType 2: cancelled, 0: ok
                    if (httpParam.out.resultType == 2) {
                        SinkLog.w(TAG, "preIdCheck cancel request");
                    } else {
                        // Only a successful request updates the status: a status of 200 in the
                        // response body marks the device bound (1), and any other status marks the
                        // bind failed (2).
                        if (httpParam.out.resultType == 0) {
                            AuthPreIdBean respondBean = JsonWrapper.fromJson(httpParam.out.result, AuthPreIdBean.class);
                            SinkLog.i(TAG, "respondBean.status:" + respondBean.status);
                            if (respondBean.status == RESPOND_STATUS_200) {
                                BuPreference.setAuthBindStatus(1);
                            } else {
                                BuPreference.setAuthBindStatus(2);
                            }
                        }
                        // Runs for every result that was not cancelled, including a failed
                        // request, so a failure saved by an earlier check still reports the error
                        // and stops the server.
                        if (BuPreference.getAuthBindSatus() == 2) {
                            SinkLog.i(TAG, "preIdCheck bindStatus failed stop server");
                            ServerTaskManager.getInstance().onError(0, 204, -2008);
                            ServerTaskManager.getInstance().stopServer();
                        }
                    }
                }
            };
            mAuthTask = AsyncManager.getInstance().exeHttpTask(parameter, requestListener);
        }
    }

    private void blackListCheck() {
        if (mListCheckTask != null) {
            mListCheckTask.cancel(true);
        }
        String url = createCheckUrl("blacklist");
        AsyncHttpParameter parameter = new AsyncHttpParameter(url, null);
        AsyncHttpRequestListener requestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter httpParam) {
                SinkLog.i(TAG, "blackListCheck resultType = " + httpParam.out.resultType + ", result:" + httpParam.out.result);
                mListCheckTask = null;
                if (httpParam.out.resultType == 2) {
                    SinkLog.w(TAG, "blackListCheck cancel request");
                } else {
                    if (httpParam.out.resultType == 0) {
                        AuthPreIdBean respondBean = JsonWrapper.fromJson(httpParam.out.result, AuthPreIdBean.class);
                        SinkLog.i(TAG, "respondBean.status:" + respondBean.status);
                        // A status of 200 sets the flag to 1 and 403 sets it to 2; any other
                        // status leaves the saved flag unchanged.
                        if (respondBean.status == RESPOND_STATUS_200) {
                            //success
                            BuPreference.setAuthBlackListFlag(1);
                        } else if (respondBean.status == RESPOND_STATUS_403) {
                            //Forbidden
                            BuPreference.setAuthBlackListFlag(2);
                        }
                    }
                    // Same rule as the bind check: a flag of 2 from this or an earlier response
                    // reports an error and stops the server. The two checks pass different last
                    // error codes to onError.
                    if (BuPreference.getAuthBlackListFlag() == 2) {
                        SinkLog.i(TAG, "blackListCheck BlacklistFlag failed stop server");
                        ServerTaskManager.getInstance().onError(0, 204, -2007);
                        ServerTaskManager.getInstance().stopServer();
                    }
                }
            }
        };
        mListCheckTask = AsyncManager.getInstance().exeHttpTask(parameter, requestListener);
    }

    /**
     * session is the path segment that names the check; the mac is sent both as mac and as cpuid.
     */
    private String createCheckUrl(String session) {
        String device = Session.getInstance().getModel();
        String uid = Session.getInstance().getUid();
        final String mac = MacUtil.getUniqueMac(mContext);
        long timestamp = System.currentTimeMillis();
        // The signed input is model, mac, uid, pre-id and timestamp joined with no separators, in
        // that order, and the same timestamp goes into the t parameter, so the signed input and
        // the query values must change together.
        String sign = getMd5Str(device + mac + uid + mPreId + timestamp);
        String requestUrl = "https://license.example/dongle/" + session + "?"
                + "&role=" + device
                + "&mac=" + mac
                + "&id=" + uid
                + "&preid=" + mPreId
                + "&t=" + timestamp
                + "&sign=" + sign
                + "&cpuid=" + mac;
        return requestUrl;
    }

    /**
     * Returns the lower-case hex MD5 of the UTF-8 bytes, 32 characters for 16 digest bytes, or
     * null if MD5 or UTF-8 is unavailable.
     */
    private String getMd5Str(String str) {
        String result = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Bytes below 0x10 get a leading zero so each byte takes two digits, e.g. 0x0a
                // becomes "0a". Masking with 0xFF turns a negative byte such as -1 into 255,
                // giving "ff" rather than a sign-extended "ffffffff".
                if ((b & 0xFF) < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(0xFF & b));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            SinkLog.w(TAG, e);
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh one with an empty pre-id;
     * requests already running are not cancelled here.
     */
    public static void releaseInstance() {
        sInstance = null;
    }


}
