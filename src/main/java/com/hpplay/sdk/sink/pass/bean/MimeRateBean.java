/*
 * Playback-rate reply carrying the rate, an error code and a message. PassSender sets the error
 * code to 0 or -1 before sending.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class MimeRateBean extends BaseBean {
    private static final String TAG = "MimeRateBean";
    public float rate;
    public int error;
    public String errMsg;

    public MimeRateBean() {
        this.manifestVer = 1;
    }

    /**
     * Builds the JSON string by hand. rate goes in as a number and a null errMsg is omitted. Any
     * failure yields an empty string.
     */
    public String toJson() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("manifestVer", this.manifestVer);
            jsonObject.put("rate", this.rate);
            jsonObject.put("error", this.error);
            jsonObject.put("errMsg", this.errMsg);
            result = jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            result = "";
        }
        return result;
    }
}
