// Stand-in for the ijk native video player (com.hpplay.ijk), which no registry serves.
package com.hpplay.ijk.media.player.misc;

/**
 * One track of the current source. Track types share the values of
 * android.media.MediaPlayer.TrackInfo.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;

    int getTrackType();

    IjkMediaFormat getFormat();

    String getInfoInline();
}
