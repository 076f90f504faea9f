/*
 * Keeps two persistent user caches for preemption, one for cloud and one for local connections.
 * Each is an in-memory list of CachedPreemptBean mirrored by a private SharedPreferences file that
 * maps a generated key to the bean's JSON. The single instance loads both files on creation and
 * sorts each list newest first. Incoming users are matched against the list for their netType, by
 * valid mac first and uid second. A match is merged and rewritten; otherwise a new bean gets a
 * fresh key and timestamp and is stored, with each write going to the list and the file and
 * committed synchronously.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PreemptSaver {

    public static final int LIST_TYPE_WHITE = 1;
    public static final int LIST_TYPE_BLACK = 2;
    public static final int LIST_TYPE_HISTORY = 3;
    public static final int LIST_TYPE_NEW = 100;

    private final String TAG = "PT_PreemptSaver";

    private final String FILE_NAME_NET = "netuserfile";
    private final String FILE_NAME_LOCAL = "localuserfile";

    private Context mContext;
    private SharedPreferences mCloudPreferences;
    private SharedPreferences mLocalPreferences;

    /**
     * In-memory mirrors of the two preference files. cacheCloudBean, cacheLocalBean and
     * deleteUserBean keep them in step with the files, and getUserList hands out these same list
     * objects, so callers see later changes.
     */
    private List<CachedPreemptBean> mCloudUserList = new ArrayList<>();
    private List<CachedPreemptBean> mLocalUserList = new ArrayList<>();

    private static PreemptSaver instance;

    /**
     * Reads both preference files right away, so the first getInstance call does that loading on
     * the calling thread.
     */
    private PreemptSaver(Context context) {
        mContext = context;
        mCloudPreferences = context.getSharedPreferences(FILE_NAME_NET, Context.MODE_PRIVATE);
        mLocalPreferences = context.getSharedPreferences(FILE_NAME_LOCAL, Context.MODE_PRIVATE);
        readCache();
    }


    /**
     * Synchronized lazy singleton. Only the first call's context is used; later calls ignore their
     * argument and return the existing instance.
     */
    public static synchronized PreemptSaver getInstance(Context context) {
        if (instance == null) {
            instance = new PreemptSaver(context);
        }
        return instance;
    }


    /**
     * Id kinds for the private list search; findUserBean passes ID_TYPE_MAC or ID_TYPE_UID.
     */
    private final int ID_TYPE_HID = 1;
    private final int ID_TYPE_MAC = 2;
    private final int ID_TYPE_IDFA = 3;
    private final int ID_TYPE_UID = 4;

    /**
     * Sorting puts each list newest first by updateTime, so the first-match search in findUserBean
     * prefers the most recently updated bean when several match. Beans added later are appended at
     * the end and not re-sorted.
     */
    private void readCache() {
        readPreferences(mCloudPreferences, Constants.PREEMPT_CLOUD, mCloudUserList);
        readPreferences(mLocalPreferences, Constants.PREEMPT_LOCAL, mLocalUserList);

        NewestFirstComparator mc = new NewestFirstComparator();
        Collections.sort(mCloudUserList, mc);

        NewestFirstComparator mc2 = new NewestFirstComparator();
        Collections.sort(mLocalUserList, mc2);
    }


    /**
     * Returns the live list for PREEMPT_CLOUD or PREEMPT_LOCAL, not a copy, or null for any other
     * netType.
     */
    public List<CachedPreemptBean> getUserList(int netType) {
        List<CachedPreemptBean> userList = null;
        switch (netType) {
            case Constants.PREEMPT_CLOUD:
                userList = mCloudUserList;
                break;
            case Constants.PREEMPT_LOCAL:
                userList = mLocalUserList;
                break;
        }
        return userList;
    }

    /**
     * Rebuilds a bean from each entry of a preference file and appends it to userBeanList. Entries
     * with a null or empty key, a null value, or JSON that fromJson turns into null are skipped,
     * so one bad entry does not stop the rest from loading.
     */
    private void readPreferences(SharedPreferences preferences, int netType, List<CachedPreemptBean> userBeanList) {
        String key = null;
        String userInfo = null;
        Map<String, ?> userMap = preferences.getAll();

        // A missing or empty file leaves the list untouched.
        if (userMap == null || userMap.size() <= 0) {
            return;
        }

        SinkLog.i(TAG, "readPreferences size: " + userMap.size());

        Iterator iterator = userMap.keySet().iterator();
        while (iterator.hasNext()) {
            Object keyObj = iterator.next();
            if (keyObj == null) {
                continue;
            }

            key = keyObj.toString();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            Object valueObj = userMap.get(key);
            if (valueObj == null) {
                continue;
            }

            userInfo = valueObj.toString();
            CachedPreemptBean userBean = CachedPreemptBean.fromJson(userInfo);
            if (userBean != null) {
                userBeanList.add(userBean);
            }
        }
    }


    /**
     * Adds or merges a user from an API PreemptInfo. Returns false only when the input is null,
     * mac is empty, or listType or netType is 0; it returns true both for a new entry and for a
     * merge into an existing one.
     */
    public boolean addNewPreemptInfo(PreemptInfo preemptInfo) {
        if (preemptInfo == null ||
                TextUtils.isEmpty(preemptInfo.mac) ||
                preemptInfo.listType == 0 ||
                preemptInfo.netType == 0) {
            SinkLog.w(TAG, "addNewPreemptInfo ignore,invalid preemptInfo");
            return false;
        }

        // Here a non-empty mac is enough, unlike the InputPreemptBean path, which requires a valid
        // mac or uids. A bean whose mac fails Utils.isValidMac is still stored, but findUserBean
        // can then match it only by uid.
        CachedPreemptBean cachedPreemptBean = CachedPreemptBean.get(preemptInfo);
        CachedPreemptBean targetUserBean = findUserBean(cachedPreemptBean);
        if (targetUserBean == null) {
            SinkLog.i(TAG, "addNewPreemptInfo new user info");
            addNewUserBean(cachedPreemptBean);
        } else {
            SinkLog.i(TAG, "addNewPreemptInfo already has this user info,update it");

            updateUserBean(targetUserBean, cachedPreemptBean);
        }
        return true;
    }

    /**
     * Looks up the connecting user, then either stores it as a new bean or merges it into the
     * match. The return value is the bean found before the call, so it is null for a first-time
     * user even though a new bean was stored.
     */
    public CachedPreemptBean getCachedUserBean(InputPreemptBean newUserBean) {
        if (newUserBean == null) {
            return null;
        }

        CachedPreemptBean targetUserBean = findUserBean(newUserBean);
        if (targetUserBean == null) {
            SinkLog.i(TAG, "updateUserBean new user info");

            addNewInputPreemptBean(newUserBean);
        } else {
            SinkLog.i(TAG, "updateUserBean already has this user info,update it");

            updateUserBean(targetUserBean, newUserBean);
        }
        return targetUserBean;
    }

    /**
     * A new cache entry needs at least one usable id: a mac that passes Utils.isValidMac or a
     * non-empty uid string. Otherwise nothing is stored.
     */
    private void addNewInputPreemptBean(InputPreemptBean newUserBean) {
        if (newUserBean != null && (Utils.isValidMac(newUserBean.mac) || !TextUtils.isEmpty(newUserBean.getUids()))) {
            CachedPreemptBean targetUserBean = new CachedPreemptBean();
            targetUserBean.copy(newUserBean);

            addNewUserBean(targetUserBean);
        } else {
            SinkLog.w(TAG, "addNewInputPreemptBean ignore,bean has no valid id");
        }
    }

    /**
     * Each new bean gets a key from createKey and the current time. A netType other than cloud or
     * local falls through the switch, so the bean is stored neither in a list nor in a file.
     */
    private void addNewUserBean(CachedPreemptBean targetUserBean) {
        String key = createKey(targetUserBean.netType);
        targetUserBean.key = key;
        targetUserBean.updateTime = System.currentTimeMillis();

        switch (targetUserBean.netType) {
            case Constants.PREEMPT_CLOUD:
                cacheCloudBean(targetUserBean);
                break;
            case Constants.PREEMPT_LOCAL:
                cacheLocalBean(targetUserBean);
                break;
        }
    }

    /**
     * Merge rules: netType is overwritten, and listType is overwritten only for CachedPreemptBean
     * input. Mac and name are filled only when the cached value is missing, non-empty uids are
     * passed to addUid, and updateTime is refreshed before the bean is written back.
     */
    private <T extends PreemptBean> void updateUserBean(CachedPreemptBean targetBean, T newUserBean) {
        if (targetBean == null || newUserBean == null) {
            SinkLog.i(TAG, "updateUserBean invalid targetBean:" + targetBean + "  newUserBean: " + newUserBean);
            return;
        }

        targetBean.netType = newUserBean.netType;

        if (newUserBean instanceof CachedPreemptBean) {
            targetBean.listType = ((CachedPreemptBean) newUserBean).listType;
            SinkLog.i(TAG, "updateUserBean listType");
        }

        // This merge never replaces a cached mac that is already valid, so the user keeps the mac
        // it was first stored with.
        if (!Utils.isValidMac(targetBean.mac) && Utils.isValidMac(newUserBean.mac)) {
            targetBean.mac = newUserBean.mac;
            SinkLog.i(TAG, "updateUserBean mac");
        }

        if (TextUtils.isEmpty(targetBean.name) && !TextUtils.isEmpty(newUserBean.name)) {
            targetBean.name = newUserBean.name;
        }

        if (!TextUtils.isEmpty(newUserBean.getUids())) {
            targetBean.addUid(newUserBean.getUids());
        }

        targetBean.updateTime = System.currentTimeMillis();

        // findUserBean searched the list for this same netType, so the bean is rewritten into the
        // store it came from.
        switch (newUserBean.netType) {
            case Constants.PREEMPT_CLOUD:
                cacheCloudBean(targetBean);
                break;
            case Constants.PREEMPT_LOCAL:
                cacheLocalBean(targetBean);
                break;
        }
    }


    /**
     * Changes the list type of the cached bean that matches the input; nothing happens when there
     * is no match.
     */
    public void updateListType(InputPreemptBean newUserBean, int targetListType) {
        CachedPreemptBean targetUserBean = findUserBean(newUserBean);
        if (targetUserBean == null) {
            SinkLog.w(TAG, "updateListType ignore,can not find cached user bean");
            return;
        }
        SinkLog.i(TAG, "updateListType input type " + newUserBean.netType + " target type " + targetUserBean.netType);


        updateListType(targetUserBean, targetListType);
    }

    /**
     * Sets listType and persists the bean to the store named by its own netType. An unknown
     * netType changes the object in memory but writes nothing.
     */
    public void updateListType(CachedPreemptBean targetUserBean, int targetListType) {
        if (targetUserBean == null) {
            SinkLog.w(TAG, "updateListType ignore, invalid input");
            return;
        }

        SinkLog.w(TAG, "updateListType net type " + targetUserBean.netType);
        targetUserBean.listType = targetListType;

        switch (targetUserBean.netType) {
            case Constants.PREEMPT_LOCAL:
                cacheLocalBean(targetUserBean);
                break;
            case Constants.PREEMPT_CLOUD:
                cacheCloudBean(targetUserBean);
                break;
            default:
                SinkLog.w(TAG, "updateListType ignore, invalid cached net type");
        }
    }


    /**
     * Removes a bean from both memory and file, but only if its key exists in the preferences for
     * its netType. A bean with an empty key, or one never persisted, is left alone.
     */
    public void deleteUserBean(CachedPreemptBean targetUserBean) {
        if (targetUserBean == null) {
            SinkLog.i(TAG, "deleteUserBean invalid input");
            return;
        }

        if (TextUtils.isEmpty(targetUserBean.key)) {
            SinkLog.i(TAG, "deleteUserBean empty key");
            return;
        }

        switch (targetUserBean.netType) {
            case Constants.PREEMPT_CLOUD:
                if (!mCloudPreferences.contains(targetUserBean.key)) {
                    SinkLog.i(TAG, "deleteUserBean PREEMPT_CLOUD invalid key");
                    break;
                }
                mCloudUserList.remove(targetUserBean);
                mCloudPreferences.edit().remove(targetUserBean.key).commit();
                break;
            case Constants.PREEMPT_LOCAL:
                if (!mLocalPreferences.contains(targetUserBean.key)) {
                    SinkLog.i(TAG, "deleteUserBean PREEMPT_LOCAL invalid key ");
                    break;
                }
                mLocalUserList.remove(targetUserBean);
                mLocalPreferences.edit().remove(targetUserBean.key).commit();
                break;
            default:
                SinkLog.i(TAG, "deleteUserBean invalid net type " + targetUserBean);
                break;
        }
    }


    /**
     * 查询缓存中是否含有传入的用户，先按 mac 匹配，再按 uid 匹配
     */
    public <T extends PreemptBean> CachedPreemptBean findUserBean(T newUserBean) {
        // The list is chosen by the input's netType, so a user is never matched across cloud and
        // local; any other netType returns null.
        List<CachedPreemptBean> userList;
        switch (newUserBean.netType) {
            case Constants.PREEMPT_CLOUD:
                userList = this.mCloudUserList;
                break;
            case Constants.PREEMPT_LOCAL:
                userList = this.mLocalUserList;
                break;
            default:
                SinkLog.w(TAG, "findUserBean wrong user type, never should be here");
                return null;
        }

        CachedPreemptBean targetUserBean = null;

        // A mac match needs both macs valid and equal. It wins over a uid match even if the uid
        // would point to a different bean.
        if (Utils.isValidMac(newUserBean.mac)) {
            targetUserBean = findUserBean(userList, newUserBean.mac, ID_TYPE_MAC);
            if (targetUserBean != null) {
                SinkLog.i(TAG, "findUserBean by mac");
                return targetUserBean;
            }
        }

        // The input's whole uid string is passed to each cached bean's containsUid, and the first
        // bean in list order that accepts it is returned.
        if (!TextUtils.isEmpty(newUserBean.getUids())) {
            targetUserBean = findUserBean(userList, newUserBean.getUids(), ID_TYPE_UID);
            if (targetUserBean != null) {
                SinkLog.i(TAG, "findUserBean by uid " + newUserBean.getUids() + "/" + targetUserBean.getUids());
            }
        }

        return targetUserBean;
    }

    /**
     * Linear scan that returns the first match in list order; an unknown idType matches nothing.
     */
    private CachedPreemptBean findUserBean(List<CachedPreemptBean> userList, String id, int idType) {
        if (userList == null || userList.size() == 0) {
            return null;
        }

        for (CachedPreemptBean bean : userList) {
            switch (idType) {
                case ID_TYPE_MAC:
                    if (Utils.isValidMac(bean.mac) && TextUtils.equals(id, bean.mac)) {
                        return bean;
                    }
                    break;
                case ID_TYPE_UID:
                    if (bean.containsUid(id)) {
                        return bean;
                    }
            }
        }
        return null;
    }


    /**
     * Synchronized on the instance, as is cacheCloudBean, so writes made through these two methods
     * run one at a time.
     */
    private synchronized void cacheLocalBean(CachedPreemptBean targetBean) {
        if (targetBean == null || TextUtils.isEmpty(targetBean.key)) {
            SinkLog.w(TAG, "cacheLocalBean invalid input");
            return;
        }

        // The ip is blanked before serializing, so it is never persisted. This also clears it on
        // the in-memory object the caller holds.
        targetBean.ip = "";

        // If the list does not already contain this bean, any entry with the same key is replaced
        // by it; when no key matches, the bean is appended. The loop breaks right after changing
        // the list, so iteration does not continue over it.
        if (!mLocalUserList.contains(targetBean)) {
            boolean targetExsit = false;
            for (CachedPreemptBean cachedPreemptBean : mLocalUserList) {
                if (cachedPreemptBean == null || targetBean == null) {
                    continue;
                }
                try {
                    if (cachedPreemptBean.key == null || targetBean.key == null) {
                        continue;
                    }
                    if (cachedPreemptBean.key.equals(targetBean.key)) {
                        targetExsit = true;
                        mLocalUserList.remove(cachedPreemptBean);//remove in list
                        mLocalUserList.add(targetBean);
                        break;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }

            if (!targetExsit) {
                mLocalUserList.add(targetBean);
            }
        }

        // commit() writes synchronously under the bean's own key, so an update overwrites the
        // earlier JSON for that user.
        mLocalPreferences.edit().putString(targetBean.key, targetBean.toJson().toString()).commit();
    }

    /**
     * Same steps as cacheLocalBean, applied to the cloud list and file.
     */
    private synchronized void cacheCloudBean(CachedPreemptBean targetBean) {
        if (targetBean == null || TextUtils.isEmpty(targetBean.key)) {
            SinkLog.w(TAG, "cacheCloudBean invalid input");
            return;
        }

        targetBean.ip = "";

        if (!mCloudUserList.contains(targetBean)) {
            boolean targetExsit = false;
            for (CachedPreemptBean cachedPreemptBean : mCloudUserList) {
                if (cachedPreemptBean == null || targetBean == null) {
                    continue;
                }
                try {
                    if (cachedPreemptBean.key == null || targetBean.key == null) {
                        continue;
                    }
                    if (cachedPreemptBean.key.equals(targetBean.key)) {
                        targetExsit = true;
                        mCloudUserList.remove(cachedPreemptBean);
                        mCloudUserList.add(targetBean);
                        break;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }

            if (!targetExsit) {
                mCloudUserList.add(targetBean);
            }
        }
        mCloudPreferences.edit().putString(targetBean.key, targetBean.toJson().toString()).commit();
    }


    /**
     * Key format is millis-netType-random, with random in 0..999999 and no zero padding. For
     * example, netType 1 and Math.random() 0.0042 give a key ending in "-1-4200".
     */
    private String createKey(int netType) {
        String time = System.currentTimeMillis() + "";
        String random = (int) (Math.random() * 1000000) + "";
        return time + "-" + netType + "-" + random;
    }


    /**
     * Orders by updateTime descending. Equal times compare as 0.
     */
    class NewestFirstComparator implements Comparator {
        public int compare(Object o, Object o2) {
            CachedPreemptBean e = (CachedPreemptBean) o;
            CachedPreemptBean e2 = (CachedPreemptBean) o2;
            return e.updateTime < e2.updateTime ? 1 : (e.updateTime == e2.updateTime ? 0 : -1);
        }
    }


}
