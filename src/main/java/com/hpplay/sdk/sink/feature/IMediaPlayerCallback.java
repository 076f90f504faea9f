package com.hpplay.sdk.sink.feature;

/**
 * Player events of URL casts; key identifies the cast session, positions are in ms.
 */
public interface IMediaPlayerCallback {

    void onStart(String key);

    void onStartBuffering(String key, int extra);

    void onStopBuffering(String key, int extra);

    void onSeekTo(String key, int currentPosition, int seekPosition);

    void onSeekComplete(String key, int position);

    void onStop(String key, int position);

    void onVideoSizeChange(String key, PlayInfo playInfo);
}
