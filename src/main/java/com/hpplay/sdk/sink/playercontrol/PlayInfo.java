package com.hpplay.sdk.sink.playercontrol;

/**
 * The cast currently played, as handed to the app.
 */
public class PlayInfo {
    public String key;
    public String url;
    public String title;
    /**
     * 1 url cast, 2 mirror.
     */
    public int castType;
    /**
     * 101 audio, 102 video, 103 photo.
     */
    public int mimeType;
    public int protocol;
}
