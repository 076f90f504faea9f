package com.hpplay.ble;

/**
 * What DiscoveryAdvertiseManager decodes from a matching advertisement: the advertised code.
 */
public class ParseResult {
    public String localName;
}
