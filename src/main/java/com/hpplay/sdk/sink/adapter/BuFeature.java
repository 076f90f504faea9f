/*
 * Answers per-device capability and cast-admission questions for the sink. It reads device
 * identity from Feature and Session, cloud switches from Switch, stored settings from BuPreference
 * and Preference, and live session state from BridgeContext and Bridge. The central path is
 * forbiddenCast, which runs device-specific checks, then the bridge readiness check, then a
 * rotation check, and returns the first rejection code it hits or FORBIDDEN_CAST_ALLOW. The other
 * methods are independent static predicates or fixed values, and the class keeps no state of its
 * own.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.feature.CastRejectBean;
import com.hpplay.sdk.sink.player.PlayerType;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;

import java.util.Map;

/**
 * 设备相关权限管理
 * 提供判断当前手机或系统的相关功能权限判断接口。
 */
public class BuFeature {
    private static final String TAG = "Feature";

    /**
     * 进入navigation引导
     */
    public static final int FORBIDDEN_HISENSE_BOOT_NAVIGATION = 4;//navigation
    /**
     * 禁止手机投屏
     */
    public static final int FORBIDDEN_HISENSE_PHONE = 2;
    /**
     * Disable DLNA in Scanning Mode
     */
    public static final int FORBIDDEN_HISENSE_SCAN = 1;
    /**
     * The FORBIDDEN_* values are return codes of forbiddenCast, where 0 lets the cast proceed;
     * forbiddenCast can also return 453 from its rotation check.
     */
    public static final int FORBIDDEN_CAST_ALLOW = 0;//允许投屏
    /**
     * 当前不可投屏
     */
    public static final int FORBIDDEN_CAST_NOT_READY = 3;

    /**
     * Returns true only when BridgeContext.uiLives is empty, the app is not in the foreground, and
     * the device matches Feature.isCHMTK5510Machine() or Feature.isHisense(); any other
     * combination returns false.
     */
    public static boolean isAudioPlayWaitActivity(Context context) {
        boolean isWait = false;
        Session.getInstance();
        BridgeContext bridgeContext = BridgeContext.getInstance();
        int size = bridgeContext.uiLives.size();
        if (size <= 0 && !DeviceUtils.isAppForeground(context)) {
            if (Feature.isCHMTK5510Machine()) {
                SinkLog.i(TAG, "isAudioPlayWaitActivity ch true");
                isWait = true;
            } else if (Feature.isHisense()) {
                SinkLog.i(TAG, "isAudioPlayWaitActivity hisense true");
                isWait = true;
            }
        }
        return isWait;
    }

    /**
     * Delegates with checkRotate false, so the portrait rotation rejection never applies through
     * this overload.
     */
    public static int forbiddenCast(Context context, String sourceIp, int protocol) {
        return forbiddenCast(context, sourceIp, protocol, false);
    }


