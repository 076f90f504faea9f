/*
 * Parses a business config response by hand with org.json into nested holder classes. Each nested
 * holder is created only when its key maps to a JSON object, so a missing section shows up as a
 * null field. Missing numbers inside a present section read as 0, and missing strings as empty
 * strings. The method returns null for empty input or any parse failure.
 */
package com.hpplay.sdk.sink.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class BusinessConfigBean {

    public int status;
    public Data data;

    /**
     * @param jsonString
     * @return
     */
    public static BusinessConfigBean formJson(String jsonString) {
        // A null or empty string returns null before any parsing.
        if (TextUtils.isEmpty(jsonString))
            return null;
        try {
            BusinessConfigBean bean = new BusinessConfigBean();
            JSONObject jo = new JSONObject(jsonString);
            // A missing status reads as 0, not as an error.
            bean.status = jo.optInt("status");
            JSONObject data = jo.optJSONObject("data");
            // Without a data object, the bean still returns with its status set and data null.
            if (data != null) {
                bean.data = new Data();
                JSONObject dlnatp = data.optJSONObject("dlnatp");
                if (dlnatp != null) {
                    bean.data.dlnatp = new Data.Dlnatp();
                    // optInt gives 0 when the key is missing, so a bean built here never keeps the
                    // field's initial value of -1.
                    bean.data.dlnatp.enable = dlnatp.optInt("enable");
                    // optString returns an empty string, not null, when the key is missing.
                    bean.data.dlnatp.url = dlnatp.optString("url");
                    bean.data.dlnatp.md5 = dlnatp.optString("md5");
                }
                JSONObject solib = data.optJSONObject("solib");
                if (solib != null) {
                    bean.data.solib = new Data.Solib();
                    bean.data.solib.md5 = solib.optString("md5");
                    bean.data.solib.url = solib.optString("url");
                }
                JSONObject data_devicesearch = data.optJSONObject("data_devicesearch");
                if (data_devicesearch != null) {
                    bean.data.data_devicesearch = new Data.DataDevicesearch();
                    bean.data.data_devicesearch.enable = data_devicesearch.optInt("enable");
                    bean.data.data_devicesearch.searchtime = data_devicesearch.optInt("searchtime");
                }
                JSONObject data_deviceconnect = data.optJSONObject("data_deviceconnect");
                if (data_deviceconnect != null) {
                    bean.data.data_deviceconnect = new Data.DataDeviceconnect();
                    bean.data.data_deviceconnect.enable = data_deviceconnect.optInt("enable");
                    bean.data.data_deviceconnect.collect_intervaltime = data_deviceconnect.optInt("collect_intervaltime");
                    bean.data.data_deviceconnect.upload_intervaltime = data_deviceconnect.optInt("upload_intervaltime");
                }
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w("BusinessConfigBean", e);
        }
        return null;
    }

    /**
     * Each section is optional and stays null unless formJson found a matching object.
     */
    public static class Data {

        public Dlnatp dlnatp;
        public Solib solib;
        public DataDevicesearch data_devicesearch;
        public DataDeviceconnect data_deviceconnect;

        public static class Dlnatp {

            //默认值初始化-1，方便Client知道是没有获取到配置界
            public int enable = -1;
            public String url;
            public String md5;

        }

        public static class Solib {
            public String md5;
            public String url;
        }

        public static class DataDevicesearch {

            public int enable;
            public int searchtime;
        }

        /**
         * Both interval values are plain integers copied as they are; no unit or range is checked.
         */
        public static class DataDeviceconnect {

            public int enable;
            public int collect_intervaltime;
            public int upload_intervaltime;

        }
    }
}
