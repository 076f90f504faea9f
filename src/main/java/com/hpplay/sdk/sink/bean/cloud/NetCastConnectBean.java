package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Connect status answered to an IM connect request. st and std take the PreemptProcessor
 * STATUS_* and STATUS_DETAIL_* values.
 */
public class NetCastConnectBean {
    public String sid;
    public int st;
    public int std;
    public String cm;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
