package com.hpplay.sdk.sink.bean.cloud;

/**
 * IM address lookup reply, filled by JsonWrapper.json2IMDNSBean.
 */
public class IMDNSBean {
    public int status;
    public DataBean data;

    public static class DataBean {
        public String server;
    }
}
