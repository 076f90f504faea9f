package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;

/**
 * Base of the audio players (single cast and multi cast) shown by MusicPlayController.
 */
public abstract class AbsAudioPlayer implements IMediaPlayer {

    /**
     * Stops playback, releases the player and tells the sender.
     *
     * @param complete         true to report completion instead of stop
     * @param forceStopConnect true to also close the sender connection
     */
    public abstract void stopPlayer(boolean complete, boolean forceStopConnect);

    /**
     * Attaches the music UI that shows progress and media info of this player.
     */
    public abstract void setMusicController(MusicPlayController musicController);

    public abstract boolean isPrepared();

    public abstract boolean isStarted();
}
