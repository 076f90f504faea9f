/*
 * Decides whether a URL cast should be handed to another installed app instead of being played
 * here. isRedirectToOtherApp wraps the cast in a RedirectBean and matches its URL against the
 * config stored by setRedirectConfig. It then checks that the target package is installed at the
 * required version and asks the Session's redirect listener to open or download the app, turning
 * the listener's answer into a result code. Each outcome other than the default is reported
 * through RedirectDataReport, and the listener reports the later outcome back through
 * sIRedirectAppResultControl.
 */
package com.hpplay.sdk.sink.redirect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IRedirectAppResultControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Iterator;

public class RedirectManager {
    private static final String TAG = "RedirectManager";
    private static final int CAST_TYPE_URL = 1;
    public static final int FREE_AD_CODE_DOWNLOAD_APP = 1000;
    public static final int FREE_AD_CODE_OPEN_APP = 1001;
    private static final int RESULT_DEFAULT = 0;
    public static final int RESULT_APP_NOT_DEFAULT_INSTALL = 1;//有可拉起应用，但是没有安装对应的应用 应该提示安装
    public static final int RESULT_APP_DEFAULT_INSTALL = 2;//有可拉起应用，但是没有安装对应的应用，已交由下载处理
    public static final int RESULT_NOT_REDIRECT_APP = 3;
    public static final int RESULT_REDIRECT_APP = 4;
    /**
     * Shared by all calls and null until setRedirectConfig receives non-empty text; while it is
     * null, every cast gets RESULT_DEFAULT.
     */
    private static RedirectConfigBean sRedirectConfigBean;
    /**
     * Callback the listener side uses to report what happened after a redirect: result 1 means
     * success and any other value means failure, sent as stages 2 and 3 for downloads and 5 and 6
     * for opens.
     */
    public static IRedirectAppResultControl sIRedirectAppResultControl = new IRedirectAppResultControl() {

        @Override
        public void setAppDownloadResult(RedirectBean redirectBean, int result) {
            SinkLog.i(TAG,"setAppDownloadResult,result: " + result);
            if (result == 1) {
                RedirectDataReport.getInstance().redirectAppReport(2, redirectBean);
            } else {//非1都是下载失败
                RedirectDataReport.getInstance().redirectAppReport(3, redirectBean);
            }
        }

        @Override
        public void setAppOpenResult(RedirectBean redirectBean, int result) {
            SinkLog.i(TAG,"setAppOpenResult,result: " + result);
            if (result == 1) {
                RedirectDataReport.getInstance().redirectAppReport(5, redirectBean);
            } else {//非1都是拉起应用失败
                RedirectDataReport.getInstance().redirectAppReport(6, redirectBean);
            }
        }
    };

    /**
     * 是否是可跳转的视频
     */
    private static RedirectConfigBean.ConfigBean checkRedirectVideo(OutParameters outParameters, RedirectConfigBean bean) {
        // Only URL casts (castType 1) that have a play URL can match, and only when a non-empty
        // config list is loaded.
        if (outParameters == null || TextUtils.isEmpty(outParameters.getPlayUrl()) || outParameters.castType != CAST_TYPE_URL || bean == null || bean.configList == null || bean.configList.size() < 1) {
            SinkLog.w(TAG,"checkRedirectVideo,value is invalid");
            return null;
        }
        // Entries are tried in list order and the first match wins. Example: URL
        // "host.tv/play?vid=7" against domainList ["host.tv"] and flagList ["vid="] returns this
        // entry, while flagList ["live="] makes it fall through to the next entry.
        for (RedirectConfigBean.ConfigBean configBean : bean.configList) {
            boolean isContainDomain = false;
            if (configBean.domainList == null || configBean.domainList.size() < 1) {
                continue;
            }
            for (String domainEle : configBean.domainList) {//其中一个命中即可
                if (outParameters.getPlayUrl().contains(domainEle)) {
                    isContainDomain = true;
                    break;
                }
            }
            if (!isContainDomain) {
                SinkLog.w(TAG,"checkRedirectVideo,domain is invalid ");
                continue;
            }
            if (configBean.flagList == null || configBean.flagList.size() == 0) {
                return configBean;
            }

            // Leaving this loop means the domain matched but no flag did, so the next entry is
            // tried.
            for (String flag : configBean.flagList) {
                if (outParameters.getPlayUrl().contains(flag)) {
                    return configBean;
                }
            }
        }
        return null;
    }

