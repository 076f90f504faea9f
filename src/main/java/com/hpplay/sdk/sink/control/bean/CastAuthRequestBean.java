package com.hpplay.sdk.sink.control.bean;

/**
 * One content auth request. requestID is the play key the result is matched with; param is the
 * query string, sent to hpplayUrl for Hpplay control.
 */
public class CastAuthRequestBean {
    public String requestID;
    public String playUrl;
    public int mimeType;
    public int castType;
    public String param;
    public String hpplayUrl;
}
