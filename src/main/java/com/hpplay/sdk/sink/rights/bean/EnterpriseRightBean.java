/*
 * Builds a JSON summary of enterprise rights. toJson first refreshes three 0/1 flags from the
 * features RightsManager reports as received, then makeJson writes them out together with
 * manifestVer, plat and limit.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class EnterpriseRightBean {
    private static final String TAG = "EnterpriseRightBean";
    public int manifestVer;
    public int enterprise;
    public int pcLocalMirror;  // 0,1
    public int cm;
    /**
     * Starts at 100 and is written out unchanged unless a caller assigns it; limit likewise stays
     * 0 unless set.
     */
    public int plat = 100;
    public int limit;

    public EnterpriseRightBean(int manifestVer) {
        this.manifestVer = manifestVer;
    }

    public String toJson() {
        // Every call overwrites the three flags, so values a caller assigned to them beforehand
        // are lost.
        enterprise = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYHY") ? 1 : 0;
        cm = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYYJX") ? 1 : 0;
        pcLocalMirror = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_PCLANMIRROR_QY") ? 1 : 0;
        return makeJson(enterprise, cm, plat, limit);
    }

    /**
     * pcLocalMirror and manifestVer come from the fields, the rest from the parameters. Returns an
     * empty string if building the object throws.
     */
    private String makeJson(int enterprise, int cm, int plat, int limit) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("manifestVer", manifestVer);
            jsonObject.put("enterprise", enterprise);
            jsonObject.put("pcLocalMirror", pcLocalMirror);
            jsonObject.put("cm", cm);
            jsonObject.put("plat", plat);
            jsonObject.put("limit", limit);
            ret = jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w("EnterpriseRightBean", e);
        }
        return ret;
    }
}
