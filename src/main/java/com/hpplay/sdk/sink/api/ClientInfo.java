package com.hpplay.sdk.sink.api;

/**
 * Describes a sender reported through onConnect / onDisconnect.
 */
public class ClientInfo {
    public String clientID;
    public String name;
    public String icon;
    /**
     * Sender device type, -1 when unknown.
     */
    public int sourceType;
    public int protocol;
    public int mirrorSourceType;
}
