/*
 * Describes a source device and fills an OutParameters from it without overwriting anything
 * already present. Most string fields go to source-prefixed fields, and platform goes to
 * sourceDeviceType. toString gives a one-line dump for logs.
 */
package com.hpplay.sdk.sink.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;

public class LelinkDeviceBean {
    public String lelinkVer;
    public String uuid;
    public String mac;
    public String name;
    public String cu;
    public String hid;
    public String appID;
    public String sdkVer;
    public String appVer;
    public String OSVer;
    public String model;
    public int platform;
    public int sWidth;
    public int sHeight;
    public String vuuid;
    public String tid;
    public String vsession;
    public String s_oaid;
    /**
     * outParameters must not be null. Each string target is written only when it is null or empty.
     * uuid goes to sourceID and appID to sourceChannel. cu, sWidth, sHeight, vuuid, tid, vsession
     * and s_oaid are not copied.
     */
    public void sync(OutParameters outParameters) {
        if (TextUtils.isEmpty(outParameters.lelinkVer)) {
            outParameters.lelinkVer = lelinkVer;
        }
        if (TextUtils.isEmpty(outParameters.sourceID)) {
            outParameters.sourceID = uuid;
        }
        if (TextUtils.isEmpty(outParameters.sourceMac)) {
            outParameters.sourceMac = mac;
        }
        if (TextUtils.isEmpty(outParameters.sourceDeviceName)) {
            outParameters.sourceDeviceName = name;
        }
        if (TextUtils.isEmpty(outParameters.sourceHID)) {
            outParameters.sourceHID = hid;
        }
        if (TextUtils.isEmpty(outParameters.sourceChannel)) {
            outParameters.sourceChannel = appID;
        }
        if (TextUtils.isEmpty(outParameters.sourceSDKVersion)) {
            outParameters.sourceSDKVersion = sdkVer;
        }
        if (TextUtils.isEmpty(outParameters.sourceAPPVersion)) {
            outParameters.sourceAPPVersion = appVer;
        }
        if (TextUtils.isEmpty(outParameters.sourceOSVersion)) {
            outParameters.sourceOSVersion = OSVer;
        }
        if (TextUtils.isEmpty(outParameters.sourceDeviceModel)) {
            outParameters.sourceDeviceModel = model;
        }
        // Types below 100 are replaced by platform, even if platform is 0. For example, 3 is
        // overwritten and 105 is kept.
        if (outParameters.sourceDeviceType < 100) {
            outParameters.sourceDeviceType = platform;
        }
    }

    /**
     * Lists every field except s_oaid.
     */
    @Override
    public String toString() {
        return "LelinkDeviceBean{" +
                "lelinkVer='" + lelinkVer + '\'' +
                ", uuid='" + uuid + '\'' +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", cu='" + cu + '\'' +
                ", hid='" + hid + '\'' +
                ", appID='" + appID + '\'' +
                ", sdkVer='" + sdkVer + '\'' +
                ", appVer='" + appVer + '\'' +
                ", OSVer='" + OSVer + '\'' +
                ", model='" + model + '\'' +
                ", platform=" + platform +
                ", sWidth=" + sWidth +
                ", sHeight=" + sHeight +
                ", vuuid='" + vuuid + '\'' +
                ", tid='" + tid + '\'' +
                ", vsession='" + vsession + '\'' +
                '}';
    }
}
