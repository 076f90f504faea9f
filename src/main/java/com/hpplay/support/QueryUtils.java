/*
 * Typed getters that ask the host for a value by a numeric query code through ICallback.onQuery.
 * Each getter is a single callQuery call with a fixed code and the expected type, and callQuery
 * turns every failure into null.
 */
package com.hpplay.support;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.hpplay.common.log.LeLog;
import com.hpplay.support.callback.QueryParameter;

/*
 * queries values through ICallback by query code
 */

public class QueryUtils {
    private static final String TAG = "QueryUtils";

    public static Context getContext(ICallback callback) {
        return callQuery(40000, callback, Context.class);
    }

    public static ClassLoader getParentClassLoader(ICallback callback) {
        return callQuery(40001, callback, ClassLoader.class);
    }

    public static ClassLoader getClassLoader(ICallback callback) {
        return callQuery(40001, callback, ClassLoader.class);
    }

    public static Activity getPlayerActivity(ICallback callback) {
        return callQuery(40003, callback, Activity.class);
    }

    public static View getPlayerContentView(ICallback callback) {
        return callQuery(40004, callback, View.class);
    }

    public static String getAPPID(ICallback callback) {
        return callQuery(40005, callback, String.class);
    }

    public static String getAuthToken(ICallback callback) {
        return callQuery(40007, callback, String.class);
    }

    public static String getUID(ICallback callback) {
        return callQuery(40008, callback, String.class);
    }

    public static String getHID(ICallback callback) {
        return callQuery(40009, callback, String.class);
    }

    public static String getIP(ICallback callback) {
        return callQuery(40010, callback, String.class);
    }

    public static String getMAC(ICallback callback) {
        return callQuery(40011, callback, String.class);
    }

    /**
     * Returns null when the callback is null. It also returns null, after logging, when onQuery
     * throws or returns the wrong type, since cast then throws ClassCastException. A null answer
     * passes through cast as null. Example: getIP sends code 40010; if onQuery returns an Integer,
     * the cast fails and getIP returns null.
     */
    private static <T> T callQuery(int queryType, ICallback callback, Class<T> clazz) {
        T result = null;
        if (callback != null) {
            QueryParameter queryParameter = new QueryParameter();
            // A fresh QueryParameter is made for each call, and only its query code is set here.
            queryParameter.query = queryType;
            try {
                Object object = callback.onQuery(queryParameter);
                result = clazz.cast(object);
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }
        return result;
    }

}
