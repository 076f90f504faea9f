package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

/**
 * Watermark (logo) config, filled by JsonWrapper.json2WatermarkBean.
 */
public class WaterMarkBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public List<MarkBean> makes;

        public static class MarkBean {
            public String markNumber; // e.g. LBSY_TVSDK_VIDEO
            public String name;
            public String logoUrl;
            // 2: hide after timeSpan seconds, 4: no logo
            public int showType;
            public int timeSpan;
        }
    }
}
