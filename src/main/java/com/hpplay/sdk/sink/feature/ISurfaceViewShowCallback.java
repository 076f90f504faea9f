package com.hpplay.sdk.sink.feature;

/**
 * Lets the app draw cast photos on its own surface.
 */
public interface ISurfaceViewShowCallback {

    /**
     * @param isUrlCast false for mirror casts
     */
    void onShowSurfaceView(String key, boolean isUrlCast, String url);

    void onDismissSurfaceView(String key, boolean isUrlCast, String url);
}
