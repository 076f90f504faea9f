/*
 * Collects the identity details a source device sends for authentication and adds a device type to
 * the base fields. It can be copied into a PreemptInfo and rebuilt from JSON.
 */
package com.hpplay.sdk.sink.preempt.bean;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * 整理源端传过来的鉴权信息
 */
public class InputPreemptBean extends PreemptBean {

    public int deviceType = 200;

    /**
     * Logs the device type on each construction, including those made by fromJson.
     */
    public InputPreemptBean(int netType, int deviceType) {
        this.netType = netType;
        this.deviceType = deviceType;
        SinkLog.i("InputPreemptBean", "deviceType: " + deviceType);
    }

    /**
     * Carries the five base fields only; deviceType has no counterpart here and is dropped.
     */
    public PreemptInfo copy() {
        PreemptInfo preemptInfo = new PreemptInfo();
        preemptInfo.mac = this.mac;
        preemptInfo.ip = this.ip;
        preemptInfo.uids = this.uids;
        preemptInfo.netType = this.netType;
        preemptInfo.name = this.name;
        return preemptInfo;
    }

    @Override
    public String toString() {
        // mac and ip go through EncryptUtil.logEncode and appear under keys other than their field
        // names, unlike the plain uids and name.
        return "InputPreemptBean{"
                + "uids='" + uids
                + "', lebomc='" + EncryptUtil.logEncode(mac)
                + "', lebop='" + EncryptUtil.logEncode(ip)
                + "', name='" + name
                + "', netType=" + netType
                + ", deviceType=" + deviceType
                + '}';
    }

    /**
     * netType and deviceType are required: a missing or non-numeric value makes parseInt throw,
     * and the method returns null. The string fields default to empty.
     */
    public static InputPreemptBean fromJson(String jsonStr) {
        InputPreemptBean cachedPreemptBean = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int netType = Integer.parseInt(jsonObject.optString("netType"));
            int deviceType = Integer.parseInt(jsonObject.optString("deviceType"));
            cachedPreemptBean = new InputPreemptBean(netType, deviceType);
            cachedPreemptBean.netType = netType;
            cachedPreemptBean.deviceType = deviceType;
            cachedPreemptBean.mac = jsonObject.optString("mac");
            cachedPreemptBean.ip = jsonObject.optString("ip");
            cachedPreemptBean.uids = jsonObject.optString("uids");
            cachedPreemptBean.name = jsonObject.optString("name");
        } catch (Exception e) {
            SinkLog.w("InputPreemptBean", e);
            cachedPreemptBean = null;
        }
        return cachedPreemptBean;
    }
}
