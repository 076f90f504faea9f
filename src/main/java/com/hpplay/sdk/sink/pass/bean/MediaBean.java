/*
 * Media description at manifestVer 1: name, director, actor, album art URI, uri, id and mediaType.
 * It is serialized field by field through JsonWrapper.commonBean2Json.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

public class MediaBean extends BaseBean {
    public String albumArtURI;
    public String name;
    public String director;
    public String actor;
    public String uri;
    public String id;
    public int mediaType;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }

    public MediaBean() {
        this.manifestVer = 1;
    }
}
