/*
 * Singleton entry point for preemption. connect picks a strategy from the sender's network type,
 * the stored preference or the temporary restriction flag, hands it the decision, and on a pass
 * records the sender as connected. It owns one instance of each strategy, and setConnectedDevice
 * and setPreemptCallback fan out to all three, so whichever strategy is chosen next sees the same
 * sender and callback. The clear methods and release reset only that connected sender.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PreemptManager extends BaseMirrorModel {
    public static final int MSG_PASS = Constants.MSG_PASS; //可投
    public static final int MSG_UNAUTH = Constants.MSG_UNAUTH;//不可投
    public static final int MSG_USED = Constants.MSG_USED;
    public static final int MSG_USER_OPTION = Constants.MSG_USER_OPTION; //用户操作
    private static final String TAG = "PT_PreemptManager";
    private static PreemptManager instance = null;
    private FreeModel defaultModel;
    /**
     * -1 means no mode has been chosen yet; changePreemptModel compares against this value.
     */
    private int mCurrentPreemptModel = -1;
    private AvoidHarassModel avoidHarassModel;
    private RestrictedMode restrictedMode;
    private InputPreemptBean mPreUserBean;
    /**
     * When true, both network types use the restricted mode whatever the stored preferences say.
     */
    private boolean mTempRestrictEnable = false;
    private BaseMirrorModel mirrorModel;
    /**
     * Set before each decision whatever its outcome, so it holds the latest attempt rather than
     * the accepted sender.
     */
    private InputPreemptBean mConnectingUserBean;

    private PreemptManager(Context context) {
        super(context);
        avoidHarassModel = new AvoidHarassModel(context);
        restrictedMode = new RestrictedMode(context);
        defaultModel = new FreeModel(context);
    }

    /**
     * Synchronized so that concurrent first calls build one instance; the context from the first
     * call is kept from then on.
     */
    public synchronized static PreemptManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreemptManager(context);
        }
        return instance;
    }

    /**
     * 临时限制（内部调用）
     *
     * @param enable true：使用受限模式，false：按照设定的策略进行（云端、本地）
     */

    public void enableTempRestrict(boolean enable) {
        mTempRestrictEnable = enable;
    }

    public boolean isTempRestrictEnable() {
        return mTempRestrictEnable;
    }


    @Override
    public void setPreemptCallback(IPreemptCallback callback) {
        avoidHarassModel.setPreemptCallback(callback);
        restrictedMode.setPreemptCallback(callback);
        defaultModel.setPreemptCallback(callback);
    }


    /**
     * 切换投屏模式
     */

    private void changePreemptModel(int netType, int preemptMode) {
        SinkLog.i(TAG, "changePreemptModel netType: " + netType + ", modelType: " + preemptMode);
        // Only the mode is compared, not netType, because the strategy chosen below depends on the
        // mode alone. If a stored mode is -1, this return leaves mirrorModel null and connect
        // returns null.
        if (mCurrentPreemptModel == preemptMode) {
            SinkLog.i(TAG, "changePreemptModel ignore, same preempt model");
            return;
        }
        mCurrentPreemptModel = preemptMode;
        // Force-confirm and easy modes share the avoid-harass strategy; unknown modes fall back to
        // the free one.
        switch (preemptMode) {
            case Constants.PREEMPT_MODE_FREE:
                mirrorModel = defaultModel;
                break;
            case Constants.PREEMPT_MODE_RESTRICTED:
                mirrorModel = restrictedMode;
                break;
            case Constants.PREEMPT_MODE_AVOID_HARASS:
                mirrorModel = avoidHarassModel;
                break;
            case Constants.PREEMPT_MODE_FORCE_CONFIRM:
                mirrorModel = avoidHarassModel;
                break;
            case Constants.PREEMPT_MODE_EASY:
                mirrorModel = avoidHarassModel;
                break;
            default:
                mirrorModel = defaultModel;
                break;
        }
    }

    @Override
    public AuthResultBean connect(InputPreemptBean userBean) {
        int preemptMode;
        // Example: with no temporary restriction and nothing stored, a cloud sender gets mode 2
        // (avoid-harass) and a local sender gets mode 0 (free).
        switch (userBean.netType) {
            case Constants.PREEMPT_CLOUD:
                if (mTempRestrictEnable) {
                    preemptMode = Constants.PREEMPT_MODE_RESTRICTED;
                } else {
                    preemptMode = Preference.getInstance().getInt("preemptMode_cloud",
                            Constants.PREEMPT_MODE_AVOID_HARASS);
                }
                changePreemptModel(Constants.PREEMPT_CLOUD, preemptMode);
                break;
            case Constants.PREEMPT_LOCAL:
                if (mTempRestrictEnable) {
                    preemptMode = Constants.PREEMPT_MODE_RESTRICTED;
                } else {
                    preemptMode = Preference.getInstance().getInt("preemptMode_local",
                            Constants.PREEMPT_MODE_FREE);
                }
                changePreemptModel(Constants.PREEMPT_LOCAL, preemptMode);
                break;
            // A netType other than cloud or local gets no decision, and the caller receives null.
            default:
                SinkLog.w(TAG, "connect, never should be here");
                return null;
        }
        AuthResultBean authResultBean = null;
        if (mirrorModel != null) {
            setConnectingUserBean(userBean);
            authResultBean = mirrorModel.connect(userBean);
            // Only a pass updates the connected sender, so a 499 or 453 result leaves the previous
            // sender in place.
            if (authResultBean != null && authResultBean.authResult == Constants.MSG_PASS) {
                setConnectedDevice(userBean);
            }
        } else {
            SinkLog.i(TAG, "connect model is null");
        }
        return authResultBean;
    }


    public int getMirrorModel() {
        return mCurrentPreemptModel;
    }


    public void clearConnectedUserBean(CachedPreemptBean cachedPreemptBean) {
        SinkLog.i(TAG, "clearConnectedUserBean with cached bean");
        if (cachedPreemptBean == null) {
            SinkLog.i(TAG, "clearConnectedUserBean invalid input");
            return;
        }
        // Clears only when the cached record matches the connected sender; with no connected
        // sender, sameDevice is false and nothing changes.
        boolean result = sameDevice(mPreUserBean, cachedPreemptBean);
        if (result) {
            SinkLog.i(TAG, "clearConnectedUserBean clear with cached bean");
            setConnectedDevice(null);
        }

    }

    /**
     * Uses the same matching rule as the cached-bean overload; a null argument makes sameDevice
     * return false.
     */
    public void clearConnectedUserBean(InputPreemptBean newUserBean) {
        SinkLog.i(TAG, "clearConnectedUserBean with input bean");
        boolean result = sameDevice(mPreUserBean, newUserBean);
        if (result) {
            SinkLog.i(TAG, "clearConnectedUserBean clear with input bean");
            setConnectedDevice(null);
        }
    }

    /**
     * 获取正在连接的用户信息
     */
    public InputPreemptBean getConnectingUserBean() {
        return mConnectingUserBean;
    }

    /**
     * A null sender is ignored and the previous connecting sender is kept.
     */
    private void setConnectingUserBean(InputPreemptBean userBean) {
        if (userBean == null) {
            SinkLog.i(TAG, "setConnectingUserBean invalid input");
            return;
        }
        mConnectingUserBean = userBean;
    }

    @Override
    public void setConnectedDevice(InputPreemptBean userBean) {
        mPreUserBean = userBean;
        avoidHarassModel.setConnectedDevice(userBean);
        defaultModel.setConnectedDevice(userBean);
        restrictedMode.setConnectedDevice(userBean);
    }


    /**
     * Clears the connected sender in every strategy; the mode, the temporary restriction and the
     * connecting sender are kept.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        setConnectedDevice(null);
    }

}
