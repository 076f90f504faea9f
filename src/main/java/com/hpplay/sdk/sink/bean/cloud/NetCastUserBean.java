package com.hpplay.sdk.sink.bean.cloud;

/**
 * Sender announced by an IM connect message, kept per suid by PublicCastClient.
 */
public class NetCastUserBean {
    public String sid; // cast session id
    public String suid; // sender uid
    public String vuuid; // sender user id
    public String tid;
    public String sname; // sender name, url-encoded on the wire
    public String sicon;
    public String sm; // pass session message
    public String app_id;
    public String sc; // sender app id
    public String sdid; // sender device id
    public String mac;
    public String s_oaid;
}
