package com.hpplay.sdk.sink.mirror;

/**
 * State of a mirror plugin server.
 */
public interface OnMirrorServerListener {

    void onServerStart();

    void onServerError(int what);

    void onServerStop();
}
