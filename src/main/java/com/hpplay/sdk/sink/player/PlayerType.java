/*
 * Chooses how the sink plays incoming media: which numeric player type a mirroring session uses,
 * whether normal playback goes to the ijk player or the system player, and whether a decoder
 * renders into a GLSurfaceView. Each decision follows a fixed priority order, and the first rule
 * that returns wins. Local preferences from BuPreference come first, then the cloud config cached
 * in PlayerConfig, then device checks on the Session model, manufacturer and AVC codec name, Build
 * fields and API level, then a default. isIjkMediaPlayer first runs convertURL, which rewrites the
 * URL fields of the OutParameters it is given in place.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Channel;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.FeatureProperty;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Constants;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

/**
 * All members are static and the class keeps no mutable state; device facts are read from Session,
 * Build and FeatureProperty on every call.
 */
public class PlayerType {
    private static final String URL_PROTOCOL_HTTP = "http://";
    private static final String URL_PROTOCOL_CUSTOMSCHEME = "customscheme://";
    private static final String URL_PROTOCOL_STREAMING = "streaming://";
    private static final String URL_PROTOCOL_WCVIDEO = "wcvideo://";
    private static final String URL_PROTOCOL_WCPLAYERSTREAM = "wcplayerstream://";
    private static final String URL_PROTOCOL_RTDATA = "RTDATA://";

    /**
     * Both loopback markers include the :// separator, so convertURL rewrites them only where they
     * directly follow a scheme, for example as the host of the URL.
     */
    private static final String URL_127001 = "://127.0.0.1";
    private static final String URL_LOCALHOST = "://localhost";

    /**
     * These two values are compared exactly against Session's client type in
     * isPreferGLSurfaceViewMirror, and either one forces GLSurfaceView for mirroring.
     */
    public static final String MODE_MS828_UX1600_CUD = "ROWA-CN-MS828-UX1600-CUD";
    public static final String MODE_MS848C = "TCL-CN-MS848C-P5";

    private static final String TAG = "PlayerType";
    /**
     * Codec names are lower-cased at class load so they can be compared with equalsIgnoreCase or
     * against a lower-cased Session.getAVCName(); some checks below use CODEC_HISI as a prefix or
     * a substring rather than a full name.
     */
    public static final String CODEC_MTK = "omx.mtk.video.decoder.avc".toLowerCase();
    public static final String CODEC_HISI = "OMX.hisi.video.decoder".toLowerCase();
    public static final String CODEC_MSTAR = "OMX.MS.AVC.Decoder".toLowerCase();
    public static final String CODEC_AMLOGIC = "OMX.amlogic.avc.decoder".toLowerCase();
    public static final String CODEC_AMLOGIC_AWESOME = "OMX.amlogic.avc.decoder.awesome".toLowerCase();
    public static final String CODEC_QCOM = "OMX.qcom.video.decoder.avc".toLowerCase();
    public static final String CODEC_REALTEK = "OMX.realtek.video.dec".toLowerCase();
    public static final String CODEC_REALTEK_RTK = "OMX.RTK.video.decoder".toLowerCase();
    public static final String CODEC_RK = "OMX.rk.video_decoder.avc".toLowerCase();
    public static final String CODEC_HANTRO = "OMX.hantro.81x0.video.decoder".toLowerCase();
    public static final String CODEC_ACTION = "OMX.Action.Video.Decoder".toLowerCase();
    public static final String CODEC_GOOGLE = "OMX.google.".toLowerCase();
    public static final String CODEC_ALLWINNER = "OMX.allwinner.video.decoder.avc".toLowerCase();
    public static final String CODEC_GK = "OMX.GK.AVC.Decoder".toLowerCase();

    //RealTek特殊逻辑
    private static boolean isRealtekSoftDecode() {
        // All four conditions must hold: model DB2116, the listed manufacturer, codec
        // CODEC_REALTEK and API level exactly 19, so the same device at API 18 or 20 returns
        // false.
        String model = Session.getInstance().getModel();
        String codecName = Session.getInstance().getAVCName();
        if ("DB2116".equalsIgnoreCase(model) && "sunniwell".equalsIgnoreCase(Session.getInstance().getManufacturer()) && CODEC_REALTEK.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT == 19) {
            SinkLog.i(TAG, "realtek android 19 sunniwell soft decoder");
            return true;
        }
        return false;
    }


