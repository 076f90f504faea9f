/*
 * Outgoing payload of time, st and std at manifestVer 2, with time preset to 15. It is serialized
 * through JsonWrapper.commonBean2Json.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

public class HarassBean extends BaseBean {
    public int time;
    public int st;
    public int std;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }

    public HarassBean() {
        this.manifestVer = 2;
        this.time = 15;
    }
}
