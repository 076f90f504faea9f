package com.hpplay.sdk.sink.bean;

/**
 * A queued server start or stop task.
 */
public class ServerTaskBean {
    /**
     * 1 start, 2 stop.
     */
    public int type;
    /**
     * For a stop: 1 keeps the push service, 0 stops it too.
     */
    public int event;
}
