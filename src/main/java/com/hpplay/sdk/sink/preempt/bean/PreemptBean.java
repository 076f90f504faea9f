/*
 * Base identity record shared by the cached and source-side beans. It keeps user ids as one
 * semicolon-joined string, with helpers to add and look up single ids.
 */
package com.hpplay.sdk.sink.preempt.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 成员信息基类
 */
public class PreemptBean {
    private final String TAG = "PreemptBean";
    private final String SPLIT = ";";

    public String uids;//用户id
    public String mac;//mac地址
    public String ip;//ip地址
    public String name;//设备名称
    public int netType;

    /**
     * 获取所有uids，";"拼接
     */
    public String getUids() {
        return uids;
    }

    /**
     * 添加uid
     */
    public void addUid(String appendUid) {
        // Checks run in order: empty or semicolon-containing ids are refused, the first id becomes
        // the whole string, and duplicates are skipped. Example: with uids "a", addUid("b") gives
        // "a;b", and a later addUid("a") leaves it unchanged.
        if (TextUtils.isEmpty(appendUid)) {
            SinkLog.i(TAG, "addUid ignore, empty uid");
            return;
        }
        if (appendUid.contains(SPLIT)) {
            SinkLog.i(TAG, "addUid ignore, uid contains split");
            return;
        }
        if (TextUtils.isEmpty(uids)) {
            uids = appendUid;
            SinkLog.i(TAG, "addUid empty uids");
            return;
        }
        if (containsUid(appendUid)) {
            SinkLog.i(TAG, "addUid ignore, uids already contain this uid");
            return;
        }
        uids += SPLIT + appendUid;
        SinkLog.i(TAG, "addUid append uid: " + appendUid);
    }

    /**
     * 是否包含uidStr
     */
    public boolean containsUid(String uidStr) {
        // Matches whole ids only, so uids "ab;c" contains "c" but not "a".
        if (TextUtils.isEmpty(uids) || TextUtils.isEmpty(uidStr)) {
            SinkLog.i(TAG, "containsUid empty uids: " + uids + " or uid: " + uidStr);
            return false;
        }
        String[] split = uids.split(SPLIT);
        for (String uid : split) {
            if (TextUtils.equals(uidStr, uid)) {
                return true;
            }
        }
        return false;
    }

}
