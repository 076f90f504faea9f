package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Reverse-control event sent over IM: m is the event data as hex, ts a running counter.
 */
public class NetTouchRCBean {
    public String m;
    public int ts;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
