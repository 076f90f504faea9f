/*
 * Requests and keeps the post-roll ad for a cast through a lazily created singleton. requestAD
 * checks the cast and, if it qualifies, starts an asynchronous request whose success stores the
 * data that getData returns. release clears the data and cancels the request, and releaseInstance
 * drops the singleton so the next getInstance builds a fresh one.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequest;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ProcessVideoPostAD {
    private final String TAG = "ProcessVideoPostAD";
    /**
     * Ad slot id, sent to the request as the string "12".
     */
    private final int AD_POSITION = 12;
    private static ProcessVideoPostAD sInstance;

    private PostADBean.DataBean mVideoPostData;

    private ProcessVideoPostAD() {
    }

    /**
     * Synchronized so that callers on different threads racing at first use still share one
     * instance.
     */
    public synchronized static ProcessVideoPostAD getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessVideoPostAD();
        }
        return sInstance;
    }

    /**
     * Returns true only for a non-null video URL cast with ads switched on and handled inside.
     * true means a request was started, not that data arrived. A failed response only logs and
     * keeps any earlier data.
     */
    public boolean requestAD(OutParameters playInfo) {
        boolean canLoadAD = false;
        if (playInfo == null) {
            SinkLog.w(TAG, "ProcessVideoPostAD,value is invalid");
            return false;
        } else if (playInfo.mimeType != OutParameters.MIMETYPE_VIDEO ||
                playInfo.castType != OutParameters.CAST_TYPE_URL ||
                !Switch.getInstance().isADEnable()) {
            canLoadAD = false;
        } else if (!playInfo.handleInside) {
            SinkLog.i(TAG, "loadVideoPostAD,not handle inside, canLoadAD false");
            return false;
        } else {
            canLoadAD = true;
            VideoPostADRequest adRequest = VideoPostADRequest.getInstance();
            if (playInfo.handleInside) { //内部处理广告
                adRequest.setOnRequestVideoPatchADListener(new VideoPostADRequest.OnRequestVideoPostADListener() {
                    @Override
                    public void onRequest(OutParameters playInfo, boolean isSuccess, PostADBean.DataBean dataBeanList) {
                        if (!isSuccess) {
                            SinkLog.i(TAG, "requestAD has no valid ad from net");
                        } else {
                            processData(dataBeanList);
                        }
                    }

                    @Override
                    public void onCancelRequest(OutParameters playInfo) {
                        SinkLog.i(TAG, "onCancelRequest");
                    }
                });
                adRequest.requestVideoPostAD(playInfo, String.valueOf(AD_POSITION));
            }
        }
        SinkLog.i(TAG, "loadVideoPostAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    private void processData(PostADBean.DataBean data) {
        SinkLog.i(TAG, "processData");
        mVideoPostData = data;
    }

    public PostADBean.DataBean getData() {
        return mVideoPostData;
    }

    /**
     * Clears the stored data so getData returns null, then cancels the request through the request
     * singleton.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        mVideoPostData = null;
        VideoPostADRequest.getInstance().cancelRequest();
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
