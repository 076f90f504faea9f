/*
 * Stores and reads the sink's settings as named keys in the Preference singleton: each setter
 * writes one key and the matching getter reads it back with a fixed default. Some getters first
 * pass their key through checkFeature, which consults Preference's API map and ConfigControl, and
 * return the hard default when the mapped feature is absent, whatever is stored. A few values are
 * Base64-encoded or encrypted on write and reversed on read, so they must be written and read only
 * through this class. The ad, data-report and mirror-display-menu switches live in static fields
 * only, for the life of the process.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.Channel;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;

import java.util.Random;

/**
 * Every shown accessor is static, so callers need no instance; all persisted state sits in
 * Preference and the only other state is the few static fields below.
 */
public class BuPreference {
    /**
     * Log tag passed to every SinkLog call in this class.
     */
    private final static String TAG = "Preference";

    /**
     * Shared generator used only by getDeviceName to pick the numeric suffix of a first-run name.
     */
    private static Random random = new Random();
    /**
     * In-memory ad switch starting at 1; setADEnable writes it and enableAD reads it, so the value
     * is lost when the process restarts.
     */
    private static int AD_ENABLE = 1;
    /**
     * Data-report switch kept like AD_ENABLE: memory only, initially 1, and read through
     * enableDataReport.
     */
    private static int DR_ENABLE = 1;

    /**
     * Mirror display menu flag held in memory only, starting at 0; unlike the harass menu flag, it
     * is never written to Preference.
     */
    private static int sShowMirrorDisplayMenu = 0;

    @Deprecated
    private final String KEY_NOTIFY_SIZE_CHANGED = "notify_size_changed";

    @Deprecated
    private final String DEVICE_NAME = "device_name";
    @Deprecated
    private final String KEY_LELINKFP_DATA = "key_lelinkfp_data";

    @Deprecated
    private final String KEY_IM_ROOT = "im_root";

    @Deprecated
    private final String KEY_IP_TYPE = "ip_type";
    @Deprecated
    private final String KEY_PRE_LOGIN = "pre_login";
    @Deprecated
    private final String KEY_LOGOIN_PARAMS = "key_login_params";
    @Deprecated
    private final String KEY_LOGOIN_PARAMS_TIME = "key_login_params_time";

    @Deprecated
    private final String KEY_DEVICE_SCANNER_DATE = "device_scanner_date";
    @Deprecated
    private final String KEY_DEVICE_SCANNER_PRE = "device_scanner_pre";


    public BuPreference() {
    }


    /**
     * 设备名
     *
     * @return
     */
    public static String getDeviceName() {
        // Reads the Base64 form stored under "device_name_b"; an empty result means no name was
        // saved yet.
        String deviceName = Preference.getInstance().getString("device_name_b", "");
        if (TextUtils.isEmpty(deviceName)) {
            // On first use, builds a default from a fixed prefix and a random suffix from 0 to 99,
            // so a draw of 42 gives the prefix followed by "42". The name is saved, so later calls
            // return the same name instead of drawing again.
            int r = random.nextInt(100);
            String defaultName = "乐投" + r;
            SinkLog.i(TAG, "Init device name: " + defaultName);
            setDeviceName(defaultName);
            // Returns the plain name directly; only the stored copy goes through encode inside
            // setDeviceName.
            return defaultName;
        } else {
            // decode hands back the stored text unchanged if it is not valid Base64, so a value
            // written without encoding still comes back readable.
            return decode(deviceName);
        }
    }

    public static void setDeviceName(String deviceName) {
        // Encoding before the write pairs with the decode in getDeviceName; a null name makes
        // encode log the exception and pass null on to putString unchanged.
        deviceName = encode(deviceName);
        Preference.getInstance().putString("device_name_b", deviceName);
    }

    /**
     * dlna设备名
     *
     * @return
     */
    public static String getDlnaName() {
        // Returns the alias exactly as stored, with no encoding, and an empty string when unset.
        String dlnaName = Preference.getInstance().getString("dlna_name_alias", "");

        return dlnaName;
    }

    public static void setDlnaName(String deviceName) {
        Preference.getInstance().putString("dlna_name_alias", deviceName);
    }

    /**
     * Player Feedback Url
     *
     * @return
     */
    public static String getPlayerFeedbackUrl() {
        // A built-in feedback page is returned until setPlayerFeedbackUrl stores a different
        // address.
        return Preference.getInstance().getString("feedback_url", "http://h5.vendor.example/webapps/tv/dongle/#/faq/index");
    }

    public static void setPlayerFeedbackUrl(String url) {
        Preference.getInstance().putString("feedback_url", url);
    }

    /**
     * Display Mode
     *
     * @return
     */
    public static int getDisplayMode() {
        // Returns 0 until a mode is stored; no range check is made on either side.
        return Preference.getInstance().getInt("display_mode", 0);
    }

    public static void setDisplayMode(int mode) {
        Preference.getInstance().putInt("display_mode", mode);
    }

    /**
     * 镜像
     */
    public static int getDisplayMirrorMode() {
        // Defaults to 7 when nothing is stored; setDisplayMirrorMode stores any int, despite its
        // parameter name.
        return Preference.getInstance().getInt("display_mirror_mode", 7);
    }

    public static void setDisplayMirrorMode(int isFullScreen) {
        Preference.getInstance().putInt("display_mirror_mode", isFullScreen);
    }

    public static void setMirrorResolution(int width, int height) {
        // Stored as "width*height", so 1280 and 720 become "1280*720", the form
        // getMirrorResolution splits on the asterisk.
        Preference.getInstance().putString("mirror_resolution", width + "*" + height);
    }

    public static void clearResolution() {
        // Removing the key sends getMirrorResolution back to its default chain, including the
        // lower-resolution check that runs only when nothing is stored.
        Preference.getInstance().remove("mirror_resolution");
    }

