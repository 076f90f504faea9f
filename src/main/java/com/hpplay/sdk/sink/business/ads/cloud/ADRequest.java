/*
 * Builds and signs ad requests to a cloud ad endpoint, runs them as asynchronous HTTP tasks and
 * hands the parsed ADBean to the registered OnRequestADListener, along with the ad position and
 * request id. One instance tracks only its latest request task in mADRequestTask: cancelTask and
 * release cancel it, and the result callback clears it. Static helpers forward show, end and toast
 * monitoring to a fresh ThirdReporter on each call. getValidADs and gettValidElectronicADs filter
 * a returned ADBean's item list in place against the frame types the caller supports.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.OnRequestADListener;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ADRequest {
    private final static String TAG = "AD_ADRequest";
    private Context mContext;
    private OnRequestADListener mADListener;
    /**
     * Only the most recent request's task is kept; starting a new request overwrites it, so
     * cancelTask and release cannot reach an earlier one that is still running.
     */
    private AsyncTask mADRequestTask;

    public ADRequest(Context context) {
        this.mContext = context;
    }

    /**
     * Sends to the default endpoint CloudAPI.sADSSP as a non video patch request, so the timing
     * values in the reply are not stored.
     */
    public void requestAD(ADRequestBean requestBean) {
        requestAD(CloudAPI.sADSSP, requestBean, false);
    }

    public void requestAD(ADRequestBean requestBean, boolean isRequestVideoPatchAD) {
        requestAD(CloudAPI.sADSSP, requestBean, isRequestVideoPatchAD);
    }

    /**
     * Same as the full overload with isRequestVideoPatchAD false.
     */
    public void requestAD(String urlADRequest, ADRequestBean requestBean) {
        requestAD(urlADRequest, requestBean, false);
    }

    public void requestAD(String urlADRequest, ADRequestBean requestBean, final boolean isRequestVideoPatchAD) {
        SinkLog.i(TAG, "requestAD");
        // A null bean returns before anything is queued, so neither the cache cleanup nor the HTTP
        // task runs.
        if (requestBean == null) {
            SinkLog.w(TAG, "requestAD,value is invalid");
            return;
        }
        // Pruning of invalid cached videos runs as a background runnable on every accepted request
        // and is not awaited before the request is sent.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Session.getInstance().getADFileManager().removeInvalidVideo(0);
            }
        };
        AsyncManager.getInstance().exeRunnable(runnable, null);
        final String adPosition = requestBean.adPosition;
        String requestId = requestBean.requestId;
        Session session = Session.getInstance();
        // TreeMap keeps keys in ascending order whatever the insertion order, so iterating params
        // for the signature and for the query string always yields the same key sequence.
        Map<String, String> params = new TreeMap<>();
        params.put("m_ua", requestBean.sourceUA);
        params.put("m_android", requestBean.sourceAndroidID);
        params.put("adpos", adPosition);
        // The Wi-Fi BSSID and the caller's MAC are sent uppercase, with colons stripped by
        // Utils.getNoneColonValue.
        params.put("bssid", Utils.getNoneColonValue(NetworkUtils.getWifiBSSID(mContext)).toUpperCase());
        params.put("tid", session.mTID);
        params.put("appid", session.mAppId);
        params.put("cappid", requestBean.cAppId);
        params.put("idfa", requestBean.idfa);
        params.put("imei", requestBean.imei);
        params.put("m_mac", Utils.getNoneColonValue(requestBean.m_mac).toUpperCase());
        params.put("uid", "" + session.getUid());
        params.put("hid", session.getHid());
        params.put("s", requestBean.sessionId);
        params.put("androidid", Utils.getAndroidID(mContext));
        params.put("uri", requestBean.uri);
        params.put("version", "6.0");
        params.put("rsv", Utils.getAllVersion());
        params.put("mac", MacUtil.getMacMd5(mContext));
        params.put("timestamp", System.currentTimeMillis() + "");
        // Source identifiers come from the parser's player info for this uri when it exists;
        // otherwise they are derived from requestBean.sourceUid. When both are missing, suid,
        // suuid, sssid and stid are omitted.
        PlayerInfoBean infoBean = Parser.getInstance().getPlayInfoBean(requestBean.uri);
        if (infoBean != null) {
            String suid = Parser.getInstance().getPlaySourceUid(requestBean.uri);
            if (!TextUtils.isEmpty(suid)) {
                params.put("suid", suid);
            }
            params.put("suuid", infoBean.vuuid);
            params.put("sssid", infoBean.vsession);
            params.put("stid", infoBean.tid);
        } else if (!TextUtils.isEmpty(requestBean.sourceUid)) {
            params.put("suid", requestBean.sourceUid);
            HashMap<String, String> map = BuUtils.getSourceUUidAndTid(requestBean.sourceUid);
            if (map != null) {
                params.put("suuid", map.get("source_uuid"));
                params.put("sssid", map.get("source_session"));
                params.put("stid", map.get("source_tid"));
            }
        }
        if (ConfigControl.IS_LEBO_APP) {
            params.put("apk_ver", Utils.getVersionCode(mContext) + "");
        }
        // Only the first lookup step differs between uuid and ssid, so without a VIP setting both
        // keys get the same fallback value.
        params.put("uuid", getSinkFreeADValue(true));
        params.put("ssid", getSinkFreeADValue(false));

        // Only the front patch position, "1", asks for stype and extend; extend is signed raw here
        // and replaced by its encoded form after signing.
        if (String.valueOf(ADConstants.AD_PATCH_FRONT).equals(requestBean.adPosition)) {
            params.put("stype", "1,2");
            params.put("extend", Session.getInstance().mAdExtend);
        }
        if (!TextUtils.isEmpty(requestBean.sceneVid)) {
            params.put("vid", requestBean.sceneVid);
        }
        if (!TextUtils.isEmpty(requestBean.sceneSid)) {
            params.put("sid", requestBean.sceneSid);
        }
        params.put("model", session.getModel());
        if (!TextUtils.isEmpty(requestBean.tvhid)) {
            params.put("tvhid", requestBean.tvhid);
        }
        if (!TextUtils.isEmpty(requestBean.itvCid)) {
            params.put("itvCid", requestBean.itvCid);
        }
        if (!TextUtils.isEmpty(requestBean.url)) {
            params.put("url", requestBean.url);
        }
        // sign is the lowercase MD5 of Utils.getMapParamsWithoutEmpty(params) followed by the app
        // secret. It is computed before sign is added and before the encoding steps below, so it
        // covers the raw extend, url, m_ua and s values while the encoded forms are sent. If
        // md5EncryData returns an empty value, no sign key is sent.
        String sign = EncryptUtil.md5EncryData(Utils.getMapParamsWithoutEmpty(params) + Utils.getAppSecret());
        if (!TextUtils.isEmpty(sign)) {
            params.put("sign", sign.toLowerCase());
        }
        if (String.valueOf(ADConstants.AD_PATCH_FRONT).equals(requestBean.adPosition)) {
            if (!TextUtils.isEmpty(Session.getInstance().mAdExtend)) {
                try {
                    params.put("extend", URLEncoder.encode(Session.getInstance().mAdExtend, "utf-8"));
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            } else {
                params.put("extend", Session.getInstance().mAdExtend);
            }
        }
        // If encoding fails, the raw value put earlier stays in the map, so the request still goes
        // out with that key unencoded.
        if (!TextUtils.isEmpty(requestBean.url)) {
            try {
                params.put("url", URLEncoder.encode(requestBean.url, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        if (!TextUtils.isEmpty(requestBean.sourceUA)) {
            try {
                params.put("m_ua", URLEncoder.encode(requestBean.sourceUA, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!TextUtils.isEmpty(requestBean.sessionId)) {
            try {
                params.put("s", URLEncoder.encode(requestBean.sessionId, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.debug(TAG, "requestAD " + urlADRequest + "?" + Utils.getMapParams(params));
        // The query string is built from params again here, so it carries the encoded values and
        // the sign.
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(urlADRequest, Utils.getMapParams(params));
        // The retry count comes from the caller. When requestId is non-empty it becomes the task
        // id that the listener later echoes back, letting callers match replies to requests.
        httpParameter.in.tryCount = requestBean.tryCount;
        httpParameter.in.requestMethod = 1;
        if (!TextUtils.isEmpty(requestId)) {
            httpParameter.in.id = requestId;
        }
        // A one-element array lets the listener, which is created before the task exists, compare
        // against the task assigned after exeHttpTaskWithoutParallel returns.
        final AsyncTask[] taskHolder = new AsyncTask[1];
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter parameter) {
                SinkLog.debug(TAG, "requestAD result: " + parameter.out);
                // Cleared before the cancel check, and only while it is still this request's task,
                // so cancelTask and release do not act on a task that has already reported.
                if (mADRequestTask == taskHolder[0]) {
                    mADRequestTask = null;
                }
                // resultType 2: request cancelled
                if (parameter.out.resultType == 2) {
                    SinkLog.i(TAG, "requestAD cancel ");
                    return;
                }
                // The listener is called with whatever fromJson returns, even null, while the
                // preference updates below need a non-null bean.
                ADBean adBean = JsonWrapper.fromJson(parameter.out.result, ADBean.class);
                if (mADListener != null) {
                    mADListener.onRequestAD(adPosition, parameter.in.id, adBean);
                }
                // Only video patch requests store the reply's adtout, adrnum and spacetime in
                // BuPreference.
                if (isRequestVideoPatchAD && adBean != null) {
                    BuPreference.setAdConnectTimeout(adBean.adtout);
                    BuPreference.setAdRetryCount(adBean.adrnum);
                    BuPreference.setVideoListAdSpaceTime(adBean.spacetime);
                    SinkLog.i(TAG, "requestAD result,adBean.adtout=" + adBean.adtout + "  adBean.adrnum=" + adBean.adrnum + " adBean.spacetime=" + adBean.spacetime);
                }
            }
        };
        taskHolder[0] = AsyncManager.getInstance().exeHttpTaskWithoutParallel(httpParameter, listener);
        mADRequestTask = taskHolder[0];
    }

    /**
     * Each report helper uses a new ThirdReporter, so calls share no state. A show report leaves
     * any duration placeholder untouched, while an end report fills it with duration.
     */
    public static void reportShowAD(Context context, EffectiveBean effectiveBean, String url) {
        SinkLog.i(TAG, "reportShowAD");
        new ThirdReporter().report(context, effectiveBean, url, false, 0);
    }

    public static void reportEndAD(Context context, EffectiveBean effectiveBean, String url, int duration) {
        SinkLog.i(TAG, "reportEndAD");
        new ThirdReporter().report(context, effectiveBean, url, true, duration);
    }

    public static void reportToast(Context context, String pvMonitorUrl, EffectiveBean effect) {
        new ThirdReporter().reportToast(context, pvMonitorUrl, effect);
    }

    public void setOnRequestADListener(OnRequestADListener listener) {
        this.mADListener = listener;
    }


    /**
     * 有效广告筛选：
     * 移除空项、未生效(ef != 1)项、不支持类型的项，以及未提供md5的视频广告
     *
     * @param adBean
     */
    public List<ADBean.DataBean> getValidADs(ADBean adBean, List<Integer> supportFrames) {
        // Filters adBean.data in place and returns that same list, so the caller's bean also loses
        // the removed items; null is returned when the bean or its list is null.
        List<ADBean.DataBean> clist = null;
        if (adBean == null || adBean.data == null) {
            SinkLog.i(TAG, "getValidADs invalid adBean " + adBean);
        } else {
            SinkLog.i(TAG, "getValidADs adBean size " + adBean.data.size());
            clist = adBean.data;
            if (clist.size() > 0) {
                Iterator<ADBean.DataBean> iterator = clist.iterator();
                while (iterator.hasNext()) {
                    ADBean.DataBean clistBean = iterator.next();
                    if (clistBean == null) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs null clistBean");
                        continue;
                    }
                    if (clistBean.ef != ADConstants.EFFECTIVE) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs wrong ef " + clistBean.ef);
                        continue;
                    }

                    // supportFrames must be non-null once the list has items. Example: with
                    // supportFrames [1, 2], items [null, ef 0, ef 1 t 3, ef 1 t 2 without md5, ef
                    // 1 t 1] leave only the last one.
                    if (!supportFrames.contains(clistBean.t)) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs nonsupport type " + clistBean.t);
                        continue;
                    }
                    if (clistBean.t == ADConstants.AD_TYPE_VIDEO && TextUtils.isEmpty(clistBean.md5)) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs video must provide md5");
                    }
                }
            }
        }
        return clist;
    }

    /**
     * Electronic reading items skip the ef and md5 checks: only null entries and unsupported frame
     * types are removed, again in place on adBean.data.
     */
    public List<ADBean.DataBean> gettValidElectronicADs(ADBean adBean, List<Integer> supportFrames) {
        List<ADBean.DataBean> clist = null;
        if (adBean != null && adBean.data != null) {
            clist = adBean.data;
            if (clist.size() > 0) {
                Iterator<ADBean.DataBean> iterator = clist.iterator();
                while (iterator.hasNext()) {
                    ADBean.DataBean clistBean = iterator.next();
                    if (clistBean == null) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs null clistBean");
                        continue;
                    }
                    if (!supportFrames.contains(clistBean.t)) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs nonsupport type " + clistBean.t);
                    }
                }
            }
        }
        return clist;
    }

    /*
     * 免广告参数的获取顺序：
     * 1、VIP授权设置中的uuid/ssid
     * 2、企业帐号 new_company_account
     * 3、super device id
     */
    private String getSinkFreeADValue(boolean isUUID) {
        // The result may still be empty when the VIP setting, the enterprise account and the
        // stored super device id are all empty; requestAD puts it into params as is.
        String result = null;
        VipAuthSetting setting = VipAuthSDK.getInstance().getVipAuthSetting();
        if (setting != null) {
            if (isUUID) {
                result = setting.uuid;
            } else {
                result = setting.ssid;
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = EnterpriseAuthManager.getInstance().getNewCompanyAccount();
        }
        if (TextUtils.isEmpty(result)) {
            result = BuPreference.getSuperDeviceID();
        }
        return result;
    }

    /**
     * Cancels the pending task and drops the listener only when a task is pending; with none, the
     * listener stays registered for later requests.
     */
    public void release() {
        if (mADRequestTask != null) {
            SinkLog.i(TAG, "release");
            mADRequestTask.cancel(true);
            mADListener = null;
        }
    }

    /**
     * Unlike release, this keeps the listener, and the cancelled task's callback returns on
     * resultType 2 without notifying it.
     */
    public void cancelTask() {
        if (mADRequestTask != null) {
            SinkLog.i(TAG, "cancelTask");
            mADRequestTask.cancel(true);
        }
    }

}
