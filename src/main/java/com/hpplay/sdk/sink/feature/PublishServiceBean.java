package com.hpplay.sdk.sink.feature;

/**
 * Device identity reported after the service info was uploaded.
 */
public class PublishServiceBean {
    public String deviceCode;
    public String deviceName;
}
