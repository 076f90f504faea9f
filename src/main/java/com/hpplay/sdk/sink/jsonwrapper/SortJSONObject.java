package com.hpplay.sdk.sink.jsonwrapper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * JSONObject that serializes its keys in ascending order whatever order they were put in, so
 * the text used for a signature is stable. Nested values are written as they are.
 */
public class SortJSONObject extends JSONObject {
    private static final String TAG = "SortJSONObject";

    public SortJSONObject() {
    }

    /**
     * Compact JSON with sorted keys, e.g. {"a":1,"b":"x"}; null if a value cannot be written.
     */
    @Override
    public String toString() {
        TreeSet<String> sortedKeys = new TreeSet<String>();
        Iterator<String> iterator = keys();
        while (iterator.hasNext()) {
            sortedKeys.add(iterator.next());
        }
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            for (String key : sortedKeys) {
                stringer.key(key).value(opt(key));
            }
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }
}
