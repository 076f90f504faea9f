/*
 * Answers a playback-speed query as JSON holding manifestVer and rate. A positive rate given
 * beforehand is reported as is. Otherwise toJson looks up the current player and derives the rate,
 * using -2 when no controller or player view exists and -1 when the current cast is not a URL
 * video.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import org.json.JSONObject;

public class PlayerRateBean extends BaseBean {
    private static final String TAG = "PlayerRateBean";

    /**
     * -1 by default, which makes toJson query the player.
     */
    public float rate = -1f;

    public PlayerRateBean(int manifestVer) {
        this.manifestVer = manifestVer;
    }

    public PlayerRateBean(int manifestVer,float rate) {
        this(manifestVer);
        this.rate = rate;
    }

    public String toJson() {
        String result = "";
        // Only a positive preset skips the query. toJson also stores what it finds, so after one
        // successful query a later call reuses the stored speed, while a stored -1 or -2 triggers
        // a fresh lookup.
        if (rate > 0) {
            result = makeJson(rate);
        } else {
            PlayController playController = UILife.getInstance().getPlayController();
            if (playController == null) {
                SinkLog.w(TAG, "query result : PlayController is null");
                rate = -2f;
                result = makeJson(rate);
                return result;
            }
            OutParameters outParameters = playController.getPlayInfo();
            // only url video (mimeType 102) reports a rate
            if (outParameters.castType != OutParameters.CAST_TYPE_URL || outParameters.mimeType != OutParameters.MIMETYPE_VIDEO) {
                SinkLog.w(TAG, "query result : only url video is supposed");
                rate = -1f;
                result = makeJson(rate);
                return result;
            }

            AbsPlayerView playerView = playController.getVideoMediaPlayer();
            if (playerView == null) {
                SinkLog.w(TAG, "query result : PlayerView is null");
                rate = -2f;
                result = makeJson(rate);
                return result;
            }
            rate = playerView.getSpeed();
            // A speed of zero is reported as 1, the normal rate, so the caller never sees 0.
            if (Utils.compareTo(rate, 0.0) == 0) {
                SinkLog.w(TAG, "query result : system player is not supposed");
                rate = 1f;
            }
            result = makeJson(rate);
        }
        return result;
    }

    private String makeJson(float rate) {
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);
            jb.put("rate", rate);
            return jb.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Reached only when building the JSON threw.
        return "";
    }
}
