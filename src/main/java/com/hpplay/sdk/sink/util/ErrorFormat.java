package com.hpplay.sdk.sink.util;

import android.os.Build;

public class ErrorFormat {
    public static String formatMirrorError(int errorCode) {
        String errorCodeFormated;
        switch (errorCode) {
            case 21:
                errorCodeFormated = Error.MIRROR_CODEC_CREATE_FAILED;
                break;
            case 22:
                errorCodeFormated = Error.MIRROR_CODEC_FORMAT_FAILED;
                break;
            case 23:
                errorCodeFormated = Error.MIRROR_CODEC_SOFT_GOOGLE;
                break;
            case 24:
                errorCodeFormated = Error.MIRROR_CODEC_CONFIGURE_FAILED;
                break;
            case 25:
                errorCodeFormated = Error.MIRROR_CODEC_START_FAILED;
                break;
            case 26:
                errorCodeFormated = Error.MIRROR_CODEC_FIRSTOPT_FAILED;
                break;
            case 27:
                errorCodeFormated = Error.MIRROR_CODEC_INPUT_FAILED;
                break;
            case 28:
                errorCodeFormated = Error.MIRROR_CODEC_OUTPUT_FAILED;
                break;
            case 29:
                errorCodeFormated = Error.ERROR_FRAME_ACQUIRE_FAILED;
                break;
            case 41:
                errorCodeFormated = Error.MIRROR_AUDIOTRACK_ENV_FAILED;
                break;
            case 42:
                errorCodeFormated = Error.MIRROR_AUDIOTRACK_CREATE_FAILED;
                break;
            case 43:
                errorCodeFormated = Error.MIRROR_AUDIOTRACK_PLAY_FAILED;
                break;
            case 44:
                errorCodeFormated = Error.MIRROR_AUDIOTRACK_BUFFER_FAILED;
                break;
            case 61:
                errorCodeFormated = Error.MIRROR_HISILIB_LOAD_FAILED;
                break;
            case 62:
                errorCodeFormated = Error.MIRROR_HISI_SPS_FAILED;
                break;
            case 63:
                errorCodeFormated = Error.ERROR_HISI_PLAY_FAILED;
                break;
            case 81:
                errorCodeFormated = Error.MIRROR_ALLWINNERLIB_LOAD_FAILED;
                break;
            case 82:
                errorCodeFormated = Error.MIRROR_ALLWINNER_SPS_FAILED;
                break;
            default:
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

    public static String formatVideoError(int what, int extra) {
        String errorCode = Error.VIDEO_FAILED;
        switch (what) {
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
            case 1003:
                errorCode = Error.VIDEO_NOT_SUPPORT;
                break;
        }
        return errorCode;
    }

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
            default:
                errorCodeFormated = Error.ERROR_IJK_PLAYER;
                break;
        }
        return errorCodeFormated;
    }
}
