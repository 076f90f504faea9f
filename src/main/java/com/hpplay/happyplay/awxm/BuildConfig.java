/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.hpplay.happyplay.awxm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hpplay.happyplay.awxm";
    public static final String BUILD_TYPE = "release";
}
