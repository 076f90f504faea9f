/*
 * Parses a JSON payload into an ehid string and a list of entries, each taking end_time, vip_type
 * and op from one element of the "data" array.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipCompanyRightBean {
    private static final String TAG = "VipCompanyRightBean";
    public String ehid;
    public List<DataEntity> data;

    public static class DataEntity {
        public String end_time;
        public int vip_type;
        public int op;
    }

    /**
     * Always returns a bean. If the text is not valid JSON, ehid and data stay null. Otherwise
     * data is a list, which is empty when "data" is absent or empty.
     */
    public static VipCompanyRightBean parseJson(String json) {
        VipCompanyRightBean vipCompanyRightBean = new VipCompanyRightBean();
        try {
            JSONObject jsonObj = new JSONObject(json);
            vipCompanyRightBean.ehid = jsonObj.optString("ehid");
            vipCompanyRightBean.data = new ArrayList<>();
            JSONArray jSONArray = jsonObj.optJSONArray("data");
            if (jSONArray != null && jSONArray.length() > 0) {
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    // An element that is not an object makes item null, so the next line throws.
                    // The catch keeps the entries added before it and drops the rest.
                    JSONObject item = jSONArray.optJSONObject(i);
                    DataEntity dataEntity = new DataEntity();
                    dataEntity.end_time = item.optString("end_time");
                    dataEntity.vip_type = item.optInt("vip_type");
                    dataEntity.op = item.optInt("op");
                    vipCompanyRightBean.data.add(dataEntity);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson," + e);
        }
        return vipCompanyRightBean;
    }
}
