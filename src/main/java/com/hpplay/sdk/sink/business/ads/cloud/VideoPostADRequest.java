/*
 * Requests post-roll ads for a URL-cast video by sending one signed async HTTP request, and a
 * main-thread runnable cancels it after 2000 ms. requestVideoPostAD checks eligibility and fills a
 * sorted map with source (se_) and receiver (re_) fields. It signs them, URL-encodes some values,
 * then posts the timeout and starts the task. The response listener cancels the timeout, parses
 * the result into PostADBean, calls the listener with success or failure and reports the outcome.
 * On timeout, cancelRequest gives the listener onCancelRequest instead of onRequest and sends no
 * report.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class VideoPostADRequest {
    private final String TAG = "AD_VideoPostADRequest";
    private static VideoPostADRequest sInstance;
    private Context mContext;
    private OnRequestVideoPostADListener mADListener;
    private OutParameters mLastInfo;
    private Handler mHandler;
    private Runnable mTimeoutCheckRunnable;
    private final int REQUEST_TIMEOUT = 2000;
    /**
     * Handle of the HTTP task in flight; cancelRequest cancels it.
     */
    private AsyncTask mADRequestTask;

    private VideoPostADRequest() {
        mHandler = new Handler(Looper.getMainLooper());
        // The timeout path only cancels, so the listener receives onCancelRequest and nothing is
        // reported.
        mTimeoutCheckRunnable = new Runnable() {
            @Override
            public void run() {
                SinkLog.w(TAG, "load video post ad timeout");
                cancelRequest();
            }
        };
        mContext = Session.getInstance().mContext;
    }

    public static synchronized VideoPostADRequest getInstance() {
        if (sInstance == null) {
            sInstance = new VideoPostADRequest();
        }
        return sInstance;
    }

    public static void release() {
        synchronized (VideoPostADRequest.class) {
            sInstance = null;
        }
    }

    /**
     * playInfo must be non-null. Returns false when the request is not allowed; otherwise returns
     * true and delivers the result later.
     */
    public boolean requestVideoPostAD(final OutParameters playInfo, String adPos) {
        boolean canRequestAD = canRequestAD(playInfo);
        if (!canRequestAD) {
            return false;
        }
        SinkLog.i(TAG, "requestVideoPatchAD");

        // Removes a timeout left from an earlier call so it cannot fire during this request.
        cancelTimeoutCheck();
        mLastInfo = playInfo;

        //构造请求参数
        Session session = Session.getInstance();
        // TreeMap iterates keys in sorted order, which keeps the order of the signing string
        // independent of the order of the puts.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("ad_pos_id", adPos);
        params.put("ad_ver", "1.1");
        params.put("se_app_id", playInfo.sourceChannel);
        params.put("se_src_url", playInfo.getPlayUrl());
        params.put("se_ver", playInfo.sourceAPPVersion);

        // When the parser knows this URL, its uid, uuid and session override the values on
        // playInfo.
        PlayerInfoBean playerInfoBean = Parser.getInstance().getPlayInfoBean(playInfo.urlID);
        if (playerInfoBean != null) {
            String suid = Parser.getInstance().getPlaySourceUid(playInfo.urlID);
            params.put("se_uid", suid);
            params.put("se_uuid", playerInfoBean.vuuid);
            params.put("se_ssid", playerInfoBean.vsession);
        }
        // Falls back to playInfo's own uid when the parser had none or returned an empty one.
        if (TextUtils.isEmpty(params.get("se_uid"))) {
            params.put("se_uid", playInfo.sourceUid);
        }
        params.put("se_android_id", playInfo.sourceID);
        // Strips the colons from the MAC, so "AA:BB:CC" becomes "AABBCC"; a null or empty MAC is
        // sent as "".
        params.put("se_mac", TextUtils.isEmpty(playInfo.sourceMac) ? "" : playInfo.sourceMac.replace(":", ""));
        params.put("se_hid", playInfo.sourceHID);
        params.put("se_imei", playInfo.sourceID);
        params.put("se_idfa", playInfo.sourceID);

        params.put("re_app_id", session.mAppId);
        params.put("re_ver", Utils.getAllVersion());
        params.put("re_uid", session.getUid());
        params.put("re_uuid", BuPreference.getUserId());
        params.put("re_ssid", BuPreference.getUserSessionId());
        params.put("re_mac", MacUtil.getMacMd5(mContext));
        params.put("re_hid", session.getHid());
        params.put("timestamp", "" + System.currentTimeMillis());
        // The sign is an MD5 over the non-empty raw values plus the app secret, lowercased. It is
        // omitted when the digest comes back empty.
        String signValue = EncryptUtil.md5EncryData(Utils.getMapParamsWithoutEmpty(params) + Utils.getAppSecret());
        if (!TextUtils.isEmpty(signValue)) {
            params.put("sign", signValue.toLowerCase());
        }
        // Encoding happens after signing, so the sign covers the raw values while the sent query
        // carries encoded ones. If encoding fails, the raw value stays.
        if (!TextUtils.isEmpty(playInfo.getPlayUrl())) {
            try {
                params.put("se_src_url", URLEncoder.encode(playInfo.getPlayUrl(), "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (playerInfoBean != null && !TextUtils.isEmpty(playerInfoBean.vsession)) {
            try {
                params.put("se_ssid", URLEncoder.encode(playerInfoBean.vsession));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!TextUtils.isEmpty(BuPreference.getUserSessionId())) {
            try {
                params.put("re_ssid", URLEncoder.encode(BuPreference.getUserSessionId(), "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.debug(TAG, "request post AD " + CloudAPI.sADPost + "?" + Utils.getMapParams(params));
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sADPost, Utils.getMapParams(params));
        parameter.in.requestMethod = 1;
        AsyncHttpRequestListener requestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                // Any result, even a failed one, stops the pending timeout first.
                cancelTimeoutCheck();
                // A missing response object fails with 208012 before any parsing.
                if (asyncHttpParameter == null || asyncHttpParameter.out == null) {
                    callbackInvalidAD(playInfo, "208012");
                    return;
                }
                SinkLog.debug(TAG, "request post AD,result: " + asyncHttpParameter.out.result);
                PostADBean postADBean = PostADBean.parseJson(asyncHttpParameter.out.result);
                // Code 0 is reported as a success only when data and ad_list are present.
                if (postADBean != null && postADBean.code == 0 && postADBean.data != null
                        && postADBean.data.ad_list != null) {
                    SinkLog.i(TAG, "requestVideoPostAD,video post ad size: " + postADBean.data.ad_list.size());
                    if (mADListener != null) {
                        mADListener.onRequest(playInfo, true, postADBean.data);
                    }
                    videoPostADRequestReport(playInfo, null);
                } else {
                    // Any non-zero code lands here, and so does a code 0 without data or ad_list,
                    // or a result that parseJson could not turn into a bean.
                    callbackInvalidAD(playInfo, "208013");
                }
            }
        };
        // The timeout is posted before the task starts, so the timing covers the whole request.
        mHandler.postDelayed(mTimeoutCheckRunnable, REQUEST_TIMEOUT);
        mADRequestTask = AsyncManager.getInstance().exeHttpTaskWithoutParallel(parameter, requestListener);
        return true;
    }

    /**
     * Same rules as for patch ads: ads enabled, a non-local URL, a URL cast, and a video or
     * unknown mime type.
     */
    public boolean canRequestAD(OutParameters playInfo) {
        boolean isADEnable = Switch.getInstance().isADEnable();
        boolean isLocalUrl = Utils.isLocalURL(playInfo.getPlayUrl());
        if (!isADEnable || isLocalUrl) {
            SinkLog.i(TAG, "canRequestAD false,isLocalUrl: " + isLocalUrl);
            return false;
        }
        if (playInfo.castType != OutParameters.CAST_TYPE_URL || (playInfo.mimeType != OutParameters.MIMETYPE_VIDEO && playInfo.mimeType != Bridge.MIMETYPE_UNKNOWN)) {
            return false;
        }
        SinkLog.i(TAG, "canRequestAD true,mime type is video");
        return true;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnRequestVideoPatchADListener(OnRequestVideoPostADListener listener) {
        mADListener = listener;
    }

    /**
     * Calls the listener with null data, then reports the failure.
     */
    private void callbackInvalidAD(OutParameters playInfo, String errorCode) {
        SinkLog.i(TAG, "callbackInvalidAD");
        if (mADListener != null) {
            mADListener.onRequest(playInfo, false, null);
        }
        videoPostADRequestReport(playInfo, errorCode);
    }

    /**
     * The report flags success only when errorCode is null or empty; the code itself is only
     * logged. A null code gives a success and "208013" gives a failure.
     */
    private void videoPostADRequestReport(OutParameters playInfo, String errorCode) {
        SinkLog.i(TAG, "videoPostADRequestReport errorCode: " + errorCode);
        SinkDataReport.getInstance().onVideoPostADReport(playInfo, null, 300, TextUtils.isEmpty(errorCode));
    }

    private void cancelTimeoutCheck() {
        SinkLog.i(TAG, "cancelTimeoutCheck");
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeoutCheckRunnable);
        }
    }

    /**
     * mLastInfo is null if no request has been made yet. The task is cancelled with interruption
     * allowed.
     */
    public void cancelRequest() {
        SinkLog.i(TAG, "cancelRequest");
        cancelTimeoutCheck();
        if (mADListener != null) {
            mADListener.onCancelRequest(mLastInfo);
        }
        if (mADRequestTask != null) {
            mADRequestTask.cancel(true);
        }
    }

    /**
     * Clears the singleton without taking the class lock that release and getInstance use.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    public interface OnRequestVideoPostADListener {
        /**
         * dataBean holds the ad data on success and is null on failure.
         */
        public void onRequest(OutParameters playInfo, boolean suc, PostADBean.DataBean dataBean);

        public void onCancelRequest(OutParameters playInfo);
    }
}
