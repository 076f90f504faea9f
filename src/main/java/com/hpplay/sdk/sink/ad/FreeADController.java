/*
 * Decides whether ads may be skipped by combining a locally set free-ad state, a state fetched
 * from the rights cloud, and an optional callback that returns a JSON extend string. Callers set
 * state through setFreeAD or setFreeADCallback, which clear the cloud state and may start a new
 * cloud request. isFreeAD then reads both states, and on a free result stores a JSON extend in the
 * shared Session. The cloud state is written by the request listener, and a value of -1 makes the
 * next isFreeAD call request again.
 */
package com.hpplay.sdk.sink.ad;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.ICheckADControlCallback;
import com.hpplay.sdk.sink.rights.RightsCloudAPI;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取免广告权益控制信息
 */
public class FreeADController {
    private final static String TAG = "FreeAdRequest";
    public final static String CODE = "code";
    public final static String FREE_AD = "freeAd";
    public final static String OPEN_ID = "openid";
    public final static String SHOW_AGREEMENT = "showAgreement";
    private static FreeADController sInstance = null;
    public ICheckADControlCallback mCheckADControlCallback;
    private Session mSession;
    private int mFreeADState = -1;           //免广告状态 -1 未知  0 非免广告  1免广告
    private String mOpenid;
    private int mFreeADStateFromNet = -1;    //从云端请求的免广告状态 -1 未知  0 非免广告  1免广告

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized FreeADController getInstance() {
        if (sInstance == null) {
            sInstance = new FreeADController();
        }
        return sInstance;
    }

    private FreeADController() {
        mSession = Session.getInstance();
    }

    /**
     * A state of 0 starts no cloud check here, while -1 or 1 ask the cloud whether free-ad is in
     * effect.
     */
    public void setFreeAD(int freeAdResult, String openid) {
        mFreeADState = freeAdResult;
        // Clearing the cloud result here stops a value from an earlier request from overriding the
        // new state.
        mFreeADStateFromNet = -1;
        mOpenid = openid;
        if (mFreeADState != 0) {
            requestFreeADValid();//由接口控制免广告生效
        }
    }

    public void setFreeADCallback(ICheckADControlCallback checkADControlCallback) {
        mFreeADStateFromNet = -1;
        mCheckADControlCallback = checkADControlCallback;
        requestFreeADValid();//由接口控制免广告生效
    }

    /**
     * Sends appid, uid and token from the Session as query parameters, and the listener stores the
     * answer in mFreeADStateFromNet.
     */
    private void requestFreeADValid() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mSession.mAppId);
        params.put("uid", mSession.getUid());
        params.put("token", mSession.mToken);
        SinkLog.i(TAG, "requestFreeADValid,url: " + RightsCloudAPI.sFreeAdUrl + Utils.getMapParams(params));
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(RightsCloudAPI.sFreeAdUrl, Utils.getMapParams(params));
        AsyncHttpRequestListener httpRequestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter para) {
                if (para.out.resultType == 0) {
                    SinkLog.debug(TAG, "requestFreeAdRightByApi result: " + para.out.result);
                    try {
                        JSONObject jsonObject = new JSONObject(para.out.result);
                        int status = jsonObject.optInt("status");
                        if (status == 200) {
                            JSONObject jDataEntity = jsonObject.optJSONObject("data");
                            // A 200 reply with no data object, or with data lacking freeAd, counts
                            // as free-ad (1); only an explicit false gives 0.
                            boolean freeAd = true;
                            if (jDataEntity != null) {
                                freeAd = jDataEntity.optBoolean(FREE_AD, true);
                            }
                            mFreeADStateFromNet = !freeAd ? 0 : 1;
                        } else {
                            SinkLog.w(TAG, "requestFreeADValid status error");
                            // Any failure leaves the state unknown (-1), so the next isFreeAD call
                            // sends the request again.
                            mFreeADStateFromNet = -1;
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, "requestFreeADValid error:" + e.getMessage());
                        mFreeADStateFromNet = -1;
                    }
                } else {
                    SinkLog.w(TAG, "requestFreeADValid request fail");
                    mFreeADStateFromNet = -1;
                }

            }
        };
        AsyncManager.getInstance().exeHttpTask(httpParameter, httpRequestListener);
    }

    public boolean isFreeAD(String url, String extra) {
        boolean isFreeAd = false;
        // The request updates the field only from its listener; this call goes on with whatever
        // value the field holds when it is read.
        if (mFreeADStateFromNet == -1) {
            requestFreeADValid();
        }
        // A cloud result of 0 wins over everything else. For example, mFreeADState 1 with cloud -1
        // returns true, but with cloud 0 returns false.
        if ((mCheckADControlCallback == null && mFreeADState == -1) || mFreeADStateFromNet == 0) {//非免广告
            isFreeAd = false;
        } else if (mFreeADState == 1) {//免广告
            Session.getInstance().mAdExtend = getExtend();
            isFreeAd = true;
        } else {
            if (mCheckADControlCallback != null) {
                String tmpExtend = mCheckADControlCallback.onCheckADControl(url, extra);
                SinkLog.i(TAG, "isFreeAD extra:" + extra + "/extend:" + tmpExtend);
                boolean extendFree = isExtendFree(tmpExtend);
                if (extendFree) {
                    Session.getInstance().mAdExtend = tmpExtend;
                    isFreeAd = true;
                }
            }
        }
        return isFreeAd;
    }

    /**
     * Builds {"freeAd":true} and adds openid when one was given; isFreeAD stores this in the
     * Session when free-ad was set locally.
     */
    private String getExtend() {
        JSONObject json = new JSONObject();
        try {
            json.put(FREE_AD, true);
            if (!TextUtils.isEmpty(mOpenid)) {
                json.put(OPEN_ID, mOpenid);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getExtend :" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Wraps the flag in a one-key JSON object under the showAgreement key.
     */
    public String getExtra(boolean showAgreement) {
        JSONObject json = new JSONObject();
        try {
            json.put(SHOW_AGREEMENT, showAgreement);
        } catch (Exception e) {
            SinkLog.w(TAG, "getExtra :" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * An empty string, non-JSON text, or JSON without a true freeAd all give false.
     */
    public boolean isExtendFree(String extend) {
        boolean isFreeAd = false;
        if (!TextUtils.isEmpty(extend)) {
            try {
                JSONObject jsonObjectExtend = new JSONObject(extend);
                isFreeAd = jsonObjectExtend.optBoolean(FREE_AD, false);
            } catch (Exception e) {
                SinkLog.w(TAG, "isExtendFree :" + e.getMessage());
            }
        }
        return isFreeAd;
    }

}
