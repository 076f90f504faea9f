package com.hpplay.sdk.sink.bean;

/**
 * One audio track of the player: index is its position in the player's full track list.
 */
public class TrackBean {
    public int index;
    public String name;
}
