/*
 * Plain holder for cloud switch settings, each preset to a default value. The nested holders are
 * created eagerly, so reading fields such as playTimeOut.enable or yimht.interval on a fresh
 * instance never meets a null holder.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class SwitchBean {
    public int dlna = 0;
    public int lelinkfp = 0;
    public MirrorheartBean mirrorheart = new MirrorheartBean();
    public YimhtBean yimht = new YimhtBean();
    public int datareport = 0;
    public int videologo = 0;
    public int mirrorlogo = 0;
    public int mirrorset = 0;
    /**
     * Unlike most top-level flags, which start at 0, mirror, im, kfc, castControl, msshow, yim,
     * brsearch and dls start at 1.
     */
    public int mirror = 1;
    public int fixupdate = 0;
    public int im = 1; //消息推送模块，默认打开
    public int lelinkplayer = 0;
    public int ad = 0;
    public int kfc = 1;
    public int castControl = 1;
    public int msshow = 1;
    public int pathAdTime = 30;
    public int yim = 1;
    public int usb = 0; // USB投屏
    public int brsearch = 1;
    public int slimit = 5;
    public int CIBNLocalControl = 0;
    public int CIBNFailControl = 0;
    public int dls = 1;
    public int player = 0; // 投屏播放器
    public PlayTimeOutBean playTimeOut = new PlayTimeOutBean();
    public InvalidDevBean invalidDev = new InvalidDevBean();
    public CIBNCastControlBean CIBN_BK = new CIBNCastControlBean();
    /**
     * douyuTVPlayer is the only top-level field left null by default. CIBN_BK.url is also null
     * until assigned.
     */
    public String douyuTVPlayer;

    /**
     * Has no initializers, so enable and interval both start at 0, unlike YimhtBean's 1 and 60.
     */
    public static class MirrorheartBean {
        public int enable;
        public int interval;

    }

    public static class YimhtBean {
        public int enable = 1;
        public int interval = 60;

    }

    /**
     * Defaults to enabled, with a timeOut of 90.
     */
    public static class PlayTimeOutBean {
        public int enable = 1;
        public int timeOut = 90;
    }

    public static class InvalidDevBean {
        public int st = 0;
        public int interval = 1;
        public int invalidTime = 24;
    }

    public static class CIBNCastControlBean {
        public int enable = 0;
        public String url;
    }
}
