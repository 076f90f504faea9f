package com.hpplay.sdk.sink.api;

/**
 * A cast offered to the host for redirecting to another app.
 */
public class RedirectBean {
    public String url;
    public String sessionKey;
    /**
     * The url id of the cast.
     */
    public String key;
    /**
     * Identifies the target app.
     */
    public int appType;
    public String metaData;
}
