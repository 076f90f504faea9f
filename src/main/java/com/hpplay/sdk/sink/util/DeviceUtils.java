/*
 * Gathers facts about the device and its network for the sink. These include a hardware AVC
 * decoder name, the CPU core count, and neighbours from the kernel ARP table. They also include
 * the host name to advertise, which app is on top, the screen orientation, and a serial read by
 * reflection. It also runs shell commands through Runtime.exec, both to set a system property and
 * to capture a command's output. Every method is static, and the only internal call is from the
 * public getAVCName to its per-codec overload.
 */
package com.hpplay.sdk.sink.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.FeatureProperty;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static int sSupportUsb4K = 0;
    private static final int SUPPORT_4K = 1;
    private static final int NONSUPPORT_4K = -1;

    /**
     * Returns the name of the first decoder that handles video/avc and whose name does not begin
     * with Constants.CODEC_GOOGLE. It returns an empty string when nothing qualifies or the API
     * level is below 16.
     */
    public static String getAVCName() {
        String avcName = "";
        // API 21 and later list every codec through a MediaCodecList instance; the native lookup
        // can raise UnsatisfiedLinkError, which is an Error rather than an Exception and so needs
        // its own catch.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                MediaCodecInfo[] infos = mediaCodecList.getCodecInfos();
                for (int i = 0; i < infos.length; i++) {
                    avcName = getAVCName(infos[i]);
                    if (!TextUtils.isEmpty(avcName)) {
                        return avcName;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } catch (UnsatisfiedLinkError u) {
                SinkLog.w(TAG, u);
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            int count = MediaCodecList.getCodecCount();
            for (int i = 0; i < count; i++) {
                avcName = getAVCName(MediaCodecList.getCodecInfoAt(i));
                if (!TextUtils.isEmpty(avcName)) {
                    return avcName;
                }
            }
        }
        // Reached only when no codec matched, so the value is the empty string from the last probe
        // or the initial value.
        return avcName;
    }

    /**
     * Rejects encoders and any codec whose lower-cased name starts with Constants.CODEC_GOOGLE by
     * returning an empty string; otherwise it returns the name if one supported MIME type equals
     * video/avc exactly.
     */
    private static String getAVCName(MediaCodecInfo codecInfo) {
        String avcName = "";
        if (Build.VERSION.SDK_INT >= 16) {
            if (codecInfo.isEncoder()) {
                return avcName;
            }
            String name = codecInfo.getName();
            if (name.toLowerCase().startsWith(Constants.CODEC_GOOGLE)) {
                return avcName;
            }
            String[] supportedType = codecInfo.getSupportedTypes();
            if (supportedType != null && supportedType.length > 0) {
                for (int i = 0, sum = supportedType.length; i < sum; i++) {
                    String type = supportedType[i];
                    if (type.equals("video/avc")) {
                        avcName = codecInfo.getName();
                        break;
                    }
                }
            }
        }
        return avcName;
    }

    /**
     * Counts the entries under /sys/devices/system/cpu that CpuFilter accepts; it falls back to 1
     * when listing fails or yields null, while a listing with no matches gives 0.
     */
    public static int getNumCores() {
        SinkLog.i(TAG, "getNumCores");
        int numCores = 1;
        try {
            File cpuInfo = new File("/sys/devices/system/cpu/");
            File[] cpus = cpuInfo.listFiles(new CpuFilter());
            if (cpus != null) {
                numCores = cpus.length;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return numCores;
    }

    /**
     * Probes only below API 19, by loading the MediaCodec class by name; from 19 upward it answers
     * true without checking.
     */
    public static boolean isMediaCodecExist() {
        boolean isLibExist = true;
        if (Build.VERSION.SDK_INT < 19) {
            try {
                Class.forName("android.media.MediaCodec");
            } catch (Exception ex) {
                isLibExist = false;
                SinkLog.w(TAG, ex);
            }
        }
        return isLibExist;
    }

    /**
     * Reads the kernel ARP table, whose rows are fixed-width: characters 0 to 17 hold the IP, 29
     * to 32 the flags and 41 to 63 the hardware address. Returns null if the file cannot be opened
     * or read, otherwise a possibly empty list.
     */
    public static List<PraDeviceInfo> getArpDeviceList() {
        BufferedReader br = null;
        try {
            List<PraDeviceInfo> deviceList = new ArrayList<>();
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            // readLine in the loop condition both reads and tests for end of file, so the empty
            // initializer is overwritten before use.
            for (String line = ""; (line = br.readLine()) != null; ) {
                try {
                    line = line.trim();
                    // Rows shorter than 63 characters would make substring(41, 63) throw, and the
                    // header row is recognised by containing IP, so both are skipped.
                    if (line.length() < 63 || line.toUpperCase(Locale.US).contains("IP")) {
                        continue;
                    }
                    String ip = line.substring(0, 17).trim();
                    String flag = line.substring(29, 32).trim();
                    String mac = line.substring(41, 63).trim();
                    // An all-zero MAC marks an entry with no resolved hardware address.
                    if (mac.contains("00:00:00:00:00:00") || TextUtils.isEmpty(ip) || TextUtils.isEmpty(mac)) {
                        continue;
                    }
                    // Only entries whose flags field is exactly 0x2, a completed entry in the
                    // Linux ARP table, are kept; an incomplete entry showing 0x0 is dropped.
                    if (!TextUtils.equals(flag, "0x2")) {
                        continue;
                    }
                    PraDeviceInfo deviceInfo = new PraDeviceInfo();
                    deviceInfo.ip = ip;
                    deviceInfo.mac = mac;
                    deviceList.add(deviceInfo);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            return deviceList;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Prefers the net.hostname system property. When that is empty, it joins a fixed prefix, the
     * trimmed session model and the colon-free MAC with hyphens, so model " X1 " gives
     * prefix-X1-followed by the MAC digits. An empty model leaves just the prefix before the MAC.
     */
    public static String getDomain(Context context) {
        String domain = FeatureProperty.getConstProperty("net.hostname");
        if (TextUtils.isEmpty(domain)) {
            SinkLog.w(TAG, "getDomain create lb domain");
            String model = Session.getInstance().getModel();
            if (TextUtils.isEmpty(model)) {
                model = "Lebo";
            } else {
                model = "Lebo-" + model.trim();
            }
            domain = model + "-" + MacUtil.getMacNoneColon(context);
        }
        return domain;
    }

    /**
     * True only when a running process named exactly like this app's package reports
     * IMPORTANCE_FOREGROUND; a null process list or any exception yields false.
     */
    public static boolean isAppForeground(Context context) {
        boolean isForeground = false;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> runningAppProcessInfoList = am
                    .getRunningAppProcesses();
            if (runningAppProcessInfoList != null) {
                for (RunningAppProcessInfo runningAppProcessInfo :
                        runningAppProcessInfoList) {
                    if (runningAppProcessInfo.processName.equals(context
                            .getPackageName())
                            && runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForeground = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return isForeground;
    }

    /**
     * Finds the package currently on top. From Lollipop on it scans running processes; earlier
     * levels read the top activity of the first running task. A null context returns null at once.
     */
    public static String getActivePackageName(Context context) {
        if (context == null) {
            SinkLog.w(TAG, "getActivePackageName ignore, invalid input");
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Local copy of the framework's top process state, compared with the non-public
            // processState field read by reflection.
            final int PROCESS_STATE_TOP = 2;

            // Looked up once before the loop; if the lookup fails the field stays null, no process
            // can match, and the method ends with null.
            Field processStateField = null;
            try {
                processStateField = RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            if (appList == null) {
                return null;
            }
            for (RunningAppProcessInfo app : appList) {
                // A candidate must be foreground with no importance reason and must also report
                // the top process state; the first process passing all three checks wins.
                if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && app.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN) {
                    Integer state = null;
                    try {
                        if (processStateField != null) {
                            state = processStateField.getInt(app);
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    if (state != null && state == PROCESS_STATE_TOP) {
                        SinkLog.i(TAG, "getActivePackageName name:" + app.processName);
                        return app.processName;
                    }
                }
            }
        } else {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks(1) asks for at most one task; an empty list makes get(0) throw,
                // which the catch turns into a null result.
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                if (cn != null) {
                    return cn.getPackageName();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return null;
    }

    /**
     * Runs setprop with the given name and value as a separate process and reads one line of its
     * output. The result is true whenever exec and the read finish without an exception.
     */
    public static boolean setProperty(String name, int value) {
        boolean success = false;
        InputStream in = null;
        InputStreamReader isr = null;
        LineNumberReader inr = null;
        // Runtime.exec splits this single string on whitespace into the program and its arguments.
        String run = "setprop " + name + " " + value;
        try {
            Process process = Runtime.getRuntime().exec(run);
            in = process.getInputStream();
            isr = new InputStreamReader(in);
            inr = new LineNumberReader(isr);
            String result = inr.readLine();
            if (result != null) {
            }
            success = true;
            // The process is destroyed only on the success path. The finally block closes each of
            // the three stream wrappers in its own try, so one failing close does not skip the
            // others.
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (inr != null) {
                try {
                    inr.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return success;
    }

    /**
     * Runs the command and concatenates every stdout line with line breaks dropped, so output a,
     * newline, b becomes ab. On failure it returns whatever was read before the exception,
     * possibly an empty string, never null.
     */
    public static String exec(String command) {
        InputStream in = null;
        InputStreamReader isr = null;
        LineNumberReader inr = null;
        StringBuilder value = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(command);
            in = process.getInputStream();
            isr = new InputStreamReader(in);
            inr = new LineNumberReader(isr);
            String result;
            while ((result = inr.readLine()) != null) {
                value.append(result);
            }
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            // Only the exception's simple class name is logged here, not its message or stack.
            SinkLog.w(TAG, "exec ex " + e.getClass().getSimpleName());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (inr != null) {
                try {
                    inr.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return value.toString();
    }

    public static boolean isSupportUsb4K() {
        return Feature.isLeBoDongle();
    }

    /**
     * A non-empty name from the sender is URL-decoded as UTF-8, keeping the raw value if decoding
     * fails; My%20Phone becomes My Phone.
     */
    public static String getSourceDeviceName(String sourceDeviceName, int deviceType, int castType, int protocol) {
        if (!TextUtils.isEmpty(sourceDeviceName)) {
            try {
                sourceDeviceName = URLDecoder.decode(sourceDeviceName, "utf-8");
            } catch (Exception e) {
                SinkLog.w(TAG, "getSourceDeviceName,Exception " + e);
            }
        } else {
            // An empty or null name is replaced by a localized label chosen by device type.
            String s = "";
            switch (deviceType) {
                case Bridge.DEVICE_ANDROID:
                    s = Resource.getString("source_device_android");
                    break;
                case Bridge.DEVICE_IOS:
                    s = Resource.getString("source_device_ios");
                    break;
                case Bridge.DEVICE_MAC:
                    s = Resource.getString("source_device_mac");
                    break;
                case Bridge.DEVICE_PC:
                    s = Resource.getString("source_device_windows");
                    break;
                // For other device types, the FP protocol gets the source_device_apple label,
                // otherwise a mirror cast gets the unknown label, and anything else leaves an
                // empty string.
                default:
                    if (protocol == Bridge.PROTOCOL_LELINK_FP) {
                        s = Resource.getString("source_device_apple");
                    } else if (castType == Bridge.CASTTYPE_MIRROR) {
                        s = Resource.getString("source_device_unknown");
                    }
                    break;
            }
            SinkLog.i(TAG, "getSourceDeviceName deviceInfo: " + s);
            sourceDeviceName = s;
        }
        return sourceDeviceName;
    }

    /**
     * Returns null unless both the dongle feature check and ConfigControl.IS_LEBO_APP hold.
     * Otherwise it loads a helper class by name and makes its declared constructors accessible.
     * The first constructor that reports accessible builds an instance whose getSn result, if not
     * null, becomes the string returned.
     */
    public static String getDongleDSN() {
        String dsn = null;
        if (Feature.isHisiDongle() && ConfigControl.IS_LEBO_APP) {
            try {
                Class<?> clz = Class.forName("com.hpplay.happyplay.module_common.system.HiSysHelper");
                Constructor<?>[] cs = clz.getDeclaredConstructors();
                AccessibleObject.setAccessible(cs, true);
                for (Constructor<?> c : cs) {
                    if (c.isAccessible()) {
                        Object obj = c.newInstance();
                        Method method = clz.getMethod("getSn");
                        Object res = method.invoke(obj);
                        SinkLog.w(TAG, "getDongleDSN " + res);
                        if (res != null) {
                            dsn = res.toString();
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } catch (java.lang.Error e) {
                SinkLog.w(TAG, e);
            }
        }
        return dsn;
    }

    /**
     * Defaults to landscape. With rotate plan 4 and a model name containing the vendor string, the
     * orientation comes from persist.sys.screenorientation. There landscape stays landscape,
     * upsideDown maps to portrait, and any other value keeps the default. Otherwise the context's
     * current configuration decides, and a null context gives landscape.
     */
    public static int getScreenOrientation(Context context) {
        int orientation = Configuration.ORIENTATION_LANDSCAPE;
        if (Preference.getInstance().getRotatePlan() == 4 && Session.getInstance().getModel().contains("KONKA")) {
            String rotate = DeviceUtil.getProperty("persist.sys.screenorientation");
            SinkLog.w(TAG, "getScreenOrientation konka rotate tv " + rotate);
            if ("landscape".equalsIgnoreCase(rotate)) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if ("upsideDown".equalsIgnoreCase(rotate)) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        } else {
            if (context != null) {
                orientation = context.getResources().getConfiguration().orientation;
            }
        }
        return orientation;
    }
}
