package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the VIP and temporary rights requests. data.sign is checked against the raw reply
 * before authinfo is trusted.
 */
public class VipAuthResultBean {
    private static final String TAG = "VipAuthResultBean";

    public int status;
    public VipAuthDataEntity data;

    /**
     * Null when json is not a JSON object. data stays null without a "data" object, authinfo
     * stays null without an "authinfo" array.
     */
    public static VipAuthResultBean formJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            VipAuthResultBean bean = new VipAuthResultBean();
            bean.status = root.optInt("status");
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                bean.data = new VipAuthDataEntity();
                bean.data.code = data.optInt("code");
                bean.data.sign = data.optString("sign");
                bean.data.stime = data.optString("stime");
                JSONArray array = data.optJSONArray("authinfo");
                if (array != null) {
                    bean.data.authinfo = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            VipAuthDataEntity.AuthInfo info = new VipAuthDataEntity.AuthInfo();
                            info.key = item.optString("key");
                            info.limitTime = item.optInt("limitTime");
                            bean.data.authinfo.add(info);
                        }
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, "formJson failed " + e);
        }
        return null;
    }

    public static class VipAuthDataEntity {
        public int code;
        public String sign;
        public String stime;
        public List<AuthInfo> authinfo;

        public static class AuthInfo {
            public String key; // right name, e.g. LEBO_USBJX
            public int limitTime; // minutes of use the right grants
        }
    }
}
