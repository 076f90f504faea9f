/*
 * Shared codes for the cloud ad code: background colors, ad positions, creative types, remote key
 * codes, click actions, an effectiveness flag and macro tokens that are substituted into URLs.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

public class ADConstants {
    /**
     * Colors are #AARRGGBB strings: the default is opaque dark gray, and the transparent one has
     * alpha 00.
     */
    public static final String AD_BG_DEFAULT_COLOR = "#FF303030";
    public static final String AD_BG_TRANSPARENT_COLOR = "#00FFFFFF";

    /**
     * ADRequest compares String.valueOf of this value with the request's adPosition, so positions
     * travel as decimal strings such as "1".
     */
    public static final int AD_PATCH_FRONT = 1; //"片前贴";
    public static final int AD_PAUSE = 2; //"暂停";
    public static final int AD_BACK = 3;  //"退出";

    public static final int AD_ELECTRONIC = 11;  //"电子阅览";
    public static final int AD_VIDEO_POST = 12; //"视频投放"

    public static final int AD_LINK_TYPE_QR = 1; //二维码
    public static final int KEY_BACK = 6;
    public static final int ISE_NONE = 0;   // 无开屏动画
    public static final int ISE = 1; //带开屏动画
    public static final int ITC_NONE = 0; //无检测播控
    public static final int ITC = 1; // 带检测播控
    //广告样式类型 1 图片(type==1) 2 视频(type==2) 3 交互式(type==3)
    public static final int AD_TYPE_PIC = 1;
    /**
     * ADRequest.getValidADs drops items of this type that carry no md5.
     */
    public static final int AD_TYPE_VIDEO = 2;
    public static final int AD_TYPE_INTERACT = 3;
    public static final int AD_MIRROR = 6;
    public static final int AD_SCENE = 7;
    public static final int TYPE_NONE = -1;
    public static final int TYPE_MAIN = 1000;
    public static final int TYPE_SUB = 1001;
    public static final int DISMISS_DEFAULT = 0;
    public static final int DISMISS_EXIT = 1;

    //广告生效状态
    public static final int EFFECTIVE = 1;

    //太极按键类型
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = 2;
    public static final int KEY_LEFT = 3;
    public static final int KEY_RIGHT = 4;
    public static final int KEY_CENTER = 5;

    //点击后的行为类型
    public static final int ACTION_TYPE_H5 = 1;
    public static final int ACTION_TYPE_TOAST_URL = 2; // Toast及第三方监测

    /**
     * The __UID__, __HID__, __ADS__ and __APPID__ tokens have the same text as the placeholders
     * ThirdReporter substitutes, though ThirdReporter keeps its own copies.
     */
    public static final String MACRO_AMID = "__AMID__";
    public static final String MACRO_ADPOS = "__ADPOS__";
    public static final String MACRO_ADS = "__ADS__";
    public static final String MACRO_SUB_ADS = "__SUB_ADS__";
    public static final String MACRO_M_MAC = "__M_MAC__";
    public static final String MACRO_HID = "__HID__";
    public static final String MACRO_UID = "__UID__";
    public static final String MACRO_APPID = "__APPID__";
}
