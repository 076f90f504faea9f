/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.hpplay.happyplay.awxm.api;

/**
 * Build values of the SDK's API module. BuildConfigSupport reads them by reflection.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hpplay.happyplay.awxm.api";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sdk";
    public static final int VERSION_CODE = 60044;
    public static final String VERSION_NAME = "6.0.44";
    public static final String AUTH_DOMAIN = "http://sdkauth.vendor.example/Author/TVAuthor/?";
    // Kept between 100 and 99999, the range BuildConfigSupport accepts.
    public static final int BU_VERSION_CODE = 90012;
    public static final String BU_VERSION_NAME = "9.0.12";
    // 1: DLNA on by default (2 would switch to the 9999/8888 codes).
    public static final int FEATURE_DLNA_VALID_MODEL = 1;
    public static final int FEATURE_IS_FREE_MODE = 1;
    public static final int FEATURE_IS_CONFERENCE = 0;
    // 0: public product (Feature.PRODUCT_PUBLIC).
    public static final int FEATURE_PRODUCT = 0;
    // Empty: feature.dat is not checked and every API is allowed.
    public static final String FEATURE_MD5 = "";
}
