/*
 * Static playback speed helper shared by all players. isSystemSupport accepts two device families,
 * but setSpeed applies a speed only on the Hisi dongle and stores it in sRate only when that call
 * succeeds. getSpeed returns the stored rate on supported devices and 1 elsewhere; resetSpeed puts
 * it back to 1.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.custom.hisi.HisiPlayerRate;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PlayerRate {
    private static final String TAG = "PlayerRate";
    private static float sRate = 1;

    public static boolean isSystemSupport() {
        boolean result = false;
        if (Feature.isZaogeDevice()) {
            SinkLog.i(TAG, "Sunniwell system player support");
            result = true;
        } else if (Feature.isHisiDongle()) {
            SinkLog.i(TAG, "4k dongle system player support");
            result = true;
        }
        return result;
    }

    public static boolean setSpeed(MediaPlayer mp, float speed) {
        boolean result = false;
        if (Feature.isHisiDongle()) {
            result = HisiPlayerRate.setSpeed(mp, speed);
            if (result) {
                sRate = speed;
            }
        }
        return result;
    }

    public static float getSpeed(MediaPlayer mp) {
        if (isSystemSupport()) {
            return sRate;
        }
        return 1f;
    }

    public static void resetSpeed() {
        sRate = 1.0F;
    }
}
