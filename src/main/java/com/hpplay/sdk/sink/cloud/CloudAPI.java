/*
 * Holds the cloud endpoint URLs as static fields: one root string per service, plus URLs made by
 * appending fixed paths to those roots. The static initializer first sets VERIFY_URL through
 * updateDomain, then assigns the default roots and builds each derived URL once. Code that later
 * replaces a root must call updateDynamicUrls. That method recomputes the derived strings from the
 * current roots and passes them on to the rights and redirect modules. Until it runs, a derived
 * field still holds the URL built from the old root. updateDomain reads a stored domain choice and
 * sets VERIFY_URL from it, falling back to a default that depends on the build type.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.happyplay.awxm.BuildConfig;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.rights.RightsCloudAPI;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class CloudAPI {
    private static final String TAG = "ControlCloudAPI";
    //OTA登录/升级鉴权
    public static String VERIFY_URL;
    //自我鉴权
    public final static String AUTH_PREID = "https://lic.vendor.example/dongle/";
    //Data report data_API
    public static String sReportRoot;
    /**
     * Each report URL is sReportRoot plus the path named in its trailing comment; all of them end
     * in '?' except sReportEnv.
     */
    public static String sReportLogIn; //loginr
    public static String sReportLogOut; //logoutr
    public static String sReportConnect; //conn
    public static String sReportPush; //push
    public static String sReportMirror; //mirror
    public static String sReportMirrorAlive; //keepalive
    public static String sReportAD; //adreport
    public static String sReportSubAD; //subadreport
    public static String sScanDev;  //scandev
    public static String sADScanDev;  //addev
    public static String sReportInvalidDevices; //scan_useless
    public static String sReportCommon; //service
    public static String sReportEnv;  //广告环境变量上报
    public static String sReportAppList; //applist
    public static String sReportConnectLive; //conn_live
    //IM加信鸽get IM root
    public static String sIMDNSRoot;
    public static String sIMDNS;
    /**
     * Empty after class loading; IMTask fills it with the IM server it resolves, or with the
     * server cached in BuPreference.
     */
    public static String sIMRoot;
    //cmd for scene_control
    public static String sGLSBRoot;
    public static String sCloudPass;
    public static String sRefreshQRUrl;
    //固件升级
    public static String sUpdateRoot;
    public static String sUpdateUrl;
    //ADSSP接口
    public static String sADSSPRoot;
    public static String sADSSP;
    public static String sADScene;
    public static String sADEach;
    public static String sADPost;

    //Configuration Service
    public static String sConfRoot;
    public static String sPlayerConfigUrl;
    public static String sSdkConfigUrl;
    public static String sBusinessConfig;
    //PIN码服务
    public static String sPinCodeRoot;
    public static String sPinCodeUrl;
    public static String sCastMgrUrl;
    //短链服务
    public static String sShortLinkRoot;
    public static String sShortLinkUrl;
    //短链服务 小程序
    public static String sMiniProgramShortLinkUrl;
    //Vip鉴权
    public static String sVipAuthRoot;
    public static String sVipAuth;
    public static String sTemporaryAuth;
    //输入法切换
    public static String sTvAppRoot;
    public static String sVideoLogoUrl;
    public static String sDeviceFunctionListUrl;
    //sdk log
    public static String sLogUploadRoot;
    //插件
    public static String sPluginListUrl;
    //video
    public static final String IJK_FFMPEG = "http://cdn.partner.example/release/out/20210907/liblbffmpeg.so";
    public static final String IJK_UPDATE = "http://cdn.partner.example/release/out/ijkupdate.60010-18901.zip";
    public static final String DOWN_SOURCE_URL = "http://cdn.partner.example/release/out/weixin.html";
    //开放平台信鸽上报
    public static String sDEVICE_INFO_UPLOAD_URL;
    public static String sDEVICE_SERVICE_UPLOAD_URL;
    //createMeeting
    public static String sYimMeetingUrl;
    public static String sGetMeetingMemberList;
    public static String sPlayerFeedbackUrl;
    public static String mDirectionQrUrl;
    public final static String SERVER_DB_QR = "/direction/broadcast/qr/";
    //conference mode
    public static String sConferenceServerUrl;
    /**
     * The three conference URLs are assigned only in updateDynamicUrls, built from
     * sConferenceServerUrl, so they stay null until that method first runs.
     */
    public static String sConferenceCastCode;
    public static String sConferenceReportMirroInfo;
    public static String sConferenceUpdateState;

    static {
        updateDomain();
        // Each derived URL below must be assigned after its root, because the concatenation is
        // done at that moment and does not follow later changes: sReportConnect becomes
        // sReportRoot + '/conn?' and keeps that value if sReportRoot is reassigned, until
        // updateDynamicUrls runs.
        sReportRoot = "http://rp.vendor.example";
        sReportLogIn = sReportRoot + "/loginr?";
        sReportLogOut = sReportRoot + "/logoutr?";
        sReportConnect = sReportRoot + "/conn?";
        sReportPush = sReportRoot + "/push?";
        sReportMirror = sReportRoot + "/mirror?";
        sReportMirrorAlive = sReportRoot + "/keepalive?";
        sReportAD = sReportRoot + "/adreport?";
        sReportSubAD = sReportRoot + "/subadreport?";
        sScanDev = sReportRoot + "/scandev?";
        sADScanDev = sReportRoot + "/addev?";
        sReportInvalidDevices = sReportRoot + "/scan_useless?";
        sReportCommon = sReportRoot + "/service?";
        sReportEnv = sReportRoot + "/env";
        sReportAppList = sReportRoot + "/applist?";
        sReportConnectLive = sReportRoot + "/conn_live?";
        sIMDNSRoot = "http://imdns.vendor.example";
        sIMDNS = sIMDNSRoot + "/Author/GetImServer?";
        // Blank until the IM DNS lookup in IMTask succeeds or a cached server is found there.
        sIMRoot = "";
        sGLSBRoot = "http://gslb.vendor.example";
        sCloudPass = sGLSBRoot + "/PassThrough";
        sRefreshQRUrl = sGLSBRoot + "/RefreshQRCode?";
        sUpdateRoot = "http://fix.vendor.example:8999";
        sUpdateUrl = sUpdateRoot + "/Author/UpdateApp/?";
        sADSSPRoot = "http://adeng.vendor.example";
        sADSSP = sADSSPRoot + "/adEngine/fetchCreative";
        sADScene = sADSSPRoot + "/adEngine/scenes";
        sADEach = sADSSPRoot + "/adEngine/eachCreative";
        sADPost = sADSSPRoot + "/adEngine/queryCreative";
        sConfRoot = "http://conf.vendor.example:88";
        sPlayerConfigUrl = sConfRoot + "/player/conf";
        sSdkConfigUrl = sConfRoot + "/receiver/conf";
        sBusinessConfig = sConfRoot + "/sender/conf";
        sPinCodeRoot = "http://pin.vendor.example";
        sPinCodeUrl = sPinCodeRoot + "/code/gainCode";
        // Although it is grouped with the PIN fields, sCastMgrUrl is built from sGLSBRoot, so it
        // changes with the gateway root and not with sPinCodeRoot.
        sCastMgrUrl = sGLSBRoot + "/CastMgr";
        sShortLinkRoot = "http://sl.vendor.example";
        sShortLinkUrl = sShortLinkRoot + "/vendorServer/shortUrl?";
        sMiniProgramShortLinkUrl = sShortLinkRoot + "/miniApp/shortUrl?";
        sVipAuthRoot = "https://vipauth.vendor.example";
        sVipAuth = sVipAuthRoot + "/VipAuth";
        sTemporaryAuth = sVipAuthRoot + "/TempAuth";
        sTvAppRoot = "http://tvapp.vendor.example:9779";
        // sVideoLogoUrl, sDeviceFunctionListUrl and sPluginListUrl are the same string: sTvAppRoot
        // followed by '/?'.
        sVideoLogoUrl = sTvAppRoot + "/?";
        sDeviceFunctionListUrl = sTvAppRoot + "/?";
        sLogUploadRoot = "http://logu.vendor.example:8865";
        sPluginListUrl = sTvAppRoot + "/?";
        // Both upload URLs also hang off sGLSBRoot, like sCloudPass, sRefreshQRUrl and
        // sCastMgrUrl.
        sDEVICE_INFO_UPLOAD_URL = sGLSBRoot + "/vendor-flux-sdk/sdk/info/upload";
        sDEVICE_SERVICE_UPLOAD_URL = sGLSBRoot + "/vendor-flux-sdk/sdk/service/upload";
        sYimMeetingUrl = "https://meeting.vendor.example";
        sGetMeetingMemberList = sYimMeetingUrl + "/open/meeting/get/memberList";
        sPlayerFeedbackUrl = "http://h5.vendor.example/webapps/tv/dongle/#/faq/index";
    }

    /**
     * Recomputes every derived URL from the current values of the roots; the roots, sIMRoot and
     * VERIFY_URL are not changed here. IMTask calls it after storing sIMRoot. The paths must stay
     * identical to those in the static initializer, or a URL would differ depending on whether
     * this method has run yet.
     */
    public static void updateDynamicUrls() {
        SinkLog.i(TAG, "updateDynamicUrls");
        sReportLogIn = sReportRoot + "/loginr?";
        sReportLogOut = sReportRoot + "/logoutr?";
        sReportConnect = sReportRoot + "/conn?";
        sReportPush = sReportRoot + "/push?";
        sReportMirror = sReportRoot + "/mirror?";
        sReportMirrorAlive = sReportRoot + "/keepalive?";
        sReportAD = sReportRoot + "/adreport?";
        sReportSubAD = sReportRoot + "/subadreport?";
        sScanDev = sReportRoot + "/scandev?";
        sADScanDev = sReportRoot + "/addev?";
        sReportInvalidDevices = sReportRoot + "/scan_useless?";
        sReportCommon = sReportRoot + "/service?";
        sReportEnv = sReportRoot + "/env";
        sReportAppList = sReportRoot + "/applist?";
        sReportConnectLive = sReportRoot + "/conn_live?";
        sRefreshQRUrl = sGLSBRoot + "/RefreshQRCode?";
        sCloudPass = sGLSBRoot + "/PassThrough";
        sIMDNS = sIMDNSRoot + "/Author/GetImServer?";
        sUpdateUrl = sUpdateRoot + "/Author/UpdateApp/?";
        sADSSP = sADSSPRoot + "/adEngine/fetchCreative";
        sADScene = sADSSPRoot + "/adEngine/scenes";
        sADEach = sADSSPRoot + "/adEngine/eachCreative";
        sADPost = sADSSPRoot + "/adEngine/queryCreative";
        sPlayerConfigUrl = sConfRoot + "/player/conf";
        sSdkConfigUrl = sConfRoot + "/receiver/conf";
        sBusinessConfig = sConfRoot + "/sender/conf";
        sPinCodeUrl = sPinCodeRoot + "/code/gainCode";
        sCastMgrUrl = sGLSBRoot + "/CastMgr";
        sShortLinkUrl = sShortLinkRoot + "/vendorServer/shortUrl?";
        sMiniProgramShortLinkUrl = sShortLinkRoot + "/miniApp/shortUrl?";
        // Only this method builds the conference URLs; the static initializer leaves them unset.
        sConferenceCastCode = sConferenceServerUrl + "/apicode/castCode?";
        sConferenceReportMirroInfo = sConferenceServerUrl + "/apicode/appInfo?";
        sConferenceUpdateState = sConferenceServerUrl + "/apicode/updateState?";
        sVipAuth = sVipAuthRoot + "/VipAuth";
        sTemporaryAuth = sVipAuthRoot + "/TempAuth";
        sVideoLogoUrl = sTvAppRoot + "/?";
        sDeviceFunctionListUrl = sTvAppRoot + "/?";
        sPluginListUrl = sTvAppRoot + "/?";
        sDEVICE_INFO_UPLOAD_URL = sGLSBRoot + "/vendor-flux-sdk/sdk/info/upload";
        sDEVICE_SERVICE_UPLOAD_URL = sGLSBRoot + "/vendor-flux-sdk/sdk/service/upload";
        sGetMeetingMemberList = sYimMeetingUrl + "/open/meeting/get/memberList";

        // Runs after the rebuild, so the rights module receives the current roots and the redirect
        // module receives the freshly rebuilt sReportCommon.
        updateRightsDynamicUrls();
        updateRedirectDynamicUrls();
    }

    /**
     * 进行二级模块内的域名更新
     */
    private static void updateRedirectDynamicUrls() {
        // Hands the rebuilt service report URL to RedirectManager; calling this before
        // sReportCommon is recomputed would pass the previous URL.
        RedirectManager.setDataReportUrl(sReportCommon);
    }

    /**
     * 进行三级模块内的域名更新
     */
    private static void updateRightsDynamicUrls() {
        // RightsCloudAPI receives only the three roots, not any derived URL from this class.
        RightsCloudAPI.updateDynamicUrls(sVipAuthRoot, sGLSBRoot, sTvAppRoot);
    }

    /**
     * 初始化鉴权环境
     */
    public static void updateDomain() {
        // Reads the stored domain selection from BuPreference and applies it through
        // updateDomain(int).
        int config = BuPreference.getAuthDomain();
        updateDomain(config);
    }

    /**
     * Maps a domain code to VERIFY_URL. Codes 0, 1 and 2 apply in every build; codes 100 and 101
     * apply only in debug builds. Any other value, and 100 or 101 in a release build, leaves the
     * first switch and reaches the fallback. Example: config 100 in a release build breaks out and
     * ends with the production authorization URL.
     */
    public static void updateDomain(int config) {
        SinkLog.i(TAG, "updateDomain cache " + config);
        switch (config) {
            case 0: {
                // Code 0 picks the test server in debug builds and the production server
                // otherwise.
                if (BuildConfig.DEBUG) {
                    VERIFY_URL = "http://testsdkauth.vendor.example:90/Author/TVAuthor/?";
                } else {
                    VERIFY_URL = "http://sdkauth.vendor.example/Author/TVAuthor/?";
                }
                return;
            }
            case 1: {
                VERIFY_URL = "http://sdkauth.cp66.ott.partner.example/Author/TVAuthor/?";
                return;
            }
            case 2: {
                VERIFY_URL = "http://sdkauthhk.vendor.example/Author/TVAuthor/?";
                return;
            }
            case 100: {
                // In a release build this case breaks instead of returning, so the fallback below
                // decides the URL.
                if (BuildConfig.DEBUG) {
                    VERIFY_URL = "http://testsdkauth.vendor.example:90/Author/TVAuthor/?";
                    return;
                }
                break;
            }
            case 101: {
                if (BuildConfig.DEBUG) {
                    VERIFY_URL = "http://dev.vendor.example:90/Author/TVAuthor/?";
                    return;
                }
                break;
            }
            default:
                break;
        }
        // no cached domain applied, fall back to the built-in domain config
        SinkLog.i(TAG, "updateDomain config -1");
        // Switching on the constant -1 always reaches the default branch, so this fallback sets
        // VERIFY_URL by build type alone: the test URL in debug builds, the production URL
        // otherwise.
        switch (-1) {
            case 0: {
                if (BuildConfig.DEBUG) {
                    VERIFY_URL = "http://testsdkauth.vendor.example:90/Author/TVAuthor/?";
                } else {
                    VERIFY_URL = "http://sdkauth.vendor.example/Author/TVAuthor/?";
                }
                break;
            }
            case 1: {
                VERIFY_URL = "http://sdkauth.cp66.ott.partner.example/Author/TVAuthor/?";
                break;
            }
            case 2: {
                VERIFY_URL = "http://sdkauthhk.vendor.example/Author/TVAuthor/?";
                break;
            }
            case 100: {
                VERIFY_URL = "http://testsdkauth.vendor.example:90/Author/TVAuthor/?";
                break;
            }
            case 101: {
                VERIFY_URL = "http://dev.vendor.example:90/Author/TVAuthor/?";
                break;
            }
            default: {
                if (BuildConfig.DEBUG) {
                    VERIFY_URL = "http://testsdkauth.vendor.example:90/Author/TVAuthor/?";
                } else {
                    VERIFY_URL = "http://sdkauth.vendor.example/Author/TVAuthor/?";
                }
            }
        }
    }
}
