/*
 * Carries a remote-control key event, made of a keyCode and an action, at manifestVer 1 in both
 * directions: formJson parses an incoming message and toJson builds an outgoing one.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class RemoteControlEventBean extends BaseBean {

    public static final String TAG = "RemoteControlEventBean";
    public int keyCode;
    public int action;

    /**
     * Absent fields read as 0. manifestVer keeps the constructor's 1 because it is not read from
     * the JSON. Malformed input is logged and returns null.
     */
    public static RemoteControlEventBean formJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            RemoteControlEventBean bean = new RemoteControlEventBean();
            bean.keyCode = jsonObject.optInt("keyCode");
            bean.action = jsonObject.optInt("action");
            return bean;
        } catch (Exception e) {
            SinkLog.w("RemoteControlEventBean ", e);
        }
        return null;
    }

    public RemoteControlEventBean() {
        this.manifestVer = 1;
    }

    public String toJson() {
        String result = "";
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);
            jb.put("keyCode", keyCode);
            jb.put("action", action);
            result = jb.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
