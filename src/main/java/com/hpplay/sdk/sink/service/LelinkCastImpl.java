/*
 * Serves as the one command surface of the receiver SDK. init wires the Session, Dispatcher,
 * Bridge and ServerTaskManager together, and setOption, getOption and performAction turn integer
 * codes into calls on those objects and on many singletons. Each code is tried first in a public
 * switch; anything not listed there falls to a private switch gated by ConfigControl.hasFeature.
 * Most setters validate values[0], then persist it in BuPreference or Session or push it to the
 * Bridge, and answer 0 or -1. init must run first, because a null Bridge makes nearly every code
 * answer -1, and starting the server may wait on a main-looper handler that polls for a MAC
 * address.
 */
package com.hpplay.sdk.sink.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.FunctionInfo;
import com.hpplay.sdk.sink.api.IActivityClearAnimationListener;
import com.hpplay.sdk.sink.api.IMMsgCallback;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.dmp.DMPBridge;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.BusinessConfig;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.custom.rotate.tcl.AbstractRotateAnimation;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.feature.IConnectParameterCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.ILockSwitchCallback;
import com.hpplay.sdk.sink.feature.ILogCallback;
import com.hpplay.sdk.sink.feature.IMouseListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.IPublishServiceInfoCallback;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.IRotateLockCallback;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.middleware.OutsideADProcessor;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.OutsideRotateControl;
import com.hpplay.sdk.sink.middleware.OutsideSurfaceControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleActiveControl;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.middleware.popwindow.OutsidePopController;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.pass.Creator;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.Pass;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.service.publish.BLE;
import com.hpplay.sdk.sink.service.publish.SonicProxy;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Function;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CHReportInfo;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.IPManager;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.PerformanceMonitor;
import com.hpplay.sdk.sink.util.PortManager;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.VolumeControl;
import com.hpplay.sdk.sink.util.logcat.LogcatLogCollect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most state lives in the BuPreference and Session singletons rather than in fields here. The
 * fields below hold what init builds and what the option and action handlers share with each
 * other.
 */
public class LelinkCastImpl implements IBPI {
    private static final String TAG = "LelinkCastImpl";
    /**
     * Set to the application context by init. setPath stores whatever context it is given without
     * converting it, and a later init replaces that with the application context.
     */
    private Context mContext;
    /**
     * Null before init and after a failed native library check. setOption (apart from the server
     * listener code) and performAction then answer -1, and startServer_l runs init again when it
     * finds this null.
     */
    private Bridge mBridge;
    /**
     * Built in init and shared with the Bridge, the ServerTaskManager and PreemptProcessor;
     * setDetailCastInfoEnable also pushes to it directly.
     */
    private Dispatcher mDispatcher;
    private ServerTaskManager mServerTaskManager;
    private Session mSession;
    private DMPBridge mDMPBridge;
    /**
     * Captured by startServer_l from the stored pin mode at each server start. refreshPinCode
     * refuses to make a new code while it is false, so a pin mode change made after start affects
     * refreshes only from the next start.
     */
    private boolean isPinCodeOpenWhenStart = false;
    private NetworkReceiver mNetworkReceiver;
    /**
     * Starts true, so the check at the top of performAction blocks only after init has run and its
     * native library check has failed.
     */
    private boolean isSoCheckSuccess = true;
    private ConfigControl mConfig;
    /**
     * Starts true and is recomputed by init and by every MAC poll in mHandler. performAction 4098
     * reads it to choose between starting the server now and starting the poll chain.
     */
    private boolean hasValidMac = true;
    /**
     * Created by private get option 393253 and attached to OutsideActiveControl and
     * OutsideReverseControl. Get option 65558 and setReverseControl attach it again, so a
     * processor requested earlier also reaches controls set up later.
     */
    private OutsideADProcessor mOutsideADProcessor;
    /**
     * Created on the first request for get option 393319 and then reused, so every caller shares
     * one rotate control.
     */
    private IRotateControl mRotateControl = null;
    /**
     * Created on the first request for get option 393296 and reused across later calls.
     */
    private ISurfaceViewActiveControl mOutsideSurfaceControl;

