/*
 * Decides whether to show the countdown dialog for a high-resolution video, allowing it at most
 * once per process and only when more than two hours have passed since the last showing. The
 * singleton reads the last show time from BuPreference when it is created.
 * showDialogByPlayControoler records the new time in memory and in preferences before opening the
 * dialog.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.app.Activity;

import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkyworthDongleDialogManager {

    private static SkyworthDongleDialogManager sInstance;
    private final String TAG = "SkyworthDongleDialogManager";

    public static synchronized SkyworthDongleDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkyworthDongleDialogManager();
        }
        return sInstance;
    }

    private SkyworthDongleDialogManager() {
        lastShowTime = BuPreference.getSkyworthDongle4KVideoTime();
        SinkLog.i(TAG, "lastShowTime:" + lastShowTime);
    }

    public boolean isShow4KVideoDialog(Activity activity,int width,int height) {
        // Only sizes above 1920x1080 on either axis go on: 3840x2160 or 2560x1080 pass, while
        // 1920x1080 stops here. Every path returns false; showing the dialog is a side effect.
        if ((width<=1920)&&(height<=1080)){
            SinkLog.i(TAG, "isShow4KVideoDialog width:" + width+" and height:"+height + " not support");
        }else {
            if (mAtomicBoolean.get()) {
                SinkLog.i(TAG, "isShow4KVideoDialog has been shown in the life cycle of application");
                return false;
            }
            long currentTimeMillis = System.currentTimeMillis();
            long timeDelta = TimeUnit.HOURS.toMillis(2);
            SinkLog.i(TAG, "isShow4KVideoDialog time delta:" + (currentTimeMillis - lastShowTime));
            // Two hours is 7,200,000 ms. A dialog shown 90 minutes ago gives a smaller delta, so
            // nothing is shown.
            if (currentTimeMillis - lastShowTime > timeDelta) {
                showDialogByPlayControoler(activity, currentTimeMillis);
            }
        }
        return false;
    }

    private void showDialogByPlayControoler(Activity activity, long currentTimeMillis) {
        SinkLog.i(TAG, "showDialogByPlayControoler currentTimeMillis:" + currentTimeMillis);
        BuPreference.setSkyworthDongle4KVideoTime(currentTimeMillis);
        lastShowTime = currentTimeMillis;
        mAtomicBoolean.set(true);
        SkyworthCountDownDialog dialog = new SkyworthCountDownDialog(activity);
        dialog.show();
    }

    /**
     * The next getInstance builds a fresh manager, which re-reads the stored time and clears the
     * once-per-process flag.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    private long lastShowTime;

    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);

}
