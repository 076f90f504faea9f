/*
 * Decides whether an incoming sender may take over the screen under the avoid-harassment style of
 * preemption, answering 200, 499 or 453 in an AuthResultBean. PreemptManager supplies the
 * connected sender and the callback. connect then looks the sender up in PreemptSaver's cache,
 * asks the callback whether its uids belong to the current user, and grades the rest by cached
 * list type.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class AvoidHarassModel extends BaseMirrorModel {

    /**
     * Overwritten on every connect call by the cache lookup, so this initial value is never the
     * one connect tests.
     */
    private int listType = PreemptSaver.LIST_TYPE_HISTORY;
    /**
     * The last accepted sender, as set by PreemptManager; while it is null, sameDevice returns
     * false and only the uid callback can grant a pass.
     */
    private InputPreemptBean mPreUserBean;


    public AvoidHarassModel(Context context) {
        super(context);
        TAG = "PT_AvoidHarassModel";
    }

    @Override
    public void setPreemptCallback(IPreemptCallback callback) {
        this.iPreemptCallback = callback;
    }

    @Override
    public void setConnectedDevice(InputPreemptBean userBean) {
        mPreUserBean = userBean;
    }

    /**
     * 防打扰模式的抢占策略
     * 返回200 能抢 返回499 需用户选择 返回453 已经在被使用
     */
    @Override
    public AuthResultBean connect(InputPreemptBean userBean) {
        SinkLog.i(TAG, "connect ");
        CachedPreemptBean cachedPreemptBean = PreemptSaver.getInstance(mContext).getCachedUserBean(userBean);
        // A sender missing from the cache is graded as new, which leads to the user-choice result
        // below.
        if (cachedPreemptBean == null) {
            listType = PreemptSaver.LIST_TYPE_NEW;
        } else {
            listType = cachedPreemptBean.listType;
        }
        SinkLog.i(TAG, "connect listType: " + listType);
        AuthResultBean authResultBean = new AuthResultBean();
        authResultBean.inputPreemptBean = userBean;
        authResultBean.cachedPreemptBean = cachedPreemptBean;
        boolean isTheSameUserUuid = false;
        // With no callback, or a callback that throws or returns something other than a Boolean,
        // the sender counts as a different user.
        if (this.iPreemptCallback != null) {
            try {
                Object obj = this.iPreemptCallback.onCallback(IPreemptCallback.PREEMPT_SAME_USER_UUID, userBean.uids);
                if (obj != null && obj instanceof Boolean) {
                    isTheSameUserUuid = (boolean) obj;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "connect isTheSameUserUuid: " + isTheSameUserUuid);
        // Checked before the list type, so a sender matching the connected device passes even when
        // its cached list type is black.
        if (sameDevice(mPreUserBean, userBean) || isTheSameUserUuid) {
            authResultBean.authResult = Constants.MSG_PASS;
            SinkLog.i(TAG, "connect MSG_PASS");
            return authResultBean;
        }
        if (listType == PreemptSaver.LIST_TYPE_NEW
                || listType == PreemptSaver.LIST_TYPE_HISTORY
        ) {
            authResultBean.authResult = Constants.MSG_USER_OPTION;
            SinkLog.i(TAG, "connect MSG_USER_OPTION");
            return authResultBean;
        } else if (listType == PreemptSaver.LIST_TYPE_BLACK) {
            authResultBean.authResult = Constants.MSG_USED;
            SinkLog.i(TAG, "connect MSG_USED");
            return authResultBean;
        }
        // Any list type other than new, history or black falls through to a pass.
        authResultBean.authResult = Constants.MSG_PASS;
        SinkLog.i(TAG, "connect MSG_PASS");
        return authResultBean;
    }
}
