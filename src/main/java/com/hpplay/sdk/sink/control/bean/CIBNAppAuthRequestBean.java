package com.hpplay.sdk.sink.control.bean;

/**
 * CIBN control switches handed to ControlEntrance.handleCIBNAppAuth.
 */
public class CIBNAppAuthRequestBean {
    public boolean isCloudControlEnable;
    public boolean isLocalControlEnable;
    public boolean isServerFailControlEnable;
}
