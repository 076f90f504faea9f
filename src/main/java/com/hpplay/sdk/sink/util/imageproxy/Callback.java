package com.hpplay.sdk.sink.util.imageproxy;

/**
 * Result of an ImageCreator.into(ImageView, Callback) request.
 */
public interface Callback {

    /**
     * The image was loaded and set into the view.
     */
    void onSuccess();

    /**
     * The image could not be loaded.
     */
    void onError();
}
