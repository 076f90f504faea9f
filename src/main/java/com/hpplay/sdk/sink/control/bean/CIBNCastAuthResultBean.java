/*
 * Turns a content-authorization JSON reply into a bean with msg and status. The control class then
 * sets requestId and isAllowCast from the request and the status.
 */
package com.hpplay.sdk.sink.control.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class CIBNCastAuthResultBean {

    private static final String TAG = "CIBNCastAuthResultBean";
    public String msg;
    public int status;

    public String requestId;  //投屏请求id，用于匹配server返回接口是否同一次请求
    public boolean isAllowCast;//server投屏授权结果

    /**
     * A missing key gives an empty msg and status 0. Input that fails to parse is logged, and the
     * bean still comes back with msg null and status 0.
     */
    public static CIBNCastAuthResultBean parseJson(String json) {
        CIBNCastAuthResultBean serverAuthResultBean = new CIBNCastAuthResultBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            serverAuthResultBean.msg = jsonObject.optString("msg");
            serverAuthResultBean.status = jsonObject.optInt("status");

        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson exception," + e);
        }
        return serverAuthResultBean;
    }
}
