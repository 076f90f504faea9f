package com.hpplay.sdk.sink.business.mediasource;

/**
 * Media source lookup reply for a play url, filled by JsonWrapper.json2MediaSourceBean.
 */
public class MediaSourceBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public String vname; // url-encoded name of the video source
    }
}
