/*
 * Sends ad monitoring pings. For each non-empty URL in the list, placeholder macros are replaced
 * with the device IP, the current millisecond timestamp, the value from MacUtil.getMacMd5, the
 * Android ID and the play duration in seconds. Each URL then goes to AsyncManager as a
 * single-attempt HTTP task, with a User-agent header only when ua is non-empty. The listener
 * passed is null, so the results of the requests are not handled.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.List;

public class VideoPostADMonitor {
    private static final String TAG = "AD_VideoPostADMonitor";
    private static final String MARCO_IP = "__IP__";
    private static final String MARCO_TIMESTAMP = "__TS__";
    private static final String MARCO_MAC = "__MAC__";
    private static final String MARCO_ANDROIDID = "__ANDROIDID__";
    private static final String MARCO_DURATION = "__DURATION__";


    public static void monitorReport(List<String> listUrl, long adPlayTime, String ua) {
        if (listUrl == null || listUrl.size() == 0) {
            SinkLog.i(TAG, "value is invalid");
            return;
        }

        for (String ele : listUrl) {
            if (!TextUtils.isEmpty(ele)) {
                // adPlayTime is in milliseconds and is integer-divided into seconds, so 2999 ms
                // becomes 2.
                String url = replaceAllHolder(ele, adPlayTime / 1000);
                SinkLog.i(TAG, "monitorReport,url " + url);
                AsyncHttpParameter asyncHttpParameter =
                        new AsyncHttpParameter(url, null);
                // A single attempt per URL, so failed pings are not repeated.
                asyncHttpParameter.in.tryCount = 1;
                if (!TextUtils.isEmpty(ua)) {
                    HashMap<String, String> requestHeaders = new HashMap<>();
                    requestHeaders.put("User-agent", ua);
                    asyncHttpParameter.in.requestHeaders = requestHeaders;
                }
                AsyncManager.getInstance().exeHttpTask(asyncHttpParameter, null);
            }
        }
    }

    private static String replaceAllHolder(String originStr, long duration) {
        // The placeholders are substituted in a fixed order, and each step works on the string
        // returned by the step before it.
        String targetStr = replaceHolder(MARCO_IP, Session.getInstance().
                getIPAddress(Utils.getApplication()), originStr);
        targetStr = replaceHolder(MARCO_TIMESTAMP, "" + System.currentTimeMillis(), targetStr);
        targetStr = replaceHolder(MARCO_MAC, MacUtil.getMacMd5(Utils.getApplication()), targetStr);
        targetStr = replaceHolder(MARCO_ANDROIDID, DeviceUtil.getAndroidID(Utils.getApplication()),
                targetStr);
        targetStr = replaceHolder(MARCO_DURATION, "" + duration, targetStr);
        return targetStr;
    }

    private static String replaceHolder(String srcStr, String newStr, String originStr) {
        // Returns the input unchanged when the placeholder or the input is empty, or when the
        // replacement equals the placeholder.
        if (TextUtils.isEmpty(srcStr) || TextUtils.isEmpty(originStr)) {
            return originStr;
        }
        if (TextUtils.equals(srcStr, newStr)) {
            return originStr;
        }
        String targetStr = originStr;
        // String.replace already swaps every occurrence; the loop runs again only if the result
        // still contains the placeholder.
        while (targetStr.contains(srcStr)) {
            targetStr = targetStr.replace(srcStr, newStr);
        }
        return targetStr;
    }
}
