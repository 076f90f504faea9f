/*
 * Plain holder of the sender's identity and cast details, filled by the caller and read when the
 * temporary rights request is built.
 */
package com.hpplay.sdk.sink.rights.bean;

/**
 * Sender data for a temporary rights request (SourceTempAuthSDK).
 */
public class TemAuthBean {
    public String sourceUid;
    public String sourceUuId;
    public String sourceTid;
    public String sourceSessionId;
    public String sourceAppId;
    public String sourceDeviceName;
    public String hid;
    public String mac;
    public String idfa;
    public String ip;
    public int castType;
    public int protocol;
}
