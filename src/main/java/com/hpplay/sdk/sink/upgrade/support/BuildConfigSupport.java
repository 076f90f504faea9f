/*
 * Looks up build settings by reflection and keeps each result in a static field. Most getters read
 * a named field of BUILD_CONFIG_CLASS and, if that class is absent, read single-letter fields of
 * BUILD_CONFIG_CLASS_PROGUARD; the product, conference and MD5 getters read only the first class.
 * ApiSupport tests whether a class exists and returns a static field's value as a string, or null.
 * Stored strings count as cached once non-empty, the two version codes once non-zero, and the
 * FEATURE_ ints once they are no longer -1. isDEBUG is never cached, nothing is synchronised, and
 * the getters may be called in any order.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.text.TextUtils;

/*
 * Reads BuildConfig values by reflection, from the plain or the obfuscated class, or falls back to defaults.
 */
public final class BuildConfigSupport {
    private static final String TAG = "BuildConfigSupport";
    private static final String BUILD_CONFIG_CLASS = "com.hpplay.happyplay.awxm.api.BuildConfig";
    private static final String BUILD_CONFIG_CLASS_PROGUARD = "com.hpplay.happyplay.a.a.a";

    /**
     * Starts false, and only isDEBUG writes it, always to true.
     */
    private static boolean DEBUG = false;
    private static String APPLICATION_ID = "com.hpplay.happyplay.awxm.api";
    private static String BUILD_TYPE = "";
    private static String FLAVOR = "";
    private static int VERSION_CODE = 0;
    private static String VERSION_NAME = "";
    private static String AUTH_DOMAIN = "";
    private static int BU_VERSION_CODE = 0;
    private static String BU_VERSION_NAME = "";
    /**
     * -1 means not yet looked up. Each FEATURE_ getter overwrites it with a default before
     * reading, so even a failed lookup is cached.
     */
    private static int FEATURE_DLNA_VALID_MODEL = -1;
    private static int FEATURE_IS_FREE_MODE = -1;
    private static int FEATURE_IS_CONFERENCE = -1;
    private static int FEATURE_PRODUCT = -1;
    private static String FEATURE_MD5 = "";
    private static String DEFAULT_AUTH_DOMAIN = "http://sdkauth.example/Author/TVAuthor/?";

