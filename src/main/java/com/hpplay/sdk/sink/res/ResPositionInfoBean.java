/*
 * Parses the resource position reply by hand with org.json into a status and a list of entries.
 * Errors do not propagate: any parse failure is logged and gives a null bean.
 */
package com.hpplay.sdk.sink.res;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resource position reply: one entry (url, text) per requested sourceId.
 */
public class ResPositionInfoBean {
    private static final String TAG = "ResPositionInfoBean";

    public int status;
    public List<DataEntity> data;

    /**
     * Null when json is not a JSON object. data stays null without a "data" array.
     */
    public static ResPositionInfoBean formJson(String json) {
        try {
            // A malformed or null string throws here, and the catch below turns that into a null
            // return.
            JSONObject root = new JSONObject(json);
            ResPositionInfoBean bean = new ResPositionInfoBean();
            // optInt gives 0 when "status" is missing or not a number.
            bean.status = root.optInt("status");
            JSONArray array = root.optJSONArray("data");
            if (array != null) {
                bean.data = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Items that are not JSON objects are skipped, so data can hold fewer entries
                    // than the array has.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        DataEntity entity = new DataEntity();
                        // optString gives "" rather than null for a missing key, so an entry's
                        // fields are never null.
                        entity.sourceId = item.optString("sourceId");
                        entity.url = item.optString("url");
                        entity.context = item.optString("context");
                        bean.data.add(entity);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, "formJson failed " + e);
        }
        return null;
    }

    public static class DataEntity {
        public String sourceId;
        public String url;
        public String context; // text shown with the resource
    }
}
