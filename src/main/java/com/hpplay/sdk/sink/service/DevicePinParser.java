/*
 * Looks up a device code on a cloud info endpoint and, when the reply carries a uid, passes it to
 * PublicCastClient.sendSinkServiceMsg. parse builds a POST whose body is a one-element JSON array
 * and hands it to AsyncManager. The listener runs later, parses the reply and stops quietly at the
 * first check that fails.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.jsonwrapper.LeboJSONArray;
import com.hpplay.sdk.sink.jsonwrapper.LeboJSONObject;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class DevicePinParser {
    private static final String TAG = "DevicePinParser";
    private final static String BASE_SDK_SERVICE_INFO_URL = "https://sdk.vendor.example";
    public static final String REAL_TIME_DEVICE_INFO_QUERY_RUL = BASE_SDK_SERVICE_INFO_URL + "/sdk/info/get/";

    /**
     * Created lazily by getInstance and cleared by releaseInstance, which DaemonServiceEntity
     * calls on destroy.
     */
    private static DevicePinParser sInstance;

    private DevicePinParser() {
    }

    public static synchronized DevicePinParser getInstance() {
        if (sInstance == null) {
            sInstance = new DevicePinParser();
        }
        return sInstance;
    }

    /**
     * Returns at once on null or empty input. For deviceCode "abc" the request body is ["abc"],
     * sent to REAL_TIME_DEVICE_INFO_QUERY_RUL.
     */
    public void parse(String deviceCode) {
        if (TextUtils.isEmpty(deviceCode)) {
            SinkLog.i(TAG, "parse: deviceCode is empty");
            return;
        }
        SinkLog.i(TAG, "parse: deviceCode: " + deviceCode);
        LeboJSONArray codeArr = new LeboJSONArray();
        codeArr.put(deviceCode);
        AsyncHttpParameter parameter = new AsyncHttpParameter(REAL_TIME_DEVICE_INFO_QUERY_RUL, null);
        parameter.in.params = codeArr.toString();
        // POST
        parameter.in.requestMethod = 1;
        SinkLog.debug(TAG, "parse: " + parameter.in.requestUrl + " " + parameter.in.params);
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                // 2: request cancelled
                if (asyncHttpParameter.out.resultType == 2) {
                    SinkLog.i(TAG, "onRequestResult: request cancel");
                    return;
                }
                SinkLog.debug(TAG, " onRequestResult: result: " + asyncHttpParameter.out.result);
                if (!TextUtils.isEmpty(asyncHttpParameter.out.result)) {
                    try {
                        LeboJSONObject jsonObject = new LeboJSONObject(asyncHttpParameter.out.result);
                        // Any code other than 200, a missing or empty data array, or an empty uid
                        // ends handling with nothing sent.
                        if (jsonObject.optInt("code") == 200) {
                            LeboJSONArray bodyArr = jsonObject.optJSONArray("data");
                            SinkLog.i(TAG, " onRequestResult: bodyArr: " + bodyArr);
                            if (bodyArr != null && bodyArr.length() > 0) {
                                // Only the first element of data is read; any further entries are
                                // ignored.
                                LeboJSONObject bodyObj = bodyArr.optJSONObject(0);
                                String uid = bodyObj.optString("uid");
                                SinkLog.i(TAG, " onRequestResult uid: " + uid);
                                if (!TextUtils.isEmpty(uid)) {
                                    PublicCastClient.getInstance().sendSinkServiceMsg(uid);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON lands here and is only logged; the request is not
                        // retried.
                        SinkLog.w(TAG, e);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    /**
     * This alone does not cancel a queued request; DaemonServiceEntity cancels those separately
     * through AsyncManager.cancelAllTask.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
