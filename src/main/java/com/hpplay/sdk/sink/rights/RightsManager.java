/*
 * Keeps rights lists from auth responses in memory only. mVipInfoMap holds one list per uid,
 * filled both by the device's own rights response and by source temporary-auth responses.
 * mReceiveVipInfoMap holds only the latest own response. hasVipFeature searches every list, while
 * isReceiveContainFeature and getSinkSingleAuthInfo search only the latest own list. Feature keys
 * match case-insensitively.
 */
package com.hpplay.sdk.sink.rights;

import android.text.TextUtils;

import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightsManager {
    private static final String TAG = "RightsManager";
    private static RightsManager singleInstance = null;
    /**
     * Created lazily on the first setTotalVipInfo, so the readers below treat null as "no rights".
     */
    private Map<String, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo>> mVipInfoMap;
    // 权益接口返回的权益缓存
    private List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> mReceiveVipInfoMap;

    public static synchronized RightsManager getSingleInstance() {
        if (singleInstance == null) {
            singleInstance = new RightsManager();
        }
        return singleInstance;
    }

    private RightsManager() {
    }

    /**
     * A later call with the same key replaces the earlier list. An empty key is ignored. A null or
     * empty list may be stored, and hasVipFeature skips it.
     */
    public void setTotalVipInfo(String key, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipAuthInfo) {
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "setSdkVipAuthInfo, uid is empty");
            return;
        }
        if (mVipInfoMap == null) {
            mVipInfoMap = new HashMap<>();
        }
        mVipInfoMap.put(key, vipAuthInfo);
    }

    public void setReceiveVipInfo(String uid, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipAuthInfo) {
        // The latest list is replaced even when uid is empty. In that case mVipInfoMap is left
        // unchanged, because setTotalVipInfo ignores empty keys.
        mReceiveVipInfoMap = vipAuthInfo;
        // 权益接口返回信息同时设置到mVipInfoMap
        setTotalVipInfo(uid, vipAuthInfo);
    }

    /**
     * Only the map entry is removed. mReceiveVipInfoMap keeps its list, so isReceiveContainFeature
     * can still report features from it.
     */
    public void removeTemVipInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "removeTemVipInfo, uid is empty");
            return;
        }
        if (mVipInfoMap == null || !mVipInfoMap.containsKey(uid)) {
            SinkLog.i(TAG, "removeTemVipInfo, mVipInfoMap is empty");
            return;
        }
        mVipInfoMap.remove(uid);
    }

    public boolean hasVipFeature(String key) {
        boolean vip = false;
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "hasVipFeature,featureKey is invalid");
            return vip;
        }
        if (mVipInfoMap == null || mVipInfoMap.size() <= 0 || mVipInfoMap.values() == null) {
            return vip;
        }

        Collection<List<VipAuthResultBean.VipAuthDataEntity.AuthInfo>> values = mVipInfoMap.values();
        // The search stops at the first match in any uid's list. For example, key "abc" matches an
        // entry with key "ABC".
        for (List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> list : values) {
            if (list == null || list.size() <= 0) {
                continue;
            }
            for (VipAuthResultBean.VipAuthDataEntity.AuthInfo ele : list) {
                if (key.equalsIgnoreCase(ele.key)) {
                    vip = true;
                    return vip;
                }
            }
        }
        return vip;
    }

    public boolean isReceiveContainFeature(String key) {
        boolean vip = false;
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "isReceiveContainFeature,featureKey is invalid");
            return vip;
        }
        if (mReceiveVipInfoMap == null) {
            return vip;
        }
        for (VipAuthResultBean.VipAuthDataEntity.AuthInfo ele : mReceiveVipInfoMap) {
            if (key.equalsIgnoreCase(ele.key)) {
                vip = true;
                return vip;
            }
        }
        return vip;
    }

    /**
     * Returns the first entry in the latest own list whose key matches case-insensitively. It
     * returns null if there is no such entry or the list is null or empty.
     */
    public VipAuthResultBean.VipAuthDataEntity.AuthInfo getSinkSingleAuthInfo(String key) {
        if (mReceiveVipInfoMap == null || mReceiveVipInfoMap.size() <= 0) {
            return null;
        }

        for (VipAuthResultBean.VipAuthDataEntity.AuthInfo ele : mReceiveVipInfoMap) {
            if (key.equalsIgnoreCase(ele.key)) {
                return ele;
            }
        }
        return null;
    }
}
