/*
 * Expands placeholder tokens in third-party monitoring URLs with session, device and ad values,
 * then sends each URL once as an asynchronous HTTP task whose outcome is only logged. report
 * handles show and end events with the IP, a hashed MAC and an optional duration, while
 * reportToast fills a smaller set of tokens. Both pass through replaceHolder and then the private
 * report.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdReporter {
    private final String TAG = "AD_ThirdReporter";
    private static final int MAX_REPORT_COUNT = 3;
    private int mReportCount = 0;
    private static final String PLACEHOLDER_IP = "__IP__";
    private static final String PLACEHOLDER_MAC = "__MAC__";
    private static final String PLACEHOLDER_UID = "__UID__";
    private static final String PLACEHOLDER_HID = "__HID__";
    private static final String PLACEHOLDER_CID = "__CID__";
    private static final String PLACEHOLDER_ADS = "__ADS__";
    private static final String PLACEHOLDER_APPID = "__APPID__";
    private static final String PLACEHOLDER_DURATION = "__DURATION__";


    /**
     * effectiveBean must be non-null once the URL is non-empty. Example:
     * "x?uid=__UID__&d=__DURATION__" with uid 5 and duration 30 becomes "x?uid=5&d=30" for an end
     * callback, but keeps __DURATION__ literally for a show callback.
     */
    public void report(Context context, EffectiveBean effectiveBean, String pvMonitorUrl, boolean isEndCallback, int duration) {
        if (TextUtils.isEmpty(pvMonitorUrl)) {
            SinkLog.w(TAG, "reportShowAD ignore,reason: monitor url is empty");
            return;
        }
        mReportCount = 0;
        Session session = Session.getInstance();
        String url = replaceHolder(PLACEHOLDER_IP, session.getIPAddress(context), pvMonitorUrl);
        url = replaceHolder(PLACEHOLDER_MAC, convertMac(context), url);
        url = replaceHolder(PLACEHOLDER_UID, session.getUid(), url);
        url = replaceHolder(PLACEHOLDER_HID, session.getHid(), url);
        url = replaceHolder(PLACEHOLDER_CID, String.valueOf(effectiveBean.mainADId), url);
        url = replaceHolder(PLACEHOLDER_ADS, effectiveBean.adSession, url);
        url = replaceHolder(PLACEHOLDER_APPID, session.mAppId, url);
        if (isEndCallback) {
            SinkLog.i(TAG, "thirdReport duration: " + duration);
            url = replaceHolder(PLACEHOLDER_DURATION, duration + "", url);
        }
        // The source user agent is forwarded only when the bean allows third-party UA reporting;
        // otherwise an empty one is sent.
        report(url, effectiveBean.isThirdReportUA ? effectiveBean.sourceUserAgent : "");
    }

    /**
     * Toast reports substitute no IP, MAC or duration, so those tokens stay in the URL as they
     * are.
     */
    public void reportToast(Context context, String pvMonitorUrl, EffectiveBean effect) {
        Session session = Session.getInstance();
        String url = pvMonitorUrl;
        if (TextUtils.isEmpty(url)) {
            SinkLog.w(TAG, "reportToast ignore,reason: monitor url is empty");
            return;
        }
        url = replaceHolder(PLACEHOLDER_UID, session.getUid(), url);
        url = replaceHolder(PLACEHOLDER_HID, session.getHid(), url);
        url = replaceHolder(PLACEHOLDER_CID, String.valueOf(effect.mainADId), url);
        url = replaceHolder(PLACEHOLDER_ADS, effect.adSession, url);
        url = replaceHolder(PLACEHOLDER_APPID, session.mAppId, url);
        report(url, effect.isThirdReportUA ? effect.sourceUserAgent : "");
    }

    private void report(String url, String ua) {
        SinkLog.i(TAG, "reportShowAD pvMonitorUrl: " + url);
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, null);
        // Only one attempt is made: monitoring hits are not retried, and failures other than a 302
        // go unlogged.
        httpParameter.in.tryCount = 1;
        Map<String, String> header = new HashMap();
        // The header is always sent, with an empty value when no UA applies.
        header.put("User-agent", TextUtils.isEmpty(ua) ? "" : ua);
        httpParameter.in.requestHeaders = header;
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter parameter) {
                // resultType 0: request succeeded
                if (parameter.out.resultType == 0) {
                    SinkLog.i(TAG, "reportShowAD success");
                } else if (parameter.out.responseCode == 302) {
                    SinkLog.i(TAG, "reportShowAD callback 302");
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(httpParameter, listener);
    }

    /**
     * Uppercases the colon-free active MAC, hashes it with MD5 and uppercases the hex digest. An
     * unavailable MAC or an empty digest yields an empty string, which then replaces __MAC__.
     */
    private String convertMac(Context context) {
        String result = "";
        String mac = MacUtil.getActiveMacNoneColon(context);
        if (TextUtils.isEmpty(mac)) {
            return result;
        }
        String macMD5 = EncryptUtil.md5EncryData(mac.toUpperCase());
        if (!TextUtils.isEmpty(macMD5)) {
            result = macMD5.toUpperCase();
        }
        return result;

    }

    /**
     * Replaces every occurrence of holder with value, repeating while any remain. An empty holder
     * or URL returns the URL untouched, and a value equal to the holder is skipped because each
     * pass would reinsert it and the loop would not end.
     */
    private String replaceHolder(String holder, String value, String url) {
        if (!TextUtils.isEmpty(holder) && !TextUtils.isEmpty(url) && !TextUtils.equals(holder, value)) {
            while (url.contains(holder)) {
                url = url.replace(holder, value);
            }
        }
        return url;
    }
}
