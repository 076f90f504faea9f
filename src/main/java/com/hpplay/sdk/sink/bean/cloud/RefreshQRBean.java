package com.hpplay.sdk.sink.bean.cloud;

/**
 * QR refresh reply, filled by JsonWrapper.json2RefreshQRBean.
 */
public class RefreshQRBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public int expire_time; // hours the QR code stays valid
        public long create_time;
    }
}
