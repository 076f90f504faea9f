/*
 * Requests patch ads for a URL-cast video through one reused ADRequest, with a main-thread timeout
 * that can resend before giving up. requestVideoPatchAD checks eligibility, builds one request
 * bean and reads the retry count, then calls toRequestVideoAD. That method bumps mRequestID,
 * stamps it into the bean, sends it and posts the timeout runnable. A reply whose requestId
 * differs from the current mRequestID is dropped, so later sends and cancelRequest, which also
 * bumps the ID, make late replies harmless. Results reach the registered listener through
 * onRequest, and final outcomes are reported to SinkDataReport.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.sink.ad.FreeADController;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.OnRequestADListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class VideoPatchADRequest {
    private final String TAG = "AD_VideoPatchADRequest";
    private static VideoPatchADRequest sInstance;
    private String mADPosId;
    private OnRequestVideoPatchADListener mADListener;
    private List<ADBean.DataBean> mADList;
    private OutParameters mLastInfo;
    private ADRequestBean mADRequestBean;
    private OutParameters mRequestingPlayInfo;
    /**
     * Ad types accepted when getValidADs filters a response; anything else counts as invalid.
     */
    private List<Integer> mSupportADList = CreateUtils.createVideoPatchSupportList();
    /**
     * Fallback timeout in milliseconds, used when the stored connect timeout is zero or negative.
     */
    private final int REQUEST_TIMEOUT = 2000;
    private Handler mHandler;
    private Runnable mTimeoutCheckRunnable;
    private ADRequest mADRequest;
    /**
     * Raised on every send and every cancel; the response listener compares it with the reply's
     * requestId to find the current attempt.
     */
    private int mRequestID;
    /**
     * Total sends allowed per request (at least 1), while mCurrentRetryTime counts the sends made
     * so far.
     */
    private int mRetryCount = 0;
    private int mCurrentRetryTime = 0;//重试次数

    private VideoPatchADRequest() {
        mHandler = new Handler(Looper.getMainLooper());
        mTimeoutCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // With mRetryCount 2, the first timeout comes after one send (1 < 2) and resends.
                // The second finds 2 == 2, so it cancels, reports failure for mLastInfo and calls
                // the listener back with no ads.
                if (mCurrentRetryTime < mRetryCount) {
                    toRequestVideoAD();
                } else {
                    SinkLog.w(TAG, "load ad timeout");
                    cancelRequest();
                    reportADRequest(mLastInfo, false, "208015");
                    callbackInvalidAD(mLastInfo);
                }
            }
        };
        // Created once; every attempt and every later request reuse this instance and its listener
        // slot.
        mADRequest = new ADRequest(Session.getInstance().mContext);
        mRequestID = 0;
    }

    public static synchronized VideoPatchADRequest getInstance() {
        if (sInstance == null) {
            sInstance = new VideoPatchADRequest();
        }
        return sInstance;
    }

    public static void release() {
        synchronized (VideoPatchADRequest.class) {
            sInstance = null;
        }
    }

    /**
     * playInfo must be non-null because canRequestAD reads its URL. Returns false with no state
     * change when the request is not allowed; otherwise returns true and the result arrives later
     * through the listener.
     */
    public boolean requestVideoPatchAD(final OutParameters playInfo, String adPos) {
        boolean canRequestAD = canRequestAD(playInfo);
        if (!canRequestAD) {
            return false;
        }
        // Removes a timeout still pending from an earlier request so it cannot fire against this
        // one.
        cancelTimeoutCheck();
        mLastInfo = playInfo;
        mRequestingPlayInfo = playInfo;
        OnRequestADListener adListener = new OnRequestADListener() {
            @Override
            public void onRequestAD(String adPosId, String requestId, ADBean bean) {
                if (!TextUtils.equals(mRequestID + "", requestId)) {
                    SinkLog.w(TAG, "requestVideoPatchAD ignore, different requestId,requestId: " + requestId);
                    return;
                }
                // Cleared so that interruptRequest no longer reports an interrupt once a reply for
                // this attempt has arrived.
                mRequestingPlayInfo = null;
                cancelTimeoutCheck();
                // When ad-free applies, success is reported but the listener gets no onRequest
                // call at all.
                if (FreeADController.getInstance().isExtendFree(Session.getInstance().mAdExtend)) {
                    SinkLog.i(TAG, "requestVideoPatchAD ignore,ad free");
                    reportADRequest(playInfo, true, "");
                    return;
                }
                String errorCode = null;
                boolean hasValidADs = false;
                int originDataSize = 0;
                if (bean != null && bean.status == HttpsURLConnection.HTTP_OK && bean.data != null) {
                    originDataSize = bean.data.size();
                    mADList = mADRequest.getValidADs(bean, mSupportADList);
                    if (mADList != null && mADList.size() > 0) {
                        SinkLog.i(TAG, "requestVideoPatchAD request,has valid ad");
                        hasValidADs = true;
                    } else {
                        SinkLog.i(TAG, "requestVideoPatchAD request, has no valid ad");
                        if (RightsManager.getSingleInstance().hasVipFeature("LEBO_MAD")) {
                            BusinessEntity entity = UILife.getInstance().getUIEntry();
                            if (entity != null) {
                                entity.showJumpADTip();
                            }
                        }
                    }
                } else {
                    // A null, non-200 or data-less reply resends while attempts remain;
                    // mRequestingPlayInfo is restored because it was cleared above.
                    if (mCurrentRetryTime < mRetryCount) {
                        mRequestingPlayInfo = playInfo;
                        toRequestVideoAD();
                        return;
                    }
                    SinkLog.i(TAG, "requestVideoPatchAD request, ad failed or no ad");
                }
                if (hasValidADs) {
                    if (mADListener != null) {
                        mADListener.onRequest(playInfo, true, mADList);
                    }
                } else {
                    callbackInvalidAD(playInfo);
                    // A null bean gives 208012 and a non-200 status gives 208013. Data that was
                    // non-empty but all filtered out gives 208014. A 200 reply whose data list is
                    // empty leaves errorCode null, so the report is sent as a success.
                    if (bean == null) {
                        errorCode = "208012";
                    } else if (bean.status != HttpsURLConnection.HTTP_OK) {
                        errorCode = "208013";
                    } else if (bean.data != null && originDataSize != 0) {
                        SinkLog.w(TAG, "requestVideoPatchAD invalid ad data " + bean.data.size());
                        errorCode = "208014";
                    }
                    reportADRequest(playInfo, TextUtils.isEmpty(errorCode), errorCode);
                }
            }
        };
        // Replaced on each call; the closure captures this call's playInfo for its callbacks and
        // reports.
        mADRequest.setOnRequestADListener(adListener);
        mADPosId = adPos;
        mADList = null;
        mCurrentRetryTime = 0;
        SinkLog.i(TAG, "requestVideoPatchAD mRequestID: " + mRequestID);
        // Built once per request; each send only rewrites its requestId.
        mADRequestBean = CreateUtils.createADRequestBean(playInfo, mADPosId, 1);
        int cacheRetryCount = BuPreference.getAdRetryCount();
        // A stored count of zero or less still allows one send; a stored 3 allows three.
        mRetryCount = cacheRetryCount > 0 ? cacheRetryCount : 1;
        SinkLog.i(TAG, "requestVideoPatchAD mRetryCount=" + mRetryCount + "  cacheRetryCount=" + cacheRetryCount);
        toRequestVideoAD();
        return true;
    }

    /**
     * 发起广告请求，并开始超时检查
     */
    private void toRequestVideoAD() {
        if (mADRequest == null) {
            SinkLog.i(TAG, "toRequestVideoAD,value is valid");
            return;
        }
        SinkLog.i(TAG, "toRequestVideoAD mCurrentRetryTime=" + mCurrentRetryTime);
        // Does nothing once all attempts are used. Otherwise it cancels the previous task before
        // sending. A stored timeout of 0 gives 2000 ms, and a stored 3000 gives 3000 ms.
        if (mCurrentRetryTime < mRetryCount && mADRequestBean != null) {
            mADRequest.cancelTask();
            mRequestID++;
            mADRequestBean.requestId = "" + mRequestID;
            mADRequest.requestAD(mADRequestBean, true);
            if (mHandler != null) {
                int cacheConnectTimeout = BuPreference.getAdConnectTimeout();
                int connectTimeout = cacheConnectTimeout <= 0 ? REQUEST_TIMEOUT : cacheConnectTimeout;
                SinkLog.i(TAG, "cacheRetryCount cacheConnectTimeout=" + cacheConnectTimeout + " connectTimeout=" + connectTimeout);

                mHandler.postDelayed(mTimeoutCheckRunnable, connectTimeout);
            }
            // Counted after sending, so the runnable and the listener compare attempts already
            // made with mRetryCount.
            mCurrentRetryTime++;
        }
    }

    /**
     * Returns false when ads are switched off, the URL is local, the cast is not a URL cast, or
     * the mime type is neither video nor unknown.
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

    public List<ADBean.DataBean> getADList() {
        return mADList;
    }

    public void setOnRequestVideoPatchADListener(OnRequestVideoPatchADListener listener) {
        mADListener = listener;
    }

    /**
     * The failure callback always passes a null list.
     */
    private void callbackInvalidAD(OutParameters playInfo) {
        SinkLog.i(TAG, "callbackInvalidAD key: " + playInfo.getKey());
        if (mADListener != null) {
            mADListener.onRequest(playInfo, false, null);
        }
    }

    /**
     * Tags the report with the ad position of the latest request.
     */
    private void reportADRequest(OutParameters playInfo, boolean suc, String errorCode) {
        SinkDataReport.getInstance().onADRequestComplete(playInfo, "", mADPosId, 0, 0, false, suc, errorCode);
    }

    private void cancelTimeoutCheck() {
        SinkLog.i(TAG, "cancelTimeoutCheck");
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeoutCheckRunnable);
        }
    }

    /**
     * Reports an interrupt only while a send is still awaiting its reply, then cancels in every
     * case.
     */
    public void interruptRequest() {
        if (mRequestingPlayInfo != null) {
            SinkLog.i(TAG, "interruptRequest report interrupt");
            reportADRequest(mRequestingPlayInfo, false, "208016");
        }
        cancelRequest();
    }

    /**
     * Bumping mRequestID makes any reply still in flight be ignored. The listener is told about
     * mLastInfo and the shared ADRequest is released.
     */
    public void cancelRequest() {
        SinkLog.i(TAG, "cancelRequest");
        mADList = null;
        mRequestingPlayInfo = null;
        mRequestID++;
        cancelTimeoutCheck();
        if (mADListener != null) {
            mADListener.onCancelRequest(mLastInfo);
        }
        if (mADRequest != null) {
            mADRequest.release();
        }
    }

    /**
     * Clears the singleton like release but without taking the class lock.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    /**
     * onRequest carries the ad list on success and null on failure; onCancelRequest receives the
     * last requested play info.
     */
    public interface OnRequestVideoPatchADListener {
        public void onRequest(OutParameters playInfo, boolean suc, List<ADBean.DataBean> list);

        public void onCancelRequest(OutParameters playInfo);

    }
}
