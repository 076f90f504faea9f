package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.IReverseControl;

/**
 * What a media controller view drives: the reverse-control calls plus the playback queries of a
 * player UI (video view or audio player).
 */
public interface IMediaPlayer extends IReverseControl {

    boolean isPlaying();

    /**
     * @return buffered percentage, 0 to 100
     */
    int getBufferPercentage();

    boolean canPause();

    boolean canSeek();
}
