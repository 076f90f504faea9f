/*
 * Requests and releases Android audio focus around playback and reacts to focus changes by muting,
 * restoring, pausing or resuming the LelinkPlayer. The caller sets the play info and the player,
 * then calls start before playback and stop after it; the focus listener keeps isBeforePlaying
 * between its own calls. Behaviour splits on isHuaRenYunTong, read once at construction: when set,
 * focus loss pauses and regained focus restarts, otherwise loss sets the volume to 0 and gain sets
 * it back to 1. Nothing is requested or released while BuFeature.isMultipleEnable() is true.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;
import java.util.Set;

public class AudioFocusChangeProcessor {
    private static final String TAG = "AudioFocusChangeProcessor";
    private Context mContext;
    private LelinkPlayer mLelinkPlayer;
    private OutParameters mPlayInfo;
    private AudioManager mAudioManager;

    private boolean isHuaRenYunTong = false;
    private boolean isBeforePlaying = false;

    public AudioFocusChangeProcessor(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        isHuaRenYunTong = Feature.isHuaRenYunTong();
    }

    public void setPlayInfo(OutParameters playInfo) {
        mPlayInfo = playInfo;
    }

    public void setLelinkPlayer(LelinkPlayer lelinkPlayer) {
        this.mLelinkPlayer = lelinkPlayer;
    }

    public boolean start() {
        SinkLog.i(TAG, "start");
        // Focus is requested unless multiple mode is on, play info is missing, or the cast is both
        // mirror and video; a mirrored audio stream, for example, does request. Every path returns
        // true except a refused request under isHuaRenYunTong.
        if (!BuFeature.isMultipleEnable() && (mPlayInfo != null && (mPlayInfo.castType != OutParameters.CAST_TYPE_MIRROR || mPlayInfo.mimeType != OutParameters.MIMETYPE_VIDEO))) {
            if (isHuaRenYunTong) {
                // Only this branch checks the result; a refusal makes start return false.
                int ret = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    SinkLog.w(TAG, "start ignore, by huarenyuntong " + ret);
                    return false;
                }
            } else if (Feature.isSetAudioFocusTransient()) {
                mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            return true;
        }
        return true;
    }

    public boolean stop() {
        SinkLog.i(TAG, "stop");
        // Unlike start, a null play info still leads to releasing focus here.
        if (!BuFeature.isMultipleEnable() && ((mPlayInfo == null) || (mPlayInfo.castType != OutParameters.CAST_TYPE_MIRROR || mPlayInfo.mimeType != OutParameters.MIMETYPE_VIDEO))) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
        return true;
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes that arrive before setPlayInfo and setLelinkPlayer have both been
            // called are dropped.
            if (mLelinkPlayer == null || mPlayInfo == null) {
                SinkLog.i(TAG, "onAudioFocusChange ignore 1");
                return;
            }
            SinkLog.i(TAG, "onAudioFocusChange focusChange: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (isHuaRenYunTong) {
                        if (isBeforePlaying) {
                            mLelinkPlayer.start();
                        }
                    } else {
                        mLelinkPlayer.setVolume(1, 1);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (isHuaRenYunTong) {
                        if (isBeforePlaying) {
                            mLelinkPlayer.start();
                        }
                    } else {
                        if (Feature.isSetAudioFocusTransient()) {
                            mLelinkPlayer.setVolume(1, 1);
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isHuaRenYunTong) {
                        // Records whether playback was running so that a later gain restarts only
                        // what this loss paused; AUDIOFOCUS_LOSS below pauses without updating
                        // this flag.
                        isBeforePlaying = mLelinkPlayer.isPlaying();
                        mLelinkPlayer.pause();
                    } else {
                        // Without the transient feature flag, a transient loss changes nothing
                        // here.
                        if (Feature.isSetAudioFocusTransient()) {
                            if (ignoreAudioFocus()) {
                                SinkLog.w(TAG, "ignore AUDIOFOCUS_LOSS");
                            } else {
                                mLelinkPlayer.setVolume(0, 0);
                            }
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isHuaRenYunTong) {
                        mLelinkPlayer.pause();
                    } else {
                        if (ignoreAudioFocus()) {
                            SinkLog.w(TAG, "ignore AUDIOFOCUS_LOSS");
                        } else {
                            mLelinkPlayer.setVolume(0, 0);
                        }
                    }
                    break;
                // Ducking losses also fall through to here, so they change nothing.
                case AudioManager.AUDIOFOCUS_NONE:
                default:
                    break;
            }
        }
    };

    /**
     * 忽略音频焦点抢占
     */
    private boolean ignoreAudioFocus() {
        boolean ignore = false;
        // Only a URL video cast with protocol 2 qualifies; then a session in dyingSessions from
        // the same sourceIp that is a protocol 2 mirror audio cast makes this return true, and the
        // focus loss leaves the volume unchanged.
        if ((mPlayInfo != null && (mPlayInfo.protocol == 2 && mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO))) {
            Set<Map.Entry<String, OutParameters>> entrys = BridgeContext.getInstance().dyingSessions.entrySet();
            for (Map.Entry<String, OutParameters> entry : entrys) {
                OutParameters out = entry.getValue();
                if (TextUtils.equals(out.sourceIp, mPlayInfo.sourceIp)) {
                    if ((out.protocol == 2 &&
                            out.castType == OutParameters.CAST_TYPE_MIRROR &&
                            out.mimeType == OutParameters.MIMETYPE_AUDIO
                    )) {
                        SinkLog.w(TAG, "ignoreAudioFocus when lelink_fp's audio play with lelink_fp's url together");
                        ignore = true;
                        break;
                    }
                }
            }
        }
        return ignore;
    }

}
