package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Play status sent over IM. st: "0" position, "1" start, "2" pause, "3" stop (reason in std),
 * "4" error. period and duration are in seconds. Null fields are left out.
 */
public class NetCastStatusBean {
    public String sid;
    public String st;
    public String std;
    public String uri;
    public String dramaid;
    public String period;
    public String duration;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
