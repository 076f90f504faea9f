/*
 * Writes usage-report lines to the Android log for URL casts, but only after enableLog has been
 * called. The public entry points (reportReceive and play, pause, seek and stop) check the static
 * flag and the cast type. They then call a private report helper, which sets CLASS_NAME, caches
 * VERSION_NAME once from package info and fills a small key/value map. reportInfo joins the
 * version, the action and the map entries into "key=value;" pairs and emits one Log.d line under
 * TAG. All state is static and shared by every caller.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class CHReportInfo {
    private static final String CLASSNAME_AIRPLAY = "SmartAirPlay";
    private static final String TAG = "CH_ER_COLLECT";
    private static final String STR_MID = "=";
    private static final String STR_END = ";";

    /**
     * Action code for pushes over Bridge.PROTOCOL_LELINK_FP. reportReceive sends the media type as
     * the string form of 1, 2 or 3, which matches the AIRPLAY_PUSH_* digits below.
     */
    private static final char ACTION_AIRPLAY_PUSH = '0';
    public static final char AIRPLAY_PUSH_VIDEO = '1';
    public static final char AIRPLAY_PUSH_MUSIC = '2';
    public static final char AIRPLAY_PUSH_IMAGE = '3';

    private static final char ACTION_REMOTE_CONTROL = '1';
    public static final char REMOTE_CONTROL_PLAY = '1';
    public static final char REMOTE_CONTROL_PAUSE = '2';
    public static final char REMOTE_CONTROL_SEEK = '3';
    public static final char REMOTE_CONTROL_STOP = '4';

    private static final char ACTION_DLNA_PUSH = '2';
    public static final char DLNA_PUSH_VIDEO = '1';
    public static final char DLNA_PUSH_MUSIC = '2';
    public static final char DLNA_PUSH_IMAGE = '3';

    /**
     * These match the "from" strings that reportReceive passes: "1" when the URL host shares the
     * sink's IP prefix, and "2" otherwise.
     */
    public static final char DLNA_PUSH_FROM_LOCAL = '1';
    public static final char DLNA_PUSH_FROM_NET = '2';


    private static final String TIME = "time";
    private static final String VALUE = "value";
    private static final String FROM = "from";
    private static final String TYPE = "type";

    /**
     * "null" is a string sentinel, not a Java null. setVersionName reads package info only while
     * this still equals "null". If versionName is null or the lookup fails, the sentinel stays,
     * the lookup is retried on the next report, and "version=null;" is logged meanwhile.
     */
    private static String VERSION_NAME = "null";
    private static String CLASS_NAME = "null";

    /**
     * Every public report method checks this flag, so nothing is logged until enableLog is called.
     * enableLog and disableLog log only when the state actually changes.
     */
    private static boolean sEnableCHLog = false;

    public static void enableLog() {
        if (!sEnableCHLog) {
            SinkLog.i("ReportInfo", "enableLog");
            sEnableCHLog = true;
        }
    }

    public static void disableLog() {
        if (sEnableCHLog) {
            SinkLog.i("ReportInfo", "disableLog");
            sEnableCHLog = false;
        }
    }


    private static void setClassName(String className) {
        CLASS_NAME = className;
    }


    private static void setVersionName(Context context) {
        if (VERSION_NAME.equals("null") && context != null) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
                if (pInfo.versionName != null) {
                    VERSION_NAME = pInfo.versionName;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "setVersionNmae error " + e);
            }

        }
    }

    /**
     * Produces only hour and minute, for example "14:05", with no date. A new formatter is built
     * on each call.
     */
    private static String getSystemTime() {
        long systemtime = System.currentTimeMillis();
        SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Date curDate = new Date(systemtime);
        return dataFormat.format(curDate);
    }

    public static void reportReceive(Context context, OutParameters playInfo) {
        if (sEnableCHLog && playInfo.castType == OutParameters.CAST_TYPE_URL) {
            int type;
            // map the mime type to the reported media type
            switch (playInfo.mimeType) {
                case OutParameters.MIMETYPE_AUDIO:
                    type = 2;
                    break;
                case OutParameters.MIMETYPE_VIDEO:
                    type = 1;
                    break;
                case OutParameters.MIMETYPE_IMAGE:
                    type = 3;
                    break;
                // Any other mime type produces no report at all.
                default:
                    return;
            }
            // Only the two protocols below are reported. A URL cast on any other protocol passes
            // the mime check and is then silently dropped.
            switch (playInfo.protocol) {
                case Bridge.PROTOCOL_LELINK_FP:
                    reportPushLelinkFP(context, "" + type);
                    break;
                case Bridge.PROTOCOL_DLNA:
                    String localIp = Session.getInstance().getIPAddress(context);
                    if (isLocalUrl(playInfo.getPlayUrl(), localIp)) {
                        reportPushDLNA(context, "" + type, "1");
                    } else {
                        reportPushDLNA(context, "" + type, "2");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static boolean isLocalUrl(String url, String localIp) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localIp)) {
            try {
                String host = Uri.parse(url).getHost();
                result = host != null && host.startsWith(localIp.substring(0, localIp.lastIndexOf(".") + 1));
            } catch (Exception e) {
                SinkLog.w(TAG, "isLocalUrl error " + e);
            }
        }
        return result;
    }

    /**
     * play, pause, seek and stop each send the value string "1" to "4", matching REMOTE_CONTROL_*.
     * A null playInfo or a non-URL cast is ignored.
     */
    public static void play(Context context, OutParameters playInfo) {
        if (sEnableCHLog && playInfo != null && playInfo.castType == OutParameters.CAST_TYPE_URL) {
            reportRemoteControl(context, "1");
        }
    }

    public static void pause(Context context, OutParameters playInfo) {
        if (sEnableCHLog && playInfo != null && playInfo.castType == OutParameters.CAST_TYPE_URL) {
            reportRemoteControl(context, "2");
        }
    }

    public static void seek(Context context, OutParameters playInfo) {
        if (sEnableCHLog && playInfo != null && playInfo.castType == OutParameters.CAST_TYPE_URL) {
            reportRemoteControl(context, "3");
        }
    }

    public static void stop(Context context, OutParameters playInfo) {
        if (sEnableCHLog && playInfo != null && playInfo.castType == OutParameters.CAST_TYPE_URL) {
            reportRemoteControl(context, "4");
        }
    }

    /**
     * Each report helper sets CLASS_NAME and tries to cache the version before emitting. Because
     * the map is a HashMap, the order of its pairs in the output is not fixed.
     */
    private static void reportPushLelinkFP(Context context, String type) {
        setClassName(CLASSNAME_AIRPLAY);
        setVersionName(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put(TYPE, type);
        map.put(TIME, getSystemTime());
        reportActionInfo(String.valueOf(ACTION_AIRPLAY_PUSH), map);
    }

    private static void reportPushDLNA(Context context, String type, String from) {
        setClassName(CLASSNAME_AIRPLAY);
        setVersionName(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put(TYPE, type);
        map.put(TIME, getSystemTime());
        map.put(FROM, from);
        reportActionInfo(String.valueOf(ACTION_DLNA_PUSH), map);
    }

    private static void reportRemoteControl(Context context, String value) {
        setClassName(CLASSNAME_AIRPLAY);
        setVersionName(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put(VALUE, value);
        reportActionInfo(String.valueOf(ACTION_REMOTE_CONTROL), map);
    }

    private static void reportActionInfo(String action, Map<String, String> map) {
        reportInfo("action", action, map);
    }

    /**
     * For example, a DLNA push yields
     * "reportType:action|saveType:append|sort:CH_APP|subClass:<CLASS_NAME>|reportInfo:version=<version>;action=2;type=1;time=14:05;from=1;".
     * The order of the last three pairs varies.
     */
    private static void reportInfo(String type, String action, Map<String, String> map) {
        String info = getKeyVerStr("version", VERSION_NAME) + getKeyVerStr("action", action);
        if (null != map) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            // The version and action pairs are always written first, then each map entry in
            // iteration order.
            StringBuffer sb = new StringBuffer();
            sb.append(info);
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(getKeyVerStr(entry.getKey(), entry.getValue()));
            }
            info = sb.toString();
        }
        try {
            // Any exception from the UTF-8 encode and decode round trip is caught and logged, so
            // the report call itself never throws.
            Log.d(TAG, new String(makeString(type, info).getBytes("UTF-8"), "UTF-8"));
        } catch (Exception e) {
            SinkLog.w(TAG, "reportInfo error " + e);
        }
    }

    /**
     * Builds one pair, for example ("type", "1") gives "type=1;". Values are not escaped, so an
     * "=" or ";" inside a value appears as-is.
     */
    private static String getKeyVerStr(String key, String value) {
        return key + STR_MID + value + STR_END;
    }

    private static String makeString(String type, String info) {
        return "reportType:" + type + "|saveType:append|sort:CH_APP" + "|subClass:" + CLASS_NAME + "|reportInfo:" + info;
    }
}
