package com.hpplay.sdk.sink.feature;

/**
 * Media details passed to IMediaPlayerCallback.onVideoSizeChange.
 */
public class PlayInfo {
    public String key;
    public String url;
    public String mediaTitle;
    public int protocol;
    public int width;
    public int height;
    /**
     * Duration in ms.
     */
    public int duration;
    public int videoCodec;
}
