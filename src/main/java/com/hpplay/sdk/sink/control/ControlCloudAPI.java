/*
 * Holds the cast-auth endpoint URLs as static fields and lets a dynamic root replace the built-in
 * one.
 */
package com.hpplay.sdk.sink.control;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ControlCloudAPI {
    private static final String TAG = "ControlCloudAPI";
    private static final String ROOT_CIBN_CAST_AUTH = "http://castauth.sink.example:15700";
    private static String sCastAuthRoot = ROOT_CIBN_CAST_AUTH;

    /**
     * Both URLs are built from the root once, at class initialisation. Changing sCastAuthRoot
     * alone would not update them.
     */
    public static String sCastAuthApp = sCastAuthRoot + "/v2/castauth/app?";
    public static String sCastAuthContent = sCastAuthRoot + "/v2/castauth/content?";

    public static void updateControlDynamicUrls(String value) {
        SinkLog.i(TAG, "updateControlDynamicUrls");
        // A null or empty value keeps the current URLs. Otherwise both are rebuilt, so a value R
        // gives R + "/v2/castauth/app?".
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG, "updateControlDynamicUrls,value is invalid");
        } else {
            sCastAuthRoot = value;
            sCastAuthApp = sCastAuthRoot + "/v2/castauth/app?";
            sCastAuthContent = sCastAuthRoot + "/v2/castauth/content?";
        }
    }
}
