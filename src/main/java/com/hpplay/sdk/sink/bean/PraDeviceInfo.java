package com.hpplay.sdk.sink.bean;

/**
 * One completed entry of the ARP table.
 */
public class PraDeviceInfo {
    public String ip;
    public String mac;
}
