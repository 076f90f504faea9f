package com.hpplay.sdk.sink.api;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Server reply to a log upload; code "200" means success.
 */
public class UploadLogResult {
    public String code;
    public String msg;

    /**
     * Returns null for empty or unparsable input.
     */
    public static UploadLogResult formJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            UploadLogResult result = new UploadLogResult();
            result.code = jsonObject.optString("code");
            result.msg = jsonObject.optString("msg");
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
