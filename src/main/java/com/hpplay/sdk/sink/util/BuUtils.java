/*
 * Static helpers for a casting receiver. They load the three native player libraries once per
 * process, either blocking or on a worker thread, and compute the pixel size at which a video is
 * shown from the screen size, the video size and a display mode. They also resolve a source
 * device's identity fields by checking the session's source-device map before the public-cast
 * client. The two loaders share the volatile flag mIsLibLoaded and take the class lock, so only
 * one load sequence runs at a time.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.FeatureProperty;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.Mouse;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class BuUtils {
    /**
     * Compared case-insensitively with CloudAPI.VERIFY_URL in getAuthSDKDomainType; this one maps
     * to 100 and the next to 101.
     */
    private static final String testDomain = "http://test-auth.example:90/Author/TVAuthor/?";
    private static final String devDomain = "http://dev-auth.example:90/Author/TVAuthor/?";
    /**
     * Volatile so that the unlocked check at the start of loadIJKsoAsync sees a true written
     * inside the locked block on another thread; it is set only after all three libraries load.
     */
    private static volatile boolean mIsLibLoaded = false;
    public static final String API_VERSION = "" + BuildConfigSupport.getVersionCode();
    public static final String BU_VERSION_NAME = BuildConfigSupport.getBuVersionName();

    private static final String TAG = "Utils";

    /**
     * Loads ffmpeg, sdl and player in that order and stops at the first failure, leaving the flag
     * false so a later call starts again from ffmpeg. Returns true at once if an earlier call
     * already succeeded. The class lock keeps this from running alongside the async loader.
     */
    public static boolean loadIJKso(Context context) {
        synchronized (BuUtils.class) {
            boolean result = false;
            if (!mIsLibLoaded) {
                if (!LibLoader.loadIJKSo(context, "lbffmpeg")) {
                    SinkLog.w(TAG, "loadSo ffmpeg failed");
                } else if (!LibLoader.loadIJKSo(context, "lbsdl")) {
                    SinkLog.w(TAG, "loadSo sdl failed");
                } else if (!LibLoader.loadIJKSo(context, "lbplayer")) {
                    SinkLog.w(TAG, "loadSo player failed");
                } else {
                    mIsLibLoaded = true;
                    result = true;
                }
            } else {
                result = true;
            }
            return result;
        }
    }

    /**
     * Calls listener.load exactly once when the listener is non-null. If the libraries are already
     * loaded, it calls it on the caller's thread before returning; otherwise it calls it on the
     * AsyncManager worker.
     */
    public static void loadIJKsoAsync(final Context context, final LibLoader.onLibLoadListener listener) {
        SinkLog.i(TAG, "loadIJKso " + mIsLibLoaded);
        if (!mIsLibLoaded) {
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    synchronized (BuUtils.class) {
                        // Checked again under the lock because another caller may have finished
                        // loading between the unlocked check and this task running.
                        if (!mIsLibLoaded) {
                            if (!LibLoader.loadIJKSo(context, "lbffmpeg")) {
                                SinkLog.w(TAG, "loadIJKso ffmpeg failed");
                                if (listener != null) {
                                    listener.load(false);
                                }
                            } else if (!LibLoader.loadIJKSo(context, "lbsdl")) {
                                SinkLog.w(TAG, "loadIJKso sdl failed");
                                if (listener != null) {
                                    listener.load(false);
                                }
                            } else if (!LibLoader.loadIJKSo(context, "lbplayer")) {
                                SinkLog.w(TAG, "loadIJKso player failed");
                                if (listener != null) {
                                    listener.load(false);
                                }
                            } else {
                                mIsLibLoaded = true;
                                if (listener != null) {
                                    listener.load(true);
                                }
                                SinkLog.w(TAG, "loadIJKso success");
                            }
                        } else {
                            if (listener != null) {
                                listener.load(true);
                            }
                        }
                    }
                }
            }, null);
        } else {
            if (listener != null) {
                listener.load(true);
            }
        }
    }

    /**
     * Only chooses the orientation from the context's configuration; all sizing happens in the
     * overload below.
     */
    public static int[] convertVideoSize(Context context, int videoWidth, int videoHeight, OutParameters playerInfo) {
        if (DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            return convertVideoSize(true, videoWidth, videoHeight, playerInfo);
        } else {
            return convertVideoSize(false, videoWidth, videoHeight, playerInfo);
        }
    }

    /**
     * Returns {width, height} in pixels, or null when both video dimensions are zero or negative
     * or the display mode matches no case.
     */
    public static int[] convertVideoSize(boolean isPortraitScreen, int videoWidth, int videoHeight, OutParameters playerInfo) {
        if (videoWidth <= 0 && videoHeight <= 0) {
            return null;
        }
        int displayMode = BuPreference.getDisplayMode();
        // The stored user preference applies only to non-ad video; ads, non-video media and a
        // missing playerInfo use mode 0.
        if (playerInfo == null || playerInfo.isAD || playerInfo.mimeType != OutParameters.MIMETYPE_VIDEO) {
            displayMode = 0;
        }
        // A positive feature-level mode overrides the choice above, even for ads and non-video
        // content.
        if (BuFeature.getDisplayMode() > 0) {
            displayMode = BuFeature.getDisplayMode();
        }
        boolean isD = !isPortraitScreen;

        int realVideoWidth = 0;
        int realVideoHeight = 0;
        int sw;
        int sh;
        // sw and sh are oriented to the requested layout. For example, a 1080x1920 screen in
        // landscape gives sw=1920 and sh=1080, and in portrait gives sw=1080 and sh=1920.
        if (isD) {
            sw = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            sh = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        } else {
            sw = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            sh = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        }

        SinkLog.i(TAG, "convertVideoSize sw/sh:" + sw + "/" + sh + " " + isD);
        double devRadio = (double) sw / sh;
        double videoRadio = (double) videoWidth / videoHeight;

        // Mode 0 fits the video inside the screen and mode 1 stretches it to the screen. Modes 2
        // to 4 fill the width in portrait, mode 5 fills and crops, and mode 8 depends on the
        // mirror orientation.
        switch (displayMode) {
            case 0:
                SinkLog.i(TAG, "DISPLAY_MODE_ORIGINAL");
                return getOriginWH(videoRadio, devRadio, sw, sh);

            case 1:
                realVideoWidth = sw;
                realVideoHeight = sh;
                SinkLog.i(TAG, "DISPLAY_MODE_FULLSCREEN: width " + realVideoWidth + "  height = " + realVideoHeight);
                return new int[]{realVideoWidth, realVideoHeight};

            case 2:
            case 3:
            case 4:
                SinkLog.d(TAG, "DISPLAY_MODE_PORTRAIT_CROP_BOTTOM");
                if (isD) {
                    return getOriginWH(videoRadio, devRadio, sw, sh);
                } else {
                    // Fills the screen width and keeps the aspect ratio, so the height can exceed
                    // the screen. For example, sw=1080 with a 1920x1080 video gives 1080x607.
                    return new int[]{sw, (int) (sw / videoRadio)};
                }
            case 5:
                SinkLog.i(TAG, "DISPLAY_MODE_FULLSCREEN_CROP: width " + sw + "  height = " + sh);
                return getFullscreenCropWH(videoRadio, devRadio, sw, sh);
            case 8:
                // castType为2且视频与屏幕方向一致时全屏显示，否则按原比例显示
                if (playerInfo == null || playerInfo.castType != OutParameters.CAST_TYPE_MIRROR) {
                    return getOriginWH(videoRadio, devRadio, sw, sh);
                }
                // Full screen applies only when screen and video are both portrait or both
                // landscape; a square screen or square video falls through to the fitted size.
                if ((((sw < sh && videoWidth < videoHeight) || (sw > sh && videoWidth > videoHeight)))) {
                    realVideoWidth = sw;
                    realVideoHeight = sh;
                    return new int[]{realVideoWidth, realVideoHeight};
                }
                return getOriginWH(videoRadio, devRadio, sw, sh);
        }
        SinkLog.w(TAG, "never be here: " + displayMode);
        return null;
    }

    /**
     * Scales the video so it covers the whole screen: one side matches the screen and the other
     * overflows. For example, with sw=1920 and sh=1080 (ratio 1.78), a 4:3 video (ratio 1.33) is
     * narrower, so the width is 1920 and the height is 1920/1.33 = 1440.
     */
    private static int[] getFullscreenCropWH(double videoRadio, double devRadio, int sw, int sh) {
        int realVideoWidth = 0;
        int realVideoHeight = 0;
        if (videoRadio < devRadio) {
            realVideoHeight = (int) (sw / videoRadio);
            realVideoWidth = sw;
        } else {
            realVideoHeight = sh;
            realVideoWidth = (int) (sh * videoRadio);
        }
        SinkLog.i(TAG, "getFullscreenCropWH: width " + realVideoWidth + "  height = " + realVideoHeight);
        return new int[]{realVideoWidth, realVideoHeight};
    }

    /**
     * Scales the video to fit inside the screen: one side matches the screen and the other is
     * smaller or equal. For example, with sw=1920 and sh=1080, a 4:3 video gets height 1080 and
     * width 1080*1.33 = 1440.
     */
    private static int[] getOriginWH(double videoRadio, double devRadio, int sw, int sh) {
        int realVideoWidth;
        int realVideoHeight;
        if (videoRadio < devRadio) {
            realVideoHeight = sh;
            realVideoWidth = (int) (sh * videoRadio);
        } else {
            realVideoWidth = sw;
            realVideoHeight = (int) (sw / videoRadio);
        }
        SinkLog.i(TAG, "getOriginWH: width " + realVideoWidth + "  height = " + realVideoHeight);
        // Only this path updates Mouse; the full-screen, crop and width-fill branches return
        // without touching Mouse's stored size.
        Mouse.setRealVideoWidth(realVideoWidth);
        Mouse.setRealVideoHeight(realVideoHeight);
        return new int[]{realVideoWidth, realVideoHeight};
    }

    /**
     * A valid header that Parser holds for the URL id takes precedence over the header carried in
     * playInfo. Returns null when the context or playInfo is null, or when neither header is
     * present.
     */
    public static Map<String, String> resolveVideoHeader(Context context, OutParameters playInfo) {
        if (context == null || playInfo == null) {
            return null;
        }
        Map<String, String> header = null;
        Parser parser = Parser.getInstance();
        if (parser.hasValidHeader(playInfo.urlID)) {
            header = Utils.resolveVideoHeader(parser.getHeader(playInfo.urlID));
        } else if (playInfo.header != null) {
            header = Utils.resolveVideoHeader(playInfo.header);
        }
        return header;
    }

    /**
     * Writes codec, model, ids, version and firmware properties to the log under the DeviceInfo
     * tag.
     */
    public static void printDeviceInfo(Context context) {
        Session session = Session.getInstance();
        String tag = "DeviceInfo";
        SinkLog.i(tag, "codec: " + session.getAVCName() + "/" + session.getNumCores());
        SinkLog.i(tag, "model: " + session.getModel()
                + " mf: " + Session.getInstance().getManufacturer()
                + " product: " + Build.PRODUCT + " os:" + Build.VERSION.SDK_INT);
        SinkLog.i(tag, "uid: " + session.getUid() + " hid: " + session.getHid());
        SinkLog.i(tag, "version: " + API_VERSION + "-" + BU_VERSION_NAME);
        SinkLog.i(tag, "fir: " + FeatureProperty.getConstProperty("ro.product.firmware")
                + " sw.v:" + FeatureProperty.getConstProperty("ro.sw.version"));
    }

    /**
     * Logs each dying session and then the latest one, with info as a tag to match trace lines.
     */
    public static void logSessions(String info) {
        for (Map.Entry<String, OutParameters> entry : BridgeContext.getInstance().dyingSessions.entrySet()) {
            SinkLog.i(TAG, "trace [" + info + "] dying: " + entry.getValue());
        }
        SinkLog.i(TAG, "trace [" + info + "] latest: " + BridgeContext.getInstance().latestSession);
    }


    /**
     * Maps the stored video and audio frame-type pair to a handle type and returns 0 when no frame
     * callback is registered or the pair is not listed. (1001,2000) gives 2, (1000,2001) gives 3,
     * (1001,2001) gives 4 and (0,2001) gives 5. (1000,2000) gives 6 when the render preference is
     * on and 1 otherwise.
     */
    public static int getFrameHandleType() {
        SinkLog.i(TAG, "getFrameHandleType");
        int type = 0;
        if (Session.getInstance().mFrameCallback != null) {
            int videoFrameType = BuPreference.getVideoFrameType();
            int audioFrameType = BuPreference.getAudioFrameType();
            SinkLog.i(TAG, "MirrorPlayer videoType:" + videoFrameType + " audioType:" + audioFrameType +
                    " callback:" + Session.getInstance().mFrameCallback);
            if (videoFrameType == 1001 && audioFrameType == 2000) {
                type = 2;
            } else if (videoFrameType == 1000 && audioFrameType == 2000) {
                boolean isRender = BuPreference.getRender();
                SinkLog.i(TAG, "MirrorPlayer isRender:" + isRender);
                if (isRender) {
                    type = 6;
                } else {
                    type = 1;
                }
            } else if (videoFrameType == 1000 && audioFrameType == 2001) {
                type = 3;
            } else if (videoFrameType == 1001 && audioFrameType == 2001) {
                type = 4;
            } else if (videoFrameType == 0 && audioFrameType == 2001) {
                type = 5;
            }
        }
        return type;
    }

    /**
     * Starts from the auth SDK's own vuuid. Only when that is empty and a sourceUid is given does
     * it try the source-device map, then the public-cast user. With an empty sourceUid it returns
     * the SDK value unchanged, which may itself be empty.
     */
    public static String getVuuid(String sourceUid) {
        String vuuid = VipAuthSDK.getInstance().getVUUID();
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.i(TAG, "getVuuid " + vuuid);
        } else {
            if (TextUtils.isEmpty(vuuid)) {
                LelinkDeviceBean lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceUid);
                if (lelinkDeviceBean != null) {
                    vuuid = lelinkDeviceBean.vuuid;
                }
            }
            if (TextUtils.isEmpty(vuuid)) {
                NetCastUserBean exPlayer = PublicCastClient.getInstance().getUserBeanByUid(sourceUid);
                if (exPlayer != null) {
                    vuuid = exPlayer.vuuid;
                }
            }
            SinkLog.i(TAG, "getVuuid " + vuuid);
        }
        return vuuid;
    }

    /**
     * Tries the source-device map's appID, then the public-cast user's sc field, and skips empty
     * values in both. Returns null if neither gives a non-empty value.
     */
    public static String getSourceAppId(String sourceUid) {
        if (TextUtils.isEmpty(sourceUid)) {
            return null;
        }
        if (Session.getInstance().mSourceDeviceInfoMap != null) {
            LelinkDeviceBean lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceUid);
            if (lelinkDeviceBean != null && !TextUtils.isEmpty(lelinkDeviceBean.appID)) {
                return lelinkDeviceBean.appID;
            }
        }
        NetCastUserBean netCastUserBean = PublicCastClient.getInstance().getUserBeanByUid(sourceUid);
        if (netCastUserBean != null && !TextUtils.isEmpty(netCastUserBean.sc)) {
            return netCastUserBean.sc;
        }
        return null;
    }

    public static String getVideoLogoName(WaterMarkBean.DataEntity.MarkBean mark) {
        if (mark == null || TextUtils.isEmpty(mark.name)) {
            // An empty or missing mark name falls back to the logo the TV app set, or else the
            // bundled resource string.
            return BuPreference.getLogo();
        } else {
            return mark.name;
        }
    }

    /**
     * 是否支持TCL横竖切换动画
     */
    public static boolean isSupportTCLAnimation(int deviceType, OutParameters playInfo) {
        // Only device types 1 and 10 can return true. They do so for the Lelink FP protocol, the
        // DLNA protocol, or either of the two listed source channels; a null playInfo returns
        // false.
        if (deviceType == 1 || deviceType == 10) {
            if (playInfo == null) {
                SinkLog.i(TAG, "isSupportTCLAnimation invalid playInfo");
            } else if (playInfo.protocol == Bridge.PROTOCOL_LELINK_FP) {
                return true;
            } else if (playInfo.protocol == Bridge.PROTOCOL_DLNA) {
                return true;
            } else if (TextUtils.equals(playInfo.sourceChannel, "10122") || TextUtils.equals(playInfo.sourceChannel, "16407")) {
                return true;
            } else {
                SinkLog.i(TAG, "isSupportTCLAnimation " + playInfo.protocol + " / " + playInfo.sourceChannel);
            }

        }
        return false;
    }

    /**
     * 是否要禁止tcl屏幕横竖切换动画。
     */
    public static boolean disableTCLAnimation(int deviceTypeCheck, OutParameters playInfo) {
        // Dereferences playInfo without a null check, so callers must pass a non-null value. True
        // only for device type 1 with the DLNA protocol.
        return deviceTypeCheck == 1 && playInfo.protocol == Bridge.PROTOCOL_DLNA;
    }

    @Deprecated
    public static boolean isTclRotate(int deviceTypeCheck) {
        return deviceTypeCheck == 1 || deviceTypeCheck == 10;
    }


    /**
     * True when the stored mirror menu show type is 1.
     */
    public static boolean isTclRotateScreen() {
        return BuPreference.getMirrorMenuShowType() == 1;
    }


    /**
     * On success, the map holds the keys source_uuid, source_tid and source_session, and any of
     * their values may be null. The device map is consulted only when it is non-empty. In the
     * public-cast fallback, the session value comes from the user's sid. Returns null when neither
     * source knows the uid.
     */
    public static HashMap<String, String> getSourceUUidAndTid(String sourceUid) {
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.w(TAG, "getSourceUUidAndTid invalid source uid");
            return null;
        }
        HashMap<String, String> values = new HashMap<>();
        String sourceUuid;
        String sourceTid;
        String vsession;
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            LelinkDeviceBean lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceUid);
            if (lelinkDeviceBean != null) {
                sourceUuid = lelinkDeviceBean.vuuid;
                sourceTid = lelinkDeviceBean.tid;
                vsession = lelinkDeviceBean.vsession;
                values.put("source_uuid", sourceUuid);
                values.put("source_tid", sourceTid);
                values.put("source_session", vsession);
                return values;
            }
        }
        NetCastUserBean exPlayer = PublicCastClient.getInstance().getUserBeanByUid(sourceUid);
        if (exPlayer != null) {
            sourceUuid = exPlayer.vuuid;
            sourceTid = exPlayer.tid;
            vsession = exPlayer.sid;
            values.put("source_uuid", sourceUuid);
            values.put("source_tid", sourceTid);
            values.put("source_session", vsession);
        } else {
            SinkLog.w(TAG, "getSourceUUidAndTid,value is invalid");
            return null;
        }
        return values;
    }

    /**
     * Returns 100 for the test URL, 101 for the dev URL and 0 for anything else.
     */
    public static int getAuthSDKDomainType() {
        if (testDomain.equalsIgnoreCase(CloudAPI.VERIFY_URL)) {
            return 100;
        } else if (devDomain.equalsIgnoreCase(CloudAPI.VERIFY_URL)) {
            return 101;
        } else {
            return 0;
        }
    }

    /**
     * Compares the sender with the player info of the current UI playback.
     */
    public static boolean isSameSourceDevice(String senderUid) {
        OutParameters playerInfo = UILife.getInstance().getCurrentPlayerInfo();
        return Utils.isSameSourceDevice(playerInfo, senderUid);
    }
    /**
     * True when the sink's authorised user uuid matches the source's vuuid, ignoring case. The
     * device map is checked first, then the public-cast user. Returns false when sourceUid or the
     * sink uuid is empty, or when neither lookup matches.
     */
    public static boolean isTheSameUserUuid(String sourceUid){
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.i(TAG, "isTheSameUserUuid, sourceUid is null");
            return false;
        }
        VipAuthSetting vipAuthSetting = VipAuthSDK.getInstance().getVipAuthSetting();
        if (vipAuthSetting == null || TextUtils.isEmpty(vipAuthSetting.uuid)) {
            SinkLog.i(TAG, "isTheSameUserUuid, vipAuthSetting is null");
            return false;
        }
        String sourceUuid;
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.get(sourceUid) != null) {
            sourceUuid = Session.getInstance().mSourceDeviceInfoMap.get(sourceUid).vuuid;
            if (!TextUtils.isEmpty(sourceUuid) && sourceUuid.equalsIgnoreCase(vipAuthSetting.uuid)) {
                SinkLog.i(TAG, "isTheSameUserUuid, sink user uid is the same as sourceUid ");
                return true;
            }
        }
        if (PublicCastClient.getInstance().getUserBeanByUid(sourceUid) != null) {
            sourceUuid = PublicCastClient.getInstance().getUserBeanByUid(sourceUid).vuuid;
            if (!TextUtils.isEmpty(sourceUuid) && sourceUuid.equalsIgnoreCase(vipAuthSetting.uuid)) {
                SinkLog.i(TAG, "isTheSameUserUuid, sink user uid is the same as sourceUid ");
                return true;
            }
        }
        SinkLog.i(TAG, "isTheSameUserUuid, sink user uid is not the same as sourceUid ");
        return false;
    }
}
