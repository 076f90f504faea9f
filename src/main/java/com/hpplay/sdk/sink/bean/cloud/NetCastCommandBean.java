package com.hpplay.sdk.sink.bean.cloud;

/**
 * IM play control. st is the command as a number string: 1 play, 2 pause, 3 stop, 4 seek to
 * seekto, 5 volume vt, 6/7 volume up/down, 8 play dramaid, 9/10 next/previous drama, 11 audio
 * track trackIndex.
 */
public class NetCastCommandBean {
    public String sid;
    public String uri;
    public String st;
    public String seekto;
    public String vt;
    public String dramaid;
    public int trackIndex;
}
