/*
 * Registers this receiver with a cloud service and keeps its published service details current.
 * uploadDeviceInfo runs only while no device code is stored. It posts hardware, decoder and
 * display facts, stores the returned id, starts sonic publishing and, depending on feature flags,
 * Bluetooth publishing, then asks for a service update. updateServiceInfo is the single entry for
 * that update and debounces it through a main-looper Handler, which later runs uploadServiceInfo
 * to post network and port details. Both requests share mAsyncTask: a service upload cancels
 * whatever task is still held there, and each listener clears the field when its request
 * completes.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.feature.PublishServiceBean;
import com.hpplay.sdk.sink.jsonwrapper.LeboJSONObject;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.service.publish.BLE;
import com.hpplay.sdk.sink.service.publish.SonicProxy;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Memory;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ServiceUpdater {
    private static final String TAG = "ServiceUpdater";
    private static final int WHAT_UPLOAD_SERVICE = 1;
    private static final int DELAY_UPLOAD_SERVICE = 5 * 1000;//5sec
    /**
     * Lazily created by getInstance and dropped by releaseInstance; a later getInstance then
     * builds a fresh instance with its own Handler.
     */
    private static ServiceUpdater sInstance;
    private Context mContext;
    /**
     * Last HTTP task started by either upload; cleared in each result callback and cancelled
     * before a new service upload starts.
     */
    private AsyncTask mAsyncTask = null;


    private ServiceUpdater() {
        mContext = Utils.getApplication();
    }

    public static synchronized ServiceUpdater getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceUpdater();
        }
        return sInstance;
    }

    public void uploadDeviceInfo() {
        // A non-empty stored code means registration already succeeded, so the whole upload is
        // skipped and the stored code is kept as is.
        String cacheDevieCode = BuPreference.getDeviceCode();
        if (TextUtils.isEmpty(cacheDevieCode)) {
            Session session = Session.getInstance();
            SinkLog.i(TAG, "upLoadDeviceInfo url = " + CloudAPI.sDEVICE_INFO_UPLOAD_URL);
            Map<String, String> urlMap = new HashMap<>();
            urlMap.put("androidId", DeviceUtil.getAndroidID(mContext));
            urlMap.put("androidSn", DeviceUtil.getAndroidSerial());
            urlMap.put("appId", session.mAppId);
            urlMap.put("brand", Build.BRAND);
            urlMap.put("cpu", DeviceUtil.getCPUSerial());
            urlMap.put("deviceModel", session.getModel());
            urlMap.put("hid", session.getHid());
            urlMap.put("mac", DeviceUtil.getMacNoneColon(mContext).toUpperCase());
            String deivceManufacturer = Session.getInstance().getManufacturer();
            urlMap.put("manufacturer", deivceManufacturer);
            urlMap.put("sdkVersion", Utils.getAllVersion());
            urlMap.put("uid", session.getUid());
            urlMap.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            urlMap.put("cpuCore", DeviceUtil.getNumCores() + "");
            // Decoder's maximum H.264 size; when it yields fewer than two values the field is sent
            // as an empty string rather than omitted, so the body always carries the key.
            int[] res = Session.getInstance().getDecoder().getMaxResolution("video/avc");
            if (res != null && res.length >= 2) {
                urlMap.put("decodeResolution", res[0] + "*" + res[1]);
            } else {
                urlMap.put("decodeResolution", "");
            }
            urlMap.put("displayResolution", Utils.getScreenWidth(mContext) + "*" + Utils.getScreenHeight(mContext));
            urlMap.put("ram", getTotalMemInfo());
            urlMap.put("supportBluetooth", Feature.isDevicePublishBlueToothEnable(mContext) ? "true" : "false");
            urlMap.put("supportH265", Session.getInstance().getDecoder().isSupportHevc() ? "true" : "false");
            String deviceInfoBody = Utils.transformMapToJson(urlMap);
            SinkLog.debug(TAG, "upLoadDeviceInfo,deviceInfoBody: " + deviceInfoBody);

            AsyncHttpParameter parameter = new AsyncHttpParameter(
                    CloudAPI.sDEVICE_INFO_UPLOAD_URL, deviceInfoBody);
            parameter.in.requestMethod = 1;
            AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
                @Override
                public void onRequestResult(AsyncHttpParameter result) {
                    mAsyncTask = null;
                    // Only resultType 0 is handled; any other outcome is dropped without retry,
                    // and because no code gets stored the next uploadDeviceInfo call registers
                    // again.
                    if (result.out.resultType != 2 && result.out.resultType == 0) {
                        SinkLog.debug(TAG, "upLoadDeviceInfo result" + result.out.result);
                        try {
                            LeboJSONObject jsonRecv = new LeboJSONObject(result.out.result);
                            LeboJSONObject jsonData = jsonRecv.optJSONObject("data");
                            // Server-issued device code; an empty id leaves preferences,
                            // publishing and the service update untouched.
                            String deviceCode = jsonData.optString("id");
                            if (!TextUtils.isEmpty(deviceCode)) {
                                String preCode = BuPreference.getDeviceCode();
                                // Publishing restarts only when the code actually changed; an
                                // identical code skips straight to the service update below.
                                if (!TextUtils.equals(preCode, deviceCode)) {
                                    BuPreference.setDeviceCode(deviceCode);
                                    SonicProxy.startPublish(deviceCode);
                                    // Bluetooth advertising and scanning each need their feature
                                    // value to equal 1; any other value leaves them off.
                                    if (1 == Feature.isPublishBlueToothEnable(mContext)) {
                                        BLE.getInstance().startPublish(mContext, deviceCode);
                                    }
                                    if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                                        BLE.getInstance().startBrowser(mContext);
                                    }
                                }
                                // Runs for any non-empty id, changed or not, so the cloud receives
                                // current service details after every successful registration.
                                updateServiceInfo();
                            }
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                }
            };
            mAsyncTask = AsyncManager.getInstance().exeHttpTask(parameter, listener);
        }
    }

    /**
     * Debounces service uploads: any pending request is removed and a new one posted 5 seconds
     * out, so calls at 0 s, 2 s and 4 s produce a single uploadServiceInfo at 9 s, run on the main
     * thread.
     */
    public void updateServiceInfo() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_UPLOAD_SERVICE);
            mHandler.sendEmptyMessageDelayed(WHAT_UPLOAD_SERVICE, DELAY_UPLOAD_SERVICE);
        }
    }

    private void uploadServiceInfo() {
        String deviceCode = BuPreference.getDeviceCode();
        int port = BuPreference.getTeleControlPort();
        // Without a device code or a positive tele-control port there is nothing to advertise, so
        // the upload is skipped and not rescheduled.
        if (TextUtils.isEmpty(deviceCode) || port <= 0) {
            SinkLog.i(TAG, "upLoadServiceInfo invalid deviceCode:" + deviceCode + ", port:" + port);
            return;
        }
        Session session = Session.getInstance();
        String ip = Session.getInstance().getIPAddress(mContext);
        String hostname = DeviceUtils.getDomain(mContext);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", deviceCode);
        paramsMap.put("ipAddress", ip);
        paramsMap.put("networkModel", "" + NetworkUtil.getNetType(mContext));
        // These flags read the current Bluetooth and sonic publish state, which is why the
        // Bluetooth publish listener calls updateServiceInfo whenever that state changes.
        paramsMap.put("openBluetooth", BLE.getInstance().isPublishSuccess() ? "true" : "false");
        paramsMap.put("openVoiceprint", SonicProxy.isPublishSuccess() ? "true" : "false");
        paramsMap.put("routeMac", NetworkUtil.getWifiBSSID(mContext));
        paramsMap.put("routeName", NetworkUtil.getNetWorkName(mContext));

        DataBean dataBean = new DataBean();
        dataBean.ip = ip;
        // Every protocol port field carries the same tele-control port; only remote_port comes
        // from its own preference.
        dataBean.port = "" + port;
        dataBean.raop_port = "" + port;
        dataBean.airplay_port = "" + port;
        dataBean.mirror_port = "" + port;
        dataBean.link_port = "" + port;
        dataBean.agent_port = "" + port;
        dataBean.remote_port = "" + BuPreference.getRemotePort();
        dataBean.mac = MacUtil.getMacMd5(mContext);
        dataBean.version = Utils.getAllVersion();
        // Stamped with the current time in milliseconds at the moment the body is built.
        dataBean.tmp = "" + System.currentTimeMillis();
        dataBean.hostname = hostname;
        dataBean.name = BuPreference.getDeviceName();
        dataBean.extendStr = "";
        dataBean.uid = session.getUid();
        dataBean.hid = session.getHid();
        dataBean.a = Session.getInstance().mAppId;
        dataBean.pt = "2";
        dataBean.tunnels = MultiChannel.isSupportMultiChannel() ? "3" : "0";

        // The service description is serialized to JSON first and nested as a string value inside
        // the outer JSON body.
        String serviceBodyValue = dataBean.toJson().toString();
        paramsMap.put("serviceBody", serviceBodyValue);

        String deviceServiceBody = Utils.transformMapToJson(paramsMap);
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(
                CloudAPI.sDEVICE_SERVICE_UPLOAD_URL, deviceServiceBody);
        SinkLog.debug(TAG, "upLoadServiceInfo deviceServiceBody :" + deviceServiceBody);
        SinkLog.debug(TAG, "upLoadServiceInfo requestUrl:" + httpParameter.in.requestUrl);
        httpParameter.in.requestMethod = 1;
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                mAsyncTask = null;
                // A null result or any resultType other than 0 skips the callback.
                if (asyncHttpParameter.out.result != null && asyncHttpParameter.out.resultType != 2
                        && asyncHttpParameter.out.resultType == 0) {
                    SinkLog.debug(TAG, "upLoadServiceInfo result" + asyncHttpParameter.out.result);
                    if (Session.getInstance().mIPublishServiceInfoCallback != null) {
                        PublishServiceBean bean = new PublishServiceBean();
                        // Code and name are reread from preferences on completion, so they reflect
                        // any change made while the request was in flight.
                        bean.deviceCode = BuPreference.getDeviceCode();
                        bean.deviceName = BuPreference.getDeviceName();
                        Session.getInstance().mIPublishServiceInfoCallback.onServiceUpdate(bean);
                    }
                }
            }
        };
        // Cancels whichever task is still held, which may be an earlier service upload or an
        // unfinished device registration, so only the newest request stays in flight.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        mAsyncTask = AsyncManager.getInstance().exeHttpTask(httpParameter, listener);
    }

    /**
     * Returns Memory.RAM divided by 1024 twice as a float plus " MB", e.g. 2147483648 gives
     * "2048.0 MB"; a value of 0 after update yields an empty string.
     */
    private String getTotalMemInfo() {
        Memory.update(mContext);
        if (Memory.RAM != 0) {
            float total = (float) Memory.RAM / 1024 / 1024;
            return total + " MB";
        }
        return "";
    }

    /**
     * Bound to the main looper, so uploadServiceInfo and its handling of mAsyncTask run on the
     * main thread; unknown message codes are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPLOAD_SERVICE:
                    uploadServiceInfo();
                    break;
            }
            return false;
        }
    });

    /**
     * Only drops the static reference; messages already queued on the old instance's Handler still
     * run.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
