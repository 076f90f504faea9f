/*
 * Checks whether the device's decoders can likely play the current video and warns the user with a
 * toast when they cannot. fix runs a codec and resolution check through AsyncManager: it detects
 * HEVC from the player's track info, then compares the video size with the Decoder's maximum for
 * HEVC or AVC. Any warning is posted to a main-looper Handler. fixIjk counts reported decode
 * errors inside a five-second window and shows one toast after three. reset restarts that count
 * and re-arms the toast.
 */
package com.hpplay.sdk.sink.business;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.ijk.media.player.IjkMediaMeta;
import com.hpplay.ijk.media.player.misc.ITrackInfo;
import com.hpplay.ijk.media.player.misc.IjkMediaFormat;
import com.hpplay.ijk.media.player.misc.IjkTrackInfo;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.decoder.Decoder;

public class VideoFixer {
    private static final String TAG = "VideoFixer";
    /**
     * This is the only message type mHandler handles; its obj carries the text to show.
     */
    private static final int WHAT_TOAST = 1;
    private static final int MAX_DECODE_ERROR_COUNT = 3;
    /**
     * Length in milliseconds of the window in which fixIjk counts decode errors.
     */
    private static final long INTERVAL_DECODE_ERROR = 5 * 1000;
    private Context mContext;

    /**
     * Taken from the Session at construction and used for every resolution and HEVC support query.
     */
    private Decoder mDecoder;
    private int mDecodeErrorCount = 0;
    private long mFailedStartTime = 0;
    /**
     * Set once the decode-failure toast has shown, so that toast appears at most once until reset.
     */
    private boolean isToastIIJK = false;

    public VideoFixer(Context context) {
        mContext = context;
        mDecoder = Session.getInstance().getDecoder();
    }

