package com.hpplay.sdk.sink.bean.cloud;

/**
 * Cast control reply, filled by JsonWrapper.json2CastControlBean.
 */
public class CastControlBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
    }
}
