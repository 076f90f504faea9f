package com.hpplay.sdk.sink.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video post-roll ad reply. code 0 is success; data.ad_list holds the ads in display order.
 */
public class PostADBean {
    private static final String TAG = "PostADBean";

    public int code = -1;
    public DataBean data;

    /**
     * Null when json is not a JSON object. A missing "data" leaves data null, a missing
     * "ad_list" leaves ad_list null.
     */
    public static PostADBean parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            PostADBean bean = new PostADBean();
            bean.code = root.optInt("code", -1);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                bean.data = new DataBean();
                JSONArray list = data.optJSONArray("ad_list");
                if (list != null) {
                    bean.data.ad_list = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            bean.data.ad_list.add(ADBean.parse(item));
                        }
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson failed " + e);
        }
        return null;
    }

    private static List<String> parseStrings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static class DataBean {
        public List<ADBean> ad_list;
    }

    public static class ADBean {
        public String src_url; // image
        // 0 no action, 1 open an app, 2 open h5_url
        public int skip_type;
        public String h5_url;
        public String btn_text;
        public int wm_sw; // 0 hides the "ad" label
        // how an app is opened, see the APP_OPEN_TYPE_* of VideoPostADController
        public int app_open_type;
        public String app_open;
        public String app_pkg;
        public String app_params; // JSON object of string extras
        public String app_ext; // JSON object, may carry "action"
        public int mtor_ua_sw; // 1: monitor requests carry the sender's user agent
        public List<String> show_st_mtors;
        public List<String> show_en_mtors;
        public List<String> click_mtors;
        public List<CustMtorBean> cust_mtors;

        // set locally once the matching monitor urls were hit
        public boolean isMonitorStart;
        public boolean isMonitorEnd;
        public boolean isMonitorClick;

        static ADBean parse(JSONObject json) {
            ADBean bean = new ADBean();
            bean.src_url = json.optString("src_url");
            bean.skip_type = json.optInt("skip_type");
            bean.h5_url = json.optString("h5_url");
            bean.btn_text = json.optString("btn_text");
            bean.wm_sw = json.optInt("wm_sw");
            bean.app_open_type = json.optInt("app_open_type");
            bean.app_open = json.optString("app_open");
            bean.app_pkg = json.optString("app_pkg");
            bean.app_params = json.optString("app_params");
            bean.app_ext = json.optString("app_ext");
            bean.mtor_ua_sw = json.optInt("mtor_ua_sw");
            bean.show_st_mtors = parseStrings(json.optJSONArray("show_st_mtors"));
            bean.show_en_mtors = parseStrings(json.optJSONArray("show_en_mtors"));
            bean.click_mtors = parseStrings(json.optJSONArray("click_mtors"));
            JSONArray cust = json.optJSONArray("cust_mtors");
            if (cust != null) {
                bean.cust_mtors = new ArrayList<>();
                for (int i = 0; i < cust.length(); i++) {
                    JSONObject item = cust.optJSONObject(i);
                    if (item != null) {
                        CustMtorBean mtor = new CustMtorBean();
                        mtor.mtor_type = item.optInt("mtor_type");
                        mtor.mtor_time = item.optInt("mtor_time");
                        mtor.mtors = parseStrings(item.optJSONArray("mtors"));
                        bean.cust_mtors.add(mtor);
                    }
                }
            }
            return bean;
        }

        /**
         * Custom monitor: with mtor_type 1, mtors are hit mtor_time seconds after the ad shows.
         */
        public static class CustMtorBean {
            public int mtor_type;
            public int mtor_time;
            public List<String> mtors;
            public boolean isMonitorCustom;
        }
    }
}
