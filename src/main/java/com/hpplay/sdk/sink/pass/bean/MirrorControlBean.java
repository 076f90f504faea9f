/*
 * Carries a mirror play or pause command between sink and source as JSON, with manifestVer fixed
 * at 26 by the constructor. formJson parses a message into a new bean and toJson serializes one
 * back, and each logs any failure instead of throwing.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class MirrorControlBean extends BaseBean {
    public static final String TAG = "MirrorControlBean";

    public static final int SINK_REQUEST = 0;
    public static final int SOURCE_REPLAY = 1;

    public static final int MIRROR_PAUSE = 0;
    public static final int MIRROR_PLAY = 1;

    public String uri;
    public int actionType;
    public int action;

    /**
     * Missing keys fall back to opt defaults, so an absent action reads as MIRROR_PAUSE and an
     * absent actionType as SINK_REQUEST. Malformed JSON yields null.
     */
    public static MirrorControlBean formJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MirrorControlBean bean = new MirrorControlBean();
            bean.uri = jsonObject.optString("uri");
            bean.actionType = jsonObject.optInt("actionType");
            bean.action = jsonObject.optInt("action");
            return bean;
        } catch (Exception e) {
            SinkLog.w("FloatMirrorBean", e);
        }
        return null;
    }

    public MirrorControlBean() {
        this.manifestVer = 26;
    }

    public String toJson() {
        // Stays empty if building the JSON throws, so callers get an empty string and no
        // exception.
        String result = "";
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);
            jb.put("uri", uri);
            jb.put("actionType", actionType);
            jb.put("action", action);
            result = jb.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
