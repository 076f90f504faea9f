/*
 * App callback for the start, failure and stop of the server; each failure carries three int
 * codes.
 */
package com.hpplay.sdk.sink.feature;

public interface IDingServerCallback {

    void onServerStart();

    void onServerError(int what, int extra, int extra2);

    void onServerStop();
}
