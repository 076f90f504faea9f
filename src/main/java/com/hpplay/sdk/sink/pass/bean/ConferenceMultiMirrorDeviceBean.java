/*
 * Outgoing multi-mirror device list. toJson writes manifestVer and a data array, with one object
 * per device item produced by JsonWrapper.commonBean2Json.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceMultiMirrorDeviceBean extends BaseBean {
    public List<ConferenceMultiMirrorDeviceItem> data;
    private final String TAG = "ConferenceMultiMirrorDeviceBean";

    public ConferenceMultiMirrorDeviceBean() {
        this.manifestVer = 1;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("manifestVer", manifestVer);

            JSONArray jsonArray = new JSONArray();
            // A null or empty list still yields an empty "data" array, so receivers always see the
            // key.
            if (data == null || data.isEmpty()) {
                jsonObject.put("data", jsonArray);
                return jsonObject;
            }
            for (ConferenceMultiMirrorDeviceItem item : data) {
                jsonArray.put(item.toJson());
            }
            jsonObject.put("data", jsonArray);

        } catch (JSONException e) {
            SinkLog.w(TAG, e);
        }
        return jsonObject;
    }

    /**
     * One device entry. Its fields are serialized as they stand, with no defaults set here.
     */
    public static class ConferenceMultiMirrorDeviceItem {
        public String ip;
        public String pinCode;
        public String name;
        public int status;
        public int extra;

        public JSONObject toJson() {
            return JsonWrapper.commonBean2Json(this);
        }
    }
}
