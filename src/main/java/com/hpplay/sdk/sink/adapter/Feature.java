/*
 * Decides device-specific mirroring, decoding, volume, Bluetooth and product-tier behaviour for
 * the sink by matching the device identity from Session (manufacturer, model, decoder name, client
 * type), system properties read through FeatureProperty, Build fields and values kept in
 * Preference. Many decision methods first honour an explicit override, either a stored Preference
 * value or a field of the player config bean, and then walk an ordered chain of device rules where
 * the first match returns. Shared mutable state is limited to a few static fields: the
 * reset-player override that updateConfigResetPlayerByAPI must load before isMirrorReconfigure
 * reads it, the cached B2B result and the signal-source flag. A few helpers act on the device
 * itself: they wake the screen through reflection and wake locks, write a GPU governor through a
 * root shell, or set a vendor property.
 */
package com.hpplay.sdk.sink.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CHReportInfo;
import com.hpplay.sdk.sink.util.Constants;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.decoder.Decoder;

import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Every member is static, so callers query the rules directly on the class without creating an
 * instance.
 */
public class Feature {
    private static final String TAG = "Feature";

    public static final String APK_GIMI = "GIMI";
    public static final String APK_GUANFANG = "guanfang";
    public static final String APK_GUANGQU = "guangqu";
    public static final String APK_HUALU = "hualu";
    public static final String APK_JCG_H3 = "jcgleboh3";
    public static final String APK_JINSHANJINMEI = "jinshanjinmei";
    public static final String APK_MGTV = "mgtv";
    public static final String APK_PPTV = "pptv";
    public static final String APK_PPTVBOX = "pptvbox";
    public static final String APK_SHUMASHIXUN = "shumashixun";
    public static final String APK_TCL = "tcl";
    public static final String APK_XIAOMI = "xiaomi";
    public static final String APK_ZTEPRO = "ztepro";
    public static final int AUDIO_SECRET_HISISUPPORT = 1;
    public static final int AUDIO_SECRET_MIC = 2;
    public static final int AUDIO_SECRET_NONSUPPORT = 0;
    /**
     * Forbidden-cast codes; getForbiddenDes returns text only for FORBIDDEN_HISENSE_SCAN and
     * FORBIDDEN_HISENSE_PHONE and an empty string for every other code.
     */
    public static final int FORBIDDEN_CAST_ALLOW = 0;
    public static final int FORBIDDEN_CAST_NOT_READY = 3;
    public static final int FORBIDDEN_HISENSE_BOOT_NAVIGATION = 4;
    public static final int FORBIDDEN_HISENSE_PHONE = 2;
    public static final int FORBIDDEN_HISENSE_SCAN = 1;
    /**
     * Manufacturer strings are compared against Session's manufacturer, usually with
     * equalsIgnoreCase. Some checks lowercase the manufacturer and then use startsWith or contains
     * (MANUFACTURER_XIAOMI, MANUFACTURER_CHANGHONG, MANUFACTURER_SKYWORTH, MANUFACTURER_AW,
     * MANUFACTURER_PPTV, MANUFACTURER_HUAWEI, MANUFACTURER_FENGMI, MANUFACTURER_QUALCOMM). Those
     * constants only match while they stay lowercase.
     */
    public static final String MANUFACTURER_AMLOGIC = "amlogic";
    public static final String MANUFACTURER_AW = "allwinner";
    public static final String MANUFACTURER_BMW = "BMW";
    public static final String MANUFACTURER_CHANGHONG = "changhong";
    public static final String MANUFACTURER_CHUANGWEI_I71S = "i71S";
    public static final String MANUFACTURER_CHUANGWEI_Q2001 = "Q2001";
    public static final String MANUFACTURER_DOMY = "DomyBox";
    public static final String MANUFACTURER_DOMYBOX = "sunniwell";
    public static final String MANUFACTURER_FENGMI = "fengmi";
    public static final String MANUFACTURER_FFALCON = "ffalcon";
    public static final String MANUFACTURER_FIBERHOME = "Fiberhome";
    public static final String MANUFACTURER_HAIER = "haier";
    public static final String MANUFACTURER_HAIER_962 = "HRA962";
    public static final String MANUFACTURER_HISENSE = "hisense";
    public static final String MANUFACTURER_HISI = "Hisilicon";
    public static final String MANUFACTURER_HUAWEI = "huawei";
    public static final String MANUFACTURER_LETV = "letv";
    public static final String MANUFACTURER_MID = "mid";
    public static final String MANUFACTURER_MS01K = "MS01K";
    public static final String MANUFACTURER_MS01KS = "MS01KS";
    public static final String MANUFACTURER_MTK = "mtk";
    public static final String MANUFACTURER_OPPO = "oppo";
    public static final String MANUFACTURER_PHICOMM = "phicomm";
    public static final String MANUFACTURER_PPTV = "pptv";
    public static final String MANUFACTURER_QUALCOMM = "qualcomm";
    public static final String MANUFACTURER_SHARP = "sharp";
    public static final String MANUFACTURER_SKYWORTH = "skyworthdigital";
    public static final String MANUFACTURER_SKYWORTHRT = "skyworthdigitalrt";
    public static final String MANUFACTURER_TCL = "tcl";
    public static final String MANUFACTURER_TELECHIPS = "telechips";
    public static final String MANUFACTURER_TMALL = "tmall";
    public static final String MANUFACTURER_V31103 = "V31103";
    public static final String MANUFACTURER_XIAOMI = "xiaomi";
    /**
     * Model strings are matched against Session's model, mostly with equalsIgnoreCase. That
     * comparison is exact apart from case, so the trailing space inside MODEL_MiBOX3_PRO and
     * MODEL_MiTV4X is part of the value a device must report.
     */
    public static final String MODEL_65SUMTCCA_B = "Lcd_65sumtcca_b";
    public static final String MODEL_BAOFENG_TV = "BAOFENG_TV";
    public static final String MODEL_BMW_RSE22_EXT = "bmw_rse22_ext";
    public static final String MODEL_BP2353X = "BP2353X";
    public static final String MODEL_DB = "DB";
    public static final String MODEL_DB2116 = "DB2116";
    public static final String MODEL_DM = "DM";
    public static final String MODEL_EI65S2A = "EI65S2A";
    public static final String MODEL_F215U = "F215U";
    public static final String MODEL_IDEATV_K82 = "ideatv K82";
    public static final String MODEL_KONKA_551 = "Konka Android TV 551";
    public static final String MODEL_KONKA_V811 = "KONKA Android TV V811";
    public static final String MODEL_L65EA_BOP111A_S = "L65EA-BOP111A-S";
    public static final String MODEL_LB_DongleAM = "LB_DongleAM";
    public static final String MODEL_LETVX60 = "LeTVX60";
    public static final String MODEL_MOLLY = "molly";
    public static final String MODEL_MiBOX3_PRO = "MiBOX3_PRO ";
    public static final String MODEL_MiTV4X = "MiTV4X ";
    public static final String MODEL_MiTV4_ANSM0 = "MiTV4-ANSM0";
    public static final String MODEL_Q3051 = "Q3051";
    public static final String MODEL_SKYWORTH_HI3751 = "Skyworth Hi3751V60064bit";
    public static final String MODEL_SUFOC5A = "LCD_xxSUFOC5A";
    public static final String MODEL_TCL_M7642 = "tcl_m7642";
    public static final String MODEL_TIANJI = "ic421";
    public static final String MODEL_TMALL_MAGICBOX_T17 = "MagicBox_T17";
    public static final String MODEL_TX6 = "TX6";
    public static final String MODEL_XGIMI = "XGIMI";
    public static final String MODEL_XGIMI_MOVIN = "MOVIN";
    public static final String MODE_LETV_X4_40 = "X4-40";
    public static final String MODE_MS848C_P8 = "TCL-CN-MS848C-P8";
    public static final String MODE_MS918_H8800S_UDM = "TCL-CN-MS918-H8800S-UDM";
    public static final String MODE_XGIMI_TV = "XGIMI TV";
    public static final int NORMAL = 0;
    /**
     * Product strings are matched against Build.PRODUCT with different rules. PRODUCT_CHENGZI is a
     * case-sensitive prefix and PRODUCT_PUPPY a case-sensitive substring. PRODUCT_HACHI and
     * PRODUCT_PETREL_FVD_P1 are substrings of the lowercased value. PRODUCT_CVTE_R34A5 is compared
     * with the ro.build.product property instead.
     */
    public static final String PRODUCT_CHENGZI = "OBE_";
    public static final String PRODUCT_CVTE_R34A5 = "r34a5";
    public static final String PRODUCT_HACHI = "hachi";
    public static final String PRODUCT_PETREL_FVD_P1 = "petrel_fvd_p1";
    public static final String PRODUCT_PUPPY = "puppy";
    public static final String PRODUCT_XSHUAI_UFO = "XShuaiUFO";
    public static final int REDIRECT_OTHER_APP_NOT_SUPPORT = 0;
    public static final String SDK_AMLOGIC = "amlogic";
    public static final String SDK_CHANGHONG = "changhong";
    public static final String SDK_FENGXING = "fengxing";
    public static final String SDK_HENANYOUXIAN = "henanyouxian";
    public static final String SDK_HISENSE = "hisense";
    public static final String SDK_HISI = "hisi";
    public static final String SDK_HUASHU = "huashu";
    public static final String SDK_JYD = "jyd";
    public static final String SDK_KONKA = "konka";
    public static final String SDK_LEBOAPK = "leboapk";
    public static final String SDK_LETV = "letv";
    public static final String SDK_M202 = "m202";
    public static final String SDK_MI = "mi";
    public static final String SDK_MIEX = "miex";
    public static final String SDK_PPTV = "PPTV";
    public static final String SDK_REPORTTEST = "reporttest";
    public static final String SDK_SKYWORTHBOX = "skyworthbox";
    public static final String SDK_TCL = "tcl";
    public static final String SDK_TCL1968 = "tcl968";
    public static final String SDK_YOUKU = "youku";
    public static final String SDK_YUNCE = "yunce";
    public static final String SDK_YUNOS = "yunos";
    public static final String SDK_ZTE = "zte";

    /**
     * Computed once, when the class is first loaded, from isHisense(), so it reflects the Session
     * and Preference state at that moment; afterwards only setHisenseSource changes it.
     */
    public static boolean FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE = isHisense();
    /**
     * 是否使用Sticky服务
     *
     * @return true:表示使用粘性服务
     */
    public static boolean isSticky() {
        return ConfigControl.FEATURE_STICKY_SERVICE;
    }

    /**
     * getMirrorLowlatencyType returns only LOWLATENCY_TYPE_ON or LOWLATENCY_TYPE_OFF from these
     * values.
     */
    private static final int LOWLATENCY_TYPE_DEPEND_SURFACE = 0;
    private static final int LOWLATENCY_TYPE_ON = 1;
    private static final int LOWLATENCY_TYPE_OFF = 2;
    /**
     * 镜像流畅性控制策略类型
     *
     * @return 0或1
     */
    public static int getMirrorFluencyType() {
        // Returns 0 only when all of these hold: manufacturer equals "hisense" ignoring case, the
        // lowercased decoder name starts with CODEC_HISI, ro.product.device is exactly
        // "Hi3751v551", and SDK_INT is exactly 24. For example, the same device on SDK 25 gets 1,
        // and so does every other device.
        if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            String codecName = Session.getInstance().getAVCName().toLowerCase();
            if (codecName.startsWith(Constants.CODEC_HISI) && "Hi3751v551".equals(FeatureProperty.getConstProperty("ro.product.device"))) {
                if (android.os.Build.VERSION.SDK_INT == 24) {
                    SinkLog.i(TAG, "getMirrorFluencyType 0");
                    return 0;
                }
            }
        }

