/*
 * Turns numeric state, stop-type and stop-reason values into readable names for log output. Each
 * method is a single switch that returns the name of a known value. Most return the number as a
 * decimal string for an unknown value; formatActivityState and formatStopType behave differently
 * on that point. printStopReason pairs formatStopReason with SinkLog.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class FormatUtils {
    private static final String TAG = "FormatUtils";

    /**
     * Unlike the other formatters here, an unknown state returns an empty string rather than the
     * number.
     */
    public static String formatActivityState(int state) {
        String log = "";
        switch (state) {
            case UILife.STATE_IDLE:
                log = "STATE_IDLE";
                break;
            case UILife.STATE_PREPARED:
                log = "STATE_PREPARED";
                break;
            case UILife.STATE_CREATED:
                log = "STATE_CREATED";
                break;
            case UILife.STATE_DESTROYING:
                log = "STATE_DESTROYING";
                break;
            case UILife.STATE_DESTROYED:
                log = "STATE_DESTROYED";
                break;
        }
        return log;
    }

    public static String formatPlayerState(int state) {
        // Starts with the decimal value so unknown states are still readable. Example: 7 gives
        // "7", while -1 gives "STATE_ERROR".
        String log = "" + state;
        switch (state) {
            case 0:
                log = "STATE_IDLE";
                break;
            case 1:
                log = "STATE_PREPARING";
                break;
            case 2:
                log = "STATE_PREPARED";
                break;
            case 3:
                log = "STATE_PLAYING";
                break;
            case 4:
                log = "STATE_PAUSED";
                break;
            case 5:
                log = "STATE_PLAYBACK_COMPLETED";
                break;
            case 6:
                log = "STATE_STOPPED";
                break;
            case -1:
                log = "STATE_ERROR";
                break;
        }
        return log;
    }

    /**
     * The case labels are AbsControllerView constants, so they must be distinct compile-time
     * values; any other state is returned as its number.
     */
    public static String formatControllerState(int state) {
        String log = "" + state;
        switch (state) {
            case AbsControllerView.STATUS_IDLE:
                log = "STATUS_IDLE";
                break;
            case AbsControllerView.STATUS_PREPARING:
                log = "STATUS_PREPARING";
                break;
            case AbsControllerView.STATUS_PREPARED:
                log = "STATUS_PREPARED";
                break;
            case AbsControllerView.STATUS_START:
                log = "STATUS_START";
                break;
            case AbsControllerView.STATUS_LOADING:
                log = "STATUS_LOADING";
                break;
            case AbsControllerView.STATUS_PAUSE:
                log = "STATUS_PAUSE";
                break;
            case AbsControllerView.STATUS_SEEK:
                log = "STATUS_SEEK";
                break;
            case AbsControllerView.STATUS_SEEK_END:
                log = "STATUS_SEEK_END";
                break;
            case AbsControllerView.STATUS_STOP:
                log = "STATUS_STOP";
                break;

        }
        return log;
    }


    /**
     * An unknown type is returned as its decimal string through the default branch.
     */
    public static String formatStopType(int type) {
        String errorCode;
        switch (type) {
            case Bridge.STOP_ALL:
                errorCode = "STOP_ALL";
                break;
            case Bridge.STOP_REMOTE_PLAYER:
                errorCode = "STOP_REMOTE_PLAYER";
                break;
            case Bridge.STOP_SOCKET:
                errorCode = "STOP_SOCKET";
                break;
            case Bridge.STOP_REMOTE_CONTROLLER_FORCE_STOP:
                errorCode = "STOP_REMOTE_CONTROLLER_FORCE_STOP";
                break;
            case Bridge.STOP_USER_EXIT:
                errorCode = "STOP_USER_EXIT";
                break;
            case Bridge.STOP_SERVER:
                errorCode = "STOP_SERVER";
                break;
            default:
                errorCode = "" + type;
                break;
        }
        return errorCode;
    }

    /**
     * Mixes literal reasons 1 to 3 and 102 to 104 with StatusDispatcher constants. All labels must
     * be distinct compile-time values for the switch to compile. Any other reason stays as its
     * number.
     */
    public static String formatStopReason(int reason) {
        String stopDes = "" + reason;
        switch (reason) {
            case 1:
                stopDes = "STOP_NORMAL";
                break;
            case 2:
                stopDes = "STOP_TIMEOUT";
                break;
            case 3:
                stopDes = "STOP_ERROR";
                break;
            case 102:
                stopDes = "STOP_REMOTE_CONTROL";
                break;
            case 103:
                stopDes = "STOP_USER_EXIT";
                break;
            case 104:
                stopDes = "STOP_BY_SERVER";
                break;
            case StatusDispatcher.STOP_BY_PREEMPT:
                stopDes = "STOP_BY_PREEMPT";
                break;
            case StatusDispatcher.STOP_PREEMPTED:
                stopDes = "STOP_PREEMPTED";
                break;
            case StatusDispatcher.STOP_BY_PLAYER_ERROR:
                stopDes = "STOP_BY_PLAYER_ERROR";
                break;
            case StatusDispatcher.STOP_BY_PLAYER_COMPLETE:
                stopDes = "STOP_BY_PLAYER_COMPLETE";
                break;
            case StatusDispatcher.STOP_BY_INTERNAL_CHANGE:
                stopDes = "STOP_BY_INTERNAL_CHANGE";
                break;
            case StatusDispatcher.STOP_BY_OTHER_ACTIVITY:
                stopDes = "STOP_BY_OTHER_ACTIVITY";
                break;
            case StatusDispatcher.STOP_BY_BACKKEY_IN_AD:
                stopDes = "STOP_BY_BACKKEY_IN_AD";
                break;
        }
        return stopDes;
    }

    /**
     * Example: stopReason 2 with detail 5 logs "printStopReason STOP_TIMEOUT / 5"; detail is
     * printed as a raw number.
     */
    public static void printStopReason(int stopReason, int detail) {
        String stopDes = FormatUtils.formatStopReason(stopReason);
        SinkLog.i(TAG, "printStopReason " + stopDes + " / " + detail);

    }
}
