/*
 * Plain data holder for a plugin list response: a status code, a list of disabled plugin id and
 * version pairs, and a list of plugin entries carrying channel, group, auto flag, download URL and
 * md5.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

public class PluginInfoBean {

    public int status;
    public DataBean data;

    public static class DataBean {
        public List<DisabledListBean> disabledList;
        public List<PluginInfoListBean> pluginInfoList;

        public static class DisabledListBean {
            public String pluginId;
            public String pluginVersion;

        }

        public static class PluginInfoListBean {
            public String pluginId;
            public String channelId;
            public String pluginGroupId;
            public int isAuto;
            /**
             * Here pluginVersion is an int, while DisabledListBean stores it as a String, so
             * matching entries across the two lists needs a conversion.
             */
            public int pluginVersion;
            public String downUrl;
            public String md5;
        }
    }
}
