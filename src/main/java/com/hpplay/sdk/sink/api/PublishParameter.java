package com.hpplay.sdk.sink.api;

import java.util.Map;

/**
 * An extra service to publish next to the cast server.
 */
public class PublishParameter {
    public String serviceName;
    public String regType;
    public String domain;
    public String host;
    public int port;
    /**
     * TXT record entries, may be null.
     */
    public Map<String, String> txtRecord;
}
