/*
 * Lazily created singleton that sends data reports. It builds an AsyncHttpParameter from a URL and
 * a parameter map, optionally prefixed with device and session fields, and hands it to DataReport.
 * The two uids and hid are read from Session once in the constructor and refreshed only through
 * updateUID and updateHID; tid, app id and model are read again on each call. One static switch
 * gates all sending, but the last st, sn, s and uri values are recorded even while sending is
 * switched off.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.datareport.DataReport;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class DataReportShare {

    private static final String TAG = "DataReportShare";
    private static DataReportShare sInstance = null;
    private final int ENV_MAX_REPORT_LENGTH = 1024 * 1024; // 包体最大为1M
    /**
     * Static, so turning it off through any instance stops every later addTask(ReportBean,
     * boolean) call from sending.
     */
    private static boolean mReportSwitch = true; //上报开关
    /**
     * Sent as the 'as' field in getPreParameter; stays empty until some caller assigns it.
     */
    public String authSessionId = "";
    /**
     * These four are overwritten by every addTask(url, params, ...) call with a non-null map; a
     * key missing from that map sets its field to null.
     */
    public String mLastST = "";
    public String mLastSN = "";
    public String mLastSessionId = "";
    public String mLastUri = "";

    private String mUid32;
    public String mUid64;
    private String mHid;
    public Context mContext;
    private Session mSession;
    /**
     * Single shared header map given to every bean that has no headers of its own, so all such
     * requests carry this same object.
     */
    private Map<String, String> mConnectHeader = new HashMap<>();

    public static final String SN_23000 = "23000";
    public static final String SN_ENTERPRISE_AUTH_DEVICE_LIMIT = "049";//提示端：当前接收设备不属于本企业，不能连接。
    public static final String SN_ENTERPRISE_AUTH_BUY_VIP = "050";//提示端：当前接收设备未开通企业版，不能连接。
    public static final String SN_ENTERPRISE_AUTH_APP_REMOVE_DEVICE_SUCCESS = "051";//当前设备成功从企业中移出。
    public static final String SN_ENTERPRISE_AUTH_GO_TO_APP = "053";//引导端开放平台管理设备
    public static final String SN_ENTERPRISE_AUTH_SDK_DEVICE_MANAGER = "054";//设备管理页。
    public static final String SN_ENTERPRISE_AUTH_SDK_REMOVE_DEVICE_SUCCESS = "055";//设备管理接口：移除设备提示。


    /**
     * Caches the uids and hid at creation; later changes in Session are seen only after updateUID
     * or updateHID.
     */
    private DataReportShare() {
        mContext = Utils.getApplication();
        mSession = Session.getInstance();
        mUid32 = String.valueOf(LeboUtil.getUid(mContext));
        mUid64 = mSession.getUid();
        mHid = mSession.getHid();
        mConnectHeader.put("Connection", "close");
    }

    /**
     * Synchronized so concurrent first calls still create exactly one instance.
     */
    public static synchronized DataReportShare getInstance() {
        if (sInstance == null) {
            sInstance = new DataReportShare();
        }
        return sInstance;
    }

    //设置上报开关
    public void setReportSwitch(boolean arg) {
        SinkLog.i(TAG, "setReportSwitch,value:" + arg);
        mReportSwitch = arg;
    }

    public void addTask(String url, Map<String, String> params) {
        addTask(url, params, true);
    }

    public void addTask(String url, Map<String, String> params, boolean addHeader) {
        ReportBean bean = new ReportBean();
        AsyncHttpParameter parameter;
        // With addHeader, the common prefix comes first and is joined to the caller's encoded
        // parameters by '&', giving 'tid=...&br=<brand>&' followed by the map.
        if (addHeader) {
            parameter = new AsyncHttpParameter(url, getPreParameter() + "&" + Utils.getMapParams(params));
        } else {
            parameter = new AsyncHttpParameter(url, Utils.getMapParams(params));
        }
        // A map containing the key 'ipl' sets the request method to 1, which is logged as a POST
        // request.
        if (params != null && params.containsKey("ipl")) {
            parameter.in.requestMethod = 1;
            SinkLog.i(TAG, "addTask,post request");
        }
        bean.httpParameter = parameter;
        //保存最后一个ST、SN、sessionId、Uri
        if (params != null) {
            mLastST = params.get("st");
            mLastSN = params.get("sn");
            mLastSessionId = params.get("s");
            mLastUri = params.get("uri");
        }
        addTask(bean);
    }


    public void addTask(ReportBean bean) {
        addTask(bean, true);
    }

    public void addTask(ReportBean bean, boolean doPostEncode) {
        // When the switch is off the bean is dropped; nothing keeps it for a later send.
        if (mReportSwitch) {
            // An existing header map gets 'Connection: close' added; a bean without headers
            // receives mConnectHeader, which already holds that entry.
            if (bean.httpParameter.in.requestHeaders != null) {
                bean.httpParameter.in.requestHeaders.put("Connection", "close");
            } else {
                bean.httpParameter.in.requestHeaders = mConnectHeader;
            }
            // Matches the v=2.1 field written into the non-POST prefix.
            bean.encryptVersion = "2.1";
            DataReport.onDataReport(bean, doPostEncode);
        }
    }

    public void updateUID() {
        mUid32 = String.valueOf(LeboUtil.getUid(mContext));
        mUid64 = mSession.getUid();
    }

    public void updateHID() {
        mHid = mSession.getHid();
    }

    //非POST数据上报前缀
    public String getPreParameter() {
        // The string starts with 'tid=' and has no leading '?' or '&'; addTask adds the '&' that
        // joins it to the caller's parameters.
        String str = "tid=" + mSession.mTID + "&u=" + mUid32 + "&sur=" + mUid64 + "&v=2.1&a=1001&as=" + authSessionId +
                "&sc=" + mSession.mAppId + "&rsv=" + Utils.getAllVersion() + "&hid=" + mHid + "&rav=" + Utils.getVersionCode(mContext) +
                "&sv=" + Build.VERSION.SDK_INT + "&j=" + mSession.getModel() + "&br=" + Build.BRAND;
        return str;
    }

    /**
     * 获取不带冒号的值
     */
    public String getNoneColonValue(String var) {
        // Null or empty input yields ''; otherwise every colon is removed, so 'AA:BB:CC' becomes
        // 'AABBCC'.
        return TextUtils.isEmpty(var) ? "" : var.replace(":", "");
    }

    public String getSessionID(OutParameters params) {
        return Utils.getSessionID(params);
    }

}
