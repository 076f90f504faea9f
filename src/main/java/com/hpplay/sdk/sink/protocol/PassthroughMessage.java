/*
 * Groups a message string with the source IP and session ID fields.
 */
package com.hpplay.sdk.sink.protocol;

public class PassthroughMessage {
    public String msg;
    public String sourceIp;
    public String passSessionID;
}
