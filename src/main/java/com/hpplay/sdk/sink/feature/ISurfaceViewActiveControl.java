package com.hpplay.sdk.sink.feature;

/**
 * The app reports here whether it could show a photo requested through ISurfaceViewShowCallback.
 */
public interface ISurfaceViewActiveControl {

    void showImageSuccess(String url);

    void showImageFailed(String url);
}
