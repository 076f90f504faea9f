/*
 * Drives the volume by broadcasting the action android.multiscreen.volumecontrol with a direction
 * extra (REDUCE 0, ADD 1, SET 2) and a volume extra. The volume extra is a step of 1 for raise and
 * lower, or the absolute value for set. The class also caches the current and maximum volume
 * handed to updateVolume. Both start at -1, and VolumeControl reads them only once they are 0 or
 * more.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 专用于海信的投屏音量控制，通过广播调节音量
 */
public class VolumeControlHisense {
    private static final String TAG = "VolumeControlHisense";
    /**
     * Written only by updateVolume; -1 means no value has been received yet.
     */
    public static int VOLUME_INT = -1;
    public static int VOLUME_MAX_INT = -1;

    public static final String DIRECTORY = "directory";
    public static final String VOLUME = "volume";
    public static final String VOLUME_MAX = "maxVolume";

    private final static int ADD = 1;
    private final static int REDUCE = 0;
    private final static int SET = 2;

    /**
     * 增加音量
     */
    public static void raiseVolume(Context context) {
        SinkLog.i(TAG, "raiseVolume");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(DIRECTORY, ADD);
        intent.putExtra(VOLUME, 1);
        ComponentTrigger.sendBroadcast(context, intent);
    }

    /**
     * 降低音量
     */
    public static void lowerVolume(Context context) {
        SinkLog.i(TAG, "lowerVolume");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(DIRECTORY, REDUCE);
        intent.putExtra(VOLUME, 1);
        ComponentTrigger.sendBroadcast(context, intent);
    }

    /**
     * 设置音量
     */
    public static void setVolume(Context context, int volume) {
        SinkLog.i(TAG, "setVolume volume:" + volume);
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(DIRECTORY, SET);
        intent.putExtra(VOLUME, volume);
        ComponentTrigger.sendBroadcast(context, intent);
    }

    /**
     * 发送音量为-1的音量控制广播
     */
    public static void detectVolumeControl(Context context) {
        SinkLog.i(TAG, "detectVolumeControl");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        // Direction 1 is the same value as ADD, paired here with volume -1 instead of a step.
        intent.putExtra(DIRECTORY, 1);
        intent.putExtra(VOLUME, -1);
        ComponentTrigger.sendBroadcast(context, intent);
    }

    /**
     * 更新记录的当前音量和最大音量
     */
    public static void updateVolume(int maxVolume, int currentVolume) {
        // The parameter order is (max, current), the reverse of the field order.
        VOLUME_INT = currentVolume;
        VOLUME_MAX_INT = maxVolume;
    }
}
