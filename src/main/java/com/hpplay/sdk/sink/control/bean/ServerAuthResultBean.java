/*
 * Parses the app-authorization reply into msg and status. canStartServer is not taken from the
 * JSON; CIBNControl sets it from the status.
 */
package com.hpplay.sdk.sink.control.bean;

import com.hpplay.common.log.LeLog;

import org.json.JSONObject;

public class ServerAuthResultBean {
    private static final String TAG = "ServerAuthResultBean";

    public boolean canStartServer;
    public String msg;
    public int status;

    /**
     * Absent keys give an empty msg and status 0. Text that fails to parse is logged and leaves
     * msg null, but a bean is still returned.
     */
    public static ServerAuthResultBean parseJson(String json) {
        ServerAuthResultBean serverAuthResultBean = new ServerAuthResultBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            serverAuthResultBean.msg = jsonObject.optString("msg");
            serverAuthResultBean.status = jsonObject.optInt("status");

        } catch (Exception e) {
            LeLog.w(TAG, "parseJson,exception " + e);
        }
        return serverAuthResultBean;
    }
}
