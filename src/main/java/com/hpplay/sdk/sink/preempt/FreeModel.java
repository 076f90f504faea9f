/*
 * A preemption strategy that lets every sender in: connect always reports 200, with the sender
 * attached and no cached record.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class FreeModel extends BaseMirrorModel {

    public FreeModel(Context context) {
        super(context);
        TAG = "PT_FreeModel";
    }

    /**
     * Keeps no connected sender, because its decision does not use one.
     */
    @Override
    public void setConnectedDevice(InputPreemptBean userBean) {
        //do nothing
    }

    /**
     * 自由模式的抢占策略，始终返回200 能抢
     */
    @Override
    public AuthResultBean connect(InputPreemptBean userBean) {
        SinkLog.i(TAG, "connect ");
        AuthResultBean authResultBean = new AuthResultBean();
        authResultBean.inputPreemptBean = userBean;
        authResultBean.authResult = Constants.MSG_PASS;
        return authResultBean;
    }

    /**
     * Ignores the callback, so iPreemptCallback stays null in this strategy.
     */
    @Override
    public void setPreemptCallback(IPreemptCallback callback) {
        //do nothing;
    }
}
