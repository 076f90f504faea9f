/*
 * Outgoing multi-mirror connection state list. It is serialized as manifestVer plus a data array
 * of per-connection items, each built by JsonWrapper.commonBean2Json.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceMultiMirrorStateBean extends BaseBean {
    /**
     * Values for the isNear argument of PassSender.sendMultiMirrorStateMessage. NEAR (1) routes
     * the message to the staff member's cuid; any other value routes it to the describing sender.
     */
    public static final int CONNECTION_TYPE_REMOTE = 0;
    public static final int CONNECTION_TYPE_NEAR = 1;
    private final String TAG = "ConferenceMultiMirrorStateBean";
    public List<ConferenceMultiMirrorStateItem> data;

    public ConferenceMultiMirrorStateBean() {
        this.manifestVer = 1;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("manifestVer", manifestVer);
            JSONArray jsonArray = new JSONArray();
            // Null or empty data still emits an empty array under "data".
            if (data == null || data.isEmpty()) {
                jsonObject.put("data", jsonArray);
                return jsonObject;
            }
            for (ConferenceMultiMirrorStateItem item : data) {
                jsonArray.put(item.toJson());
            }

            jsonObject.put("data", jsonArray);

        } catch (JSONException e) {
            SinkLog.w(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Per-connection entry. Its isNear is a plain int, copied to JSON without being checked
     * against the constants above.
     */
    public static class ConferenceMultiMirrorStateItem {
        public String ip;
        public int isNear;
        public int status;
        public int extra;

        public JSONObject toJson() {
            return JsonWrapper.commonBean2Json(this);
        }
    }
}
