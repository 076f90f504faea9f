package com.hpplay.sdk.sink.control.bean;

/**
 * Extra request values for the CIBN (media codes, sappid) and Hpplay (media assets, sender ids,
 * hpplayUrl) content auth.
 */
public class ParamBean {
    public String mediaCode;
    public String mediaScode;
    public String mediaCpcode;
    public String sappid;
    public String mediaAssets;
    public String sourceMac;
    public String sourceOaid;
    public String sourceImei;
    public String sourceIdfa;
    public String hpplayUrl;
}
