/*
 * Looks up cloud-provided function entries and watermark entries by key. Each lookup prefers the
 * bean held in the singleton and, when that field is null, parses JSON stored in BuPreference on
 * that call. The parsed fallback is not stored back, so it is parsed again on every call. Each
 * lookup returns the first entry whose id matches ignoring case, or null.
 */
package com.hpplay.sdk.sink.store;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Iterator;

public class Function {
    private static final String TAG = "Function";
    private static Function sInstance = null;
    /**
     * Public fields filled from outside; while they are null, lookups read and parse preferences
     * instead.
     */
    public FunctionListBean mFunctionListBean;
    public WaterMarkBean mWaterMarkBean;

    public synchronized static Function getInstance() {
        synchronized (Function.class) {
            if (sInstance == null) {
                sInstance = new Function();
            }
        }
        return sInstance;
    }

    private Function() {
    }

    public static FunctionListBean.FunctionDataEntity.FuncInfo getFunctionListBean(String feature) {
        FunctionListBean functionListBean = getInstance().mFunctionListBean;

        if (functionListBean == null) {
            functionListBean = JsonWrapper.fromJson(BuPreference.getDeviceFuncListInfo(), FunctionListBean.class);
        }

        if (functionListBean != null && functionListBean.data != null
                && functionListBean.data.funcList != null && !functionListBean.data.funcList.isEmpty()) {
            Iterator<FunctionListBean.FunctionDataEntity.FuncInfo> iterator = functionListBean.data.funcList.iterator();
            while (iterator.hasNext()) {
                FunctionListBean.FunctionDataEntity.FuncInfo funcListBean = iterator.next();
                SinkLog.i(TAG, "getFunctionListBean " + funcListBean.functionId);
                // Matching ignores case and skips entries with an empty functionId; the first
                // match wins even if later entries share the id.
                if (!TextUtils.isEmpty(funcListBean.functionId) && funcListBean.functionId.equalsIgnoreCase(feature)) {
                    return funcListBean;
                }
            }
        } else {
            SinkLog.i(TAG, "getFunctionListBean ignore");
        }
        return null;
    }

    public static FunctionListBean.FunctionDataEntity.FuncInfo getUsbMirrorBean() {
        FunctionListBean.FunctionDataEntity.FuncInfo usbMirrorBean = getFunctionListBean("FEATURE_USBMIRROR");
        if (usbMirrorBean == null) {
            // Unlike the other lookups, this never returns null: a missing entry becomes a new
            // FuncInfo with default field values.
            usbMirrorBean = new FunctionListBean.FunctionDataEntity.FuncInfo();
        }
        SinkLog.i(TAG, "getUsbMirrorBean isavailable: " + usbMirrorBean.isavailable);
        return usbMirrorBean;
    }

    /**
     * May return null when no entry matches or no data is available, so callers must check.
     */
    public static FunctionListBean.FunctionDataEntity.FuncInfo getDingMirrorBean() {
        FunctionListBean.FunctionDataEntity.FuncInfo dingMirrorBean = getFunctionListBean("FEATURE_DINGMIRROR");
        if (dingMirrorBean != null) {
            SinkLog.i(TAG, "getDingMirrorBean isavailable: " + dingMirrorBean.isavailable);
        }
        return dingMirrorBean;
    }
    public static WaterMarkBean.DataEntity.MarkBean getWaterMarkBean(int castType, int type) {
        WaterMarkBean waterMarkBean = getInstance().mWaterMarkBean;
        if (waterMarkBean == null) {
            waterMarkBean = JsonWrapper.fromJson(BuPreference.getWaterMarkInfo(), WaterMarkBean.class);
        }

        if (waterMarkBean != null && waterMarkBean.data != null
                && waterMarkBean.data.makes != null && !waterMarkBean.data.makes.isEmpty()) {
            String markNumber;
            // castType 2 picks the mirror key whatever the type; otherwise type 103 picks picture,
            // 101 music, and anything else video. Example: castType 1 with type 101 gives
            // "LBSY_TVSDK_MUSIC".
            if (castType == 2) {
                markNumber = "LBSY_TVSDK_MIRROR";
            } else if (type == 103) {
                markNumber = "LBSY_TVSDK_PIC";
            } else if (type == 101) {
                markNumber = "LBSY_TVSDK_MUSIC";
            } else {
                markNumber = "LBSY_TVSDK_VIDEO";
            }
            Iterator<WaterMarkBean.DataEntity.MarkBean> iterator = waterMarkBean.data.makes.iterator();
            while (iterator.hasNext()) {
                WaterMarkBean.DataEntity.MarkBean markBean = iterator.next();
                // Entries with an empty markNumber are skipped; the first case-insensitive match
                // is returned.
                if (!TextUtils.isEmpty(markBean.markNumber) && markBean.markNumber.equalsIgnoreCase(markNumber)) {
                    SinkLog.i(TAG, "getWaterMarkBean " + markNumber);
                    return markBean;
                }
            }
        } else {
            SinkLog.i(TAG, "getWaterMarkBean ignore");
        }
        return null;
    }

    /**
     * The next getInstance creates a fresh instance with null fields, so later lookups fall back
     * to preferences.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
