/*
 * Process-wide singleton for per-playback settings. setPlaySpeed stores a speed with a source key
 * built from source IP and protocol, so isSameSource can tell whether a new play request comes
 * from the same sender. setVideoBeginAndEnd stores begin and end positions for a URL ID and tells
 * the play controller to refresh them. releaseInstance drops the singleton, so the next
 * getInstance starts over with empty source and positions of -1.
 */
package com.hpplay.sdk.sink.player;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.OutParameters;

public class PlayerSetting {
    private String urlID;
    /**
     * 播放的多媒体文件的播放速度
     */
    private float playSpeed;
    /**
     * 触发播放的类型（IP+ProtocolType）
     */
    private String source;

    private int videoBegin = -1;
    private int videoEnd = -1;

    private static PlayerSetting sInstance = null;

    private PlayerSetting() {
    }

    public static synchronized PlayerSetting getInstance() {
        if (null == sInstance) {
            sInstance = new PlayerSetting();
        }
        return sInstance;
    }

    /**
     * 设置播放速度，并保存触发播放视频的参数
     */
    public void setPlaySpeed(OutParameters info, float speed) {
        source = getSource(info);
        playSpeed = speed;
    }

    /**
     * 获得上次播放视频时存储的播放速度
     */
    public float getPlaySpeed() {
        return playSpeed;
    }

    /**
     * 判断传入的播放参数是否和上次设置播放速度时的参数一致
     */
    public boolean isSameSource(OutParameters info) {
        boolean result = false;
        // A null info or no stored source gives false, so nothing matches before setPlaySpeed has
        // been called.
        if (null != info && !TextUtils.isEmpty(source)) {
            result = source.equals(getSource(info));
        }
        return result;
    }

    private static String getSource(OutParameters info) {
        // The key is the source IP, a slash, then the protocol number; a null info throws here.
        return info.sourceIp + "/" + info.protocol;
    }

    /**
     * Positive values are multiplied by 1000 (30 becomes 30000); zero and negative values are
     * stored unchanged, so -1 stays -1. The controller is refreshed only if one exists.
     */
    public void setVideoBeginAndEnd(String urlID, int begin, int end) {
        this.urlID = urlID;
        if (end > 0) {
            end = end * 1000;
        }
        if (begin > 0) {
            begin = begin * 1000;
        }
        videoBegin = begin;
        videoEnd = end;
        PlayController controller = UILife.getInstance().getPlayController();
        if (controller != null)
            controller.updateBeginAndEndPos();
    }

    public String getUrlID() {
        return urlID;
    }

    public int getVideoBegin() {
        return videoBegin;
    }

    public int getVideoEnd() {
        return videoEnd;
    }


    public static void releaseInstance() {
        sInstance = null;
    }

}
