/*
 * Holds the outcome of an auth check with the locally cached member record and the one sent by the
 * source side. It rebuilds all three from JSON by passing each nested object to
 * CachedPreemptBean.fromJson and InputPreemptBean.fromJson.
 */
package com.hpplay.sdk.sink.preempt.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * 鉴权结果存储类
 */
public class AuthResultBean {

    public int authResult;//鉴权返回码
    public CachedPreemptBean cachedPreemptBean;//本地缓存的成员身份信息
    public InputPreemptBean inputPreemptBean;//源端提供的身份信息

    @Override
    public String toString() {
        return "AuthResultBean{" +
                "authResult=" + authResult +
                ", cachedPreemptBean=" + cachedPreemptBean +
                ", inputPreemptBean=" + inputPreemptBean +
                '}';
    }

    /**
     * Fills the given bean in place instead of returning one. The nested parsers return null on
     * their own failures. Any exception here, such as from a missing nested object, is logged with
     * the raw string, and fields already assigned stay set.
     */
    public static void fromJson(String jsonStr, AuthResultBean bean) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            bean.authResult = jsonObject.optInt("authResult");
            JSONObject jcachedPreemptBean = jsonObject.optJSONObject("cachedPreemptBean");
            bean.cachedPreemptBean = CachedPreemptBean.fromJson(jcachedPreemptBean.toString());
            JSONObject jinputPreemptBean = jsonObject.optJSONObject("inputPreemptBean");
            bean.inputPreemptBean = InputPreemptBean.fromJson(jinputPreemptBean.toString());
        } catch (Exception e) {
            SinkLog.w("AuthResultBean", "json2AuthResultBean failed origin data: " + jsonStr);
        }
    }

}
