/*
 * Outgoing audio-secret status report with a status and connection counts, at manifestVer 1. It is
 * serialized field by field through JsonWrapper.commonBean2Json.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

public class AudioSecretStatusBean extends BaseBean {
    private static final String TAG = "AudioSecretStatusBean";
    public int status;
    public int currentConnection;
    public int maxConnections;

    public AudioSecretStatusBean() {
        this.manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
