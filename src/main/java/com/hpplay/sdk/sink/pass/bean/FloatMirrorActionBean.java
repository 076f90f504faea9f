/*
 * Parses a floating-mirror window command into action, which is compared with QUIT_PIC (0) through
 * SMALL_PIC (3).
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class FloatMirrorActionBean extends BaseBean {

    public static final int QUIT_PIC = 0;
    public static final int ENTER_PIC = 1;
    public static final int BIG_PIC = 2;
    public static final int SMALL_PIC = 3;

    public int action;

    public static FloatMirrorActionBean formJson(String jsonString) {
        FloatMirrorActionBean data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            data = new FloatMirrorActionBean();
            // Only action is read, so manifestVer stays 0. A missing action reads as 0, which
            // equals QUIT_PIC.
            data.action = jsonObject.optInt("action");
        } catch (Exception e) {
            SinkLog.w("FloatMirrorBean", e);
            data = null;
        }
        return data;
    }
}
