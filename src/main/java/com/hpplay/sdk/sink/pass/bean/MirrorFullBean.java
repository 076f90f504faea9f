/*
 * Reports the sink's panorama mirror state as JSON with manifestVer 1. The mirror field holds one
 * of the three MIRROR_ constants described in the comment above them.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class MirrorFullBean extends BaseBean {
    private static final String TAG = "FullMirrorBean";
    /**
     * 当前是否支持全景 0 表示支持自动切换 1 表示不支持 2 已经在全景模式
     */

    public static final int MIRROR_AUTO = 0;
    public static final int MIRROR_ORIGIN = 1;
    public static final int MIRROR_FULL = 2;

    public int mirror;

    public MirrorFullBean() {
        this.manifestVer = 1;
    }

    public String toJson() {
        // Stays empty when building the JSON throws, because the exception is only logged.
        String result = "";
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);
            jb.put("mirror", mirror);
            result = jb.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
