/*
 * Parses a JSON auth message into a bean whose type is read from the "status" key.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class NetVipAuthBean {

    public int type;
    public String content;
    public String uuid;

    public final static int TYPE_LOGOUT = 3;

    /**
     * Never returns null. Unparseable input is logged and yields a bean with type 0 and null
     * strings; keys that are absent give 0 or "" instead.
     */
    public static NetVipAuthBean formJson(String json) {
        NetVipAuthBean bean = new NetVipAuthBean();
        try {
            JSONObject jsonObj = new JSONObject(json);
            bean.type = jsonObj.optInt("status");
            bean.content = jsonObj.optString("content");
            bean.uuid = jsonObj.optString("uuid");
        } catch (Exception e) {
            SinkLog.w("NetVipAuthBean", "formJson :" + e.getMessage());
        }
        return bean;
    }
}
