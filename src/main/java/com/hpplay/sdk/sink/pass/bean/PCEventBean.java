/*
 * Serializes a PC-side event for the source as JSON with manifestVer 27. The stop details that
 * EventMessage builds are nested under the msg key. Both toJson methods log failures rather than
 * throw.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class PCEventBean extends BaseBean {
    private static final String TAG = "PCEventBean";

    public String uri;
    public EventMessage msg;
    public int event;

    public PCEventBean() {
        this.manifestVer = 27;
    }

    public String toJson() {
        String result = "";
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);
            jb.put("uri", uri);
            jb.put("event", event);
            // msg has to be assigned before this call, since its toJson is invoked directly. The
            // returned JSONObject is embedded as a nested object, not as a string.
            jb.put("msg", msg.toJson());
            result = jb.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    // 包括error，断连等事件
    public static class EventMessage {
        public int stopReason;

        public JSONObject toJson() {
            JSONObject jb = null;
            try {
                jb = new JSONObject();
                jb.put("stopReason", stopReason);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                // Reset so that a partly built object is never handed back, and the caller
                // receives no stop details.
                jb = null;
            }
            return jb;
        }
    }
}
