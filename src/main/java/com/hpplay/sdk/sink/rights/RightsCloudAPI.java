/*
 * Holds the service endpoint URLs as mutable statics built from three root hosts. Derived fields
 * are concatenated once when the class loads. updateDynamicUrls replaces the roots and rebuilds
 * every derived URL, and code that reads a field at request time picks up the new host.
 */
package com.hpplay.sdk.sink.rights;

public class RightsCloudAPI {
    /**
     * 权益域名
     */
    public static String sVipAuthRoot = "https://vipauth.sink.example";

    /**
     * sdk鉴权域名
     */
    public static String sVipAuth = sVipAuthRoot + "/VipAuth";

    /**
     * 授权接口域名
     */
    public static String sLicenseAuth = sVipAuthRoot + "/LicenseAuth";

    /**
     * 临时权益接口
     */
    public static String sTemporaryAuth = sVipAuthRoot + "/TempAuth";

    /**
     * 免广告查询接口
     */
    public static String sFreeAdUrl = sVipAuthRoot + "/channel/isFreeAd/?";

    /**
     * gslb路由域名
     */
    public static String sGLSBRoot = "http://gslb.sink.example";
    /**
     * VIP资源信息接口
     */
    public static String sVipResInfo = sGLSBRoot + "/VipResInfo";
    /**
     * tvapp域名
     */
    public static String sTvAppRoot = "http://tvapp.sink.example:9779";
    /**
     * 资源位接口
     */
    public static String sResPosUrl = sTvAppRoot + "/?";


    /**
     * 功能描述: 更新动态域名
     **/
   public static void updateDynamicUrls(String vipAuthRoot, String gslbRoot, String tvAppRoot) {
        // Each derived URL is built again here because the initializers ran only once. Changing a
        // root alone would leave the derived fields pointing at the old host.
        sVipAuthRoot = vipAuthRoot;
        sVipAuth = sVipAuthRoot + "/VipAuth";
        sTemporaryAuth = sVipAuthRoot + "/TempAuth";
        sFreeAdUrl = sVipAuthRoot + "/channel/isFreeAd/?";
        sLicenseAuth = sVipAuthRoot + "/LicenseAuth";

        sGLSBRoot = gslbRoot;
        sVipResInfo = sGLSBRoot + "/VipResInfo";

        sTvAppRoot = tvAppRoot;
        sResPosUrl = sTvAppRoot + "/?";
    }
}
