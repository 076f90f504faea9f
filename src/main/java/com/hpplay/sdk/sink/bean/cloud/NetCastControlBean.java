package com.hpplay.sdk.sink.bean.cloud;

/**
 * IM cast control: allowcast 0 rejects the current cast with reason.
 */
public class NetCastControlBean {
    public int allowcast;
    public String reason;
}
