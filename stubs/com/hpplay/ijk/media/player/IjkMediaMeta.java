// Stand-in for the ijk native video player (com.hpplay.ijk), which no registry serves.
package com.hpplay.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Media metadata keys and the per-stream metadata holder.
 */
public class IjkMediaMeta {
    public static final String IJKM_KEY_TYPE = "type";
    public static final String IJKM_KEY_LANGUAGE = "language";
    public static final String IJKM_KEY_CODEC_NAME = "codec_name";
    public static final String IJKM_KEY_BITRATE = "bitrate";
    public static final String IJKM_KEY_WIDTH = "width";
    public static final String IJKM_KEY_HEIGHT = "height";
    public static final String IJKM_KEY_SAMPLE_RATE = "sample_rate";

    public static final String IJKM_VAL_TYPE_VIDEO = "video";
    public static final String IJKM_VAL_TYPE_AUDIO = "audio";
    public static final String IJKM_VAL_TYPE_TIMEDTEXT = "timedtext";
    public static final String IJKM_VAL_TYPE_UNKNOWN = "unknown";

    /**
     * Metadata of one stream as key/value strings. Missing keys read as null, or 0 as numbers.
     */
    public static class IjkStreamMeta {
        private final Map<String, String> mValues = new HashMap<>();

        public void put(String key, String value) {
            if (value != null) {
                mValues.put(key, value);
            }
        }

        public String getString(String key) {
            return mValues.get(key);
        }

        public int getInt(String key) {
            String value = mValues.get(key);
            if (value == null) {
                return 0;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * The codec short name, e.g. "h264" or "hevc", or "N/A" when unknown.
         */
        public String getCodecShortNameInline() {
            String codec = getString(IJKM_KEY_CODEC_NAME);
            return codec == null ? "N/A" : codec;
        }
    }
}
