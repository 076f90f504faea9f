/*
 * Classifies media as audio, video, image or playlist, either by file extension or by an extension
 * fragment inside a URL. Each format has an int code, and each kind occupies a contiguous range:
 * audio 1–8, MIDI 11–13, video 21–25, images 31–38 and playlists 41–43. That layout lets the int
 * checks be simple range tests. A static map from upper-case extension to MediaFileType drives the
 * path-based checks. The URL checks instead look for ".EXT?" substrings. Static initializers run
 * in textual order, so the second static block, which lists the map's keys, sees the fully filled
 * map.
 */
package com.hpplay.sdk.sink.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 音视频，图片类型检测工具类
 */
public class MediaFileUtil {
    public static final String UNKNOWN_STRING = "<unknown>";

    /**
     * Codes of one kind must stay inside their FIRST_/LAST_ bounds below. Any new code outside a
     * range needs the matching bound moved, or the range checks will not see it.
     */
    public static final int FILE_TYPE_MP3 = 1;
    public static final int FILE_TYPE_M4A = 2;
    public static final int FILE_TYPE_WAV = 3;
    public static final int FILE_TYPE_AMR = 4;
    public static final int FILE_TYPE_AWB = 5;
    public static final int FILE_TYPE_WMA = 6;
    public static final int FILE_TYPE_OGG = 7;
    public static final int FILE_TYPE_AAC = 8;

    public static final int FILE_TYPE_MID = 11;
    public static final int FILE_TYPE_SMF = 12;
    public static final int FILE_TYPE_IMY = 13;

    public static final int FILE_TYPE_MP4 = 21;
    public static final int FILE_TYPE_M4V = 22;
    public static final int FILE_TYPE_3GPP = 23;
    public static final int FILE_TYPE_3GPP2 = 24;
    public static final int FILE_TYPE_WMV = 25;

    public static final int FILE_TYPE_JPEG = 31;
    public static final int FILE_TYPE_GIF = 32;
    public static final int FILE_TYPE_PNG = 33;
    public static final int FILE_TYPE_BMP = 34;
    public static final int FILE_TYPE_WBMP = 35;
    public static final int FILE_TYPE_JPEG2 = 36;
    public static final int FILE_TYPE_HEIC = 37;
    public static final int FILE_TYPE_WEBP = 38;

    public static final int FILE_TYPE_M3U = 41;
    public static final int FILE_TYPE_PLS = 42;
    public static final int FILE_TYPE_WPL = 43;

    private static final int FIRST_AUDIO_FILE_TYPE = FILE_TYPE_MP3;
    private static final int LAST_AUDIO_FILE_TYPE = FILE_TYPE_AAC;
    private static final int FIRST_MIDI_FILE_TYPE = FILE_TYPE_MID;
    private static final int LAST_MIDI_FILE_TYPE = FILE_TYPE_IMY;
    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_WMV;
    private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
    private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_WEBP;
    private static final int FIRST_PLAYLIST_FILE_TYPE = FILE_TYPE_M3U;
    private static final int LAST_PLAYLIST_FILE_TYPE = FILE_TYPE_WPL;

    /**
     * Holds only the numeric code; getFileType returns one of these, or null for an unknown
     * extension.
     */
    static class MediaFileType {
        int fileType;

        MediaFileType(int fileType) {
            this.fileType = fileType;
        }
    }

    /**
     * Keys are upper-case extensions without the dot, and several keys can share one code; for
     * example MID, XMF and RTTTL all map to 11.
     */
    private static HashMap<String, MediaFileType> sFileTypeMap
            = new HashMap<String, MediaFileType>();

