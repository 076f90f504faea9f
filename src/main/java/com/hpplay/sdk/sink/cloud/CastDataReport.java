/*
 * Turns the lifecycle events of a cast session into SinkDataReport calls: receive, dispatch,
 * player init, success, failure and end, for photos, audio and video. Each helper chooses the push
 * variant when castType is CAST_TYPE_URL and the mirror variant when it is CAST_TYPE_MIRROR. Each
 * helper derives a vuuid from sourceUid. The mirror variants also take a room ID from
 * YoumeEntrance when plugin is 1, and an empty string otherwise. End events first look up the stop
 * reason and detail from StatusDispatcher by session ID. Every helper returns without reporting
 * when given null, and video success and end on mirror casts also notify Conference.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;

public class CastDataReport {

    private static final String TAG = "CastDataReport";

    /**
     * Other cast types fall through both branches and are not reported; duration is passed through
     * unchanged to either variant.
     */
    public static void reportCastReceive(OutParameters outParameters, int duration) {
        if (outParameters != null) {
            String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
                SinkLog.i(TAG, "reportCastReceiver url " + outParameters.mimeType);
                SinkDataReport.getInstance().onPushReceive(outParameters, vuuid, duration);
            } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
                SinkLog.i(TAG, "reportCastReceiver mirror " + outParameters.mimeType);
                String roomID = "";
                // Only a plugin value of 1 takes the room ID from YoumeEntrance; any other value
                // reports an empty room ID.
                if (outParameters.plugin == 1) {
                    roomID = YoumeEntrance.getInstance().getRoomID();
                }
                SinkDataReport.getInstance().onMirrorReceive(outParameters, vuuid, roomID, duration);
            }
        }
    }

    public static void reportPhotoSuccess(OutParameters outParameters) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportPhotoSuccess url " + outParameters.mimeType);
            // Photo pushes report an empty resolution string, because no width or height is passed
            // in.
            SinkDataReport.getInstance().onPushSuccess(outParameters, "");
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportPhotoSuccess mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            // Photo mirrors report -1 as fps and an empty resolution, unlike the audio and video
            // helpers, which read the fps from BuPreference.
            SinkDataReport.getInstance().onMirrorSuccess(outParameters, -1, "", vuuid, roomID);
        }
    }

    public static void reportPhotoFailed(OutParameters outParameters) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportPhotoFailed url " + outParameters.mimeType);
            // Photo failures report fixed error codes, one for push and another for mirror,
            // instead of an error supplied by the caller.
            SinkDataReport.getInstance().onPushError(outParameters, "100103200");
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportPhotoFailed mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            SinkDataReport.getInstance().onMirrorError(outParameters, -1, "100102200", vuuid, roomID);
        }
    }

    public static void reportPhotoEnd(OutParameters outParameters) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        // The stop reason and detail are read from StatusDispatcher when the end is reported, so
        // they reflect whatever was recorded for this session ID up to that point.
        int stopReason = StatusDispatcher.getInstance().getStopReason(outParameters.sessionID);
        int stopDetail = StatusDispatcher.getInstance().getStopDetail(outParameters.sessionID);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportPhotoEnd url " + outParameters.mimeType);
            // Bandwidth, position, duration and amount are not known for photos, so they are all
            // sent as -1.
            SinkDataReport.getInstance().onPushEnd(outParameters, -1, -1, stopReason, stopDetail, -1, -1, -1);
        } else {
            SinkLog.i(TAG, "reportPhotoEnd mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            SinkDataReport.getInstance().onMirrorEnd(outParameters, -1, -1, "", -1, -1, stopReason, stopDetail, vuuid, roomID);
        }
    }

    public static void reportAudioSuccess(OutParameters outParameters) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportAudioSuccess url " + outParameters.mimeType);
            SinkDataReport.getInstance().onPushSuccess(outParameters, "");
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportAudioSuccess mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            // Mirror audio success carries the maximum fps from BuPreference and an empty
            // resolution.
            SinkDataReport.getInstance().onMirrorSuccess(outParameters, BuPreference.getMaxFps(), "", vuuid, roomID);
        }
    }

    public static void reportAudioFailed(OutParameters outParameters, String error) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportAudioFailed url " + outParameters.mimeType);
            SinkDataReport.getInstance().onPushError(outParameters, error);
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportAudioFailed mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            SinkDataReport.getInstance().onMirrorError(outParameters, BuPreference.getMaxFps(), error, vuuid, roomID);
        }
    }

    public static void reportAudioEnd(OutParameters outParameters) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        int stopReason = StatusDispatcher.getInstance().getStopReason(outParameters.sessionID);
        int stopDetail = StatusDispatcher.getInstance().getStopDetail(outParameters.sessionID);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportAudioEnd url " + outParameters.mimeType);
            // Audio push ends report 0 for both bandwidth values, while position, duration and
            // amount stay at -1.
            SinkDataReport.getInstance().onPushEnd(outParameters, 0, 0, stopReason, stopDetail, -1, -1, -1);
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportAudioEnd mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            SinkDataReport.getInstance().onMirrorEnd(outParameters, -1, -1, "", -1, -1, stopReason, stopDetail, vuuid, roomID);
        }
    }

    public static void reportVideoSuccess(OutParameters outParameters, int width, int height) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportVideoSuccess url " + outParameters.mimeType);
            // The resolution is sent as width*height; for example, 1920 and 1080 give "1920*1080".
            SinkDataReport.getInstance().onPushSuccess(outParameters, width + "*" + height);
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportVideoSuccess mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            SinkDataReport.getInstance().onMirrorSuccess(outParameters, BuPreference.getMaxFps(), width + "*" + height, vuuid, roomID);
            // The mirror success is reported first, and then Conference is told the mirror has
            // started; the push branch does not notify Conference.
            Conference.getInstance().onMirrorStart(outParameters);
        }
    }

    public static void reportVideoFailed(OutParameters outParameters, String error) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportVideoFailed url " + outParameters.mimeType);
            SinkDataReport.getInstance().onPushError(outParameters, error);
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportVideoFailed mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            SinkDataReport.getInstance().onMirrorError(outParameters, BuPreference.getMaxFps(), error, vuuid, roomID);
        }
    }

    /**
     * Delegates with position and duration set to -1, for callers that do not have playback
     * progress.
     */
    public static void reportVideoEnd(OutParameters outParameters, int mirrorNetDelay, int mirrorDecodeDelay, String avDecodeDelay, long avgBandWidth, long maxBandWidth, int amount) {
        reportVideoEnd(outParameters, mirrorNetDelay, mirrorDecodeDelay, avDecodeDelay, avgBandWidth, maxBandWidth, -1, -1, amount);
    }


    /**
     * position, duration and amount are sent only on the push path; the mirror path instead
     * reports the network and decode delays and the avDecodeDelay string.
     */
    public static void reportVideoEnd(OutParameters outParameters, int mirrorNetDelay, int mirrorDecodeDelay, String avDecodeDelay, long avgBandWidth, long maxBandWidth, int position, int duration, int amount) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        int stopReason = StatusDispatcher.getInstance().getStopReason(outParameters.sessionID);
        int stopDetail = StatusDispatcher.getInstance().getStopDetail(outParameters.sessionID);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportVideoEnd url " + outParameters.mimeType);
            SinkDataReport.getInstance().onPushEnd(outParameters, avgBandWidth, maxBandWidth, stopReason, stopDetail, position, duration, amount);
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportVideoEnd mirror " + outParameters.mimeType);
            String roomID = "";
            if (outParameters.plugin == 1) {
                roomID = YoumeEntrance.getInstance().getRoomID();
            }
            SinkDataReport.getInstance().onMirrorEnd(outParameters, mirrorNetDelay, mirrorDecodeDelay, avDecodeDelay, avgBandWidth, maxBandWidth, stopReason, stopDetail, vuuid, roomID);
            // Conference is notified of the stop only for mirror casts, after the end has been
            // reported, which pairs with onMirrorStart in reportVideoSuccess.
            Conference.getInstance().onMirrorStop(outParameters);
        }
    }

    /**
     * Dispatch reports for pushes carry only the parameters, while mirror reports also carry the
     * vuuid.
     */
    public static void reportPlayerDispatch(OutParameters outParameters) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportPlayerDispatch url " + outParameters.mimeType);
            SinkDataReport.getInstance().onPushDispatch(outParameters);
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportPlayerDispatch mirror " + outParameters.mimeType);
            SinkDataReport.getInstance().onMirrorDispatch(outParameters, vuuid);
        }
    }

    /**
     * Follows the same push and mirror split as reportPlayerDispatch, reporting that the player
     * has been initialized.
     */
    public static void reportPlayerInit(OutParameters outParameters) {
        if (outParameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(outParameters.sourceUid);
        if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
            SinkLog.i(TAG, "reportPlayerInit url " + outParameters.mimeType);
            SinkDataReport.getInstance().onPushPlayerInit(outParameters);
        } else if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "reportPlayerInit mirror " + outParameters.mimeType);
            SinkDataReport.getInstance().onMirrorPlayerInit(outParameters, vuuid);
        }
    }

}