    public static int[] getMirrorResolution(Context context) {
        // The resolution is resolved in order: a stored "w*h" pair, then the lower-resolution
        // feature check, then a 1920 by 1080 default that may be turned to portrait.
        String resolution = Preference.getInstance().getString("mirror_resolution", "");
        if (!TextUtils.isEmpty(resolution)) {
            // The asterisk is escaped because split takes a regex; "1280*720" yields "1280" and
            // "720" and returns {1280, 720}.
            String[] res = resolution.split("\\*");
            // A stored value with more or fewer parts, or a number that fails to parse, is
            // dropped. It then falls through to the channel default below without passing the
            // lower-resolution check.
            if (res.length == 2) {
                try {
                    int width = Integer.parseInt(res[0]);
                    int height = Integer.parseInt(res[1]);
                    return new int[]{width, height};
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } else {
            // Reached only when nothing is stored: devices flagged by Feature.isUseLowerPix get
            // 1280 by 720.
            if (Feature.isUseLowerPix(context)) return new int[]{1280, 720};
        }

        // For this channel the default follows the current screen orientation, so the same call
        // can return different sizes after a rotation.
        boolean isBOEHuaPin = Channel.isBOE_HUAPING();
        if (isBOEHuaPin) {
            int or = context.getResources().getConfiguration().orientation;
            if (or == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait swaps the axes, giving a width of 1080 and a height of 1920.
                return new int[]{1080, 1920};
            } else {
                return new int[]{1920, 1080};
            }
        } else {
            // Every other channel, and any stored value that failed to parse, gets landscape 1920
            // by 1080.
            return new int[]{1920, 1080};
        }
    }

    /**
     * 设置最大帧率
     * <p>
     * Display max fps
     *
     * @param maxfps
     */
    public static void setMaxFps(int maxfps) {
        // Only 0, 30 and 60 are written; any other value, such as 25, is dropped silently and the
        // previous setting stays. Storing 0 hands the choice back to the fallbacks in getMaxFps.
        if (maxfps == 0 || maxfps == 30 || maxfps == 60) {
            Preference.getInstance().putInt("Fps_Max", maxfps);
        }
    }

    /**
     * 获取最大帧率
     * <p>
     * Display max fps
     *
     * @param
     */
    public static int getMaxFps() {
        // A stored 0, or no value at all, means no explicit choice and triggers the fallback chain
        // below.
        int fps = Preference.getInstance().getInt("Fps_Max", 0);
        if (fps == 0) {
            // The fallback order is the cloud player config if it says 30 or 60, then the
            // feature's max fps if positive, otherwise 30. For example, nothing stored, cloud fps
            // 45 and feature max 0 give 30.
            PlayerConfigBean.DataEntity dataEntity = PlayerConfig.getInstance().getCloudConfig();
            int maxFps = Feature.getMaxFps();
            // The cloud value must be exactly 30 or 60; any other cloud value, or a null config,
            // is skipped in favour of the feature value.
            if (dataEntity != null && (dataEntity.fps == 30 || dataEntity.fps == 60)) {
                fps = dataEntity.fps;
            } else if (maxFps > 0) {
                fps = maxFps;
            } else {
                //这里策略是跟默认30fps/s一致
                fps = 30;
            }
        }
        // The result is never 0: a stored non-zero value is returned as is, and a stored 0 is
        // always replaced by one of the positive fallbacks.
        return fps;
    }

    /**
     * 获取最大帧率
     * <p>
     * Display max fps
     *
     * @param
     */
    public static int getMaxFps2() {
        // Returns the raw stored value with no fallbacks, so 0 here means nothing explicit was
        // set, whereas getMaxFps would substitute a rate.
        return Preference.getInstance().getInt("Fps_Max", 0);
    }

    /**
     * Display fps show
     *
     * @param isShow
     */
    public static void setShowFps(boolean isShow) {
        // Read back by showFPS, which defaults to false.
        Preference.getInstance().putBoolean("show_fps", isShow);
    }

    /**
     * Display fps show
     *
     * @return
     */
    public static boolean showFPS() {
        return Preference.getInstance().getBoolean("show_fps", false);
    }

    /**
     * local:101
     * cloud:100
     *
     * @param mode
     * @param net
     */
    public static void setPreemptMode(int mode, int net) {
        // The net argument picks which key receives the mode; any value other than PREEMPT_CLOUD
        // or PREEMPT_LOCAL writes nothing.
        switch (net) {
            case Constants.PREEMPT_CLOUD:
                Preference.getInstance().putInt("preemptMode_cloud", mode);
                break;
            case Constants.PREEMPT_LOCAL:
                Preference.getInstance().putInt("preemptMode_local", mode);
                break;
        }
    }

    /**
     * local:101
     * cloud:100
     *
     * @param net
     * @return
     */
    public static int getPreemptMode(int net) {
        // Any net value other than the two cases returns PREEMPT_MODE_FREE without reading
        // storage.
        int mode = Constants.PREEMPT_MODE_FREE;
        switch (net) {
            case Constants.PREEMPT_CLOUD:
                // The defaults differ by network: cloud falls back to PREEMPT_MODE_AVOID_HARASS,
                // local to PREEMPT_MODE_FREE.
                mode = Preference.getInstance().getInt("preemptMode_cloud", Constants.PREEMPT_MODE_AVOID_HARASS);
                break;
            case Constants.PREEMPT_LOCAL:
                mode = Preference.getInstance().getInt("preemptMode_local", Constants.PREEMPT_MODE_FREE);
                break;
        }
        return mode;
    }

    public static void saveAuthUrlData(String data) {
        // Stored verbatim; clearAuthUrlData removes the key, so getAuthUrlData returns an empty
        // string again.
        Preference.getInstance().putString("auth_url", data);
    }

    public static void clearAuthUrlData() {
        Preference.getInstance().remove("auth_url");
    }

    public static String getAuthUrlData() {
        return Preference.getInstance().getString("auth_url", "");
    }

    public static void saveAuthSwitchData(String data) {
        // Same pattern as the auth URL: stored verbatim, cleared by removal, read with an empty
        // default.
        Preference.getInstance().putString("auth_switch", data);
    }

    public static void clearAuthSwitchData() {
        Preference.getInstance().remove("auth_switch");
    }

    public static String getAuthSwitchData() {
        return Preference.getInstance().getString("auth_switch", "");
    }

    public static void saveAuthTID(String tid) {
        Preference.getInstance().putString("auth_tid", tid);
    }

    public static String getAuthTID() {
        return Preference.getInstance().getString("auth_tid", "");
    }

    public static void setLelinkPlayerUseable(boolean useable) {
        // Read back through getLelinkPlayerUseable, which ignores the stored value when
        // checkFeature rejects its key.
        Preference.getInstance().putBoolean("key_lelinkplayer_useable", useable);
    }

    /**
     * realtime 1
     * vod 2
     *
     * @param type
     */
    public static void setPlayerType(int type) {
        // getPlayerType returns 0 until this is called, a value that is neither of the two listed
        // above.
        Preference.getInstance().putInt("key_player_type", type);
    }

    public static int getPlayerType() {
        return Preference.getInstance().getInt("key_player_type", 0);
    }

    /**
     * TextureViewMediaPlayer 0
     * Surface 1
     * TextureView 2
     */
    public static void setSurfaceType(int type) {
        Preference.getInstance().putInt("key_surface_type", type);
    }

    public static int getSurfaceType() {

        // When unset, returns 0, the first type listed above.
        return Preference.getInstance().getInt("key_surface_type", 0);
    }

    public static void setVideoSurfaceType(int type) {
        // Uses its own key, separate from the surface type above, and also defaults to 0.
        Preference.getInstance().putInt("key_video_surface_type", type);
    }

    public static int getVideoSurfaceType() {
        return Preference.getInstance().getInt("key_video_surface_type", 0);
    }

    /**
     * true LelinkPlayer
     * false IjkPlayer
     *
     * @return
     */
    public static boolean getLelinkPlayerUseable() {
        // If checkFeature rejects the key, the stored flag is ignored and true is returned; with
        // the feature present, an unset key also gives true.
        boolean feature = checkFeature("key_lelinkplayer_useable");
        if (feature) {
            return Preference.getInstance().getBoolean("key_lelinkplayer_useable", true);
        }
        return true;
    }

    public static boolean isPlayADWithLeboPlayer() {
        // The default 0 passes this check. Only a stored 2344 makes the result false; every other
        // value, including those listed for setADPlayer, keeps it true.
        int kInt = Preference.getInstance().getInt("key_ad_player", 0);
        return kInt != 2344;
    }

    /**
     * 0 LELINKPLAYER
     * 1 AVPLAYER
     * 2 VPLAYER
     *
     */
    public static void setADPlayer(int player) {
        // Stored as given, with no range check; isPlayADWithLeboPlayer compares it against one
        // specific value only.
        Preference.getInstance().putInt("key_ad_player", player);
    }

    /**
     * 保存连通局域网的PORT
     *
     * @param port
     */
    public static void saveRemotePort(int port) {
        // Any int is accepted; getRemotePort returns a fixed default port until one is saved.
        Preference.getInstance().putInt("key_remote_port", port);
    }

    public static int getRemotePort() {
        return Preference.getInstance().getInt("key_remote_port", 52288);
    }

    /**
     * 保存连通局域网的PORT
     *
     * @param port
     */
    public static void saveTeleControlPort(int port) {
        // Kept under its own key, independent of the remote port, with its own fixed default.
        Preference.getInstance().putInt("key_tele_control_port", port);
    }

    public static int getTeleControlPort() {
        return Preference.getInstance().getInt("key_tele_control_port", 53388);
    }

    /**
     * 保存连通局域网数据
     *
     * @param data
     */
    public static void saveLelinkfpData(final String data) {
        // The encode and write run inside a Runnable handed to AsyncManager, so when the write
        // lands is up to AsyncManager. Exceptions inside it are only logged and never reach the
        // caller.
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    String lelinkfp = encode(data);
                    Preference.getInstance().putString("key_lelinkfp_data_b", lelinkfp);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }, null);
    }

    public static String getLelinkfpData() {
        // The stored value is the Base64 written by saveLelinkfpData; an unset key decodes from
        // the empty default to an empty string.
        String data = Preference.getInstance().getString("key_lelinkfp_data_b", "");
        return decode(data);
    }

