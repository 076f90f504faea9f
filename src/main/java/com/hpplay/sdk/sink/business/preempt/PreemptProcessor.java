/*
 * Decides whether an incoming cast or cloud connection may go ahead under the preemption rules,
 * shows the accept or reject prompt when the rules call for one, and applies the user's answer.
 * connectCast runs a forbidden-cast check, then same-sender shortcuts, then
 * PreemptManager.connect, and branches on the returned code. A 499 result parks the play info and
 * input bean in two maps keyed by the cast key, and userOption later looks them up by that id to
 * either resume the cast through the Dispatcher or tear it down through stopConnect.
 * mLastOptionPlayInfo, mLastOptionTime and mSameCastInfo remember the pending prompt, so a
 * companion cast that arrives close behind it is held and then started or stopped with it.
 * setDispatcher must be called first, because resumes and receive reports are skipped while the
 * dispatcher is null.
 */
package com.hpplay.sdk.sink.business.preempt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.BusinessActivityEntity;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.TipActivityEntity;
import com.hpplay.sdk.sink.business.TipDialog;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.pass.Creator;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.preempt.IPreemptCallback;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 抢占处理类。
 */
public class PreemptProcessor {
    /**
     * STATUS_* are the st values and STATUS_DETAIL_* the std reason values written into the
     * NetCastConnectBean replies that connectCloud sends.
     */
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_ALLOW = 2;
    public static final int STATUS_REJECT = 3;
    public static final int STATUS_DETAIL_DEFAULT = 0;
    public static final int STATUS_DETAIL_TIMEOUT = 1;
    public static final int STATUS_DETAIL_USER = 2;
    public static final int STATUS_DETAIL_CACHE = 3;
    /**
     * ID_TYPE_* tell userOption which map the id is a key of: cloud session and before-cast ids
     * look up mNetCastUserMap, cast-key ids look up mPlayInfoMap, and query ids only persist the
     * list type.
     */
    public static final int ID_TYPE_CLOUD_CONNECT_SESSION = 1;
    public static final int ID_TYPE_CAST_KEY = 2;
    public static final int ID_TYPE_QUERY = 3;
    public static final int ID_TYPE_CLOUD_BEFORE_CAST = 4;
    /**
     * OPTION_* are the user answers passed to userOption; white saves list type 1, black saves 2,
     * and every other option, OPTION_PREEMPT included, saves 3.
     */
    public static final int OPTION_WHITE = 1;
    public static final int OPTION_BLACK = 2;
    public static final int OPTION_ALLOW_ONCE = 3;
    public static final int OPTION_REJECT = 4;
    public static final int OPTION_TIMEOUT = 5;
    public static final int OPTION_PREEMPT = 6;
    private final String TAG = "PT_PreemptProcessor";
    /**
     * Constant true, so each harass report in connectCast depends only on the input bean's netType
     * being 101.
     */
    private final boolean disableConnectHarass = true;
    private static PreemptProcessor mInstance;
    /**
     * Looked up by id in userOption for cloud session and before-cast answers; release clears it.
     */
    private Map<String, NetCastUserBean> mNetCastUserMap = new HashMap<>();
    /**
     * Filled together with mInputPreemptBean in the 499 branch of connectCast, both keyed by
     * playInfo.getKey(); handleStop removes entries from this map only.
     */
    private Map<String, OutParameters> mPlayInfoMap = new HashMap<>();
    private Map<String, InputPreemptBean> mInputPreemptBean = new HashMap<>();
    /**
     * Cast whose prompt is pending; it is null when no prompt is pending, and then mLastOptionTime
     * is -1.
     */
    private OutParameters mLastOptionPlayInfo = null;
    /**
     * Last cast passed to connectCast, recorded whether or not it was allowed; updatePosition
     * writes into this object.
     */
    private OutParameters mLastConnectPlayInfo = null;
    /**
     * Wall-clock milliseconds when the pending prompt was started; it is measured against the 4000
     * ms companion-video window in connectCast.
     */
    private long mLastOptionTime = -1;
    /**
     * Companion cast held back while a prompt is pending; stopConnect stops it together with the
     * prompted cast, and userOption can start it or use it in place of a missing map entry.
     */
    private OutParameters mSameCastInfo = null;
    private Context mContext;
    private PreemptManager mPreemptManager;
    private Dispatcher mDispatcher;
    private Session mSession;
    /**
     * Created lazily on the first delayed launch with no explicit looper, so it binds to the
     * looper of the thread that calls startActivity, which therefore must have one.
     */
    private Handler mHandler = null;

    /**
     * Registers iPreemptCallback so PreemptManager can ask back whether a player UI is alive and
     * whether a user uuid matches.
     */
    private PreemptProcessor(Context context) {
        mContext = context;
        mPreemptManager = PreemptManager.getInstance(mContext);
        mPreemptManager.setPreemptCallback(iPreemptCallback);
        mSession = Session.getInstance();
    }

