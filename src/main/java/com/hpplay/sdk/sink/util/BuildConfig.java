package com.hpplay.sdk.sink.util;

/**
 * Build values of the SDK that are set at run time: the channels and the BU version, which
 * LelinkCastImpl.setPath copies in.
 */
public class BuildConfig {
    /**
     * Channel of the SDK build, sent with the connect parameters.
     */
    public static String sChannel = "default";
    /**
     * Channel of the APK build, used when the SDK runs as the Lebo app.
     */
    public static String sAPKChannel = "default";
    public static int sBUVersion = 0;
    /**
     * Not final, so setPath can find it by reflection and fill it in.
     */
    public static String sBUVersionName = "";
}
