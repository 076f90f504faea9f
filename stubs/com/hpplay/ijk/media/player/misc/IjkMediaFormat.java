// Stand-in for the ijk native video player (com.hpplay.ijk), which no registry serves.
package com.hpplay.ijk.media.player.misc;

import com.hpplay.ijk.media.player.IjkMediaMeta;

/**
 * Format of one track: its mime type plus the stream metadata. Keys other than "mime" are read
 * from the metadata.
 */
public class IjkMediaFormat {
    public static final String KEY_MIME = "mime";

    public final IjkMediaMeta.IjkStreamMeta mMediaFormat;
    private final String mMime;

    public IjkMediaFormat(String mime, IjkMediaMeta.IjkStreamMeta streamMeta) {
        mMime = mime;
        mMediaFormat = streamMeta;
    }

    public String getString(String name) {
        if (KEY_MIME.equals(name)) {
            return mMime;
        }
        return mMediaFormat == null ? null : mMediaFormat.getString(name);
    }
}
