package com.hpplay.sdk.sink.business.audio;

/**
 * A phone connected for private audio: where the encoded audio packets are sent over UDP.
 */
public class AudioDevice {
    public String cuid;
    public String ip;
    public int port;
}
