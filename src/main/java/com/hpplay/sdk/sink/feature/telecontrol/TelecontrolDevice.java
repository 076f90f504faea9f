package com.hpplay.sdk.sink.feature.telecontrol;

/**
 * Copy of a telecontrol command handed to the app: msgType and in are the received command and its
 * arguments, sendType the reply tag and out the reply values.
 */
public class TelecontrolDevice {
    public int msgType;
    public int sendType;
    public String[] in;
    public String[] out;

    public TelecontrolDevice(int msgType, String[] in) {
        this.msgType = msgType;
        this.in = in;
    }
}
