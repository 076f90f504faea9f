package com.hpplay.sdk.sink.license;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;

/**
 * Client of the licence server for permission mode 4. The maker's licence server can't be had
 * here; this stand-in client holds no key and no licence, so every check fails and every request
 * is refused: checkLicense() is false and requestLicense reports an error code.
 */
public class LicenseManager {
    private static final String TAG = "LicenseManager";
    /** The tsn file named by setPermissionMode is missing or unreadable. */
    public static final int ERROR_NO_TSN = 1;
    /** The licence server refused the request. */
    public static final int ERROR_REFUSED = 2;

    private static LicenseManager sInstance;
    private boolean mLicensed = false;

    public static synchronized LicenseManager getInstance() {
        if (sInstance == null) {
            sInstance = new LicenseManager();
        }
        return sInstance;
    }

    /**
     * Reads the licence cached by an earlier request. None is ever stored, so none passes.
     */
    public void readCachedLicense() {
        mLicensed = false;
        SinkLog.i(TAG, "readCachedLicense, no cached license");
    }

    public boolean checkLicense() {
        return mLicensed;
    }

    public void requestLicense(ILicenseCallback callback) {
        String tsnPath = Preference.getInstance().getString("key_license_tsn", "");
        int code = (TextUtils.isEmpty(tsnPath) || !new File(tsnPath).canRead()) ? ERROR_NO_TSN : ERROR_REFUSED;
        SinkLog.w(TAG, "requestLicense refused, code: " + code);
        mLicensed = false;
        if (callback != null) {
            callback.onError(code);
        }
    }
}
