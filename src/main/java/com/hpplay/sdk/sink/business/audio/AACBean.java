package com.hpplay.sdk.sink.business.audio;

/**
 * One queued AAC frame. frame keeps 12 free header bytes ahead of the AAC data; size counts only
 * the AAC bytes.
 */
public class AACBean {
    public byte[] frame;
    public int size;
}
