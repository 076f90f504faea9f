package com.hpplay.sdk.sink.bean.cloud;

/**
 * IM stop-play request: when allowcast is 0, a play matching the three media codes is rejected
 * with reason.
 */
public class CIBNHeatBean {
    public int allowcast;
    public String reason;
    public String media_code;
    public String media_seriescode;
    public String media_cpcode;
}
