/*
 * Tells which distribution channel the running SDK belongs to by comparing Session's mAppId with
 * fixed channel identifiers.
 */
package com.hpplay.sdk.sink.adapter;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class Channel {
    private static final String TAG = "Channel";
    public static final String BOE_HUAPING = "18660";
    public static final String DING = "10215";
    /**
     * leboDongle共用平台相关
     */
    public static final String DONGLE_HISI = "16963";
    public static final String DONGLE_AMLOGIC_COMMON = "18221";
    public static final String DONGLE_AMLOGIC_TIANYI = "18300";

    public static boolean isDING() {
        // The constant is the receiver of equals, so a null mAppId gives false instead of
        // throwing.
        return DING.equals(Session.getInstance().mAppId);
    }

    public static boolean isBOE_HUAPING() {
        return BOE_HUAPING.equals(Session.getInstance().mAppId);
    }

    /**
     * 判断是否为乐播盒子渠道
     */
    @Deprecated
    public static boolean isLeBoDongle() {
        // True when mAppId matches any of the three DONGLE_* identifiers. isLeBoAmlogicDongle
        // below checks only the two Amlogic ones, so every id it accepts is also accepted here.
        String appID = Session.getInstance().mAppId;
        boolean isSupport = false;
        if (DONGLE_HISI.equalsIgnoreCase(appID) || DONGLE_AMLOGIC_COMMON.equalsIgnoreCase(appID) || DONGLE_AMLOGIC_TIANYI.equalsIgnoreCase(appID)) {
            SinkLog.i(TAG, "isLeBoDongle");
            isSupport = true;
        }
        return isSupport;
    }

    @Deprecated
    public static boolean isLeBoAmlogicDongle() {
        String appID = Session.getInstance().mAppId;
        boolean isSupport = false;
        if (DONGLE_AMLOGIC_COMMON.equalsIgnoreCase(appID) || DONGLE_AMLOGIC_TIANYI.equalsIgnoreCase(appID)) {
            SinkLog.i(TAG, "isLeBoAmlogicDongle");
            isSupport = true;
        }
        return isSupport;
    }

}
