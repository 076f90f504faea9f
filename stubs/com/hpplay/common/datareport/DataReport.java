// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.datareport;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends report beans through AsyncManager's HTTP task; a failed report is only logged.
 */
public class DataReport {
    private static final String TAG = "DataReport";

    /**
     * With doPostEncode, a POST body of "k=v&..." pairs is sent form-encoded: each key and value
     * is percent-encoded unless it already is. Without it the body goes out unchanged.
     */
    public static void onDataReport(ReportBean bean, boolean doPostEncode) {
        if (bean == null || bean.httpParameter == null || TextUtils.isEmpty(bean.httpParameter.in.requestUrl)) {
            Log.w(TAG, "onDataReport ignore, invalid bean");
            return;
        }
        final AsyncHttpParameter parameter = bean.httpParameter;
        if (parameter.in.requestMethod == AsyncHttpParameter.METHOD_POST) {
            Map<String, String> headers = new HashMap<>();
            if (parameter.in.requestHeaders != null) {
                headers.putAll(parameter.in.requestHeaders);
            }
            if (doPostEncode) {
                parameter.in.params = encodeForm(parameter.in.params);
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                headers.put("Content-Type", "text/plain;charset=UTF-8");
            }
            parameter.in.requestHeaders = headers;
        }
        AsyncManager.getInstance().exeHttpTask(parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                if (result.out.resultType != AsyncHttpParameter.RESULT_OK) {
                    Log.w(TAG, "report failed " + result.out.resultType + "/" + result.out.responseCode
                            + " " + result.in.requestUrl);
                }
            }
        });
    }

    private static String encodeForm(String body) {
        if (TextUtils.isEmpty(body)) {
            return body;
        }
        StringBuilder builder = new StringBuilder();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            int index = pair.indexOf('=');
            if (index < 0) {
                builder.append(encode(pair));
            } else {
                builder.append(encode(pair.substring(0, index))).append('=')
                        .append(encode(pair.substring(index + 1)));
            }
        }
        return builder.toString();
    }

    /**
     * Percent-encodes a component once: text that decodes to something else is taken as already
     * encoded.
     */
    private static String encode(String text) {
        String decoded = Uri.decode(text);
        return Uri.encode(decoded);
    }
}
