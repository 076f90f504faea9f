package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value settings of the SDK, kept in one SharedPreferences file. getInstance works before
 * initPreference: the file is opened lazily from the host Application once one can be found.
 * Until then getters return the caller's default and writes are dropped with a log line.
 */
public class Preference {
    private static final String TAG = "Preference";
    private static final String PREF_NAME = "hpplay_sink_preference";

    private static final String KEY_ROTATE_PLAN = "rotate_plan";
    private static final String KEY_LOG_COLLECT = "log_collect";
    private static final String KEY_DISABLE_LAG_CHECK = "disable_lag_check";

    private static Preference sInstance;

    /**
     * Preference keys whose value only counts when the build grants the mapped setOption code
     * (see BuPreference.checkFeature).
     */
    public final Map<String, Integer> mAPIMap;

    private Context mContext;
    private SharedPreferences mPrefs;

    private Preference() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("key_lelinkplayer_useable", 65552);
        map.put("dlna_enable", 393217);
        map.put("dlna_upc", 393218);
        map.put("ad_enable", 393219);
        map.put("datareport_enable", 393220);
        map.put("mdns_enable", 393222);
        map.put("cast_port", 393223);
        map.put("video_logo", 393232);
        map.put("mirror_logo", 393233);
        map.put("key_permission_mode", 393234);
        map.put("key_did_type", 393235);
        map.put("key_permission_sn", 393236);
        map.put("key_permission_backpath", 393237);
        map.put("appinfo", 393240);
        map.put("logo", 393241);
        map.put("pin_mode", 393248);
        mAPIMap = Collections.unmodifiableMap(map);
    }

    public static synchronized Preference getInstance() {
        if (sInstance == null) {
            sInstance = new Preference();
        }
        return sInstance;
    }

    /**
     * Opens the preference file with the application context. Later calls with the same
     * application are ignored once the file is open.
     */
    public static void initPreference(Context context) {
        getInstance().open(context);
    }

    private synchronized void open(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Opened once per application; a new application (a new host) opens its own file.
        if (mPrefs != null && (appContext == null || appContext == mContext)) {
            return;
        }
        mContext = appContext != null ? appContext : context;
        mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the open file, trying the host Application when initPreference was not called yet.
     */
    private SharedPreferences prefs() {
        if (mPrefs == null) {
            open(Utils.getApplication());
        }
        return mPrefs;
    }

    private SharedPreferences.Editor editor(String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            SinkLog.w(TAG, "no context yet, drop write of " + key);
            return null;
        }
        return prefs.edit();
    }

    public int getInt(String key, int defValue) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return defValue;
        }
        try {
            return prefs.getInt(key, defValue);
        } catch (ClassCastException e) {
            SinkLog.w(TAG, "getInt " + key + " " + e);
            return defValue;
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = editor(key);
        if (editor != null) {
            editor.putInt(key, value).apply();
        }
    }

    public long getLong(String key, long defValue) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return defValue;
        }
        try {
            return prefs.getLong(key, defValue);
        } catch (ClassCastException e) {
            SinkLog.w(TAG, "getLong " + key + " " + e);
            return defValue;
        }
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = editor(key);
        if (editor != null) {
            editor.putLong(key, value).apply();
        }
    }

    public String getString(String key, String defValue) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return defValue;
        }
        try {
            return prefs.getString(key, defValue);
        } catch (ClassCastException e) {
            SinkLog.w(TAG, "getString " + key + " " + e);
            return defValue;
        }
    }

    /**
     * A null value removes the key, as SharedPreferences does.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = editor(key);
        if (editor != null) {
            editor.putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return defValue;
        }
        try {
            return prefs.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            SinkLog.w(TAG, "getBoolean " + key + " " + e);
            return defValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = editor(key);
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = editor(key);
        if (editor != null) {
            editor.remove(key).apply();
        }
    }

    /**
     * Rotating-TV plan set through setOption: 0 (none), 1, 2, 3, 4 or 10. Defaults to 0.
     */
    public int getRotatePlan() {
        return getInt(KEY_ROTATE_PLAN, 0);
    }

    public void setRotatePlan(int plan) {
        putInt(KEY_ROTATE_PLAN, plan);
    }

    /**
     * 1 means logs are written to file and traced, anything else means logcat only. Defaults to 0.
     */
    public int getLogCollect() {
        return getInt(KEY_LOG_COLLECT, 0);
    }

    /**
     * Whether the native mirror player should skip its lag detection. Off unless the flag is set.
     */
    public boolean disableLagCheck() {
        return getBoolean(KEY_DISABLE_LAG_CHECK, false);
    }

    /**
     * Encrypts a value for storage with the device-bound AES key. Empty input gives "", and a
     * failure gives "" so nothing readable is stored.
     */
    public String encrypt(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String result = AesUtils.encryptAES(content);
        return result == null ? "" : result;
    }

    /**
     * Reverses encrypt. Empty input or a value that cannot be decrypted gives "".
     */
    public String decrypt(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String result = AesUtils.decryptAES(content);
        return result == null ? "" : result;
    }
}
