package com.hpplay.sdk.sink.feature;

/**
 * Network values from the app; non-empty or positive values override the system ones.
 */
public class NetworkBean {
    public String ip;
    public String netName;
    public int netType;
    public String wifiBSSID;
}
