/*
 * Error reply payload of a numeric code and a message at manifestVer 1, serialized by
 * JsonWrapper.commonBean2Json.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

public class ErrorBean extends BaseBean {
    public int errorCode;
    public String error;

    public ErrorBean(){
        this.manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
