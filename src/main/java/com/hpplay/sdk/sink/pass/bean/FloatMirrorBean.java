/*
 * Parses a floating-mirror request into a uri and an action. Malformed JSON yields null.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class FloatMirrorBean extends BaseBean {
    public String uri;
    public int action;

    public static FloatMirrorBean formJson(String jsonString) {
        FloatMirrorBean data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            data = new FloatMirrorBean();
            // Missing keys give an empty uri and action 0. manifestVer is not read.
            data.uri = jsonObject.optString("uri");
            data.action = jsonObject.optInt("action");
        } catch (Exception e) {
            SinkLog.w("FloatMirrorBean", e);
            data = null;
        }
        return data;
    }
}
