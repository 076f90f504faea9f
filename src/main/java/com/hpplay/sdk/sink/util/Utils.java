package com.hpplay.sdk.sink.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers of the SDK: screen size and design scaling, the host Application, request
 * parameter strings, cast matching and small conversions.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Width of the design all UI sizes are given in.
     */
    private static final float DESIGN_WIDTH = 1920f;
    private static final String ASSET_URL_PRE = "file:///android_asset/";
    private static final int DEVICE_TYPE_ANDROID = 100;
    private static final int DEVICE_TYPE_IOS = 101;
    private static final int DEVICE_TYPE_LINUX = 106;
    private static final int DEVICE_TYPE_UNKNOWN = 200;
    private static final Pattern MAC_PATTERN = Pattern.compile("^[0-9A-Fa-f]{2}([:-]?[0-9A-Fa-f]{2}){5}$");
    private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*://\\S+$");
    private static final Pattern KEY_PATTERN = Pattern.compile("^([^-]*)-(-?\\d+)-(-?\\d+)-(.*)$", Pattern.DOTALL);
    private static final AtomicInteger sNextViewId = new AtomicInteger(1);

    /**
     * Size the UI is laid out for, in pixels. Set by getScreenWidth/getScreenHeight from the
     * display, or by updateScreenWidth when the SDK draws inside a host container.
     */
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    private static Application sApplication;

    /**
     * The Application of the host process, the one whose context init was given.
     */
    public static Application getApplication() {
        if (sApplication == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Application) {
                    sApplication = (Application) app;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "getApplication failed " + e);
            }
        }
        return sApplication;
    }

    /**
     * Reads the display size into SCREEN_WIDTH/SCREEN_HEIGHT and returns the width.
     */
    public static int getScreenWidth(Context context) {
        readScreenSize(context);
        return SCREEN_WIDTH;
    }

    public static int getScreenHeight(Context context) {
        readScreenSize(context);
        return SCREEN_HEIGHT;
    }

    /**
     * Lays the UI out for a container of this size instead of the whole display.
     */
    public static void updateScreenWidth(int width, int height) {
        SinkLog.i(TAG, "updateScreenWidth " + width + "/" + height);
        if (width > 0 && height > 0) {
            SCREEN_WIDTH = width;
            SCREEN_HEIGHT = height;
        }
    }

    private static void readScreenSize(Context context) {
        if (context == null) {
            context = getApplication();
        }
        if (context == null) {
            SinkLog.w(TAG, "readScreenSize no context");
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                // DisplayManager works from any context, the Application included.
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(dm);
            } else {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            dm = context.getResources().getDisplayMetrics();
        }
        if (dm.widthPixels > 0 && dm.heightPixels > 0) {
            SCREEN_WIDTH = dm.widthPixels;
            SCREEN_HEIGHT = dm.heightPixels;
        }
    }

    /**
     * Scales a size from the 1920-wide design to the current SCREEN_WIDTH, e.g. 96 gives 64 on a
     * 1280-wide screen.
     */
    public static int getRelativeWidth(double designSize) {
        if (SCREEN_WIDTH <= 0) {
            readScreenSize(null);
        }
        if (SCREEN_WIDTH <= 0) {
            return (int) Math.round(designSize);
        }
        return (int) Math.round(designSize * SCREEN_WIDTH / DESIGN_WIDTH);
    }

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= 17) {
            return View.generateViewId();
        }
        // Same scheme as View.generateViewId: ids stay below 0x00FFFFFF, clear of aapt ids.
        while (true) {
            int result = sNextViewId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (sNextViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackgroundDrawable(View view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        setBackgroundDrawable(view, bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap));
    }

    /**
     * The path is a file path or a "file:///android_asset/..." URL as Resource.getImagePath gives.
     */
    public static void setBackgroundDrawable(View view, String imagePath) {
        if (view == null) {
            return;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                if (imagePath.startsWith(ASSET_URL_PRE)) {
                    try (InputStream is = view.getContext().getAssets().open(imagePath.substring(ASSET_URL_PRE.length()))) {
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        setBackgroundDrawable(view, bitmap);
    }

    public static boolean isCenterKey(KeyEvent event) {
        if (event == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /**
     * Joins the entries as "k1=v1&k2=v2" in the map's order; values are not encoded and a null
     * value gives "k=".
     */
    public static String getMapParams(Map<String, String> params) {
        return joinParams(params, false);
    }

    /**
     * As getMapParams, but leaves out entries whose value is empty. Used for request signs.
     */
    public static String getMapParamsWithoutEmpty(Map<String, String> params) {
        return joinParams(params, true);
    }

    private static String joinParams(Map<String, String> params, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (skipEmpty && TextUtils.isEmpty(value)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(value == null ? "" : value);
        }
        return sb.toString();
    }

    public static String transformMapToJson(Map<String, String> map) {
        if (map == null) {
            return "{}";
        }
        return new JSONObject(map).toString();
    }

    /**
     * Escapes a text for use inside a JSON string, without the surrounding quotes.
     */
    public static String string2Json(String str) {
        if (str == null) {
            return "";
        }
        String quoted = JSONObject.quote(str);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Lists the instance fields of obj as "name=value, ..." for log lines.
     */
    public static String obj2String(Object obj) {
        if (obj == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(obj);
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(field.getName()).append("=");
                if (value != null && value.getClass().isArray()) {
                    if (value instanceof Object[]) {
                        sb.append(Arrays.deepToString((Object[]) value));
                    } else {
                        sb.append(value.getClass().getComponentType().getName())
                                .append("[").append(Array.getLength(value)).append("]");
                    }
                } else {
                    sb.append(value);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "obj2String " + field.getName() + " " + e);
            }
        }
        return sb.toString();
    }

    /**
     * True when out belongs to the cast stored under key (an OutParameters.getKey()). The session
     * must match; castType, mimeType and urlID are compared only where out carries them, since
     * control and stop messages often leave them unset.
     */
    public static boolean isSameCast(String key, OutParameters out) {
        if (TextUtils.isEmpty(key) || out == null) {
            return false;
        }
        String outKey = out.getKey();
        if (TextUtils.isEmpty(outKey)) {
            return false;
        }
        if (key.equals(outKey)) {
            return true;
        }
        // Key parts: session (its dashes escaped), castType, mimeType (either may be -1), urlID
        // (may hold dashes).
        Matcher keyParts = KEY_PATTERN.matcher(key);
        Matcher outParts = KEY_PATTERN.matcher(outKey);
        if (!keyParts.matches() || !outParts.matches()) {
            return false;
        }
        if (!keyParts.group(1).equals(outParts.group(1))) {
            return false;
        }
        if (out.castType > 0 && !keyParts.group(2).equals(outParts.group(2))) {
            return false;
        }
        if (out.mimeType > 0 && !keyParts.group(3).equals(outParts.group(3))) {
            return false;
        }
        return TextUtils.isEmpty(out.urlID) || keyParts.group(4).equals(outParts.group(4));
    }

    /**
     * True when both belong to one cast whatever their media type, e.g. the audio and the video
     * stream of one mirror: same session and cast type, and for non-mirror casts the same urlID
     * where both carry one.
     */
    public static boolean isAboutSameCast(OutParameters first, OutParameters second) {
        if (first == null || second == null) {
            return false;
        }
        if (TextUtils.isEmpty(first.sessionID) || !first.sessionID.equals(second.sessionID)) {
            return false;
        }
        if (first.castType != second.castType) {
            return false;
        }
        if (first.castType != OutParameters.CAST_TYPE_MIRROR && !TextUtils.isEmpty(first.urlID) && !TextUtils.isEmpty(second.urlID)) {
            return first.urlID.equals(second.urlID);
        }
        return true;
    }

    public static boolean isSameSourceDevice(OutParameters playerInfo, String senderUid) {
        if (playerInfo == null || TextUtils.isEmpty(senderUid)) {
            return false;
        }
        return senderUid.equals(playerInfo.sourceUid);
    }

    /**
     * Session id reported for a cast: realSessionID when set, else sessionID.
     */
    public static String getSessionID(OutParameters out) {
        if (out == null) {
            return "";
        }
        String session = TextUtils.isEmpty(out.realSessionID) ? out.sessionID : out.realSessionID;
        return session == null ? "" : session;
    }

    /**
     * The sender's device id counts as IMEI for every sender but iOS ones.
     */
    public static String getIMEI(OutParameters out) {
        if (out == null || out.sourceDeviceType == DEVICE_TYPE_IOS || out.sourceID == null) {
            return "";
        }
        return out.sourceID;
    }

    /**
     * The sender's device id counts as IDFA only for iOS senders.
     */
    public static String getIDFA(OutParameters out) {
        if (out == null || out.sourceDeviceType != DEVICE_TYPE_IOS || out.sourceID == null) {
            return "";
        }
        return out.sourceID;
    }

    /**
     * Parses a header given as a JSON object ({"Referer":"..."}) or as "Name: value" lines.
     * Returns null when nothing could be read.
     */
    public static Map<String, String> resolveVideoHeader(String header) {
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(header.trim())) {
            return null;
        }
        Map<String, String> result = new LinkedHashMap<>();
        String text = header.trim();
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    result.put(name, json.optString(name));
                }
            } catch (JSONException e) {
                SinkLog.w(TAG, "resolveVideoHeader " + e);
            }
        } else {
            for (String line : text.split("\r?\n")) {
                int index = line.indexOf(':');
                if (index > 0) {
                    result.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
        }
        return result.isEmpty() ? null : result;
    }

    public static Map<String, String> resolveVideoHeader(byte[] header) {
        if (header == null || header.length == 0) {
            return null;
        }
        return resolveVideoHeader(new String(header, StandardCharsets.UTF_8));
    }

    /**
     * "0x" followed by the hex digits, e.g. 65555 gives "0x10013".
     */
    public static String tenToHex(int value) {
        return "0x" + Integer.toHexString(value);
    }

    /**
     * The decimal form of a code, e.g. 0x10013 gives "65555".
     */
    public static String hexToTen(int value) {
        return String.valueOf(value);
    }

    /**
     * Log form of a setOption/getOption code, e.g. "65555(0x10013)".
     */
    public static String option(int option) {
        return hexToTen(option) + "(" + tenToHex(option) + ")";
    }

    /**
     * Log form of a performAction code, e.g. "4098(0x1002)".
     */
    public static String action(int action) {
        return option(action);
    }

    public static String getAppKey() {
        String appKey = Session.getInstance().mAppId;
        return appKey == null ? "" : appKey;
    }

    public static String getAppSecret() {
        String appSecret = Session.getInstance().mAppSecret;
        return appSecret == null ? "" : appSecret;
    }

    /**
     * SDK version sent to the cloud: API version code and BU version name, e.g. "60044-9.0.12".
     */
    public static String getAllVersion() {
        return BuildConfigSupport.getVersionCode() + "-" + BuildConfigSupport.getBuVersionName();
    }

    /**
     * Version code of the host app, 0 if unknown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Version name of the host app, "" if unknown.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            context = getApplication();
        }
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * MAC address of 12 hex digits, separated by ':' or '-' or not at all.
     */
    public static boolean isValidMac(String mac) {
        return !TextUtils.isEmpty(mac) && MAC_PATTERN.matcher(mac).matches();
    }

    /**
     * Compares two numbers, counting differences below 1e-6 as equal.
     */
    public static int compareTo(double first, double second) {
        if (Math.abs(first - second) < 1e-6) {
            return 0;
        }
        return first < second ? -1 : 1;
    }

    /**
     * Little-endian IEEE 754 bytes of the value.
     */
    public static byte[] float2byte(float value) {
        int bits = Float.floatToIntBits(value);
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (bits >> (8 * i));
        }
        return bytes;
    }

    /**
     * Replaces control characters (line breaks, tabs) with spaces and cuts the text to at most
     * maxBytes UTF-8 bytes without splitting a character. Never null.
     */
    public static String limitAndReplaceString(String str, int maxBytes) {
        if (str == null) {
            return "";
        }
        String replaced = str.replaceAll("\\p{Cntrl}", " ");
        if (replaced.getBytes(StandardCharsets.UTF_8).length <= maxBytes) {
            return replaced;
        }
        StringBuilder sb = new StringBuilder();
        int length = 0;
        int i = 0;
        while (i < replaced.length()) {
            int codePoint = replaced.codePointAt(i);
            int size = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
            if (length + size > maxBytes) {
                break;
            }
            sb.appendCodePoint(codePoint);
            length += size;
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    /**
     * Sender device type (100 Android ... 106 Linux) of a cloud user. The app id is taken as the
     * type when it is one of those codes; anything else is 200, unknown.
     */
    public static int getDeviceType(String appId) {
        if (!TextUtils.isEmpty(appId) && TextUtils.isDigitsOnly(appId) && appId.length() < 10) {
            int type = Integer.parseInt(appId);
            if (type >= DEVICE_TYPE_ANDROID && type <= DEVICE_TYPE_LINUX) {
                return type;
            }
        }
        return DEVICE_TYPE_UNKNOWN;
    }

    /**
     * True for a file path, a file/content URI, or a URL whose host is this device or on the
     * local network (loopback, link-local and private IPv4 ranges).
     */
    public static boolean isLocalURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        if (lower.startsWith("/") || lower.startsWith("file:") || lower.startsWith("content:")) {
            return true;
        }
        String host = Uri.parse(lower).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if ("localhost".equals(host)) {
            return true;
        }
        String[] parts = host.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        int[] ip = new int[4];
        for (int i = 0; i < 4; i++) {
            if (!TextUtils.isDigitsOnly(parts[i]) || parts[i].isEmpty() || parts[i].length() > 3) {
                return false;
            }
            ip[i] = Integer.parseInt(parts[i]);
        }
        return ip[0] == 10 || ip[0] == 127
                || (ip[0] == 192 && ip[1] == 168)
                || (ip[0] == 172 && ip[1] >= 16 && ip[1] <= 31)
                || (ip[0] == 169 && ip[1] == 254);
    }

    /**
     * A pushed play URL is well formed when it is an absolute path or "scheme://rest" without
     * white space.
     */
    public static boolean checkUrlCompliance(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("/")) {
            return trimmed.length() > 1;
        }
        return URL_PATTERN.matcher(trimmed).matches();
    }

    public static String encodeUrlField(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return value;
    }

    public static String getNoneColonValue(String value) {
        return TextUtils.isEmpty(value) ? "" : value.replace(":", "");
    }

    public static String getAndroidID(Context context) {
        return DeviceUtil.getAndroidID(context == null ? getApplication() : context);
    }

    /**
     * Reads a system property through android.os.SystemProperties; "" when unset or unreadable.
     */
    public static String getSystemProperties(Context context, String key) {
        return DeviceUtil.getProperty(key);
    }

    /**
     * Opens a file of the assets folder, e.g. "hpplay/config.xml"; null if it is missing.
     */
    public static InputStream getFileInputStream(Context context, String assetPath) {
        if (context == null) {
            context = getApplication();
        }
        if (context == null || TextUtils.isEmpty(assetPath)) {
            return null;
        }
        try {
            return context.getAssets().open(assetPath);
        } catch (Exception e) {
            SinkLog.i(TAG, "getFileInputStream no file " + assetPath);
        }
        return null;
    }

    /**
     * 1 when full (verbose) logs of the engine and the player are wanted, that is when the host
     * turned log collection on; 0 for error logs only.
     */
    public static int getBaseLogPrintSwitch() {
        return Preference.getInstance().getLogCollect() == 1 ? 1 : 0;
    }

    /**
     * True for a debug build of the SDK running in a debuggable host app (the SDK's demo).
     */
    public static boolean isDemoAppDebug() {
        Application app = getApplication();
        if (app == null) {
            return false;
        }
        boolean debuggable = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable && BuildConfigSupport.isDEBUG();
    }

    public static String getLineSeparator() {
        String separator = System.getProperty("line.separator");
        return TextUtils.isEmpty(separator) ? "\n" : separator;
    }

    /**
     * Asks the system for a screenshot saved as /data/picYYYYMMDD_HHMMSS.jpg, the name
     * ScreenShotFileObserver waits for. Returns at once; the file appears when screencap ends.
     */
    public static void createScreenShot() {
        String name = "pic" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        String path = Environment.getDataDirectory().getAbsolutePath() + "/" + name;
        SinkLog.i(TAG, "createScreenShot " + path);
        try {
            Runtime.getRuntime().exec(new String[]{"screencap", "-p", path});
        } catch (Exception e) {
            SinkLog.w(TAG, "createScreenShot " + e);
        }
    }
}
