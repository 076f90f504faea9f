/*
 * Describes this receiver's capabilities for the connect reply. The constructor fills most fields
 * from the session, device checks and stored preferences. toJson then serializes every public
 * field through JsonWrapper.commonBean2Json; tid, fms and fm keep their Java defaults unless set.
 */
package com.hpplay.sdk.sink.pass.bean;

import android.os.Build;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.Pass;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DeviceUtils;

import org.json.JSONObject;

public class ConnectBean extends BaseBean {
    public String sm;
    public int plat;
    public int mirror;
    public String model;
    public String mf;
    public String appID;
    public int deviceType;
    public String tid;
    public int mirrorReconnect;
    public int serviceType;
    public int meeting;
    public int fms;
    public int fm;

    public JSONObject toJson() {
        return JsonWrapper.commonBean2Json(this);
    }

    public ConnectBean() {
        this.manifestVer = 7;
        this.sm = Pass.SM_PASS_THROUGH;
        this.plat = 100;
        this.model = Session.getInstance().getModel();
        this.mf = Session.getInstance().getManufacturer();
        this.appID = Session.getInstance().mAppId;
        this.mirror = 0;
        // Defaults to 1. PassSender.sendConnectMessage resets it to 0 when the player is not kept
        // on stop.
        this.mirrorReconnect = 1;
        // Mirroring is advertised as unavailable (-1) below API 16 or when no MediaCodec is found;
        // otherwise it stays 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.mirror = -1;
        } else if (!DeviceUtils.isMediaCodecExist()) {
            this.mirror = -1;
        }
        this.deviceType = BuPreference.getDeviceType();
        this.serviceType = BuFeature.getServiceType();
        this.meeting = 0;
    }

}
