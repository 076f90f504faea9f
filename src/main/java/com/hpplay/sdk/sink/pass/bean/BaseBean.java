/*
 * Root of the pass beans, holding the manifestVer field they share.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class BaseBean {
    public int manifestVer;

    /**
     * Reads only manifestVer, which is 0 when the key is absent. Unparseable input returns null
     * after logging.
     */
    public static BaseBean formJson(String jsonString) {
        BaseBean data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            data = new BaseBean();
            data.manifestVer = jsonObject.optInt("manifestVer");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            data = null;
        }
        return data;
    }

    private static final String TAG = "BaseBean";
}
