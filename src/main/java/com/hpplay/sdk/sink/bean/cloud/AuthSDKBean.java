package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the SDK auth request. Filled by JsonWrapper.json2AuthSDKBean; the nested sections are
 * written back to JSON with toJson so they can be cached and parsed again.
 */
public class AuthSDKBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public String uid;
        public String hid;
        public String reg_time;
        public String token;
        public String tid;
        public String tip;
        public String msg;
        public int token_time; // hours the token stays valid
        public int expire_time; // hours the QR code stays valid
        public int scan_time;
        public long server_time;
        public ServListEntity serv_list;
        // JSON key "switch", a Java keyword
        public SwitchEntity switchX;
        public DlnaConfigEntity dconf;

        public static class ServListEntity {
            public int ver;
            public List<UrlListEntity> url_list;

            /**
             * Same layout json2AuthSDKBeanServListEntity reads back. A null url_list is left out.
             */
            public JSONObject toJson() {
                JSONObject json = new JSONObject();
                try {
                    json.put("ver", ver);
                    if (url_list != null) {
                        JSONArray array = new JSONArray();
                        for (UrlListEntity entity : url_list) {
                            if (entity != null) {
                                JSONObject item = new JSONObject();
                                item.put("name", entity.name);
                                item.put("url", entity.url);
                                array.put(item);
                            }
                        }
                        json.put("url_list", array);
                    }
                } catch (Exception e) {
                    SinkLog.w("ServListEntity", e);
                }
                return json;
            }

            public static class UrlListEntity {
                public String name;
                public String url;
            }
        }

        public static class SwitchEntity {
            public String sw_list; // encoded switch list
            public int ver;

            public JSONObject toJson() {
                return JsonWrapper.commonBean2Json(this);
            }
        }

        /**
         * DLNA description overrides: company (cmp, cmp_url) and device (dv, dv_url, dv_dec).
         */
        public static class DlnaConfigEntity {
            public int ver;
            public String dv;
            public String dv_url;
            public String dv_dec;
            public String cmp_url;
            public String cmp;

            public JSONObject toJson() {
                return JsonWrapper.commonBean2Json(this);
            }
        }
    }
}
