/*
 * Parses an incoming audio-secret request into an action and a port. formJson returns null on
 * malformed JSON and logs the cause.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class AudioSecretBean extends BaseBean {
    public int action;
    public int port;
    private static final String TAG = "AudioSecretBean";

    public AudioSecretBean() {
        this.manifestVer = 1;
        action=-1;
    }

    public static AudioSecretBean formJson(String jsonStr) {
        AudioSecretBean bean = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            bean = new AudioSecretBean();
            bean.manifestVer = jsonObject.optInt("manifestVer");
            // A missing action falls back to -1, matching the constructor. A missing manifestVer
            // or port reads as 0.
            bean.action = jsonObject.optInt("action",-1);
            bean.port = jsonObject.optInt("port");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            bean = null;
        }
        return bean;
    }
}
