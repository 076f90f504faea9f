// Stand-in for the ijk native video player (com.hpplay.ijk), which no registry serves.
package com.hpplay.ijk.media.player.misc;

import com.hpplay.ijk.media.player.IjkMediaMeta;

/**
 * Track type and format of one stream of the current source.
 */
public class IjkTrackInfo implements ITrackInfo {
    private final int mTrackType;
    private final IjkMediaFormat mFormat;

    public IjkTrackInfo(int trackType, IjkMediaFormat format) {
        mTrackType = trackType;
        mFormat = format;
    }

    @Override
    public int getTrackType() {
        return mTrackType;
    }

    @Override
    public IjkMediaFormat getFormat() {
        return mFormat;
    }

    /**
     * One-line summary such as "VIDEO, hevc, 1920x1080" or "AUDIO, aac, 44100 Hz, eng".
     */
    @Override
    public String getInfoInline() {
        StringBuilder sb = new StringBuilder();
        switch (mTrackType) {
            case MEDIA_TRACK_TYPE_VIDEO:
                sb.append("VIDEO");
                break;
            case MEDIA_TRACK_TYPE_AUDIO:
                sb.append("AUDIO");
                break;
            default:
                sb.append("UNKNOWN");
                break;
        }
        IjkMediaMeta.IjkStreamMeta meta = mFormat == null ? null : mFormat.mMediaFormat;
        if (meta != null) {
            sb.append(", ").append(meta.getCodecShortNameInline());
            if (mTrackType == MEDIA_TRACK_TYPE_VIDEO) {
                sb.append(", ").append(meta.getInt(IjkMediaMeta.IJKM_KEY_WIDTH))
                        .append("x").append(meta.getInt(IjkMediaMeta.IJKM_KEY_HEIGHT));
            } else if (mTrackType == MEDIA_TRACK_TYPE_AUDIO) {
                sb.append(", ").append(meta.getInt(IjkMediaMeta.IJKM_KEY_SAMPLE_RATE)).append(" Hz");
            }
            String language = meta.getString(IjkMediaMeta.IJKM_KEY_LANGUAGE);
            if (language != null) {
                sb.append(", ").append(language);
            }
        }
        return sb.toString();
    }
}
