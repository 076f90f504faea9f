package com.hpplay.sdk.sink.mirror;

/**
 * One video frame received from a mirror plugin, queued for the player.
 */
public class FrameBean {
    public byte[] frame;
    public long pts;
    /**
     * 0 for an H.264 frame; MirrorSupport.FRAME_YUV420 for a raw frame, which also carries its size
     */
    public int frameType;
    public int width;
    public int height;
}
