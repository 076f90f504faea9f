/*
 * Parses a content-authorization reply into a status and an optional data block holding the allow
 * flag, a reason and a loop count. requestId and isAllowCast are not read from the JSON; the
 * control fills them in afterwards.
 */
package com.hpplay.sdk.sink.control.bean;

import com.hpplay.common.log.LeLog;

import org.json.JSONObject;

public class HpplayCastAuthResultBean {
    private static final String TAG = "HpplayCastAuthResultBean";
    public int status;
    public DataEntity data;

    public String requestId;  //投屏请求id，用于匹配server返回接口是否同一次请求
    public boolean isAllowCast;//server投屏授权结果

    /**
     * data stays null when the reply has no "data" object. Inside data, optBoolean gives false for
     * a missing "allowcast", which overrides the field's true default: {"status":200,"data":{}}
     * yields allowcast false. A failed parse is logged and returns a bean with status 0.
     */
    public static HpplayCastAuthResultBean parseJson(String json) {
        HpplayCastAuthResultBean hpplayCastAuthResultBean = new HpplayCastAuthResultBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            hpplayCastAuthResultBean.status = jsonObject.optInt("status");
            JSONObject subObject = jsonObject.optJSONObject("data");
            if (subObject != null) {
                hpplayCastAuthResultBean.data = new DataEntity();
                hpplayCastAuthResultBean.data.allowcast = subObject.optBoolean("allowcast");
                hpplayCastAuthResultBean.data.reason = subObject.optString("reason");
                hpplayCastAuthResultBean.data.loop = subObject.optInt("loop");
            }
        } catch (Exception e) {
            LeLog.w(TAG, "parseJson,exception " + e);
        }
        return hpplayCastAuthResultBean;
    }

    public static class DataEntity {
        public boolean allowcast = true;
        public String reason;
        public int loop;
    }
}
