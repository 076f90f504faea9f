package com.hpplay.sdk.sink.bean.cloud;

/**
 * Short link reply, filled by JsonWrapper.json2ShortUrlBean.
 */
public class ShortUrlBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public String shorturl;
    }
}
