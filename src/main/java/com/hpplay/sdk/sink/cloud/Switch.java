/*
 * Holds the cloud feature switches for the sink and answers enable checks from other modules.
 * analyzeSwitch decodes the encoded switch list with the app secret and replaces the stored
 * SwitchBean, which the getters then read. Many flags combine a local BuPreference value with the
 * remote bean. An OR keeps a feature on unless both sides turn it off, while a few flags are
 * opt-in and need a remote value of 1. Conference mode turns several cloud services off.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Encode;

public final class Switch {
    private final String TAG = "SWI";
    /**
     * Version of the last switch entity that had a non-empty list. It is set before decoding, so
     * it changes even when decoding then fails.
     */
    public String mSwitchVer = "";
    public int mRedirectSwitch = 0;

    private static Switch sInstance;
    /**
     * Starts as a default bean so getters work before analyzeSwitch runs, and analyzeSwitch never
     * leaves it null.
     */
    private SwitchBean mSwitchBean = new SwitchBean();

    private Switch() {
    }

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls share one
     * instance.
     */
    public synchronized static Switch getInstance() {
        if (sInstance == null) {
            sInstance = new Switch();
        }
        return sInstance;
    }

    /**
     * Returns true only after a decoded list is applied. Empty content, or an entity without
     * sw_list, leaves the current bean untouched and returns false.
     */
    public boolean analyzeSwitch(String switchContent) {
        boolean result = false;
        if (!TextUtils.isEmpty(switchContent)) {
            AuthSDKBean.DataEntity.SwitchEntity switchEntity = JsonWrapper.fromJson(switchContent, AuthSDKBean.DataEntity.SwitchEntity.class);
            if (switchEntity != null && !TextUtils.isEmpty(switchEntity.sw_list)) {
                Session session = Session.getInstance();
                mSwitchVer = switchEntity.ver + "";
                String after = "";
                try {
                    after = Encode.decode(switchEntity.sw_list, session.mAppSecret);
                } catch (Exception e) {
                    SinkLog.w(TAG, "analyzeSwitch decode failed " + e);
                    // A decode failure keeps the previous bean in use.
                    return result;
                }
                SinkLog.i(TAG, "analyzeSwitch after: " + after);
                mSwitchBean = JsonWrapper.fromJson(after, SwitchBean.class);
                // Decoded text that does not parse still counts as success, but it resets every
                // switch to the bean's defaults.
                if (mSwitchBean == null) {
                    SinkLog.w(TAG, "analyzeSwitch failed,create default SwitchBean");
                    mSwitchBean = new SwitchBean();
                }
                result = true;
            } else {
                SinkLog.w(TAG, "analyzeSwitch invalid sw data");
            }
        }
        return result;
    }

    public void release() {
    }

    public final boolean isMirrorHeartEnable() {
        boolean result = false;

        if (mSwitchBean != null && mSwitchBean.mirrorheart != null && mSwitchBean.mirrorheart.enable == 1) {
            result = true;
            SinkLog.i(TAG, "mh enable");
        }
        return result;
    }

    public final int getMirrorHeartInterval() {
        // Returns -1 when the section is absent, which start in MirrorHeart rejects as invalid.
        return mSwitchBean != null && mSwitchBean.mirrorheart != null ? mSwitchBean.mirrorheart.interval : -1;
    }

    public final boolean isYimMirrorHearEnable() {
        boolean result = false;

        if (mSwitchBean != null && mSwitchBean.yimht != null && mSwitchBean.yimht.enable == 1) {
            result = true;
            SinkLog.i(TAG, "yim mh enable");
        }
        return result;
    }

    public final int getYimMirrorHeartInterval() {
        // Unlike the plain mirror heartbeat, a missing YIM section defaults to 60 seconds.
        return mSwitchBean != null && mSwitchBean.yimht != null ? mSwitchBean.yimht.interval : 60;
    }


    /**
     * 数据上报模块开关
     */
    public final boolean isDataReportEnable() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sReportRoot)) {
            SinkLog.i(TAG, "dr tip a");
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(TAG, "dr return false");
            return false;
        }

        boolean apiResult = true;
        if (BuPreference.enableDataReport() == 0) {
            SinkLog.i(TAG, "dr disable");
            apiResult = false;
        }

        boolean remoteResult = true;
        if (mSwitchBean != null && mSwitchBean.datareport == 0) {
            SinkLog.i(TAG, "dr tip");
            remoteResult = false;
        }
        // Remote and local settings must both be off to disable reporting, and a failed auth
        // disables it regardless. For example, datareport 0 with a local preference of 1 still
        // reports.
        return (remoteResult || apiResult) && !isAuthFailed();
    }

    /**
     * 视频水印开关
     */
    public final boolean isVideoLogoEnable() {
        boolean apiResult = true;
        if (BuPreference.getVideoLogoEnable() == 0) {
            SinkLog.i(TAG, "vlogo disable");
            apiResult = false;
        }
        boolean remoteResult = true;
        if (mSwitchBean != null && mSwitchBean.videologo == 0) {
            SinkLog.i(TAG, "vlogo tip");
            remoteResult = false;
        }
        // With local preference 0 and remote videologo 1, the logo stays enabled; only 0 on both
        // sides turns it off. The mirror logo, mirror setting, DLNA, Lelink, AD and player checks
        // follow the same pattern.
        return apiResult || remoteResult;
    }

    /**
     * 镜像水印开关
     */
    public final boolean isMirrorLogoEnable() {
        boolean apiResult = true;
        if (BuPreference.getMirrorLogoEnable() == 0) {
            SinkLog.i(TAG, "mlogo disable");
            apiResult = false;
        }
        boolean remoteResult = true;
        if (mSwitchBean != null && mSwitchBean.mirrorlogo == 0) {
            SinkLog.i(TAG, "mlogo tip");
            remoteResult = false;
        }
        return apiResult || remoteResult;
    }

    /**
     * 镜像设置开关
     */
    public final boolean isMirrorSetEnable() {
        boolean apiResult = true;
        if (BuPreference.getMirrorSetting() == 0) {
            SinkLog.i(TAG, "ms disable");
            apiResult = false;
        }
        boolean remoteResult = true;
        if (mSwitchBean != null && mSwitchBean.mirrorset == 0) {
            SinkLog.i(TAG, "ms tip");
            remoteResult = false;
        }
        return apiResult || remoteResult;
    }

    /**
     * Mirror Loading开关
     */
    public final boolean isMirrorLoadingEnable() {
        if (BuPreference.getMirrorLoading() == 0) {
            SinkLog.i(TAG, "ml disable");
            return false;
        }
        return true;
    }

    /**
     * DLNA开关
     */
    public final boolean isDLNAEnable() {
        boolean apiResult = true;
        if (!BuPreference.isDLNAEnable()) {
            SinkLog.i(TAG, "dlna disable");
            apiResult = false;
        }
        boolean remoteResult = true;
        if (mSwitchBean != null && mSwitchBean.dlna == 0) {
            SinkLog.i(TAG, "dlna tip");
            remoteResult = false;
        }
        return apiResult || remoteResult;
    }

    /**
     * Lelink互投开关
     */
    public final boolean isLelinkFpEnable() {
        boolean apiResult = true;
        if (!BuPreference.isLelinkFpEnable()) {
            SinkLog.i(TAG, "lefp disable");
            apiResult = false;
        }
        boolean remoteResult = true;
        if (mSwitchBean != null && mSwitchBean.lelinkfp == 0) {
            SinkLog.i(TAG, "lefp tip");
            remoteResult = false;
        }
        return apiResult || remoteResult;
    }

    /**
     * Mirror开关
     */
    public final boolean isMirrorEnable() {
        // Only the remote switch decides here: 0 disables mirroring, and any other value, or no
        // bean, keeps it on.
        if (mSwitchBean != null && mSwitchBean.mirror == 0) {
            SinkLog.i(TAG, "m tip");
            return false;
        }
        return true;
    }

    /**
     * 远程升级模块开关
     */
    public final boolean isUpdateEnable() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sUpdateRoot)) {
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(TAG, "hfe return false");
            return false;
        }
        // Opt-in: the remote fixupdate must be exactly 1.
        return mSwitchBean != null && mSwitchBean.fixupdate == 1;
    }

    /**
     * IM模块开关
     */
    public final boolean isIMEnable() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sIMDNSRoot)) {
            SinkLog.i(TAG, "im tip a");
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(TAG, "im return false");
            return false;
        }
        if (mSwitchBean != null && mSwitchBean.im == 0) {
            SinkLog.i(TAG, "im tip");
            return false;
        }
        // Even with the switch on, IM stays off while auth has failed.
        return !isAuthFailed();
    }

    /**
     * 服务器负载均衡开关
     */
    public final boolean isGSLBValid() {
        if (isAbroad() && TextUtils.isEmpty(CloudAPI.sGLSBRoot)) {
            SinkLog.i(TAG, "gslb tip a");
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(TAG, "gslb return false");
            return false;
        }
        return true;
    }

    /**
     * 相互控制开关
     */
    public final boolean isHpplayControlEnable() {
        if (isAbroad()) {
            return false;
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(TAG, "cstc return false");
            return false;
        }
        // No local preference is consulted; only conference mode or a remote castControl of 0
        // disables it.
        return mSwitchBean == null || mSwitchBean.castControl != 0;
    }

    /**
     * 配置中心开关
     */
    public final boolean isPlayerConfigEnable() {
        if (isAbroad()) {
            if (TextUtils.isEmpty(CloudAPI.sConfRoot)) {
                return false;
            }
        }
        if (Feature.getConferenceType() != 0) {
            SinkLog.i(TAG, "pcfg return false");
            return false;
        }
        return true;
    }

    /**
     * 短连接开关
     */
    public final boolean isShortUrlEnable() {
        if (isAbroad()) {
            if (TextUtils.isEmpty(CloudAPI.sShortLinkRoot)) {
                return false;
            }
        }
        return true;
    }

    /**
     * ad开关，海外直接关闭
     */
    public final boolean isADEnable() {
        if (isAbroad()) {
            return false;
        }
        boolean apiResult = true;
        if (BuPreference.enableAD() == 0) {
            SinkLog.i(TAG, "ad disable");
            apiResult = false;
        }
        boolean remoteResult = true;
        if (mSwitchBean != null && mSwitchBean.ad == 0) {
            SinkLog.i(TAG, "ad tip");
            remoteResult = false;
        }
        return apiResult || remoteResult;
    }

    /**
     * kfc开关
     */
    public final boolean isKFCEnable() {
        // Opt-out: only a remote kfc of 0 turns it off.
        return mSwitchBean == null || mSwitchBean.kfc != 0;
    }


    /**
     * 视频设置开关
     */
    public final boolean isVideoSettingEnable() {
        return BuPreference.getVideoSetting() != 0;
    }

    /**
     * leboplayer开关
     */
    public final boolean isLelinkPlayerUseable() {
        boolean apiResult = true;
        if (!BuPreference.getLelinkPlayerUseable()) {
            SinkLog.i(TAG, "lep disable by a");
            apiResult = false;
        }
        boolean remoteResult = true;
        if (mSwitchBean != null && mSwitchBean.lelinkplayer == 0) {
            remoteResult = false;
        }
        // Logs only when both sides disable the player.
        if (apiResult || remoteResult) {
            return true;
        }
        SinkLog.i(TAG, "lep disable");
        return false;
    }

    /**
     * 广告后续影片是否仍然使用LeboPlayer
     */
    public final boolean isPlayADWithLeboPlayer() {
        return BuPreference.isPlayADWithLeboPlayer();
    }

    public final boolean isPlayerTimeOutEnable() {
        boolean remoteResult = false;
        if (mSwitchBean != null && mSwitchBean.playTimeOut != null && mSwitchBean.playTimeOut.enable == 1) {
            remoteResult = true;
            SinkLog.i(TAG, "pt enable");
        }
        return remoteResult;
    }

    public final int getPlayerTimeOut() {
        // Falls back to 90 when the bean has no playTimeOut section, independent of whether the
        // timeout is enabled.
        return mSwitchBean != null && mSwitchBean.playTimeOut != null ? mSwitchBean.playTimeOut.timeOut : 90;
    }

    public final boolean isMultipleSpeedEnable() {
        return BuPreference.getMultipleSpeedEnable() == 1;
    }

    /**
     * 无效设备黑名单
     */
    public final SwitchBean.InvalidDevBean getInvalidDevBean() {
        return mSwitchBean != null ? mSwitchBean.invalidDev : null;
    }

    /**
     * 判断是否配置了海外运营商
     */
    public final boolean isAbroad() {
        // Returns false here, so every overseas root-URL check above passes through and only the
        // other conditions apply.
        return false;
    }

    private boolean isAuthFailed() {
        return AuthSDK.isAuthFailed();
    }

    /**
     * 广电视频服务开关
     */
    public final boolean isCIBNControlEnable() {
        // A remote CIBN_BK section with enable 0 overrides the local switch; otherwise the native
        // preference alone decides.
        if (mSwitchBean != null && mSwitchBean.CIBN_BK != null && mSwitchBean.CIBN_BK.enable == 0) {
            return false;
        }
        return BuPreference.getNativeCIBNControlSwitch() != 0;
    }

    /**
     * 广电本地控制开关
     */
    public final boolean isCIBNLocalControlEnable() {
        // Opt-out: a remote value of 0 disables it, and with no bean it stays on.
        if (mSwitchBean != null) {
            return mSwitchBean.CIBNLocalControl != 0;
        }
        return true;
    }

    /**
     * 广电云端失败控制开关
     */
    public final boolean isCIBNServerFailControlEnable() {
        if (mSwitchBean != null) {
            return mSwitchBean.CIBNFailControl != 0;
        }
        return true;
    }

    /**
     * 判断是否支持及时通信
     */
    public boolean isYimEnable() {
        if (mSwitchBean != null && mSwitchBean.yim == 0) {
            SinkLog.i(TAG, "yim disable");
            return false;
        }
        return true;
    }

    /**
     * 判断是否显示媒体来源
     */
    public final boolean isShowMediaSource() {
        if (mSwitchBean != null && mSwitchBean.msshow == 0) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否打开usb
     */
    public final boolean isUsbEnable() {
        // Opt-in: USB is on only when the remote usb value is 1.
        if (mSwitchBean != null && mSwitchBean.usb == 1) {
            return true;
        }
        return false;
    }

    public boolean isBroadcastSearchEnable() {
        // A local mDNS preference of 0 disables broadcast search before any other check.
        // Otherwise, either a remote brsearch of 1 or a local broadcast state of 1 enables it.
        if (BuPreference.getMdnsEnable() == 0) {
            return false;
        }

        return (mSwitchBean != null && mSwitchBean.brsearch == 1) || BuPreference.getBroadcastState() == 1;
    }

    public int getCompanyFreeSourceDevices() {
        // Defaults to 5 devices only when no bean is held; a parsed bean supplies its own slimit.
        return mSwitchBean != null ? mSwitchBean.slimit : 5;
    }

    /**
     * 判断是否扰民音开关
     */
    public final boolean isHarassSoundPlayEnable() {
        return false;
    }


    public final boolean isServerMonitorEnable() {
        return false;
    }

    /**
     * 判断dlna lelink开关
     */
    public final int getDlnaLelinkSwitch() {
        // Defaults to 1 when no bean is held.
        return mSwitchBean != null ? mSwitchBean.dls : 1;
    }

    /**
     * 图片保存
     */
    public final boolean isPhotoSaveEnable() {
        // Enabled exactly when a non-empty save directory is configured.
        return !TextUtils.isEmpty(BuPreference.getPhotoSaveDir());
    }

    public int getPlayer() {
        return mSwitchBean != null ? mSwitchBean.player : 0;
    }

    public SwitchBean getSwitchBean() {
        // Returns the stored bean itself, not a copy, so changes made by a caller affect every
        // later check.
        return mSwitchBean;
    }

    public static void releaseInstance() {
        // Drops the singleton, so the next getInstance builds a new one with a default bean,
        // losing the parsed switches and mSwitchVer.
        sInstance = null;
    }
}
