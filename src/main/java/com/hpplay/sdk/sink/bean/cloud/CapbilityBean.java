package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Receiver capability sent with the IM connect. Null fields are left out of the JSON.
 */
public class CapbilityBean {
    public String bssid;
    public String name;
    public String localip;
    public String localport;
    public String fe; // feature flags, one character per feature
    public String ver;
    public String pol;
    public String dsn;
    public String tunnels;
    public String sdkVer;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