    public static void saveRaopData(String data) {
        // Stored without encoding, unlike the cloud data; any exception from the write is logged
        // and swallowed.
        try {
            Preference.getInstance().putString("key_raop_data", data);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String getRaopData() {
        return Preference.getInstance().getString("key_raop_data", "");
    }

    public static void saveLelinkData(String data) {
        try {
            // Same plain storage and swallowed exceptions as saveRaopData.
            Preference.getInstance().putString("key_lelink_data", data);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String getLelinkData() {
        return Preference.getInstance().getString("key_lelink_data", "");
    }

    public static void saveBlackUserDes(String result) {
        Preference.getInstance().putString("lastblackdes", result);
    }

    public static String getBlackUserDes() {
        return Preference.getInstance().getString("lastblackdes", "");
    }

    /**
     * 设置延迟
     *
     * @param delay
     */
    public static void setNetDelay(long delay) {
        // Stored as a long; getNetDelay returns 0 until it is set.
        Preference.getInstance().putLong("net_delay", delay);
    }

    /**
     * 获取延迟
     *
     * @return long
     */
    public static long getNetDelay() {
        return Preference.getInstance().getLong("net_delay", 0);
    }

    public static void setIMRoot(String root) {
        // Encoded the same way as the device name, so getIMRoot must decode it on read.
        root = encode(root);
        Preference.getInstance().putString("im_root_b", root);
    }

    public static String getIMRoot() {
        String root = Preference.getInstance().getString("im_root_b", "");
        // Decoding the empty default yields an empty string when no root was stored.
        return decode(root);
    }

    /**
     * 默认值：ConfigControl.DLNA_ENABLE
     *
     * @param dlanEnable ConfigControl.DLNA_ENABLE(1),ConfigControl.DLNA_DISABLE(0)
     */
    public static void setDLNAEnable(int dlanEnable) {
        // Only DLNA_ENABLE or DLNA_DISABLE are stored; any other value leaves the previous setting
        // in place.
        if (dlanEnable == ConfigControl.DLNA_ENABLE || dlanEnable == ConfigControl.DLNA_DISABLE) {
            Preference.getInstance().putInt("dlna_enable", dlanEnable);
        }
    }

    public static void setUPCInfo(String upcInfo) {
        Preference.getInstance().putString("dlna_upc", upcInfo);
    }

    public static String getUPCInfo() {
        // Returns an empty string when checkFeature rejects the key, even if a value was stored.
        return checkFeature("dlna_upc") ? Preference.getInstance().getString("dlna_upc", "") : "";
    }

    /**
     * 推送的DLNA业务是否可用
     *
     * @return
     */
    public static boolean isDLNAEnable() {
        // A rejected feature gives true, and so does a present feature with the key unset. With
        // the feature present, any stored value other than DLNA_ENABLE gives false.
        boolean feature = checkFeature("dlna_enable");
        if (feature) {
            int dlanEnable = Preference.getInstance().getInt("dlna_enable", ConfigControl.DLNA_ENABLE);
            if (dlanEnable == ConfigControl.DLNA_ENABLE) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否开启云投屏协议  默认为开启
     *
     * @return
     */
    public static boolean isLelinkFpEnable() {
        // Any stored value other than 1 reads as disabled, although setLelinkFpEnable only ever
        // writes 0 or 1.
        int lelinkfpEnable = Preference.getInstance().getInt("lelink_fp_enable", 1);//默认开启
        if (lelinkfpEnable == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否开启云投屏协议
     *
     * @param enable
     */
    public static void setLelinkFpEnable(int enable) {
        // Values other than 0 and 1 are ignored, keeping the previous state.
        if (enable == 1 || enable == 0) {
            Preference.getInstance().putInt("lelink_fp_enable", enable);
        }
    }

    public static void setAuthMode(int mode) {
        Preference.getInstance().putInt("authmode", mode);
    }

    public static int getAuthMode() {
        return Preference.getInstance().getInt("authmode", 0);
    }

    public static void setAuthPwd(String pwd) {
        Preference.getInstance().putString("auth_pwd", pwd);
    }

    public static String getAuthPwd() {
        return Preference.getInstance().getString("auth_pwd", "");
    }

    /**
     * ad_enable 广告开关
     */
    public static void setADEnable(int enable) {
        // Only the static field changes and nothing is persisted, so the switch is back at 1 in a
        // new process.
        AD_ENABLE = enable;
    }

    public static int enableAD() {
        // When checkFeature rejects the key, the in-memory switch is ignored and 1 is returned.
        return checkFeature("ad_enable") ? AD_ENABLE : 1;
    }

    /**
     * datareport 数据上报
     */
    public static void setDataReportEnable(int enable) {
        // Memory-only, like setADEnable; enableDataReport reads it back.
        DR_ENABLE = enable;
    }

    public static int enableDataReport() {
        // The feature gate works as in enableAD: a rejected key gives 1 whatever was set.
        return checkFeature("datareport_enable") ? DR_ENABLE : 1;
    }

    public static void setMdnsEnable(int enable) {
        Preference.getInstance().putInt("mdns_enable", enable);
    }

    public static int getMdnsEnable() {
        // A rejected feature gives 1, regardless of what setMdnsEnable stored.
        boolean feature = checkFeature("mdns_enable");
        if (feature) {
            return Preference.getInstance().getInt("mdns_enable", 1);
        }
        return 1;
    }

    /**
     * 自定义的投屏端口
     */
    public static void setCastPort(int port) {
        Preference.getInstance().putInt("cast_port", port);
    }

    public static int getCastPort() {
        boolean feature = checkFeature("cast_port");
        if (feature) {
            // -1 comes back both when the feature is absent and when no port was set, so -1 stands
            // for "no custom port" in either case.
            return Preference.getInstance().getInt("cast_port", -1);
        }
        return -1;
    }

    public static void setShowDetailCastInfo(int enable) {
        Preference.getInstance().putInt("show_detail_cast_info", enable);
    }

    public static int showDetailCastInfo() {
        // Plain read with a default of 0 and no feature gate.
        return Preference.getInstance().getInt("show_detail_cast_info", 0);
    }

    /**
     * 视频投屏界面logo显示控制,默认播放视频时时显示,播放结束时间隐藏
     * 0 disable
     * 1 show when cast video
     * 2 show when cast video and when video end
     */
    public static void setVideoLogoEnable(int enable) {
        Preference.getInstance().putInt("video_logo", enable);
    }

    public static int getVideoLogoEnable() {
        // Gated like the other feature keys; the fallback of 1 is returned both when unset and
        // when the feature is absent.
        boolean feature = checkFeature("video_logo");
        if (feature) {
            return Preference.getInstance().getInt("video_logo", 1);
        }
        return 1;
    }

    /**
     * 镜像界面logo显示控制。默认显示,小logo
     * 0未获取权限，不显示
     * <p>
     * 1获取权限，小logo
     * <p>
     * 5权限拒绝,如果是定制版本不显示logo
     */
    public static void setMirrorLogoEnable(int enable) {
        Preference.getInstance().putInt("mirror_logo", enable);
    }

    public static int getMirrorLogoEnable() {
        // The default of 1, the small-logo case above, applies both when unset and when the
        // feature is absent.
        boolean feature = checkFeature("mirror_logo");
        if (feature) {
            return Preference.getInstance().getInt("mirror_logo", 1);
        }
        return 1;
    }

    /**
     * 预览图显示控制
     * <p>
     * 1001 pin 串流方式，默认
     * <p>
     * 1002 http
     */
    public static void setVideoFrameType(int type) {
        Preference.getInstance().putInt("videoframe_type", type);
    }

    public static int getVideoFrameType() {
        // Defaults to 1001, the first type listed above, until a type is stored.
        return Preference.getInstance().getInt("videoframe_type", 1001);
    }
    /**
     * 获取音频数据前置包类型
     * 2000 ts流格式数据，默认
     * 2001 直接是流数据，不包含包头
     */
    public static void setAudioFrameType(int type) {
        Preference.getInstance().putInt("audioframe_type", type);
    }

    public static int getAudioFrameType() {
        // Defaults to 2000, the first type listed above.
        return Preference.getInstance().getInt("audioframe_type", 2000);
    }

    public static int getPermissionMode() {
        // Returns 3 both when the key is unset and when the feature is absent.
        boolean feature = checkFeature("key_permission_mode");
        if (feature) {
            return Preference.getInstance().getInt("key_permission_mode", 3);
        }
        return 3;
    }

    public static void setPermissionMode(int kPermissionMode) {
        Preference.getInstance().putInt("key_permission_mode", kPermissionMode);
    }

    /**
     * 获取did type u2er:1  u3/5.0:3
     *
     * @return
     */
    public static int getDidType() {
        // The feature gate and the unset default both give 1.
        boolean feature = checkFeature("key_did_type");
        if (feature) {
            return Preference.getInstance().getInt("key_did_type", 1);
        }
        return 1;
    }

    public static void setDidType(int kDidType) {
        Preference.getInstance().putInt("key_did_type", kDidType);
    }

    public static String getPermissionSN() {
        // Returns an empty string when unset or when the feature is gated off.
        boolean feature = checkFeature("key_permission_sn");
        if (feature) {
            return Preference.getInstance().getString("key_permission_sn", "");
        }
        return "";
    }

    public static void setPermissionSN(String sn) {
        Preference.getInstance().putString("key_permission_sn", sn);
    }

    public static String getBackPath() {
        // Same gating as getPermissionSN. The setter below writes this key even though its
        // parameter is named kPermissionSN.
        boolean feature = checkFeature("key_permission_backpath");
        if (feature) {
            return Preference.getInstance().getString("key_permission_backpath", "");
        }
        return "";
    }

    public static void setBackPath(String kPermissionSN) {
        Preference.getInstance().putString("key_permission_backpath", kPermissionSN);
    }

    public static void setPlayerCloudConfig(String cloudConfig) {
        // Kept as a raw string; no parsing happens here.
        Preference.getInstance().putString("player_cloud_config", cloudConfig);
    }

    public static String getPlayerCloudConfig() {
        return Preference.getInstance().getString("player_cloud_config", "");
    }

    /**
     * 音乐界面显示开关 默认开
     */
    public static int getMusicUIEnable() {
        // Defaults to 1, so the music screen stays on until it is explicitly turned off.
        return Preference.getInstance().getInt("musicui_enable", 1);
    }

    public static void setMusicUIEnable(int enable) {
        Preference.getInstance().putInt("musicui_enable", enable);
    }

    /**
     * 镜像模式下无响应时,是否退出播放颜色
     * <p>
     * 默认 0 (无响应直接提示连接不稳定退出)
     * <p>
     * 1  (无响应继续拉流,20s内如果出数退出,否则提示连接不稳定,退出)
     */
    public static void setResetMirrorPlayer(int enable) {
        Preference.getInstance().putInt("resetPlayerWhenMirror_int", enable);
    }

    public static int resetMirrorPlayer() {
        // Returns 0, the first behaviour listed above, until set.
        return Preference.getInstance().getInt("resetPlayerWhenMirror_int", 0);
    }

    /**
     * 镜像模式下pin码投屏结束时
     * <p>
     * 0 -1 显示投屏结束或者投屏异常(默认)
     * <p>
     * 1  不显示投屏结束或者投屏异常
     */
    public static void setMirrorPinShowType(int type) {
        Preference.getInstance().putInt("mirror_pin_show_type", type);
    }

    public static int getMirrorPinShowType() {
        // Returns -1 when unset, which the comment above groups with 0.
        return Preference.getInstance().getInt("mirror_pin_show_type", -1);
    }

    public static void setPinShowObjJson(String str) {
        Preference.getInstance().putString("pin_show_obj_json_str", str);
    }

    public static String getPinShowObjJson() {
        // Unlike most string getters here, the default is null, so callers must handle null when
        // nothing was saved.
        return Preference.getInstance().getString("pin_show_obj_json_str", null);
    }

    public static void setScrollTextObjjJson(String str) {
        Preference.getInstance().putString("scroll_text_obj_json_str", str);
    }

    public static String getScrollTextObjjJson() {
        // Null default, as with getPinShowObjJson.
        return Preference.getInstance().getString("scroll_text_obj_json_str", null);
    }

    /**
     * 0 关闭
     * 1 打开
     * 100 还原默认配置(关闭)
     */
    public static void setAppInfo(String enable) {
        // Kept as a string; getAppInfo returns "0" when the key is unset or the feature is gated
        // off.
        Preference.getInstance().putString("appinfo", enable);
    }

    public static String getAppInfo() {
        boolean feature = checkFeature("appinfo");
        if (feature) {
            return Preference.getInstance().getString("appinfo", "0");
        }
        return "0";
    }

    /**
     * <p>
     * 1银联卡绑定的地方的流程，默认是需要, 音乐默认用
     * <p>
     * 其他的是不需要，0或者其他原生播放器默认用
     * <p>
     * 100 换成默认的(需要)
     */
    public static void setCustomLaunch(int value) {
        Preference.getInstance().putInt("player_customLaunch_mode", value);
    }

    public static int getCustomLaunch() {
        // Returns -1 when unset, a value outside those listed above.
        return Preference.getInstance().getInt("player_customLaunch_mode", -1);
    }

    /**
     * 界面logo设置，为空时移除
     */
    public static void setLogo(String log) {

        // An empty or null logo removes the key, so getLogo falls back to the resource string
        // instead of returning an empty one.
        if (TextUtils.isEmpty(log)) {
            Preference.getInstance().remove("logo");
        } else {
            Preference.getInstance().putString("logo", log);
        }

    }

    public static String getLogo() {
        boolean feature = checkFeature("logo");
        if (feature) {
            // The default is looked up through Resource on every call, both when nothing is stored
            // and when the feature is absent.
            return Preference.getInstance().getString("logo", Resource.getString("lebotouping"));
        }
        return Resource.getString("lebotouping");
    }

    /**
     * 是否设置pin码
     * <p>
     * 0 为不设置  1，设置
     */
    public static void setPinMode(int value) {

        Preference.getInstance().putInt("pin_mode", value);
    }

    public static int getPinMode() {
        // The feature gate and the unset default both give 0, meaning no pin.
        boolean feature = checkFeature("pin_mode");
        if (feature) {
            return Preference.getInstance().getInt("pin_mode", 0);
        }
        return 0;
    }

    /**
     * value 1,0
     * 视频设置菜单显示控制
     */
    public static void setVideoSetting(int value) {
        Preference.getInstance().putInt("video_setting", value);
    }

    public static int getVideoSetting() {
        // Defaults to 1, so the menu shows until it is disabled.
        return Preference.getInstance().getInt("video_setting", 1);
    }

    /**
     * value 1,0
     * 镜像设置菜单显示控制
     */
    public static void setMirrorSetting(int value) {
        Preference.getInstance().putInt("mirror_setting", value);
    }

    public static int getMirrorSetting() {
        // Defaults to 1, like the video setting menu above.
        return Preference.getInstance().getInt("mirror_setting", 1);
    }

    /**
     * 镜像播放器加载动画
     *
     * @param kInt
     */
    public static void setMirrorLoading(int kInt) {
        Preference.getInstance().putInt("mirror_loading_view", kInt);
    }

    public static int getMirrorLoading() {
        // Defaults to 1 until a value is stored.
        return Preference.getInstance().getInt("mirror_loading_view", 1);
    }

    /**
     * Keys absent from Preference.mAPIMap always pass; a mapped key passes only if ConfigControl
     * reports its mapped feature. Getters use this to ignore stored values for features the
     * configuration lacks. Setters never call it, so a value set while gated off reappears once
     * the feature is present.
     */
    private static boolean checkFeature(String key) {
        if (Preference.getInstance().mAPIMap.containsKey(key)) {
            if (!ConfigControl.getInstance().hasFeature(Preference.getInstance().mAPIMap.get(key))) {
                SinkLog.i(TAG, "checkFeature none");
                return false;
            }
        }
        return true;
    }

    /**
     * #0 默认展示
     * #1 默认不隐藏
     * #2 默认隐藏
     */
    public static void setShowProgress(int flog) {
        Preference.getInstance().putInt("mi_show_progress", flog);
    }

    public static int getShowProgress() {
        // Defaults to 0, the first behaviour listed above.
        return Preference.getInstance().getInt("mi_show_progress", 0);
    }

    /**
     * 存储服务器的UID
     * <p>
     * 服务器的UID中包含时间戳，过期后，需要重新获取
     *
     * @param uid
     */
    public static void setServerUID(String uid) {
        // Stored verbatim; nothing in this class inspects or checks the timestamp inside the UID.
        Preference.getInstance().putString("server_uid", uid);
    }

    public static String getServerUID() {
        return Preference.getInstance().getString("server_uid", "");
    }

    /**
     * 设备唯一标识
     *
     * @param hid
     */
    public static void setServerHID(String hid) {
        Preference.getInstance().putString("server_hid", hid);
    }

    public static String getServerHID() {
        return Preference.getInstance().getString("server_hid", "");
    }

    /**
     * 大屏向服务器注册的时间
     *
     * @param time
     */
    public static void setServerRegTime(String time) {
        Preference.getInstance().putString("reg_time", time);
    }

    public static String getServerRegTime() {
        return Preference.getInstance().getString("reg_time", "");
    }

    public static void setServerDlnaConfig(String json) {
        Preference.getInstance().putString("dlna_config", json);
    }

    public static String getServerDlnaConfig() {
        return Preference.getInstance().getString("dlna_config", "");
    }

    /**
     * Multiple Speed Enable
     *
     * @param enable
     */
    public static void setMultipleSpeedEnable(int enable) {
        Preference.getInstance().putInt("multiple_speed", enable);
    }

    public static int getMultipleSpeedEnable() {
        return Preference.getInstance().getInt("multiple_speed", 1);
    }

    /**
     * 记录上报无效设备的时间
     */
    public static void saveReportInvalidDevStamp() {
        // Records the current wall-clock time in milliseconds, not a value supplied by the caller.
        Preference.getInstance().putLong("report_invalid_dev_stamp", System.currentTimeMillis());
    }

    public static long getReportIntervalDevStamp() {
        // Returns -1 when no stamp was ever saved; it reads the same key that
        // saveReportInvalidDevStamp writes.
        return Preference.getInstance().getLong("report_invalid_dev_stamp", -1);
    }

    /**
     * 获取iv值
     *
     * @return
     */
    public static long getConferenceIv() {
        // Returns 0 until an iv is stored.
        return Preference.getInstance().getLong("conference_iv", 0);
    }

    /**
     * 设置iv值
     *
     * @param iv
     */
    public static void setConferenceIv(long iv) {
        Preference.getInstance().putLong("conference_iv", iv);
    }

    public static String getConferencePinCodeData() {
        return Preference.getInstance().getString("conference_pincode_data", "");
    }

    public static void setConferencePinCodeData(String json) {
        Preference.getInstance().putString("conference_pincode_data", json);
    }

    /**
     * 1:显示  0:不显示 默认不显示
     */
    public static void showHarassMenu(int isShow) {
        // Persisted, unlike showMirrorDisplayMenu below, which only sets a static field.
        Preference.getInstance().putInt("show_harass_menu", isShow);
    }

    public static int isShowHarassMenu() {
        return Preference.getInstance().getInt("show_harass_menu", 0);
    }


    /**
     * 1:显示  0:不显示 默认不显示
     */
    public static void showMirrorDisplayMenu(int isShow) {
        // Memory only, so the flag resets to 0 when the process restarts.
        sShowMirrorDisplayMenu = isShow;
    }

    public static int isShowMirrorDisplayMenu() {
        return sShowMirrorDisplayMenu;
    }

    public static void setCustomerId(String userId) {
        Preference.getInstance().putString("customer_id_setting", userId);
    }

    public static String getCustomerId() {
        return Preference.getInstance().getString("customer_id_setting", "");
    }

    public static void setDlnaInterval(int interval) {
        Preference.getInstance().putInt("dlna_interval", interval);
    }

    public static int getDlnaInterval() {
        // Zero or negative stored values are replaced by 3, so callers always get a positive
        // interval: a stored 0 returns 3 and a stored 5 returns 5.
        int interval = Preference.getInstance().getInt("dlna_interval", 3);
        if (interval <= 0) {
            interval = 3;
        }
        return interval;
    }

    /**
     * 获取4K视频投屏时间
     *
     * @return
     */
    public static long getSkyworthDongle4KVideoTime() {
        // Returns 0 until a time is recorded.
        return Preference.getInstance().getLong("skyworth_dongle_4k_video_time", 0L);
    }

    /**
     * 记录4K视频投屏时间
     *
     * @param timeMillis
     */
    public static void setSkyworthDongle4KVideoTime(long timeMillis) {
        Preference.getInstance().putLong("skyworth_dongle_4k_video_time", timeMillis);
    }

    /**
     * 数值为1弹框提示 pin connect后自动动关闭弹框
     * 数值为2弹框提示 仅在4k投屏提醒一次
     *
     * @return
     */
    public static int isShowSkyworthDongle4KVideoTips() {
        // Returns 0 when unset, which is neither of the tip modes listed above.
        return Preference.getInstance().getInt("skyworth_4k_video_tips", 0);
    }

    public static void showSkyworthDongle4KVideoTips(int isShow) {
        Preference.getInstance().putInt("skyworth_4k_video_tips", isShow);
    }

    /**
     * 0 中文
     * 1 英文
     * 2 其他
     *
     * @param type
     */
    public static void setLanguage(int type) {
        Preference.getInstance().putInt("language", type);
    }

    public static int getLanguage() {
        // Returns -1 when unset, a value outside those listed above.
        return Preference.getInstance().getInt("language", -1);
    }

    /**
     * 0 OPENH264_HARDWARE
     */
    public static void setMirrorDecoder(int color) {
        Preference.getInstance().putInt("mirror_decoder", color);
    }

    public static int getMirrorDecoder() {
        // Defaults to 0, the decoder named above.
        return Preference.getInstance().getInt("mirror_decoder", 0);
    }

    /**
     * 开启CH静音,数据相关功能
     */
    public static void enableCHFeature(int enable) {
        Preference.getInstance().putInt("feature_ch", enable);
    }

    /**
     * 判断CH是否开启
     */
    public static int getCHFeature() {
        // Returns 0 until enableCHFeature stores a value.
        return Preference.getInstance().getInt("feature_ch", 0);
    }

    /**
     * 镜像socket等待超时时间，默认45秒
     *
     * @return
     */
    public static int getSockWaitTimeOut() {
        return Preference.getInstance().getInt("sock_wait_timeout", 45);
    }

    public static void setSockWaitTimeOut(int timeOut) {
        Preference.getInstance().putInt("sock_wait_timeout", timeOut);
    }

    public static void setPerssionDid(String did) {
        Preference.getInstance().putString("perssion_did_data", did);
    }

    public static String getPerssionDid() {
        return Preference.getInstance().getString("perssion_did_data", "");
    }

    /**
     * 是否开启镜像低延迟模式 true-优先低延迟   false-优先流程性
     * 默认不开启
     */
    public static void setLowLatency(int lowLatency) {
        Preference.getInstance().putInt("low_latency_1", lowLatency);
    }

    public static int getLowLatency() {
        // Returns -1 when unset, which is distinct from any value a caller might store for either
        // choice.
        return Preference.getInstance().getInt("low_latency_1",-1);
    }

    /**
     * 设置优先IP网段类型
     * 0表示默认无偏好    1表示优选192     2表示优选172
     *
     * @param ipType
     */
    public static void setPreferIP(int ipType) {
        Preference.getInstance().putInt("prefer_ip", ipType);
    }

    public static int getPreferIP() {
        // Defaults to 0, meaning no preference.
        return Preference.getInstance().getInt("prefer_ip", 0);
    }

    /**
     * 设置音量规则
     * 0表示默认跟随    1表示彻底跟随
     *
     * @param type 0表示默认跟随    1表示彻底跟随
     */
    public static void setVolumeType(int type) {
        Preference.getInstance().putInt("prefer_volume_type", type);
    }

    public static int getVolumeType() {
        return Preference.getInstance().getInt("prefer_volume_type", 0);
    }

    /**
     * 每30个端口   比如：10000,10001,……10029
     */
    public static void setServerPorts(String ports) {
        // Stored verbatim; getServerPorts parses it later and returns null if it is neither a
        // valid range nor a long enough list.
        Preference.getInstance().putString("server_ports", ports);
    }

    public static int getMultipleType() {
        return Preference.getInstance().getInt("prefer_multiple_type", 0);
    }

    public static void setMultipleType(int type) {
        Preference.getInstance().putInt("prefer_multiple_type", type);
    }

    public static boolean getAgreePermission() {
        // False until setAgreePermission stores true.
        return Preference.getInstance().getBoolean("agreed_service", false);
    }

    public static void setAgreePermission(boolean isAgree) {
        Preference.getInstance().putBoolean("agreed_service", isAgree);
    }

    public static boolean getOpenServiceAgree() {
        return Preference.getInstance().getBoolean("open_service_agree", false);
    }

    public static void setOpenServiceAgree(boolean isAgree) {
        Preference.getInstance().putBoolean("open_service_agree", isAgree);
    }

    /**
     * Pop Mode
     */
    public static int getPopMode() {
        return Preference.getInstance().getInt("prefer_pop_mode", 0);
    }

    public static void setPopMode(int mode) {
        Preference.getInstance().putInt("prefer_pop_mode", mode);
    }

    /**
     * Accepts either "begin-end" or a comma-separated list; anything else, including fewer than 30
     * ports, yields null.
     */
    public static int[] getServerPorts() {
        try {
            // Null default, so an unset key skips straight to the final return of null.
            String ports = Preference.getInstance().getString("server_ports", null);
            if (!TextUtils.isEmpty(ports)) {
                // The range form is checked first, so a string containing both a dash and commas
                // is parsed as a range; its parts then fail to parse, and the caught exception
                // gives null.
                if (ports.contains("-")) {
                    String[] arr = ports.split("-");
                    if (arr != null && arr.length == 2) {
                        int beginPort = Integer.valueOf(arr[0]);
                        int endPort = Integer.valueOf(arr[1]);
                        // A range needs both ends non-negative and at least 30 ports.
                        // "10000-10029" gives 10029 - 10000 = 29, which passes and fills 30
                        // entries; "10000-10028" fails and returns null.
                        if (beginPort >= 0 && endPort >= 0 && endPort - beginPort >= 29) {
                            int[] portArray = new int[endPort - beginPort + 1];
                            for (int i = beginPort; i <= endPort; i++) {
                                // The index is offset by beginPort, so the array starts at 0 and
                                // holds the ports in ascending order.
                                portArray[i - beginPort] = i;
                            }
                            return portArray;
                        }
                    }
                } else if (ports.contains(",")) {
                    String[] arr = ports.split(",");
                    // A comma list must have at least 30 entries; shorter lists return null.
                    if (arr != null && arr.length >= 30) {
                        int[] portArray = new int[arr.length];
                        for (int i = 0; i < arr.length; i++) {
                            // Entries are parsed in the order given, with no sorting. A single
                            // entry that is not a plain number throws, and the whole result
                            // becomes null.
                            portArray[i] = Integer.valueOf(arr[i]);
                        }
                        return portArray;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Null, rather than an empty array, signals that no usable port set is stored.
        return null;
    }

    public static void setAuthPreId(String id) {
        Preference.getInstance().putString("auth_pre_id", id);
    }

    public static String getAuthPreId() {
        return Preference.getInstance().getString("auth_pre_id", "");
    }

    public static void setAuthBlackListFlag(int flag) {
        Preference.getInstance().putInt("auth_blacklist_flag", flag);
    }

    public static int getAuthBlackListFlag() {
        return Preference.getInstance().getInt("auth_blacklist_flag", 0);
    }

    /**
     * 0 未绑定  1 绑定
     */
    public static void setAuthBindStatus(int status) {
        Preference.getInstance().putInt("auth_bind_status", status);
    }

    public static int getAuthBindSatus() {
        // Returns 0, meaning not bound, until a status is stored.
        return Preference.getInstance().getInt("auth_bind_status", 0);
    }

    public static void setLastEnvReportTime(long time) {
        Preference.getInstance().putLong("env_report_time", time);
    }

    public static long getLastEnvReportTime() {
        // Returns 0 when no report time was ever stored.
        return Preference.getInstance().getLong("env_report_time", 0);
    }

    /**
     * 使用Mirror SDK 全屏时 添加设备
     *
     * @param cuid
     */
    public static void addFullMirrorDevice(String cuid) {
        // The list is kept as one semicolon-joined string and capped at 100 ids, with the oldest
        // dropped first.
        String[] devices = getFullMirrorDevices();
        if (devices == null) {
            // With no list yet, the id is stored alone.
            Preference.getInstance().putString("full_mirror_device", cuid);
        } else if (devices.length < 100) {
            // Below 100 entries, the existing ids are rejoined and the new one appended; there is
            // no duplicate check, so an id already present is added again.
            StringBuilder newDevices = new StringBuilder();
            for (String device : devices) {
                newDevices.append(device);
                newDevices.append(";");
            }
            newDevices.append(cuid);
            Preference.getInstance().putString("full_mirror_device", newDevices.toString());
        } else {
            //达到100台，只保留最近的99台再加入新设备
            StringBuilder newDevices = new StringBuilder();
            // At 100 or more, the loop starts at length - 99 and keeps the newest 99. With 100
            // stored it starts at 1, drops index 0, and the new id brings the count back to 100.
            for (int i = devices.length - 100 + 1; i < devices.length; i++) {
                String device = devices[i];
                newDevices.append(device);
                newDevices.append(";");
            }
            newDevices.append(cuid);
            Preference.getInstance().putString("full_mirror_device", newDevices.toString());
        }
    }

    public static String[] getFullMirrorDevices() {
        // Null default, so an unset key returns null below.
        String devices = Preference.getInstance().getString("full_mirror_device", null);
        if (!TextUtils.isEmpty(devices)) {
            // Splits on semicolons. An empty or unset value returns null instead of an empty
            // array, which addFullMirrorDevice relies on for its first branch.
            return devices.split(";");
        }
        return null;
    }

    /**
     * 设置广告的请求超时时间 单位s 默认0s 不同端差异化处理 仅第一次起播有效 后续超时无效 0表示不起作用
     *
     * @param connectTimeout 单位s
     */
    public static void setAdConnectTimeout(int connectTimeout) {
        Preference.getInstance().putInt("ad_connect_timeout", connectTimeout);
    }

    public static int getAdConnectTimeout() {
        // Returns 0 until set; per the comment above, 0 leaves the timeout unused.
        return Preference.getInstance().getInt("ad_connect_timeout", 0);
    }

    /**
     * 设置广告超时重试次数 次数 默认0次 0表示不生效 仅用于点播场景 镜像场景广告不会重试 (不同端处理一致)
     *
     * @param retryCount
     */
    public static void setAdRetryCount(int retryCount) {
        Preference.getInstance().putInt("ad_retry_count", retryCount);
    }

    public static int getAdRetryCount() {
        // Returns 0 until set, which the comment above treats as no retry.
        return Preference.getInstance().getInt("ad_retry_count", 0);
    }

    /**
     * 剧场的广告插放间隔时间 默认0分钟
     *
     * @param spaceTime
     */
    public static void setVideoListAdSpaceTime(int spaceTime) {
        Preference.getInstance().putInt("video_list_ad_space_time", spaceTime);
    }

    public static int getVideoListAdSpaceTime() {
        // Returns 0 minutes until set.
        return Preference.getInstance().getInt("video_list_ad_space_time", 0);
    }

    /**
     * true隐藏 false不隐藏 默认false
     *
     * @param isHide
     */
    public static void setMirrorLogoHide(boolean isHide) {
        Preference.getInstance().putBoolean("mirror_Logo_hide", isHide);
    }

    public static boolean getMirrorLogoHide() {
        // False until setMirrorLogoHide stores true.
        return Preference.getInstance().getBoolean("mirror_Logo_hide", false);
    }

    /**
     * 默认0    1：镜像显示音频和分辨率     0：镜像不显示音频和分辨率
     */
    public static void setMirrorSourceInfoShow(int isShow) {
        Preference.getInstance().putInt("mirror_source_info_show", isShow);
    }

    public static int getMirrorSourceInfoShow() {
        // Defaults to 0, meaning hidden.
        return Preference.getInstance().getInt("mirror_source_info_show", 0);
    }

    /**
     * 设置定制版投屏时屏幕左下角logo照片/UI/菜单的显示方式
     * 0:默认方式:镜像时左下角logo不消失,镜像全面屏时上下左右滑动显示菜单;
     * <p>
     * 1：镜像时logo消失,镜像全面屏时长按屏幕显示菜单;
     */
    public static void setMirrorMenuShowType(int type) {
        Preference.getInstance().putInt("mirror_menu_show_type", type);
    }

    public static int getMirrorMenuShowType() {
        // Defaults to 0, the first display style described above.
        return Preference.getInstance().getInt("mirror_menu_show_type", 0);
    }

    /**
     * SDK鉴权域名类型  -1默认  1内网 2预网 3 外网
     *
     * @param type
     */
    public static void setAuthDomain(int type) {
        Preference.getInstance().putInt("auth_domain", type);
    }

    public static int getAuthDomain() {
        // Returns -1, the default type, until set.
        return Preference.getInstance().getInt("auth_domain", -1);
    }

    /**
     * 配置SDK用户ID
     * 配置后可以让SDK做到UID(用户ID),HID(设备ID)之间的映射
     *
     * @param id
     */
    public static void setSdkUserId(String id) {
        Preference.getInstance().putString("user_id", id);
    }

    public static String getUserId() {
        // Reads the key that setSdkUserId writes, with an empty default.
        return Preference.getInstance().getString("user_id", "");
    }

    /**
     * 配置SDK Cloud Session
     *
     * @param id
     */
    public static void setSdkUserSessionId(String id) {
        Preference.getInstance().putString("user_session_id", id);
    }

    public static String getUserSessionId() {
        // Reads the key that setSdkUserSessionId writes, with an empty default.
        return Preference.getInstance().getString("user_session_id", "");
    }


    public static void saveLogDir(String info) {
        Preference.getInstance().putString("log_dir", info);
    }

    public static String getLogDir() {
        // Null when no directory was saved.
        return Preference.getInstance().getString("log_dir", null);
    }

    public static void setPhotoSaveDir(String info) {
        Preference.getInstance().putString("photo_dir", info);
    }

    public static String getPhotoSaveDir() {
        // Null when no directory was saved.
        return Preference.getInstance().getString("photo_dir", null);
    }

    /**
     * 直播状态
     * -1 未知
     * 0 不直播
     * 1 直播
     */
    public static void setBroadcastState(int state) {
        Preference.getInstance().putInt("broadcast_state", state);
    }

    public static int getBroadcastState() {
        // Returns 0, the not-broadcasting value, when unset.
        return Preference.getInstance().getInt("broadcast_state", 0);
    }

    public static void setLelinkFpAssistantStatus(int enable) {
        Preference.getInstance().putInt("lelink_fp_assistant_status", enable);
    }

    public static int getLelinkFpAssistantStatus() {
        // Returns 0 until a status is stored.
        return Preference.getInstance().getInt("lelink_fp_assistant_status", 0);
    }

    /**
     * 获取镜像同步开关
     * 0:开启边看边推 -1: 关闭
     */
    public static int getMirrorSync() {
        // Returns 0 when unset, which the comment above lists as enabled.
        return Preference.getInstance().getInt("mirror_sync_flog", 0);
    }

    public static void setMirrorSync(int plog) {
        Preference.getInstance().putInt("mirror_sync_flog", plog);
    }

    public static void setPreemptViewShow(boolean show) {
        Preference.getInstance().putBoolean("key_preempt_view_show", show);
    }

    public static boolean getPreemptViewShow() {
        // Defaults to true, so the view shows until it is turned off.
        return Preference.getInstance().getBoolean("key_preempt_view_show", true);
    }

    /**
     * 0：低时延
     * 1：侧重流畅，增加缓冲播放可靠性
     */
    public static void setPlayerRetry(int plog) {
        // Read back by getPlayerRetry, which defaults to 1.
        Preference.getInstance().putInt("player_retry_flog", plog);
    }

    public static void setIjkPlayerH265Mediacodec(int enable) {
        Preference.getInstance().putInt("ijkplayer_h265_mediacodec", enable);
    }

    public static int getIjkPlayerH265Mediacodec() {
        // Returns 0 until set.
        return Preference.getInstance().getInt("ijkplayer_h265_mediacodec", 0);
    }

    public static void setShowProgressWhenPaused(boolean show) {
        Preference.getInstance().putBoolean("show_progress_when_paused", show);
    }

    public static boolean getShowProgressWhenPaused() {
        // False until set.
        return Preference.getInstance().getBoolean("show_progress_when_paused", false);
    }

    public static void setMirrorMonitor(boolean show) {
        Preference.getInstance().putBoolean("show_mirror_monitor", show);
    }

    public static boolean getMirrorMonitor() {
        // False until set.
        return Preference.getInstance().getBoolean("show_mirror_monitor", false);
    }

    /**
     * 获取pop  重试时间
     * 1+3+5
     * <p>
     * 0为不重试
     */
    public static int getPlayerRetry() {
        // Defaults to 1 when nothing was stored through setPlayerRetry.
        return Preference.getInstance().getInt("player_retry_flog", 1);
    }

    /**
     * 设置自己操控APP的开关 0为关闭 1为打开
     */
    public static void setNativeCIBNControlSwitch(int v) {
        Preference.getInstance().putInt("native_cibn_control_switch", v);
    }

    public static int getNativeCIBNControlSwitch() {
        // Returns 0, meaning off, until set.
        return Preference.getInstance().getInt("native_cibn_control_switch", 0);
    }

    /**
     * 设置免费投屏设备台数，默认：5台
     */
    public static void setCompanyFreeSourceDevices(int v) {
        // The key ends in a space, and getCompanyFreeSourceDevices uses the identical string, so
        // the two must be changed together.
        Preference.getInstance().putInt("company_free_source_devices ", v);
    }

    public static int getCompanyFreeSourceDevices() {
        // Defaults to 5 devices; the key must match the setter's exactly, including its trailing
        // space.
        return Preference.getInstance().getInt("company_free_source_devices ", 5);
    }

    // 大会协议使用
    public static void setSuperDeviceID(String superName) {
        Preference.getInstance().putString("super_device_id", superName);
    }

    public static String getSuperDeviceID() {
        // Returns an empty string until set.
        return Preference.getInstance().getString("super_device_id", "");
    }

    public static void setCompanyAccount(String ehid) {
        Preference.getInstance().putString("company_account", ehid);
    }

    public static String getCompanyAccount() {
        // Returns an empty string until set.
        return Preference.getInstance().getString("company_account", "");
    }

    public static void setJumpDownloadPackage(String packageName) {
        // As with the free-device count, the key carries a trailing space that the getter below
        // repeats exactly.
        Preference.getInstance().putString("jump_download_package ", packageName);
    }

    public static String getJumpDownloadPackage() {
        return Preference.getInstance().getString("jump_download_package ", "");
    }

    // value 0永不删除
    public static void setAutoDeleteSourceDeviceDay(int value) {
        Preference.getInstance().putInt("auto_delete_source_device_day", value);
    }

    public static int getAutoDeleteSourceDeviceDay() {
        // Returns 0 when unset, which the comment above treats as never delete.
        return Preference.getInstance().getInt("auto_delete_source_device_day", 0);
    }

    /**
     * 添加图片水印
     *
     * @param value
     */
    public static void setWaterMarkInfo(String value) {
        Preference.getInstance().putString("auto_water_mark_info", value);
    }

    public static String getWaterMarkInfo() {
        // Returns an empty string when no watermark is set.
        return Preference.getInstance().getString("auto_water_mark_info", "");
    }

    public static void setLoadingImg(String path) {
        Preference.getInstance().putString("loading_img", path);
    }

    public static String getLoadingImg() {
        // Null when no loading image path was saved.
        return Preference.getInstance().getString("loading_img", null);
    }

    public static void setLoadingImgTime(int time) {
        Preference.getInstance().putInt("loading_img_time", time);
    }

    public static int getLoadingImgTime() {
        // Returns 0 until set.
        return Preference.getInstance().getInt("loading_img_time", 0);
    }

    // 仅用于全屏镜像替换loading图时使用
    public static void setLoadingImgShowed(boolean isShowed) {
        Preference.getInstance().putBoolean("loading_img_showed", isShowed);
    }

    public static boolean getLoadingImgShowed() {
        // False until setLoadingImgShowed stores true.
        return Preference.getInstance().getBoolean("loading_img_showed", false);
    }

    // 0 阻塞投屏(默认)
    // 1 播放原生UI
    // 2 播放原生UI  隐藏图标及任意位置消失
    // 3 播放繁体   隐藏图标及任意位置消失
    public static void setHisenseSystemFlag(int flog) {
        Preference.getInstance().putInt("is_hisense_system", flog);
    }

    public static int getHisenseSystemFlag() {
        // Returns 0, the first mode listed above, until set.
        return Preference.getInstance().getInt("is_hisense_system", 0);
    }

    /**
     * 启动dlna投屏前添加视频媒体库。默认不开启
     *
     * @param value true 添加；false 不做处理
     */
    public static void setRender(boolean value) {
        Preference.getInstance().putBoolean("render_media", value);
    }

    public static boolean getRender() {
        // False until set, matching the documented default.
        return Preference.getInstance().getBoolean("render_media", false);
    }

    // dlna virtualDevice需要使用唯一的UUID
    public static String getDlnaUUID(Context mContext) {
        // The UUID is created once through CreateUtils and persisted, so later calls return the
        // same id; getPreferenceDlnaUUID reads it without ever creating one.
        String uuid = Preference.getInstance().getString("dlna_uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = CreateUtils.createDlnaUUID(mContext);
            Preference.getInstance().putString("dlna_uuid", uuid);
        }
        return uuid;
    }

    public static String getPreferenceDlnaUUID() {
        // Null if getDlnaUUID has never run and nothing else wrote the key.
        return Preference.getInstance().getString("dlna_uuid", null);
    }

    // dlna 设备支持业务列表
    public static void setDeviceFuncListInfo(String deviceFuncListInfo) {
        Preference.getInstance().putString("device_funclist_info", deviceFuncListInfo);
    }

    public static String getDeviceFuncListInfo() {
        // Returns an empty string until set.
        return Preference.getInstance().getString("device_funclist_info", "");
    }

    //带屏种类、不带屏种类
    public static void setDeviceType(int deviceType) {
        Preference.getInstance().putInt("device_type", deviceType);
    }

    public static int getDeviceType() {
        // Returns 0 until a type is stored.
        return Preference.getInstance().getInt("device_type", 0);
    }

    public static void setInstallAppListMd5(String md5) {
        Preference.getInstance().putString("install_app_list", md5);
    }

    public static String getInstallAppListMd5() {
        // Returns an empty string until an md5 is stored.
        return Preference.getInstance().getString("install_app_list", "");
    }

    // 会议二维码内容设置
    public static void saveMeetingQRContent(String content) {
        Preference.getInstance().putString("resource_id_meeting_qr", content);
    }

    public static String getMeetingQRContent() {
        // Null when no content was saved.
        return Preference.getInstance().getString("resource_id_meeting_qr", null);
    }

    public static void setBuyVipUrl(String content) {
        Preference.getInstance().putString("resource_id_tv_vipzyw_qy_sqgm", content);
    }

    public static String getBuyVipUrl() {
        // Null when no URL was saved.
        return Preference.getInstance().getString("resource_id_tv_vipzyw_qy_sqgm", null);
    }

    public static void setShowHisenseScaleTip(boolean isShow) {
        Preference.getInstance().putBoolean("hisense_scale_tip", isShow);
    }

    public static boolean showHisenseScaleTip() {
        // True by default, unlike the scale-enable flag below, which defaults to false.
        return Preference.getInstance().getBoolean("hisense_scale_tip", true);
    }

    public static void setHisenseScaleEnable(boolean isShow) {
        Preference.getInstance().putBoolean("hisense_scale_enable", isShow);
    }

    public static boolean getHisenseScaleEnable() {
        // False until set.
        return Preference.getInstance().getBoolean("hisense_scale_enable", false);
    }

    public static void setBusinessConfig(final String content) {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                // Encrypts and writes inside a Runnable handed to AsyncManager, so the timing of
                // the write is up to AsyncManager. The stored form must be read through
                // getBusinessConfig, which applies Preference.decrypt.
                Preference.getInstance().putString("bus_con", Preference.getInstance().encrypt(content));
            }
        }, null);
    }

    public static String getBusinessConfig() {
        // Decrypts whatever is stored; with nothing stored, the empty default is what gets passed
        // to decrypt.
        return Preference.getInstance().decrypt(Preference.getInstance().getString("bus_con", ""));
    }

    /**
     * Base64-encodes the UTF-8 bytes with Base64.DEFAULT flags. On any exception, such as a null
     * input, it logs and returns the input unchanged.
     */
    private static String encode(String src) {
        try {
            src = Base64.encodeToString(src.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return src;
    }

    /**
     * Reverses encode. If the text is not valid Base64, the exception is logged and the input
     * comes back as is; decoded bytes are turned into a String with the platform default charset.
     */
    private static String decode(String src) {
        try {
            src = new String(Base64.decode(src.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return src;
    }

    public static void setAudioBufferSize(int bufferSize) {
        Preference.getInstance().putInt("prefer_audio_buffersize", bufferSize);
    }

    public static int getAudioBufferSize() {
        // Returns 0 until a buffer size is stored.
        return Preference.getInstance().getInt("prefer_audio_buffersize", 0);
    }

    public static void setAudioTimeOut(int timeOut) {
        Preference.getInstance().putInt("prefer_audio_timeout", timeOut);
    }

    public static int getAudioTimeOut() {
        // Returns 0 until a timeout is stored.
        return Preference.getInstance().getInt("prefer_audio_timeout", 0);
    }

    public static void setAudioDropFrame(int dropFrame) {
        Preference.getInstance().putInt("prefer_audio_dropframe", dropFrame);
    }

    public static int getAudioDropFrame() {
        // Returns 0 until set.
        return Preference.getInstance().getInt("prefer_audio_dropframe", 0);
    }

    public static void setAlwaysShowMirrorMenuIcon(int isShow) {
        Preference.getInstance().putInt("mirror_menu_show", isShow);
    }

    public static int getShowMirrorMenuIconValue() {
        // Returns 0 until setAlwaysShowMirrorMenuIcon stores a value.
        return Preference.getInstance().getInt("mirror_menu_show", 0);
    }

    public static void setDisplayModeMenu(String isShow) {
        Preference.getInstance().putString("display_mode_menu", isShow);
    }

    public static String getDisplayModeMenu() {
        // Returns an empty string until set.
        return Preference.getInstance().getString("display_mode_menu", "");
    }

    public static void setDeviceCode(String deviceCode) {
        Preference.getInstance().putString("device_code", deviceCode);
    }

    public static String getDeviceCode() {
        // Returns an empty string until set.
        return Preference.getInstance().getString("device_code", "");
    }

    public static void setSonicTimeOut(int sonicTimeOut) {
        Preference.getInstance().putInt("sonic_timeout", sonicTimeOut);
    }

    public static int getSonicTimeOut() {
        // Defaults to 60 until a timeout is stored.
        return Preference.getInstance().getInt("sonic_timeout", 60);
    }

    /**
     * 获取默认声波开关（默认关闭）
     *
     * @param
     * @return
     */
    public static boolean isPublishSonicEnable() {
        // False until enablePublishSonic stores true.
        return Preference.getInstance().getBoolean("publish_sonic", false);
    }

    /**
     * 开启关闭声波
     *
     * @param
     * @return
     */
    public static void enablePublishSonic(boolean enable) {
        Preference.getInstance().putBoolean("publish_sonic", enable);
    }

    /**
     * 获取发布者蓝牙开关（默认关闭）
     *
     * @param
     * @return
     */
    public static boolean isPublishBlueToothEnable() {
        // False until enablePublishBlueTooth stores true.
        return Preference.getInstance().getBoolean("publish_bluetooth", false);
    }

    /**
     * 开启投屏发布者关蓝牙
     *
     * @param
     * @return
     */
    public static void enablePublishBlueTooth(boolean enable) {
        Preference.getInstance().putBoolean("publish_bluetooth", enable);
    }

    /**
     * 获取浏览者蓝牙开关（默认关闭）
     *
     * @param
     * @return
     */
    public static boolean isBrowseBlueToothEnable() {
        // False until enableBrowseBlueTooth stores true.
        return Preference.getInstance().getBoolean("browse_bluetooth", false);
    }

    /**
     * 开启投屏浏览者关蓝牙
     *
     * @param
     * @return
     */
    public static void enableBrowseBlueTooth(boolean enable) {
        Preference.getInstance().putBoolean("browse_bluetooth", enable);
    }

    /**
     * 获取发布者P2P开关（默认关闭）
     *
     * @param
     * @return
     */
    public static boolean isP2PEnable() {
        // False until enableP2P stores true.
        return Preference.getInstance().getBoolean("publish_P2P", false);
    }

    /**
     * 开启投屏P2P
     *
     * @param
     * @return
     */
    public static void enableP2P(boolean enable) {
        Preference.getInstance().putBoolean("publish_P2P", enable);
    }


    /**
     * 配置云投屏协议标志，点播协议
     *
     * @param type
     */
    public static void setLelinkFP2(int type) {
        Preference.getInstance().putInt("lelinkfp_2", type);
    }

    public static int getLelinkFP2() {
        // Returns 0 until a flag is stored.
        return Preference.getInstance().getInt("lelinkfp_2", 0);
    }

    /**
     * 0:自适应 1版本：普通版本 2版本：高性能版本 3版本：极端卡顿保护3S
     */
    public static void setMirrorSmoothMode(int type) {
        Preference.getInstance().putInt("smooth_mode", type);
    }

    public static int getMirrorSmoothMode() {
        // Returns 0, the adaptive mode listed above, until set.
        return Preference.getInstance().getInt("smooth_mode", 0);
    }

    /**
     * 0：未知  1：硬解    2：软解     3：动态选择
     */
    public static void setVideoDecode(int type) {
        Preference.getInstance().putInt("video_decode", type);
    }

    public static int getVideoDecode() {
        // Returns 0, the unknown value listed above, until set.
        return Preference.getInstance().getInt("video_decode", 0);
    }

}
