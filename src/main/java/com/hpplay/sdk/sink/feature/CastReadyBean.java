package com.hpplay.sdk.sink.feature;

/**
 * Asked of the app through ICastReadyCallback before a cast is accepted.
 */
public class CastReadyBean {
    public int protocol;
}
