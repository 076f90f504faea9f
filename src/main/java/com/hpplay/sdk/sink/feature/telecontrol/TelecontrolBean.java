package com.hpplay.sdk.sink.feature.telecontrol;

/**
 * One telecontrol command read from a controller frame. msgType is the received type byte and in
 * its decoded arguments; sendType is the reply tag, out the reply values and picData the image of
 * a screenshot reply.
 */
public class TelecontrolBean {
    public int msgType;
    public int sendType;
    public String[] in;
    public String[] out;
    public byte[] picData;

    public TelecontrolBean(int msgType) {
        this.msgType = msgType;
    }

    public TelecontrolBean(int msgType, String[] in) {
        this.msgType = msgType;
        this.in = in;
    }
}
