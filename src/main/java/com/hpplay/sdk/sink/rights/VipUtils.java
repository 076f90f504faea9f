/*
 * Rebuilds the signature that VipAuthSDK compares with a response's sign. Both sign methods take
 * data.authinfo and rewrite each object with sorted keys and string values. They then MD5 the
 * serialized array followed by package name, stime and app secret. The two methods differ only in
 * serialization: one uses JSONArray.toString over plain JSONObjects, the other joins
 * SortJSONObject strings inside brackets. Empty input or any handled failure returns "", which
 * cannot equal the non-empty sign it is compared with.
 */
package com.hpplay.sdk.sink.rights;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.jsonwrapper.SortJSONObject;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipUtils {
    private static final String TAG = "VipUtils";

    /**
     * Returns "" when there is no context, no JSON, or no entries in authinfo. A signed response
     * without authinfo therefore fails this check.
     */
    public static String getVipAuthInfoSign(Context context, String stime, String json) {
        if (context == null || TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONArray authInfo = new JSONObject(json).optJSONObject("data").optJSONArray("authinfo");
            if (authInfo != null && authInfo.length() > 0) {
                // The text compared is whatever JSONArray.toString produces for the objects built
                // with sorted inserts.
                String sortJson = getSortJsonArray(authInfo, false).toString();
                if (!TextUtils.isEmpty(sortJson)) {
                    String temSign = sortJson + context.getPackageName() + stime + Utils.getAppSecret();
                    return EncryptUtil.md5EncryData(temSign);
                }
            }
        } catch (JSONException e) {
            SinkLog.w(TAG, "getVipAuthInfoSign JSONException: " + e);
        }
        return "";
    }

    public static String getVipAuthInfoLeBoSign(Context context, String stime, String json) {
        if (context == null || TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.optJSONObject("data");
            data.opt("authinfo");
            JSONArray authInfoArray = data.optJSONArray("authinfo");
            if (authInfoArray != null && authInfoArray.length() > 0) {
                authInfoArray = getSortJsonArray(authInfoArray, true);
                int length = authInfoArray.length();
                StringBuilder builder = new StringBuilder();
                // Joins by hand, so two objects give "[" + s0 + "," + s1 + "]". The indices refer
                // to the filtered array, where non-object entries are already gone.
                for (int i = 0; i < length; i++) {
                    String s = authInfoArray.get(i).toString();
                    if (i == 0) {
                        builder.append("[").append(s);
                    } else {
                        builder.append(",").append(s);
                    }
                }
                // This is only reached when the array has at least one element, so the result is
                // never "[]".
                builder.append("]");
                String sortJson = builder.toString();
                if (!TextUtils.isEmpty(sortJson)) {
                    String temSign = sortJson + context.getPackageName() + stime + Utils.getAppSecret();
                    return EncryptUtil.md5EncryData(temSign);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getVipAuthInfoSign Exception: " + e);
        }
        return "";
    }

    /**
     * Non-object elements such as numbers, strings, nested arrays and nulls are skipped. For
     * example, [{"b":1,"a":2},5] becomes [{"a":"2","b":"1"}]. A null input gives an empty array.
     */
    public static JSONArray getSortJsonArray(JSONArray json, boolean isLeBoJson) {
        JSONArray jsonArray = new JSONArray();
        if (json != null) {
            int length = json.length();
            for (int i = 0; i < length; i++) {
                Object object = json.opt(i);
                if (object instanceof JSONObject) {
                    if (isLeBoJson) {
                        jsonArray.put(getLeboSortJson((JSONObject) object));
                    } else {
                        jsonArray.put(getSortJson((JSONObject) object));
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Values are flattened with optString, so {"n":1} becomes {"n":"1"} and nested objects become
     * their JSON text. TreeMap orders keys by natural String order, which is case-sensitive, so
     * "B" sorts before "a".
     */
    private static JSONObject getSortJson(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        SortedMap<String, String> sortMap = new TreeMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.optString(key);
            sortMap.put(key, value);
        }
        JSONObject jsonObject1 = null;
        try {
            jsonObject1 = new JSONObject();
            Iterator<String> sortMapIterator = sortMap.keySet().iterator();
            while (sortMapIterator.hasNext()) {
                String key = sortMapIterator.next();
                jsonObject1.put(key, sortMap.get(key));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            jsonObject1 = null;
        }
        return jsonObject1;
    }

    /**
     * Same sorting and flattening, but it builds a SortJSONObject, whose own toString is what the
     * signature is taken from.
     */
    private static JSONObject getLeboSortJson(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        SortedMap<String, String> sortMap = new TreeMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.optString(key);
            sortMap.put(key, value);
        }
        SortJSONObject jsonObject1 = null;
        try {
            jsonObject1 = new SortJSONObject();
            Iterator<String> sortMapIterator = sortMap.keySet().iterator();
            while (sortMapIterator.hasNext()) {
                String key = sortMapIterator.next();
                jsonObject1.put(key, sortMap.get(key));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            jsonObject1 = null;
        }
        return jsonObject1;
    }
}
