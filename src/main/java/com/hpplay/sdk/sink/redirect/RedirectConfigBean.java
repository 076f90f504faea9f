/*
 * Parses a JSON redirect configuration into a list of rules, each naming the URL fragments that
 * identify a cast video and the app package and minimum version that can play it instead.
 * RedirectManager stores the parsed result and walks configList in order when a URL cast arrives.
 */
package com.hpplay.sdk.sink.redirect;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跳转到其他app的配置
 */
public class RedirectConfigBean {
    /**
     * One redirect rule: a URL matches it when it contains any domainList item and, if flagList is
     * set, also any flagList item.
     */
    public static class ConfigBean {
        public long versionCode;//app的版本号
        public List<String> flagList;//可以过滤的字段,是投放链接中的一部分字段内容
        public List<String> domainList;//主要是应用的域名，可匹配apk信息
        public int appFlagID;//用来标识跳转的应用
        public String appPackage;//目标apk的包名
    }
    private static final String TAG = "RedirectConfigBean";
    /**
     * Null when the JSON has no "configList" array or an empty one, which makes every match check
     * fail.
     */
    public List<ConfigBean> configList;

    /**
     * 解析跳转配置
     */
    public static RedirectConfigBean parseJson(String value){
        // Only empty input returns null; any other input yields a bean, whose configList may be
        // null or only partly filled.
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG,"parseJson,value is invalid 1");
            return null;
        }
        RedirectConfigBean configBean = new RedirectConfigBean();
        try {
            JSONObject jsonObject = new JSONObject(value);
            JSONArray list = jsonObject.optJSONArray("configList");
            if (list != null && list.length() != 0) {
                configBean.configList = new ArrayList<>();
                int count = list.length();
                for (int i = 0; i < count; i++) {
                    ConfigBean b = new ConfigBean();
                    JSONObject obj = list.getJSONObject(i);
                    // getJSONArray throws when "domainList" is absent, and the catch below then
                    // ends parsing, keeping only the entries added before it.
                    JSONArray jsonArray = obj.getJSONArray("domainList");
                    // An entry with an empty domain array is dropped, since it could never match.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        continue;
                    }
                    int len = jsonArray.length();
                    b.domainList = new ArrayList<>();
                    for (int j = 0; j < len; j++) {
                        String domain = jsonArray.optString(j);
                        b.domainList.add(domain);
                    }
                    JSONArray array = obj.optJSONArray("flagList");
                    // An absent or empty flag array leaves flagList null, which the
                    // matcher treats as "domain match is enough".
                    if (array != null && array.length() > 0) {
                        b.flagList = new ArrayList<>();
                        int l = array.length();
                        for (int k = 0; k < l; k++) {
                            String domain = array.optString(k);
                            b.flagList.add(domain);
                        }
                    }
                    b.appFlagID = obj.optInt("appFlagID");
                    b.appPackage = obj.optString("appPackage");
                    // Read with optInt, so a missing value becomes 0 and the minimum-version check
                    // in RedirectManager accepts any non-negative installed version.
                    b.versionCode = obj.optInt("versionCode");
                    configBean.configList.add(b);
                }
            } else {
                SinkLog.i(TAG,"parseJson,value is invalid 2");

            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return configBean;
    }
}
