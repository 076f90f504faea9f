/*
 * Decides whether a new mirror connection is accepted while the player may be busy. The connection
 * passes for the device last recorded by setConnectedDevice, or when the player is not in use;
 * otherwise the answer is MSG_USED.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 受限模式：播放器正在使用时，拒绝来自其他设备的连接
 */
public class RestrictedMode extends BaseMirrorModel {
    /**
     * Last connected device; set only through setConnectedDevice and compared on each connect.
     */
    private InputPreemptBean mPreUserBean;

    public RestrictedMode(Context context) {
        super(context);
        TAG = "PT_RestrictedMode";
    }

    @Override
    public void setConnectedDevice(InputPreemptBean userBean) {
        mPreUserBean = userBean;
    }

    @Override
    public AuthResultBean connect(InputPreemptBean userBean) {
        SinkLog.i(TAG, "connect ");
        boolean sameDevice = sameDevice(mPreUserBean, userBean);

        AuthResultBean authResultBean = new AuthResultBean();
        authResultBean.inputPreemptBean = userBean;

        boolean isUsingPlayer = false;
        // Only a Boolean answer from the callback counts. No callback, another return type or an
        // exception leaves isUsingPlayer false, which lets the connection pass.
        if (iPreemptCallback != null) {
            try {
                Object obj = iPreemptCallback.onCallback(IPreemptCallback.PREEMPT_IS_USING_PLAYER);
                if (obj != null && obj instanceof Boolean) {
                    isUsingPlayer = (boolean) obj;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        SinkLog.i(TAG, "connect isUsingPlayer: " + isUsingPlayer);

        if (!sameDevice && isUsingPlayer) {
            authResultBean.authResult = Constants.MSG_USED;
            SinkLog.i(TAG, "connect MSG_USED");
        } else {
            authResultBean.authResult = Constants.MSG_PASS;
            SinkLog.i(TAG, "connect MSG_PASS");
        }
        return authResultBean;
    }

    @Override
    public void setPreemptCallback(IPreemptCallback callback) {
        SinkLog.i(TAG, "setPreemptCallback callback:" + callback);
        iPreemptCallback = callback;
    }
}
