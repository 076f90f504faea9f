package com.hpplay.sdk.sink.feature;

/**
 * Reason passed to ICastRejectCallback when the sink refuses a cast.
 */
public class CastRejectBean {
    /**
     * 1: mirror refused on arrival because the rotatable screen is portrait; 2: mirror stopped
     * because the screen turned portrait during playback.
     */
    public int rejectType;
}
