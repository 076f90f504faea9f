package com.hpplay.sdk.sink.pass;

/**
 * A pass-through message exchanged with the app. msg is a JSON object string; msgID is the id of
 * the message header. The same bean is used for received and for sent messages.
 */
public class PassBean {
    public String passSessionID;
    public String msgID;
    public String msg;
    public In in;

    /**
     * Routing part: the handler of the header (1 app, 2 sdk) and the app id of the source app.
     */
    public static class In {
        public int handler;
        public String sourceAppID;
    }
}