    public static int forbiddenCast(Context context, String sourceIp, int protocol, boolean checkRotate) {
        int type;
        //屏蔽 海信电视正在扫描或自身处在引导启动时
        if (Feature.isHisense()) {
            // On Feature.isHisense() devices, a value of exactly "true" returns
            // FORBIDDEN_HISENSE_SCAN (1) before any other check runs.
            String scanning = DeviceUtil.getProperty("sys.jamdeo.tv.scanning");
            SinkLog.i(TAG, "forbiddenCast scanning:" + scanning);
            if (!TextUtils.isEmpty(scanning) && "true".equals(scanning)) {
                return FORBIDDEN_HISENSE_SCAN;//scanning
            }
            boolean isBootNavigation;
            // The default of 1 treats a missing setting as provisioned, so only an explicit other
            // value counts as boot navigation; that yields FORBIDDEN_HISENSE_BOOT_NAVIGATION (4)
            // only in builds where IS_LEBO_APP is false.
            int isDeviceProvisioned = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);//device_provisioned

            isBootNavigation = isDeviceProvisioned != 1;
            SinkLog.i(TAG, "isBootNavigation filter cast:" + isBootNavigation);
            //安装盒子apk时不限制
            if (!ConfigControl.IS_LEBO_APP && isBootNavigation) {
                return FORBIDDEN_HISENSE_BOOT_NAVIGATION;
            }
        }
        //DING渠道不做是否可投的判断
        if (!Channel.isDING()) {

            // Channels matched by Channel.isDING() skip this block. For any other channel, a
            // result other than Bridge.CAST_READY ends in FORBIDDEN_CAST_NOT_READY (3), unless the
            // exception below applies.
            int castReady = Bridge.checkCastReady(protocol);
            if (castReady != Bridge.CAST_READY) {
                SinkLog.i(TAG, "forbiddenCast castReady:" + castReady);
                if (castReady == Bridge.CAST_OCCUPIED && Feature.isHisense()) {
                    Map<String, OutParameters> dyingSessions = BridgeContext.getInstance().dyingSessions;
                    // The exception applies to occupied Feature.isHisense() devices: if a dying
                    // session has the same source IP, the video mime type and a non-DLNA protocol,
                    // the cast is allowed with 0. Null entries and empty IPs are skipped, and an
                    // empty sourceIp argument skips every entry.
                    for (Map.Entry<String, OutParameters> stringOutParametersEntry : dyingSessions.entrySet()) {
                        OutParameters value = stringOutParametersEntry.getValue();
                        if (value == null || TextUtils.isEmpty(value.sourceIp) || TextUtils.isEmpty(sourceIp)) {
                            continue;
                        }
                        if (sourceIp.equals(value.sourceIp) && value.mimeType == OutParameters.MIMETYPE_VIDEO && value.protocol != Bridge.PROTOCOL_DLNA) {
                            //同一来源的未释放音频会话不拦截
                            SinkLog.i(TAG, "forbiddenCast ignore");
                            return FORBIDDEN_CAST_ALLOW;
                        }
                    }
                }
                return FORBIDDEN_CAST_NOT_READY;
            }
        }

        //康佳可旋转电视竖屏时拒绝乐播镜像
        if (checkRotate && (protocol == Bridge.PROTOCOL_LELINK || protocol == Bridge.PROTOCOL_LELINK2) && 4 == Preference.getInstance().getRotatePlan() && DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            SinkLog.w(TAG, "reject lelink mirror in konka rotate tv " + Session.getInstance().mCastRejectCallback);
            type = 453;
            CastRejectBean info = new CastRejectBean();
            info.rejectType = 1;
            if (Session.getInstance().mCastRejectCallback != null) {
                Session.getInstance().mCastRejectCallback.onCastRejected(info);
            }
        } else {
            type = FORBIDDEN_CAST_ALLOW;
        }

