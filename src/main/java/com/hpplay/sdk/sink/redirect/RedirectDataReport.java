/*
 * Sends redirect-tracking events through the shared data-report queue. One lazily created instance
 * holds the report URL set through RedirectManager.setDataReportUrl. Each call builds a parameter
 * map with a fixed event type, a stage number and the cast's identifiers.
 */
package com.hpplay.sdk.sink.redirect;

import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.cloud.DataReportShare;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class RedirectDataReport {
    private static final String TAG = "RedirectDataReport";
    public static final String ST_SDK_REDIRECT_APP = "13504";
    private static RedirectDataReport sInstance;
    private String mReportUrl;

    public static synchronized RedirectDataReport getInstance() {
        if (sInstance == null) {
            sInstance = new RedirectDataReport();
        }
        return sInstance;
    }

    private RedirectDataReport() {
    }

    public void setReportUrl(String mReportUrl) {
        this.mReportUrl = mReportUrl;
    }

    /**
     * sn is the stage: 1 for a missing app, 2 and 3 for download success or failure, 4 for an
     * installed app, and 5 and 6 for open success or failure. A null bean sends empty uri and s
     * values.
     */
    public void redirectAppReport(int sn, RedirectBean redirectBean) {
        SinkLog.i(TAG, "redirectAppReport");
        Map<String, String> params = new HashMap<>();
        params.put("st", ST_SDK_REDIRECT_APP);
        params.put("sn", sn + "");
        params.put("uri", redirectBean == null ? "" : redirectBean.key);
        params.put("s", redirectBean == null ? "" : redirectBean.sessionKey);
        DataReportShare.getInstance().addTask(mReportUrl, params);
    }
}
