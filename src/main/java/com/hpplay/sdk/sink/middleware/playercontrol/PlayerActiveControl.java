/*
 * Central entry point for user-initiated player control. A single shared instance stores the
 * current cast's parameters, picks a media-specific delegate from them, and forwards control and
 * query calls to it. setPlayInfo must run first for each cast. Until then, or after it receives
 * null or an unlisted mime type, there is no delegate: control calls return -1 and the state query
 * returns 0. stop does not forward; it ends the UI through UILife. getPlayInfo builds its result
 * from the stored parameters only when the delegate reports a non-idle state.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.FormatUtils;

/**
 * The entry class of user actively control player
 */
public class PlayerActiveControl implements IPlayerActiveControl {
    private final String TAG = "PlayerActiveControl";
    /**
     * Cleared by releaseInstance, so the next getInstance builds a fresh object with no play info
     * and no delegate.
     */
    private static PlayerActiveControl sInstance;
    /**
     * Parameters of the current cast; its sessionID gates updateMediaAssets, and the whole object
     * feeds CreateUtils.createPlayInfo.
     */
    private OutParameters mPlayInfo = null;
    /**
     * Delegate chosen from mimeType and castType; replaced on every setPlayInfo call.
     */
    private IPlayerActiveControl mActiveControl = null;

    private PlayerActiveControl() {
    }

    public static synchronized PlayerActiveControl getInstance() {
        if (sInstance == null) {
            synchronized (PlayerActiveControl.class) {
                // When the control interface class cannot be found at runtime, no instance is
                // created and null is returned, so callers get null from getInstance.
                if (sInstance == null && !ApiSupport.findClassByName("com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl")) {
                    return sInstance;
                }
                if (sInstance == null) {
                    sInstance = new PlayerActiveControl();
                }
            }
        }
        return sInstance;
    }

    public void setPlayInfo(OutParameters out) {
        SinkLog.i(TAG, "setPlayInfo out:" + System.identityHashCode(out));
        mPlayInfo = out;
        // Reset before choosing, so a null argument or a mime type not listed below leaves no
        // delegate from the previous cast.
        mActiveControl = null;
        if (mPlayInfo != null) {
            // Audio cast by URL gets MusicActiveControl and other audio gets AudioActiveControl.
            // Video cast by URL gets VideoActiveControl and other video gets MirrorActiveControl.
            // Images get PhotoActiveControl whatever the cast type.
            switch (out.mimeType) {
                case OutParameters.MIMETYPE_AUDIO:
                    if (out.castType == OutParameters.CAST_TYPE_URL) {
                        mActiveControl = new MusicActiveControl();
                    } else {
                        mActiveControl = new AudioActiveControl();
                    }
                    break;
                case OutParameters.MIMETYPE_VIDEO:
                    if (out.castType == OutParameters.CAST_TYPE_URL) {
                        mActiveControl = new VideoActiveControl();
                    } else {
                        mActiveControl = new MirrorActiveControl();
                    }
                    break;
                case OutParameters.MIMETYPE_IMAGE:
                    mActiveControl = new PhotoActiveControl();
                    break;
            }
        }
        // A non-empty title triggers a file-name sync through ServerTaskManager; this runs even
        // when no delegate was chosen.
        if(out != null && !TextUtils.isEmpty(out.mediaTitle)) {
            ServerTaskManager.getInstance().syncFileName();
        }
    }

    public void updateMediaAssets(OutParameters mediaAssets) {
        // Only a title for the same session is accepted: with stored sessionID "a" and incoming
        // "b" the update is dropped, and TextUtils.equals treats two null IDs as equal, so those
        // pass.
        if (mPlayInfo == null || mediaAssets == null) {
            SinkLog.w(TAG, "updateMediaAssets ignore");
        } else if (!TextUtils.equals(mPlayInfo.sessionID, mediaAssets.sessionID)) {
            SinkLog.w(TAG, "updateMediaAssets ignore 2");
        } else {
            SinkLog.i(TAG, "updateMediaAssets " + mPlayInfo + "\nmediaAssets:" + mediaAssets);
            // Only mediaTitle is copied onto the stored object; the other fields of mediaAssets
            // are ignored.
            mPlayInfo.mediaTitle = mediaAssets.mediaTitle;
        }
    }

    public PlayInfo getPlayInfo() {
        PlayInfo playInfo = null;
        // State 0 covers both a missing delegate and a delegate with no live player; in either
        // case null is returned and no PlayInfo is built.
        if (getPlayerState() == 0) {
            SinkLog.w(TAG, "getPlayInfo STATE_IDLE");
            return playInfo;
        }
        playInfo = CreateUtils.createPlayInfo(mPlayInfo);
        SinkLog.i(TAG, "getPlayInfo " + playInfo);
        return playInfo;
    }

    @Override
    public int setRate(float rate) {
        SinkLog.i(TAG, "setRate " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.setRate(rate);
    }

    @Override
    public float getRate() {
        SinkLog.i(TAG, "getRate " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.getRate();
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.start();
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.pause();
    }

    @Override
    public int seekTo(int msec) {
        SinkLog.i(TAG, "seekTo " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.seekTo(msec);
    }

    public int stop() {
        SinkLog.i(TAG, "stop " + mActiveControl);
        // The per-media stop() is not called. Stopping finishes the UI through UILife.finish(FINISH_DEFAULT).
        if (mActiveControl == null) {
            return -1;
        }
        UILife.getInstance().finish(UILife.FINISH_DEFAULT);
        return 0;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.updateVolume();
    }

    @Override
    public int getCurrentPosition() {
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getCurrentPosition ignore");
            return -1;
        }
        return mActiveControl.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getDuration ignore");
            return -1;
        }
        return mActiveControl.getDuration();
    }

    @Override
    public int getPlayerState() {
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getPlayerState ignore");
            return 0;
        }
        int state = mActiveControl.getPlayerState();
        // FormatUtils turns the numeric state into readable text for the log only; the raw value
        // is returned.
        SinkLog.i(TAG, "getPlayerState state: " + FormatUtils.formatPlayerState(state));
        return state;
    }

    public static void releaseInstance() {
        // Only drops the shared reference; fields are not reset, so code still holding the old
        // object keeps its delegate and play info.
        sInstance = null;
    }

}
