package com.hpplay.sdk.sink.api;

/**
 * Receives the current rights info, null when there is none.
 */
public interface IRightsListener {

    void onRightsCallback(String info);
}
