/*
 * Pairs a session id with a url id, both plain public strings.
 */
package com.hpplay.sdk.sink.protocol;

public class MultiSession {
    public String sessionID;
    public String urlID;
}
