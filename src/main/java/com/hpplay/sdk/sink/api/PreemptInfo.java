/*
 * A plain holder whose public fields are set by its users; toString prints every field in declared
 * order, so a null string shows as 'null'.
 */
package com.hpplay.sdk.sink.api;

/**
 * A sender entry of the preempt (allow / block) lists.
 */
public class PreemptInfo {
    public String key;
    public long updateTime;
    public int listType;
    /**
     * ";"-joined user ids.
     */
    public String uids;
    public String mac;
    public String ip;
    public String name;
    public int netType;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are bare, so key "a" with
        // listType 1 gives key='a', listType=1.
        return "PreemptInfo{" +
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