        return type;
    }

    /**
     * Returns 1 only for this one model and Build.PRODUCT pair, both compared case-insensitively;
     * every other device gets -1.
     */
    public static int getDisplayMode() {
        if (Session.getInstance().getModel().equalsIgnoreCase("BP2353X") && Build.PRODUCT.equalsIgnoreCase("XShuaiUFO")) {
            return 1;
        }
        return -1;
    }


    public static boolean isSupportAllWinnerDecoder(Context context) {
        String packageName = context.getPackageName();
        boolean isSupport = false;
        // True only when PlayerType.isAllwinnerPlayer() holds and the running package name equals
        // this exact name.
        if (PlayerType.isAllwinnerPlayer() && (packageName.equals("com.hpplay.happyplay.aw"))) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * usb是否支持镜像
     */
    public static boolean isMirrorUsbEnable() {
        // Fixed at false, which the log line prints as 0.
        boolean value = false;
        SinkLog.i(TAG, "isMirrorUsbEnable : " + (value ? 1 : 0));
        return value;
    }

    /**
     * 设备认证连接超时时间
     *
     * @return 超时时间 毫秒
     */
    public static int getAuthConnectTimeOut() {
        // Fixed at 6000 ms.
        int timeout = 6000;
        return timeout;
    }

    /**
     * 是否打开多台手机投屏功能，默认关闭
     */
    public static boolean isMultipleEnable() {
        boolean value = false;
        // Any stored multiple type above zero turns this on; zero or a negative value keeps it
        // off.
        if (BuPreference.getMultipleType() > 0) {
            value = true;
        }
        return value;
    }

    /**
     * 是否支持三级声音隐私
     */
    public static final boolean isSupportAudioSecret() {
        boolean value = false;
        // Both sources below return false as written, so this yields false while they do.
        if (isSupportHisiAudioSecret() || isSupportMicAudioSecret()) {
            value = true;
        }
        return value;
    }

    /**
     * 是否支持hisi三级声音隐私
     */
    public static final boolean isSupportHisiAudioSecret() {
        return false;
    }

    /**
     * 是否支持麦克风三级声音隐私
     */
    public static final boolean isSupportMicAudioSecret() {
        return false;
    }

    public static boolean isSupportRedirectOtherApp() {
        boolean value = false;
        // Needs both a redirect listener set on Session and a nonzero server redirect switch. Each
        // failing check is logged separately, so the log shows which one blocked it.
        if (Session.getInstance().mRedirectListener == null) {
            SinkLog.i(TAG, "isSupportRedirectOtherApp,no set redirect api");
        } else if (Switch.getInstance().mRedirectSwitch == 0) {
            SinkLog.i(TAG, "isSupportRedirectOtherApp,server not support redirect");
        } else {
            value = true;
        }
        return value;
    }

    public static boolean isSupportYoume() {
        // Requires API level 19 or above and the cloud Yim switch.
        return isSupportYoumeCondition() && Switch.getInstance().isYimEnable();
    }

    /**
     * 优米开关是否可用
     */
    private static boolean isSupportYoumeCondition() {
        return android.os.Build.VERSION.SDK_INT >= 19;
    }

    /**
     * 是否支持镜像
     */
    public static boolean isSupportMirror() {
        boolean value = false;
        // Requires API level 16 or above and an available MediaCodec.
        if (android.os.Build.VERSION.SDK_INT >= 16 && DeviceUtils.isMediaCodecExist()) {
            value = true;
        }
        return value;
    }

    /**
     * 是否支持USB
     */
    public static boolean isSupportUsb() {
        boolean value = true;
        // The cloud USB switch is checked first. After it, fixed manufacturer and model pairs are
        // excluded: one exact-case pair, three models matched case-insensitively under one
        // manufacturer, and one model when Feature.isLETV() holds. Any device not excluded returns
        // true.
        if (!Switch.getInstance().isUsbEnable()) {
            SinkLog.i(TAG, "usb disable");
            return false;
        }
        String model = Session.getInstance().getModel();

        if ("HUAWEI".equals(Session.getInstance().getManufacturer()) && "M330".equals(model)) {
            return false;
        }
        if ("mstar".equalsIgnoreCase(Session.getInstance().getManufacturer()) && ("x5".equalsIgnoreCase(model) || "x8".equalsIgnoreCase(model) || "x10".equalsIgnoreCase(model))) {
            return false;
        }
        //X4-55 不支持Usb
        if ("X4-55".equals(model) && Feature.isLETV()) {
            return false;
        }
        return value;
    }

    public static int getServiceType() {
        int value = 0;
        // Returns 1 only when the stored mDNS flag is 0 and DLNA is disabled; any other
        // combination returns 0.
        if ((BuPreference.getMdnsEnable() == 0) && (!BuPreference.isDLNAEnable())) {
            value = 1;
        }
        return value;
    }

    /**
     * 是否提供sonic广播模式
     */
    public static boolean isPublishSonicEnable() {
        return BuPreference.isPublishSonicEnable();
    }

    /**
     * @return 是否开启p2p，默认关闭
     */
    public static boolean isP2PEnable() {
        // Fixed at false.
        return false;
    }
}
