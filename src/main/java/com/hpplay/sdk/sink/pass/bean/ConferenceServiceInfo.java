/*
 * Carries a batch of conference service entries, an append flag and a msgType field. The constants
 * ADDED (1), APPEND (2) and REMOVE (3) sit alongside msgType. Only the nested entries know how to
 * encode themselves.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceServiceInfo extends BaseBean {

    public List<ServiceInfo> serviceInfos;
    public boolean append;
    public int msgType;

    public static final int MSG_TYPE_ADDED = 1;
    public static final int MSG_TYPE_APPEND = 2;
    public static final int MSG_TYPE_REMOVE = 3;

    public ConferenceServiceInfo() {
        this.manifestVer = 1;
    }

    public static class ServiceInfo {
        public String name;
        public String ip;
        public String port;
        public String pinCode;
        public String passSessionId;
        private final String TAG = "ConferenceServiceInfo.ServiceInfo";

        /**
         * Writes ip, port, pinCode and name, and leaves passSessionId out. org.json drops any of
         * these keys whose value is null.
         */
        public JSONObject encode() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ip", ip);
                jsonObject.put("port", port);
                jsonObject.put("pinCode", pinCode);
                jsonObject.put("name", name);
            } catch (JSONException e) {
                SinkLog.w(TAG, e);
            }
            return jsonObject;
        }
    }
}
