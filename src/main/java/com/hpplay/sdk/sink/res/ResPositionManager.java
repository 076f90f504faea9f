/*
 * Fetches resource-position entries from two cloud endpoints and caches them by source id in a
 * process-wide singleton. Each request method builds a parameter map and hands it to the shared
 * async HTTP manager. Both replies go through one parser, which merges the parsed entries into the
 * single map that getRes reads. A later reply overwrites entries with the same source id, and no
 * entry is ever removed.
 */
package com.hpplay.sdk.sink.res;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.rights.RightsCloudAPI;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ResPositionManager {
    private static final String TAG = "ResPositionRequest";
    private static ResPositionManager sInstance = null;
    /**
     * Filled only by analysisResponse, so it stays empty until a successful reply arrives.
     */
    private Map<String, ResPositionInfoBean.DataEntity> mDataMaps = new HashMap<>();

    private ResPositionManager() {
    }

    /**
     * Creates the instance lazily; the method is synchronized so that two first callers cannot
     * each build one.
     */
    public static synchronized ResPositionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ResPositionManager();
        }
        return sInstance;
    }

    /**
     * The reply is handled asynchronously, so the cache has not changed yet when this method
     * returns.
     */
    public void requestRes(){
        Map<String,String> params = new HashMap<>();
        params.put("c", "tv");
        params.put("a", "sourceinfo");
        params.put("appid", Session.getInstance().mAppId);
        params.put("version", "1.0");
        params.put("language", Resource.getLanguageDes(Session.getInstance().mContext));
        params.put("sidStr", "TVSDK_AGREEMENT");
        AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.sResPosUrl, Utils.getMapParams(params));
        SinkLog.debug(TAG, "requestRes url:" + RightsCloudAPI.sResPosUrl + " / params:" + Utils.getMapParams(params));
        AsyncHttpRequestListener requestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter reParameter) {
                analysisResponse(reParameter);
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, requestListener);
    }

    //入参{"sourceId":"VIPZYW_TV_USBMIRROR,TV_LOGIN"}
    public void requestVipRes(){
        Map<String,String> params = new HashMap<>();
        Session session = Session.getInstance();
        params.put("uid", session.getUid());
        params.put("appid", session.mAppId);
        params.put("token", session.mToken);
        params.put("sourceId","VIPZYW_TV_USBMIRROR,TV_LOGIN");
        params.put("sdk_ver", Utils.getAllVersion());
        // The app version code is added only when the build flag marks the host app, and appending
        // "" turns it into a string.
        if (ConfigControl.IS_LEBO_APP) {
            params.put("apk_ver", Utils.getVersionCode(session.mContext) + "");
        }
        AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.sVipResInfo, Utils.getMapParams(params));
        // params carry the user token, so only the url is logged
        SinkLog.debug(TAG, "requestVipRes url:" + RightsCloudAPI.sVipResInfo);
        AsyncHttpRequestListener requestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter parameter) {
                analysisResponse(parameter);
            }
        };
        AsyncManager.getInstance().exeHttpTask(parameter, requestListener);
    }

    /**
     * The cache changes only when the reply has resultType 0, parses to a bean with status 200 and
     * has non-null data. Any other reply is logged or dropped silently.
     */
    private void analysisResponse(AsyncHttpParameter reParameter) {
        if (reParameter == null || reParameter.out == null) {
            return;
        }
        if (reParameter.out.resultType == 0) {
            SinkLog.debug(TAG, "requestRes result: " + reParameter.out.result);
            ResPositionInfoBean info = ResPositionInfoBean.formJson(reParameter.out.result);
            if (info != null && info.status == 200 && info.data != null) {
                // Entries go into a temporary map first, so an exception part way through the list
                // leaves the cache untouched rather than half updated.
                Map<String, ResPositionInfoBean.DataEntity> targetMaps = new HashMap<>();
                try {
                    for (ResPositionInfoBean.DataEntity data : info.data) {
                        // If two entries share a sourceId, the later one in the list wins.
                        targetMaps.put(data.sourceId, data);

                    }
                    mDataMaps.putAll(targetMaps);
                } catch (Exception e) {
                    SinkLog.w(TAG, "requestRes error: " + e.getMessage());
                }
            } else {
                SinkLog.w(TAG, "requestRes invalid bean");
            }
        }
    }

    /**
     * Returns null for an unknown key or before any reply has been cached.
     */
    public ResPositionInfoBean.DataEntity getRes(String key) {
        return mDataMaps.get(key);
    }
}
