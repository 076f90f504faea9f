package com.hpplay.sdk.sink.feature;

public class RotateBean {
    public int direction;
    /**
     * Animation duration in ms.
     */
    public long duration;
}
