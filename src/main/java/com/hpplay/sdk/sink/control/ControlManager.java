/*
 * Authorizes each cast before it plays on this sink. A singleton ControlManager sends checks
 * through one ControlEntrance and gets the results back through IControlCallback;
 * setControlCallback registers this instance for those callbacks. CIBNControlCast and
 * hpplayControlCast each record the request as current and send their own check. Each result
 * callback stores a verdict by request id and calls startCast, which acts only once both verdicts
 * for the current request exist: it starts the players, or stops the request and shows TipActivity
 * with a reason. onAppAuthCallback separately decides whether the server may run.
 */
package com.hpplay.sdk.sink.control;

import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.ParamBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Resource;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ControlManager implements IControlCallback {
    private static final String TAG = "ControlManager";
    private final ControlEntrance mControlEntrance;
    private static ControlManager sInstance;
    /**
     * Stays true until onAppAuthCallback reports otherwise; canStartServer() returns it.
     */
    private boolean canStartServer = true;
    /**
     * Latest result from each check; startCast reads the loop duration and the reject reason from
     * these, and each is cleared when a new check of its kind is sent.
     */
    private CIBNCastAuthResultBean mCIBNCastAuthResult;
    private HpplayCastAuthResultBean mHpplayCastAuthResult;
    /**
     * Verdicts by request key, one map per check; a missing key means that result has not arrived
     * yet. Entries stay until release clears both maps.
     */
    private Map<String, Boolean> mAllowCastCIBNMap = new HashMap<>();
    private Map<String, Boolean> mAllowCastHpplayMap = new HashMap<>();
    /**
     * The request that startCast and showCastReject act on.
     */
    private OutParameters mCurrentPlayInfo;

    private ControlManager() {
        mControlEntrance = new ControlEntrance();
    }

    /**
     * Created lazily under the class lock; after releaseInstance the next call builds a fresh
     * instance with empty maps.
     */
    public static synchronized ControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new ControlManager();
        }
        return sInstance;
    }

    public void setControlCallback() {
        if (mControlEntrance == null) {
            SinkLog.w(TAG, "setControlCallback,value is invalid");
            return;
        }
        mControlEntrance.setControlCallback(this);
    }

    public void setHpplayControlSwitch(boolean value) {
        if (mControlEntrance == null) {
            SinkLog.w(TAG, "setHpplayControlSwitch,value is invalid");
            return;
        }
        mControlEntrance.setHpplayControlSwitch(value);
    }

    public void handleCIBNAppAuth(CIBNAppAuthRequestBean bean) {
        if (mControlEntrance == null) {
            SinkLog.w(TAG, "handleCIBNAppAuth,value is invalid");
            return;
        }
        mControlEntrance.handleCIBNAppAuth(bean);
    }

    public void CIBNControlCast(OutParameters playInfo) {
        SinkLog.i(TAG, "CIBNControlCast");
        if (playInfo == null || mControlEntrance == null) {
            SinkLog.w(TAG, "CIBNControlCast,value is invalid");
            return;
        }
        // Drops the previous result before sending the new check.
        mCIBNCastAuthResult = null;
        // Keeps the existing current request when the key matches, so both checks for one request
        // share one object.
        setCurrentPlayInfo(playInfo);
        mControlEntrance.controlCIBNCast(playInfo, createCIBNParamBean(playInfo));
    }

    /**
     * Media codes come from the parsed player info for urlID, and each is an empty string when no
     * info is found; sappid is derived from sourceUid.
     */
    private ParamBean createCIBNParamBean(OutParameters playInfo) {
        ParamBean paramBean = new ParamBean();
        PlayerInfoBean playerInfoBean = Parser.getInstance().getPlayerInfoBean(playInfo.urlID);
        paramBean.mediaCode = playerInfoBean == null ? "" : playerInfoBean.mediaCode;
        paramBean.mediaScode = playerInfoBean == null ? "" : playerInfoBean.mediaScode;
        paramBean.mediaCpcode = playerInfoBean == null ? "" : playerInfoBean.mediaCpcode;
        paramBean.sappid = BuUtils.getSourceAppId(playInfo.sourceUid);
        return paramBean;
    }

    public void hpplayControlCast(OutParameters playInfo, int duration) {
        SinkLog.i(TAG, "hpplayControlCast");
        if (playInfo == null || mControlEntrance == null) {
            SinkLog.w(TAG, "hpplayControlCast,value is invalid");
            return;
        }
        mHpplayCastAuthResult = null;
        setCurrentPlayInfo(playInfo);
        mControlEntrance.controlHpplayCast(playInfo, createHpplayParamBean(playInfo), duration);
    }

    /**
     * mediaAssets stays unset when urlID or the asset is empty, or when encoding throws.
     */
    private ParamBean createHpplayParamBean(OutParameters playInfo) {
        ParamBean paramBean = new ParamBean();
        if (!TextUtils.isEmpty(playInfo.urlID)) {
            String mediaAssets = Parser.getInstance().getMediaAsset(playInfo.urlID);
            if (!TextUtils.isEmpty(mediaAssets)) {
                try {
                    paramBean.mediaAssets = URLEncoder.encode(mediaAssets, "utf-8");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        String sourceMac = "", sourceOaid = "", sourceImei = "", sourceIdfa = "";
        // The source device is looked up only when the session map is non-empty; otherwise all
        // four ids stay empty strings.
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            LelinkDeviceBean lelinkDeviceBean = null;
            if (!TextUtils.isEmpty(playInfo.sourceUid)) {
                lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(playInfo.sourceUid);
            }
            if (lelinkDeviceBean != null) {
                sourceMac = lelinkDeviceBean.mac;
                sourceOaid = lelinkDeviceBean.s_oaid;
                // Imei and Idfa both receive the same uuid; the fallback path likewise uses sdid
                // for both.
                sourceImei = lelinkDeviceBean.uuid;
                sourceIdfa = lelinkDeviceBean.uuid;
            } else {
                NetCastUserBean netCastUserBean = PublicCastClient.getInstance().getUserBeanByUid(playInfo.sourceUid);
                if (netCastUserBean != null) {
                    sourceMac = netCastUserBean.mac;
                    sourceOaid = netCastUserBean.s_oaid;
                    sourceImei = netCastUserBean.sdid;
                    sourceIdfa = netCastUserBean.sdid;
                }
            }
        }
        paramBean.sourceMac = sourceMac;
        paramBean.sourceOaid = sourceOaid;
        paramBean.sourceImei = sourceImei;
        paramBean.sourceIdfa = sourceIdfa;
        paramBean.hpplayUrl = CloudAPI.sCastMgrUrl;
        return paramBean;
    }

    private void setCurrentPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "setCurrentPlayInfo,value invalid");
            return;
        }
        // Keys are compared ignoring case: with current key "ABC", a request keyed "abc" leaves
        // the earlier object in place. An empty key always replaces it.
        if (!TextUtils.isEmpty(playInfo.getKey()) && mCurrentPlayInfo != null && playInfo.getKey().equalsIgnoreCase(mCurrentPlayInfo.getKey())) {
            SinkLog.w(TAG, "setCurrentPlayInfo, the same requestId");
            return;
        }
        mCurrentPlayInfo = playInfo;
    }

    private void startCast() {
        if (mCurrentPlayInfo == null) {
            SinkLog.w(TAG, "startCast,mCurrentPlayInfo is invalid");
            return;
        }
        // The first of the two callbacks to arrive returns here; only the second goes on. The
        // lines below unbox these values, which would throw on null.
        if (mAllowCastCIBNMap.get(mCurrentPlayInfo.getKey()) == null || mAllowCastHpplayMap.get(mCurrentPlayInfo.getKey()) == null) {
            return;
        }
        boolean isCIBNAllowCast = mAllowCastCIBNMap.get(mCurrentPlayInfo.getKey());
        boolean isHpplayAllowCast = mAllowCastHpplayMap.get(mCurrentPlayInfo.getKey());
        SinkLog.i(TAG, "startCast isCibnAllowCast " + isCIBNAllowCast + " ,isHpplayAllowCast " + isHpplayAllowCast);
        if (isCIBNAllowCast && isHpplayAllowCast) {
            // When handleInside is false, an allowed cast starts nothing here.
            if (mCurrentPlayInfo.handleInside) {
                PlayController playController = UILife.getInstance().getPlayController();
                if (playController != null) {
                    // Stays 0 unless the last Hpplay result gives a positive loop; for example,
                    // loop 30 passes 30 to the player.
                    int duration = 0;
                    if (mHpplayCastAuthResult != null && mHpplayCastAuthResult.data != null && mHpplayCastAuthResult.data.loop > 0) {
                        duration = mHpplayCastAuthResult.data.loop;
                    }
                    SinkLog.i(TAG, "PlayController,start cast");
                    playController.startByCastControl(mCurrentPlayInfo, duration);
                }
                // Both the video and audio controllers are told, each only if present.
                AudioPlayerWrapper audioWrapper = AudioPlayerWrapper.getInstance();
                if (audioWrapper != null) {
                    SinkLog.i(TAG, "AudioPlayerWrapper,start cast");
                    audioWrapper.startByCastControl(mCurrentPlayInfo);
                }
            }
        } else {
            String reason = null;
            // When both checks deny, the CIBN message is used. A null reason makes showCastReject
            // use its default string.
            if (!isCIBNAllowCast) {
                if (mCIBNCastAuthResult != null && !TextUtils.isEmpty(mCIBNCastAuthResult.msg)) {
                    reason = mCIBNCastAuthResult.msg;
                }
            } else {
                if (mHpplayCastAuthResult != null && mHpplayCastAuthResult.data != null && !TextUtils.isEmpty(mHpplayCastAuthResult.data.reason)) {
                    reason = mHpplayCastAuthResult.data.reason;
                }
            }
            showCastReject(reason);
        }
    }

    public void showCastReject(String reason) {
        if (mCurrentPlayInfo == null) {
            SinkLog.w(TAG, "showCastReject,mCurrentPlayInfo is invalid");
            return;
        }
        // Falls back to the resource text when the reason is null or empty.
        String s = TextUtils.isEmpty(reason) ? Resource.getString("cibn_content_auth_failed") : reason;
        BridgeContext.getInstance().activeControl.stop(mCurrentPlayInfo.getKey(), true);//对业务进行拒绝
        // TipActivity reads the type and reason extras; onAppAuthCallback sends the same type
        // value.
        Intent intent = new Intent(com.hpplay.sdk.sink.util.Utils.getApplication(), TipActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("reason", s);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivity(com.hpplay.sdk.sink.util.Utils.getApplication(), intent);
    }

    /**
     * Returns true only when both maps hold true for the key. A missing verdict gives false, while
     * a null playInfo returns true.
     */
    public boolean isAllowCast(OutParameters playInfo) {
        boolean ret = true;
        if (playInfo == null) {
            SinkLog.w(TAG, "isAllowCast,playInfo is invalid");
        } else {
            ret = mAllowCastCIBNMap.get(playInfo.getKey()) != null && mAllowCastHpplayMap.get(playInfo.getKey()) != null
                    && mAllowCastCIBNMap.get(playInfo.getKey()) && mAllowCastHpplayMap.get(playInfo.getKey());
        }
        return ret;
    }

    @Override
    public void onAppAuthCallback(ServerAuthResultBean serverAuthResultBean) {
        if (serverAuthResultBean == null) {
            SinkLog.w(TAG, "onAppAuthCallback,value is invalid");
            return;
        }
        // Stored first, so canStartServer() reflects this result even on the rejecting branch.
        canStartServer = serverAuthResultBean.canStartServer;
        if (serverAuthResultBean.canStartServer) {
            SinkLog.i(TAG, "control server can start server");
            // Starts the server only if it is not already running, so repeated callbacks do not
            // start it twice.
            if (!ServerTaskManager.getInstance().isServerStarted())
                ServerTaskManager.getInstance().startServer();
        } else {
            SinkLog.i(TAG, "control server can not start");
            // Reports the failure through ServerTaskManager before stopping the server and showing
            // the tip.
            ServerTaskManager.getInstance().onError(0, 204, -2007);
            ServerTaskManager.getInstance().stopServer();
            Intent intent = new Intent(com.hpplay.sdk.sink.util.Utils.getApplication(), TipActivity.class);
            intent.putExtra("type", 4);
            // Uses the server's msg, or the app-auth resource text when msg is empty.
            intent.putExtra("reason", (serverAuthResultBean == null || TextUtils.isEmpty(serverAuthResultBean.msg)) ? Resource.getString("cibn_app_auth_failed") : serverAuthResultBean.msg);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(com.hpplay.sdk.sink.util.Utils.getApplication(), intent);
        }
    }

    @Override
    public void onHpplayCastAuthCallback(HpplayCastAuthResultBean bean) {
        if (bean == null) {
            SinkLog.w(TAG, "onHpplayCastAuthCallback,value is invalid");
            return;
        }
        mHpplayCastAuthResult = bean;
        SinkLog.i(TAG, "callbackHpplayContent,requestId=" + mHpplayCastAuthResult.requestId + " isAllowCast:" + mHpplayCastAuthResult.isAllowCast);
        // The verdict is filed under the result's own requestId; startCast then acts only if that
        // matches the current request's key.
        mAllowCastHpplayMap.put(mHpplayCastAuthResult.requestId, mHpplayCastAuthResult.isAllowCast);
        startCast();
    }

    @Override
    public void onCIBNCastAuthCallback(CIBNCastAuthResultBean bean) {
        if (bean == null) {
            SinkLog.w(TAG, "onCIBNCastAuthCallback,value is invalid");
            return;
        }
        mCIBNCastAuthResult = bean;
        SinkLog.i(TAG, "callbackCIBNContent,requestId=" + mCIBNCastAuthResult.requestId + " isAllowCast:" + mCIBNCastAuthResult.isAllowCast);
        mAllowCastCIBNMap.put(mCIBNCastAuthResult.requestId, mCIBNCastAuthResult.isAllowCast);
        startCast();
    }

    public boolean canStartServer() {
        return canStartServer;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (mControlEntrance == null) {
            SinkLog.w(TAG, "release,value is invalid");
            return;
        }
        // Cached auth results and canStartServer are left as they are; only the maps and the
        // current request are reset.
        mControlEntrance.cancelControlServer();
        if (mAllowCastHpplayMap != null) mAllowCastHpplayMap.clear();
        if (mAllowCastCIBNMap != null) mAllowCastCIBNMap.clear();
        mCurrentPlayInfo = null;
    }

    /**
     * Drops the reference without calling release, so call release first if the entrance and maps
     * must be cleaned up.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
