/*
 * Pairs an appID with an arbitrary data payload at manifestVer 1, and converts the whole bean
 * through JsonWrapper.commonBean2Json.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

public class PassThirdBean extends BaseBean {
    public String appID;
    public Object data;

    public PassThirdBean() {
        this.manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
