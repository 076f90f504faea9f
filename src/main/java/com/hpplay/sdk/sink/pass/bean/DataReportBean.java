/*
 * Data-report payload of error type, error id and unique id. It has a hand-built toJson for
 * sending and formJson for reading one back.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class DataReportBean extends BaseBean {
    private static final String TAG = "DataReportBean";
    public String euqid;
    public String et;
    public String eid;

    public DataReportBean() {
        this.manifestVer = 1;
    }

    /**
     * Returns a JSON string rather than an object, and an empty string if building fails. Null
     * fields are left out by org.json.
     */
    public String toJson() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("manifestVer", this.manifestVer);
            jsonObject.put("eid", this.eid);
            jsonObject.put("et", this.et);
            jsonObject.put("euqid", this.euqid);
            result = jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            result = "";
        }
        return result;
    }

    public static DataReportBean formJson(String jsonString) {
        DataReportBean data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            data = new DataReportBean();
            data.manifestVer = jsonObject.optInt("manifestVer");
            // optString turns each missing key into an empty string. Invalid JSON makes the whole
            // result null.
            data.eid = jsonObject.optString("eid");
            data.et = jsonObject.optString("et");
            data.euqid = jsonObject.optString("euqid");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            data = null;
        }
        return data;
    }
}