    /**
     * The Context from the first call is kept for the life of the instance; contexts passed in
     * later calls are ignored.
     */
    public static PreemptProcessor getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreemptProcessor(context);
        }
        return mInstance;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    /**
     * 更新最近一次投放的播放位置。
     *
     * @param seekOutParameter  {@link OutParameters}
     * @param position          位置（毫秒）
     * @return 与最近一次投放是同一投放时返回 true
     */
    public boolean updatePosition(OutParameters seekOutParameter, int position) {
        // Only the object stored by the last connectCast is changed; a seek on any other cast is
        // ignored and returns false.
        boolean updatePosition = false;
        if (mLastConnectPlayInfo != null && Utils.isSameCast(mLastConnectPlayInfo.getKey(), seekOutParameter)) {
            SinkLog.i(TAG, "updatePosition entry/out: " + mLastConnectPlayInfo.getKey() + "/" + seekOutParameter.getKey() + " position:" + position);
            updatePosition = true;
            mLastConnectPlayInfo.position = position;
            // The unit is set to milliseconds along with the value, so the position is read
            // correctly whatever unit the object held before.
            mLastConnectPlayInfo.positionUnit = OutParameters.TIME_UNIT_MILLISECONDS;
        } else {
            SinkLog.i(TAG, "updatePosition ignore");
        }
        return updatePosition;
    }

    /**
     * 投放 netCast 投放，该方法会根据投放的满足条件进行回调。<br>
     * 例如不能投放，投放状态更新等。
     *
     * @param inputPreemptBean 预抢占协议参数 {@link InputPreemptBean}
     * @param netCastUserBean  netcast用户信息 {@link NetCastUserBean}
     */
    public boolean connectNet(InputPreemptBean inputPreemptBean, NetCastUserBean netCastUserBean) {
        // Only the forbidden-cast check runs here and PreemptManager is not consulted, so any user
        // who passes it gets an allow reply with the default detail, and the server listener gets
        // onConnect with code 0.
        boolean allow = false;
        if (inputPreemptBean != null && netCastUserBean != null) {
            // A nonzero result means the cast is forbidden; the toast shows only when Feature
            // supplies a non-empty description for that code.
            int result = BuFeature.forbiddenCast(mContext, inputPreemptBean.ip, 103);
            if (result != 0) {
                SinkLog.w(TAG, "connectNet forbiddenCast");
                String des = Feature.getForbiddenDes(result);
                if (!TextUtils.isEmpty(des)) {
                    LeboToast.show(mContext, des, LeboToast.LENGTH_SHORT);
                }
            } else {
                NetCastConnectBean netCastConnectBean = new NetCastConnectBean();
                netCastConnectBean.sid = netCastUserBean.sid;
                netCastConnectBean.st = STATUS_ALLOW;
                netCastConnectBean.std = STATUS_DETAIL_DEFAULT;
                connectCloud(netCastConnectBean);
                IServerListener serverListener = ServerTaskManager.getInstance();
                if (serverListener != null) {
                    ClientInfo clientInfo = CreateUtils.createClientInfo(netCastUserBean);
                    serverListener.onConnect(0, clientInfo);
                }
                allow = true;
            }
        } else {
            // Null inputs send no cloud reply and return false.
            SinkLog.i(TAG, "connectNet ignore,invalid input preemptBean: " + inputPreemptBean + " userBean: " + netCastUserBean);
        }
        return allow;
    }

    /**
     * 投放 mirror photo video audio，该方法会根据投放的满足条件进行回调。<br>
     * 例如不能投放，投放状态更新等。
     *
     * @param inputPreemptBean 预抢占协议参数 {@link InputPreemptBean}
     * @param playInfo         投放参数{@link OutParameters}
     * @return 是否允许继续投放视频流，true为允许，false 不允许或者处于抢占状态
     */
    public boolean connectCast(InputPreemptBean inputPreemptBean, OutParameters playInfo) {
        boolean allow = false;
        if (inputPreemptBean != null && playInfo != null) {
            SinkLog.i(TAG, "connectCast playInfo out: " + System.identityHashCode(playInfo));
            // Recorded before any check, so even a cast that is stopped below becomes the target
            // of updatePosition.
            mLastConnectPlayInfo = playInfo;
            // Forbidden casts get a toast when a description exists and are torn down at once
            // through stopConnect, returning false.
            int result = BuFeature.forbiddenCast(mContext, inputPreemptBean.ip, playInfo.protocol, playInfo.castType == OutParameters.CAST_TYPE_MIRROR);
            if (result != 0) {
                SinkLog.w(TAG, "connectCast forbiddenCast");
                String des = Feature.getForbiddenDes(result);
                if (!TextUtils.isEmpty(des)) {
                    LeboToast.show(mContext, des, LeboToast.LENGTH_SHORT);
                }
                stopConnect(playInfo);
            } else if (BuUtils.isSameSourceDevice(playInfo.sourceUid)) {
                if (disableConnectHarass && inputPreemptBean.netType == 101) {
                    HarassBean harassBean = new HarassBean();
                    harassBean.st = 2;
                    harassBean.std = 3;
                    connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                }
                allow = true;
            } else if (mLastOptionPlayInfo != null && TextUtils.equals(mLastOptionPlayInfo.sourceIp, playInfo.sourceIp)
                    && mLastOptionPlayInfo.protocol == 2 && mLastOptionPlayInfo.mimeType == OutParameters.MIMETYPE_AUDIO && mLastOptionPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR
                    && playInfo.protocol == mLastOptionPlayInfo.protocol && playInfo.castType == OutParameters.CAST_TYPE_URL && playInfo.mimeType == OutParameters.MIMETYPE_VIDEO
                    && System.currentTimeMillis() - mLastOptionTime <= 4000) {
                SinkLog.i(TAG, "connectCast same video cast");
                mSameCastInfo = playInfo;
                allow = false;
            } else {
                SinkLog.i(TAG, "connectCast play space: " + (System.currentTimeMillis() - mLastOptionTime));

                // A mirror audio or video cast that Utils.isAboutSameCast matches to a pending
                // mirror audio or video prompt is also held as the companion and returns false, so
                // one prompt covers both streams.
                if (mLastOptionPlayInfo != null && mLastOptionPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR && playInfo.castType == OutParameters.CAST_TYPE_MIRROR
                        && (playInfo.mimeType == OutParameters.MIMETYPE_VIDEO || playInfo.mimeType == OutParameters.MIMETYPE_AUDIO)
                        && (mLastOptionPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO || mLastOptionPlayInfo.mimeType == OutParameters.MIMETYPE_AUDIO)
                        && Utils.isAboutSameCast(mLastOptionPlayInfo, playInfo)) {
                    SinkLog.i(TAG, "connectCast same mirror cast");
                    mSameCastInfo = playInfo;
                    allow = false;
                } else {
                    // The companion is cleared before a fresh evaluation, so the stopConnect calls
                    // below cannot also stop a cast held for an earlier prompt.
                    mSameCastInfo = null;
                    // A null result returns false without stopping the cast or prompting.
                    AuthResultBean authResultBean = mPreemptManager.connect(inputPreemptBean);
                    if (authResultBean == null) {
                        SinkLog.i(TAG, "connectCast play ignore,never should be here");
                        allow = false;
                    } else if (!isPreemptNeedShow(inputPreemptBean, authResultBean)) {
                        SinkLog.i(TAG, "connectCast ignore,don't show preemt view");
                        stopConnect(playInfo);
                        allow = false;
                    } else {
                        // 200 allows the cast, 453 shows the black-list tip and stops it, and 499
                        // starts a prompt; any other code leaves allow false without stopping or
                        // prompting.
                        switch (authResultBean.authResult) {
                            case 200:
                                if (disableConnectHarass && inputPreemptBean.netType == 101) {
                                    HarassBean harassBean = new HarassBean();
                                    harassBean.st = 2;
                                    harassBean.std = 3;
                                    connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                                }
                                allow = true;
                                break;
                            case 453:
                                if (disableConnectHarass && inputPreemptBean.netType == 101) {
                                    HarassBean harassBean = new HarassBean();
                                    harassBean.st = 3;
                                    harassBean.std = 3;
                                    connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                                }
                                showBlackView(inputPreemptBean.netType, playInfo.getKey(), ID_TYPE_CAST_KEY, playInfo);
                                stopConnect(playInfo);
                                break;
                            case 499:
                                // The prompt state is recorded, and both maps are keyed by
                                // getKey(), the same id that showOptionView passes on with
                                // ID_TYPE_CAST_KEY, so userOption finds them when the answer comes
                                // back with that id.
                                mLastOptionPlayInfo = playInfo;
                                mLastOptionTime = System.currentTimeMillis();
                                SinkLog.i(TAG, "connectCast playInfo key: " + playInfo.getKey());
                                mPlayInfoMap.put(playInfo.getKey(), playInfo);
                                mInputPreemptBean.put(playInfo.getKey(), inputPreemptBean);
                                if (disableConnectHarass && inputPreemptBean.netType == 101) {
                                    HarassBean harassBean = new HarassBean();
                                    harassBean.st = 1;
                                    harassBean.std = 0;
                                    connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                                }
                                // The method still returns false here; a cast that is accepted
                                // later is started by userOption through
                                // Dispatcher.startCastAfterPreempt. The state above is kept even
                                // if showOptionView shows nothing for the current mirror model.
                                showOptionView(inputPreemptBean.netType, playInfo.getKey(), ID_TYPE_CAST_KEY, playInfo);
                                break;
                        }
                    }
                }
            }
        } else {
            SinkLog.i(TAG, "connectCast play ignore,invalid input preemptBean: " + inputPreemptBean + " playInfo: " + playInfo);
        }
        return allow;
    }

    /**
     * 是否需要展示预抢占UI
     *
     * @return true 返回可以视频投放，否则不能投放。
     */
    private boolean isPreemptNeedShow(InputPreemptBean inputPreemptBean, AuthResultBean authResultBean) {
        // Returns false only when the prompt preference is off and the result is not 200; the
        // listener, if any, then gets onRejectConnect with the cached bean's listType, or 100 when
        // there is no cached bean. Example: preference off, result 453, cached listType 2, so the
        // listener receives listType 2 and the caller stops the cast.
        SinkLog.i(TAG, "connectCast getPreemptViewShow:" + BuPreference.getPreemptViewShow());
        SinkLog.i(TAG, "connectCast authResult.authResult:" + authResultBean.authResult);
        boolean isPreemptNeedShow = true;
        if (!BuPreference.getPreemptViewShow() && authResultBean.authResult != 200) {
            if (Session.getInstance().mPreemptListener != null) {
                PreemptInfo preemptInfo = inputPreemptBean.copy();
                CachedPreemptBean cachedPreemptBean = authResultBean.cachedPreemptBean;
                if (cachedPreemptBean == null) {
                    preemptInfo.listType = 100;
                } else {
                    preemptInfo.listType = cachedPreemptBean.listType;
                }
                Session.getInstance().mPreemptListener.onRejectConnect(preemptInfo);
            }
            isPreemptNeedShow = false;
        }
        return isPreemptNeedShow;
    }

    /**
     * Removes the first pending entry that matches the stopped cast. If that entry was the
     * prompted cast, the prompt state is reset so the companion windows in connectCast close, and
     * a matching companion is dropped too. The method returns after the first match.
     */
    public void handleStop(OutParameters out) {
        if (out == null || TextUtils.isEmpty(out.getKey())) {
            SinkLog.w(TAG, "handleStop invalid input");
            return;
        }
        // Removing through the iterator lets the map change during the loop without a
        // ConcurrentModificationException.
        Iterator<String> iterator = mPlayInfoMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            OutParameters outParameters = mPlayInfoMap.get(key);
            if (Utils.isSameCast(outParameters.getKey(), out)) {
                iterator.remove();
                SinkLog.i(TAG, "handleStop remove playInfo " + outParameters);
                if (mLastOptionPlayInfo != null && Utils.isSameCast(outParameters.getKey(), mLastOptionPlayInfo)) {
                    SinkLog.i(TAG, "handleStop remove equal mLastOptionPlayInfo");
                    mLastOptionPlayInfo = null;
                    mLastOptionTime = -1;
                }
                if (Utils.isAboutSameCast(out, mSameCastInfo)) {
                    mSameCastInfo = null;
                }
                return;
            }
        }
    }

    /**
     * 用户选择，调用此方法用来处理对应的行为。<br>
     * 例如用户选择白名单，黑名单，拒绝，允许等。
     *
     * @param optionType 用户选择类型
     * @param id         对应的id
     * @param idType     对应的id 类型。
     */
    public void userOption(int optionType, final String id, int idType) {
        // Without an input bean stored under this id nothing happens at all: no list update, no
        // reply and no stop.
        InputPreemptBean inputPreemptBean = mInputPreemptBean.get(id);
        if (inputPreemptBean == null) {
            SinkLog.w(TAG, "userOption, can not find valid input preemptBean");
        } else {
            SinkLog.i(TAG, "userOption, option: " + optionType);
            // The list type is saved before the idType branch, so it is persisted for every
            // idType, query included; a black answer also clears the connected record found for
            // this bean.
            if (optionType == OPTION_WHITE) {
                PreemptSaver.getInstance(mContext).updateListType(inputPreemptBean, 1);
            } else if (optionType == OPTION_BLACK) {
                PreemptSaver.getInstance(mContext).updateListType(inputPreemptBean, 2);
                PreemptManager.getInstance(mContext).clearConnectedUserBean(PreemptSaver.getInstance(mContext).findUserBean(inputPreemptBean));
            } else {
                PreemptSaver.getInstance(mContext).updateListType(inputPreemptBean, 3);
            }
            // For cloud session ids a reply is always sent: white or allow-once marks the device
            // connected, replies allow with user detail and fires onConnect; black or reject
            // replies reject with user detail; timeout replies reject with timeout detail.
            if (idType == ID_TYPE_CLOUD_CONNECT_SESSION) {
                NetCastUserBean netCastUserBean = mNetCastUserMap.get(id);
                if (netCastUserBean == null) {
                    SinkLog.w(TAG, "userOption can not find valid castUserBean");
                } else {
                    NetCastConnectBean netCastConnectBean = new NetCastConnectBean();
                    netCastConnectBean.sid = netCastUserBean.sid;
                    switch (optionType) {
                        case OPTION_WHITE:
                        case OPTION_ALLOW_ONCE:
                            mPreemptManager.setConnectedDevice(inputPreemptBean);
                            netCastConnectBean.st = STATUS_ALLOW;
                            netCastConnectBean.std = STATUS_DETAIL_USER;
                            IServerListener serverListener = ServerTaskManager.getInstance();
                            if (serverListener != null) {
                                ClientInfo clientInfo = CreateUtils.createClientInfo(netCastUserBean);
                                serverListener.onConnect(0, clientInfo);
                            }
                            break;
                        case OPTION_BLACK:
                        case OPTION_REJECT:
                            netCastConnectBean.st = STATUS_REJECT;
                            netCastConnectBean.std = STATUS_DETAIL_USER;
                            break;
                        case OPTION_TIMEOUT:
                            netCastConnectBean.st = STATUS_REJECT;
                            netCastConnectBean.std = STATUS_DETAIL_TIMEOUT;
                            break;
                    }
                    connectCloud(netCastConnectBean);
                }
            } else if (idType == ID_TYPE_CLOUD_BEFORE_CAST) {
                NetCastUserBean netCastUserBean = mNetCastUserMap.get(id);
                if (netCastUserBean == null) {
                    SinkLog.w(TAG, "userOption can not find valid castUserBean");
                } else {
                    switch (optionType) {
                        case OPTION_WHITE:
                        case OPTION_ALLOW_ONCE:
                            mPreemptManager.setConnectedDevice(inputPreemptBean);
                            break;
                    }
                }
            } else if (idType == ID_TYPE_CAST_KEY) {
                // When the map entry is already gone, for example removed by handleStop, the held
                // companion is used as the cast to act on, and the companion field is cleared.
                OutParameters playInfo = mPlayInfoMap.get(id);
                if (playInfo == null && mSameCastInfo == null) {
                    SinkLog.w(TAG, "userOption can not find valid playInfo");
                } else {
                    if (playInfo == null) {
                        playInfo = mSameCastInfo;
                        mSameCastInfo = null;
                    }
                    boolean stop = false;
                    // Harass status per answer: allow gives st 2 and std 2, black or reject gives
                    // 3 and 2, timeout gives 3 and 1; any other option keeps the bean's defaults
                    // and does not stop the cast.
                    HarassBean harassBean = new HarassBean();
                    switch (optionType) {
                        case OPTION_WHITE:
                        case OPTION_ALLOW_ONCE:
                            harassBean.st = 2;
                            harassBean.std = 2;
                            break;
                        case OPTION_BLACK:
                        case OPTION_REJECT:
                            stop = true;
                            harassBean.st = 3;
                            harassBean.std = 2;
                            break;
                        case OPTION_TIMEOUT:
                            stop = true;
                            harassBean.st = 3;
                            harassBean.std = 1;
                    }
                    // The sender is told the outcome before the cast is stopped or started.
                    connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                    if (stop) {
                        stopConnect(playInfo);
                    } else {
                        // On allow the device is marked connected and the prompted cast is resumed
                        // through the dispatcher; nothing is resumed while the dispatcher is null.
                        mPreemptManager.setConnectedDevice(inputPreemptBean);
                        if (mDispatcher != null) {
                            mDispatcher.startCastAfterPreempt(playInfo);
                            if (Utils.isAboutSameCast(playInfo, mSameCastInfo)) {//显示了白名单后，满足条件的同源视频投放也需要开始
                                mDispatcher.startCastAfterPreempt(mSameCastInfo);
                            }
                        }
                    }
                    // The prompt state is reset after every answer, so later casts are not treated
                    // as companions of a prompt that is finished.
                    mLastOptionPlayInfo = null;
                    mLastOptionTime = -1;
                    mSameCastInfo = null;
                }
            } else if (idType == ID_TYPE_QUERY) {
                // For query ids only the list type saved above takes effect.
                SinkLog.i(TAG, "userOption ID_TYPE_QUERY do nothing " + id);
            }
        }
    }


    /**
     * A prompt is shown only for mirror models 2, 3 and 4. When a player UI is alive, the harass
     * view with show type 100 pops inside the current business activity; otherwise the dialog is
     * tried first where Feature.isHisiDongle() holds, and TipActivity is launched when the dialog
     * is not used or fails.
     */
    private void showOptionView(int netType, String id, int idType, OutParameters playInfo) {
        int mirrorModel = mPreemptManager.getMirrorModel();
        if (mirrorModel != 2 && mirrorModel != 3 && mirrorModel != 4) {
            SinkLog.w(TAG, "showOptionView ignore, preemptMode:" + mirrorModel);
        } else {
            boolean usingPlayer = isUsingPlayer();
            if (usingPlayer) {
                if (LelinkManager.getInstance().iActivity instanceof BusinessActivityEntity) {
                    BusinessActivityEntity activity = (BusinessActivityEntity) LelinkManager.getInstance().iActivity;
                    BusinessEntity businessEntity = activity.getBusinessEntity();
                    if (businessEntity != null) {
                        businessEntity.popHarassView(netType, 100, id, idType);
                        SinkLog.i(TAG, "showOptionView pop new user view");
                    }
                }
            } else {
                boolean dialogResult = false;
                if (Feature.isHisiDongle()) {
                    dialogResult = startDialog(mContext, 100, netType, id, idType, playInfo);
                }
                if (!dialogResult) {
                    startActivity(TipActivityEntity.TYPE_HARASS, 100, netType, id, idType, playInfo);
                    SinkLog.i(TAG, "showOptionView start new user ac");
                }
            }
        }
    }

    /**
     * The black-list tip appears only for mirror model 2; model 1 instead posts the
     * temporary-restriction tip to the active bridge handler when that restriction is enabled and
     * the handler exists.
     */
    public void showBlackView(int netType, String id, int idType, OutParameters playinfo) {
        int mirrorModel = mPreemptManager.getMirrorModel();
        if (mirrorModel != 2) {
            SinkLog.w(TAG, "showBlackView ignore, preemptMode:" + mirrorModel);
            if (mirrorModel == 1) {
                if (PreemptManager.getInstance(mContext).isTempRestrictEnable() && BridgeContext.getInstance().activeControl.mHandler != null) {
                    BridgeContext.getInstance().activeControl.mHandler.obtainMessage(Bridge.WHAT_TIP_TEMP_RESTRICT).sendToTarget();
                }
            }
        } else {
            boolean usingPlayer = isUsingPlayer();
            boolean startBlackTip = false;
            final String des = BuPreference.getBlackUserDes();
            long lastTipTime = 0;
            int lastCount = 0;
            // The stored text has the form time*count; missing or malformed text leaves both at 0,
            // so the one-hour test below passes and a new window begins.
            if (!TextUtils.isEmpty(des) && des.contains("*")) {
                String[] str = des.split("\\*");
                if (str.length > 1) {
                    try {
                        lastTipTime = Long.parseLong(str[0]);
                        lastCount = Integer.parseInt(str[1]);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
            // Allows at most three tips per hour-long window that starts at the first tip.
            // Example: stored "1000000*2" and now is 1600000, which is within an hour, not under
            // 500 ms, and 2 < 3, so the tip shows and "1000000*3" is saved. Another attempt in
            // that hour finds 3 and is suppressed. The 500 ms guard is measured from the window
            // start, not from the latest tip.
            if (System.currentTimeMillis() - lastTipTime > 1 * 3600 * 1000) {
                startBlackTip = true;
                lastTipTime = System.currentTimeMillis();
                lastCount = 1;
                BuPreference.saveBlackUserDes(lastTipTime + "*" + lastCount);
            } else if (System.currentTimeMillis() - lastTipTime < 500) {
                SinkLog.w(TAG, "tip space less than 500ms");
            } else if (lastCount < 3) {
                startBlackTip = true;
                lastCount++;
                BuPreference.saveBlackUserDes(lastTipTime + "*" + lastCount);
            }
            SinkLog.i(TAG, "onConnect blackCount: " + lastCount);

            // The view choice mirrors showOptionView but uses show type 2 and never tries the
            // dialog.
            if (startBlackTip) {
                if (usingPlayer) {
                    if (LelinkManager.getInstance().iActivity instanceof BusinessActivityEntity) {
                        BusinessActivityEntity activity = (BusinessActivityEntity) LelinkManager.getInstance().iActivity;
                        BusinessEntity businessEntity = activity.getBusinessEntity();
                        if (businessEntity != null) {
                            businessEntity.popHarassView(netType, 2, id, idType);
                            SinkLog.i(TAG, "onConnect pop black user view");
                        }
                    }
                } else {
                    startActivity(TipActivityEntity.TYPE_HARASS, 2, netType, id, idType, playinfo);
                    SinkLog.i(TAG, "onConnect start black user ac");
                }
            }
        }
    }

    /**
     * Where the vendor signal-source feature is on, three vendor screensaver intents are broadcast
     * before the dialog. Returns false only when building or showing TipDialog throws, which lets
     * showOptionView fall back to the activity.
     */
    private boolean startDialog(Context context, int type, int netType, String id, int idType, OutParameters playinfo) {
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
        }
        SinkLog.i(TAG, "startDialog netType:" + netType);
        boolean dialogResult = true;
        try {
            TipDialog tipDialog = new TipDialog(context, type, netType, id, idType, playinfo);
            tipDialog.show();
        } catch (Exception e) {
            SinkLog.w(TAG, "startDialog fail", e);
            dialogResult = false;
        }
        return dialogResult;
    }

    /**
     * Two launch routes carry the same five extras. Outside the own app with the vendor
     * signal-source feature on, a launcher JSON naming TipActivity goes through StartAppUtil:
     * after 1200 ms while the screen saver is dreaming, after 1000 ms in the rotate state,
     * otherwise at once; this route does not carry playInfo. Otherwise an explicit intent is used.
     */
    private void startActivity(int tipType, int showType, int netType, String id, int idType, OutParameters playinfo) {
        if (!ConfigControl.IS_LEBO_APP && Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
            // These entries are spliced into the startupUrl array of the JSON below, between the
            // className and vodParam entries.
            String hisenseParams = generateHisenseParamsJson(tipType, showType, netType, id, idType);
            final String param = "{\"startupType\":4,\"startupUrl\":[{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},{\"key\":\"packageName\",\"value\":\"" + mContext.getPackageName() + "\",\"type\":\"String\"},{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.TipActivity\",\"type\":\"String\"}," + hisenseParams + ",{\"key\":\"vodParam\",\"value\":{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0},\"type\":\"String\"}]}\n";
            SinkLog.i(TAG, "startActivity hisense param:" + param);
            if (Feature.isHisenseSceenSaveDreaming(mContext)) {
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartAppUtil.getInstance().startApp(mContext, param);
                    }
                }, 1200);
            } else if (Feature.isHisenseRotate()) {
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartAppUtil.getInstance().startApp(mContext, param);
                    }
                }, 1000);
            } else {
                StartAppUtil.getInstance().startApp(mContext, param);
            }
        } else {
            Intent intent = new Intent(mContext, TipActivity.class);
            intent.putExtra("type", tipType);
            intent.putExtra("showtype", showType);
            intent.putExtra("nettype", netType);
            intent.putExtra("id", id);
            intent.putExtra("idType", idType);
            if (playinfo != null) {
                intent.putExtra("playInfo", playinfo.toBundle());
            }
            // NEW_TASK is needed because mContext need not be an Activity, and starting an
            // activity from a non-activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(mContext, intent);
        }
    }

    /**
     * Builds five JSON objects of key, value and type joined by commas with no enclosing brackets,
     * so the caller can drop them straight into an array. Example: show type 100 yields
     * {"key":"showtype","value":100,"type":"int"}. The id is URL-encoded as UTF-8, and any
     * exception makes the result an empty string.
     */
    private String generateHisenseParamsJson(int tipType, int showType, int netType, String id, int idType) {
        String paramStr;
        try {
            JSONObject typeJSON = new JSONObject();
            typeJSON.put("key", "type");
            typeJSON.put("value", tipType);
            typeJSON.put("type", "int");

            JSONObject showTypeJSON = new JSONObject();
            showTypeJSON.put("key", "showtype");
            showTypeJSON.put("value", showType);
            showTypeJSON.put("type", "int");

            JSONObject netTypeJSON = new JSONObject();
            netTypeJSON.put("key", "nettype");
            netTypeJSON.put("value", netType);
            netTypeJSON.put("type", "int");

            JSONObject idJSON = new JSONObject();
            idJSON.put("key", "id");
            idJSON.put("value", URLEncoder.encode(id, "utf-8"));
            idJSON.put("type", "String");

            JSONObject idTypeJSON = new JSONObject();
            idTypeJSON.put("key", "idType");
            idTypeJSON.put("value", idType);
            idTypeJSON.put("type", "int");

            paramStr = typeJSON.toString() + "," + showTypeJSON.toString() + "," + netTypeJSON.toString() + "," + idJSON.toString() + "," + idTypeJSON.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            paramStr = "";
        }
        return paramStr;
    }

    /**
     * Answers PreemptManager queries: what 2 returns whether a player UI is alive, and what 1 with
     * a String argument returns whether that uuid is the current user's; every other case returns
     * null.
     */
    private IPreemptCallback iPreemptCallback = new IPreemptCallback() {
        @Override
        public Object onCallback(int what, Object... args) {
            if (what == 2) {//您正在使用手机投屏
                return isUsingPlayer();
            } else if (what == 1) {//是否是同一个账号
                if (args[0] != null && args[0] instanceof String) {
                    String userUuid = (String) args[0];
                    return BuUtils.isTheSameUserUuid(userUuid);
                }
            }
            return null;
        }
    };

    /**
     * Each cloud reply is sent and also recorded as a cloud-connect report for its session id.
     */
    private void connectCloud(NetCastConnectBean netCastConnectBean) {
        PublicCastClient.getInstance().sendConnectMessage(netCastConnectBean);
        SinkDataReport.getInstance().onCloudConnect(netCastConnectBean.sid, true);
    }

    /**
     * The harass report is sent only when the sender has a pass session with a non-empty id; the
     * message is built from the real session id and the bean, and the send result is only logged.
     */
    private void connectLocal(String sourceUid, String sid, HarassBean harassBean) {
        PassSessionBean passSessionBean = Parser.getInstance().getPassSessionBean(sourceUid);
        if (passSessionBean == null || TextUtils.isEmpty(passSessionBean.passSessionID)) {
            SinkLog.w(TAG, "connectLocal get passSessionID failed " + passSessionBean);
        } else {
            Bridge control = BridgeContext.getInstance().activeControl;
            String data = Creator.getHarassMessage(mContext, sid, harassBean);
            int result = control.sendPassThroughData(sourceUid, data, 4);
            SinkLog.i(TAG, "connectLocal result: " + result);
        }
    }

    /**
     * Tears down the cast and any held companion in a fixed order: receive reports, registration
     * in dyingSessions under the cast key, stop on the active bridge, then end reports. The stop
     * flag is false while a player UI is alive and true otherwise, and the stop reason is set only
     * for the main cast's sessionID. mSameCastInfo itself is not cleared here.
     */
    private void stopConnect(OutParameters playInfo) {
        SinkLog.i(TAG, "stopConnect");
        if (mDispatcher != null) {
            mDispatcher.reportReceive(playInfo);
        }
        BridgeContext.getInstance().dyingSessions.put(playInfo.getKey(), playInfo);
        if (mSameCastInfo != null) {
            BridgeContext.getInstance().dyingSessions.put(mSameCastInfo.getKey(), mSameCastInfo);
            if (mDispatcher != null) {
                mDispatcher.reportReceive(mSameCastInfo);
            }
        }
        if (isUsingPlayer()) {
            SinkLog.i(TAG, "stopConnect " + playInfo.getKey());
            BridgeContext.getInstance().activeControl.stop(playInfo.getKey(), false);
            if (mSameCastInfo != null) {
                SinkLog.i(TAG, "stopConnect mSameCastInfo  " + mSameCastInfo.getKey());
                BridgeContext.getInstance().activeControl.stop(mSameCastInfo.getKey(), false);
            }

        } else {
            SinkLog.i(TAG, "stopConnect " + playInfo.getKey());
            BridgeContext.getInstance().activeControl.stop(playInfo.getKey(), true);
            if (mSameCastInfo != null) {
                SinkLog.i(TAG, "stopConnect mSameCastInfo " + mSameCastInfo.getKey());
                BridgeContext.getInstance().activeControl.stop(mSameCastInfo.getKey(), true);
            }
        }
        StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, StatusDispatcher.STOP_BY_PREEMPT);
        reportEnd(playInfo);
        if (mSameCastInfo != null) {
            reportEnd(mSameCastInfo);
        }
    }

    /**
     * End reports are sent only for audio, video and image casts; other mime types and null input
     * send nothing.
     */
    private void reportEnd(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
        } else {
            SinkLog.i(TAG, "reportEnd");
            switch (playInfo.mimeType) {
                case OutParameters.MIMETYPE_AUDIO:
                    SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                    CastDataReport.reportAudioEnd(playInfo);
                    break;
                case OutParameters.MIMETYPE_VIDEO:
                    SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                    CastDataReport.reportVideoEnd(playInfo, 0, 0, "", 0L, 0L, -1);
                    break;
                case OutParameters.MIMETYPE_IMAGE:
                    CastDataReport.reportPhotoEnd(playInfo);
                    SinkLog.i(TAG, "reportEnd MIMETYPE_PHOTO");
                    break;
            }
        }
    }

    /**
     * A non-empty uiLives means a player UI is showing; this picks in-player popups over separate
     * tips and sets the stop flag in stopConnect.
     */
    private boolean isUsingPlayer() {
        int size = BridgeContext.getInstance().uiLives.size();
        return (size > 0);
    }

    /**
     * 增加一个设备到指定列表中。
     *
     * @param preemptInfo 设备相关信息 {@link PreemptInfo}
     */
    public void addDevice(PreemptInfo preemptInfo) {
        // Adds the device through PreemptSaver without changing any connection record.
        PreemptSaver preemptSaver = PreemptSaver.getInstance(mContext);
        preemptSaver.addNewPreemptInfo(preemptInfo);
    }

    /**
     * 更新一个投放对象的列表类型。
     *
     * @param preemptInfo 设备相关信息 {@link PreemptInfo}
     * @param listType    更新的列表类型
     */
    public void updateDevice(PreemptInfo preemptInfo, int listType) {
        PreemptSaver preemptSaver = PreemptSaver.getInstance(mContext);
        // The PreemptInfo is turned into a CachedPreemptBean before its list type is updated.
        preemptSaver.updateListType(CachedPreemptBean.get(preemptInfo), listType);
    }

    /**
     * 上层删除接口，调用此接口，会删除持久化中的此设备，并清除其连接记录。
     *
     * @param preemptInfo 待删除的设备{@link PreemptInfo}
     */
    public void deleteDevice(PreemptInfo preemptInfo) {
        // Removes the persisted entry and also clears the device's connected record in
        // PreemptManager, so it is no longer treated as connected.
        PreemptSaver preemptSaver = PreemptSaver.getInstance(mContext);
        preemptSaver.deleteUserBean(CachedPreemptBean.get(preemptInfo));
        PreemptManager.getInstance(mContext).clearConnectedUserBean(CachedPreemptBean.get(preemptInfo));
    }

    /**
     * 上层查询接口，在本地持久化中查询指定网络类型下属于指定列表类型的设备。
     *
     * @param netType  用于判定设备类型
     * @param listType 过滤列表类型
     * @return 返回满足条件结果列表
     */
    public List<PreemptInfo> queryDeviceList(int netType, int listType) {
        // Returns copies of the saved beans for netType whose listType matches, skipping null
        // entries; when nothing matches the result is an empty list, not null.
        PreemptSaver preemptSaver = PreemptSaver.getInstance(mContext);
        List<CachedPreemptBean> cachedPreemptBeanList = preemptSaver.getUserList(netType);
        List<PreemptInfo> infoList = new ArrayList<>();
        for (CachedPreemptBean cachedPreemptBean : cachedPreemptBeanList) {
            if (cachedPreemptBean != null && cachedPreemptBean.listType == listType) {
                infoList.add(cachedPreemptBean.copy());
            }
        }
        return infoList;
    }

    /**
     * Clears the three maps and releases PreemptManager but keeps the prompt, companion and
     * last-connect fields and the singleton, so getInstance afterwards returns this same object.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        mNetCastUserMap.clear();
        mPlayInfoMap.clear();
        mInputPreemptBean.clear();
        if (mPreemptManager != null) {
            mPreemptManager.release();
        }
    }
}