        SinkLog.i(TAG, "getMirrorFluencyType 1");
        return 1;
    }

    /**
     * 镜像低延迟模式类型
     *
     * @return 1:开启, 2:关闭
     */
    public static int getMirrorLowlatencyType(Context context) {
        //1.设置优先
        int value = Preference.getInstance().getInt("low_latency_1", -1);
        // A stored "low_latency_1" value wins over all device rules: 0 forces OFF and 1 forces ON.
        // The default -1, or any other number, falls through to the model checks.
        switch (value) {
            case 0:
                SinkLog.i(TAG, "getMirrorLowlatencyType OFF by api");
                return LOWLATENCY_TYPE_OFF;
            case 1:
                SinkLog.i(TAG, "getMirrorLowlatencyType ON by api");
                return LOWLATENCY_TYPE_ON;
            default:
                break;
        }
        //2.根据机型区分
        if (isTCLMS848CDevice(context)) {
            SinkLog.i(TAG, "getMirrorLowlatencyType,isTCLMS848CDevice off");
            return LOWLATENCY_TYPE_OFF;
        }

        // The whole device chain runs only when the model is not the V810 string; that model skips
        // every rule and gets OFF at the end. The isTCLMS848CDevice check above runs before this
        // guard, so it applies to every model. Inside the chain, order decides the result: the
        // first matching rule returns.
        if (!"KONKA Android TV V810".equals(Session.getInstance().getModel())) { //康佳v810要跳过
            String codecName = Session.getInstance().getAVCName().toLowerCase();
            // Checked before any decoder-based rule, so a device that isChangHongMstar648Machine()
            // accepts gets ON even if a later rule would turn it OFF.
            if (isChangHongMstar648Machine()) {
                SinkLog.i(TAG, "getMirrorLowlatencyType is ChangHongMstar648Machine on");
                return LOWLATENCY_TYPE_ON;
            }

            if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
                String his_fifo_support = FeatureProperty.getConstProperty("ro.his.tv.hisifopi_support");
                // This hisi case must come before the general hisi rule below. For example, a
                // "hisense" device with a hisi decoder on SDK 22 and the property set to "1" gets
                // ON here, while the same device with the property set to "0" reaches the
                // hisi-below-26 rule and gets OFF.
                if (codecName.startsWith(Constants.CODEC_HISI) && Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23 && "1".equals(his_fifo_support)) {
                    SinkLog.i(TAG, "getMirrorLowlatencyType hisi cpu support on");
                    return LOWLATENCY_TYPE_ON;
                }
                if (isMTK9652emec()) {
                    SinkLog.i(TAG, "getMirrorLowlatencyType mtk9652 lowlatency off");
                    return LOWLATENCY_TYPE_OFF;
                }

            }

            String model = Session.getInstance().getModel();
            SinkLog.i(TAG, "getMirrorLowlatencyType  codecName : " + codecName + "  version: " + Build.VERSION.SDK_INT + "  model: " + model + "  m: " + Session.getInstance().getManufacturer());
            // These three models get ON before any decoder-based OFF rule is checked, whatever
            // their decoder name is.
            if ("MS01K".equalsIgnoreCase(model) || "MS01KS".equalsIgnoreCase(model) || "V31103".equalsIgnoreCase(model)) {
                SinkLog.i(TAG, "getMirrorLowlatencyType is " + model);
                return LOWLATENCY_TYPE_ON;
            }

            // Hisi decoders below SDK 26 get OFF unless an earlier rule already returned ON. For
            // example, SDK 25 gives OFF and SDK 26 continues to the next checks.
            if (codecName.startsWith(Constants.CODEC_HISI) && Build.VERSION.SDK_INT < 26) {
                SinkLog.i(TAG, "getMirrorLowlatencyType is hisi ver < 26 off");
                return LOWLATENCY_TYPE_OFF;
            }

            if (isChangHong638()) {
                SinkLog.i(TAG, "getMirrorLowlatencyType changhong 638 on");
                return LOWLATENCY_TYPE_ON;
            }

            //CVTE S3 MSD658
            if (codecName.startsWith(Constants.CODEC_MSTAR)) {
                // Only mstar decoders consult ro.cvte.model; any value containing "MSD658" turns
                // low latency off, and a null or different value falls through.
                String model_cvte658 = FeatureProperty.getConstProperty("ro.cvte.model");
                if (model_cvte658 != null && model_cvte658.contains("MSD658")) {
                    SinkLog.i(TAG, "getMirrorLowlatencyType cvte658 need off");
                    return LOWLATENCY_TYPE_OFF;
                }
            }

            if (isTCLX32A0Device(context)) {
                SinkLog.i(TAG, "getMirrorLowlatencyType,is TCL x32A0 device");
                return LOWLATENCY_TYPE_OFF;
            }

            // Amlogic decoders from SDK 29 upward get OFF; on lower SDKs they fall through to the
            // default ON.
            if (codecName.startsWith(Constants.CODEC_AMLOGIC) && Build.VERSION.SDK_INT >= 29) {
                SinkLog.i(TAG, "getMirrorLowlatencyType is amlogic >=29 off");
                return LOWLATENCY_TYPE_OFF;
            }

            // No rule matched, so low latency defaults to ON for every model except the V810
            // string.
            return LOWLATENCY_TYPE_ON;
        }
        // Reached only when the model is the V810 string.
        return LOWLATENCY_TYPE_OFF;
    }

    /**
     * 表示是否需要重新创建镜像投屏时的Player
     *
     * @return true:需要重建，默认需要
     */
    public static boolean isMirrorReconfigure(Context context, PlayerConfigBean.DataEntity playerConfigBeans) {
        boolean reconfigure = true;
        // isConfigResetPlayerByAPI holds whatever updateConfigResetPlayerByAPI last copied from
        // Preference: 1 forces a rebuild and 2 forbids it. Until that update runs, the field stays
        // 0 and the bean and device rules decide.
        switch (isConfigResetPlayerByAPI) {
            case 1:
                SinkLog.i(TAG, "isMirrorReconfigure reset open by api ");
                reconfigure = true;
                return reconfigure;
            case 2:
                SinkLog.i(TAG, "isMirrorReconfigure reset close by api ");
                reconfigure = false;
                return reconfigure;
            default:
                break;
        }

        // The player config bean is consulted second: mr 1 means true and 2 means false; any other
        // value continues to the device checks.
        if (playerConfigBeans != null) {
            switch (playerConfigBeans.mr) {
                case 1:
                    reconfigure = true;
                    return reconfigure;
                case 2:
                    reconfigure = false;
                    return reconfigure;
            }
        }
        if (Channel.isBOE_HUAPING()) {
            return true;
        }
        String name = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        // With no known decoder name there is nothing to match, so the player is always rebuilt.
        if (TextUtils.isEmpty(name)) {
            SinkLog.i(TAG, "isMirrorReconfigure name is empty");
            return true;
        }
        SinkLog.i(TAG, "isMirrorReconfigure  name : " + name + "  version: " + Build.VERSION.SDK_INT + "  model: " + model + "  m: " + Session.getInstance().getManufacturer());
        name = name.toLowerCase();
        // Together with the two nested conditions below, this guard returns true at once in three
        // cases. First, manufacturer "hisense" with a decoder that starts with CODEC_MTK, or with
        // CODEC_MSTAR on SDK 19 or lower. Second, a name equal to CODEC_AMLOGIC_AWESOME below SDK
        // 21. Third, a hisi decoder below SDK 24, or a "changhong" manufacturer on SDK 26. For
        // example, an mstar "hisense" device returns true on SDK 19, but on SDK 21 it passes and
        // later gets false.
        if (!name.startsWith(Constants.CODEC_MTK)
                && (!name.startsWith(Constants.CODEC_MSTAR) || Build.VERSION.SDK_INT > 19)
                || !"hisense".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if (!name.equalsIgnoreCase(Constants.CODEC_AMLOGIC_AWESOME) || Build.VERSION.SDK_INT >= 21) {
                if (!name.startsWith(Constants.CODEC_HISI)
                        || Build.VERSION.SDK_INT >= 24 && (!"changhong".equalsIgnoreCase(Session.getInstance().getManufacturer()) || Build.VERSION.SDK_INT != 26)) {
                    // A single realtek model on SDK 22 is rebuilt, before the realtek prefix in
                    // the decoder list below can return false.
                    if (name.startsWith(Constants.CODEC_REALTEK) && Build.VERSION.SDK_INT == 22 && model.equalsIgnoreCase("Konka Android TV 2852")) {
                        return true;
                    } else if (!name.startsWith(Constants.CODEC_AMLOGIC) || !"MiBOX3S".equalsIgnoreCase(model) && !"MIBOX3".equalsIgnoreCase(model) && !"MiTV4A".equalsIgnoreCase(model) && !"MiBOX4".equalsIgnoreCase(model) && !"MiBOX4C".equalsIgnoreCase(model) && !"AOSP on p331".equalsIgnoreCase(model) && !"MiTV4-ANSM0".equalsIgnoreCase(model) && !"ct2000".equalsIgnoreCase(model) && !"V31103".equalsIgnoreCase(model)) {
                        if ("tcl_m7642".equalsIgnoreCase(model)) {
                            SinkLog.i(TAG, "isMirrorReconfigure,tcl m7642 rotate device");
                            return true;
                        }
                        if ("17tv 55i2".equalsIgnoreCase(model)) {
                            return true;
                        }
                        if ("Q3051".equalsIgnoreCase(model)) {
                            reconfigure = false;
                            return reconfigure;
                        }

                        if ((isChangHongZlm97gi())) {
                            return true;
                        }

                        if (isCEOMaxHub()) {
                            return true;
                        }

                        if ("zx2100".equalsIgnoreCase(model) && "ZHAOXIN".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
                            return true;
                        }

                        // Mstar decoders on SDK 21 or later return false for "hisense" (exact,
                        // ignoring case), for manufacturers starting with "changhong", and for the
                        // MODE_MS848C_P8 client type. Older mstar devices and other mstar vendors
                        // fall through.
                        if (name.startsWith(Constants.CODEC_MSTAR) && "hisense".equalsIgnoreCase(Session.getInstance().getManufacturer()) && Build.VERSION.SDK_INT >= 21) {
                            reconfigure = false;
                            return reconfigure;
                        }

                        if (name.startsWith(Constants.CODEC_MSTAR) && !TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith("changhong") && Build.VERSION.SDK_INT >= 21) {
                            reconfigure = false;
                            return reconfigure;
                        }

                        String clientType = Session.getInstance().getClientType(context);
                        if (name.startsWith(Constants.CODEC_MSTAR) && !TextUtils.isEmpty(clientType) && TextUtils.equals(clientType, MODE_MS848C_P8)) {//TCL MS848C-P8
                            reconfigure = false;
                            return reconfigure;
                        }
                        // Any decoder with one of these prefixes keeps the current player. This
                        // runs after the model-specific true rules above, so those models are
                        // still rebuilt.
                        if (name.startsWith(Constants.CODEC_AMLOGIC)
                                || name.startsWith(Constants.CODEC_HANTRO)
                                || name.startsWith(Constants.CODEC_ACTION)
                                || name.startsWith(Constants.CODEC_QCOM)
                                || name.startsWith(Constants.CODEC_REALTEK)
                                || name.startsWith(Constants.CODEC_HISI)) {
                            reconfigure = false;
                            return reconfigure;
                        }

                    } else {
                        SinkLog.i(TAG, "isMirrorReconfigure,true");
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }

        // Reached when no rule matched, for example a CODEC_MTK decoder on a manufacturer other
        // than "hisense"; the initial value true is returned.
        return reconfigure;
    }

    public static boolean isMiBOX3Pro() {
        if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer()) && MODEL_MiBOX3_PRO.equalsIgnoreCase(Session.getInstance().getModel())) {
            SinkLog.i(TAG, "isMiBOX3Pro");
            return true;
        }
        return false;
    }

    /**
     * Override for isMirrorReconfigure: 0 means no override, 1 forces a rebuild and 2 forbids it.
     * It is written only by updateConfigResetPlayerByAPI.
     */
    private static int isConfigResetPlayerByAPI = 0;

    public static void updateConfigResetPlayerByAPI() {
        // The stored value is copied as is. Values other than 1 and 2 behave like 0 in
        // isMirrorReconfigure.
        int resetPlayerWhenMirror = Preference.getInstance().getInt("resetPlayerWhenMirror_int", 0);
        isConfigResetPlayerByAPI = resetPlayerWhenMirror;
    }


    public static void updateCHFeature() {
        // Only exactly 1 turns both flags and CHReportInfo logging on. Any other value, including
        // the default 0, turns them off. FEATURE_CH_PREEMPT set here gates changeCHPreemptModel,
        // so this should run before it.
        int feature_ch = Preference.getInstance().getInt("feature_ch", 0);
        if (feature_ch == 1) {
            ConfigControl.FEATURE_CH_LOG = true;
            ConfigControl.FEATURE_CH_PREEMPT = true;
            CHReportInfo.enableLog();
        } else {
            ConfigControl.FEATURE_CH_LOG = false;
            ConfigControl.FEATURE_CH_PREEMPT = false;
            CHReportInfo.disableLog();
        }

    }

    /**
     * 表示镜像时是否丢帧
     *
     * @return true:丢帧，默认丢帧
     */
    public static boolean isDropMirrorFrame(PlayerConfigBean.DataEntity playerConfigBeans) {
        // Frame dropping is the default. Bean md 1 or 2 decides first; an unknown decoder name
        // keeps dropping; only the three device rules below disable it.
        boolean isdrop = true;
        if (playerConfigBeans != null) {
            switch (playerConfigBeans.md) {
                case 1:
                    isdrop = true;
                    return isdrop;
                case 2:
                    isdrop = false;
                    return isdrop;
            }
        }
        String name = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        if (TextUtils.isEmpty(name)) {
            SinkLog.i(TAG, "isDropMirrorFrame name is empty");
            return isdrop;
        }

        // The model must match "HZ55U8AC" exactly, case included, unlike most model checks here.
        if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "HZ55U8AC".equals(model)
                && name.toLowerCase().startsWith(Constants.CODEC_HISI)) {
            return false;
        }

        if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer()) && name.toLowerCase().startsWith(Constants.CODEC_MTK)) {
            return false;
        }

        if ("Q3051".equalsIgnoreCase(model)) {
            return false;
        }

        return isdrop;
    }

    /**
     * 镜像首帧优化类型
     *
     * @return 0:不支持
     * 1:FIRST_FRAME_OPTIMIZE_IDR
     * 2:FIRST_FRAME_OPTIMIZE_IDR_EOS1
     * 3:FIRST_FRAME_OPTIMIZE_IDR_EOS2
     */
    public static int getFirstFrameOptimizeType(Context context, PlayerConfigBean.DataEntity playerConfigBeans) {
        // Rotate plan 2 returns 0 before the bean is read, so even a bean override cannot turn the
        // optimisation on under that plan.
        int type = 0;
        if (2 == Preference.getInstance().getRotatePlan()) {//旋转方案2时不做首帧优化
            return type;
        }
        if (playerConfigBeans != null) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType " + playerConfigBeans.mffo);
            // The bean's mffo is shifted by one against the returned type: 1 gives UNSUPPORT (0),
            // 2 gives IDR (1), 3 gives IDR_EOS1 (2) and 4 gives IDR_EOS2 (3). Zero or any other
            // value falls through to the SDK and device rules.
            switch (playerConfigBeans.mffo) {
                case 1:
                    type = FIRST_FRAME_OPTIMIZE_UNSUPPORT;
                    return type;
                case 2:
                    type = FIRST_FRAME_OPTIMIZE_IDR;
                    return type;
                case 3:
                    type = FIRST_FRAME_OPTIMIZE_IDR_EOS1;
                    return type;
                case 4:
                    type = FIRST_FRAME_OPTIMIZE_IDR_EOS2;
                    return type;

            }
        }

        if (Build.VERSION.SDK_INT < 19) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType under 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        String name = Session.getInstance().getAVCName();
        // The GK and AWESOME rules compare the whole decoder name ignoring case, not a prefix as
        // most decoder checks here do.
        if (Constants.CODEC_GK.equalsIgnoreCase(name)) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType CODEC_GK non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if (Constants.CODEC_AMLOGIC_AWESOME.equalsIgnoreCase(name) && Build.VERSION.SDK_INT == 19) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType CODEC_AMLOGIC_AWESOME 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        // The local model first holds the ro.hardware property for this check; it is then
        // reassigned to Session's model for the later rules.
        String model = FeatureProperty.getCacheProperty("ro.hardware");
        if ("rk30board".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 19) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType rk30board 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }


        if (isLeBoDongleAM()) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType,lebo dongle am,FIRST_FRAME_OPTIMIZE_IDR");
            return FIRST_FRAME_OPTIMIZE_IDR;
        }

        model = Session.getInstance().getModel();
        if ("AOSP on p34a5".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType, AOSP on p34a5,FIRST_FRAME_OPTIMIZE_UNSUPPORT");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if ("MiBOX3S".equals(model) && MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer()) && android.os.Build.VERSION.SDK_INT == 23) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType MiBOX3S 23 FIRST_FRAME_OPTIMIZE_IDR_EOS1");
            return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
        }

        if ("MBOX".equalsIgnoreCase(model) && Constants.CODEC_ALLWINNER.equalsIgnoreCase(name) && android.os.Build.VERSION.SDK_INT == 28) {
            SinkLog.i(TAG, "T9SMINI(MBOX) CODEC_AMLOGIC_AWESOME 28 no support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if (Constants.CODEC_ALLWINNER.equalsIgnoreCase(name) && MANUFACTURER_SKYWORTHRT.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType CODEC_ALLWINNER non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if (MODEL_Q3051.equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType MODEL_Q3051 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }


        if ("Hi3751V620".equals(FeatureProperty.getCacheProperty("ro.build.TPV.SCALER")) &&
                "ANDROID7.0".equals(FeatureProperty.getCacheProperty("ro.build.TPV.OS"))) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType Hi3751V620 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if (isChangHong638()) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType chanhong 638 FIRST_FRAME_OPTIMIZE_IDR");
            return FIRST_FRAME_OPTIMIZE_IDR;
        }
        // A null context skips this rule, so such calls fall through to IDR_EOS2 even on that
        // hardware.
        if (context != null && isTCLMT9652Device(context)) {
            SinkLog.i(TAG, "getFirstFrameOptimizeType,tcl MT9652 device");
            return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
        }

        // Devices that pass every exclusion get the strongest mode, IDR_EOS2 (3).
        return FIRST_FRAME_OPTIMIZE_IDR_EOS2;
    }

    private static final int FIRST_FRAME_OPTIMIZE_UNSUPPORT = 0;
    private static final int FIRST_FRAME_OPTIMIZE_IDR = 1;
    private static final int FIRST_FRAME_OPTIMIZE_IDR_EOS1 = 2;
    private static final int FIRST_FRAME_OPTIMIZE_IDR_EOS2 = 3;

    /**
     * 表示是否开启刷新MediaCodec缓冲区
     *
     * @return true:开启，Android 4.4及以上默认不开启
     */
    public static boolean isFlushMediaCodecCache(PlayerConfigBean.DataEntity playerConfigBeans) {
        // Bean mfc 1 or 2 decides first. Otherwise flushing is on only below KitKat: SDK 18 gives
        // true, and SDK 19 or later gives false.
        if (playerConfigBeans != null) {
            switch (playerConfigBeans.mfc) {
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        return Build.VERSION.SDK_INT < 19;
    }


    /**
     * 表示pts的单位
     *
     * @return 0 ： 微秒
     * 1 ： 毫秒
     */
    public static int getPTSUnit(OutParameters outParameters, PlayerConfigBean.DataEntity playerConfigBeans) {
        if (outParameters != null && outParameters.protocol == Bridge.PROTOCOL_NET_YIM && outParameters.mimeType == OutParameters.MIMETYPE_VIDEO) {
        }

        // Bean mpu 1 selects milliseconds (PTS_UNIT_MS = 1) and 2 selects microseconds
        // (PTS_UNIT_US = 0), so the bean codes do not equal the returned values.
        if (playerConfigBeans != null) {
            switch (playerConfigBeans.mpu) {
                case 1:
                    return PTS_UNIT_MS;
                case 2:
                    return PTS_UNIT_US;
            }
        }
        String decoder = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        // Microseconds are the fallback for an unknown decoder and for every device that no
        // allwinner rule matches.
        if (TextUtils.isEmpty(decoder)) {
            return PTS_UNIT_US;
        }
        // This model comparison is case-sensitive and runs before the allwinner rules, so that
        // model stays in microseconds whatever its decoder.
        if (MODEL_Q3051.equals(model)) {
            return PTS_UNIT_US;
        }
        // Allwinner decoders use milliseconds on the two listed models of MANUFACTURER_HISENSE at
        // any SDK, and on every other device below SDK 24. For example, another allwinner device
        // gives milliseconds on SDK 23 and microseconds on SDK 24.
        if (decoder.toLowerCase().startsWith(Constants.CODEC_ALLWINNER)
                && ("PX600".equals(model) || "PX510".equals(model))
                && MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return PTS_UNIT_MS;
        }
        if (decoder.toLowerCase().startsWith(Constants.CODEC_ALLWINNER) && Build.VERSION.SDK_INT < 24) {
            return PTS_UNIT_MS;
        }

        return PTS_UNIT_US;
    }

    private static final int PTS_UNIT_US = 0;
    private static final int PTS_UNIT_MS = 1;


    /**
     * 是否开启服务保护
     */
    public static boolean protectedEnable(Context context) {
        // Reads the system setting "airplay_service_protected" with default 0; only exactly 1
        // enables protection.
        int value = Settings.System.getInt(context.getContentResolver(), "airplay_service_protected", 0);
        if (value == 1) {
            SinkLog.i(TAG, "protectedEnable");
            return true;
        }
        return false;
    }

    /**
     * Return codes of isPpsspsAsFrame; the bean's codes 1, 2 and 3 map to 0, 1 and 2.
     */
    private static final int PPS_SPS_NOT_AS_FRAME = 0;
    private static final int PPS_SPS_AS_FRAME = 1;
    private static final int PPS_SPS_USE_TWICE = 2;

    /**
     * @return return PPS_SPS_NOT_AS_FRAME,do not sps/pps as frame
     * return PPS_SPS_AS_FRAME,use sps/pps as frame
     * return PPS_SPS_USE_TWICE,use sps or pps twice
     */
    public static int isPpsspsAsFrame(OutParameters outParameters, PlayerConfigBean.DataEntity playerConfigBeans) {
        String model = Session.getInstance().getModel();

        if (playerConfigBeans != null) {
            int type = 0;
            // outParameters must be non-null, because it is dereferenced here and again in the
            // mirror rule below. playerChoice picks the bean field: 2 reads ps, 3 reads ms, and
            // any other choice leaves type at 0, so the bean has no effect.
            switch (outParameters.playerChoice) {
                case 2:
                    type = playerConfigBeans.ps;
                    break;
                case 3:
                    type = playerConfigBeans.ms;
                    break;
                default:
                    break;
            }
            switch (type) {
                case 1:
                    return PPS_SPS_NOT_AS_FRAME;
                case 2:
                    return PPS_SPS_AS_FRAME;
                case 3:
                    return PPS_SPS_USE_TWICE;
            }
        }

        // The chip comes from ro.product.device; MTK5507 and MTK5508 (ignoring case) send SPS/PPS
        // twice whatever the cast type.
        String chipModel = FeatureProperty.getConstProperty("ro.product.device");
        if ("MTK5507".equalsIgnoreCase(chipModel) || "MTK5508".equalsIgnoreCase(chipModel)) {
            return PPS_SPS_USE_TWICE;
        }

        if (isCEOMaxHub()) {
            return PPS_SPS_USE_TWICE;
        }
        // Only a mirror cast over PROTOCOL_LELINK on this model feeds SPS/PPS as a frame; the same
        // model in other modes falls to NOT_AS_FRAME.
        if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR && "MagicBox1s_Plus".equalsIgnoreCase(model)
        && outParameters.protocol == Bridge.PROTOCOL_LELINK) {
            return PPS_SPS_AS_FRAME;
        }
        return PPS_SPS_NOT_AS_FRAME;
    }

    public static boolean isOPPOTV() {
        return MANUFACTURER_OPPO.equalsIgnoreCase(Session.getInstance().getManufacturer());
    }

    @SuppressLint("InvalidWakeLockTag")
    public static void tryWakeUpDeviceOnOppoTV() {
        // Both wake steps run in separate try blocks, so a failure in the screensaver step still
        // lets the power step run. The calling thread can block for up to about 3 seconds of
        // sleeps in total.
        if (isOPPOTV()) {
            try {
                // ServiceManager and IDreamManager are hidden platform classes, so the "dreams"
                // binder and its proxy are reached through reflection; any missing method or
                // failed call ends in the catch below.
                Class<?> clz = Class.forName("android.os.ServiceManager");
                Method checkServiceMethod = clz.getMethod("checkService",
                        String.class);
                checkServiceMethod.setAccessible(true);
                IBinder iBinder = (IBinder) checkServiceMethod.invoke(null, "dreams");
                //通过反射获取IDreamManager
                Class<?> clzIDM = Class.forName("android.service.dreams.IDreamManager$Stub");
                Method asInterface = clzIDM.getDeclaredMethod("asInterface", IBinder.class);
                Object dreamManager = asInterface.invoke(null, iBinder);
                if (dreamManager != null) {
                    //判断是否处于屏保
                    Method isDreamingMethod = dreamManager.getClass().getDeclaredMethod("isDreaming");
                    boolean isScrOpen = (boolean) isDreamingMethod.invoke(dreamManager);
                    if (isScrOpen) {
                        SinkLog.i(TAG, "tryWakeUpDevice isDreaming");
                        Method awakenMethod = dreamManager.getClass().getDeclaredMethod("awaken");
                        awakenMethod.invoke(dreamManager);
                        SinkLog.i(TAG, "tryWakeUpDevice awakenMethod");

                        Method getDreamComponentsMethod = dreamManager.getClass().getDeclaredMethod("getDreamComponents");
                        ComponentName[] dreamComponents = (ComponentName[]) getDreamComponentsMethod.invoke(dreamManager);
                        // After awaken, this polls whether any configured dream service still
                        // runs, sleeping 50 ms per round for at most 40 rounds, which is about
                        // 2000 ms before giving up.
                        int maxLoops = 0;
                        boolean dreamRunning = isDreamServiceRunning(dreamComponents);
                        //等待最长2s
                        while (dreamRunning && maxLoops < 40) {
                            maxLoops++;
                            dreamRunning = isDreamServiceRunning(dreamComponents);
                            Thread.sleep(50);
                        }
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "tryWakeUpDevice:" + e);
            }
            try {
                // isInteractive exists from API 20, so older SDKs skip the power step entirely.
                if (android.os.Build.VERSION.SDK_INT >= 20) {
                    PowerManager pm = (PowerManager) Session.getInstance().mContext.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock mWakeLock = null;
                    boolean isScreenOn = pm.isInteractive();
                    if (!isScreenOn) {
                        // The lock is taken only when the screen is off; ACQUIRE_CAUSES_WAKEUP
                        // turns the screen on, and the 500 ms timeout limits how long the lock is
                        // held.
                        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Feature");
                        mWakeLock.acquire(500);

                        // Polls isInteractive every 100 ms for at most 10 rounds, about one
                        // second, then releases the lock that was taken above.
                        int num = 0;
                        while (!isScreenOn && num < 10) {
                            num++;
                            Thread.sleep(100);
                            isScreenOn = pm.isInteractive();
                        }
                    }
                    if (mWakeLock != null) {
                        mWakeLock.release();
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "tryWakeUpDevice PowerManager :" + e);
            }
        }
    }

    private static boolean isDreamServiceRunning(ComponentName[] componentNames) {
        // Null or empty component arrays return false before any system service is queried.
        if (componentNames == null || componentNames.length <= 0)
            return false;

        ActivityManager manager = (ActivityManager) Session.getInstance().mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match needs both the package name
        // and the class name to equal one of the components.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0)
            return false;

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            for (ComponentName sn : componentNames) {
                if (sn.getPackageName().equals(serviceInfo.service.getPackageName()) && sn.getClassName().equals(serviceInfo.service.getClassName())) {
                    SinkLog.i(TAG, "dream service is running");
                    return true;
                }
            }
        }
        return false;
    }

    public static int getVolumeType(Context context, PlayerConfigBean.DataEntity playerConfigBeans) {
        // Priority: a non-zero stored "prefer_volume_type" is returned as is, without a range
        // check; then the bean's vt, but only when it is 1, 2 or 3; then the device rules; and
        // VOLUME_ALL when none match.
        int volumeType = Preference.getInstance().getInt("prefer_volume_type", 0);

        if (volumeType != 0) {//接口设置优先
            SinkLog.i(TAG, "getVolumeType api set VolumeType:" + volumeType);
            return volumeType;
        }

        if (playerConfigBeans != null) {
            switch (playerConfigBeans.vt) {
                case VOLUME_MUSIC:
                case VOLUME_SYSTEM:
                case VOLUME_ALL:
                    return volumeType = playerConfigBeans.vt;//只支持1/2/3
            }
        }

        if (Channel.isBOE_HUAPING()) {
            return VOLUME_MUSIC;
        }

        if (isLeBoDongleAM()) {
            return VOLUME_MUSIC;
        }

        String model = Session.getInstance().getModel();
        SinkLog.i(TAG, "getVolumeType  model:" + model + " mf:" + Session.getInstance().getManufacturer());

        // Because this runs before the MANUFACTURER_XIAOMI prefix rule, a matching model gets
        // VOLUME_ALL even if its manufacturer would otherwise give VOLUME_MUSIC.
        if (MODEL_MiTV4X.equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "getVolumeType, MiTV4X device");
            return VOLUME_ALL;
        }

        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_XIAOMI)) {
            return VOLUME_MUSIC;
        }

        if (isTCLDevice(context)) {
            return VOLUME_MUSIC;
        }

        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_CHANGHONG)) {
            return VOLUME_MUSIC;
        }

        if (isLETV()) {
            return VOLUME_MUSIC;
        }

        if (MANUFACTURER_TMALL.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return VOLUME_MUSIC;
        }

        if ("Q201".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_SKYWORTH) &&
                ("Q2001".equalsIgnoreCase(model) || "MA001".equalsIgnoreCase(model) || "Q0101".equalsIgnoreCase(model))) {
            return VOLUME_MUSIC;
        }

        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_AW) && "INPHIC_I9H".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }


        if ("MiBOX3S".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        if ("we30c".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        if ("LC-xxBEL7H".equalsIgnoreCase(model) || "65OLED873_96".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        if (model.contains(MODEL_BAOFENG_TV)) {
            return VOLUME_MUSIC;
        }

        if ("MiTV3S-43".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        if (MODEL_EI65S2A.equalsIgnoreCase(model) || MODEL_L65EA_BOP111A_S.equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        if ("Sony".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return VOLUME_MUSIC;
        }


        // These contains checks use the raw manufacturer without lowercasing, so they are
        // case-sensitive.
        if (Session.getInstance().getManufacturer().contains(MANUFACTURER_HAIER) || Session.getInstance().getManufacturer().contains(MANUFACTURER_HAIER_962)) {
            return VOLUME_MUSIC;
        }

        // The second test reads Build.BRAND instead of Session, so it also matches devices whose
        // Session model differs.
        if (MODE_XGIMI_TV.toLowerCase().equalsIgnoreCase(model) || "Xgimi".toLowerCase().equalsIgnoreCase(Build.BRAND)) {
            return VOLUME_MUSIC;
        }

        if (MODEL_KONKA_V811.toLowerCase().equalsIgnoreCase(model) || MODEL_KONKA_551.toLowerCase().equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        if (MANUFACTURER_TELECHIPS.equals(Session.getInstance().getManufacturer())) {
            return VOLUME_MUSIC;
        }

        if ("KONKA Android TV V810".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        // The product check reads the ro.build.product property, not Build.PRODUCT.
        String buildProduct = FeatureProperty.getConstProperty("ro.build.product");
        if (PRODUCT_CVTE_R34A5.equalsIgnoreCase(buildProduct)) {
            SinkLog.i(TAG, "cetv r34a5 voulume use volume_music");
            return VOLUME_MUSIC;
        }

        if (isHisiDongle()) {
            return VOLUME_MUSIC;
        }

        // Requires a hisi decoder prefix together with a manufacturer containing
        // MANUFACTURER_HUAWEI; other hisi devices keep going.
        if (Session.getInstance().getAVCName().toLowerCase().startsWith(Constants.CODEC_HISI) && Session.getInstance().getManufacturer() != null && Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_HUAWEI)) {
            return VOLUME_MUSIC;
        }

        if (Session.getInstance().getManufacturer() != null && Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_PPTV)) {
            return VOLUME_MUSIC;
        }

        if (isChengZi()) {
            return VOLUME_MUSIC;
        }

        if (Session.getInstance().getManufacturer() != null && Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_FENGMI)) {
            return VOLUME_MUSIC;
        }

        // The only rule here that returns VOLUME_SYSTEM; every other match returns VOLUME_MUSIC
        // except the VOLUME_ALL rule for MiTV4X.
        if (isSharpSUFOC5A()) {
            return VOLUME_SYSTEM;
        }

        if (isOPPOTV()) {
            return VOLUME_MUSIC;
        }

        return VOLUME_ALL;
    }

    /**
     * Volume type codes shared by the preference, the bean and the return value; 0 in
     * "prefer_volume_type" means no preference is set.
     */
    public static final int VOLUME_MUSIC = 1;
    public static final int VOLUME_SYSTEM = 2;
    public static final int VOLUME_ALL = 3;

    /**
     * 表示是否使用当前View的宽高
     */
    public static boolean isUseViewSize() {
        String model = Session.getInstance().getModel();
        // Needs both a manufacturer containing MANUFACTURER_QUALCOMM after lowercasing and a model
        // exactly equal to MODEL_TIANJI, case included.
        if (Session.getInstance().getManufacturer() != null && Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_QUALCOMM) && model != null && model.equals(MODEL_TIANJI)) {
            return true;
        }
        return false;
    }


    public static boolean isMiTV4ANSM0Device() {
        String model = Session.getInstance().getModel();
        if (MODEL_MiTV4_ANSM0.equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isMiTV4ANSM0Device");
            return true;
        }
        return false;
    }

    /**
     * 是否为夏普SUFOC5A机型
     */
    public static boolean isSharpSUFOC5A() {
        String model = Session.getInstance().getModel();
        return isSharpDevice() && model.equalsIgnoreCase(MODEL_SUFOC5A);
    }

    public static boolean isSharp65SUMTCCA_B() {
        String model = Session.getInstance().getModel();
        return isSharpDevice() && model.equalsIgnoreCase(MODEL_65SUMTCCA_B);
    }

    /**
     * 是否为公有型版本
     *
     * @return true|false
     */
    public static boolean isSdkFree() {
        // True only for PRODUCT_PUBLIC (0) from BuildConfigSupport; showAgreement depends on it.
        int featureProduct = BuildConfigSupport.getFeatureProduct();
        if (featureProduct == Feature.PRODUCT_PUBLIC) {
            return true;
        }
        return false;
    }

    public static final int CONFERENCE_GENERAL = 1;
    public static final int CONFERENCE_BAIDU = 2;

    /**
     * 获取会议类型，非会议型返回0
     */
    public static int getConferenceType() {
        // Only PRODUCT_CONFERENCE_GENERAL (2) and PRODUCT_CONFERENCE_BAIDU (3) map to a conference
        // type. Every other product, including PRODUCT_CONFERENCE (7), gives 0, which makes
        // setGovernor return without acting.
        int conferenceType = 0;
        int featureProduct = BuildConfigSupport.getFeatureProduct();
        if (featureProduct == Feature.PRODUCT_CONFERENCE_GENERAL) {
            conferenceType = CONFERENCE_GENERAL;
        } else if (featureProduct == Feature.PRODUCT_CONFERENCE_BAIDU) {
            conferenceType = CONFERENCE_BAIDU;
        }
        return conferenceType;
    }

    /**
     * 是否支持反向控制
     */
    public static boolean isReverseControlEnable() {
        // Reverse control is on for every product tier except PRODUCT_BASIC and PRODUCT_HOTEL.
        int featureProduct = BuildConfigSupport.getFeatureProduct();
        boolean result = true;
        if (featureProduct == PRODUCT_BASIC || featureProduct == PRODUCT_HOTEL) {
            result = false;
        }
        SinkLog.i(TAG, "isReverseControlEnable :" + result);
        return result;
    }

    /**
     * 是否支持播放列表
     */
    public static boolean isPlayListEnable() {
        // Only PRODUCT_BASIC disables the play list; getFeatureNetCast writes this result into its
        // sixth character.
        int featureProduct = BuildConfigSupport.getFeatureProduct();
        boolean result = true;
        if (featureProduct == PRODUCT_BASIC) {
            result = false;
        }
        SinkLog.i(TAG, "isPlayListEnable :" + result);
        return result;
    }

    /**
     * 是否支持被抢占限制
     */
    public static boolean isPreemptRestrictedEnable() {
        int featureProduct = BuildConfigSupport.getFeatureProduct();
        boolean result = true;
        if (featureProduct == PRODUCT_BASIC) {
            result = false;
        }
        return result;
    }

    /**
     * Product tiers compared with BuildConfigSupport.getFeatureProduct() by the tier checks above.
     */
    public static final int PRODUCT_PUBLIC = 0;//公有型
    public static final int PRODUCT_BUSINESS = 1;//商用型
    public static final int PRODUCT_CONFERENCE_GENERAL = 2;//会议型
    public static final int PRODUCT_CONFERENCE_BAIDU = 3;//百度会议型
    public static final int PRODUCT_BASIC = 4;//基础版
    public static final int PRODUCT_ADVANCED = 5;//高级版
    public static final int PRODUCT_HOTEL = 6;//酒店型
    public static final int PRODUCT_CONFERENCE = 7;//会议型

    /**
     * 判断是否需要显示隐私协议
     */
    public static boolean showAgreement() {
        // Both preferences default to false, so nothing is shown until "open_service_agree" is
        // stored as true; storing "agreed_service" as true hides it again.
        boolean isOpenServiceAgree = Preference.getInstance().getBoolean("open_service_agree", false);
        boolean isAgreedService = Preference.getInstance().getBoolean("agreed_service", false);
        //打开了服务条款但尚未同意时显示
        if (!ConfigControl.IS_LEBO_APP && isOpenServiceAgree && !isAgreedService && isSdkFree() && !Utils.isDemoAppDebug()) {
            return true;
        }
        return false;
    }

    public static boolean isSupportProxy(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("rtsp://") || url.startsWith("rtmp://") || url.contains(".m3u8")) {
            return false;
        }
        return true;
    }

    /**
     * BLE蓝牙Advertiser权限
     */
    public static boolean checkPublishBlePermission(Context context) {
        // checkCallingOrSelfPermission also checks the calling process during a binder call;
        // publishing needs both BLUETOOTH and BLUETOOTH_ADMIN.
        boolean publish = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        boolean adminPublish = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
        return publish && adminPublish;

    }

    /**
     * BLE蓝牙Browser权限
     */
    public static boolean checkBrowserBlePermission(Context context) {
        // Browsing adds ACCESS_COARSE_LOCATION to the two Bluetooth permissions the publish check
        // requires.
        boolean publish = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        boolean adminPublish = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return publish && adminPublish && coarseLocation;
    }

    public static int isPublishBlueToothEnable(Context context) {
        boolean canPublish = false;
        // The device capability is evaluated first, so the "publish_bluetooth" preference is read
        // only when advertising is possible; the result is returned as 1 or 0.
        canPublish = isDevicePublishBlueToothEnable(context) && Preference.getInstance().getBoolean("publish_bluetooth", false);
        return canPublish == true ? 1 : 0;
    }

    public static int isBrowserBlueToothEnable(Context context) {
        // Below Lollipop this always returns 0; otherwise it needs the three browse permissions
        // and the "browse_bluetooth" preference set to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean permissionEnable = checkBrowserBlePermission(context);
            boolean canBrowse = permissionEnable && Preference.getInstance().getBoolean("browse_bluetooth", false);
            return canBrowse == true ? 1 : 0;
        }
        return 0;
    }

    public static boolean isDevicePublishBlueToothEnable(Context context) {
        // True only on Lollipop or later, with both permissions, a non-null manager and adapter,
        // and isMultipleAdvertisementSupported; any exception leaves the result false.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean checkBlePermission = checkPublishBlePermission(context);
            if (checkBlePermission) {
                try {
                    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (bluetoothManager != null) {
                        BluetoothAdapter adapter = bluetoothManager.getAdapter();
                        if (adapter != null) {
                            result = adapter.isMultipleAdvertisementSupported();
                        }
                    }
                } catch (Exception e) {

                }
            }

        }
        return result;
    }

    public static boolean isSetCoordinate() {
        String model = Session.getInstance().getModel();
        if (MODEL_IDEATV_K82.equalsIgnoreCase(model)) {
            return false;
        }
        return true;
    }

    public static boolean isClickInTouchScreen() {
        if (MANUFACTURER_BMW.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        return false;
    }

    public static String getFeatureNetCast() {
        // Builds an eight-character flag string in which only the sixth character varies:
        // "11100110" normally and "11100010" for PRODUCT_BASIC.
        StringBuilder featureNetCast = new StringBuilder();
        // 第6位为播放列表开关,0:关闭，1：开启
        featureNetCast.append("111");
        featureNetCast.append("00");
        featureNetCast.append(Feature.isPlayListEnable() ? "1" : "0");
        featureNetCast.append("1");
        featureNetCast.append("0");
        return featureNetCast.toString();
    }

    public static boolean isUseLowerPix(Context context) {
        // Rules are tried in order: client type MODE_MS918_H8800S_UDM, then isGIMICC, then
        // isXKSAST, then a case-sensitive model match with MANUFACTURER_CHUANGWEI_I71S.
        boolean result = false;
        String clientType = Session.getInstance().getClientType(context);
        if (TextUtils.equals(clientType, MODE_MS918_H8800S_UDM)) {//TCl MS918-H8800S
            result = true;
            SinkLog.i(TAG, "isUserLowerPix tcl " + clientType);

        } else if (Feature.isGIMICC()) {
            result = true;
        } else if (Feature.isXKSAST()) {
            result = true;
        } else if (Session.getInstance().getModel().equals(MANUFACTURER_CHUANGWEI_I71S)) {
            result = true;
            SinkLog.i(TAG, "assembleInParameters i71S use 1280*720");
        }
        return result;
    }

    public static int getMaxFps() {
        // isGIMICC and isLeBoDongle are checked first, so a device matching both groups gets 60;
        // the 30 group follows, and 0 is returned when nothing matches.
        int result = 0;
        if (Feature.isGIMICC() || Feature.isLeBoDongle()) {
            result = 60;
        } else if (Feature.isCEOMaxHub() || Session.getInstance().getModel().equalsIgnoreCase(MODEL_SKYWORTH_HI3751)) {
            result = 30;
        }
        return result;
    }


    public static void setMstarRenderModel(int renderModel) {
        // Only isGIMICC devices write the "mstar.render.planar" property. Both Exception and
        // Throwable are caught, so a failure is logged and never reaches the caller.
        if (isGIMICC()) {
            SinkLog.i(TAG, "setMstarRenderModel " + renderModel);
            try {
                DeviceUtils.setProperty("mstar.render.planar", renderModel);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } catch (Throwable throwable) {
                SinkLog.w(TAG, throwable);
            }
        }
    }

    public static boolean isHisenseSceenSaveDreaming(Context context) {

        if (isHisense()) {
            try {
                // Reads the system setting "dream_state" with default -1; only 1 counts as
                // dreaming.
                int dreamState = Settings.System.getInt(context.getContentResolver(), "dream_state", -1);
                SinkLog.i(TAG, "isHisenseSceenSaveDreaming value: " + dreamState);
                if (dreamState == 1) {
                    return true;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return false;
    }

    public static boolean isHisenseRotate() {
        if (isHisense()) {
            // Needs isHisense() and the property ro.his.rotation_support exactly "1".
            String his_rotate_support = FeatureProperty.getConstProperty("ro.his.rotation_support");
            if (!TextUtils.isEmpty(his_rotate_support) && his_rotate_support.equals("1"))
                return true;
        }
        return false;
    }

    public static boolean isTweenAnimation() {
        // Matches only the manufacturer string, unlike isHisense(), which also accepts the
        // brand/property and preference routes.
        return MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer());
    }

    /**
     * 表示系统播放器是否循环播放
     *
     * @return 默认 true
     */
    public static boolean isSystemPlayerLooping(PlayerConfigBean.DataEntity playerConfigBeans) {
        // Bean spl 1 or 2 decides first; otherwise the three listed models disable looping and
        // every other model loops.
        if (playerConfigBeans != null) {
            switch (playerConfigBeans.spl) {
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }

        String model = Session.getInstance().getModel();
        if ("M330".equalsIgnoreCase(model)) {
            return false;
        } else if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
            return false;
        } else if ("BRAVIA 4K GB ATV3".equalsIgnoreCase(model)) {
            return false;
        }
        SinkLog.i(TAG, "isSystemPlayerLooping model:" + model);
        return true;
    }

    public static boolean isLETVX60Device() {
        String model = Session.getInstance().getModel();
        if (MODEL_LETVX60.equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "LeTVX60 device");
            return true;
        }
        return false;
    }

    public static boolean isTCLAppID() {
        if ("YOUR_TCL_APP_ID".equalsIgnoreCase(Session.getInstance().mAppId)) {
            SinkLog.i(TAG, "isTCLAppID,is tcl appID");
            return true;
        }
        return false;
    }

    public static boolean isTCLDevice(Context context) {
        // Four routes in order: manufacturer containing MANUFACTURER_TCL, or a model containing
        // "ffalcon" when a manufacturer is set; a model containing either string; one exact model;
        // and finally any non-empty client type from Session. Because of that last route, a device
        // reporting any client type at all counts as matched.
        boolean result = false;
        String model = Session.getInstance().getModel();
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && (Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_TCL) || model.toLowerCase().contains("ffalcon"))) {
            result = true;
        } else if (!TextUtils.isEmpty(model) && (model.toLowerCase().contains(MANUFACTURER_TCL) || model.toLowerCase().contains("ffalcon"))) {
            result = true;
        } else if ("UO-CN-T920-T1".equalsIgnoreCase(model)) {
            result = true;
        } else {
            String clientType = Session.getInstance().getClientType(context);
            if (!TextUtils.isEmpty(clientType)) {
                result = true;
                SinkLog.i(TAG, "isTCLDevice clientType:" + clientType);
            }
        }

        return result;
    }

    /**
     * Needs isChangHong() and a ro.build.firmwaretag that starts with "zlm75his" after
     * lowercasing; a missing tag gives false.
     */
    public static boolean isCHMTK5510Machine() {
        if (isChangHong()) {
            String firmware = FeatureProperty.getCacheProperty("ro.build.firmwaretag");
            if (firmware != null && firmware.toLowerCase().startsWith("zlm75his")) {
                SinkLog.i(TAG, "changhong mtk5510");
                return true;
            }
        }

        return false;
    }

    /**
     * Same structure as isCHMTK5510Machine, with the firmware tag prefix "zlh74gi".
     */
    public static boolean is551Machine() {
        if (isChangHong()) {
            String firmware = FeatureProperty.getCacheProperty("ro.build.firmwaretag");
            if (firmware != null && firmware.toLowerCase().startsWith("zlh74gi")) {
                SinkLog.i(TAG, "changhong hisi551");
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only the firmware tag prefix "zls73gih"; the manufacturer and SDK conditions are
     * added by isChangHongMstar648Machine.
     */
    private static boolean isMstar648Machine() {
        String firmware = FeatureProperty.getCacheProperty("ro.build.firmwaretag");
        if (firmware != null && firmware.toLowerCase().startsWith("zls73gih")) {
            return true;
        }

        return false;
    }

    /**
     * True only for a manufacturer starting with MANUFACTURER_CHANGHONG, below SDK 21, with the
     * matching firmware tag; getMirrorLowlatencyType uses it to force ON.
     */
    public static boolean isChangHongMstar648Machine() {
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer())) {
            if (Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_CHANGHONG)
                    && Build.VERSION.SDK_INT < 21 && isMstar648Machine()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads ro.product.series; getMirrorLowlatencyType uses this for "hisense" devices to turn low
     * latency off.
     */
    public static boolean isMTK9652emec() {
        String productSeries = FeatureProperty.getConstProperty("ro.product.series");
        return "MTK9652".equalsIgnoreCase(productSeries);
    }

    public static boolean isTmallMagicBoxT17() {
        return !TextUtils.isEmpty(Session.getInstance().getManufacturer()) && MANUFACTURER_TMALL.equalsIgnoreCase(Session.getInstance().getManufacturer()) &&
                MODEL_TMALL_MAGICBOX_T17.equalsIgnoreCase(Session.getInstance().getModel());
    }

    public static boolean isChangHong628() {
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer())) {
            if (Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_CHANGHONG)) {
                String firmware = FeatureProperty.getCacheProperty("ro.build.firmwaretag");
                if (firmware != null && firmware.toLowerCase().startsWith("zls59gi")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isChangHongZlm97gi() {
        if (isChangHong()) {
            String name = FeatureProperty.getCacheProperty("ro.build.firmwaretag");
            if (name != null && name.toLowerCase().startsWith("zlm97gi")) {
                SinkLog.i(TAG, "changhong zlm97gi");
                return true;
            }
        }
        return false;
    }

    public static boolean isLETV() {
        if (MANUFACTURER_LETV.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            SinkLog.i(TAG, "isLETV true");
            return true;
        }
        return false;
    }

    public static boolean isMusicPlayDelay(Context context) {
        if (isChangHong()) {
            try {
                String mCurActivityName = DeviceUtils.getActivePackageName(context);
                if (mCurActivityName != null) {
                    if (mCurActivityName.contains("com.changhong.mmp.imageplayer") ||//图片浏览
                            mCurActivityName.contains("com.changhong.tvos.dtv") ||//dtv直播
                            mCurActivityName.contains("com.changhong.tvap.atv.activity") ||//atv直播
                            mCurActivityName.contains("com.changhong.mmp.fileexplorer")) {//文件浏览
                        SinkLog.i(TAG, "isMusicPlayDelay delay:" + mCurActivityName);
                        return true;
                    }
                }

            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return false;
    }

    public static boolean isChangHong() {
        return !TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_CHANGHONG);
    }

    /**
     * Unlike the other firmware checks, there is no manufacturer test here, so any device whose
     * tag starts with "zls58gi" matches; it forces low latency ON and the IDR first-frame mode.
     */
    public static boolean isChangHong638() {
        String firmwaretag = FeatureProperty.getCacheProperty("ro.build.firmwaretag");
        if (firmwaretag != null && firmwaretag.toLowerCase().startsWith("zls58gi")) {
            SinkLog.i(TAG, "isChangHong638");
            return true;
        }
        return false;
    }

    public static void changeCHPreemptModel(Context context) {
        // Acts only when updateCHFeature has enabled FEATURE_CH_PREEMPT. getInt without a default
        // throws when the setting is missing, which the catch swallows, leaving both preemption
        // preferences unchanged. A value of 1 stores mode 2 in both, 0 stores 0, and any other
        // value changes nothing.
        if (ConfigControl.FEATURE_CH_PREEMPT) {
            try {
                int value = Settings.System.getInt(context.getContentResolver(), "persist.push_authorization");
                if (value == 1) {
                    SinkLog.i(TAG, "changeCHPreemptModel open");
                    Preference.getInstance().putInt("preemptMode_cloud", 2);
                    Preference.getInstance().putInt("preemptMode_local", 2);
                } else if (value == 0) {
                    SinkLog.i(TAG, "changeCHPreemptModel close");
                    Preference.getInstance().putInt("preemptMode_cloud", 0);
                    Preference.getInstance().putInt("preemptMode_local", 0);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public static int getHisenseLockSwitch() {
        SinkLog.i(TAG, "getHisenseLockSwitch");
        // Delegates to the lock-switch callback registered on Session and returns 0 when none is
        // registered.
        if (Session.getInstance().mLockSwitchCallback != null) {
            return Session.getInstance().mLockSwitchCallback.onLockSwitch();
        }
        return 0;
    }

    public static boolean isHisense() {
        // Operator precedence groups this as three alternatives: the manufacturer equals
        // MANUFACTURER_HISENSE; or the given Build.BRAND together with a non-empty
        // ro.product.vidaa.version; or the stored "is_hisense_system" equals 1.
        return MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
                || "Panasonic".equals(Build.BRAND) && !TextUtils.isEmpty(FeatureProperty.getConstProperty("ro.product.vidaa.version"))
                || Preference.getInstance().getInt("is_hisense_system", 0) == 1;
    }

    public static void setHisenseSource(boolean status) {
        SinkLog.i(TAG, "setHisense status:" + status);
        // The flag ends up equal to status either way; this only changes
        // FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE, which was first set from isHisense() at class
        // load.
        if (FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE != status) {
            FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE = status;
        }
    }

    public static String getForbiddenDes(int forbiddenCode) {
        String des = "";
        // Text comes from Resource string keys; FORBIDDEN_CAST_ALLOW, FORBIDDEN_CAST_NOT_READY and
        // unknown codes fall through to "".
        switch (forbiddenCode) {
            case FORBIDDEN_HISENSE_SCAN:
                des = Resource.getString("hisense_forbidden_toast");
                break;
            case FORBIDDEN_HISENSE_PHONE:
                des = Resource.getString("hisense_forbidden_toast_2");
                break;
        }
        return des;
    }


    /**
     * 海信设备是否处于TVBox状态
     */
    public static boolean isTVBox() {
        if (isHisense()) {
            // Reads sys.tvbox.state through DeviceUtil rather than FeatureProperty; only "1"
            // counts, and non-isHisense() devices return false without reading it.
            String value = DeviceUtil.getProperty("sys.tvbox.state");
            SinkLog.i(TAG, "isTVBox tvBoxStatus:" + value);
            if ("1".equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFakeStandbyMode() {
        if (isHisense()) {
            // Accepts "true" in any case; other values or a missing property give false.
            String value = DeviceUtil.getProperty("sys.wifi.fake_standby.mode");
            SinkLog.i(TAG, "isFakeStandbyMode fakeStandbyMode:" + value);
            if ("true".equalsIgnoreCase(value))
                return true;

        }
        return false;
    }

    /**
     * 表示ssdp 通告间隔时间
     *
     * @return 默认3，单位：秒
     */
    public static int sendAdvertisementsTimeout() {
        // One allwinner model of MANUFACTURER_SKYWORTHRT is fixed at 15 s. Everyone else uses
        // "dlna_interval", defaulting to 3, and a zero or negative stored value is replaced by 3:
        // stored 0 gives 3, stored 10 gives 10.
        String name = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        SinkLog.i(TAG, "isSendAdvertisement");
        if (Constants.CODEC_ALLWINNER.equalsIgnoreCase(name) && MANUFACTURER_SKYWORTHRT.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if (MANUFACTURER_CHUANGWEI_Q2001.equals(model)) {
                SinkLog.i(TAG, "isSendAdvertisement Q2001 send ssdp Advertisement every 15s");
                return 15;
            }
        }
        int value = Preference.getInstance().getInt("dlna_interval", 3);
        if (value <= 0) {
            value = 3;
        }
        return value;
    }

    public static boolean isEvizen(Context context) {
        String packageName = context.getPackageName();
        String model = Session.getInstance().getModel();
        SinkLog.i(TAG, "isEvizen packageName:" + packageName + " model:" + model);
        // Requires both the exact model and this app's own package name, so the same model running
        // another package returns false.
        if ("PPR03A".equals(model) && "com.evizen.projection".equals(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * 海信B2B判断结果缓存，-1:未判断，0:否，1:是
     **/
    private static int isHisenseB2B = -1;

    public static boolean isHisenseB2B(Context context) {
        if (isHisenseB2B == 1) {
            return true;
        } else if (isHisenseB2B == 0) {
            return false;
        }
        boolean isB2B = false;
        String value = FeatureProperty.getConstProperty("persist.sys.hotel_menu_mode");
        String value2 = FeatureProperty.getConstProperty("persist.B2B.multiscreen.switch");
        // hotel_menu_mode must be "1", and the multiscreen switch must be "off" in any case or
        // empty. For example "1" with "on" gives false, and "1" with no value gives true.
        if ("1".equals(value) && ("off").equalsIgnoreCase(value2)) {
            isB2B = true;
        } else if ("1".equals(value) && TextUtils.isEmpty(value2)) {
            isB2B = true;
        }

        SinkLog.i(TAG, "persist.sys.hotel_menu_mode: " + value);
        SinkLog.i(TAG, "persist.B2B.multiscreen.switch: " + value2);
        SinkLog.i(TAG, "isB2B: " + isB2B);
        isHisenseB2B = isB2B ? 1 : 0;
        if (isB2B) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ro.B2B.product.name 有值时返回true
     */
    public static boolean isHisenseShangxian() {
        // Any non-empty ro.B2B.product.name counts; the value itself is not inspected.
        String isB2B = FeatureProperty.getConstProperty("ro.B2B.product.name");
        boolean ret = false;
        if (!TextUtils.isEmpty(isB2B))
            ret = true;
        SinkLog.i(TAG, "isHisenseShangxian ret: " + ret);
        return ret;
    }

    public static boolean isGIMICC() {
        if (isGIMI()) {
            // Requires isGIMI() and an xgimi.product.name containing "bennet" after lowercasing;
            // several sizing, fps and render rules depend on this.
            String product = FeatureProperty.getConstProperty("xgimi.product.name");
            SinkLog.i(TAG, "isGIMICC " + product);
            if (!TextUtils.isEmpty(product) && product.toLowerCase().contains("bennet")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXKSAST() {
        String name = Session.getInstance().getAVCName();
        String manufacturer = Session.getInstance().getManufacturer();
        // All three are needed: a manufacturer containing "softwinner", a decoder name equal to
        // CODEC_ALLWINNER ignoring case, and SDK exactly 19.
        return (!TextUtils.isEmpty(manufacturer)) && manufacturer.toLowerCase().contains("softwinner") && Constants.CODEC_ALLWINNER.equalsIgnoreCase(name) && android.os.Build.VERSION.SDK_INT == 19;
    }

    public static boolean isNewGIMI(Context context) {
        boolean result = false;
        // A null context returns false at once, before the model is read.
        if (context == null) {
            SinkLog.w(TAG, "isNewGIMI,value is null");
            return false;
        }

        String model = Session.getInstance().getModel();
        if (!TextUtils.isEmpty(model) && (model.toUpperCase().contains("XGIMI") || model.toUpperCase().contains("MOVIN"))) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Among isGIMI-style models, only those whose maximum STREAM_MUSIC volume is exactly
            // 100 count; any other scale gives false.
            if (audioManager != null && audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) == 100) {
                SinkLog.i(TAG, "isNewGIMI true,max volume is 100");
                result = true;
            }
        }

        return result;
    }

    public static boolean isGIMI() {
        String model = Session.getInstance().getModel();
        // Uppercasing the model makes both substrings match in any case, for example "xgimi h2" or
        // "Movin".
        if (!TextUtils.isEmpty(model) && (model.toUpperCase().contains("XGIMI") || model.toUpperCase().contains("MOVIN"))) {
            SinkLog.i(TAG, "isGIMI true");
            return true;
        }
        return false;
    }

    public static boolean isXgimi368(Context context) {
        boolean result = false;
        if (isGIMI()) {
            // Reads ro.product.device through Utils with the context, unlike the FeatureProperty
            // reads elsewhere; it must equal "rat_charm" ignoring case.
            String deviceName = Utils.getSystemProperties(context, "ro.product.device");
            if (!TextUtils.isEmpty(deviceName) && deviceName.equalsIgnoreCase("rat_charm")) {
                SinkLog.i(TAG, "is Xgimi 368 device");
                result = true;
            }
        }
        return result;
    }

    public static boolean isXgimiFHD(Context context) {
        boolean result = false;
        if (isGIMI()) {
            String deviceName = Utils.getSystemProperties(context, "ro.xgimi.product.name");
            if (!TextUtils.isEmpty(deviceName) && deviceName.equalsIgnoreCase("aosp_spiderman_p_fhd")) {
                SinkLog.i(TAG, "is Xgimi FHD device");
                result = true;
            }
        }
        return result;
    }

    public static boolean isCEOMaxHub() {
        String model = Session.getInstance().getModel();
        // Needs manufacturer MANUFACTURER_MTK and model "mt5861", both ignoring case; this group
        // affects reconfigure, SPS/PPS handling and the 30 fps cap.
        if (MANUFACTURER_MTK.equalsIgnoreCase(Session.getInstance().getManufacturer()) && "mt5861".equalsIgnoreCase(model)) {
            return true;
        }
        return false;
    }

    public static boolean isCEOHuaweiMaxHub() {
        // Compares the whole decoder name with CODEC_HISI, not a prefix, and also requires the
        // IS_LEBO_APP build.
        if (Constants.CODEC_HISI.equalsIgnoreCase(Session.getInstance().getAVCName())
                && MANUFACTURER_HUAWEI.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "IdeaHub".equalsIgnoreCase(Session.getInstance().getModel())
                && ConfigControl.IS_LEBO_APP
        ) {
            return true;
        }

        return false;
    }

    /**
     * 画面全屏
     */
    public static boolean isFullScreenEnable() {
        // Precedence groups this as isPuppyProduct(), or MANUFACTURER_MID with MODEL_F215U, or
        // MODEL_BMW_RSE22_EXT on any manufacturer.
        return isPuppyProduct() || MANUFACTURER_MID.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && MODEL_F215U.equalsIgnoreCase(Session.getInstance().getModel()) ||
                MODEL_BMW_RSE22_EXT.equalsIgnoreCase(Session.getInstance().getModel());
    }

    /**
     * 是否是小狗平台
     */
    public static boolean isPuppyProduct() {
        String model = Session.getInstance().getModel();
        // PRODUCT_PUPPY is a case-sensitive substring of Build.PRODUCT, while PRODUCT_HACHI is
        // searched after lowercasing in the product, manufacturer and model.
        if (Build.PRODUCT.contains(PRODUCT_PUPPY)) {
            return true;
        }
        if (Build.PRODUCT.toLowerCase().contains(PRODUCT_HACHI) || Session.getInstance().getManufacturer().toLowerCase().contains(PRODUCT_HACHI) || model.toLowerCase().contains(PRODUCT_HACHI)) {
            SinkLog.i(TAG, "isPuppyProduct return true");
            return true;
        }
        return false;
    }

    /**
     * 获取显示模式
     */
    public static int getDisplayMode() {
        // Returns 1 only for that model on that exact Build.PRODUCT, ignoring case, and -1
        // otherwise.
        if (MODEL_BP2353X.equalsIgnoreCase(Session.getInstance().getModel()) && PRODUCT_XSHUAI_UFO.equalsIgnoreCase(Build.PRODUCT)) {
            return 1;
        }
        return -1;
    }

    /**
     * 承资方案平台
     */
    public static boolean isChengZi() {
        return Build.PRODUCT.startsWith(PRODUCT_CHENGZI);
    }

    /**
     * 镜像实时监控
     */
    public static boolean isMirrorMonitorViewEnable() {
        // isPuppyProduct devices never show the monitor; others follow "show_mirror_monitor",
        // which defaults to false.
        return isPuppyProduct() ? false : Preference.getInstance().getBoolean("show_mirror_monitor", false);
    }

    /**
     * 使用硬解码
     */
    public static boolean isSupportHardwareCodec(OutParameters parameters, PlayerConfigBean.DataEntity playerConfigBeans) {
        boolean ret = true;
        // A null parameter object or play URL means no hardware decoding at all.
        if (parameters != null && parameters.getPlayUrl() != null) {


            // The per-play videoDecoder choice beats everything: 1 means hardware and 2 means
            // software. Only other values consult the bean's ph and then the device rules.
            switch (parameters.videoDecoder) {
                case 1:
                    ret = true;
                    SinkLog.i(TAG, "isSupportHardwareCodec user choose hard");
                    break;
                case 2:
                    ret = false;
                    SinkLog.i(TAG, "isSupportHardwareCodec user choose soft");
                    break;
                default:
                    if (playerConfigBeans != null) {
                        switch (playerConfigBeans.ph) {
                            case 1:
                                return true;
                            case 2:
                                return false;
                        }
                    }
                    if (isHisiDongle()) {
                        ret = false;
                        break;
                    }
                    if (MANUFACTURER_DOMYBOX.equalsIgnoreCase(Session.getInstance().getManufacturer()) && MODEL_DB2116.equalsIgnoreCase(Session.getInstance().getModel()) && android.os.Build.VERSION.SDK_INT == 19) {
                        SinkLog.i(TAG, "isSupportHardwareCodec,DB2116 box use ijk soft decode");
                        ret = false;
                        break;
                    }
                    ret = true;
                    String model = Session.getInstance().getModel();
                    // Software decoding is chosen for one model of MANUFACTURER_HISENSE only when
                    // the play URL contains that host name; other URLs on that model keep
                    // hardware.
                    if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer()) && "Vision_TV".equalsIgnoreCase(model) && parameters.getPlayUrl().contains("xfanread.com")) {
                        SinkLog.i(TAG, "xfanread Vision_TV");
                        ret = false;
                        break;
                    }
                    SinkLog.i(TAG, "isSupportHardwareCodec=" + ret + " model=" + model);
                    break;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 是否需要时间点精准跳转
     */
    public static boolean isSupportAccurateSeek(OutParameters parameters, PlayerConfigBean.DataEntity playerConfigBeans) {
        boolean ret = true;
        // Accurate seeking needs a non-null play URL and is turned off only for isLeBoDongleAM.
        if (parameters != null && parameters.getPlayUrl() != null) {
            if (isLeBoDongleAM()) {
                return false;
            }
            return ret;
        }
        return false;
    }

    /**
     * 默认支持硬解
     */
    public static boolean isSupportHevcHardwareCodec(Context context, OutParameters parameters, PlayerConfigBean.DataEntity playerConfigBeans) {
        boolean ret = true;
        if (parameters != null && parameters.getPlayUrl() != null) {

            // Order of precedence: per-play videoDecoder, then the "ijkplayer_h265_mediacodec"
            // preference (1 forces on, 2 forces off, 0 probes), then the bean's ph2, then device
            // rules.
            switch (parameters.videoDecoder) {
                case 1:
                    ret = true;
                    SinkLog.i(TAG, "isSupportHevcHardwareCodec user choose hard");
                    break;
                case 2:
                    ret = false;
                    SinkLog.i(TAG, "isSupportHevcHardwareCodec user choose soft");
                    break;
                default:
                    int hevcConfig = Preference.getInstance().getInt("ijkplayer_h265_mediacodec", 0);
                    switch (hevcConfig) {
                        case 0:
                            SinkLog.i(TAG, "auto probe h265 mediacodec");
                            break;
                        case 1:
                            SinkLog.i(TAG, "force enable h265 mediacodec");
                            ret = true;
                            return ret;
                        case 2:
                            SinkLog.i(TAG, "force disable h265 mediacodec");
                            ret = false;
                            return ret;
                        default:
                            break;
                    }
                    if (playerConfigBeans != null) {
                        switch (playerConfigBeans.ph2) {
                            case 1:
                                return true;
                            case 2:
                                return false;
                        }
                    }
                    String model = Session.getInstance().getModel();
                    // Precedence groups this as a non-empty model starting with that prefix, or a
                    // MANUFACTURER_PPTV manufacturer prefix, or one of two exact models. Matching
                    // devices take the empty branch and keep the initial true.
                    if (!TextUtils.isEmpty(model) && model.startsWith("Konka Android TV") ||
                            Session.getInstance().getManufacturer() != null && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_PPTV) ||
                            "MiTV4A".equals(model) || "MiTV-ANSP0".equals(model)) {    //这些机型直接使用硬解
                    } else {
                        String clientType = Session.getInstance().getClientType(context);
                        if (clientType != null && clientType.equalsIgnoreCase(MODE_MS848C_P8)) {
                            ret = true;
                        } else if (isHisiDongle()) {
                            ret = false;
                        } else {
                            // Without HEVC support in Session's decoder, the result becomes false
                            // unless SDK is 21 or lower or the model is MODE_LETV_X4_40 or
                            // MODE_XGIMI_TV. For example, an unlisted model gives false on SDK 22
                            // and true on SDK 21.
                            Decoder decoder = Session.getInstance().getDecoder();
                            if (decoder.isSupportHevc()) {
                                SinkLog.i(TAG, "isSupportHevcHardwareCodec");
                            } else {
                                ret = false;
                                if (Build.VERSION.SDK_INT <= 21) {
                                    ret = true;    //5.0及以下使用硬解
                                }

                                if (model.equals(MODE_LETV_X4_40)) {
                                    ret = true;
                                }

                                if (model.equals(MODE_XGIMI_TV)) {
                                    ret = true;
                                }
                                SinkLog.i(TAG, "isSupportHevcHardwareCodec=" + ret + " model=" + model);
                            }
                        }
                    }
                    break;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public static boolean isHideHisenseAnimation() {
        boolean ret = false;
        if (isHisense()) {
            String model = Session.getInstance().getModel();
            // Requires isHisense() and a model ending in "S7E", case-sensitive.
            if (model.endsWith("S7E")) {
                return true;
            }
        }
        return ret;
    }

    public static boolean isNeedOpenValueAnimator() {
        return false; //暂时不开启
    }

    public static boolean isAllwinnerGpuAvailable() {
        boolean ret = false;
        // Only MANUFACTURER_AW devices whose model is MODEL_TX6 or MODEL_MOLLY, ignoring case,
        // count.
        if (MANUFACTURER_AW.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            String model = Session.getInstance().getModel();
            if (model.equalsIgnoreCase(MODEL_TX6) || model.equalsIgnoreCase(MODEL_MOLLY)) {
                return true;
            }
        }
        return ret;
    }

    /**
     * 设置GPU调频模式，支持两种模式
     * 100  performance             性能模式
     * 102  simple_ondemand      简单按需求模式
     */
    public static void setGovernor(int type) {
        // Three gates must pass: a conference product tier, isAllwinnerGpuAvailable(), and a type
        // of 100 or 102. Any other type returns silently, and the shell result is not checked.
        if (getConferenceType() == 0) {
            return;
        }
        if (!isAllwinnerGpuAvailable()) {
            return;
        }
        String governor;
        if (100 == type) {
            governor = "performance";
        } else if (102 == type) {
            governor = "simple_ondemand";
        } else {
            return;
        }
        SinkLog.i(TAG, "setGovernor type :" + type);
        String command = "echo " + governor + " > /sys/class/devfreq/gpu/governor ";

        SinkLog.i(TAG, "setGovernor: " + command);
        shellExecute(command);
    }

    /**
     * Starts "su", writes the command and "exit" to its stdin, and waits for it to finish. The
     * result is the shell's exit value, or -1 when any step throws before it is read. The stream
     * is closed in finally even on failure.
     */
    private static int shellExecute(String cmd) {
        SinkLog.i(TAG, "shellExecute command: " + cmd);
        Process process;
        int result = -1;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            SinkLog.i(TAG, cmd);
            os.writeBytes(cmd + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            result = process.exitValue();
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "shellExecute result: " + result);
        return result;
    }

    public static boolean isSharpDevice() {
        return MANUFACTURER_SHARP.equalsIgnoreCase(Session.getInstance().getManufacturer());
    }

    public static boolean isSharpLCDDevice() {
        boolean ret = false;
        if (isSharpDevice()) {
            String model = Session.getInstance().getModel();
            // Requires isSharpDevice() and one of two exact models, ignoring case.
            if (!TextUtils.isEmpty(model) && (model.equalsIgnoreCase("LCD-xxBEL7A-C") || model.equalsIgnoreCase("LCD_50UFOCZQ48A"))) {
                SinkLog.i(TAG, "isSharpLCDDevice");
                return true;
            }
        }
        return ret;
    }

    public static boolean isHisiDongle() {
        String model = Session.getInstance().getModel();
        // The model must be exactly "Hi3798MV310", case included, and Session's mAppId must equal
        // the fixed id ignoring case; both checks are needed.
        if ("Hi3798MV310".equals(model) && "YOUR_DONGLE_APP_ID".equalsIgnoreCase(Session.getInstance().mAppId)) {
            SinkLog.i(TAG, "isHisiDongle");
            return true;
        }
        return false;
    }

    public static boolean isLeBoDongle() {
        // Combines the two dongle checks; either one is enough.
        if (isHisiDongle() || isLeBoDongleAM()) {
            SinkLog.i(TAG, "isLeBoDongle");
            return true;
        }
        return false;
    }

    public static boolean isLeBoDongleAM() {
        String model = Session.getInstance().getModel();
        if (MODEL_LB_DongleAM.equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isLeBoDongleAM");
            return true;
        }
        return false;
    }

    public static boolean isPopMirrorEnable() {
        // Only a stored "prefer_pop_mode" of exactly 1 enables the pop mode.
        return Preference.getInstance().getInt("prefer_pop_mode", 0) == 1;
    }

    public static boolean isZaogeDevice() {
        // Compares the ro.factory.name property, not Session's manufacturer, with
        // MANUFACTURER_DOMYBOX.
        return MANUFACTURER_DOMYBOX.equalsIgnoreCase(FeatureProperty.getCacheProperty("ro.factory.name"));
    }

    public static boolean isLIVIQ() {
        return "LinQi".equalsIgnoreCase(Session.getInstance().getManufacturer()) && "LIVIQ HMD870".equalsIgnoreCase(Session.getInstance().getModel());
    }

    public static boolean isDomyBox() {
        // Accepts the MANUFACTURER_DOMY manufacturer, or a model starting with MODEL_DB or
        // MODEL_DM; the prefix test is case-sensitive, so "DB2116" matches and "db2116" does not.
        return MANUFACTURER_DOMY.equalsIgnoreCase(Session.getInstance().getManufacturer()) ||
                (!TextUtils.isEmpty(Session.getInstance().getModel()) && (Session.getInstance().getModel().startsWith(MODEL_DB) || Session.getInstance().getModel().startsWith(MODEL_DM)));
    }

    public static boolean isDongRuan() {
        // isHuaRenYunTong tests the same two exact strings in the other order, so both methods
        // return the same result.
        return "MSM8996 for arm64".equals(Session.getInstance().getModel()) && "QUALCOMM".equals(Session.getInstance().getManufacturer());
    }

    public static boolean isTCLMS848CDevice(Context context) {
        boolean result = false;
        // A null context gives false. Otherwise it needs isTCLDevice() and Build.HARDWARE equal to
        // "m7221"; getMirrorLowlatencyType turns low latency off for it.
        if (context != null && isTCLDevice(context)) {
            if ("m7221".equalsIgnoreCase(Build.HARDWARE)) {
                SinkLog.i(TAG, "isTCLMS848CDevice");
                result = true;
            }
        }
        return result;

    }

    public static boolean isTCLMT9652Device(Context context) {
        boolean result = false;
        // Same pattern with Build.HARDWARE "m7642"; getFirstFrameOptimizeType returns IDR_EOS1 for
        // it.
        if (context != null && isTCLDevice(context)) {
            if ("m7642".equalsIgnoreCase(Build.HARDWARE)) {
                SinkLog.i(TAG, "isTCLMT9652Device");
                result = true;
            }
        }
        return result;

    }

    public static boolean isTCLX32A0Device(Context context) {
        boolean result = false;
        // Same pattern with Session's model equal to "x32a0", ignoring case.
        if (context != null && isTCLDevice(context)) {
            String model = Session.getInstance().getModel();
            if (!TextUtils.isEmpty(model) && "x32a0".equalsIgnoreCase(model)) {
                SinkLog.i(TAG, "isTCLX32A0Device");
                result = true;
            }
        }
        return result;

    }

    public static boolean isSupportMirror() {
        boolean result = false;
        // Mirroring needs SDK 16 or higher and a MediaCodec reported by DeviceUtils.
        if (Build.VERSION.SDK_INT >= 16 && DeviceUtils.isMediaCodecExist()) {
            result = true;
        }
        return result;
    }

    public static boolean isHuaRenYunTong() {
        return "QUALCOMM".equals(Session.getInstance().getManufacturer()) && "MSM8996 for arm64".equals(Session.getInstance().getModel());
    }

    public static boolean isDecode4kBySoft() {
        String model = Session.getInstance().getModel();
        // Every condition must hold, and the manufacturer test here is case-sensitive; a device
        // with USB 4K support keeps hardware decoding.
        return "Hisense".equals(Session.getInstance().getManufacturer()) && "VIDAA_TV".equals(model)
                && "MTK5507".equals(FeatureProperty.getConstProperty("ro.product.device"))
                && "mt5882".equals(Build.BOARD) && !DeviceUtils.isSupportUsb4K();
    }

    public static boolean isSupportMenuAnimation() {
        // Menu animation is off for isHisense, isLIVIQ, and one manufacturer/product pair compared
        // case-sensitively; all other devices keep it.
        return !Feature.isHisense() && !Feature.isLIVIQ()
                && !("ChangHong".equals(Session.getInstance().getManufacturer()) && "hisi551_SEC".equals(Build.PRODUCT));
    }

    public static int getMirrorAudioVideoSync() {
        // Reads "mirror_sync_flog"; 1 enables sync, and 0 or any other value returns 0.
        int value = Preference.getInstance().getInt("mirror_sync_flog", 0);
        switch (value) {
            case 0:
                SinkLog.i(TAG, "getMirrorAudioVideoSync DISABLE");
                return 0;
            case 1:
                SinkLog.i(TAG, "getMirrorAudioVideoSync ENABLE");
                return 1;
        }
        return 0;
    }

    public static int getPhilipsSourceType(Context context) {
        int sourceType = -1;
        try {
            // Reaches a vendor TV input manager by reflection; a missing class or any failing call
            // leaves -1 as the result.
            Class mTpvTvInputMgr = Class.forName("com.tpv.tv.tvmanager.tpvtvinputmgr.TpvTvInputMgr");
            Method getInstanceMethod = mTpvTvInputMgr.getMethod("getInstance", Context.class);
            Object obj_TpvTvInputMgr = getInstanceMethod.invoke(mTpvTvInputMgr, context);
            Method getCurInputSourceMethod = mTpvTvInputMgr.getMethod("getCurInputSource");
            sourceType = (int) getCurInputSourceMethod.invoke(obj_TpvTvInputMgr);
        } catch (Exception e) {
            SinkLog.W(TAG, "getCurInputSource " + e);
        }
        return sourceType;
    }

    public static boolean isSetAudioFocusTransient() {
        // A lowercased Build.PRODUCT containing PRODUCT_PETREL_FVD_P1 returns true; a null product
        // returns false.
        if (Build.PRODUCT != null && Build.PRODUCT.toLowerCase().contains(PRODUCT_PETREL_FVD_P1)){
            SinkLog.W(TAG, "isSetAudioFocusGainTransient return true");
            return true;
        }
        return false;
    }

    public static boolean keepPlayerWhenStop() {
        return false;
    }
}
