package com.hpplay.sdk.sink.pass.bean;

/**
 * Staff message (manifest type 7) from a near conference sender, kept per source ip together with
 * the header's cuid and session id and the time it arrived.
 */
public class StaffBean extends BaseBean {
    public String cuid;
    public String sessionID;
    public String sourceIp;
    public long timestamp;
}
