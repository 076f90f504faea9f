package com.hpplay.sdk.sink.bean.cloud;

/**
 * IM request to upload the log: eid is the error id, et the error code.
 */
public class IMUploadLogBean {
    public String eid;
    public String et;
}
