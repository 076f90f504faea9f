/*
 * Opens an app store page for a package, falling back to launching whichever known TV or box store
 * app is installed. gotoMarket first tries a market details URI; if no activity can start it,
 * gotoMarketByMarketPackage picks a store through getKey's fixed priority order and opens its main
 * screen. The boolean result reports whether any activity was started.
 */
package com.hpplay.sdk.sink.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

public class AppMarketUtils {
    private static final String TAG = "AppMarketUtils";
    public static final String PACKAGE_DANGBEI = "com.dangbeimarket";
    public static final String XIAOMI_BOX = "com.mitv.tvhome";
    public static final String SKYWORTH_BOX = "com.mipt.store";
    public static final String SKYWORTH_TV = "com.tianci.appstore";
    public static final String CHANGHONG_TV = "com.changhong.appstore";
    public static final String KONKA_TV = "com.konka.market.main";
    public static final String TCL_TV = "com.tcl.appmarket2";

    /**
     * Returns true only if one of the two launch attempts starts an activity.
     */
    public static boolean gotoMarket(Context context, String packageName) {
        SinkLog.i(TAG, "gotoMarket packageName:" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        boolean success;
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets the launch work when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            SinkLog.i(TAG, "gotoMarket success");
            success = true;
        } catch (Exception e) {
            SinkLog.w(TAG, "goToMarket error:" + e.getMessage());
            // The fallback opens the store's main screen only; it does not receive packageName.
            success = gotoMarketByMarketPackage(context);
        }
        return success;
    }

    /**
     * Returns false when no known store is installed, the store has no launch intent, or starting
     * it fails.
     */
    private static boolean gotoMarketByMarketPackage(Context context) {
        boolean success = false;
        Intent intent;
        String packageName = getKey(context);
        if (!TextUtils.isEmpty(packageName)) {
            SinkLog.i(TAG, "gotoMarketByMarketPackage market packageName:" + packageName);
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    SinkLog.i(TAG, "gotoMarketByMarketPackage success");
                    success = true;
                } catch (Exception e) {
                    SinkLog.w(TAG, "gotoMarketByMarketPackage error:" + e.getMessage());
                }
            } else {
                SinkLog.i(TAG, "gotoMarketByMarketPackage intent == null");
            }
        } else {
            SinkLog.i(TAG, "gotoMarketByMarketPackage packageName == null");
        }
        return success;
    }

    /**
     * The checks run in a fixed priority order and the first installed store wins; an empty string
     * means none was found, which the caller treats as no store.
     */
    private static String getKey(Context context) {
        String keys = "";
        if (isPackageExist(context, XIAOMI_BOX)) {
            keys = XIAOMI_BOX;
        } else if (isPackageExist(context, SKYWORTH_TV)) {
            keys = SKYWORTH_TV;
        } else if (isPackageExist(context, SKYWORTH_BOX)) {
            keys = SKYWORTH_BOX;
        } else if (isPackageExist(context, CHANGHONG_TV)) {
            keys = CHANGHONG_TV;
        } else if (isPackageExist(context, KONKA_TV)) {
            keys = KONKA_TV;
        } else if (isPackageExist(context, TCL_TV)) {
            keys = TCL_TV;
        } else if (isPackageExist(context, PACKAGE_DANGBEI)) {
            keys = PACKAGE_DANGBEI;
        }
        return keys;
    }

    @SuppressLint("WrongConstant")
    public static boolean isPackageExist(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent().setPackage(packageName);
        // A package counts as present when the query returns at least one activity for it; a null
        // or empty list means absent.
        final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (resolveInfos == null || resolveInfos.size() < 1) {
            return false;
        }
        return true;
    }
}