    public void init(Context context, String appKey, String appSecret) {
        // Calling on the main thread is only logged; the rest of init still runs, including the
        // library check and the config and preference setup.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SinkLog.e(TAG, "no crash, init should call in sub thread");
        }
        SinkLog.i(TAG, "init appKey=" + appKey);
        // Only the application context is kept in the field, while Dispatcher, Bridge and
        // PreemptProcessor below receive the caller's context as passed.
        mContext = context.getApplicationContext();
        LelinkManager.getInstance().iBPI = this;
        // The Session singleton keeps the app key and secret. startServer_l later re-runs init
        // with the key and secret from Utils when it finds no Bridge.
        mSession = Session.getInstance();
        mSession.setContext(mContext);
        mSession.mAppId = appKey;
        mSession.mAppSecret = appSecret;
        mDispatcher = new Dispatcher(context);
        mBridge = new Bridge(context);
        // ServerTaskManager is a singleton, so each init points it at the newly built Bridge and
        // Dispatcher. The Bridge and the manager are given the same Dispatcher instance, so events
        // from both paths go through one dispatcher.
        mServerTaskManager = ServerTaskManager.getInstance();
        mBridge.setDispatcher(mDispatcher);
        mServerTaskManager.setBridge(mBridge);
        mServerTaskManager.setDispatcher(mDispatcher);
        // A failed check drops the Bridge, which shuts off most option codes and every action, yet
        // AuthSDK still runs. None of the MAC, config or preference setup in the else branch
        // happens in that case, so mConfig and the DMP bridge stay unset.
        isSoCheckSuccess = mBridge.soInfoCheck();
        if (!isSoCheckSuccess) {
            mBridge = null;
            SinkLog.e(TAG, "no crash, init so check failed");
            AuthSDK.getInstance().authSDK();
        } else {
            // Setup continues only after the library check passed. The ConfigControl created below
            // becomes mConfig, which later gates the private option and action codes.
            IPManager.getInstance().updateAPState(mContext);
            mDMPBridge = new DMPBridge();
            PreemptProcessor.getInstance(context).setDispatcher(mDispatcher);
            mConfig = ConfigControl.initInstance(mContext, mSession.mAppId);
            Preference.initPreference(mContext.getApplicationContext());
            // The poll counter is reset before the first MAC read, so a poll chain started later
            // by performAction counts its failures from zero.
            mMacCheckCount = 0;
            // Without a MAC, the identity and authorization work in initWithValidMac is postponed.
            // performAction 4098 then polls through mHandler and runs that work once a MAC
            // appears.
            hasValidMac = hasValidMac();
            if (!hasValidMac) {
                SinkLog.e(TAG, "no crash, init has no valid mac ");
            } else {
                initWithValidMac();
                // The extra audio library is optional. A failed load throws an Error, which is
                // caught and logged so that init still finishes and the loading image flag below
                // is still reset.
                if (BuFeature.isSupportHisiAudioSecret()) {
                    try {
                        System.load("/data/data/" + context.getPackageName() + "/lib/libsample_audio_cast.so");
                        SinkLog.i(TAG, "load libhisample_audio_cast success");
                    } catch (Error error) {
                        SinkLog.w(TAG, error);
                    }
                }
                // Cleared at each successful init, so the loading image counts as not yet shown
                // for the new run.
                BuPreference.setLoadingImgShowed(false);
            }
        }
    }

    /**
     * Whether a unique MAC address can be read on this device.
     */
    private boolean hasValidMac() {
        String uniqueMac = MacUtil.getUniqueMac(mContext);
        boolean result;
        // TextUtils.isEmpty covers both a null and an empty result from MacUtil, so either one
        // counts as having no MAC.
        if (TextUtils.isEmpty(uniqueMac)) {
            result = false;
            SinkLog.i(TAG, "hasValidMac, has no valid mac " + uniqueMac);
        } else {
            result = true;
        }
        return result;
    }

    private void initWithValidMac() {
        // Returns at once when no context has been stored, so nothing below touches a null
        // context.
        if (mContext == null) {
            SinkLog.i(TAG, "initWithValidMac ignore");
            return;
        }
        SinkLog.i(TAG, "initWithValidMac");
        // The log mode is read from the same key that setLogPrintMode writes. Modes 0 and 3 attach
        // the logcat collector before the mode is applied: a stored 3 attaches it, a stored 1 does
        // not. Because the default is 0, a device with nothing stored gets the collector.
        int mode = Preference.getInstance().getInt("log_print_mode", 0);
        SinkLog.i(TAG, "initWithValidMac,updateLogPrintMode value: " + mode);
        if (mode == 0 || mode == 3) {
            SinkLog.setLogcatCollect(LogcatLogCollect.getInstance());
        }
        SinkLog.updateLogPrintMode(mode);
        // Permission mode 4 is the mode in which setPermissionMode can also store a TSN path, and
        // the cached license is read only in that mode.
        if (BuPreference.getPermissionMode() == 4) {
            LicenseManager.getInstance().readCachedLicense();
        }
        // UID and HID are refreshed on Session first; then the data reporter is created and copies
        // them. initDataReport has to come before the getInstance calls so that those calls reach
        // the new reporter.
        mSession.updateUID(mContext);
        mSession.updateHID(mContext);
        SinkDataReport.initDataReport(mContext.getApplicationContext());
        SinkDataReport.getInstance().updateUID();
        SinkDataReport.getInstance().updateHID();
        SinkLog.i(TAG, "initWithValidMac,AuthSDK");
        // Authorization and the business config sync start only after the ids above exist, which
        // is why this whole method waits for a valid MAC.
        AuthSDK.getInstance().authSDK();
        BusinessConfig.getInstance().syncConfig();
        BuUtils.printDeviceInfo(mContext);
    }

    /**
     * Short form of setPath with no native library path.
     */
    public void setPath(Context context, String path) {
        setPath(context, path, null);
    }

    /**
     * Stores the given context as it is, prepares ContextPath and Preference, then loads the
     * native library from the dex and library paths. The version name is copied only when a
     * reflection check finds a String field of that name on BuildConfig, so a BuildConfig without
     * that field skips the assignment.
     */
    public void setPath(Context context, @Nullable String dexPath, String soPath) {
        mContext = context;
        ContextPath.init(context);
        Preference.initPreference(context);
        SinkLog.i(TAG, "liblelink commit id bu:f4326c884dbdba1eb7004c7096f82909c234b806");
        LelinkLoader.loadLelinkSo(dexPath, soPath, context);
        BuildConfig.sBUVersion = Session.sBUVersion;
        if (ApiSupport.findFiledByName(BuildConfig.class, "sBUVersionName", ApiSupport.TYPE_STRING)) {
            BuildConfig.sBUVersionName = BuildConfigSupport.getBuVersionName();
        }
    }

    @Override
    public Object setOption(int option, Object... values) {
        // Null or empty values are refused here for every code, which lets the handlers below read
        // values[0] without checking the length first.
        if (values == null || values.length <= 0) {
            SinkLog.w(TAG, "setOption " + Utils.option(option) + " invalid values");
            return -1;
        }
        // The server listener code is handled before the Bridge check, so a listener can be set
        // before init and even after a failed library check.
        if (option == 65555) {
            return setServerListener(values);
        }
        // Every other code needs a Bridge from a successful init.
        if (mBridge == null) {
            SinkLog.w(TAG, "setOption return mBridge is null");
            return -1;
        }
        // The public codes. Any code not listed falls to setPrivateOption, where the feature gate
        // applies. Handlers answer 0 for success and -1 for rejection; a rejected value leaves the
        // stored setting unchanged unless a handler says otherwise.
        switch (option) {
            case 65536:
                return setDeviceName(values);
            case 65537:
                return setResolution(values);
            case 65539:
                return setMaxFps(values);
            case 65540:
                return showFps(values);
            case 65541:
                return setLogPrintMode(values);
            case 65542:
                return setDisplayMode(values);
            case 65543:
                return setPreemptMode(values);
            case 65544:
                return setAuthMode(values);
            case 65545:
                return setLanguage(values);
            case 65553:
                return resetPlayerWhenMirror(values);
            case 65554:
                return setReverseControl(values);
            case 65557:
                return setQRListener(values);
            case 65558:
                return setLowLatency(values);
            case 65559:
                return setDetailCastInfoEnable(values);
            case 65584:
                return choosePlayer(values);
            case 65585:
                return setMirrorSurfaceType(values);
            case 65586:
                return setAuthCodeCallback(values);
            case 65587:
                return setMirrorDecoder(values);
            case 65588:
                return setPreferIP(values);
            case 65589:
                return setVolumeType(values);
            case 65590:
                return setMiniProgramQRListener(values);
            case 65591:
                return setMirrorSourceDeviceInfoShow(values);
            case 65592:
                return setLelinkFpAssistant(values);
            case 65593:
                return setLogCollect(values);
            case 65600:
                return setVideoSurfaceType(values);
            case 65601:
                return setMirrorSync(values);
            case 65602:
                return setPlayerRetry(values);
            case 65603:
                return setIjkPlayerH265MediaCodec(values);
            case 65604:
                return setPhotoSavePath(values);
            case 65605:
                return setOpenServiceAgreement(values);
            case 65606:
                return setDeviceType(values);
            case 65607:
                return setMirrorMonitor(values);
            case 65608:
                return setMirrorTransportDelayCallback(values);
            case 65616:
                return setMirrorDisplayModeMenu(values);
            case 65617:
                return setShowProgressWhenPaused(values);
            case 65618:
                return setActivityClearEnterAnimation(values);
            case 65619:
                return setAlwaysShowMirrorMenuIcon(values);
            case 65620:
                return setPublishSonic(values);
            case 65621:
                return blueToothPublish(values);
            case 65622:
                return blueToothBrowse(values);
            case 65623:
                return setServiceInfoCallback(values);
            case 65624:
                return setLelinkFP2(values);
            case 65625:
                return OptionSetter.setMirrorMultiChannel(values);
            case 65632:
                return OptionSetter.setMirrorSmoothMode(values);
            case 65633:
                return OptionSetter.setMicroCallback(values);
            case 65634:
                return showMirrorDisplayMenu(values);
            case 131073:
                return setDMPListener(values);
            case 393239:
                return setMusicUI(values);
            case 393250:
                return setVideoSetting(values);
            case 393251:
                return setDlnaName(values);
            case 393252:
                return setPassCallback(values);
            case 393270:
                return setFpsListener(values);
            case 393271:
                return showHarassMenu(values);
            case 393280:
                return setDLNABroadCastInterval(values);
            case 393281:
                return setVolumeCallback(values);
            case 393298:
                return setSockTimeOut(values);
            case 393300:
                return setServerConfig(values);
            case 393301:
                return setMirrorLoadingEnable(values);
            case 393353:
                return setLoadingImg(values);
            // Unknown codes are not refused here; the private table decides whether they exist and
            // whether they are granted.
            default:
                return setPrivateOption(option, values);
        }
    }

    // options that are only available when the feature is granted
    private Object setPrivateOption(int option, Object... values) {
        // The same empty-values rule as setOption.
        if (values == null || values.length <= 0) {
            SinkLog.w(TAG, "setOption 2 " + Utils.tenToHex(option) + "invalid values");
            return -1;
        }
        // The feature gate is skipped when the app flag in ConfigControl is set or when no
        // ConfigControl exists. Otherwise a code the config does not grant answers -1 before its
        // handler runs, so nothing is stored.
        if (!ConfigControl.IS_LEBO_APP && mConfig != null && !mConfig.hasFeature(option)) {
            SinkLog.w(TAG, "setOption 2 " + Utils.tenToHex(option) + " invalid feature");
            return -1;
        }
        switch (option) {
            case 65552:
                return useLelinkPlayer(values);
            case 393217:
                return setDLNAEnable(values);
            case 393218:
                return setUPCInfo(values);
            case 393219:
                return setADEnable(values);
            case 393220:
                return setDataReportEnable(values);
            case 393221:
                return setSnapShotListener(values);
            case 393222:
                return setMdnsEnable(values);
            case 393223:
                return setCastPort(values);
            case 393224:
                return setFrameCallback(values);
            case 393225:
                return setLogCallback(values);
            case 393232:
                return setVideoLogoEnable(values);
            case 393233:
                return setMirrorLogoEnable(values);
            case 393234:
                return setPermissionMode(values);
            case 393235:
                return setDidType(values);
            case 393236:
                return setPermissionSN(values);
            case 393237:
                return setBackPath(values);
            case 393238:
                return setICastReadyCallback(values);
            case 393240:
                return setAppInfo(values);
            case 393241:
                return setLogo(values);
            case 393248:
                return setPinMode(values);
            case 393249:
                return setPinCallback(values);
            case 393254:
                return setConferenceServerUrl(values);
            case 393255:
                return setConferenceCallback(values);
            case 393264:
                return setBusinessCallback(values);
            case 393265:
                return setConnectParameterCallback(values);
            case 393267:
                return setMultipleSpeedEnable(values);
            case 393268:
                return setConferenceMediaProjection(values);
            case 393269:
                return setMouseListener(values);
            case 393273:
                return setCustomerId(values);
            case 393282:
                return showSkyworthDongle4KVideo(values);
            case 393283:
                return setCustomerSetting(values);
            case 393284:
                return enableCHFeature(values);
            case 393286:
                return setDirectionListener(values);
            case 393288:
                return setPinCodeSetting(values);
            case 393289:
                return setSurfaceViewShowCallback(values);
            case 393297:
                return loginVipAuth(values);
            case 393299:
                return setTeleControlCallBack(values);
            case 393303:
                return setActivityCallback(values);
            case 393304:
                return setCastLagCallback(values);
            case 393305:
                return setDidData(values);
            case 393312:
                return setServerPorts(values);
            case 393315:
                return setMultipleReverseControl(values);
            case 393316:
                return setMultipleType(values);
            case 393318:
                return setLelinkFpEnable(values);
            case 393320:
                return setPreId(values);
            case 393321:
                return OptionSetter.setMediaController(values);
            case 393329:
                return setMirrorLogoHide(values);
            case 393330:
                return setRotateTVPlan(values);
            case 393331:
                return setDomain(values);
            case 393332:
                return setHisiDonglePlayerMode(values);
            case 393333:
                return setBackView(values);
            case 393335:
                return setBroadcastState(values);
            case 393336:
                return setRotateLockCallBack(values);
            case 393337:
                return setILockSwitchCallback(values);
            case 393344:
                return setCustomLaunch(values);
            case 393345:
                return setHisenseSystemFlag(values);
            case 393346:
                return setRightsListener(values);
            case 393348:
                return setNativeCIBNControlSwitch(values);
            case 393349:
                return OptionSetter.setDingServerCallback(values);
            case 393351:
                return setPlayInfoCallBack(values);
            case 393360:
                return setHisenScaleViewEnable(values);
            case 393362:
                return OptionSetter.setPopMode(values);
            case 393366:
                return setIMMsgCallback(values);
            case 393367:
                return setMirrorMenuShowType(values);
            case 393368:
                return setPreemptViewShow(values);
            case 393369:
                return setPreemptListener(values);
            case 393473:
                return OptionSetter.setMediaPlayerCallBack(values);
            case 393474:
                return OptionSetter.setAudioBufferSize(values);
            case 393475:
                return OptionSetter.setAudioTimeOut(values);
            case 393476:
                return OptionSetter.setAudioDropframe(values);
            case 393477:
                return OptionSetter.setFreeAd(values);
            case 393478:
                return OptionSetter.setFreeAdCallback(values);
            case 393479:
                return OptionSetter.setSuperDeviceID(values);
            case 393480:
                return OptionSetter.setRedirectListener(values);
            case 393488:
                return OptionSetter.setRejectCallback(values);
            case 393489:
                return setScrollTextSetting(values);
            // Codes found in neither table end here with -1.
            default:
                SinkLog.w(TAG, "setOption 2 invalid option");
                return -1;
        }
    }

    /**
     * Null fails the cast helper the same way as a wrong type, so this setter cannot clear the IM
     * message callback; both cases answer -1 and keep the old callback.
     */
    private int setIMMsgCallback(Object... values) {
        IMMsgCallback imMsgCallback = getObjValue(values[0], IMMsgCallback.class);
        if (imMsgCallback == null) {
            return -1;
        }
        Session.getInstance().mIMMsgCallback = imMsgCallback;
        return 0;
    }

    private int setPreemptListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_99");
        // Null clears the preempt listener in Session; a value of any other type is refused and
        // the previous listener stays.
        if (values != null && values.length >= 1) {
            Object callbackObj = values[0];
            if (callbackObj == null) {
                Session.getInstance().mPreemptListener = null;
            } else if (callbackObj instanceof IPreemptListener) {
                Session.getInstance().mPreemptListener = (IPreemptListener) callbackObj;
            } else {
                SinkLog.i(TAG, "LEBO_OPTION_99 invalid params");
                return -1;
            }
        } else {
            SinkLog.i(TAG, "LEBO_OPTION_99 needs more params");
            return -1;
        }
        return 0;
    }

    private int setPreemptViewShow(Object... values) {
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "LEBO_OPTION_98 value:" + value);
            if (value != null) {
                // Any nonzero Integer counts as shown, so 2 shows the view and 0 hides it. A
                // non-Integer fails the cast and answers -1.
                BuPreference.setPreemptViewShow(value == 0 ? false : true);
            } else {
                SinkLog.i(TAG, "LEBO_OPTION_98 invalid params");
                return -1;
            }
        } else {
            SinkLog.i(TAG, "LEBO_OPTION_98 needs more params");
            return -1;
        }
        return 0;
    }

    private int setPhotoSavePath(Object... values) {
        String path = getObjValue(values[0], String.class);
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        // The path must already be an existing directory. A missing path or a plain file answers
        // -1, and no directory is created.
        if (!file.isDirectory()) {
            return -1;
        }
        BuPreference.setPhotoSaveDir(path);
        return 0;
    }

    private int setOpenServiceAgreement(Object... values) {
        Integer agree = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setOpenServiceAgreement," + agree);
        // Only 0 and 1 are accepted; 1 stores true and 0 stores false.
        if (agree == null || (agree != 0 && agree != 1)) {
            return -1;
        }
        BuPreference.setOpenServiceAgree(agree != 0);
        return 0;
    }

    private int setNativeCIBNControlSwitch(Object... values) {
        Integer state = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setNativeCNControlSwitch," + state);
        // Only 0 or 1; the Integer itself is stored, not a boolean.
        if (state == null || (state != 0 && state != 1)) {
            return -1;
        }
        BuPreference.setNativeCIBNControlSwitch(state);
        return 0;
    }

    public int setLogo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_19 " + values[0]);
        // Null clears the logo. A non-String value also ends up storing null, because the cast
        // helper returns null on a type mismatch, and the call still answers 0.
        if (values[0] == null) {
            BuPreference.setLogo(null);
        } else {
            String logo = getObjValue(values[0], String.class);
            BuPreference.setLogo(logo);
        }
        return 0;
    }

    public int setAppInfo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_18 " + values[0]);
        Integer obj = getObjValue(values[0], Integer.class);
        // Only 0 or 1, stored as the text 0 or 1 rather than as a number.
        if (obj == null || (obj != 1 && obj != 0)) {
            return -1;
        }
        BuPreference.setAppInfo("" + obj);
        return 0;
    }

    public int setVideoSetting(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_22 " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value == null) {
            return -1;
        }
        // The value works as two bits: bit 1 turns the video setting off and bit 0 turns the
        // mirror setting off. For example 1 stores video 1 and mirror 0, 2 stores video 0 and
        // mirror 1, and 3 stores both as 0. Values outside 0 to 3 answer -1 with nothing stored.
        switch (value) {
            case 0:
                BuPreference.setVideoSetting(1);
                BuPreference.setMirrorSetting(1);
                break;
            case 1:
                BuPreference.setVideoSetting(1);
                BuPreference.setMirrorSetting(0);
                break;
            case 2:
                BuPreference.setVideoSetting(0);
                BuPreference.setMirrorSetting(1);
                break;
            case 3:
                BuPreference.setVideoSetting(0);
                BuPreference.setMirrorSetting(0);
                break;
            default:
                return -1;
        }
        return 0;
    }

    private int setDlnaName(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_23 " + values[0]);
        Object aliasName = values[0];
        // Any non-null object is stored through toString, so an Integer 5 becomes the name 5.
        if (aliasName != null) {
            BuPreference.setDlnaName(aliasName.toString());
            SinkLog.i(TAG, "setAliasName aliasName: " + aliasName);
        } else {
            SinkLog.w(TAG, "setAliasName values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setPassCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_24 value: " + values[0]);
        Object callbackObj = values[0];
        // Null clears the pass callback in Session, a matching callback replaces it, and any other
        // type answers -1 and leaves the old one in place.
        if (callbackObj == null) {
            mSession.mPassCallback = null;
        } else if (callbackObj instanceof IPassCallback) {
            mSession.mPassCallback = (IPassCallback) callbackObj;
        } else {
            return -1;
        }
        return 0;
    }

    private int setConferenceServerUrl(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_26 value: " + values[0]);
        Object serverUrlObj = values[0];
        // Null clears the conference server URL without rebuilding the dependent URLs in CloudAPI.
        if (serverUrlObj == null) {
            CloudAPI.sConferenceServerUrl = null;
        } else if (serverUrlObj instanceof String) {
            String url = serverUrlObj.toString();
            // Only text starting with http is accepted; anything else answers -1 and keeps the
            // current URL.
            if (url.startsWith("http")) {
                // Only the last slash is cut, so text ending in one slash loses it and text ending
                // in two slashes keeps one of them.
                if (url.endsWith("/")) {
                    int index = url.lastIndexOf("/");
                    CloudAPI.sConferenceServerUrl = url.substring(0, index);
                } else {
                    CloudAPI.sConferenceServerUrl = url;
                }
                // The dependent URLs are rebuilt from the new base right after it is stored.
                CloudAPI.updateDynamicUrls();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setConferenceCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_27 value: " + values[0]);
        Object callbackObj = values[0];
        // The same clear, set or reject rule as the other Session callbacks, here for the
        // conference callback.
        if (callbackObj == null) {
            mSession.mConferenceCallback = null;
        } else if (callbackObj instanceof IConferenceCallback) {
            mSession.mConferenceCallback = (IConferenceCallback) callbackObj;
        } else {
            return -1;
        }
        return 0;
    }

    private int setBusinessCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_30 value: " + values[0]);
        Object callbackObj = values[0];
        // Null clears the business callback in Session; a wrong type answers -1.
        if (callbackObj == null) {
            mSession.mBusinessCallback = null;
        } else if (callbackObj instanceof IBusinessCallback) {
            mSession.mBusinessCallback = (IBusinessCallback) callbackObj;
        } else {
            return -1;
        }
        return 0;
    }

    private int setConnectParameterCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_31 value: " + values[0]);
        Object callbackObj = values[0];
        // Null clears the connect parameter callback; a wrong type answers -1 and keeps the old
        // one.
        if (callbackObj == null) {
            mSession.mConnectParameterCallback = null;
        } else if (callbackObj instanceof IConnectParameterCallback) {
            mSession.mConnectParameterCallback = (IConnectParameterCallback) callbackObj;
        } else {
            return -1;
        }
        return 0;
    }

    private int setMultipleSpeedEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_33 value: " + values[0]);
        Object value = values[0];
        // The instanceof test rules out null and other types, so the cast helper succeeds here and
        // any Integer is stored without a range check.
        if (value instanceof Integer) {
            BuPreference.setMultipleSpeedEnable(getObjValue(value, Integer.class));
        } else {
            return -1;
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int setConferenceMediaProjection(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_34 value: " + values[0]);
        // MediaProjection exists from API 21, so older systems answer -1 before the instanceof
        // test touches that class.
        if (Build.VERSION.SDK_INT < 21) {
            SinkLog.i(TAG, "setConferenceMediaProjection sdk int less than 21:" + Build.VERSION.SDK_INT);
            return -1;
        }
        Object value = values[0];
        // Null clears the projection held by Conference.
        if (value == null) {
            Conference.getInstance().setMediaProjection(null);
        } else if (value instanceof MediaProjection) {
            Conference.getInstance().setMediaProjection((MediaProjection) value);
        } else {
            return -1;
        }
        return 0;
    }

    private int setMouseListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_35 value: " + values[0]);
        boolean result = false;
        // Null clears the listener. A non-null value of the wrong type makes the cast helper
        // return null, which leaves result false, the old listener in place, and the answer -1.
        if (values[0] == null) {
            mSession.mIMouseListener = null;
            result = true;
        } else {
            IMouseListener listener = getObjValue(values[0], IMouseListener.class);
            if (listener != null) {
                mSession.mIMouseListener = listener;
                result = true;
            }
        }
        if (!result) {
            return -1;
        }
        return 0;
    }

    private int setFpsListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_36 value: " + values[0]);
        boolean result = false;
        // The same rule as the mouse listener, applied to the FPS listener in Session.
        if (values[0] == null) {
            mSession.mIFpsListener = null;
            result = true;
        } else {
            IFpsListener listener = getObjValue(values[0], IFpsListener.class);
            if (listener != null) {
                mSession.mIFpsListener = listener;
                result = true;
            }
        }
        if (!result) {
            return -1;
        }
        return 0;
    }

    private int showHarassMenu(Object... values) {
        SinkLog.i(TAG, "OPTION_SHOW_HARASSMENU value:" + values[0]);
        // Only an Integer 0 or 1 is stored; other numbers and other types answer -1.
        if (values[0] instanceof Integer) {
            Integer type = getObjValue(values[0], Integer.class);
            if (type == null) {
                return -1;
            }
            int value = type;
            if (value != 0 && value != 1) {
                return -1;
            }
            BuPreference.showHarassMenu(value);
        } else {
            return -1;
        }
        return 0;
    }

    private int showMirrorDisplayMenu(Object... values) {
        SinkLog.i(TAG, "showMirrorDisplayMenu value:" + values[0]);
        // The same 0 or 1 rule, for the mirror display menu.
        if (values[0] instanceof Integer) {
            Integer type = getObjValue(values[0], Integer.class);
            if (type == null) {
                return -1;
            }
            int value = type;
            if (value != 0 && value != 1) {
                return -1;
            }
            BuPreference.showMirrorDisplayMenu(value);
        } else {
            return -1;
        }
        return 0;
    }

    private int setCustomerId(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_39 value:" + values[0]);
        Object customerId = values[0];
        // Any non-null value is stored through toString as the customer id.
        if (customerId != null) {
            BuPreference.setCustomerId(customerId.toString());
            SinkLog.i(TAG, "setCustomerId customerId: " + customerId);
        } else {
            SinkLog.w(TAG, "setCustomerId values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setDLNABroadCastInterval(Object... values) {
        SinkLog.i(TAG, "OPTION_SSDP_FREQ values:" + values[0]);
        Object value = values[0];
        if (value instanceof Integer) {
            Integer interval = getObjValue(value, Integer.class);
            // The interval must be a positive Integer; 0 or a negative value answers -1 and keeps
            // the stored interval.
            if (interval != null && interval > 0) {
                BuPreference.setDlnaInterval(interval);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setVolumeCallback(Object... values) {
        SinkLog.i(TAG, "OPTION_VOLUME_CLALLBACK values:" + values[0]);
        Object o = values[0];
        // Unlike most callbacks here, the volume callback lives on the VolumeControl singleton
        // rather than on Session.
        if (o == null) {
            VolumeControl.getInstance().mVolumeCallback = null;
        } else if (o instanceof IVolumeCallback) {
            VolumeControl.getInstance().mVolumeCallback = (IVolumeCallback) o;
        } else {
            return -1;
        }
        return 0;
    }

    private int showSkyworthDongle4KVideo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_42 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer value = getObjValue(values[0], Integer.class);
            if (value != null) {
                int state = value;
                // Only 0 or 1 reach BuPreference for the 4K video tips; any other Integer answers
                // -1.
                if (state == 0 || state == 1) {
                    BuPreference.showSkyworthDongle4KVideoTips(state);
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setCustomerSetting(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_43 value:" + values[0]);
        Object value = values[0];
        // Null fails the instanceof test and answers -1, so this setter cannot clear the setting.
        // The stored CustomSetting is what the direction QR, broadcast IP list and direction IP
        // actions check before they run.
        if (value instanceof CustomSetting) {
            Session.getInstance().setCustomerSetting((CustomSetting) value);
        } else {
            return -1;
        }
        return 0;
    }

    private int enableCHFeature(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_44 value:" + values[0]);
        if (values[0] instanceof Integer) {
            // Any Integer other than 1 turns both CH flags and CHReportInfo logging off, so 0 and
            // 7 both disable. The Integer is stored as given in either case.
            int value = getObjValue(values[0], Integer.class);
            if (value == 1) {
                ConfigControl.FEATURE_CH_LOG = true;
                ConfigControl.FEATURE_CH_PREEMPT = true;
                CHReportInfo.enableLog();
            } else {
                ConfigControl.FEATURE_CH_LOG = false;
                ConfigControl.FEATURE_CH_PREEMPT = false;
                CHReportInfo.disableLog();
            }
            BuPreference.enableCHFeature(value);
        } else {
            return -1;
        }
        return 0;
    }

    private int setDirectionListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_46 value:" + values[0]);
        Object mDirectionListener = values[0];
        if (mDirectionListener == null) {
            mSession.mDirectionListener = null;
        } else if (mDirectionListener instanceof IDirectionListener) {
            mSession.mDirectionListener = (IDirectionListener) mDirectionListener;
            // With a CustomSetting already present, the direction QR ready notice is raised at
            // once through CreateUtils after the listener is stored.
            if (null != mSession.getCustomSetting()) {
                CreateUtils.notifyDirectionQRReady(mContext);
            }
        } else {
            SinkLog.w(TAG, "setDirectionListener values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setPinCodeSetting(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_48 value:" + values[0]);
        Object obj = values[0];
        // Null clears the Session copy and returns before the stored show type and JSON are
        // touched, so those keep their last values.
        if (obj == null) {
            Session.getInstance().setPinCodeSetting(null);
            return 0;
        } else if (obj instanceof PinCodeSetting) {
            Session.getInstance().setPinCodeSetting((PinCodeSetting) obj);
        } else {
            return -1;
        }
        // The show type is also stored separately from the JSON copy.
        BuPreference.setMirrorPinShowType(((PinCodeSetting) obj).showType);
        // A fresh PinCodeSetting receives only the six display fields below, so only they are
        // persisted as JSON, while Session keeps the caller's own object.
        PinCodeSetting mPinCodeSetting = new PinCodeSetting();

        mPinCodeSetting.showType = ((PinCodeSetting) obj).showType;
        mPinCodeSetting.contentTextSize = ((PinCodeSetting) obj).contentTextSize;
        mPinCodeSetting.contentTextColor = ((PinCodeSetting) obj).contentTextColor;
        mPinCodeSetting.bgColor = ((PinCodeSetting) obj).bgColor;
        mPinCodeSetting.pinCodePosition = ((PinCodeSetting) obj).pinCodePosition;
        mPinCodeSetting.pinCodeShowTime = ((PinCodeSetting) obj).pinCodeShowTime;

        String mPinCodeSettingJsonStr = mPinCodeSetting.toJson();

        BuPreference.setPinShowObjJson(mPinCodeSettingJsonStr);
        return 0;
    }

    private int setScrollTextSetting(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_111 value:" + values[0]);
        Object obj = values[0];
        // Null clears only the Session copy; the JSON stored earlier stays in BuPreference.
        if (obj == null) {
            Session.getInstance().setScrollTextSetting(null);
            return 0;
        } else if (obj instanceof ScrollTextSetting) {
            Session.getInstance().setScrollTextSetting((ScrollTextSetting) obj);
        } else {
            return -1;
        }

        // Eight fields covering text, speed, show type, time, position, size and colours are
        // copied into a fresh object and persisted as JSON; Session keeps the caller's object.
        ScrollTextSetting mScrollTextSetting = new ScrollTextSetting();

        mScrollTextSetting.contentText = ((ScrollTextSetting) obj).contentText;
        mScrollTextSetting.rollingSpeed = ((ScrollTextSetting) obj).rollingSpeed;

        mScrollTextSetting.showType = ((ScrollTextSetting) obj).showType;
        mScrollTextSetting.showTime = ((ScrollTextSetting) obj).showTime;
        mScrollTextSetting.showPosition = ((ScrollTextSetting) obj).showPosition;

        mScrollTextSetting.textSize = ((ScrollTextSetting) obj).textSize;
        mScrollTextSetting.textColor = ((ScrollTextSetting) obj).textColor;
        mScrollTextSetting.bgColor = ((ScrollTextSetting) obj).bgColor;

        String mScrollTextSettingJsonStr = mScrollTextSetting.toJson();

        BuPreference.setScrollTextObjjJson(mScrollTextSettingJsonStr);
        return 0;
    }

    private int setSurfaceViewShowCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_49 value: " + values[0]);
        Object callbackObj = values[0];
        // The callback is stored in Session under the photo surface listener field; null clears
        // it.
        if (callbackObj == null) {
            mSession.mPhotoSurfaceListener = null;
        } else if (callbackObj instanceof ISurfaceViewShowCallback) {
            mSession.mPhotoSurfaceListener = (ISurfaceViewShowCallback) callbackObj;
        } else {
            return -1;
        }
        return 0;
    }

    // empty ssid and uuid log out, both set log in
    private int loginVipAuth(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_51 value:" + values[0]);
        VipAuthSetting vipAuthBean = (VipAuthSetting) values[0];
        // Both ssid and uuid empty logs out, exactly one empty answers -1 with no change, and both
        // set logs in with the bean. A null bean answers -1.
        if (vipAuthBean != null) {
            if (TextUtils.isEmpty(vipAuthBean.ssid) && TextUtils.isEmpty(vipAuthBean.uuid)) {
                VipAuthSDK.getInstance().logout();
            } else if (TextUtils.isEmpty(vipAuthBean.uuid) || TextUtils.isEmpty(vipAuthBean.ssid)) {
                return -1;
            } else {
                VipAuthSDK.getInstance().loginVipAuth(vipAuthBean);
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setSockTimeOut(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_52 value:" + values[0]);
        // Any Integer is stored with no range check; the 45 fallback applies only when the cast
        // helper yields null.
        if (values[0] instanceof Integer) {
            Integer timeOut = getObjValue(values[0], Integer.class);
            BuPreference.setSockWaitTimeOut((timeOut == null ? 45 : timeOut));
        } else {
            SinkLog.w(TAG, "setSockTimeOut values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setRightsListener(Object... values) {
        IRightsListener rightsListener = getObjValue(values[0], IRightsListener.class);
        // Null and wrong types both answer -1, so the rights listener cannot be cleared through
        // this code.
        if (rightsListener == null) {
            return -1;
        }
        Session.getInstance().mRightsListener = rightsListener;
        return 0;
    }

    private Object setTeleControlCallBack(Object... values) {
        SinkLog.i(TAG, "setTeleControlCallBack LEBO_OPTION_53 value: " + values[0]);
        Object o = values[0];
        // Null clears the telecontrol callback in Session; a wrong type answers -1.
        if (o == null) {
            mSession.mTeleControlCallBack = null;
        } else if (o instanceof ITelecontrolCallBack) {
            mSession.mTeleControlCallBack = (ITelecontrolCallBack) o;
        } else {
            return -1;
        }
        return 0;
    }

    private int setServerConfig(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_54 value:" + values[0]);
        Object o = values[0];
        // Both the clear and the set path refresh the app network bean in NetworkUtils, so the
        // network data follows the new server config at once.
        if (o == null) {
            mSession.mServerConfig = null;
            NetworkUtils.updateAppNetWorkBean();
        } else if (o instanceof IServerConfig) {
            mSession.mServerConfig = (IServerConfig) o;
            NetworkUtils.updateAppNetWorkBean();
        } else {
            return -1;
        }
        return 0;
    }

    private final int setPreferIP(Object... values) {
        if (values == null || values.length <= 0) {
            return -1;
        }
        SinkLog.i(TAG, "LEBO_OPTION_61 value:" + values[0]);
        Object valueObj = values[0];
        // Only an Integer 0, 1 or 2 is stored; other numbers, Strings and null fall through to -1.
        if (valueObj instanceof Integer) {
            int value = Integer.parseInt(valueObj.toString());
            switch (value) {
                case 0:
                case 1:
                case 2:
                    BuPreference.setPreferIP(value);
                    return 0;
                default:
                    break;
            }
        }
        return -1;
    }

    private int setMirrorLoadingEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_55 value:" + values[0]);
        // Any Integer is stored as the mirror loading setting, with no range check.
        if (values[0] instanceof Integer) {
            Integer value = getObjValue(values[0], Integer.class);
            BuPreference.setMirrorLoading((value == null ? 1 : value));
        } else {
            SinkLog.w(TAG, "setMirrorLoadingEnable values is Invalid");
            return -1;
        }

        return 0;
    }

    private int setLoadingImg(Object... values) {
        // This code needs both a path and a display time; two values are checked here because
        // setOption only guarantees one.
        if (values.length < 2) {
            SinkLog.i(TAG, "setLoadingImg need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setLoadingImg value1: " + values[0]);
        SinkLog.i(TAG, "setLoadingImg value2: " + values[1]);
        String path = getObjValue(values[0], String.class);
        Integer time = getObjValue(values[1], Integer.class);
        // Both have to cast: a non-String path or a non-Integer time answers -1. The path is not
        // checked against the file system.
        if (path == null || time == null) {
            return -1;
        }

        BuPreference.setLoadingImg(path);
        BuPreference.setLoadingImgTime(time);
        return 0;
    }

    private int setActivityCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_57 value:" + values[0]);
        Object val = values[0];
        // Null clears the player activity callback; a wrong type answers -1.
        if (val == null) {
            mSession.mActivityCallback = null;
        } else if (val instanceof IPlayerActivityCallback) {
            mSession.mActivityCallback = (IPlayerActivityCallback) val;
        } else {
            return -1;
        }
        return 0;
    }

    private int setCastLagCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_58 value:" + values[0]);
        Object o = values[0];
        // Null clears the cast lag callback; a wrong type is logged and answers -1.
        if (o == null) {
            mSession.mCastLagCallback = null;
        } else if (o instanceof ICastLagCallback) {
            mSession.mCastLagCallback = (ICastLagCallback) o;
        } else {
            SinkLog.w(TAG, "setCastLagCallback values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setDidData(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_59 value:" + values[0]);
        Object Did = values[0];
        // Any non-null value is stored through toString as the permission did.
        if (Did != null) {
            BuPreference.setPerssionDid(Did.toString());
            SinkLog.i(TAG, "setDidData Did: " + Did);
        } else {
            SinkLog.w(TAG, "setDidData values is Invalid");
            return -1;
        }
        return 0;
    }

    // accepts "start-end" spanning at least 30 ports, or an int array of at least 30 ports
    private int setServerPorts(Object... values) {
        if (values != null && values.length > 0) {
            SinkLog.i(TAG, "LEBO_OPTION_60 value:" + values[0]);
            Object ports = values[0];
            if (ports instanceof String) {
                String portstr = ports.toString();
                // Range form: both ends go through Integer.parseInt, so non-numeric text throws
                // NumberFormatException out of this method. The difference must be at least 29,
                // which is 30 ports counting both ends: 10000-10029 is accepted, 10000-10028 is
                // not, and a start above the end is refused.
                if (portstr.contains("-")) {
                    String[] res = portstr.split("-");
                    // A value with two dashes, such as 1-2-3, splits into three parts and is
                    // refused.
                    if (res != null && res.length == 2) {
                        int start = Integer.parseInt(res[0]);
                        int end = Integer.parseInt(res[1]);
                        if (start >= 0 && end >= 0 && end - start >= 29) {
                            BuPreference.setServerPorts(portstr);
                            // PortManager reloads the port list right after the stored value
                            // changes.
                            PortManager.getInstance().updatePorts();
                            return 0;
                        }
                    }
                }
            } else if (ports instanceof int[]) {
                int[] portArr = (int[]) ports;
                // The array form needs at least 30 entries; each port is written followed by a
                // comma, so the stored text for 30 ports ends in a comma.
                if (portArr.length >= 30) {
                    StringBuilder portStr = new StringBuilder();
                    for (int i = 0; i < portArr.length; i++) {
                        portStr.append(portArr[i]).append(",");
                    }
                    BuPreference.setServerPorts(portStr.toString());
                    PortManager.getInstance().updatePorts();
                    return 0;
                }
            }
            // Other types, short ranges and short arrays all end here with -1.
            SinkLog.w(TAG, "LEBO_OPTION_60 invalid call");
            return -1;
        } else {
            // With no values, the stored server ports are cleared.
            BuPreference.setServerPorts(null);
        }
        return 0;
    }

    private int setLelinkFpEnable(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_66 value: " + values[0]);
        Object obj = values[0];
        // Any Integer is stored through a toString and parseInt round trip; there is no range
        // check.
        if (obj != null && obj instanceof Integer) {
            BuPreference.setLelinkFpEnable(Integer.parseInt(obj.toString()));
        } else {
            return -1;
        }
        return 0;
    }


    private int setPreId(Object... values) {
        Object preId = values[0];
        // Any non-null value is stored through toString as the auth pre id.
        if (preId != null) {
            BuPreference.setAuthPreId(preId.toString());
            SinkLog.i(TAG, "setPreId preId: " + preId);
        } else {
            SinkLog.w(TAG, "setPreIds values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setBackView(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_75 value:" + values[0]);
        Object viewObj = values[0];
        // Only a View is accepted, and the answer is UILife's own result.
        if (viewObj == null || !(viewObj instanceof View)) {
            return -1;
        }
        return UILife.getInstance().setBackView((View) viewObj);
    }

    private int setCustomLaunch(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_80 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer value = getObjValue(values[0], Integer.class);
            // Any Integer is stored; the -1 fallback applies only when the cast yields null.
            BuPreference.setCustomLaunch((value == null ? -1 : value));
        } else {
            SinkLog.w(TAG, "setCustomLaunch values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setHisenseSystemFlag(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_81 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer value = getObjValue(values[0], Integer.class);
            // A null cast result counts as 0. Feature's source mode turns on only for 1, while the
            // stored state is the Integer as given.
            int state = (value == null ? 0 : value);
            BuPreference.setHisenseSystemFlag(state);
            Feature.setHisenseSource(state == 1);
        } else {
            SinkLog.w(TAG, "setHisenseSystemFlag values is Invalid");
            return -1;
        }
        return 0;
    }

    private Object setPlayInfoCallBack(Object... values) {
        SinkLog.i(TAG, "setPlayInfoCallBack LEBO_OPTION_87 value: " + values[0]);
        Object o = values[0];
        // Null clears the play info callback; a wrong type answers -1.
        if (o == null) {
            mSession.mIPlayInfoCallBack = null;
        } else if (o instanceof IPlayInfoCallBack) {
            mSession.mIPlayInfoCallBack = (IPlayInfoCallBack) o;
        } else {
            return -1;
        }
        return 0;
    }

    private int setDomain(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_73 " + values[0]);
        Integer messsge = getObjValue(values[0], Integer.class);
        if (messsge == null) {
            return -1;
        }
        // The domain is persisted, CloudAPI switches to it, and AuthSDK and Switch are released.
        // The running server is not restarted here, as the log line notes.
        BuPreference.setAuthDomain(messsge);
        CloudAPI.updateDomain(messsge);
        AuthSDK.getInstance().release();
        Switch.getInstance().release();
        SinkLog.i(TAG, "app should restart server");
        return 0;
    }

    private int setHisiDonglePlayerMode(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_74 " + values[0]);
        Integer messsge = getObjValue(values[0], Integer.class);
        if (messsge == null) {
            return -1;
        }
        // Forwards the Integer to the Bridge and returns its answer.
        return mBridge.setHisiDonglePlayerMode(messsge);
    }

    private int setBroadcastState(Object[] values) {
        SinkLog.i(TAG, "LEBO_OPTION_77 " + values[0]);
        Integer state = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored as the broadcast state.
        if (state == null || (state != 0 && state != 1)) {
            return -1;
        }
        BuPreference.setBroadcastState(state);
        return 0;
    }

    private Object setRotateLockCallBack(Object... values) {
        SinkLog.i(TAG, "setRotateLockStateCallBack LEBO_OPTION_78 value: " + values[0]);
        Object o = values[0];
        // Null clears the rotate lock callback; a wrong type answers -1.
        if (o == null) {
            mSession.mRotateLockCallback = null;
        } else if (o instanceof IRotateLockCallback) {
            mSession.mRotateLockCallback = (IRotateLockCallback) o;
        } else {
            return -1;
        }
        return 0;
    }

    private int setILockSwitchCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_79 values[0]: " + values[0]);
        Object listenerValue = values[0];
        if (listenerValue == null) {
            mSession.mLockSwitchCallback = null;
        } else {
            // A value that is not the callback type answers -1; null clears the callback in
            // Session.
            if (listenerValue instanceof ILockSwitchCallback) {
                ILockSwitchCallback listener = getObjValue(listenerValue, ILockSwitchCallback.class);
                if (listener != null) {
                    mSession.mLockSwitchCallback = listener;
                    return 0;
                }
            }
            return -1;
        }
        return 0;
    }

    private int setMirrorDisplayModeMenu(Object... values) {
        SinkLog.i(TAG, "setMirrorDisplayModeMenu, mirrorDisplayModeMenu: " + values[0]);
        Object mirrorDisplayModeMenu = values[0];
        // Only a String is stored as the display mode menu; other types and null answer -1.
        if (mirrorDisplayModeMenu != null && (mirrorDisplayModeMenu instanceof String)) {
            BuPreference.setDisplayModeMenu((String) mirrorDisplayModeMenu);
        } else {
            SinkLog.w(TAG, "setMirrorDisplayModeMenu, values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setMirrorTransportDelayCallback(Object... values) {
        SinkLog.i(TAG, "setMirrorTransportDelayCallback value: " + values[0]);
        IMirrorTransportDelayListener callback = getObjValue(values[0], IMirrorTransportDelayListener.class);
        // Null cannot clear this listener, since the cast helper's null is treated as a failure.
        if (callback != null) {
            Session.getInstance().mMirrorTransportDelayListener = callback;
        } else {
            return -1;
        }
        return 0;
    }

    private int setAlwaysShowMirrorMenuIcon(Object... values) {
        SinkLog.i(TAG, "setAlwaysShowMirrorMenuIcon value: " + values[0]);
        Integer state = getObjValue(values[0], Integer.class);
        if (state != null) {
            // 1 is stored as 1 and every other Integer as 0, so 5 stores 0.
            BuPreference.setAlwaysShowMirrorMenuIcon(state == 1 ? 1 : 0);
        } else {
            return -1;
        }
        return 0;
    }

    private int setShowProgressWhenPaused(Object... values) {
        SinkLog.i(TAG, "setShowProgressWhenPaused value: " + values[0]);
        Integer state = getObjValue(values[0], Integer.class);
        if (state != null) {
            // Any nonzero Integer means true.
            BuPreference.setShowProgressWhenPaused(state != 0);
        } else {
            return -1;
        }
        return 0;
    }

    private int setActivityClearEnterAnimation(Object... values) {
        SinkLog.i(TAG, "setActivityClearEnterAnimation ");
        Object listener = values[0];
        // Only a matching listener is stored in Session; null answers -1, so it cannot be cleared
        // here.
        if (listener != null && listener instanceof IActivityClearAnimationListener) {
            Session.getInstance().mActivityClearAnimationListener = (IActivityClearAnimationListener) listener;
        } else {
            SinkLog.w(TAG, "setActivityClearEnterAnimation, values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setDeviceName(Object... values) {
        Object deviceName = values[0];
        SinkLog.i(TAG, "setDeviceName deviceName: " + deviceName);
        if (deviceName != null) {
            // The name is persisted and pushed to the Bridge. Unlike changeDeviceName, the
            // Bridge's answer is ignored and no QR notice is sent.
            BuPreference.setDeviceName(deviceName.toString());
            mBridge.setDeviceName(deviceName.toString());
        } else {
            SinkLog.w(TAG, "setDeviceName values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setVolumeType(Object... values) {
        SinkLog.i(TAG, "setVolumeType value: " + values[0]);
        Integer volumeType = getObjValue(values[0], Integer.class);
        if (volumeType == null || (volumeType != 1 && volumeType != 2 && volumeType != 3 && volumeType != 0)) {
            return -1;
        }
        // Only 0 to 3 are accepted; after storing, VolumeControl re-reads the type.
        BuPreference.setVolumeType(volumeType);
        VolumeControl.updateVolumeType(mContext);
        return 0;
    }

    private int setMirrorSync(Object... values) {
        SinkLog.i(TAG, "setMirrorSync value: " + values[0]);
        Integer sync = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored as the mirror sync setting.
        if (sync == null || (sync != 1 && sync != 0)) {
            return -1;
        }
        BuPreference.setMirrorSync(sync);
        return 0;
    }

    private int setPlayerRetry(Object... values) {
        SinkLog.i(TAG, "setPlayerRetry value: " + values[0]);
        Integer sync = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored as the player retry setting.
        if (sync == null || (sync != 1 && sync != 0)) {
            return -1;
        }
        BuPreference.setPlayerRetry(sync);
        return 0;
    }

    private int setIjkPlayerH265MediaCodec(Object... values) {
        SinkLog.i(TAG, "setIjkPlayerH265MediaCodec value: " + values[0]);
        Integer sync = getObjValue(values[0], Integer.class);
        // Any Integer is stored; there is no range check.
        if (sync == null) {
            return -1;
        }
        BuPreference.setIjkPlayerH265Mediacodec(sync);
        return 0;
    }

    public int setPinMode(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_20 " + values[0]);
        Integer messsge = getObjValue(values[0], Integer.class);
        if (messsge == null) {
            return -1;
        }
        // Accepted modes are 0, 1, 2 and 100. startServer_l treats 0 as pin off and any other
        // stored mode as on, so a change takes effect at the next server start.
        switch (messsge) {
            case 0:
            case 1:
            case 2:
            case 100:
                BuPreference.setPinMode(messsge);
                break;
            default:
                return -1;
        }
        return 0;

    }

    public int setPinCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_21 " + values[0]);
        // PinCodeCreator.getInstance may return null, so each use below is guarded.
        PinCodeCreator codeCreator = PinCodeCreator.getInstance();
        if (values[0] == null) {
            // Clearing the callback also releases the pin code creator.
            mSession.mPinCodeCallback = null;
            if (codeCreator != null) {
                codeCreator.release();
            }
        } else if (values[0] instanceof IPinCodeCallback) {
            mSession.mPinCodeCallback = (IPinCodeCallback) values[0];
            if (codeCreator != null) {
                // Registering a callback makes a code at once with the serverPort currently held
                // by Session.
                codeCreator.createPinCode(mContext, mSession.serverPort);
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setDeviceType(Object... values) {
        SinkLog.i(TAG, "setDeviceType value: " + values[0]);
        Integer type = getObjValue(values[0], Integer.class);
        if (type == null) {
            return -1;
        }
        // Any Integer is stored as the device type.
        BuPreference.setDeviceType(type);
        return 0;
    }

    private int setMirrorMonitor(Object... values) {
        SinkLog.i(TAG, "setMirrorMonitor value: " + values[0]);
        Integer monitor = getObjValue(values[0], Integer.class);
        if (monitor == null) {
            return -1;
        }
        // Any nonzero Integer means the mirror monitor is on.
        BuPreference.setMirrorMonitor(monitor != 0);
        return 0;
    }

    private int setMirrorMenuShowType(Object... values) {
        Integer obj = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setMirrorMenuShowType obj: " + obj);
        if (obj == null) {
            return -1;
        }
        // Only 0 or 1 is stored as the menu show type.
        if (obj == 0 || obj == 1) {
            BuPreference.setMirrorMenuShowType(obj);
            return 0;
        } else {
            SinkLog.w(TAG, "setMirrorMenuShowType values is Invalid");
            return -1;
        }
    }

    private int setMirrorLogoHide(Object... values) {
        Object logoHide = values[0];
        SinkLog.i(TAG, "setMirrorLogoHide logoHide: " + logoHide);
        // Only null is refused; otherwise the value is stored as a Boolean.
        if (logoHide == null) {
            SinkLog.w(TAG, "setMirrorLogoHide values is Invalid");
            return -1;
        } else {
            BuPreference.setMirrorLogoHide((Boolean) logoHide);
        }
        return 0;
    }

    private int setRotateTVPlan(Object... values) {
        SinkLog.i(TAG, "setRotateTVPlan value:" + values[0]);
        Integer state = getObjValue(values[0], Integer.class);
        // Accepted plans are 0, 1, 2, 3, 4 and 10; any other value and null answer -1.
        if (state != null && (state == 0 || state == 1 || state == 10 || state == 2 || state == 3 || state == 4)) {
            Preference.getInstance().setRotatePlan(state);
            // Besides being persisted, the plan is pushed to a live player view and, when the
            // photo view is a PhotoImageView, to that view too, so an open screen changes at once.
            AbsPlayerView mPlayerView = UILife.getInstance().getPlayerView();
            if (mPlayerView != null) {
                mPlayerView.changeRotatePlan(state);
            }
            PhotoView photoView = UILife.getInstance().getPhotoView();
            if (photoView != null && photoView instanceof PhotoImageView) {
                ((PhotoImageView) photoView).changeRotatePlan(state);
            }
        } else {
            return -1;
        }
        return 0;
    }

    // mode 1 needs a non-empty password as the second value
    public int setAuthMode(Object... values) {
        SinkLog.i(TAG, "setAuthMode mode: " + values[0]);
        Object authMode = values[0];
        // isDigitsOnly refuses signs and letters, so -1 or 1a answer -1 before parsing.
        if (authMode == null || !TextUtils.isDigitsOnly(authMode.toString())) {
            return -1;
        }
        int mode = Integer.parseInt(authMode.toString());
        boolean result = false;
        switch (mode) {
            // Modes 0 and 2 need no password.
            case 0:
            case 2:
                result = true;
                break;
            case 1:
                // Mode 1 needs a second value with non-empty text. The password is stored before
                // the mode, and a missing or empty password leaves both unchanged.
                if (values.length > 1) {
                    Object pwd = values[1];
                    if (pwd == null || TextUtils.isEmpty(pwd.toString())) {
                        result = false;
                    } else {
                        result = true;
                        BuPreference.setAuthPwd(pwd.toString());
                    }
                }
                break;
            default:
                break;
        }

        // A mode not listed above keeps result false and answers -1.
        if (result) {
            BuPreference.setAuthMode(mode);
        } else {
            return -1;
        }
        return 0;
    }

    private int setPreemptMode(Object... values) {
        // Both the mode and the network type are required.
        if (values.length < 2) {
            SinkLog.i(TAG, "setPreemptMode need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setPreemptMode mode: " + values[0]);
        Object preemptMode = values[0];
        Object preemptNet = values[1];
        if (preemptMode != null && TextUtils.isDigitsOnly(preemptMode.toString())
                && preemptNet != null && TextUtils.isDigitsOnly(preemptNet.toString())) {
            int mode = Integer.parseInt(preemptMode.toString());
            int net = Integer.parseInt(preemptNet.toString());
            boolean result = false;
            // Modes 0 to 4 pass, and the network type must then be 100 or 101; for example (3,
            // 101) is stored while (3, 102) answers -1.
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    result = true;
                    break;
                default:
                    break;
            }
            if (result) {
                result = net == 100 || net == 101;
            }

            if (result) {
                // Mode 1 also needs Feature.isPreemptRestrictedEnable; without it (1, 100) answers
                // -1 even though both values are in range.
                if (!Feature.isPreemptRestrictedEnable() && mode == 1) {
                    SinkLog.w(TAG, "setPreemptMode fail, no permission for PREEMPT_MODE_RESTRICTED");
                    return -1;
                }
                BuPreference.setPreemptMode(mode, net);
                return 0;
            }
        }
        SinkLog.w(TAG, "setPreemptMode values is Invalid");
        return -1;
    }

    private int setLanguage(Object... values) {
        SinkLog.i(TAG, "setLanguage language: " + values[0]);
        Object language = values[0];
        // Only digits are accepted, so a negative or textual language id answers -1.
        if (language == null || !TextUtils.isDigitsOnly(language.toString())) {
            SinkLog.w(TAG, "setLanguage values is Invalid");
            return -1;
        }
        int lan = Integer.parseInt(language.toString());
        BuPreference.setLanguage(lan);
        // The UI refresh is posted only when Resource reports that the language changed. mHandler
        // runs on the main looper, so the play controller updates on the UI thread even when
        // setOption is called from another thread.
        if (Resource.updateLanguage(mContext)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (UILife.getInstance().getPlayController() != null) {
                        UILife.getInstance().getPlayController().updateUiByLanguage();
                    }
                }
            });
        }
        return 0;
    }

    // "width*height"; an empty value restores the default resolution
    private int setResolution(Object... values) {
        Object resolution = values[0];
        SinkLog.w(TAG, "setResolution resolution: " + resolution);
        // Null or empty text clears the stored resolution and pushes the default pair from
        // BuPreference to the Bridge.
        if (resolution == null || TextUtils.isEmpty(resolution.toString())) {
            BuPreference.clearResolution();
            int[] whArr = BuPreference.getMirrorResolution(mContext);
            mBridge.setResolution(whArr[0], whArr[1]);
            return 0;
        }
        if (resolution.toString().contains("*")) {
            // The star is escaped because split takes a regular expression. For 1920*1080 the
            // parts are 1920 and 1080, which are stored and pushed; any parts after the second are
            // ignored, and 1920x1080 without a star answers -1.
            String[] whArr = resolution.toString().split("\\*");
            if (whArr.length >= 2) {
                String width = whArr[0];
                String height = whArr[1];
                if (TextUtils.isDigitsOnly(width) && TextUtils.isDigitsOnly(height)) {
                    BuPreference.setMirrorResolution(Integer.parseInt(width), Integer.parseInt(height));
                    mBridge.setResolution(Integer.parseInt(width), Integer.parseInt(height));
                    SinkLog.i(TAG, "setResolution w: " + width + "  h: " + height);
                    return 0;
                }
            }
        }
        SinkLog.w(TAG, "setResolution values is Invalid");
        return -1;
    }

    private int setMaxFps(Object... values) {
        SinkLog.i(TAG, "setMaxFps maxFps: " + values[0]);
        Integer maxFps = getObjValue(values[0], Integer.class);
        // Only 0, 30 or 60 pass. The Bridge receives the value read back from BuPreference, not
        // the argument.
        if (maxFps == null || (maxFps != 0 && maxFps != 30 && maxFps != 60)) {
            SinkLog.w(TAG, "setMaxFps values is Invalid");
            return -1;
        }
        BuPreference.setMaxFps(maxFps);
        mBridge.setMaxFps(BuPreference.getMaxFps());
        return 0;
    }

    private int showFps(Object... values) {
        SinkLog.i(TAG, "showFps showFps: " + values[0]);
        Object showFps = values[0];
        // Only a Boolean is stored.
        if (showFps instanceof Boolean) {
            BuPreference.setShowFps((Boolean) showFps);
        } else {
            SinkLog.w(TAG, "showFps values is Invalid");
            return -1;
        }

        return 0;
    }

    private int setLogPrintMode(Object... values) {
        SinkLog.i(TAG, "setLogPrintMode value: " + values[0]);
        if (values[0] instanceof Integer) {
            // The mode is persisted under the key initWithValidMac reads and applied now. The
            // logcat collector is attached only in initWithValidMac, so switching to mode 0 or 3
            // here does not attach it.
            Preference.getInstance().putInt("log_print_mode", (Integer) values[0]);
            SinkLog.updateLogPrintMode((Integer) values[0]);
        } else {
            SinkLog.w(TAG, "setLogPrintMode values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setDisplayMode(Object... values) {
        SinkLog.i(TAG, "setDisplayMode mode: " + values[0]);
        Object mode = values[0];
        // The text check lets a String 3 through, but the cast helper then returns null for it, so
        // only an Integer value can succeed.
        if (mode == null || !TextUtils.isDigitsOnly(mode.toString())) {
            SinkLog.w(TAG, "setDisplayMode values is Invalid");
            return -1;
        }
        Integer displayMode = getObjValue(mode, Integer.class);
        if (displayMode == null) {
            SinkLog.w(TAG, "setDisplayMode values is Invalid");
            return -1;
        }

        // Modes 0 to 5 and 8 are stored as the display mode, 6 and 7 as the mirror display mode;
        // both paths tell UILife at once, and 9 or more answers -1.
        switch (displayMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
                BuPreference.setDisplayMode(displayMode);
                UILife.getInstance().updateDisplayMode(displayMode);
                break;
            case 6:
            case 7:
                BuPreference.setDisplayMirrorMode(displayMode);
                UILife.getInstance().updateDisplayMode(displayMode);
                break;
            default:
                SinkLog.w(TAG, "setDisplayMode values is Invalid");
                return -1;
        }
        return 0;
    }

    private int setDetailCastInfoEnable(Object... values) {
        SinkLog.i(TAG, "setDetailCastInfoEnable value: " + values[0]);
        Integer show = getObjValue(values[0], Integer.class);
        if (show == null || (show != 1 && show != 0)) {
            return -1;
        }
        // Only 0 or 1; it is stored and also sent straight to the Dispatcher.
        BuPreference.setShowDetailCastInfo(show);
        mDispatcher.showDetailCastInfo(show);
        return 0;
    }

    private int setAuthCodeCallback(Object... values) {
        SinkLog.i(TAG, "setAuthCodeCallback value: " + values[0]);
        Object callbackObj = values[0];
        // Null clears the auth code callback; a wrong type is logged and answers -1.
        if (callbackObj == null) {
            mSession.mAuthCodeCallback = null;
        } else if (callbackObj instanceof IAuthCodeCallback) {
            mSession.mAuthCodeCallback = (IAuthCodeCallback) callbackObj;
        } else {
            SinkLog.w(TAG, "setAuthCodeCallback invalid input");
            return -1;
        }
        return 0;
    }

    // decoder 3 needs the hisi library, decoder 4 needs AllWinner support
    private int setMirrorDecoder(Object... values) {
        SinkLog.i(TAG, "setMirrorDecoder value: " + values[0]);
        Object decoder = values[0];
        if (!(decoder instanceof Integer)) {
            return -1;
        }
        // The switch unboxes the cast result; the instanceof test above keeps it from being null.
        switch (getObjValue(values[0], Integer.class)) {
            case 3:
                // Decoder 3 is refused unless a fixed system library file exists on the device.
                File hisiDecoder = new File("/system/lib/libskyplaymirror.so");
                if (!hisiDecoder.exists()) {
                    SinkLog.w(TAG, "setMirrorDecoder invalid call, this device has no hisi so");
                    return -1;
                }
                break;
            case 4:
                boolean supportAllWinner = BuFeature.isSupportAllWinnerDecoder(mContext);
                if (!supportAllWinner) {
                    SinkLog.w(TAG, "setMirrorDecoder invalid call, " +
                            "this device not support AllWinner decoder");
                    return -1;
                }
                break;
            default:
                break;
        }
        // Decoders other than 3 and 4 are stored without any device check.
        BuPreference.setMirrorDecoder(getObjValue(decoder, Integer.class));
        return 0;
    }

    private int setDLNAEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_1 value: " + values[0]);
        // Any Integer is stored through a toString and parseInt round trip, with no range check.
        if (values[0] != null && (values[0] instanceof Integer)) {
            BuPreference.setDLNAEnable(Integer.parseInt(values[0].toString()));
        } else {
            return -1;
        }
        return 0;
    }

    private int setUPCInfo(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_2 value: " + values[0]);
        // Only a String is stored.
        if (values[0] != null && (values[0] instanceof String)) {
            BuPreference.setUPCInfo(values[0].toString());
        } else {
            return -1;
        }
        return 0;
    }

    private int setADEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_3 value: " + values[0]);
        // Any Integer is stored, with no range check.
        if (values[0] != null && (values[0] instanceof Integer)) {
            BuPreference.setADEnable(Integer.parseInt(values[0].toString()));
        } else {
            return -1;
        }
        return 0;
    }

    private int setDataReportEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_4 value: " + values[0]);
        if (values[0] != null && (values[0] instanceof Integer)) {
            BuPreference.setDataReportEnable(Integer.parseInt(values[0].toString()));
            // The reporter re-reads its switch right after the new value is stored.
            SinkDataReport.getInstance().updateSwitch();
        } else {
            return -1;
        }
        return 0;
    }

    private int setSnapShotListener(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_5 value: " + values[0]);
        Object listenerObj = values[0];
        // Null clears the snapshot listener; a wrong type answers -1.
        if (listenerObj == null) {
            mSession.mSnapShotListener = null;
        } else if (listenerObj instanceof ISnapShotListener) {
            mSession.mSnapShotListener = (ISnapShotListener) listenerObj;
        } else {
            return -1;
        }
        return 0;
    }

    private int setMdnsEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_6 value: " + values[0]);
        Integer mdns = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored.
        if (mdns == null || (mdns != 1 && mdns != 0)) {
            return -1;
        }
        BuPreference.setMdnsEnable(mdns);
        return 0;
    }

    private int setCastPort(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_7 value: " + values[0]);
        Integer port = getObjValue(values[0], Integer.class);
        // Any Integer is stored; there is no port range check.
        if (port == null) {
            return -1;
        }
        BuPreference.setCastPort(port);
        return 0;
    }

    private int setFrameCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_8 value: " + values[0]);
        boolean result = false;
        // Only the callback decides the answer; the frame type values below are applied even when
        // the callback is refused.
        if (values[0] == null) {
            mSession.mFrameCallback = null;
            result = true;
        } else {
            IFrameCallback mirrorSettings = getObjValue(values[0], IFrameCallback.class);
            if (mirrorSettings != null) {
                mSession.mFrameCallback = mirrorSettings;
                result = true;
            }
        }
        // video frame type
        if (values.length > 1) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 1: " + values[1]);
            // Video frame type 0, 1000 or 1001 is stored; any other second value is ignored and
            // the old type stays.
            Integer videoFrameType = getObjValue(values[1], Integer.class);
            if (videoFrameType != null && (videoFrameType == 0
                    || videoFrameType == 1001
                    || videoFrameType == 1000)) {
                BuPreference.setVideoFrameType(videoFrameType);
            }
        } else {
            // With no second value, 1001 is stored, so a call with only a callback resets the
            // video frame type.
            BuPreference.setVideoFrameType(1001);
        }
        // audio frame type
        if (values.length > 2) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 2: " + values[2]);
            // Audio frame type 2000 or 2001 is stored; any other third value is ignored.
            Integer audioType = getObjValue(values[2], Integer.class);
            if (audioType != null && (audioType == 2000
                    || audioType == 2001)) {
                BuPreference.setAudioFrameType(audioType);
            }
        } else {
            // With no third value, 2000 is stored; a call with only a callback therefore sets
            // video 1001 and audio 2000.
            BuPreference.setAudioFrameType(2000);
        }
        // whether to render
        if (values.length > 3) {
            SinkLog.i(TAG, "LEBO_OPTION_8 value 3: " + values[3]);
            // The render flag changes only when a fourth value is a Boolean.
            Object isRender = values[3];
            if (isRender instanceof Boolean) {
                BuPreference.setRender((Boolean) isRender);
            }
        }

        if (!result) {
            return -1;
        }
        return 0;
    }

    private int setLogCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_9 value: " + values[0]);
        boolean result = false;
        // The log callback is a static field in APIConstants, so it is shared by all its readers;
        // null clears it.
        if (values[0] == null) {
            APIConstants.sLogCallback = null;
            result = true;
        } else {
            ILogCallback logCallback = getObjValue(values[0], ILogCallback.class);
            if (logCallback != null) {
                APIConstants.sLogCallback = logCallback;
                result = true;
            }
        }

        if (!result) {
            return -1;
        }

        return 0;
    }

    private int setMirrorLogoEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_11 value: " + values[0]);
        Integer logoEnable = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored.
        if (logoEnable != null && (logoEnable == 1 || logoEnable == 0)) {
            BuPreference.setMirrorLogoEnable(logoEnable);
            return 0;
        }
        return -1;
    }

    private int setVideoLogoEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_10 value: " + values[0]);
        Integer logoEnable = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored.
        if (logoEnable != null && (logoEnable == 1 || logoEnable == 0)) {
            BuPreference.setVideoLogoEnable(logoEnable);
            return 0;
        }
        return -1;
    }

    private int setPermissionMode(Object... values) {
        // Free SDK builds refuse this code and the other permission codes below.
        if (Feature.isSdkFree()) {
            return -1;
        }
        SinkLog.i(TAG, "LEBO_OPTION_12 value 0: " + values[0]);
        Integer permissionMode = getObjValue(values[0], Integer.class);

        // A null cast result still answers 0, with nothing stored.
        if (permissionMode != null) {
            BuPreference.setPermissionMode(permissionMode);
            // Mode 4 may carry a TSN path as the second value, stored in Preference. The same mode
            // makes startServer skip its device id check and init read the cached license.
            if (permissionMode == 4 && values.length > 1) {
                String tsnPath = getObjValue(values[1], String.class);
                Preference.getInstance().putString("key_license_tsn", tsnPath);
            }
        }
        return 0;
    }

    private int setDidType(Object... values) {
        if (Feature.isSdkFree()) {
            return -1;
        }
        SinkLog.i(TAG, "LEBO_OPTION_13 value 0: " + values[0]);
        Integer didType = getObjValue(values[0], Integer.class);
        // A null cast result still answers 0, with nothing stored. startServer passes the stored
        // type to MacUtil when it reads the device id.
        if (didType != null) {
            BuPreference.setDidType(didType);
        }
        return 0;
    }

    private int setPermissionSN(Object... values) {
        if (Feature.isSdkFree()) {
            return -1;
        }
        Object object = values[0];
        // The value is stored through toString.
        String sn = object.toString();
        SinkLog.i(TAG, "LEBO_OPTION_14 value:" + sn);
        BuPreference.setPermissionSN(sn);
        return 0;
    }

    private int setBackPath(Object... values) {
        if (Feature.isSdkFree()) {
            return -1;
        }
        Object object = values[0];
        // The value is stored through toString.
        String backPath = object.toString();
        SinkLog.i(TAG, "LEBO_OPTION_15 " + "values[0]:" + backPath);
        BuPreference.setBackPath(backPath);
        return 0;
    }

    private int setICastReadyCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_16 " + "values[0]: " + values[0]);
        Object valueObj = values[0];
        if (valueObj == null) {
            mSession.mCastReadyCallback = null;
        } else {
            // A value that is not the callback type answers -1; null clears it.
            if (valueObj instanceof ICastReadyCallback) {
                ICastReadyCallback listener = getObjValue(valueObj, ICastReadyCallback.class);
                if (listener != null) {
                    mSession.mCastReadyCallback = listener;
                    return 0;
                }
            }
            return -1;
        }
        return 0;
    }

    private int setMusicUI(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_17 " + values[0]);
        Integer messsge = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored.
        if (messsge == null || (messsge != 1 && messsge != 0)) {
            return -1;
        }
        BuPreference.setMusicUIEnable(messsge);
        return 0;
    }

    // casts the value, returning null when the type does not match
    private <T> T getObjValue(Object value, Class<T> t) {
        Object result = null;
        try {
            // Class.cast returns null for null and throws ClassCastException on a mismatch, which
            // is logged and turned into null. There is no numeric widening: a Long 5 requested as
            // Integer gives null.
            result = t.cast(value);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
        }
        return (T) result;
    }

    public Object getOption(int option, Object... values) {
        SinkLog.i(TAG, "getOption option: " + Utils.option(option));
        Object result = null;
        switch (option) {
            // Answers -1 while Switch reports the player as usable; otherwise the stored AD
            // processor is reattached and the OutsideActiveControl singleton is returned.
            case 65558:
                if (Switch.getInstance().isLelinkPlayerUseable()) {
                    result = -1;
                } else {
                    if (mOutsideADProcessor != null && OutsideActiveControl.getInstance() != null) {
                        OutsideActiveControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                    }
                    result = OutsideActiveControl.getInstance();
                }
                break;
            case 65559:
                // The server info is built afresh from the context on each call.
                result = CreateUtils.createServerInfo(mContext);
                break;
            default:
                result = getPrivateOption(option, values);
                break;
        }

        return result;
    }

    private Object getPrivateOption(int option, Object[] values) {
        Object result = null;
        // Gated by mConfig alone: unlike the private setter there is no app-flag bypass, and with
        // no mConfig every code passes.
        if (mConfig != null && !mConfig.hasFeature(option)) {
            SinkLog.w(TAG, "getOption 2 invalid feature");
            result = -1;
            return result;
        }
        switch (option) {
            case 393253:
                if (Switch.getInstance().isLelinkPlayerUseable()) {
                    result = -1;
                } else {
                    // Each call builds a new processor that replaces the one held before, and
                    // attaches it to each outside control that exists.
                    mOutsideADProcessor = new OutsideADProcessor();
                    if (OutsideActiveControl.getInstance() != null) {
                        OutsideActiveControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                    }
                    if (OutsideReverseControl.getInstance() != null) {
                        OutsideReverseControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                    }
                    result = mOutsideADProcessor;
                }
                break;
            case 393256:
                result = mSession.mToken;
                break;
            case 393266:
                SinkLog.i(TAG, "LEBO_OPTION_32 ");
                // This code is checked against ConfigControl a second time, through its singleton.
                if (!ConfigControl.getInstance().hasFeature(393266)) {
                    result = -1;
                } else {
                    result = PlayerActiveControl.getInstance();
                }
                break;
            case 393287:
                // Needs a CustomSetting; the list comes from the Bridge.
                if (mSession.getCustomSetting() == null) {
                    result = -1;
                } else {
                    result = mBridge.getBroadcastIpList();
                }
                break;
            case 393296:
                if (mOutsideSurfaceControl == null) {
                    mOutsideSurfaceControl = new OutsideSurfaceControl();
                }
                result = mOutsideSurfaceControl;
                break;
            case 393313:
                result = OutsideMultipleLoader.getInstance();
                break;
            case 393314:
                result = OutsideMultipleActiveControl.getInstance();
                break;
            case 393319:
                // Created once; the toast type switches to the rotate type only at that moment.
                if (mRotateControl == null) {
                    mRotateControl = new OutsideRotateControl();
                    LeboToast.setToastType(LeboToast.TOAST_ROTATE);
                }
                result = mRotateControl;
                break;
            case 393334:
                Conference conference = Conference.getInstance();
                if (conference != null) {
                    // Returns the conference's remote-device answer directly, or -1 when there is
                    // no Conference.
                    return conference.hasRemoteDevice();
                }
                SinkLog.i(TAG, "getOption invalid option");
                return -1;
            case 393328:
                result = getRotationInfo();
                break;
            case 393350:
                result = DingEntrance.getInstance().getCastCode();
                break;
            case 393347:
                result = EnterpriseAuthManager.getInstance().getNewCompanyAccount();
                break;
            case 393361:
                result = OutsidePopController.getInstance();
                break;
            case 393352:
                result = getFunctionInfo(values);
                break;
            case 393472:
                result = queryDeviceList(values);
                break;
            case 393481:
                return RedirectManager.sIRedirectAppResultControl;
            default:
                SinkLog.i(TAG, "getOption invalid option");
                return -1;
        }
        return result;
    }

    private FunctionInfo getFunctionInfo(Object... values) {
        FunctionInfo functionInfo = null;
        SinkLog.i(TAG, "getFunctionInfo value:" + values[0]);
        Object object = values[0];
        // A non-Integer answers null. Types 1 and 2 select a function bean; any other Integer, or
        // a missing bean, gives an empty FunctionInfo rather than null.
        if (object instanceof Integer) {
            int type = Integer.parseInt(object.toString());
            functionInfo = new FunctionInfo();
            FunctionListBean.FunctionDataEntity.FuncInfo funcInfo = null;
            switch (type) {
                case 1:
                    funcInfo = Function.getInstance().getUsbMirrorBean();
                    break;
                case 2:
                    funcInfo = Function.getInstance().getDingMirrorBean();
                    break;
                default:
                    break;
            }
            if (funcInfo != null) {
                functionInfo.functionId = funcInfo.functionId;
                functionInfo.functionName = funcInfo.functionName;
                functionInfo.isavailable = funcInfo.isavailable;
                // The bean's context text becomes the notice field.
                functionInfo.notice = funcInfo.context;
            }
        } else {
            SinkLog.w(TAG, "getFunctionInfo is Invalid");
        }
        return functionInfo;
    }

    private RotationInfo getRotationInfo() {
        SinkLog.i(TAG, "getRotationInfo");
        // The player view is preferred; the photo view is tried only when the player view is not
        // rotating or has no rotate animation. Null means neither gave rotation info.
        AbsPlayerView playView = UILife.getInstance().getPlayerView();
        if (playView instanceof RotatePlayerView) {
            AbstractRotateAnimation animation = ((RotatePlayerView) playView).getTCLAnimation();
            if (animation != null) {
                return animation.getRotationInfoInfo();
            }
        }

        PhotoView photoView = UILife.getInstance().getPhotoView();
        if (photoView instanceof PhotoImageView) {
            AbstractRotateAnimation animation = ((PhotoImageView) photoView).getTCLAnimation();
            if (animation != null) {
                return animation.getRotationInfoInfo();
            }
        }

        SinkLog.w(TAG, "getRotationInfo values is Invalid");
        return null;
    }

    @Override
    public Object performAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction action: " + Utils.action(action));
        // After a failed library check every action reports an error through
        // ServerTaskManager.onError and answers 0, so the failure shows up through onError rather
        // than the return value.
        if (!isSoCheckSuccess) {
            SinkLog.e(TAG, "no crash,ACTION_STARTSERVER ignore, so check failed");
            ServerTaskManager.getInstance().onError(0, 40000, -1);
            return 0;
        }
        // Before init the Bridge is null and every action answers -1.
        if (mBridge == null) {
            SinkLog.w(TAG, "performAction return  mBridge is null");
            return -1;
        }
        switch (action) {
            case 4098:
                // Without a MAC the start is postponed: the counter is reset, pending polls are
                // dropped so only one chain runs, and the first check fires one interval later.
                // The caller receives 0 at once.
                if (!hasValidMac) {
                    SinkLog.e(TAG, "no crash,ACTION_STARTSERVER wait mac");
                    mMacCheckCount = 0;
                    mHandler.removeMessages(WHAT_CHECK_MAC);
                    mHandler.sendEmptyMessageDelayed(WHAT_CHECK_MAC, INTERVAL_CHECK_MAC);
                    return 0;
                }
                return startServer();
            case 4099:
                // Pending MAC polls are removed first, so a late poll cannot start the server
                // after this stop.
                if (mHandler != null) {
                    mHandler.removeMessages(WHAT_CHECK_MAC);
                }
                return stopServer();
            case 4097:
                return publishService(values);
            case 4100:
                return changeDeviceName(values);
            case 4101:
                return changeAuthMode(values);
            case 8193:
                return startDMP();
            case 8194:
                return stopDMP();
            case 8195:
                return searchDMP();
            case 8196:
                return browseDevice(values);
            case 8197:
                return browseFolder(values);
            case 8198:
                return lunchUserManager(values);
            case 8208:
                return startUploadLog(values);
            case 8209:
                return senMicroPass(values);
            case 24578:
                return stopPlayer();
            // 24580 sends third-party pass data from the public table; 24581 reaches the same
            // method through the private table.
            case 24580:
                return sendPassData(action, values);
            default:
                // Codes not listed go to the feature-gated private table.
                return performPrivateAction(action, values);
        }
    }

    private Object performPrivateAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction 2 action: " + Utils.action(action));

        // Gated by mConfig only, with no app-flag bypass; with no mConfig every action passes.
        if (mConfig != null && !mConfig.hasFeature(action)) {
            SinkLog.w(TAG, "performAction 2 " + Utils.hexToTen(action) + " invalid feature");
            return -1;
        }
        switch (action) {
            case 24577:
                return snapShot();
            case 24579:
                return refreshPinCode();
            case 24581:
                return sendPassData(action, values);
            case 24582:
                return reportConferenceUpdateState(values);
            case 24583:
                return pauseMirror(values);
            case 24584:
                return refreshDirectionQR();
            case 24585:
                return deleteDirectionIp(values);
            case 24592:
                return cleanDirectionIplist();
            case 24596:
                return addDirectionIp(values);
            case 24593:
                return refreshConferencePinCode(values);
            case 24594:
                return closeConferenceRemoteDeivce(values);
            case 24595:
                return changePlayerDirection(values);
            case 24598:
                return enterDingModel();
            case 24599:
                return quitDingModel();
            case 24600:
                return setSurfaceViewScale(values);
            case 24601:
                return deleteDevice(values);
            case 24608:
                return updateDevice(values);
            case 24609:
                return addDevice(values);
            default:
                SinkLog.i(TAG, "performAction 2 invalid action");
                return -1;
        }

    }

    private int enterDingModel() {
        // Refused on devices without mirror support.
        if (!Feature.isSupportMirror()) {
            SinkLog.i(TAG, "enterDingModel ignore,device not support mirror");
            return -1;
        }
        SinkLog.i(TAG, "enterDingModel");
        FunctionListBean.FunctionDataEntity.FuncInfo dingMirrorBean = Function.getInstance().getDingMirrorBean();
        // When the function bean marks the feature unavailable with isavailable 0, its text, or a
        // resource string when that is empty, is shown as a long toast and -1 is returned instead
        // of entering. A missing bean does not block entry.
        if (dingMirrorBean != null && dingMirrorBean.isavailable == 0) {
            String context = dingMirrorBean.context;
            if (TextUtils.isEmpty(context)) {
                context = Resource.getString("KEY_tip_ding_mirror_function");
            }
            SinkLog.i(TAG, "enterDingModel text:" + context);
            // Toast failures are logged and do not change the -1 answer.
            try {
                LeboToast.show(mContext, context, LeboToast.LENGTH_LONG);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            return -1;
        }
        DingEntrance.getInstance().enterDingModel(mContext);
        return 0;
    }

    private int quitDingModel() {
        if (!Feature.isSupportMirror()) {
            SinkLog.i(TAG, "quitDingModel ignore,device not support mirror");
            return -1;
        }
        SinkLog.i(TAG, "quitDingModel action");
        // Returns the entrance's own answer.
        return DingEntrance.getInstance().quitDingModel();
    }

    private int addDevice(Object[] values) {
        if (values != null && values.length >= 1) {
            // The device must cast to PreemptInfo; PreemptProcessor does the rest.
            PreemptInfo preemptInfo = getObjValue(values[0], PreemptInfo.class);
            SinkLog.i(TAG, "addDevice bean:" + preemptInfo);
            if (preemptInfo != null) {
                PreemptProcessor.getInstance(mContext).addDevice(preemptInfo);
            } else {
                SinkLog.i(TAG, "addDevice invalid param");
                return -1;
            }
        } else {
            SinkLog.i(TAG, "addDevice need more params");
            return -1;
        }
        return 0;
    }

    private int updateDevice(Object[] values) {
        SinkLog.i(TAG, "updateDevice");
        if (values != null && values.length >= 2) {
            PreemptInfo preemptInfo = getObjValue(values[0], PreemptInfo.class);
            Integer listType = getObjValue(values[1], Integer.class);
            SinkLog.i(TAG, "updateDevice bean:" + preemptInfo);
            SinkLog.i(TAG, "updateDevice listType:" + listType);
            // Both the device and its list type are required.
            if (preemptInfo != null && listType != null) {
                PreemptProcessor.getInstance(mContext).updateDevice(preemptInfo, listType);
            } else {
                SinkLog.i(TAG, "updateDevice invalid param");
                return -1;
            }
        } else {
            SinkLog.i(TAG, "updateDevice need more params");
            return -1;
        }
        return 0;
    }

    private int deleteDevice(Object[] values) {
        SinkLog.i(TAG, "deleteDevice");
        if (values != null && values.length >= 1) {
            PreemptInfo preemptInfo = getObjValue(values[0], PreemptInfo.class);
            SinkLog.i(TAG, "deleteDevice bean:" + preemptInfo);
            // The device must cast to PreemptInfo before PreemptProcessor deletes it.
            if (preemptInfo != null) {
                PreemptProcessor.getInstance(mContext).deleteDevice(preemptInfo);
            } else {
                SinkLog.i(TAG, "deleteDevice invalid param");
                return -1;
            }
        } else {
            SinkLog.i(TAG, "deleteDevice need more params");
            return -1;
        }
        return 0;
    }

    private Object queryDeviceList(Object[] values) {
        SinkLog.i(TAG, "queryDeviceList");
        List<PreemptInfo> preemptInfoList;
        if (values != null && values.length >= 2) {
            Integer netType = getObjValue(values[0], Integer.class);
            Integer listType = getObjValue(values[1], Integer.class);
            SinkLog.i(TAG, "queryDeviceList netType:" + netType);
            SinkLog.i(TAG, "queryDeviceList listType:" + listType);
            // Missing or bad network and list types give an empty list rather than null.
            if (netType != null && listType != null) {
                preemptInfoList = PreemptProcessor.getInstance(mContext).queryDeviceList(netType, listType);
            } else {
                preemptInfoList = new ArrayList<>();
                SinkLog.i(TAG, "queryDeviceList invalid param");
            }
        } else {
            preemptInfoList = new ArrayList<>();
            SinkLog.i(TAG, "queryDeviceList need more params");
        }
        return preemptInfoList;
    }

    private int changePlayerDirection(Object[] values) {
        try {
            SinkLog.i(TAG, "LEBO_ACTION_13 " + values[0]);
            Integer messsge = getObjValue(values[0], Integer.class);
            // Needs a live Activity from UILife.
            Activity activity = UILife.getInstance().getActivity();
            if (activity == null) {
                SinkLog.i(TAG, "LEBO_ACTION_13 invalid call");
                return -1;
            }
            // 0 requests landscape and 1 portrait. A null or non-Integer value makes the
            // comparison throw on unboxing, and the catch below turns that into -1.
            if (messsge == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (messsge == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                SinkLog.i(TAG, "LEBO_ACTION_13 invalid call");
                return -1;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            SinkLog.i(TAG, "LEBO_ACTION_13 invalid call");
            return -1;
        }

        return 0;
    }

    private int setSurfaceViewScale(Object[] values) {
        if (values.length < 2) {
            SinkLog.i(TAG, "setSurfaceViewScale need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setSurfaceViewScale");
        // Both scales must be Float objects; a Double such as 1.0 fails the cast and answers -1.
        Float scaleX = getObjValue(values[0], Float.class);
        Float scaleY = getObjValue(values[1], Float.class);
        if (scaleX == null) {
            SinkLog.i(TAG, "setSurfaceViewScale invalid parameter");
            return -1;
        }
        if (scaleY == null) {
            SinkLog.i(TAG, "setSurfaceViewScale invalid parameter");
            return -1;
        }
        AbsPlayerView mPlayerView = UILife.getInstance().getPlayerView();
        // Without a player view the call still answers 0 and nothing changes.
        if (mPlayerView != null) {
            mPlayerView.setSurfaceViewScale(scaleX, scaleY);
        }
        return 0;
    }

    private int refreshConferencePinCode(Object[] values) {
        SinkLog.i(TAG, "LEBO_ACTION_11");
        // Answers -1 when Conference has no instance.
        Conference conference = Conference.getInstance();
        if (conference != null) {
            conference.refreshPinCode();
        } else {
            SinkLog.w(TAG, "refreshConferencePinCode values is Invalid");
            return -1;
        }
        return 0;
    }

    private int closeConferenceRemoteDeivce(Object[] values) {
        SinkLog.i(TAG, "LEBO_ACTION_12");
        Conference conference = Conference.getInstance();
        if (conference != null) {
            conference.closeRemoteDeivce();
        } else {
            SinkLog.w(TAG, "closeConferenceRemoteDeivce values is Invalid");
            return -1;
        }
        return 0;
    }

    private int reportConferenceUpdateState(Object[] values) {
        SinkLog.i(TAG, "0x6006 reportConferenceUpdateState");
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "0x6006 invalid input");
            return -1;
        }
        Object state = values[0];
        // Only an Integer state is passed to the conference.
        if (state instanceof Integer) {
            Conference conference = Conference.getInstance();
            if (conference != null) {
                conference.updateState((Integer) state);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    // 0 resumes, 1 pauses the mirror player
    private int pauseMirror(Object[] values) {
        SinkLog.i(TAG, "LEBO_ACTION_7 value:" + values[0]);
        if (PlayerActiveControl.getInstance() == null) {
            SinkLog.w(TAG, "LEBO_ACTION_7 fail getPlayerActiveControl null");
            return -1;
        }
        Integer status = getObjValue(values[0], Integer.class);
        // Integers other than 0 and 1 do nothing yet still answer 0, as with 2.
        if (status != null) {
            if (status == 0) {
                PlayerActiveControl.getInstance().start();
            } else if (status == 1) {
                PlayerActiveControl.getInstance().pause();
            }
        } else {
            SinkLog.w(TAG, "LEBO_ACTION_7 values is Invalid");
            return -1;
        }
        return 0;
    }

    private int deleteDirectionIp(Object[] values) {
        SinkLog.i(TAG, "0x6009 deleteDirectionIp");
        // The direction IP actions need a CustomSetting first.
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "0x6009 invalid input");
            return -1;
        }
        Object ip = values[0];
        // Any value is turned into text and removed from the Bridge's broadcast list.
        mBridge.removeBroadcastIp(ip.toString());
        return 0;
    }

    private int cleanDirectionIplist() {
        SinkLog.i(TAG, "0x6010 cleanDirectionIplist");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        // Clears the whole broadcast list in the Bridge.
        mBridge.clearBroadcastIp();
        return 0;
    }

    private int addDirectionIp(Object[] values) {
        SinkLog.i(TAG, "0x6014 deleteDirectionIp");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "0x6014 invalid input");
            return -1;
        }
        Object ip = values[0];
        // The value's text is added to the Bridge's broadcast list.
        mBridge.addBroadcastIp(ip.toString());
        return 0;
    }

    private int refreshDirectionQR() {
        SinkLog.i(TAG, "0x6008 refreshDirectionQR");
        if (mSession.getCustomSetting() == null) {
            return -1;
        }
        // Raises the direction QR ready notice again through CreateUtils.
        CreateUtils.notifyDirectionQRReady(mContext);
        return 0;
    }

    // 24580 sends third-party pass-through data, 24581 sends lebo pass-through data
    private int sendPassData(int action, Object... values) {
        Object valueObj;
        // The tag only labels log lines for the two codes.
        String tag = "0x6004";
        if (action == 24581) {
            tag = "0x6005";
        }
        // Checks values itself because it is reached from both tables.
        if (values.length < 1) {
            SinkLog.w(TAG, tag + " invalid input");
            return -1;
        }
        valueObj = values[0];
        if (valueObj == null || !(valueObj instanceof PassBean)) {
            return -1;
        }
        PassBean passBean = (PassBean) valueObj;
        // A PassBean needs a session id, a message, and an in block whose handler is the app or
        // the SDK constant.
        if (TextUtils.isEmpty(passBean.passSessionID) || TextUtils.isEmpty(passBean.msg)
                || passBean.in == null || (passBean.in.handler != Pass.HANDLER_APP && passBean.in.handler != Pass.HANDLER_SDK)) {
            SinkLog.w(TAG, tag + " invalid msg content");
            return -1;
        }
        try {
            // The message must parse as a JSON object; the parsed result is discarded.
            new JSONObject(passBean.msg);
        } catch (Exception e) {
            SinkLog.w(TAG, tag + " check msg " + e);
            return -1;
        }
        String msg = "";
        int type = 0;
        // Third-party data needs a source app id; the other code needs the app flag in
        // ConfigControl. Each builds its own message and manifest type.
        if (action == 24580) {
            if (TextUtils.isEmpty(passBean.in.sourceAppID)) {
                SinkLog.w(TAG, tag + " must provide source appID");
                return -1;
            }
            msg = Creator.getPassThirdMessage(mContext, passBean);
            type = Pass.MANIFEST_PASS_THIRD;
        } else if (action == 24581) {
            if (!ConfigControl.IS_LEBO_APP) {
                SinkLog.w(TAG, tag + " this is not a lebo app");
                return -1;
            }
            msg = Creator.getPassLeboMessage(mContext, passBean);
            type = Pass.MANIFEST_PASS_LEBO;
        }

        // The pass session id maps to a connection id; an unknown session answers -1.
        String cuid = Parser.getInstance().getCuidByPassSessionID(passBean.passSessionID);
        if (cuid == null) {
            SinkLog.w(TAG, tag + " has no valid cu");
            return -1;
        }

        // Any nonzero result from the active control becomes -1.
        int result = BridgeContext.getInstance().activeControl.sendPassThroughData(cuid, msg, type);
        SinkLog.i(TAG, tag + " result: " + result);
        if (result != 0) {
            return -1;
        }
        return 0;
    }

    private int senMicroPass(Object... values) {
        if (values.length < 2) {
            SinkLog.w(TAG, "senMicroPass need more parameter");
            return -1;
        }
        // Both values are turned into text; a null value throws here.
        String sessionId = values[0].toString();
        String msg = values[1].toString();
        // The session id is mapped to a connection id, then Parser sends the message; a nonzero
        // send result becomes -1.
        String cuid = Parser.getInstance().getCuidByPassSessionID(sessionId);
        if (cuid == null) {
            SinkLog.w(TAG, "senMicroPass has no valid cu");
            return -1;
        }

        int result = Parser.getInstance().sendMicroMessage(cuid, msg);
        if (result != 0) {
            return -1;
        }
        return 0;
    }

    private int refreshPinCode() {
        SinkLog.i(TAG, "0x6003");
        // Refused unless the pin mode was on at the last server start.
        if (!isPinCodeOpenWhenStart) {
            return -1;
        }
        // Both the Session's server port and the stored remote port must be positive.
        if (mSession.serverPort <= 0 || BuPreference.getRemotePort() <= 0) {
            return -1;
        }

        PinCodeCreator instance = PinCodeCreator.getInstance();
        if (instance == null) {
            return -1;
        }
        instance.createPinCode(mContext, mSession.serverPort);
        return 0;
    }

    private int stopPlayer() {
        SinkLog.i(TAG, "0x6002");
        OutParameters outParameters = UILife.getInstance().getCurrentPlayerInfo();
        // Stop reason 1 and detail -1 are recorded for the current session before the UI finishes;
        // with nothing playing only the finish runs, and 0 is answered either way.
        if (outParameters != null) {
            StatusDispatcher.getInstance().setStopReason(outParameters.sessionID, 1);
            StatusDispatcher.getInstance().setStopDetail(outParameters.sessionID, -1);
        }
        UILife.getInstance().finish(UILife.FINISH_DEFAULT);
        return 0;
    }

    private int snapShot() {
        SinkLog.i(TAG, "0x6001");
        // Returns UILife's answer.
        return UILife.getInstance().snapShot();
    }

    public int changeDeviceName(Object... values) {
        SinkLog.i(TAG, "changeDeviceName");
        // Checks values itself; the name is persisted before the Bridge is asked.
        if (values.length < 1 || values[0] == null) {
            SinkLog.w(TAG, "changeDeviceName invalid values");
            return -1;
        }
        Object deviceName = values[0];
        BuPreference.setDeviceName(deviceName.toString());
        int result = mBridge.changeDeviceName(deviceName.toString());
        // Both QR notices fire only when the Bridge accepts the rename; its answer is returned.
        if (result == 0) {
            CreateUtils.notifyQRReady(mContext);
        }
        if (result == 0) {
            CreateUtils.notifyMiniProgramQRReady(mContext);
        }
        return result;
    }

    public int changeAuthMode(Object... values) {
        // setAuthMode validates and stores first, so the Bridge hears only about accepted modes.
        int result = setAuthMode(values);
        if (result == 0) {
            int mode = Integer.parseInt(values[0].toString());
            String value = null;
            // Only mode 1 passes its password: (1, abc) sends mode 1 with abc, and (2) sends mode
            // 2 with null.
            switch (mode) {
                case 1:
                    if (values.length > 1) {
                        value = values[1].toString();
                    }
                    break;
                default:
                    break;
            }
            mBridge.changeAuthMode(mode, value);
        }
        return result;
    }

    private int startServer() {
        SinkLog.i(TAG, "startServer");
        int permissionMode = BuPreference.getPermissionMode();
        // The device id check runs when a conference type is set, or when the SDK is not free and
        // the permission mode is not 4.
        if (Feature.getConferenceType() != 0 || (!Feature.isSdkFree() && (permissionMode != 4))) {
            int did_type = BuPreference.getDidType();
            String sn2 = MacUtil.getPermissionDid(mContext, did_type);
            // A device id starting with either listed prefix aborts the start with an onError
            // report and -1; an empty id passes.
            if (!TextUtils.isEmpty(sn2) && (sn2.startsWith("02:00:00:00")
                    || sn2.startsWith("00:00:00:00"))) {
                SinkLog.w(TAG, "conference SDK startServer failed: can not get mac:" + sn2);
                if (mServerTaskManager != null) {
                    mServerTaskManager.onError(0, 204, -2000);
                }
                return -1;
            }
        }
        Session.getInstance().updateIPAddress(mContext);
        // The receiver is registered afresh at each start; registerReceiver drops any earlier one
        // first.
        registerReceiver();
        PerformanceMonitor.start();
        // The start itself is asynchronous, so the 0 from startServer_l only means it was queued.
        return startServer_l();
    }

    private int startServer_l() {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "startServer_l");
                // A missing Bridge makes init run again on this worker thread with the app key and
                // secret from Utils.
                if (mBridge == null) {
                    SinkLog.i(TAG, "init from restart state");
                    init(mContext, Utils.getAppKey(), Utils.getAppSecret());
                }
                // Pin mode 0 means no pin; any other stored mode turns pin refreshes on until the
                // next start.
                int pinMode = BuPreference.getPinMode();
                if (pinMode == 0) {
                    isPinCodeOpenWhenStart = false;
                } else {
                    isPinCodeOpenWhenStart = true;
                }
                mServerTaskManager.startServer();
            }
        }, null);
        return 0;
    }

    private int stopServer() {
        SinkLog.i(TAG, "stopServer");
        // Server tasks stop first, then the network receiver goes, the singletons are released,
        // listeners removed, the video cache freed, log writing disabled and monitoring stopped.
        // The answer is the one from stopServer_l.
        int res = stopServer_l();
        unRegisterReceiver();
        clearSDK();
        YoumeEntrance.getInstance().removeAllServerListener();
        VideoCacheUtils.getInstance().release(mContext);
        SinkLog.disableLogWriter();
        PerformanceMonitor.stop();
        return res;
    }

    private int stopServer_l() {
        SinkLog.i(TAG, "stopServer_l");
        // The pending error task is cancelled before the stop request.
        mServerTaskManager.cancelErrorTask();
        return mServerTaskManager.stopServer(false);
    }

    private void clearSDK() {
        AuthSDK.getInstance().release();
        // Per-source session entries are cleared along with the parser and preempt state.
        mSession.sourceMap.clear();
        Parser.getInstance().release();
        PreemptProcessor.getInstance(mContext).release();
        if (PinCodeCreator.getInstance() != null) {
            PinCodeCreator.getInstance().release();
        }
        Conference.getInstance().releaseInstance();
        // The multiple-device and pop controllers are released only when their features are on.
        if (BuFeature.isMultipleEnable()) {
            OutsideMultipleReverseControl.getInstance().release();
            OutsideMultipleActiveControl.release();
            OutsideMultipleLoader.release();
            MultipleDispatcher.releaseInstance();
        }
        if (Feature.isPopMirrorEnable()) {
            OutsidePopController.release();
        }
        YoumeEntrance.getInstance().release();
        DingEntrance.getInstance().release();
    }

    private int publishService(Object... values) {
        SinkLog.w(TAG, "publishService");
        if (values.length < 2) {
            SinkLog.w(TAG, "publishService values is Invalid");
            return -1;
        }
        Object serviceId = values[0];
        Object publishParameter = values[1];
        // The service id must be all digits and the second value a PublishParameter; the id is
        // then parsed and the Bridge's answer returned.
        if (serviceId == null || !TextUtils.isDigitsOnly(serviceId.toString())) {
            SinkLog.w(TAG, "publishService values is Invalid");
            return -1;
        }
        if (publishParameter == null || !(publishParameter instanceof PublishParameter)) {
            SinkLog.w(TAG, "publishService values is Invalid");
            return -1;
        }
        return mBridge.publishService(Integer.valueOf(serviceId.toString()),
                (PublishParameter) publishParameter);
    }

    private Object startUploadLog(final Object... value) {
        SinkLog.i(TAG, "startUploadLog");
        // Only an UploadLogBean is accepted. The 0 answer means the upload was queued, and its
        // outcome goes to the bean's callback.
        if (value[0] != null && value[0] instanceof UploadLogBean) {
            final UploadLogBean uploadLogBean = (UploadLogBean) value[0];
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    String zipFilePath = LogCache.getLogOutputFilePath(mContext);
                    // Without an output path the task stops with only a log line; the caller has
                    // already received 0.
                    if (TextUtils.isEmpty(zipFilePath)) {
                        SinkLog.i(TAG, "startUploadLog,zipFilePath is null ");
                        return;
                    }
                    // For drive uploads an id is built from the Session uid and the current time
                    // in milliseconds, in the form A_ uid _ time, and a pass log upload message is
                    // sent before the file is gathered.
                    if (uploadLogBean.isDrive) {
                        uploadLogBean.euqid = "A_" + Session.getInstance().getUid() + "_"
                                + System.currentTimeMillis();
                        Parser.getInstance().sendPassLogUpload(uploadLogBean);
                    }
                    // LogWriter is asked for the log file at the zip path before the request
                    // fields are built.
                    LogWriter.getInstance().getLogFile(zipFilePath);
                    // set parameter
                    Map<String, String> info = new HashMap<>();
                    info.put("a", "1001");
                    info.put("aid", mSession.mAppId);
                    info.put("uid", mSession.getUid() + "");
                    // The MAC is sent without colons and in upper case.
                    info.put("mac", MacUtil.getMacNoneColon(mContext).toUpperCase());
                    info.put("hid", mSession.getHid());
                    info.put("j", Session.getInstance().getModel());
                    info.put("f", Session.getInstance().getManufacturer());
                    // ls is the current time in whole seconds.
                    info.put("ls", (System.currentTimeMillis() / 1000L) + "");
                    info.put("av", Session.getInstance().getAVCName());
                    info.put("osv", android.os.Build.VERSION.SDK_INT + "");
                    info.put("sdkv", Utils.getAllVersion());
                    info.put("appv", Utils.getVersionName(mContext) + "");
                    info.put("et", uploadLogBean.errorCode + "");
                    info.put("eid", uploadLogBean.errorId);
                    info.put("euqid", uploadLogBean.euqid);
                    info.put("pn", uploadLogBean.telephone);
                    info.put("language", Resource.getLanguageDes(mContext));
                    info.put("version", "1.1");
                    String url = CloudAPI.sLogUploadRoot;
                    SinkLog.i(TAG, "uploadLogFile url: " + url + "  zipFilePath: " + zipFilePath);
                    // Uploads to the log root held by CloudAPI, with the bean's callback.
                    BPIFileUtil.uploadLogFile(url, zipFilePath, info, uploadLogBean.uploadLogCallback);
                }
            }, null);
            return 0;
        }
        return -1;
    }

    private int lunchUserManager(Object... values) {
        if (values.length < 1) {
            SinkLog.i(TAG, "lunchUserManager need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "lunchUserManager");
        Integer netType = getObjValue(values[0], Integer.class);
        // The network type must be 100 or 101, the same values setPreemptMode accepts.
        if (netType == null || (netType != 100 && netType != 101)) {
            SinkLog.i(TAG, "lunchUserManager invalid parameter");
            return -1;
        }

        Intent intent = new Intent(mContext, TipActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("netType", netType);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the stored context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivity(mContext, intent);
        return 0;
    }

    public int startDMP() {
        SinkLog.i(TAG, "startDMP");
        if (mDMPBridge != null) {
            // Starts with empty device and folder beans.
            mDMPBridge.start(new DeviceBean(), new FolderBean());
        } else {
            SinkLog.w(TAG, "startDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int stopDMP() {
        SinkLog.i(TAG, "stopDMP");
        if (mDMPBridge != null) {
            mDMPBridge.stop();
        } else {
            SinkLog.w(TAG, "stopDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int searchDMP() {
        SinkLog.i(TAG, "searchDMP");
        if (mDMPBridge != null) {
            mDMPBridge.search();
        } else {
            SinkLog.w(TAG, "searchDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int browseDevice(Object... values) {
        SinkLog.i(TAG, "browseDevice");
        // Only a DeviceBean is accepted.
        if (values.length < 1 || values[0] == null || !(values[0] instanceof DeviceBean)) {
            SinkLog.w(TAG, "browseDevice invalid values");
            return -1;
        }
        DeviceBean deviceBean = (DeviceBean) values[0];
        mDMPBridge.browseDevice(deviceBean);
        return 0;
    }

    public int browseFolder(Object... values) {
        SinkLog.i(TAG, "browseFolder");
        if (values.length < 2 || values[0] == null || values[1] == null) {
            SinkLog.w(TAG, "browseFolder invalid values");
            return -1;
        }

        Object actionUrl = values[0];
        Object folderId = values[1];
        // Both values are passed as text.
        mDMPBridge.browseFolder(actionUrl.toString(), folderId.toString());
        return 0;
    }

    private int setPublishSonic(Object... values) {
        SinkLog.i(TAG, "setPublishSonic value: " + values[0]);
        // Needs a state and a timeout; the timeout is stored before the state is acted on.
        if (values.length < 2) {
            return -1;
        }
        Integer state = getObjValue(values[0], Integer.class);
        Integer time = getObjValue(values[1], Integer.class);
        if (state == null || time == null) {
            return -1;
        }

        BuPreference.setSonicTimeOut(time);
        // 1 enables and publishes at once; any other Integer disables and stops publishing.
        if (state == 1) {
            BuPreference.enablePublishSonic(true);
            SonicProxy.publishSonicService();
        } else {
            BuPreference.enablePublishSonic(false);
            SonicProxy.stopPublish();
        }

        return 0;
    }

    private int blueToothPublish(Object... values) {
        SinkLog.i(TAG, "blueToothPublish value: " + values[0]);
        Integer state = getObjValue(values[0], Integer.class);
        if (state == null) {
            return -1;
        }
        // The preference is always updated, but the BLE start or stop runs only when Feature
        // reports 1. When enabling, the preference is set before the start; when disabling, the
        // stop comes before the preference is cleared.
        if (state == 1) {
            BuPreference.enablePublishBlueTooth(true);
            if (1 == Feature.isPublishBlueToothEnable(mContext)) {
                BLE.getInstance().startPublish(mContext);
            }
        } else {
            if (1 == Feature.isPublishBlueToothEnable(mContext)) {
                BLE.getInstance().stopPublish();
            }
            BuPreference.enablePublishBlueTooth(false);
        }
        return 0;
    }

    private int blueToothBrowse(Object... values) {
        SinkLog.i(TAG, "blueToothBrowse value: " + values[0]);
        Integer state = getObjValue(values[0], Integer.class);
        if (state == null) {
            return -1;
        }
        // The same order as publishing, for the browse side.
        if (state == 1) {
            BuPreference.enableBrowseBlueTooth(true);
            if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                BLE.getInstance().startBrowser(mContext);
            }
        } else {
            if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                BLE.getInstance().stopBrowser();
            }
            BuPreference.enableBrowseBlueTooth(false);
        }
        return 0;
    }

    private int setServiceInfoCallback(Object... values) {
        SinkLog.i(TAG, "setServiceInfoCallback callback: " + values[0]);
        Object callback = values[0];
        // Null clears the service info callback; a wrong type answers -1.
        if (callback == null) {
            mSession.mIPublishServiceInfoCallback = null;
        } else if (callback instanceof IPublishServiceInfoCallback) {
            mSession.mIPublishServiceInfoCallback = (IPublishServiceInfoCallback) callback;
        } else {
            SinkLog.w(TAG, "setServiceInfoCallback values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setLowLatency(Object... values) {
        SinkLog.i(TAG, "setLowLatency " + values[0]);
        if (!(values[0] instanceof Integer)) {
            return -1;
        }
        Integer latencyEnable = getObjValue(values[0], Integer.class);
        if (latencyEnable == null) {
            return -1;
        }
        // Accepts -1, 0 and 1; other Integers answer -1.
        switch (latencyEnable) {
            case -1:
            case 0:
            case 1:
                BuPreference.setLowLatency(latencyEnable);
                break;
            default:
                return -1;
        }
        return 0;
    }

    private int setDMPListener(Object... values) {
        SinkLog.i(TAG, "setDMPListener dmpListener: " + values[0]);
        Object dmpListener = values[0];
        // Null clears the listener on the DMP bridge.
        if (dmpListener == null) {
            mDMPBridge.setDMPListener(null);
        } else if (dmpListener instanceof OnDMPListener) {
            OnDMPListener listener = (OnDMPListener) dmpListener;
            mDMPBridge.setDMPListener(listener);
        } else {
            SinkLog.w(TAG, "setDMPListener values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setLelinkFP2(Object... values) {
        SinkLog.i(TAG, "setLelinkFP2:" + values[0]);
        Integer result = getObjValue(values[0], Integer.class);
        // Only 0 or 1 is stored.
        if (result != null && (result == 0 || result == 1)) {
            BuPreference.setLelinkFP2(result);
            return 0;
        }
        return -1;
    }

    private int setMiniProgramQRListener(Object... values) {
        SinkLog.i(TAG, "setMiniProgramQRListener, miniProgrameQRListener: " + values[0]);
        Object miniProgramQRListener = values[0];
        if (miniProgramQRListener == null) {
            mSession.mMiniProgramQRListener = null;
        } else if (miniProgramQRListener instanceof IMiniProgramQRListener) {
            mSession.mMiniProgramQRListener = (IMiniProgramQRListener) miniProgramQRListener;
            // A new listener triggers the mini program QR notice at once.
            CreateUtils.notifyMiniProgramQRReady(mContext);
        } else {
            SinkLog.w(TAG, "setMiniProgramQRListener, values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setHisenScaleViewEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_90 value: " + values[0]);
        Integer enable = getObjValue(values[0], Integer.class);
        if (enable == null) {
            return -1;
        }
        // Only 1 enables; any other Integer disables.
        BuPreference.setHisenseScaleEnable(enable == 1);
        return 0;
    }

    private int setMirrorSourceDeviceInfoShow(Object... values) {
        Object showValue = values[0];
        SinkLog.i(TAG, "setMirrorSourceDeviceInfoShow logoHide: " + showValue);
        // Any Integer is stored, with no range check.
        if (showValue != null && showValue instanceof Integer) {
            BuPreference.setMirrorSourceInfoShow((Integer) showValue);
        } else {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfoShow values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setLelinkFpAssistant(Object... values) {
        Object status = values[0];
        SinkLog.i(TAG, "setLelinkFpAssistant status: " + status);
        // Any Integer is stored, with no range check.
        if (status != null && status instanceof Integer) {
            BuPreference.setLelinkFpAssistantStatus((Integer) status);
        } else {
            SinkLog.w(TAG, "setLelinkFpAssistant values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setLogCollect(Object... values) {
        SinkLog.i(TAG, "setLogCollect " + values[0]);
        Integer logCollect = getObjValue(values[0], Integer.class);
        if (logCollect == null || (logCollect != 0 && logCollect != 1)) {
            return -1;
        }
        // Stored only in Preference under log_collect; nothing is applied here.
        Preference.getInstance().putInt("log_collect", logCollect);
        return 0;
    }

    private int setMultipleReverseControl(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_63 value:" + values[0]);
        Object reverseControl = values[0];
        // Null clears the reverse control in OutsideMultipleReverseControl; a wrong type answers
        // -1.
        if (reverseControl == null) {
            OutsideMultipleReverseControl.getInstance().setReverseControl(null);
        } else if (reverseControl instanceof IMultipleReverseControl) {
            OutsideMultipleReverseControl.getInstance().setReverseControl((IMultipleReverseControl) reverseControl);
        } else {
            return -1;
        }
        return 0;
    }

    private int setMultipleType(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_64 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer type = getObjValue(values[0], Integer.class);
            // Any Integer is stored as the multiple type.
            BuPreference.setMultipleType(type == null ? 0 : type);
        } else {
            return -1;
        }
        return 0;
    }

    private int setQRListener(Object... values) {
        SinkLog.i(TAG, "setQRListener qrListener: " + values[0]);
        Object qrListener = values[0];
        if (qrListener == null) {
            mSession.qrListener = null;
        } else if (qrListener instanceof IQRListener) {
            // Registering triggers the QR ready notice at once, as changeDeviceName does after a
            // rename.
            mSession.qrListener = (IQRListener) qrListener;
            CreateUtils.notifyQRReady(mContext);
        } else {
            SinkLog.w(TAG, "setQRListener values is Invalid");
            return -1;
        }
        return 0;
    }

    private int setServerListener(Object... values) {
        SinkLog.i(TAG, "setServerListener serverListener: " + values[0]);
        Object serverListener = values[0];
        if (serverListener == null) {
            // The listener lives on the ServerTaskManager singleton; useLelinkPlayer copies it
            // into OutsideReverseControl when false is passed.
            ServerTaskManager.getInstance().setServerListener(null);
        } else if (serverListener instanceof IServerListener) {
            IServerListener sl = (IServerListener) serverListener;
            ServerTaskManager.getInstance().setServerListener(sl);
        } else {
            SinkLog.w(TAG, "serverListener values is Invalid");
            return -1;
        }

        return 0;
    }

    private int setReverseControl(Object... values) {
        SinkLog.i(TAG, "setReverseControl reverseControl: " + values[0]);
        // Refused while Switch reports the player as usable.
        if (Switch.getInstance().isLelinkPlayerUseable()) {
            return -1;
        }
        Object reverseControl = values[0];
        if (reverseControl == null) {
            // Null removes the outside reverse control when one exists.
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().removeOutsideReverseControl();
            }
        } else if (reverseControl instanceof IReverseControl) {
            OutsideReverseControl.getInstance().setOutsideReverseControl((IReverseControl) reverseControl);
            // A stored AD processor is attached, so a processor requested earlier reaches the new
            // control.
            if (mOutsideADProcessor != null) {
                OutsideReverseControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
            }
        } else {
            SinkLog.w(TAG, "setReverseControl values is Invalid");
            return -1;
        }
        return 0;
    }

    public int setMirrorSurfaceType(Object... values) {
        SinkLog.i(TAG, "setMirrorSurfaceType value: " + values[0]);
        Integer type = getObjValue(values[0], Integer.class);
        // Accepts 0 to 4.
        if (type != null && (type == 0 || type == 1 || type == 2 || type == 3 || type == 4)) {
            BuPreference.setSurfaceType(type);
            return 0;
        }
        return -1;
    }

    public int setVideoSurfaceType(Object... values) {
        SinkLog.i(TAG, "setVideoSurfaceType value: " + values[0]);
        Integer type = getObjValue(values[0], Integer.class);
        // Accepts 0 to 3; 4 answers -1 here although the mirror surface type accepts it.
        if (type != null && (type == 0 || type == 1 || type == 2 || type == 3)) {
            BuPreference.setVideoSurfaceType(type);
            return 0;
        }
        return -1;
    }

    // the optional second value selects the AD player
    private int useLelinkPlayer(Object... values) {
        SinkLog.i(TAG, "useLelinkPlayer useLelinkPlayer: " + values[0]);
        Object useLelinkPlayer = values[0];
        int result = -1;
        // Only a Boolean sets the answer to 0.
        if (useLelinkPlayer != null && useLelinkPlayer instanceof Boolean) {
            BuPreference.setLelinkPlayerUseable((Boolean) useLelinkPlayer);
            // With false, OutsideReverseControl receives the current server listener from
            // ServerTaskManager.
            if (!(Boolean) useLelinkPlayer) {
                SinkLog.i(TAG, "useLelinkPlayer init mExternalReverseControl "
                        + OutsideReverseControl.getInstance());
                OutsideReverseControl.getInstance().setServerListener(ServerTaskManager.getInstance().getServerListener());
            }
            result = 0;
        }
        // The AD player value is stored whenever it is an Integer, even if the first value was
        // refused: (x, 2) stores 2 but answers -1.
        if (values.length > 1) {
            Object adPlayer = values[1];
            if (adPlayer instanceof Integer) {
                int value = Integer.parseInt(adPlayer.toString());
                BuPreference.setADPlayer(value);
            }
        }
        return result;
    }

    private int choosePlayer(Object... values) {
        SinkLog.i(TAG, "choosePlayer type: " + values[0]);
        Object choosePlayer = values[0];
        // Any Integer is stored as the player type.
        if (choosePlayer != null && choosePlayer instanceof Integer) {
            BuPreference.setPlayerType((Integer) choosePlayer);
        } else {
            SinkLog.w(TAG, "choosePlayer values is Invalid");
            return -1;
        }
        return 0;
    }

    private int resetPlayerWhenMirror(Object... values) {
        SinkLog.i(TAG, "resetPlayerWhenMirror resetPlayer: " + values[0]);
        Object resetPlayer = values[0];
        if (resetPlayer == null) {
            SinkLog.w(TAG, "resetPlayerWhenMirror values is Invalid");
            return -1;
        }
        // true stores 1 and false 0; an Integer must be 0, 1 or 2. Each accepted value is followed
        // by Feature.updateConfigResetPlayerByAPI.
        if (resetPlayer instanceof Boolean) {
            boolean reset = (boolean) resetPlayer;
            BuPreference.setResetMirrorPlayer(reset ? 1 : 0);
            Feature.updateConfigResetPlayerByAPI();
        } else if (resetPlayer instanceof Integer) {
            Integer reset = Integer.parseInt(resetPlayer.toString());
            switch (reset) {
                case 0:
                case 1:
                case 2:
                    BuPreference.setResetMirrorPlayer(reset);
                    Feature.updateConfigResetPlayerByAPI();
                    break;
                default:
                    SinkLog.w(TAG, "resetPlayerWhenMirror values is Invalid");
                    return -1;
            }
        } else {
            SinkLog.w(TAG, "resetPlayerWhenMirror values is Invalid");
            return -1;
        }
        return 0;
    }

    private void registerReceiver() {
        SinkLog.i(TAG, "registerReceiver mNetworkReceiver: " + mNetworkReceiver);
        // Unregisters first, so repeated starts keep at most one receiver; a registration failure
        // is logged.
        unRegisterReceiver();
        mNetworkReceiver = new NetworkReceiver(mContext);
        try {
            mContext.registerReceiver(mNetworkReceiver, mNetworkReceiver.getIntentFilter());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void unRegisterReceiver() {
        SinkLog.i(TAG, "unRegisterReceiver mNetworkReceiver: " + mNetworkReceiver);
        try {
            if (mNetworkReceiver != null) {
                mContext.unregisterReceiver(mNetworkReceiver);
                mNetworkReceiver.release();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // The field is cleared even when unregistering threw.
        mNetworkReceiver = null;
    }


    /**
     * With 30 checks one second apart, polling gives up about 30 seconds after a start request.
     */
    private final int WHAT_CHECK_MAC = 1;
    private final int MAX_MAC_COUNT = 30;
    private final long INTERVAL_CHECK_MAC = 1000L;
    /**
     * Failed checks in the current poll chain; reset on success, on giving up and at each new
     * start request.
     */
    private int mMacCheckCount = 0;

    // polls for a valid MAC once per interval, starting the server when found or reporting an error after the limit
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CHECK_MAC:
                    // Re-reads the MAC on each poll.
                    hasValidMac = hasValidMac();
                    SinkLog.i(TAG, "WHAT_CHECK_MAC hasValidMac:" + hasValidMac
                            + "/" + mMacCheckCount);
                    // On success the postponed setup runs first, then the full start path
                    // including its device id check.
                    if (hasValidMac) {
                        mMacCheckCount = 0;
                        initWithValidMac();
                        startServer();
                    } else {
                        mMacCheckCount++;
                        // The 30th failed check reports an error through onError and ends the
                        // chain; a count of 29 becomes 30 here.
                        if (mMacCheckCount >= MAX_MAC_COUNT) {
                            mMacCheckCount = 0;
                            ServerTaskManager.getInstance().onError(0, 50000, -1);
                            return false;
                        }
                        // Otherwise one more check is queued one interval later.
                        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_MAC, INTERVAL_CHECK_MAC);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