    /**
     * HashMap.put replaces any earlier entry, so registering the same extension twice keeps only
     * the later code.
     */
    static void addFileType(String extension, int fileType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType));
    }

    static {
        addFileType("MP3", FILE_TYPE_MP3);
        addFileType("M4A", FILE_TYPE_M4A);
        addFileType("WAV", FILE_TYPE_WAV);
        addFileType("AMR", FILE_TYPE_AMR);
        addFileType("AWB", FILE_TYPE_AWB);
        addFileType("WMA", FILE_TYPE_WMA);
        addFileType("OGG", FILE_TYPE_OGG);
        addFileType("AAC", FILE_TYPE_AAC);

        addFileType("MID", FILE_TYPE_MID);
        addFileType("XMF", FILE_TYPE_MID);
        addFileType("RTTTL", FILE_TYPE_MID);
        addFileType("SMF", FILE_TYPE_SMF);
        addFileType("IMY", FILE_TYPE_IMY);

        addFileType("MP4", FILE_TYPE_MP4);
        addFileType("M4V", FILE_TYPE_M4V);
        addFileType("3GP", FILE_TYPE_3GPP);
        addFileType("3GPP", FILE_TYPE_3GPP);
        addFileType("3G2", FILE_TYPE_3GPP2);
        addFileType("3GPP2", FILE_TYPE_3GPP2);
        addFileType("WMV", FILE_TYPE_WMV);

        addFileType("JPG", FILE_TYPE_JPEG);
        addFileType("JPEG", FILE_TYPE_JPEG);
        addFileType("GIF", FILE_TYPE_GIF);
        addFileType("PNG", FILE_TYPE_PNG);
        addFileType("BMP", FILE_TYPE_BMP);
        addFileType("WBMP", FILE_TYPE_WBMP);
        addFileType("JPEG2", FILE_TYPE_JPEG2);
        addFileType("HEIC", FILE_TYPE_HEIC);
        addFileType("WEBP", FILE_TYPE_WEBP);

        addFileType("M3U", FILE_TYPE_M3U);
        addFileType("PLS", FILE_TYPE_PLS);
        addFileType("WPL", FILE_TYPE_WPL);
    }

    /**
     * MIDI codes count as audio: code 12 (SMF) gives true, while 9 and 10 fall in the gap and give
     * false.
     */
    public static boolean isAudioFileType(int fileType) {
        return (fileType >= FIRST_AUDIO_FILE_TYPE &&
                fileType <= LAST_AUDIO_FILE_TYPE) ||
                (fileType >= FIRST_MIDI_FILE_TYPE &&
                        fileType <= LAST_MIDI_FILE_TYPE);
    }

    public static boolean isVideoFileType(int fileType) {
        return (fileType >= FIRST_VIDEO_FILE_TYPE &&
                fileType <= LAST_VIDEO_FILE_TYPE);
    }

    public static boolean isImageFileType(int fileType) {
        return (fileType >= FIRST_IMAGE_FILE_TYPE &&
                fileType <= LAST_IMAGE_FILE_TYPE);
    }

    public static boolean isPlayListFileType(int fileType) {
        return (fileType >= FIRST_PLAYLIST_FILE_TYPE &&
                fileType <= LAST_PLAYLIST_FILE_TYPE);
    }

    /**
     * Looks up the text after the last dot, upper-cased. For example, "a/b.Mp4" gives "MP4" and
     * code 21. "dir.v2/file" gives "V2/FILE", and "x.mp4?t=1" gives "MP4?T=1"; neither is a key,
     * so both return null, as does a path with no dot. A null path throws, which is why the String
     * overloads check for null first.
     */
    public static MediaFileType getFileType(String path) {
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0)
            return null;
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase());
    }

    /**
     * A null path or an unrecognised extension gives false.
     */
    public static boolean isVideoFileType(String path) {
        boolean ret = false;
        if (path != null) {
            MediaFileType type = getFileType(path);
            if (type != null) {
                ret = isVideoFileType(type.fileType);
            }
        }
        return ret;
    }

    public static boolean isAudioFileType(String path) {
        boolean ret = false;
        if (path != null) {
            MediaFileType type = getFileType(path);
            if (type != null) {
                ret = isAudioFileType(type.fileType);
            }
        }
        return ret;
    }


    /**
     * Each fragment includes the leading dot and a trailing '?', so it matches only an extension
     * followed directly by a query string. Fragments are compared against the upper-cased URL.
     */
    public static final String URL_TYPE_MP3 = ".MP3?";
    public static final String URL_TYPE_M4A = ".M4A?";
    public static final String URL_TYPE_WAV = ".WAV?";
    public static final String URL_TYPE_AMR = ".AMR?";
    public static final String URL_TYPE_AWB = ".AWB?";
    public static final String URL_TYPE_WMA = ".WMA?";
    public static final String URL_TYPE_OGG = ".OGG?";

    public static final String URL_TYPE_JPEG = ".JPG?";
    public static final String URL_TYPE_JPEG2 = ".JPEG?";
    public static final String URL_TYPE_GIF = ".GIF?";
    public static final String URL_TYPE_PNG = ".PNG?";
    public static final String URL_TYPE_BMP = ".BMP?";
    public static final String URL_TYPE_WBMP = ".WBMP?";
    public static final String URL_TYPE_WEBP = ".WEBP?";
    public static final String URL_TYPE_HEIC = ".HEIC?";

    /**
     * A comma-separated list of every registered extension, in HashMap iteration order, which is
     * not the order in which the extensions were added.
     */
    public static String sFileExtensions;

    static {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = sFileTypeMap.keySet().iterator();

        while (iterator.hasNext()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(iterator.next());
        }
        sFileExtensions = builder.toString();
    }

    public static boolean isAudioUrlType(String dataPath) {
        String data = dataPath.toUpperCase();
        return data.contains(URL_TYPE_MP3) || data.contains(URL_TYPE_M4A) || data.contains(URL_TYPE_AMR) ||
                data.contains(URL_TYPE_AWB) || data.contains(URL_TYPE_OGG) || data.contains(URL_TYPE_WAV) || data.contains(URL_TYPE_WMA);
    }

    public static boolean isImageFileType(String path) {
        boolean ret = false;
        if (path != null) {
            MediaFileType type = getFileType(path);
            if (type != null) {
                ret = isImageFileType(type.fileType);
            }
        }
        return ret;
    }

    /**
     * ".JPEG?" is listed apart from ".JPG?" because neither string contains the other, so
     * "pic.jpeg?x" is matched only by the second fragment.
     */
    public static boolean isImageUrlType(String dataPath) {
        String data = dataPath.toUpperCase();
        return data.contains(URL_TYPE_JPEG) ||
                data.contains(URL_TYPE_JPEG2) ||
                data.contains(URL_TYPE_GIF) ||
                data.contains(URL_TYPE_PNG) ||
                data.contains(URL_TYPE_BMP) ||
                data.contains(URL_TYPE_WBMP) ||
                data.contains(URL_TYPE_WEBP) ||
                data.contains(URL_TYPE_HEIC);
    }
}