    /**
     * Returns a numeric player type for a mirror session by trying, in order: audio-only stream,
     * the mirror decoder preference, the surface type preference, the cloud mpt value, device
     * rules, the getAllWinnerDecoder library probe, and finally getHisiPlayerType.
     */
    public static int getMirrorPlayerType(Context context, OutParameters outParameters) {
        // Audio-only mirroring skips every decoder rule and always gets 35.
        if (outParameters.mimeType == OutParameters.MIMETYPE_AUDIO) {
            return 35;
        } else {
            int systemPlayer = 31;//系统播放器
            // Decoder preferences 1 and 3 return at once. Preference 4 returns only when BuFeature
            // allows it and getAllWinnerDecoder finds a library; otherwise it falls through to the
            // rules below, as any other value does.
            switch (BuPreference.getMirrorDecoder()) {
                case 1:
                    SinkLog.i(TAG, "getPlayerType system a ");
                    return systemPlayer;
                case 3:
                    SinkLog.i(TAG, "getPlayerType hisi a ");
                    return 55;
                case 4:
                    if (BuFeature.isSupportAllWinnerDecoder(context)) {
                        int playerType = getAllWinnerDecoder();
                        if (playerType != -1) {
                            SinkLog.i(TAG, "getPlayerType all winner a ");
                            return playerType;
                        }
                    }
                    break;
            }
            // Surface type 4 selects 34 here; isPreferGLSurfaceViewMirror treats the same value as
            // soft decoding.
            if (4 == BuPreference.getSurfaceType()) {
                SinkLog.i(TAG, "getPlayerType softdecoder");
                return 34;
            }
            //查找之前保存的云控
            PlayerConfigBean.DataEntity dataEntity = PlayerConfig.getInstance().getCloudConfig();
            // Only the listed mpt codes are honoured, and any other cloud value, such as 0, is
            // ignored. The value is returned without checking for a library, so mpt 42 gives 42
            // even when getAllWinnerDecoder would find none.
            if (dataEntity != null) {
                switch (dataEntity.mpt) {
                    case 31:
                    case 34:
                    case 41:
                    case 42:
                    case 55:
                        SinkLog.i(TAG, "getPlayerType s " + dataEntity.mpt);
                        return dataEntity.mpt;
                }
            }
            // These device rules run before the library probes, so on a matching device a decoder
            // library is used only if a preference or the cloud value already chose it.
            if (Feature.is551Machine()) {
                return systemPlayer;
            }
            if ("Hisilicon".equalsIgnoreCase(Session.getInstance().getManufacturer())
                    && "V6".equals(Session.getInstance().getModel())) {
                return systemPlayer;
            }

            if (isRealtekSoftDecode()) {
                return 34;
            }
            if (Feature.isXKSAST()) {
                return systemPlayer;
            }
            // -1 from getAllWinnerDecoder means no library was found, so 31 is used. Devices
            // without this feature go on to getHisiPlayerType, which also falls back to 31.
            if (BuFeature.isSupportAllWinnerDecoder(context)) {
                int playerType = getAllWinnerDecoder();
                return playerType == -1 ? systemPlayer : playerType;
            }
            return getHisiPlayerType(context);
        }
    }

    /**
     * The library is chosen by API level: 19 and above needs libhpplayvideo19.so and yields 42,
     * older levels need libhpplayvideo.so and yield 41. Only the file's existence under
     * ContextPath's lib path is checked, and -1 means it is absent.
     */
    private static int getAllWinnerDecoder() {
        if (Build.VERSION.SDK_INT >= 19) {
            String path = ContextPath.jointPath(ContextPath.getPath("lib"), "libhpplayvideo19.so");
            File file = new File(path);
            if (file.exists()) {
                return 42;
            }
        } else {
            String path = ContextPath.jointPath(ContextPath.getPath("lib"), "libhpplayvideo.so");
            File file = new File(path);
            if (file.exists()) {
                return 41;
            }
        }
        return -1;
    }

