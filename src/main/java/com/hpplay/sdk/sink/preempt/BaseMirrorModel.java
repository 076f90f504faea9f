/*
 * Common base for the preemption strategies. Each subclass answers connect with an AuthResultBean
 * and keeps whatever connected sender and callback it needs. The sameDevice test is shared, so
 * every strategy decides in the same way whether two sender records describe one device.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

abstract public class BaseMirrorModel {

    /**
     * Subclasses overwrite this in their constructors so that log lines name the concrete
     * strategy.
     */
    protected String TAG = "PT_BaseMirrorModel";
    protected Context mContext;
    public IPreemptCallback iPreemptCallback;

    public BaseMirrorModel(Context context) {
        this.mContext = context;
    }

    public abstract AuthResultBean connect(InputPreemptBean userBean);

    public abstract void setConnectedDevice(InputPreemptBean userBean);

    public abstract void setPreemptCallback(IPreemptCallback callback);

    /**
     * 判断是否为同一设备（mac、uid 或局域网 ip 相同）
     */
    public boolean sameDevice(PreemptBean targetPreemptBean, PreemptBean newUserBean) {
        // Tries MAC, then uids, then LAN IP, and stops at the first match; a null on either side
        // gives false. Example: two local senders whose MACs differ and whose uids are empty still
        // count as one device when both IPs are equal.
        boolean result = false;
        if (newUserBean != null && targetPreemptBean != null) {
            // Both MACs must be valid and equal, and the target's MAC must not be either of the
            // two listed literal addresses.
            if (Utils.isValidMac(targetPreemptBean.mac) && Utils.isValidMac(newUserBean.mac)
                    && TextUtils.equals(targetPreemptBean.mac, newUserBean.mac)
                    && !"02:00:00:00:00:00".equals(targetPreemptBean.mac) && !"00:00:00:00:00:00".equals(targetPreemptBean.mac)) {
                SinkLog.i(TAG, "sameDevice mac " + newUserBean.mac);
                result = true;
            } else if (!TextUtils.isEmpty(newUserBean.getUids()) && targetPreemptBean.containsUid(newUserBean.getUids())) {
                SinkLog.i(TAG, "sameDevice uids");
                result = true;
            } else if (newUserBean.netType == Constants.PREEMPT_LOCAL
                    && newUserBean.netType == targetPreemptBean.netType
                    && !TextUtils.isEmpty(newUserBean.ip)
                    && TextUtils.equals(targetPreemptBean.ip, newUserBean.ip)) {
                SinkLog.i(TAG, "sameDevice ip " + newUserBean.ip);
                result = true;
            }
        } else {
            SinkLog.i(TAG, "sameDevice invalid input");
        }
        return result;
    }
}
