/*
 * Translates numeric error values from the mirror player and the media player into the string
 * codes defined in Error. Mirror codes are matched against MirrorPlayer constants, and unknown
 * ones fall back by Android SDK level. A media player error uses its what value first, and only
 * what -10000 also consults the extra value.
 */
package com.hpplay.sdk.sink.util;

import android.os.Build;

import com.hpplay.sdk.sink.player.MirrorPlayer;

public class ErrorFormat {
    /**
     * Each case label must be a distinct compile-time constant in MirrorPlayer, since a repeated
     * value would stop the switch from compiling.
     */
    public static String formatMirrorError(int errorCode) {
        String errorCodeFormated;
        switch (errorCode) {
            case MirrorPlayer.ERROR_CODEC_CREATE_FAILED:
                errorCodeFormated = Error.MIRROR_CODEC_CREATE_FAILED;
                break;
            case MirrorPlayer.ERROR_CODEC_FORMAT_FAILED:
                errorCodeFormated = Error.MIRROR_CODEC_FORMAT_FAILED;
                break;
            case MirrorPlayer.ERROR_CODEC_SOFT_GOOGLE:
                errorCodeFormated = Error.MIRROR_CODEC_SOFT_GOOGLE;
                break;
            case MirrorPlayer.ERROR_CODEC_CONFIGURE_FAILED:
                errorCodeFormated = Error.MIRROR_CODEC_CONFIGURE_FAILED;
                break;
            case MirrorPlayer.ERROR_CODEC_START_FAILED:
                errorCodeFormated = Error.MIRROR_CODEC_START_FAILED;
                break;
            case MirrorPlayer.ERROR_CODEC_FIRSTOPT_FAILED:
                errorCodeFormated = Error.MIRROR_CODEC_FIRSTOPT_FAILED;
                break;
            case MirrorPlayer.ERROR_CODEC_INPUT_FAILED:
                errorCodeFormated = Error.MIRROR_CODEC_INPUT_FAILED;
                break;
            case MirrorPlayer.ERROR_CODEC_OUTPUT_FAILED:
                errorCodeFormated = Error.MIRROR_CODEC_OUTPUT_FAILED;
                break;
            case MirrorPlayer.ERROR_FRAME_ACQUIRE_FAILED:
                errorCodeFormated = Error.ERROR_FRAME_ACQUIRE_FAILED;
                break;
            case MirrorPlayer.ERROR_AUDIOTRACK_ENV_FAILED:
                errorCodeFormated = Error.MIRROR_AUDIOTRACK_ENV_FAILED;
                break;
            case MirrorPlayer.ERROR_AUDIOTRACK_CREATE_FAILED:
                errorCodeFormated = Error.MIRROR_AUDIOTRACK_CREATE_FAILED;
                break;
            case MirrorPlayer.ERROR_AUDIOTRACK_PLAY_FAILED:
                errorCodeFormated = Error.MIRROR_AUDIOTRACK_PLAY_FAILED;
                break;
            case MirrorPlayer.ERROR_AUDIOTRACK_BUFFER_FAILED:
                errorCodeFormated = Error.MIRROR_AUDIOTRACK_BUFFER_FAILED;
                break;
            case MirrorPlayer.ERROR_HISILIB_LOAD_FAILED:
                errorCodeFormated = Error.MIRROR_HISILIB_LOAD_FAILED;
                break;
            case MirrorPlayer.ERROR_HISI_SPS_FAILED:
                errorCodeFormated = Error.MIRROR_HISI_SPS_FAILED;
                break;
            case MirrorPlayer.ERROR_HISI_PLAY_FAILED:
                errorCodeFormated = Error.ERROR_HISI_PLAY_FAILED;
                break;
            case MirrorPlayer.ERROR_ALLWINNERLIB_LOAD_FAILED:
                errorCodeFormated = Error.MIRROR_ALLWINNERLIB_LOAD_FAILED;
                break;
            case MirrorPlayer.ERROR_ALLWINNER_SPS_FAILED:
                errorCodeFormated = Error.MIRROR_ALLWINNER_SPS_FAILED;
                break;
            // Any unlisted code is reported by platform level. Example: on SDK 18 the first test
            // fails and 18 < 19 holds, giving MIRROR_UNSUPPORTED_19, "100102003"; on SDK 19 or
            // later it is MIRROR_FAILED.
            default:
                // The lower bound is tested first, so SDK 15 gives MIRROR_UNSUPPORTED_16 rather
                // than the 19 code.
                if (Build.VERSION.SDK_INT < 16) {
                    errorCodeFormated = Error.MIRROR_UNSUPPORTED_16;
                } else if (Build.VERSION.SDK_INT < 19) {
                    errorCodeFormated = Error.MIRROR_UNSUPPORTED_19;
                } else {
                    errorCodeFormated = Error.MIRROR_FAILED;
                }
                break;
        }
        return errorCodeFormated;
    }

    /**
     * errorCode starts as VIDEO_FAILED and the switch has no default, so any what value not listed
     * returns "100103001". Example: what -1004 gives ERROR_IO, "100103304".
     */
    public static String formatVideoError(int what, int extra) {
        String errorCode = Error.VIDEO_FAILED;
        switch (what) {
            // Only this what value looks at extra; for every other case extra is ignored.
            case -10000:
                errorCode = getIJKErrorByExtra(extra);
                break;
            case -1010:
                errorCode = Error.ERROR_UNSUPPORTED;
                break;
            case -1007:
                errorCode = Error.ERROR_MALFORMED;
                break;
            case -1004:
                errorCode = Error.ERROR_IO;
                break;
            case -110:
                errorCode = Error.ERROR_TIMED_OUT;
                break;
            case 200:
                errorCode = Error.ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
                break;
            case 100:
                errorCode = Error.ERROR_SERVER_DIED;
                break;
            case 1:
                errorCode = Error.ERROR_UNKNOWN;
                break;
            // 1003 maps to the push module's not-supported code rather than a 3xx player code.
            case 1003:
                errorCode = Error.VIDEO_NOT_SUPPORT;
                break;
        }
        return errorCode;
    }

    /**
     * Maps extra 0 to 8 onto consecutive codes 308 to 316. Example: extra 3 gives
     * MEDIA_ERROR_EXTRA_OPEN_FILE, "100103311".
     */
    private static String getIJKErrorByExtra(int extra) {
        String errorCodeFormated;
        switch (extra) {
            case 0:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_SUCCESS;
                break;
            case 1:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_CREATE_MUTEX;
                break;
            case 2:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_CREATE_CONTEXT;
                break;
            case 3:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_OPEN_FILE;
                break;
            case 4:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_FIND_STREAM;
                break;
            case 5:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_NOT_STREAM;
                break;
            case 6:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_GET_COVER;
                break;
            case 7:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_GET_FRAME;
                break;
            case 8:
                errorCodeFormated = Error.MEDIA_ERROR_EXTRA_ABORT;
                break;
            // Negative extras and extras above 8 fall back to ERROR_IJK_PLAYER, "100103300".
            default:
                errorCodeFormated = Error.ERROR_IJK_PLAYER;
                break;
        }
        return errorCodeFormated;
    }
}