    /**
     * 是否安装了可以投放的app
     */
    private static boolean isInstallRedirectApp(Context context, RedirectConfigBean.ConfigBean configBean) {
        boolean result = false;
        // An empty package name, which is what a config without "appPackage" produces, counts as
        // not installed.
        if (context == null || configBean == null || TextUtils.isEmpty(configBean.appPackage)) {
            SinkLog.w(TAG, "isInstallRedirectApp,value is invalid");
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // Throws NameNotFoundException when the package is absent, and the catch turns that
            // into false.
            PackageInfo packageInfo = packageManager.getPackageInfo(configBean.appPackage, 0);
            long versionCode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            // The installed version must reach the configured minimum: with a minimum of 100,
            // version 99 gives false and the caller takes the download path.
            if (versionCode >= configBean.versionCode) {
                SinkLog.i(TAG, "isInstallRedirectApp,had installed bili app");
                result = true;
            }
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
        }
        return result;
    }

    /**
     * 检查哪种结果返回
     */
    private static int checkRedirectResult(OutParameters outParameters, Context context, RedirectBean redirectBean, RedirectConfigBean bean) {
        int result = RESULT_DEFAULT;
        RedirectConfigBean.ConfigBean configBean = checkRedirectVideo(outParameters, bean);
        // Without a registered listener nothing can act on a match, so the default result is
        // returned even when a config entry matched.
        if (Session.getInstance().mRedirectListener == null || configBean == null) {
            return result;
        }
        // Fills the caller's bean so the listener sees the target app id and the cast's media
        // assets as text; both stay set even if the listener declines.
        redirectBean.appType = configBean.appFlagID;
        redirectBean.metaData = outParameters.mediaAssets == null ? null : new String(outParameters.mediaAssets);
        if (isInstallRedirectApp(context, configBean)) {
            if(Session.getInstance().mRedirectListener.onNotifyPlay(redirectBean)){
                result = RESULT_REDIRECT_APP;
            }else {
                result = RESULT_NOT_REDIRECT_APP;
            }
        } else {
            // The app is missing or too old here, so the listener is asked to handle a download;
            // its boolean chooses between the two install codes above.
            if(Session.getInstance().mRedirectListener.onNotifyDownloadApp(redirectBean)){
                result = RESULT_APP_DEFAULT_INSTALL;
            }else{
                result = RESULT_APP_NOT_DEFAULT_INSTALL;
            }
        }
        return result;
    }

    /**
     * outParameters must be non-null, since it is dereferenced here before checkRedirectVideo's
     * null check. Returns one of the RESULT codes, 0 when no redirect applies.
     */
    public static int isRedirectToOtherApp(Context context, OutParameters outParameters) {
        RedirectBean redirectBean = new RedirectBean();
        redirectBean.url = outParameters.getPlayUrl();
        redirectBean.sessionKey = Utils.getSessionID(outParameters);
        redirectBean.key = outParameters.urlID;
        int result = checkRedirectResult(outParameters, context, redirectBean, sRedirectConfigBean);
        SinkLog.i(TAG, "isRedirectToOtherApp,checkRedirectResult " + result);
        // Both missing-app results report stage 1 and both installed-app results report stage 4;
        // the default result sends no report.
        switch (result) {
            case RESULT_APP_NOT_DEFAULT_INSTALL:
                RedirectDataReport.getInstance().redirectAppReport(1, redirectBean);
                break;
            case RESULT_APP_DEFAULT_INSTALL:
                RedirectDataReport.getInstance().redirectAppReport(1, redirectBean);
                break;
            case RESULT_NOT_REDIRECT_APP:
                RedirectDataReport.getInstance().redirectAppReport(4, redirectBean);
                break;
            case RESULT_REDIRECT_APP:
                RedirectDataReport.getInstance().redirectAppReport(4, redirectBean);
                break;
            default:
                break;
        }
        return result;
    }

    public static void setDataReportUrl(String reportUrl) {
        SinkLog.debug(TAG,"setDataReportUrl,"+reportUrl);
        RedirectDataReport.getInstance().setReportUrl(reportUrl);
    }

    public static void setRedirectConfig(String value) {
        // Empty text keeps the previous config. Any other text replaces it, and a value without a
        // usable "configList" disables redirects.
        if (TextUtils.isEmpty(value)) {
            SinkLog.i(TAG, "setRedirectConfig,value is invalid");
            return;
        }
        sRedirectConfigBean = RedirectConfigBean.parseJson(value);
    }
}
