/*
 * Outgoing audio-secret stop notice naming a cuid, at manifestVer 1. It is turned into JSON by
 * JsonWrapper.commonBean2Json.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

public class AudioSecretStopBean extends BaseBean {
    public String cuid;
    private static final String TAG = "AudioSecretStopBean";

    public AudioSecretStopBean() {
        this.manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
