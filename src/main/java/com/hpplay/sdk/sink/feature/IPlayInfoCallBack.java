package com.hpplay.sdk.sink.feature;

public interface IPlayInfoCallBack {

    /**
     * Called off the main thread before a URL cast is played.
     *
     * @return the url to play
     */
    String onDecryptUrl(String url);
}
