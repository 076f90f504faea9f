package com.hpplay.sdk.sink.feature;

/**
 * VIP login of the app user; both empty means logged out.
 */
public class VipAuthSetting {
    public String uuid;
    public String ssid;
}
