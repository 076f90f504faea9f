package com.hpplay.sdk.sink.player;

import java.util.Map;

/**
 * What an IHappyPlayer should play: HappyInnerPlayer turns it into the play info of a video cast.
 */
public class HappyDataSource {

    public String url;
    public Map<String, String> headers;
    /**
     * Same meaning as OutParameters.mimeType (101: audio, 102: video)
     */
    public int mimeType = -1;
    /**
     * Same meaning as OutParameters.playerChoice, 0 lets the sink choose
     */
    public int playerChoice;
    public float speed = 1;
}
