package com.hpplay.sdk.sink.pass;

/**
 * An error reply for a pass-through message, identified by the msgID of the message header.
 */
public class PassErrorBean {
    public String msgID;
    public int errorCode;
    public String errorMsg;
}
