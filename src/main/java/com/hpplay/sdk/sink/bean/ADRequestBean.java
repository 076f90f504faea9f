package com.hpplay.sdk.sink.bean;

/**
 * Input of an ad request (ADRequest.requestAD): the ad position plus what is known about the
 * cast and its sender.
 */
public class ADRequestBean {
    public String adPosition;
    public String requestId; // echoed back with the result
    public int tryCount;
    public String sourceUA;
    public String sourceAndroidID;
    public String sourceUid;
    public String cAppId;
    public String imei;
    public String idfa;
    public String m_mac;
    public String url;
    public String uri;
    public String sessionId;
    public String sceneVid;
    public String sceneSid;
    public String tvhid;
    public String itvCid;
}