    private static int getHisiPlayerType(Context context) {
        int systemPlayer = 31;
        // Only API 23 and below is considered; newer devices always get 31.
        if (Build.VERSION.SDK_INT <= 23) {
            String model = Session.getInstance().getModel();
            String codecName = Session.getInstance().getAVCName();
            // The probe is skipped only when the model is hi3751 and the codec is CODEC_HISI at
            // the same time. Model hi3751 with another codec still probes, and an existing
            // /system/lib/libskyplaymirror.so gives 55.
            if (!"hi3751".equalsIgnoreCase(model) || !CODEC_HISI.equalsIgnoreCase(codecName)) {
                String path = "/system/lib/libskyplaymirror.so";
                File file = new File(path);
                if (file.exists()) {
                    return 55;
                }
            }

        }
        return systemPlayer;
    }

    /**
     * Detects certain boards by probing init .rc files in the root directory, and only below API
     * 21; at 21 and above it always returns false.
     */
    public static boolean isAllwinnerPlayer() {
        if (Build.VERSION.SDK_INT < 21) {
            // The probe chain below runs only when /init.sun5i.rc is absent; when that file exists
            // the method returns false.
            File tmpfile = new File("/init.sun5i.rc");
            if (!tmpfile.exists()) {
                tmpfile = new File("/init.sun6i.rc");
                if (tmpfile.exists()) {
                    // With this file present the result is true unless the firmware starts with
                    // one of the listed prefixes and ro.sw.version is the literal NULL. Firmware
                    // v0.8x with version NULL gives false, while v0.8x with any other version
                    // gives true.
                    String firminfo = FeatureProperty.getConstProperty("ro.product.firmware");
                    String softversion = FeatureProperty.getConstProperty("ro.sw.version");
                    if ((firminfo.startsWith("v0.1") || firminfo.startsWith("v0.2") || firminfo.startsWith("v0.42") || firminfo.startsWith("v0.4") || firminfo.startsWith("v0.8"))
                            && softversion.equals("NULL")) {
                    } else return true;

                } else {
                    tmpfile = new File("/init.sun7i.rc");
                    if (tmpfile.exists()) {
                        // The same test with a longer prefix list; in addition, any firmware
                        // starting with v4.4 gives false whatever ro.sw.version holds.
                        String firminfo = FeatureProperty.getConstProperty("ro.product.firmware");
                        String softversion = FeatureProperty.getConstProperty("ro.sw.version");
                        if ((firminfo.startsWith("v1.2") || firminfo.startsWith("v1.1") || firminfo.startsWith("v1.0") || firminfo.startsWith("v0.9") || firminfo.startsWith("v0.8")
                                || firminfo.startsWith("v0.82") || firminfo.startsWith("v0.6") || firminfo.startsWith("v0.4") || firminfo.startsWith("v0.2")) && softversion.equals("NULL")) {

                        } else if (firminfo.startsWith("v4.4")) {

                        } else return true;
                    } else {
                        // Either of these two files alone is enough for true, and no properties
                        // are read.
                        tmpfile = new File("/init.sun8i.rc");
                        if (tmpfile.exists()) {
                            return true;
                        } else {
                            tmpfile = new File("/init.sun9i.rc");
                            if (tmpfile.exists()) {
                                return true;
                            } else {
                                tmpfile = new File("/init.sun4i.rc");
                                if (tmpfile.exists()) {

                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Used by isDecoderGLSurface for player type 1; it is true only for one model string at API
     * level exactly 19.
     */
    private static boolean isPreferGLSurfaceViewSystemPlayer() {
        String model = Session.getInstance().getModel();
        if ("Konka Android TV 2969".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 19) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewSystemPlayer Konka Android TV 2969");
            return true;
        }
        return false;
    }

    /**
     * Used for player type 2. The channel check is tried first, then two model rules, each pinned
     * to a single API level (19 and 22).
     */
    private static boolean isPreferGLSurfaceViewIjkPlayer(Context context) {
        if (Channel.isBOE_HUAPING()) {
            return true;
        }

        String model = Session.getInstance().getModel();
        if ("Konka Android TV 2969".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 19) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer Konka Android TV 2969");
            return true;
        }
        if ("amlogic".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "L6_H".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer L6_H");
            return true;
        }
        return false;
    }

    // 镜像播放时需要使用GLSurfaceView的机型
    private static boolean isPreferGLSurfaceViewMirror(Context context, int protocol) {
        // Ordered allow-list for player type 3: the first matching rule returns true, and false is
        // returned only when none match or the soft-decode case below applies. Most rules combine
        // several fields, so a device that differs in any one of them is not matched.
        if (Channel.isBOE_HUAPING()) {
            return true;
        }

        String model = Session.getInstance().getModel();
        String codecName = Session.getInstance().getAVCName();
        // This rule uses the init-file probes of isAllwinnerPlayer, so it never matches at API 21
        // and above.
        if (isAllwinnerPlayer()) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror is all winner");
            return true;
        }
        // CODEC_RK matches only at API level exactly 22.
        if (CODEC_RK.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT == 22) {
            return true;
        }
        // This rule reads a system property rather than the Session model, so it is independent of
        // what getModel() returns.
        if (TextUtils.equals("HZ32E35A", FeatureProperty.getConstProperty("ro.product.hisense.model"))) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror HZ32E35A");
            return true;
        }
        // TextUtils.isEmpty rejects a null or empty manufacturer before it is lower-cased and
        // searched as a substring.
        if (TextUtils.equals("43Q5N", model)
                && !TextUtils.isEmpty(Session.getInstance().getManufacturer())
                && Session.getInstance().getManufacturer().toLowerCase().contains("changhong")) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror changhong 43Q5N");
            return true;
        }
        if (Feature.isChangHongMstar648Machine()) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror is ChangHongMstar648Machine");
            return true;
        }

        if (Feature.isChangHong628()) {
            return true;
        }

        // The client type is fetched from Session with the context and matched exactly against the
        // two MODE_ constants.
        String clientType = Session.getInstance().getClientType(context);
        if (TextUtils.equals(clientType, MODE_MS848C)
                || TextUtils.equals(clientType, MODE_MS828_UX1600_CUD)) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror tcl " + clientType);
            return true;
        }

        // Here the codec must start with CODEC_HISI, while the hi3751 rule below accepts
        // CODEC_HISI anywhere in the codec name.
        if ("Hi3798CV200".equalsIgnoreCase(Session.getInstance().getModel())
                && codecName.toLowerCase().startsWith(CODEC_HISI)) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror  Hi3798CV200 true");
            return true;
        }

        if ("haier".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "Haier_T962_4GenS".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror Haier_T962_4GenS");
            return true;
        }

        if (Feature.isChangHong638()) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror changhong 638 on");
            return true;
        }

