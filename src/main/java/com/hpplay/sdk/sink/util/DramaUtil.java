/*
 * Builds the next play request for a multi-episode drama list and hands it to the player. Each
 * lookup starts from the current player info obtained through getPlayInfo, which adjusts the start
 * position and returns playerInfo.clone(). getCurrentPlayIndex then locates the playing entry as
 * an {episode, resolution} pair. The other helpers pick a new entry by index, id, neighbouring
 * episode or resolution category, and write dramaID, limitTime and sometimes position onto that
 * result. Callers pass the result to play, which first rejects an entry whose limitTime has
 * passed; DramaArrayToString serializes an episode list to a JSON array string.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONArray;

public class DramaUtil {
    private static final String TAG = "DramaUtil";

    /**
     * Selects the episode at the given position in urls, starting from position 0 unless
     * PlayerSetting supplies a begin time. A non-numeric index throws NumberFormatException and a
     * negative one throws ArrayIndexOutOfBoundsException; both are caught and give null. Example:
     * with 3 episodes, index "2" passes because 3 - 1 >= 2, while "3" is logged and ignored.
     */
    public static OutParameters getNewPlayInfoByIndex(String index) {
        OutParameters oldPlayerInfo = getPlayInfo(true);
        if (oldPlayerInfo == null) {
            return null;
        }
        try {
            if (oldPlayerInfo.urls != null && oldPlayerInfo.urls.length - 1 >= Integer.parseInt(index)) {
                oldPlayerInfo.limitTime = oldPlayerInfo.urls[Integer.parseInt(index)].limitTime;
                // The resolution category is read from the live player info, not from this result,
                // so the new episode keeps the category now playing.
                oldPlayerInfo.dramaID = getDramaIDByCurrentResolution(oldPlayerInfo.urls[Integer.parseInt(index)].urls);
            } else {
                SinkLog.w(TAG, "getNewPlayInfoByIndex ignore");
                return null;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
        return oldPlayerInfo;
    }

    /**
     * Searches every episode and every resolution entry for the id; the first match wins and null
     * means no entry carries that id.
     */
    public static OutParameters getNewPlayInfoByDramaID(String dramaID) {
        OutParameters oldPlayerInfo = getPlayInfo(true);
        if (oldPlayerInfo == null) {
            return null;
        }
        if (oldPlayerInfo.urls == null || oldPlayerInfo.urls.length <= 0) {
            SinkLog.w(TAG, "getNewPlayInfoByDrama ignore");
            return null;
        }
        try {
            // When the current dramaID cannot be located, index stays -1, never equals a loop
            // index, and the target always starts from the reset position.
            int[] oldIndex = getCurrentPlayIndex(oldPlayerInfo);
            int index = -1;
            if (oldIndex != null) {
                index = oldIndex[0];
            }
            for (int i = 0; i < oldPlayerInfo.urls.length; i++) {
                DramaInfo dramaInfo = oldPlayerInfo.urls[i];
                if (dramaInfo.urls != null && dramaInfo.urls.length > 0) {
                    for (DramaInfo.UrlBean url : dramaInfo.urls) {
                        if (TextUtils.equals(dramaID, url.id)) {
                            oldPlayerInfo.dramaID = dramaID;
                            oldPlayerInfo.limitTime = dramaInfo.limitTime;
                            // A match inside the episode already playing is a resolution change,
                            // so the live player position is carried over with positionUnit 1
                            // instead of restarting; a match in another episode keeps the position
                            // set by getPlayInfo(true).
                            if (index == i && UILife.getInstance().getPlayController() != null &&
                                    UILife.getInstance().getPlayController().getVideoMediaPlayer() != null) {
                                oldPlayerInfo.position = UILife.getInstance().getPlayController().getVideoMediaPlayer().getCurrentPosition();
                                oldPlayerInfo.positionUnit = 1;
                            }
                            return oldPlayerInfo;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
        return null;
    }

    /**
     * Returns the following episode in the current resolution category, or null on the last
     * episode. Example: 4 episodes with the current one at index 3 fails 3 < 3 and returns null.
     * urls is known to be non-null here because getCurrentPlayIndex returns non-null only when
     * urls is set.
     */
    public static OutParameters getNextPlayInfo() {
        try {
            OutParameters playerInfo = getPlayInfo(true);
            if (playerInfo == null) {
                return null;
            }
            int[] index = DramaUtil.getCurrentPlayIndex(playerInfo);
            if (index == null) {
                return null;
            }
            if (index[0] < playerInfo.urls.length - 1) {
                DramaInfo dramaInfo = playerInfo.urls[index[0] + 1];
                playerInfo.limitTime = dramaInfo.limitTime;
                playerInfo.dramaID = getDramaIDByCurrentResolution(dramaInfo.urls);
                return playerInfo;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Mirror of getNextPlayInfo: returns the preceding episode, or null when the current one is at
     * index 0.
     */
    public static OutParameters getPrePlayInfo() {
        try {
            OutParameters playerInfo = getPlayInfo(true);
            if (playerInfo == null) {
                return null;
            }
            int[] index = DramaUtil.getCurrentPlayIndex(playerInfo);
            if (index == null) {
                return null;
            }
            if (index[0] - 1 >= 0) {
                DramaInfo dramaInfo = playerInfo.urls[index[0] - 1];
                playerInfo.limitTime = dramaInfo.limitTime;
                playerInfo.dramaID = getDramaIDByCurrentResolution(dramaInfo.urls);
                return playerInfo;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Returns {episode index, resolution index} of the first UrlBean whose id equals dramaID, or
     * null when dramaID is empty, urls is null or nothing matches. Example: dramaID "b" found as
     * the second entry of the first episode gives {0, 1}. Null episodes and episodes without urls
     * are skipped.
     */
    public static int[] getCurrentPlayIndex(OutParameters oldPlayerInfo) {
        int[] index = null;
        if (oldPlayerInfo != null && oldPlayerInfo.urls != null && !TextUtils.isEmpty(oldPlayerInfo.dramaID)) {
            try {
                for (int i = 0; i < oldPlayerInfo.urls.length; i++) {
                    DramaInfo dramaInfo = oldPlayerInfo.urls[i];
                    if (dramaInfo != null && dramaInfo.urls != null) {
                        for (int j = 0; j < dramaInfo.urls.length; j++) {
                            if (oldPlayerInfo.dramaID.equals(dramaInfo.urls[j].id)) {
                                return new int[]{i, j};
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return index;
    }

    /**
     * Switches the current episode to the resolution whose category matches, keeping position:
     * getPlayInfo(false) leaves the stored position alone, and the live player position then
     * replaces it when a player exists. An empty category or an unmatched category gives null.
     */
    public static OutParameters getNewResolutionPlayInfo(String category) {
        try {
            OutParameters oldPlayerInfo = getPlayInfo(false);
            if (oldPlayerInfo == null) {
                return null;
            }
            int[] oldIndex = getCurrentPlayIndex(oldPlayerInfo);
            if (oldIndex == null || TextUtils.isEmpty(category)) {
                return null;
            }
            DramaInfo oldDramaInfo = oldPlayerInfo.urls[oldIndex[0]];
            for (DramaInfo.UrlBean psuedoDrama : oldDramaInfo.urls) {
                if (category.equals(psuedoDrama.category)) {
                    oldPlayerInfo.dramaID = psuedoDrama.id;
                    oldPlayerInfo.limitTime = oldDramaInfo.limitTime;
                    if (UILife.getInstance().getPlayController() != null
                            && UILife.getInstance().getPlayController().getVideoMediaPlayer() != null) {
                        oldPlayerInfo.position = UILife.getInstance().getPlayController().getVideoMediaPlayer().getCurrentPosition();
                        oldPlayerInfo.positionUnit = 1;
                    }
                    return oldPlayerInfo;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Returns the category of the entry now playing, or null when the player info or the current
     * entry cannot be found or reading it throws.
     */
    public static String getCurrentVideoResolution() {
        String category = null;
        try {
            OutParameters oldPlayerInfo = getPlayInfo(false);
            if (oldPlayerInfo == null) {
                return null;
            }
            int[] oldIndex = getCurrentPlayIndex(oldPlayerInfo);
            if (oldIndex == null) {
                return null;
            }
            try {
                category = oldPlayerInfo.urls[oldIndex[0]].urls[oldIndex[1]].category;
            } catch (Exception e) {
                SinkLog.w(TAG, "getCurrentVideoResolution:" + e.getMessage());
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return category;
    }

    /**
     * Picks the id in the given episode whose category matches the current one, else the first
     * entry's id. Example: current category "HD" with entries [SD id "a", HD id "b"] gives "b";
     * with no HD entry it gives "a". A null or empty array throws, which the calling methods
     * catch.
     */
    private static String getDramaIDByCurrentResolution(DramaInfo.UrlBean[] urls) {
        String category = DramaUtil.getCurrentVideoResolution();
        if (!TextUtils.isEmpty(category)) {
            for (DramaInfo.UrlBean urlBean : urls) {
                if (TextUtils.equals(category, urlBean.category)) {
                    return urlBean.id;
                }
            }
            return urls[0].id;
        } else {
            return urls[0].id;
        }
    }

    /**
     * The position changes are made on the object held by UILife before clone() is called, so
     * resetPosition also changes that stored object.
     */
    private static OutParameters getPlayInfo(boolean resetPosition) {
        OutParameters playerInfo = UILife.getInstance().getCurrentPlayerInfo();
        if (playerInfo == null) {
            return null;
        }
        if (resetPosition) {
            playerInfo.position = 0;
        }
        PlayerSetting playerSetting = PlayerSetting.getInstance();
        // A configured begin time overrides the reset only when the setting's urlID equals this
        // request's urlID; the begin value is then used with positionUnit 1.
        if (playerSetting.getVideoBegin() > 0 && !TextUtils.isEmpty(playerSetting.getUrlID()) &&
                playerSetting.getUrlID().equals(playerInfo.urlID)) {
            playerInfo.position = playerSetting.getVideoBegin();
            playerInfo.positionUnit = 1;
        }
        return playerInfo.clone();
    }

    /**
     * limitTime is treated as seconds and compared with the clock in milliseconds. Example:
     * limitTime 1000 becomes 1,000,000 ms, which is already past, so a toast is shown and false is
     * returned. A limitTime of 0 or below, or a request with no urls, passes.
     */
    public static boolean checkUrlPeriod(OutParameters playerInfo) {
        if (playerInfo == null) {
            SinkLog.i(TAG, "checkUrlPeriod ignore");
            return false;
        }
        if (playerInfo.urls != null && playerInfo.urls.length > 0) {
            SinkLog.i(TAG, "checkUrlPeriod playerInfo.limitTime:" + playerInfo.limitTime);
            if (playerInfo.limitTime > 0 && (playerInfo.limitTime * 1000) < System.currentTimeMillis()) {
                SinkLog.i(TAG, "checkUrlPeriod url timeout");
                LeboToast.show(Session.getInstance().mContext,
                        Resource.getString("play_error_url_timeout"), LeboToast.LENGTH_SHORT);
                return false;
            }
            return true;
        }
        SinkLog.i(TAG, "checkUrlPeriod pass 1");
        return true;
    }

    /**
     * Starts playback only if checkUrlPeriod accepts the request; false tells the caller nothing
     * was played.
     */
    public static boolean play(OutParameters playerInfo) {
        if (!checkUrlPeriod(playerInfo)) {
            return false;
        }
        UILife.getInstance().play(playerInfo);
        return true;
    }

    /**
     * Returns null for a null or empty array, otherwise a JSON array holding each episode's
     * toJson() in order.
     */
    public static String DramaArrayToString(DramaInfo[] dramas) {
        if (dramas == null || dramas.length < 1) {
            return null;
        }
        JSONArray dramasArray = new JSONArray();
        for (DramaInfo dramaInfo : dramas) {
            dramasArray.put(dramaInfo.toJson());
        }
        return dramasArray.toString();
    }
}
