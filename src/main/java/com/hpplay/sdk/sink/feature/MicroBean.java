package com.hpplay.sdk.sink.feature;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Microphone pass-through message from a sender.
 */
public class MicroBean {
    private static final String TAG = "MicroBean";
    /**
     * Message content; the "content" value of the pass body.
     */
    public String msg;
    /**
     * Pass session the message came from, used to answer it.
     */
    public String passSession;

    /**
     * Never returns null; unparsable input gives an empty bean.
     */
    public static MicroBean formJson(String json) {
        MicroBean bean = new MicroBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean.msg = jsonObject.optString("content");
        } catch (Exception e) {
            SinkLog.w(TAG, "formJson " + e);
        }
        return bean;
    }
}
