/*
 * Adapts an ADProcessor to the IADControl interface for playback that happens outside the built-in
 * player. config() must run first: it stores the context and container and looks up the session's
 * play info for a key. Each load call checks those inputs and a cloud switch before handing them
 * to the ADProcessor, and a failed load sends the status callback an onStop with type -1. The
 * ADProcessor reports back through onADLoad and onADEnd, and these become ADBean onStart and
 * onStop events. release() nulls the processor, so later calls are logged and ignored.
 */
package com.hpplay.sdk.sink.middleware;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.ad.ADBean;
import com.hpplay.sdk.sink.ad.IADControl;
import com.hpplay.sdk.sink.ad.IADStatusCallback;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.IADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessBackAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideADProcessor implements IADControl, IADCallback {
    private final String TAG = "AD_OutsideADProcessor";

    /**
     * Created in the constructor and set to null by release(). Every public method treats null as
     * "already released".
     */
    private ADProcessor mADProcessor;
    private Context mContext;
    private RelativeLayout mADContainer;
    /**
     * Looked up from Session.sourceMap in config(). It stays null if the key is unknown, and then
     * every load fails in checkContainer().
     */
    private OutParameters mPlayInfo;
    private IADStatusCallback mADStatusCallback;

    /**
     * Registers this object as the processor's callback so onADLoad and onADEnd arrive here.
     * Without it, load results would never reach the status callback.
     */
    public OutsideADProcessor() {
        SinkLog.i(TAG, "OutsideADProcessor " + this);
        mADProcessor = new ADProcessor();
        mADProcessor.setADCallback(this);
    }

    /**
     * Loads the pre-roll (patch) ad, position 1. On failure it reports "no ad" for position 1. On
     * success it cancels the ExternalPlayerControl task for the play key; mPlayInfo is non-null
     * there because a true result means checkContainer() passed.
     */
    public boolean loadVideoPatchAD() {
        boolean ret = false;
        if (checkContainer()) {
            ret = mADProcessor.loadVideoPatchAD(mContext, mADContainer, mPlayInfo);
        }
        SinkLog.i(TAG, "loadVideoPatchAD " + ret + " this:" + this);
        if (!ret) {
            callbackNoneAD(1);
        } else {
            ExternalPlayerControl.getInstance().cancelTask(mPlayInfo.getKey());
        }
        return ret;
    }


    /**
     * Loads the pause ad at position 2, reporting "no ad" for position 2 when loading is skipped
     * or fails.
     */
    public boolean loadPauseAD() {
        boolean ret = false;
        if (checkContainer()) {
            ret = mADProcessor.loadPauseAD(mContext, mADContainer, mPlayInfo);
        }
        SinkLog.i(TAG, "loadPauseAD " + ret + " this:" + this);
        if (!ret) {
            callbackNoneAD(2);
        }
        return ret;
    }

    public void showPauseAD() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "showPauseAD ignore, already released " + this);
            return;
        }
        mADProcessor.showPauseAD();
    }

    public void dismissPauseAD() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "dismissPauseAD ignore, already released " + this);
            return;
        }
        mADProcessor.dismissPauseAD();
    }

    /**
     * Loads the back ad at position 3, reporting "no ad" for position 3 when loading is skipped or
     * fails.
     */
    public boolean loadBackAD() {
        boolean ret = false;
        if (checkContainer()) {
            ret = mADProcessor.loadBackAD(mContext, mADContainer, mPlayInfo);
        }
        SinkLog.i(TAG, "loadBackAD " + ret + " this:" + this);
        if (!ret) {
            callbackNoneAD(3);
        }
        return ret;
    }

    public void showBackAD() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "showBackAD ignore, already released " + this);
            return;
        }
        mADProcessor.showBackAD();
    }

    public void dismissBackAD() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "dismissBackAD ignore, already released " + this);
            return;
        }
        mADProcessor.dismissBackAD();
    }


    /**
     * Tells the listener that no ad will play at the given position by sending onStop with an
     * ADBean of type -1. If no callback is set, nothing is reported.
     */
    private void callbackNoneAD(int adPosition) {
        SinkLog.w(TAG, "callbackNoneAD status callback:" + mADStatusCallback + " this:" + this);
        if (mADStatusCallback != null) {
            ADBean ad = createADBean(-1, adPosition);
            mADStatusCallback.onStop(ad);
        }
    }

    /**
     * Checks run in order: released processor, then missing inputs, then the cloud switch. When
     * the switch says ads go through the built-in player, this class loads nothing, and each load
     * method then reports "no ad".
     */
    private boolean checkContainer() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "checkContainer invalid ad processor, already released " + this);
            return false;
        }
        if (mPlayInfo == null || mContext == null || mADContainer == null) {
            SinkLog.w(TAG, "checkContainer invalid input context:" + mContext + " container:" + mADContainer);
            return false;
        }

        //如果广告由乐播的播放器播放，则不在此处理广告
        if (Switch.getInstance().isPlayADWithLeboPlayer()) {
            SinkLog.w(TAG, "checkContainer should play ad with lebo's player");
            return false;
        }

        return true;
    }

    /**
     * Returns null when the session has no entry for the key. The caller stores that null as-is.
     */
    private OutParameters getPlayInfo(String uuid) {
        OutParameters info = Session.getInstance().sourceMap.get(uuid);
        if (info == null) {
            SinkLog.w(TAG, "getPlayInfo can not find valid playInfo, key: " + uuid + " this:" + this);
        }
        return info;
    }

    /**
     * Invalid input returns early and leaves any earlier context, container and play info in
     * place.
     */
    @Override
    public void config(String uuid, Context context, RelativeLayout container) {
        if (TextUtils.isEmpty(uuid) || context == null || container == null) {
            SinkLog.w(TAG, "config invalid input key: " + uuid + " context: " + context + "  container:" + container);
            return;
        }
        SinkLog.i(TAG, "config " + this);
        mContext = context;
        mADContainer = container;
        mPlayInfo = getPlayInfo(uuid);
    }

    @Override
    public void setADStatusCallback(IADStatusCallback callback) {
        SinkLog.i(TAG, "setADStatusCallback  statusCallback:" + callback + "  this:" + this);
        mADStatusCallback = callback;
    }

    /**
     * Only the patch ad is loaded here. Pause and back ads are loaded separately through
     * loadPauseAD() and loadBackAD().
     */
    @Override
    public void loadAD() {
        SinkLog.i(TAG, "loadAD " + this);
        loadVideoPatchAD();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        boolean ret = false;
        if (mADProcessor == null) {
            SinkLog.w(TAG, "handleKeyEvent invalid ad processor, already released, " + this);
            return false;
        } else {
            SinkLog.i(TAG, "handleKeyEvent " + keyEvent.getKeyCode() + " " + keyEvent.getAction());
            ret = mADProcessor.handleKeyEvent(keyEvent);
        }
        return ret;
    }

    /**
     * Clearing the status callback makes any later processor callbacks return early. Nulling the
     * processor makes a second release() a no-op.
     */
    @Override
    public void release() {
        SinkLog.i(TAG, "release " + this);
        if (mADProcessor == null) {
            SinkLog.w(TAG, "release ignore, already released " + this);
            return;
        }
        mADProcessor.release();
        mADStatusCallback = null;
        mADProcessor = null;
    }

    /**
     * Only ad types 1000 and 1001 are forwarded as onStart. For a back ad (position 3) of type
     * 1000, playback is paused first through both the reverse control and the bridge's active
     * control. Example: position 3 with type 1001 sends onStart with no pause; type 999 is only
     * logged.
     */
    @Override
    public void onADLoad(ProcessDataReport processor, int adType) {
        SinkLog.w(TAG, "onADLoad status callback: " + mADStatusCallback + " this:" + this);
        if (mADStatusCallback == null) {
            return;
        }
        if (adType == 1000 || adType == 1001) {
            int pos = processor.getADPosition();
            if (pos == 3 && adType == 1000) {
                SinkLog.i(TAG, "onADLoad will show back ad,pause player here");
                Session.getInstance();
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().pause(false);
                } else {
                    SinkLog.w(TAG, "onADLoad invalid ExternalReverseControl");
                }
                if (mPlayInfo != null) {
                    BridgeContext.getInstance().activeControl.pause(mPlayInfo.getKey());
                } else {
                    SinkLog.w(TAG, "onADLoad invalid playInfo");
                }
            }
            ADBean ad = createADBean(adType, pos);
            mADStatusCallback.onStart(ad);
        } else {
            SinkLog.w(TAG, "onADLoad invalid ad type " + adType + "  " + this);
        }
    }

    /**
     * Only logs; listeners learn of the start from onADLoad instead.
     */
    @Override
    public void onADStart(ProcessDataReport processor, int adType) {
        SinkLog.w(TAG, "onADStart status callback: " + mADStatusCallback + " this:" + this);
    }

    /**
     * Dismisses the UILife dialog unless the type is 1001, then sends onStop. For a ProcessBackAD,
     * the processor's dismiss status is copied into the bean first.
     */
    @Override
    public void onADEnd(ProcessDataReport processor, int adType) {
        SinkLog.w(TAG, "onADEnd status callback: " + mADStatusCallback + " this:" + this);
        if (mADStatusCallback == null) {
            return;
        }
        if (adType != 1001) {
            //类型1001的广告结束时不关闭弹框
            UILife.getInstance().dismiss();
        }
        ADBean ad = createADBean(adType, processor.getADPosition());
        if (processor instanceof ProcessBackAD) {
            int status = ((ProcessBackAD) processor).getDismissStatus();
            ad.dismiss = status;
        }
        mADStatusCallback.onStop(ad);
    }

    /**
     * Builds the ADBean sent to listeners, with the type and adPos set.
     */
    private ADBean createADBean(int type, int position) {
        ADBean adBean = new ADBean(type);
        adBean.adPos = position;
        return adBean;
    }
}
