package com.hpplay.sdk.sink.business.player;

/**
 * Result of loading a cast photo.
 */
public interface IPhotoListener {

    void onLoadSuccess();

    void onLoadFailed();
}
