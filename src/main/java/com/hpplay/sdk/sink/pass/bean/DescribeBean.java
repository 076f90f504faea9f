package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Header part of a pass-through message. Read with JsonWrapper.fromJson and written with
 * JsonWrapper.commonBean2Json, so the field names are the JSON keys.
 */
public class DescribeBean {
    public int ver;
    public String id;
    public int manifestType;
    public int manifestVer;
    /**
     * {@link com.hpplay.sdk.sink.pass.Pass#HANDLER_APP} or
     * {@link com.hpplay.sdk.sink.pass.Pass#HANDLER_SDK}
     */
    public int handler;
    public int subscribe;
    public String sessionID;
    public String uid;
    public String cuid;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
