// Stand-in for the ijk native video player (com.hpplay.ijk), which no registry serves.
package com.hpplay.ijk.media.player;

/**
 * A media player as seen by its listeners. Each callback hands back the player that fired it.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * sar_num / sar_den is the sample aspect ratio of the picture, 1/1 for square pixels.
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den);
    }

    /**
     * Returns true when the error was handled; otherwise completion follows.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
