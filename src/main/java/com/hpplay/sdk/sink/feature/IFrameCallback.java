package com.hpplay.sdk.sink.feature;

public interface IFrameCallback {

    /**
     * @param uid key of the cast session
     */
    void onDecodedVideoFrame(String uid, VideoFrame videoFrame);

    void onDecodedAudioFrame(String uid, AudioFrame audioFrame);
}
