/*
 * Parses a room message into a type and a room name at manifestVer 1. Missing keys fall back to
 * opt defaults, and malformed JSON is logged and yields null.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class RoomBean extends BaseBean {
    private static final String TAG = "RoomBean";

    public int type;
    public String room;

    public RoomBean() {
        this.manifestVer = 1;
    }

    public static RoomBean formJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            RoomBean bean = new RoomBean();
            bean.type = jsonObject.optInt("type");
            bean.room = jsonObject.optString("room");
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }
}
