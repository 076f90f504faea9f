/*
 * Represents a member record kept in the local cache: the base identity fields plus a primary key,
 * update time and list type. It converts both ways to the api package's PreemptInfo and to JSON,
 * so a record can be stored as JSON and read back with fromJson. Equality and hashing cover the
 * same eight fields that toJson writes.
 */
package com.hpplay.sdk.sink.preempt.bean;

import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * 本地缓存的成员信息
 */
public class CachedPreemptBean extends PreemptBean {

    public String key;//主键
    public long updateTime;
    /**
     * Not handled by either copy method, toJson, fromJson, equals or hashCode, so it is lost on
     * every conversion and never affects equality.
     */
    public boolean isFirstLocalMirror = false;
    public int listType = 3;//本地自定义列表类型

    public CachedPreemptBean() {
    }

    /**
     * Overwrites only the five base fields and leaves key, updateTime and listType untouched, so a
     * cached record can take fresh identity data while keeping its cache metadata. Null input does
     * nothing.
     */
    public void copy(PreemptBean newUserBean) {
        if (newUserBean == null) {
            return;
        }
        this.mac = newUserBean.mac;
        this.ip = newUserBean.ip;
        this.uids = newUserBean.uids;
        this.netType = newUserBean.netType;
        this.name = newUserBean.name;
    }

    /**
     * Builds a PreemptInfo carrying all eight persisted fields.
     */
    public PreemptInfo copy() {
        PreemptInfo preemptInfo = new PreemptInfo();
        preemptInfo.key = this.key;
        preemptInfo.updateTime = this.updateTime;
        preemptInfo.listType = this.listType;
        preemptInfo.mac = this.mac;
        preemptInfo.ip = this.ip;
        preemptInfo.uids = this.uids;
        preemptInfo.netType = this.netType;
        preemptInfo.name = this.name;
        return preemptInfo;
    }

    /**
     * Inverse of copy(): builds a new record from every persisted field. preemptInfo is
     * dereferenced without a check, so it must be non-null.
     */
    public static CachedPreemptBean get(PreemptInfo preemptInfo) {
        CachedPreemptBean cachedPreemptBean = new CachedPreemptBean();
        cachedPreemptBean.key = preemptInfo.key;
        cachedPreemptBean.updateTime = preemptInfo.updateTime;
        cachedPreemptBean.listType = preemptInfo.listType;
        cachedPreemptBean.mac = preemptInfo.mac;
        cachedPreemptBean.ip = preemptInfo.ip;
        cachedPreemptBean.uids = preemptInfo.uids;
        cachedPreemptBean.netType = preemptInfo.netType;
        cachedPreemptBean.name = preemptInfo.name;
        return cachedPreemptBean;
    }

    /**
     * Numbers go in as JSON numbers, and fromJson reads them back through optString as their text
     * form, so the round trip holds. A null string field is left out of the object and comes back
     * as an empty string.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("updateTime", updateTime);
            jsonObject.put("listType", listType);
            jsonObject.put("mac", mac);
            jsonObject.put("ip", ip);
            jsonObject.put("uids", uids);
            jsonObject.put("netType", netType);
            jsonObject.put("name", name);
        } catch (Exception e) {
            SinkLog.w("CachedPreemptBean", e);
        }
        return jsonObject;
    }

    /**
     * Every numeric key must be present and numeric. optString gives an empty string for a missing
     * key, parseLong or parseInt then throws, and the whole result becomes null rather than partly
     * filled. Missing string keys simply read as empty.
     */
    public static CachedPreemptBean fromJson(String jsonStr) {
        CachedPreemptBean cachedPreemptBean = null;
        try {
            cachedPreemptBean = new CachedPreemptBean();
            JSONObject jsonObject = new JSONObject(jsonStr);
            cachedPreemptBean.key = jsonObject.optString("key");
            cachedPreemptBean.updateTime = Long.parseLong(jsonObject.optString("updateTime"));
            cachedPreemptBean.listType = Integer.parseInt(jsonObject.optString("listType"));
            cachedPreemptBean.mac = jsonObject.optString("mac");
            cachedPreemptBean.ip = jsonObject.optString("ip");
            cachedPreemptBean.uids = jsonObject.optString("uids");
            cachedPreemptBean.netType = Integer.parseInt(jsonObject.optString("netType"));
            cachedPreemptBean.name = jsonObject.optString("name");
        } catch (Exception e) {
            SinkLog.w("CachedPreemptBean", e);
            cachedPreemptBean = null;
        }
        return cachedPreemptBean;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CachedPreemptBean that = (CachedPreemptBean) o;

        return updateTime == that.updateTime
                && listType == that.listType
                && netType == that.netType
                && equals(key, that.key)
                && equals(uids, that.uids)
                && equals(mac, that.mac)
                && equals(ip, that.ip)
                && equals(name, that.name);

    }

    /**
     * Null-tolerant comparison: two nulls are equal, and null never equals a non-null value.
     */
    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the fields that equals compares, with null strings
        // adding 0. updateTime is folded to an int by XOR of its high and low halves, e.g. 1L<<32
        // gives 1.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + (uids != null ? uids.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + netType;
        result = 31 * result + listType;
        return result;
    }

    @Override
    public String toString() {
        return "CachedPreemptBean{" +
                "key='" + key + '\'' +
                ", updateTime=" + updateTime +
                ", listType=" + listType +
                ", uids='" + uids + '\'' +
                ", mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", netType=" + netType +
                '}';
    }
}