        // This rule applies only up to API 19 and needs the manufacturer substring after
        // lower-casing.
        if (TextUtils.equals("X4-40C", model)
                && !TextUtils.isEmpty(Session.getInstance().getManufacturer())
                && Session.getInstance().getManufacturer().toLowerCase().contains("mstar semiconductor,inc.")
                && Build.VERSION.SDK_INT <= 19) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror letv X4-40C");
            return true;
        }

        if ("MiBOX1S".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isPreferGLSurfaceView MiBOX1S");
            return true;
        }

        if (Build.VERSION.SDK_INT <= 19 && "hi3751".equalsIgnoreCase(Build.HARDWARE)
                && codecName.toLowerCase().contains(CODEC_HISI)) {
            SinkLog.i(TAG, "isPreferGLSurfaceView hi3751");
            return true;
        }
        // Only this rule uses protocol; it needs protocol 104, and the manufacturer text is
        // matched with exact case.
        if (protocol == 104 && model.equalsIgnoreCase("WTV43K1")
                && Session.getInstance().getManufacturer().contains("Whaley Technology")) {
            SinkLog.i(TAG, "isPreferGLSurfaceView Whaley WTV43K1");
            return true;
        }
        // This rule also needs exact Build.HARDWARE and Build.DEVICE values besides the
        // manufacturer and model.
        if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && model.equalsIgnoreCase("VIDAA_TV") &&
                "mt5882".equalsIgnoreCase(Build.HARDWARE) &&
                "MTK5507".equalsIgnoreCase(Build.DEVICE)) {
            SinkLog.i(TAG, "isPreferGLSurfaceView VIDAA_TV");
            return true;
        }
        //小米 walle 设备，软解时不使用GLSurfaceView
        if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && Build.VERSION.SDK_INT == 28 && "walle".equalsIgnoreCase(Build.PRODUCT)) {
            SinkLog.i(TAG, "isPreferGLSurfaceView,xiao mi walle device ");
            // This is the only rule that returns false before the end: with surface type 4, the
            // soft-decode setting, this device keeps a plain surface, and any other surface type
            // gives true.
            if (4 == BuPreference.getSurfaceType()) {
                SinkLog.i(TAG, "isPreferGLSurfaceView,soft decode");
                return false;
            }
            return true;
        }
        if (Feature.isOPPOTV() && model.equalsIgnoreCase("OPPOCNM950")) {
            return true;
        }
        if (model.equalsIgnoreCase("KONKA Android TV V811")) {
            return true;
        }
        // Reached only when no rule above matched.
        SinkLog.i(TAG, "isPreferGLSurfaceView return false");
        return false;
    }

    /**
     * 是否使用GLSurfaceView：本地设置优先，其次云控，最后按机型判断
     */
    public static boolean isDecoderGLSurface(Context context, int playerType, int protocol) {
        // Local preference: type 3 reads getSurfaceType and every other type reads
        // getVideoSurfaceType. 1 forces false, 2 forces true, and any other value, such as 0,
        // defers to the cloud config.
        if (playerType == 3) {
            switch (BuPreference.getSurfaceType()) {
                case 1:
                    return false;
                case 2:
                    return true;
            }
        } else {
            switch (BuPreference.getVideoSurfaceType()) {
                case 1:
                    return false;
                case 2:
                    return true;
            }
        }
        PlayerConfigBean.DataEntity dataEntity = PlayerConfig.getInstance().getCloudConfig();
        // The cloud field depends on the player type: spv for 1, pv for 2 and mv for 3. Any other
        // player type leaves sv at -1, so the cloud config is skipped. Here too 1 means false, 2
        // means true, and anything else falls through.
        if (dataEntity != null) {
            int sv = -1;
            switch (playerType) {
                case 1:
                    sv = dataEntity.spv;
                    break;
                case 2:
                    sv = dataEntity.pv;
                    break;
                case 3:
                    sv = dataEntity.mv;
                    break;
            }
            switch (sv) {
                case 1:
                    return false;
                case 2:
                    return true;
            }
        }
        // The device rule can only veto: when it is false, so is the result. When it is true, or
        // the player type has no rule, the deny-list below still decides.
        switch (playerType) {
            case 1:
                if (!isPreferGLSurfaceViewSystemPlayer()) {
                    return false;
                }
                break;
            case 2:
                if (!isPreferGLSurfaceViewIjkPlayer(context)) {
                    return false;
                }
                break;
            case 3:
                if (!isPreferGLSurfaceViewMirror(context, protocol)) {
                    return false;
                }
                break;
        }
        // This deny-list applies after the allow rules. Mirroring on a device whose
        // isPreferGLSurfaceViewMirror is true but whose codec is CODEC_REALTEK_RTK still gets
        // false, while a local or cloud setting above bypasses the list.
        String codecName = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        if (CODEC_REALTEK_RTK.equalsIgnoreCase(codecName)) {
            SinkLog.i(TAG, "isDecoderGLSurface RTK");
            return false;
        }
        if ("AOSP on p331".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isDecoderGLSurface AOSP on p331");
            return false;
        }
        if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isDecoderGLSurface ZIDOO_X6 Pro");
            return false;
        }
        if ("Q0101".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isDecoderGLSurface Q0101");
            return false;
        }
        // With no local or cloud setting, an unknown player type that passes the deny-list also
        // gets true.
        return true;
    }

    /**
     * url转换
     */
    public static void convertURL(OutParameters parameters) {
        // Empty URLs and ad streams are left unchanged.
        if (TextUtils.isEmpty(parameters.getPlayUrl())) return;
        if (parameters.isAD) return;
        // String.replace swaps every occurrence, not only the leading scheme, so the same scheme
        // text later in the URL is rewritten too; each check re-reads getPlayUrl().
        if (parameters.getPlayUrl().startsWith(URL_PROTOCOL_CUSTOMSCHEME)) {
            parameters.url = parameters.getPlayUrl().replace(URL_PROTOCOL_CUSTOMSCHEME, URL_PROTOCOL_HTTP);
        }
        if (parameters.getPlayUrl().startsWith(URL_PROTOCOL_STREAMING)) {
            parameters.url = parameters.getPlayUrl().replace(URL_PROTOCOL_STREAMING, URL_PROTOCOL_HTTP);
        }
        if (parameters.getPlayUrl().startsWith(URL_PROTOCOL_WCVIDEO)) {
            parameters.url = parameters.getPlayUrl().replace(URL_PROTOCOL_WCVIDEO, URL_PROTOCOL_HTTP);
        }
        if (parameters.getPlayUrl().startsWith(URL_PROTOCOL_WCPLAYERSTREAM)) {
            parameters.url = parameters.getPlayUrl().replace(URL_PROTOCOL_WCPLAYERSTREAM, URL_PROTOCOL_HTTP);
        }
        if (parameters.getPlayUrl().startsWith(URL_PROTOCOL_RTDATA)) {
            parameters.url = parameters.getPlayUrl().replace(URL_PROTOCOL_RTDATA, URL_PROTOCOL_HTTP);
        }

        String data = "://" + parameters.sourceIp;
        //127.0.0.1 / localhost 改为发送端IP
        if (parameters.getPlayUrl().contains(URL_127001)) {
            parameters.url = parameters.getPlayUrl().replace(URL_127001, data);
        }
        if (parameters.getPlayUrl().contains(URL_LOCALHOST)) {
            parameters.url = parameters.getPlayUrl().replace(URL_LOCALHOST, data);
        }
    }

    /**
     * Returns true for the ijk player and false for the system player. Hard limits come first,
     * then explicit requests, content needs, preferences, cloud config and device rules, and last
     * the Switch value.
     */
    public static boolean isIjkMediaPlayer(Context context, OutParameters outParameters) {
        // The URL is rewritten before any rule runs, so outParameters is changed even when this
        // method returns false.
        convertURL(outParameters);

        // Without the ffmpeg library ijk cannot run, so this check overrides every later rule,
        // including a playerChoice of 2.
        if (!LibLoader.isFfmpegExists(context)) {
            SinkLog.i(TAG, "load ijk fail, have to use system player");
            return false;
        }
        if (Feature.isHisiDongle() && BuPreference.getDeviceType() == 1) {
            return false;
        }

        // The speed is scaled by 10 and truncated: 1.0 gives 10, which is normal; 1.5 gives 15;
        // 0.95 gives 9; 1.05 truncates to 10 and counts as normal. Any positive non-normal speed
        // forces ijk when PlayerRate reports no system support.
        int speed = (int) (10 * outParameters.playSpeed);
        if (!PlayerRate.isSystemSupport() && outParameters.playSpeed > 0 && speed != 10) {
            SinkLog.i(TAG, "isIjkMediaPlayer playSpeed: " + outParameters.playSpeed);
            return true;
        }
        // A playerChoice of 1 or 2 is an explicit pick, and other values continue to the next
        // rules.
        switch (outParameters.playerChoice) {
            case 1:
                SinkLog.w(TAG, "isIjkMediaPlayer playerChoice system");
                return false;
            case 2:
                SinkLog.w(TAG, "isIjkMediaPlayer playerChoice lebo");
                return true;
            default:
                break;
        }
        // Ads always use the system player, except on one box model.
        if (outParameters.isAD) {
            if (Feature.isMiBOX3Pro()) {
                SinkLog.i(TAG, "isIjkMediaPlayer,MiBOX3 pro use ijk play ad");
                return true;
            }
            return false;
        }
        Parser parser = Parser.getInstance();
        // An AesBean registered with Parser for this urlID, looked up with second argument 1,
        // sends playback to ijk.
        PlayerInfoBean.AesBean aes = parser.getAesBean(outParameters.urlID, 1);
        if (aes != null) {
            SinkLog.i(TAG, "isIjkMediaPlayer aes");
            return true;
        } else if (Utils.isLocalURL(outParameters.getPlayUrl())) {
            if (Feature.isChangHong638()) {
                SinkLog.i(TAG, "isIjkMediaPlayer changhong 638 system player");
                return false;
            }
            SinkLog.i(TAG, "isIjkMediaPlayer isLocalURL");
            return true;
        } else if (outParameters.protocol == 2 && outParameters.getPlayUrl().contains("handle_master.m3u8")) {
            SinkLog.i(TAG, "isIjkMediaPlayer yutube url:" + outParameters.getPlayUrl());
            return true;
        } else if (BuPreference.getPlayerType() == 1) {
            return false;
        } else if (BuPreference.getPlayerType() == 2) {
            return true;
        } else if (outParameters.headers != null && outParameters.headers.size() > 0) {
            SinkLog.i(TAG, "isIjkMediaPlayer url header");
            return true;
        }
        //查找上次保存的配置
        PlayerConfigBean.DataEntity dataEntity = PlayerConfig.getInstance().getCloudConfig();
        // The cached cloud pt value: 1 means system, 2 means ijk, and other values fall through to
        // the device rules.
        if (dataEntity != null) {
            switch (dataEntity.pt) {
                case 1:
                    return false;
                case 2:
                    return true;
            }
        }
        //BOE华屏使用ijk播放
        if (Channel.isBOE_HUAPING()) {
            return true;
        }

        Session session = Session.getInstance();
        String codecName = session.getAVCName();
        String model = session.getModel();

        SinkLog.i(TAG, "isIjkMediaPlayer codec: " + codecName);
        // Codec CODEC_MTK below API 21 uses the system player; at 21 and above it goes on to the
        // next rules.
        if (codecName.toLowerCase().equals(CODEC_MTK)) {
            if (Build.VERSION.SDK_INT < 21) {
                SinkLog.i(TAG, "mtk use system player");
                return false;
            }
        }
        if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            SinkLog.i(TAG, "hisense platform");
        }
        // Some rules also look at the URL text, so the same device can get different players for
        // different sites.
        if ("sharp".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "LCD-xxGAE7A".equalsIgnoreCase(model)
                && outParameters.getPlayUrl().contains("iqiyi.com")) {
            SinkLog.i(TAG, "SHARP LCD-xxGAE7A");
            return true;
        }
        if ("phicomm".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && outParameters.getPlayUrl().contains("qq.com")) {
            SinkLog.i(TAG, "isIjkMediaPlayer phicomm");
            return false;
        }

        if ("17TV 55i2".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isIjkMediaPlayer 17TV 55i2");
            return true;
        }
        if ("MiBOX4".equalsIgnoreCase(model)) {
            return true;
        }
        if ("Hisilicon".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "EGREAT_A5_CN".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
            SinkLog.i(TAG, "isIjkMediaPlayer EGREAT_A5_CN");
            return true;
        }

        if ("WP20E2A".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isIjkMediaPlayer WP20E2A");
            return true;
        }

        if ("MiBOX1S".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isIjkMediaPlayer MiBOX1S");
            return true;
        }

        // The same device match as in isPreferGLSurfaceViewMirror, but here it selects the system
        // player.
        if (Build.VERSION.SDK_INT <= 19 && "hi3751".equalsIgnoreCase(Build.HARDWARE)
                && codecName.toLowerCase().contains(CODEC_HISI)) {
            SinkLog.i(TAG, "isIjkMediaPlayer hi3751");
            return false;
        }
        //指定协议和站点的url使用ijk播放
        if (isIjk(outParameters.getPlayUrl())) {
            SinkLog.i(TAG, "isIjkMediaPlayer ijk");
            return true;
        }
        // Final fallback from the Switch value. A value of 0 gives ijk with IS_LEBO_APP, API 19 or
        // later and a codec not starting with Constants.CODEC_HISI; otherwise only 2 gives ijk. So
        // 0 outside IS_LEBO_APP returns false, and 2 returns true on any device.
        int player = Switch.getInstance().getPlayer();
        //乐播app，系统版本不低于4.4且非海思解码器时使用ijk
        if (player == 0
                && ConfigControl.IS_LEBO_APP
                && Build.VERSION.SDK_INT >= 19
                && !Session.getInstance().getAVCName().toLowerCase().startsWith(Constants.CODEC_HISI)) {
            SinkLog.i(TAG, "isIjkMediaPlayer lebo app");
            return true;
        } else {
            SinkLog.i(TAG, "isIjkMediaPlayer player:" + player);
            return player == 2;
        }
    }

    /**
     * Matches by scheme prefix (https, rtmp, rtsp) or by a case-sensitive substring anywhere in
     * the URL, so a listed host, .flv or .concat in a path or query also counts.
     */
    private static boolean isIjk(String url) {
        return url.startsWith("https://") || url.startsWith("rtmp://") || url.startsWith("rtsp://")
                || url.contains("acfun.cn") || url.contains("acgvideo.com") || url.contains("17sysj.com")
                || url.contains("d.pcs.baidu.com") || url.contains("huya.com") || url.contains("shortv.cdp.qq.com")
                || url.contains(".flv") || url.contains("piccc.cdn.51touxiang.com") || url.contains("video.hpplay.com")
                || url.contains(".concat");
    }
}
