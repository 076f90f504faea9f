/*
 * Runs the sink SDK's background service life cycle. onCreate sets up screen size, resources and
 * ServerTaskManager. onStartCommand repeats that setup when Session has no instance and, while
 * nothing has bound, asks the IBPI implementation to perform action 4098. onDestroy tears down a
 * long list of process-wide singletons. setBPImpl supplies the IBPI implementation, so a start
 * command that arrives before it only logs. mOnBind is set by onBind and never cleared, so after
 * the first bind the action is skipped for the rest of the service's life.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.LoopModeControl;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.adapter.UnusualMirrorStrategy;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.MirrorFixer;
import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPostAD;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequest;
import com.hpplay.sdk.sink.business.audio.AudioCaptureFactory;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.IJKDownLoad;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthDongleDialogManager;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleActiveControl;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.middleware.popwindow.OutsidePopController;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.remoteevent.RemoteEventController;
import com.hpplay.sdk.sink.reversecontrol.ReverseController;
import com.hpplay.sdk.sink.service.publish.BLE;
import com.hpplay.sdk.sink.service.publish.P2P;
import com.hpplay.sdk.sink.service.publish.Sonic;
import com.hpplay.sdk.sink.store.Function;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.MacTask;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.logcat.LogcatLogCollect;

public class DaemonServiceEntity extends BaseService {
    private static final String TAG = "DaemonServiceEntity";
    /**
     * The service obtained from BaseService.getService(), assigned again on each init.
     */
    private Context mContext;
    private IBPI mImpl;
    private boolean mOnBind = false;

    @Override
    public IBinder onBind(Intent intent) {
        SinkLog.i(TAG, "onBind");
        mOnBind = true;
        // A binding client gets no binder to call; the only effect here is setting mOnBind.
        return null;
    }

    @Override
    public void onCreate() {
        SinkLog.i(TAG, "onCreate");
        init();
    }

    /**
     * May run more than once for one service: from onCreate, and again from setBPImpl or
     * onStartCommand whenever Session.getInstance() is null, repeating initParams each time.
     */
    private void init() {
        mContext = getService();
        initParams(mContext);
    }

    @Override
    public void setBPImpl(final IBPI impl) {
        SinkLog.i(TAG, "setBPImpl mContext: " + mContext);
        mImpl = impl;
        // A null Session triggers setup again, so an implementation supplied late still finds
        // Resource and ServerTaskManager initialised.
        if (Session.getInstance() == null) {
            init();
        }
    }

    @Override
    public void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        releaseParams();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SinkLog.i(TAG, "onStartCommand flags: " + flags + " startId: " + startId + " mOnBind: " + mOnBind);
        if (Session.getInstance() == null) {
            init();
        }
        if (mImpl == null) {
            SinkLog.i(TAG, "onStartCommand invalid mImpl");
        } else {
            if (!mOnBind) {
                // The empty Object array passes no arguments with the action.
                mImpl.performAction(4098, new Object[]{});
            }
        }
        // 1: START_STICKY, 2: START_NOT_STICKY
        return Feature.isSticky() ? 1 : 2;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SinkLog.i(TAG, "onUnbind");
        // mOnBind stays true after unbinding, so later start commands keep skipping action 4098.
        return false;
    }

    private void initParams(Context context) {
        // The returned width is unused; the log line that follows reads the static SCREEN_WIDTH
        // and SCREEN_HEIGHT fields.
        Utils.getScreenWidth(context);
        SinkLog.i(TAG, "initParams channel: " + BuildConfig.sChannel + " w/h: " + Utils.SCREEN_WIDTH + "/" + Utils.SCREEN_HEIGHT);
        // These two static values are reset before Resource.initInstance, so each init starts with
        // domain type -1 and internation 0 whatever they held before.
        Resource.sDomainType = -1;
        Resource.sInternation = 0;
        Resource.initInstance(context.getApplicationContext());
        ServerTaskManager.initInstance(context.getApplicationContext());
        // Started on every init; releaseParams stops it with MacTask.stopTask.
        MacTask.startTask();
    }

    /**
     * Called only from onDestroy. First it disconnects the public cast client. Then it drops each
     * singleton through releaseInstance; for DevicePinParser this nulls sInstance, so the next
     * getInstance builds a new object. Finally it cancels the tasks still queued in AsyncManager,
     * such as a pending DevicePinParser request.
     */
    private void releaseParams() {
        SinkLog.i(TAG, "releaseParams");
        PublicCastClient.getInstance().disconnect();
        MacTask.stopTask();
        VideoCacheUtils.releaseInstance();
        LogcatLogCollect.releaseInstance();
        AuthSDK.releaseInstance();
        PluginDownLoader.releaseInstance();
        Function.releaseInstance();
        Sonic.releaseInstance();
        P2P.releaseInstance();
        BLE.releaseInstance();
        ServiceUpdater.releaseInstance();
        DevicePinParser.releaseInstance();
        ReverseController.releaseInstance();
        RemoteEventController.releaseInstance();
        BridgeContext.releaseInstance();
        PlayerSetting.releaseInstance();
        PinCodeCreator.releaseInstance();
        Parser.releaseInstance();
        YoumeEntrance.releaseInstance();
        OutsidePopController.releaseInstance();
        PlayerActiveControl.releaseInstance();
        OutsideMultipleReverseControl.releaseInstance();
        OutsideMultipleLoader.releaseInstance();
        OutsideMultipleActiveControl.releaseInstance();
        StatusDispatcher.releaseInstance();
        OutsideReverseControl.releaseInstance();
        OutsideActiveControl.releaseInstance();
        FrameDispatcher.releaseInstance();
        SkyworthDongleDialogManager.releaseInstance();
        ControlManager.releaseInstance();
        Switch.releaseInstance();
        IJKDownLoad.releaseInstance();
        UsbRightsManager.releaseInstance();
        AudioPlayerWrapper.releaseInstance();
        MultipleDispatcher.releaseInstance();
        AudioCaptureFactory.releaseInstance();
        VideoPostADRequest.releaseInstance();
        VideoPatchADRequest.releaseInstance();
        ProcessVideoPostAD.releaseInstance();
        ADProcessor.releaseInstance();
        UILife.releaseInstance();
        PopBusinessEntity.releaseInstance();
        MirrorFixer.releaseInstance();
        ExternalPlayerControl.releaseInstance();
        UnusualMirrorStrategy.releaseInstance();
        PlayerConfig.releaseInstance();
        LoopModeControl.releaseInstance();
        // Runs after all the releases. AsyncManager itself is kept; only its pending tasks are
        // cancelled.
        AsyncManager.getInstance().cancelAllTask();
    }
}
