package com.hpplay.sdk.sink.business.ads.m3u8;

/**
 * A downloaded playlist without its header and end tags, and its longest segment duration in
 * whole seconds.
 */
public class M3U8Entity {
    public String content;
    public int targetPosition;
}
