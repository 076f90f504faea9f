package com.hpplay.sdk.sink.feature;

/**
 * Decoded mirror audio handed to the app's IFrameCallback.
 */
public class AudioFrame {
    /**
     * 2000 for PCM, 2001 for AAC.
     */
    public int type;
    public byte[] audioData;
    public int length;
    public long pts;
}
