package com.hpplay.sdk.sink.bean.cloud;

/**
 * IM mirror request. scene 0 only preloads the mirror plugin; otherwise roomid is joined.
 * isMeeting, userID and sourceUserID are set locally before login.
 */
public class NetCastMirrorBean {
    public String sid;
    public String suid;
    public String uri;
    public String roomid;
    public String ms;
    public int scene;
    public boolean isMeeting;
    public String userID;
    public String sourceUserID;
}
