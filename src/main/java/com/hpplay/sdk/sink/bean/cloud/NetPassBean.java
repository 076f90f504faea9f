package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * IM pass-through message; pc is the XOR-encoded content.
 */
public class NetPassBean {
    public String pc;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