    public void fix(final LelinkPlayer player, final int width, final int height) {
        // Portrait videos, whose height is above their width, are skipped (for example 1080x1920);
        // a square video is still checked.
        if (height > width) {
            SinkLog.i(TAG, "fix,vertical video not check video");
            return;
        }
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isHevc = isHeavc(player);
                if (isHevc) {
                    // On the HEVC path, a decoder with no HEVC support gets a decoding warning;
                    // otherwise only the resolution is checked.
                    if (mDecoder.isSupportHevc()) {
                        int[] hevcValue = mDecoder.getMaxResolution(MediaFormat.MIMETYPE_VIDEO_HEVC);
                        // getMaxResolution is expected to give {width, height}; a null result, a
                        // result of the wrong length or non-positive values skip the check.
                        if (hevcValue != null && hevcValue.length == 2) {
                            SinkLog.i(TAG, "fix hevc " + hevcValue[0] + "/" + hevcValue[1]);
                            if (hevcValue[0] > 0 && hevcValue[1] > 0) {
                                // Either dimension over the limit triggers the warning; for
                                // example, a 3840x2160 limit and a 4096x2160 video exceed it on
                                // width.
                                if (width > hevcValue[0] || height > hevcValue[1]) {
                                    // Toasts go through mHandler so they are shown on the main
                                    // thread.
                                    mHandler.sendMessage(mHandler.obtainMessage(WHAT_TOAST, Resource.getString("unsupported_resolution")));
                                }
                            }
                        }
                    } else {
                        SinkLog.i(TAG, "fix invalid hevc bean");
                        mHandler.sendMessage(mHandler.obtainMessage(WHAT_TOAST, Resource.getString("unsupported_decode")));
                    }
                } else {
                    int[] avcValue = mDecoder.getMaxResolution(MediaFormat.MIMETYPE_VIDEO_AVC);
                    if (avcValue != null && avcValue.length == 2) {
                        SinkLog.i(TAG, "fix avc " + avcValue[0] + "/" + avcValue[1]);
                        if (avcValue[0] > 0 && avcValue[1] > 0) {
                            if (width > avcValue[0] || height > avcValue[1]) {
                                mHandler.sendMessage(mHandler.obtainMessage(WHAT_TOAST, Resource.getString("unsupported_resolution")));
                            }
                        }
                    } else {
                        //兼容部分不支持mime编码器
                        SinkLog.i(TAG, "fix invalid avc bean");
                        // When no AVC limit is available, only devices below Lollipop get a
                        // warning, and only for a video wider than 1920 or taller than 1080.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            if (width > 1920 || height > 1080) {
                                mHandler.sendMessage(mHandler.obtainMessage(WHAT_TOAST, Resource.getString("unsupported_resolution_2")));
                            }
                        }
                    }
                }
            }
        }, null);
    }

    public void fixIjk() {
        SinkLog.i(TAG, "fixIjk " + mDecodeErrorCount);
        // The first error of a window records the window's start time.
        if (mDecodeErrorCount == 0) {
            mFailedStartTime = System.currentTimeMillis();
        }
        // Once more than five seconds have passed since the window started, counting restarts with
        // this error. For example, errors at 0 s, 1 s and 2 s reach three and show the toast;
        // errors at 0 s and 6 s leave the count at 1.
        if (System.currentTimeMillis() - mFailedStartTime > INTERVAL_DECODE_ERROR) {
            mDecodeErrorCount = 0;
            mFailedStartTime = System.currentTimeMillis();
        }
        mDecodeErrorCount++;
        // The toast fires at the third error within a window, then stays suppressed through later
        // windows until reset clears isToastIIJK.
        if (mDecodeErrorCount >= MAX_DECODE_ERROR_COUNT && !isToastIIJK) {
            isToastIIJK = true;
            LeboToast.show(mContext, Resource.getString("ijk_decode_failed"), LeboToast.LENGTH_LONG);
        }
    }

    public void reset() {
        mDecodeErrorCount = 0;
        isToastIIJK = false;
        // With the count at zero, the next fixIjk sets a new start time, so this -1 is never
        // compared against.
        mFailedStartTime = -1;
    }

    public boolean isHeavc(LelinkPlayer player) {
        boolean isHevc = false;
        if (player != null) {
            int type = player.getPlayerType();
            // Type 1 reads platform MediaPlayer track info and type 2 reads ijk track info; any
            // other type is treated as not HEVC.
            switch (type) {
                case 1:
                    isHevc = isSystemHeavc(player);
                    break;
                case 2:
                    isHevc = isIjkHeavc(player);
                    break;
            }
        }
        return isHevc;
    }


    private boolean isSystemHeavc(LelinkPlayer player) {
        boolean isHevc = false;
        if (player != null && Build.VERSION.SDK_INT >= 16) {
            // TrackInfo.getFormat needs API 19, so older systems always report false here.
            if (Build.VERSION.SDK_INT >= 19) {
                Object obj = player.getTrackInfo();
                if (obj == null) {
                    SinkLog.i(TAG, "fixSystemPlayer ");
                } else {
                    // Assumes a type 1 player returns an array of platform TrackInfo.
                    MediaPlayer.TrackInfo[] array = (MediaPlayer.TrackInfo[]) obj;
                    SinkLog.i(TAG, "fixSystemPlayer size:" + array.length);
                    for (int i = 0; i < array.length; i++) {
                        MediaPlayer.TrackInfo info = array[i];
                        if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                            MediaFormat format = info.getFormat();
                            if (format != null) {
                                String mime = format.getString(MediaFormat.KEY_MIME);
                                SinkLog.i(TAG, "fixSystemPlayer mime:" + mime + " / " + format.toString());
                                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)) {
                                    // The first video track with the HEVC mime decides the result;
                                    // later tracks are not checked.
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isHevc;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isHevcByMediaExtractor(String url) {
        // Scans every track of the source at url for the HEVC mime, ignoring case; any failure,
        // including an unreadable source, reports false.
        try {
            MediaExtractor mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(url);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                String mime = mediaExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }


    private boolean isIjkHeavc(LelinkPlayer player) {
        boolean isHevc = false;
        Object obj = player.getTrackInfo();
        if (obj == null) {
            SinkLog.i(TAG, "fixIjkPlayer ");
        } else {
            // Assumes a type 2 player returns an array of ijk track info.
            IjkTrackInfo[] array = (IjkTrackInfo[]) obj;
            SinkLog.i(TAG, "fixIjkPlayer size:" + array.length);
            for (int i = 0; i < array.length; i++) {
                IjkTrackInfo info = array[i];
                int type = info.getTrackType();
                SinkLog.i(TAG, "fixIjkPlayer track:" + info.getTrackType() + "/" + info.getInfoInline());
                if (type == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    IjkMediaFormat format = (IjkMediaFormat) info.getFormat();
                    if (format != null) {
                        String mime = format.getString("mime");
                        SinkLog.i(TAG, "fixIjkPlayer mime:" + mime);
                        // A video track counts as HEVC if its mime matches or, failing that, if
                        // its stream codec short name is hevc.
                        if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mime)) {
                            return true;
                        }
                        IjkMediaMeta.IjkStreamMeta ijkStreamMeta = format.mMediaFormat;
                        if (ijkStreamMeta != null) {
                            String codec = ijkStreamMeta.getCodecShortNameInline();
                            SinkLog.i(TAG, "fixIjkPlayer codec:" + codec);
                            if ("hevc".equalsIgnoreCase(codec)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return isHevc;
    }

    private void printIJKProp(IjkMediaMeta.IjkStreamMeta prop) {
        // Builds one log entry from a fixed list of stream property names, with one "key:string /
        // int" line per name.
        String printStr = "fixIjkPlayer prop:";
        printStr += printProp(prop, "format");
        printStr += printProp(prop, "duration_us");
        printStr += printProp(prop, "start_us");
        printStr += printProp(prop, "bitrate");
        printStr += printProp(prop, "video");
        printStr += printProp(prop, "audio");
        printStr += printProp(prop, "timedtext");
        printStr += printProp(prop, "type");
        printStr += printProp(prop, "video");
        printStr += printProp(prop, "audio");
        printStr += printProp(prop, "timedtext");
        printStr += printProp(prop, "unknown");
        printStr += printProp(prop, "language");
        printStr += printProp(prop, "codec_name");
        printStr += printProp(prop, "codec_profile");
        printStr += printProp(prop, "codec_level");
        printStr += printProp(prop, "codec_long_name");
        printStr += printProp(prop, "codec_pixel_format");
        printStr += printProp(prop, "codec_profile_id");

        printStr += printProp(prop, "width");
        printStr += printProp(prop, "height");
        printStr += printProp(prop, "fps_num");
        printStr += printProp(prop, "fps_den");
        printStr += printProp(prop, "tbr_num");
        printStr += printProp(prop, "tbr_den");
        printStr += printProp(prop, "sar_num");
        printStr += printProp(prop, "sar_den");

        printStr += printProp(prop, "sample_rate");
        printStr += printProp(prop, "channel_layout");
        printStr += printProp(prop, "streams");
        SinkLog.i(TAG, printStr);
    }

    private String printProp(IjkMediaMeta.IjkStreamMeta prop, String key) {
        // Each property is read both as a string and as an int, so either form shows in the log.
        return key + ":" + prop.getString(key) + " / " + prop.getInt(key) + "\n";
    }

    /**
     * Bound to the main looper, so messages posted from the background check are handled on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_TOAST:
                    try {
                        // Devices matched by this Feature check get the platform Toast, and all
                        // others get the SDK's own toast widget; display errors are only logged.
                        if (Feature.isXgimi368(mContext)) {
                            Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            LeboToast.show(mContext, msg.obj.toString(), LeboToast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    break;
            }
        }
    };
}