    /**
     * There is no cached early return, so both classes are probed on every call. Because DEBUG is
     * only ever set to true, a single true read stays for the life of the class.
     */
    public static boolean isDEBUG() {
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "DEBUG", "boolean");
        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "a", "boolean");
        }
        if (ret != null && ret.equalsIgnoreCase("true")) {
            DEBUG = true;
        }
        SinkLog.i(TAG, "isDEBUG DEBUG:" + DEBUG);
        return DEBUG;
    }

    /**
     * Any value other than debug (in any letter case) becomes release, including a failed lookup.
     * The stored string is never empty, so the lookup runs at most once. For example, DEBUG is
     * kept with that spelling, while beta becomes release.
     */
    public static String getBuildType() {
        if (!TextUtils.isEmpty(BUILD_TYPE)) {
            return BUILD_TYPE;
        }
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            // Fields are matched against Field.getType().toString(). For String that gives "class
            // java.lang.String", hence TYPE_STRING, while primitive types print as just int or
            // boolean.
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "BUILD_TYPE", ApiSupport.TYPE_STRING);

        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "c", ApiSupport.TYPE_STRING);
        }
        if (ret != null && ret.equalsIgnoreCase("debug")) {
            BUILD_TYPE = ret;
        } else {
            BUILD_TYPE = "release";
        }
        SinkLog.i(TAG, "getBuildType BUILD_TYPE:" + BUILD_TYPE);
        return BUILD_TYPE;
    }

    /**
     * An empty FLAVOR read from the class is stored but does not count as cached, so it is read
     * again on the next call.
     */
    public static String getFLAVOR() {
        if (!TextUtils.isEmpty(FLAVOR)) {
            return FLAVOR;
        }
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FLAVOR", ApiSupport.TYPE_STRING);

        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "d", ApiSupport.TYPE_STRING);
        }
        if (ret != null) {
            FLAVOR = ret;
        }
        SinkLog.i(TAG, "getFLAVOR FLAVOR:" + FLAVOR);
        return FLAVOR;
    }

    /**
     * 0 also means not found. A real version code of 0, or a value that does not parse, causes a
     * fresh lookup on every call.
     */
    public static int getVersionCode() {
        if (VERSION_CODE != 0) {
            return VERSION_CODE;
        }
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "VERSION_CODE", "int");
        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "e", "int");
        }
        if (ret != null) {
            try {
                VERSION_CODE = Integer.parseInt(ret);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getVersionCode VERSION_CODE:" + VERSION_CODE);
        return VERSION_CODE;
    }

    public static String getVersionName() {
        if (!TextUtils.isEmpty(VERSION_NAME)) {
            return VERSION_NAME;
        }
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "VERSION_NAME", ApiSupport.TYPE_STRING);

        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "f", ApiSupport.TYPE_STRING);
        }
        if (ret != null) {
            VERSION_NAME = ret;
        }
        SinkLog.i(TAG, "getVersionName VERSION_NAME:" + VERSION_NAME);
        return VERSION_NAME;
    }

    /**
     * AUTH_DOMAIN is set to the default before the lookup. The result is therefore never empty,
     * and the lookup runs only once.
     */
    public static String getAuthDomain() {
        if (!TextUtils.isEmpty(AUTH_DOMAIN)) {
            return AUTH_DOMAIN;
        }
        AUTH_DOMAIN = DEFAULT_AUTH_DOMAIN;
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "AUTH_DOMAIN", ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            int length = ApiSupport.getFieldsLengthFrom(BUILD_CONFIG_CLASS_PROGUARD);
            for (int i = 0; i < length - 6; i++) {
                char key = (char) (i + 'g');
                ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "" + key, ApiSupport.TYPE_STRING);
                if (null != ret && ret.contains("http://")) {
                    break;
                }
            }
        }
        if (ret != null && ret.contains("http://")) {
            AUTH_DOMAIN = ret;
        }
        SinkLog.i(TAG, "getAuthDomain AUTH_DOMAIN:" + AUTH_DOMAIN);
        return AUTH_DOMAIN;
    }

    public static int getBuVersionCode() {
        if (BU_VERSION_CODE != 0) {
            return BU_VERSION_CODE;
        }
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "BU_VERSION_CODE", "int");
            // If the read fails, ret is null and Integer.parseInt throws. The exception is caught,
            // and the code stays 0.
            try {
                BU_VERSION_CODE = Integer.parseInt(ret);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            // Uses the same letter scan as getAuthDomain, but reads int fields and returns the
            // first value strictly between 100 and 99999. For example, g=1 and h=12001 gives
            // 12001, because 1 fails the range test.
            int length = ApiSupport.getFieldsLengthFrom(BUILD_CONFIG_CLASS_PROGUARD);
            for (int i = 0; i < length - 6; i++) {
                char key = (char) (i + 'g');
                ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "" + key, "int");
                if (ret != null) {
                    try {
                        BU_VERSION_CODE = Integer.parseInt(ret);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    if (BU_VERSION_CODE > 100 && BU_VERSION_CODE < 99999) {
                        SinkLog.i(TAG, "getBuVersionCode BU_VERSION_CODE:" + BU_VERSION_CODE);
                        return BU_VERSION_CODE;
                    }
                }
            }
        }
        // Reached when no candidate passed the range test. BU_VERSION_CODE then holds the last int
        // that parsed, or 0 if none did.
        SinkLog.i(TAG, "getBuVersionCode BU_VERSION_CODE: " + BU_VERSION_CODE);
        return BU_VERSION_CODE;

    }

    public static String getBuVersionName() {
        if (!TextUtils.isEmpty(BU_VERSION_NAME)) {
            return BU_VERSION_NAME;
        }
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "BU_VERSION_NAME", ApiSupport.TYPE_STRING);
            // A failed read stores null. TextUtils.isEmpty treats null as empty, so the lookup
            // repeats on the next call.
            BU_VERSION_NAME = ret;
        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            int length = ApiSupport.getFieldsLengthFrom(BUILD_CONFIG_CLASS_PROGUARD);
            // This scan starts one letter later, at h, and covers length minus 7 letters. The
            // first non-null String is taken without any check on its content.
            for (int i = 0; i < length - 7; i++) {
                char key = (char) (i + 'h');
                ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "" + key, ApiSupport.TYPE_STRING);
                if (null != ret) {
                    BU_VERSION_NAME = ret;
                    break;
                }
            }
        }
        SinkLog.i(TAG, "getBuVersionName BU_VERSION_NAME:" + BU_VERSION_NAME);
        return BU_VERSION_NAME;
    }

    public static int getFeatureDlnaValidModel() {
        if (FEATURE_DLNA_VALID_MODEL != -1) {
            return FEATURE_DLNA_VALID_MODEL;
        }
        // The default of 1 is set first and is kept if every read misses.
        FEATURE_DLNA_VALID_MODEL = 1;
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_DLNA_VALID_MODEL", "int");
        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            // Tries i, then j. getValueByName checks the declared type, so j can only answer here
            // if it is an int, whereas getFeatureIsFreeMode reads j as a boolean.
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "i", "int");
            if (ret == null) {
                ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "j", "int");
            }
        }
        if (ret != null) {
            try {
                FEATURE_DLNA_VALID_MODEL = Integer.parseInt(ret);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getFeatureDlnaValidModel FEATURE_DLNA_VALID_MODEL:" + FEATURE_DLNA_VALID_MODEL);
        return FEATURE_DLNA_VALID_MODEL;
    }

    public static int getFeatureProduct() {
        if (FEATURE_PRODUCT != -1) {
            return FEATURE_PRODUCT;
        }
        // With BUILD_CONFIG_CLASS absent, the product stays 0, and since 0 is not -1 it is cached.
        FEATURE_PRODUCT = 0;
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_PRODUCT", "int");
        }
        if (ret != null) {
            try {
                FEATURE_PRODUCT = Integer.parseInt(ret);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getFeatureProduct :" + FEATURE_PRODUCT);
        return FEATURE_PRODUCT;
    }

    public static int getFeatureIsFreeMode() {
        if (FEATURE_IS_FREE_MODE != -1) {
            return FEATURE_IS_FREE_MODE;
        }
        FEATURE_IS_FREE_MODE = 1;
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_IS_FREE_MODE", "int");
        } else if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS_PROGUARD)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "j", "boolean");
            if (ret == null) {
                ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS_PROGUARD, "k", "int");
            }
        }
        // A boolean from the fallback class arrives as true or false and maps to 1 or 0. Any other
        // string is parsed as an int, and if it fails to parse the default of 1 stays.
        if (ret != null) {
            if (ret.equalsIgnoreCase("false")) {
                FEATURE_IS_FREE_MODE = 0;
            } else if (ret.equalsIgnoreCase("true")) {
                FEATURE_IS_FREE_MODE = 1;
            } else {
                try {
                    FEATURE_IS_FREE_MODE = Integer.parseInt(ret);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        SinkLog.i(TAG, "getFeatureIsFreeMode FEATURE_IS_FREE_MODE:" + FEATURE_IS_FREE_MODE);
        return FEATURE_IS_FREE_MODE;
    }

    /**
     * Like getFeatureProduct, this reads only BUILD_CONFIG_CLASS and defaults to 0. Unlike the
     * other getters, it logs nothing.
     */
    public static int getFeatureIsConference() {
        if (FEATURE_IS_CONFERENCE != -1) {
            return FEATURE_IS_CONFERENCE;
        }
        FEATURE_IS_CONFERENCE = 0;
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_IS_CONFERENCE", "int");
        }
        if (ret != null) {
            try {
                FEATURE_IS_CONFERENCE = Integer.parseInt(ret);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return FEATURE_IS_CONFERENCE;
    }

    /**
     * With no non-empty value found, every call repeats the lookup.
     */
    public static String getFeatureMd5() {
        if (!TextUtils.isEmpty(FEATURE_MD5)) {
            return FEATURE_MD5;
        }
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_MD5", ApiSupport.TYPE_STRING);
        }
        if (ret != null) {
            FEATURE_MD5 = ret;
        }
        SinkLog.i(TAG, "getFeatureMd5 FEATURE_MD5:" + FEATURE_MD5);
        return FEATURE_MD5;
    }
}
