/*
 * Plain holder of public string fields describing a device and its ports, serialized to a
 * JSONObject by toJson.
 */
package com.hpplay.sdk.sink.pincode.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

public class DataBean {

    public String uid;
    public String hid;
    public String version;
    public String pt;
    public String hostname;

    public String tmp;
    public String remote_port;
    public String agent_port;

    public String name;
    public String port;
    public String airplay_port;
    public String raop_port;
    public String link_port;
    public String mirror_port;
    public String mirror;
    // Field name is used as the JSON key when serialized
    public String a;
    public String ip;
    public String mac;

    public String extendStr;

    public String tunnels;


    /**
     * Builds the JSON from the field values at the moment of the call through
     * JsonWrapper.commonBean2Json, so fields set afterwards appear only in a later call.
     */
    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }
}
