/*
 * Parses a request to play one short video, reading manifestVer, url and index from the message
 * JSON. Missing keys fall back to opt defaults, and unparsable input is logged and yields null.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class PointShortVideoBean extends BaseBean {
    private static final String TAG = "PointShortVideoBean";
    public String url;
    public int index;

    public static PointShortVideoBean formJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            PointShortVideoBean bean = new PointShortVideoBean();
            bean.manifestVer = jsonObject.optInt("manifestVer");
            bean.url = jsonObject.optString("url");
            bean.index = jsonObject.optInt("index");
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }
}
