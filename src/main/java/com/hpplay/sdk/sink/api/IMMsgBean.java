package com.hpplay.sdk.sink.api;

/**
 * An application-defined IM message from the cloud.
 */
public class IMMsgBean {
    public long opt;
    public String message;
}
