/*
 * Plain data holder for one ad as the playback side uses it. Its public fields carry the ad's IDs,
 * display format, media source, timing, skip and VIP settings and report URLs. The int constants
 * name the values some of those fields take. ProcessBackAD.createADController picks a controller
 * from showType and linkShowType, and its callbacks compare adType with TYPE_MAIN.
 */
package com.hpplay.sdk.sink.business.ads.bean;

import com.hpplay.sdk.sink.bean.ADBean;

import java.util.List;

public class EffectiveBean {
    // 不需要创建播放器
    public static final int PLAY_TYPE_NO_CND = 0;
    // 需要创建播放器
    public static final int PLAY_TYPE_CND = 1;
    // 不需要播放
    public static final int PLAY_TYPE_NO_PLAY = 2;
    // 需要创建播放器且需要延时缓存
    public static final int PLAY_TYPE_DELAY_CACHE = 3;

    /**
     * Compared with adType in ProcessBackAD. Only a TYPE_MAIN ad triggers the one-time
     * request-complete report and brings up the exit and continue buttons.
     */
    public static final int TYPE_MAIN = 1000;//主广告
    public static final int TYPE_SUB = 1001;//次广告（预览）

    public static final int EFFECT_NONE = 0;
    public static final int EFFECT_SCALE = 1;
    public static final int EFFECT_MARQUEE = 2;
    @Deprecated
    public static final int EFFECT_LINE = 3;//暂不使用
    public static final int EFFECT_UP = 4;
    public static final int EFFECT_DOWN = 5;

    /**
     * 广告交互动作-上
     */
    public static final int ACTION_KEY_UP = 1;
    /**
     * 广告交互动作-下
     */
    public static final int ACTION_KEY_DOWN = 2;
    /**
     * 广告交互动作-左
     */
    public static final int ACTION_KEY_LEFT = 3;
    /**
     * 广告交互动作-右
     */
    public static final int ACTION_KEY_RIGHT = 4;
    /**
     * 广告交互动作-中
     */
    public static final int ACTION_KEY_ENTER = 5;
    /**
     * 广告交互动作-返回
     */
    public static final int ACTION_KEY_BACK = 6;

    public int mainADId;//主广告ID
    public int subADId;//次广告ID
    public int subADPosition = -1;//次广告播放位置

    public int adType;//请求的广告类型

    /**
     * Stays -1 until set. ProcessBackAD.createADController returns null for any value it has no
     * case for.
     */
    public int showType = -1;//广告展示格式
    /**
     * Read by ProcessBackAD only when showType is the interactive type. There the QR value selects
     * QRADController and any other value yields no controller.
     */
    public int linkShowType = -1;
    public int linkQrType = 0;

    public String itemSize;//广告尺寸

    /**
     * Unlike vipSkipTipStartTime and vipSkipTipEndTime, whose unit is not stated, this field is
     * explicitly in milliseconds.
     */
    public int durationMill;//毫秒为单位

    public String sourceUrl;//资源下载地址
    public String sourceUserAgent; //下载资源时需要的useragent
    public String fileMd5;//资源文件的MD5值
    public int fileSize;//资源文件大小 单位B

    public long startTime;//广告开始时间
    public long endTime;//广告结束时间
    public boolean isVip;//请求是否为vip用户

    public String txt;//闲时文字广告
    public int txtPosition;

    public int skipKey;
    public int mainPos;
    public int skipPosition;

    public String skipTip;
    public String vipSkipUrl;
    public String vipSkipTip;
    public int vipSkipTipStartTime;
    public int vipSkipTipEndTime;
    public int vipSkipKey;

    public int maxPlayTime;//广告播放时间，规定时间内，播图片广告做轮询，小于此值继续播放此广告
    public String er;//投屏二维码内容

    public String adSession;

    public String impUrl;
    public String clickUrl;

    public String tips;//轮询等待时的tips文案

    public int effect;//广告下发的EffectType

    public List<String> clickPurlList; //广告点击上报地址
    public List<String> tPurlList;//ChanelID为0的自定义上报链接
    public List<ADBean.DataBean.CustomMonitorBean> tpCusurlArr;//第三方上报地址

    public List<String> endPurlList; //广告结束上报地址
    public boolean isInteraction = false;//该广告是否可以交互
    public boolean isEach = false;//次广告播放后是否播放主广告

    //持久性广告 --> 标记该广告是否为持久性广告
    public boolean persistent;
    //第三方上报是否需要带UA
    public boolean isThirdReportUA = false;
    public int playType = PLAY_TYPE_NO_CND;
}
