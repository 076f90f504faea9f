/*
 * Decides whether a cast stream should play in a loop and keeps the last decision in a singleton's
 * mode field, so the enter and exit toasts appear only when the mode changes. processLoopMode
 * checks in a fixed order. For player type 1, the cloud config can turn looping off. Next, a loop
 * mode of 0 or 1 from the Parser for this urlID wins. Otherwise the stream's duration is compared
 * with a threshold given in seconds.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.concurrent.TimeUnit;

/**
 * 流的循环播放控制类
 */
public class LoopModeControl {
    private static final String TAG = "LoopModeControl";
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_LOOPING = 1;
    private static LoopModeControl sInstance;
    /**
     * Starts at MODE_DEFAULT, so the first short stream that gets looped shows the enter toast.
     */
    private int mMode;

    private LoopModeControl() {
    }

    public static synchronized LoopModeControl getInstance() {
        if (sInstance == null) {
            sInstance = new LoopModeControl();
        }
        return sInstance;
    }

    /**
     * 设置视频循环播放
     *
     * @param playerType 播放器类型
     * @param parameters 播放参数
     * @param duration   设备时长
     * @param stampLimit 设置循环播放的阈值
     * @return 是否是循环播放
     */
    public boolean processLoopMode(Context context,
                                   int playerType,
                                   OutParameters parameters,
                                   int duration,
                                   int stampLimit) {
        SinkLog.i(TAG, "processLoopMode playerType:" + playerType);
        boolean loopMode = false;
        // When the cloud config turns looping off here, the method returns false without touching
        // mMode, so the next toast decision still compares against the earlier mode.
        if (playerType == 1) {
            boolean isSystemPlayerLooping = Feature.isSystemPlayerLooping(PlayerConfig.getInstance().getCloudConfig());
            if (!isSystemPlayerLooping) {
                loopMode = false;
                SinkLog.i(TAG, "processLoopMode loopMode: false by PlayerConfig");
                return loopMode;
            }
        }
        Parser parser = Parser.getInstance();
        // With no Parser, the source step is skipped and the duration rule decides. parameters is
        // dereferenced here, so it must not be null.
        if (parser != null) {
            int sourceLoopMode = parser.getLoopMode(parameters.urlID);
            if (0 == sourceLoopMode) {
                loopMode = false;
                SinkLog.i(TAG, "processLoopMode loopMode:default by source sdk");
                setDefaultLoopMode(context);
                return loopMode;
            }
            if (1 == sourceLoopMode) {
                loopMode = true;
                SinkLog.i(TAG, "processLoopMode loopMode:single by source sdk");
                setSingleLoopMode(context);
                return loopMode;
            }
            // Any value other than 0 or 1 falls through to the duration rule.
            SinkLog.w(TAG, "processLoopMode unsupport loop mode:" + sourceLoopMode);
        }
        SinkLog.i(TAG, "processLoopMode limitDuration:" + stampLimit + " duration:" + duration);
        // The duration is in milliseconds and the threshold in seconds. With stampLimit 15 the
        // limit is 15000, so durations of 12000 and 15000 loop and 15001 does not.
        if (duration <= TimeUnit.SECONDS.toMillis(stampLimit)) {
            SinkLog.i(TAG, "processLoopMode loopMode:single by cast control");
            // Toast only on the change from default to looping; repeated short streams stay
            // silent.
            if (mMode == MODE_DEFAULT) {
                LeboToast.show(context, Resource.getString("enter_short_video"), Toast.LENGTH_LONG);
            }
            setSingleLoopMode(context);
            loopMode = true;
        } else {
            // Toast only on the change from looping back to default.
            if (mMode == MODE_LOOPING) {
                LeboToast.show(context, Resource.getString("exit_short_video"), Toast.LENGTH_LONG);
            }
            SinkLog.i(TAG, "processLoopMode loopMode:default by cast control");
            setDefaultLoopMode(context);
            loopMode = false;
        }
        return loopMode;
    }

    /**
     * Only records the mode; the context is not used.
     */
    private void setDefaultLoopMode(Context context) {
        mMode = MODE_DEFAULT;
    }

    private void setSingleLoopMode(Context context) {
        mMode = MODE_LOOPING;
    }

    /**
     * The next getInstance builds a fresh instance whose mode is back to MODE_DEFAULT.
     */
    public static void releaseInstance(){
        sInstance=null;
    }


}
