/*
 * Wraps Bluetooth LE advertising of this device's code and scanning for other devices' codes
 * behind one singleton. Advertising results arrive through mPublishListener, which records
 * success, triggers a debounced cloud service update via ServiceUpdater and reports the outcome.
 * Scan results arrive through mDiscoveryCallback, which filters out this device's own code and
 * repeats within 30 seconds before handing a code to DevicePinParser. isDiscoverStop gates that
 * callback so results are handled only between a successful startBrowser and stopBrowser.
 */
package com.hpplay.sdk.sink.service.publish;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.ble.AdvertiseManager;
import com.hpplay.ble.DiscoveryAdvertiseManager;
import com.hpplay.ble.DiscoveryResult;
import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.service.DevicePinParser;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class BLE {
    private static final String TAG = "_BLE";
    private static BLE sInstance;
    private static final int DISCOVERY_SPACE_TIME = 30 * 1000;//30s
    /**
     * Static start time set only by startPublish(Context); bleServiceReport measures duration from
     * it, so it stays 0 until that overload runs.
     */
    private static long mStartTime = 0;
    private boolean isDiscoverStop = true;
    private boolean isPublishSuccess = false;
    /**
     * Last time each discovered code was seen, used to throttle repeats; cleared by stopBrowser so
     * the next scan session reports every code afresh.
     */
    private final Map<String, Long> mDeviceCodeMap = new HashMap<>();

    private BLE() {
    }

    public static synchronized BLE getInstance() {
        if (sInstance == null) {
            sInstance = new BLE();
        }
        return sInstance;
    }

    public void startPublish(Context context, String info) {
        // Reset before advertising; it turns true only when onPublishSuccess fires, and the
        // listener is attached before the start call so that callback has a target.
        isPublishSuccess = false;
        AdvertiseManager.getInstance().setPublishListener(mPublishListener);
        boolean success = AdvertiseManager.getInstance().startAdvertise(context, info);
        SinkLog.i(TAG, "startPublish " + info + " success:" + success);
    }

    public void startPublish(Context context) {
        mStartTime = System.currentTimeMillis();
        String deviceCode = BuPreference.getDeviceCode();
        SinkLog.i(TAG, "startPublish deviceCode:" + deviceCode);
        if (!TextUtils.isEmpty(deviceCode)) {
            startPublish(context, deviceCode);
        }
    }

    public void stopPublish() {
        SinkLog.i(TAG, "stopPublish ");
        // Clears the flag and schedules a service upload so the cloud's openBluetooth value
        // follows the stop.
        isPublishSuccess = false;
        AdvertiseManager.getInstance().stopAdvertise();
        ServiceUpdater.getInstance().updateServiceInfo();
    }

    public void startBrowser(Context context) {
        boolean start = DiscoveryAdvertiseManager.getInstance().startScan(context, mDiscoveryCallback);
        SinkLog.i(TAG, "startBrowser " + start);
        // A failed scan start keeps the discovery callback gated off.
        if (!start) {
            isDiscoverStop = true;
        } else {
            isDiscoverStop = false;
        }
    }

    public void stopBrowser() {
        SinkLog.i(TAG, "stopBrowser ");
        DiscoveryAdvertiseManager.getInstance().stopScan();
        isDiscoverStop = true;
        mDeviceCodeMap.clear();
    }

    private DiscoveryAdvertiseManager.BleDiscoveryCallback mDiscoveryCallback =
            new DiscoveryAdvertiseManager.BleDiscoveryCallback() {

                @Override
                public void onDiscoveryResult(DiscoveryResult discoveryResult) {
                    if (isDiscoverStop || discoveryResult == null) {
                        return;
                    }
                    try {
                        String deviceCode = discoveryResult.getPinCode();
                        if (TextUtils.isEmpty(deviceCode)) {
                            return;
                        }
                        // Skips this device's own advertised code.
                        if (deviceCode.equals(BuPreference.getDeviceCode())) {
                            return;
                        }
                        // Throttle: a code seen less than 30 seconds ago is ignored and its time
                        // refreshed, so steady advertising keeps it silenced. Seen at 0 s it is
                        // parsed, at 20 s and 45 s ignored (gaps of 20 s and 25 s), and at 80 s
                        // parsed again after a 35 s gap.
                        if (mDeviceCodeMap.containsKey(deviceCode)) {
                            long receiverTime = (long) mDeviceCodeMap.get(deviceCode);
                            long duration = System.currentTimeMillis() - receiverTime;
                            if (duration < DISCOVERY_SPACE_TIME) {
                                mDeviceCodeMap.put(deviceCode, System.currentTimeMillis());
                                return;
                            }
                        }
                        SinkLog.i(TAG, "discoveryResult deviceCode:" + deviceCode);
                        if (!TextUtils.isEmpty(deviceCode)) {
                            mDeviceCodeMap.put(deviceCode, System.currentTimeMillis());
                            DevicePinParser.getInstance().parse(deviceCode);
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }

            };


    private AdvertiseManager.IPublishListener mPublishListener =
            new AdvertiseManager.IPublishListener() {
                @Override
                public void onPublishSuccess(String info) {
                    SinkLog.i(TAG, "onPublishSuccess");
                    isPublishSuccess = true;
                    ServiceUpdater.getInstance().updateServiceInfo();
                    // Success reports status "1" with error code "0"; the failure path reports
                    // status "0" with a fixed error code.
                    bleServiceReport("1", "0");

                }

                @Override
                public void onPublishFailed(String info, int errorCode, int arg1, int arg2) {
                    SinkLog.i(TAG, "onPublishFailed");
                    isPublishSuccess = false;
                    ServiceUpdater.getInstance().updateServiceInfo();
                    bleServiceReport("0", "100106005");
                }
            };

    public boolean isPublishSuccess() {
        return isPublishSuccess;
    }

    /**
     * Builds a publish-service report whose duration is the milliseconds elapsed since mStartTime
     * and hands it to SinkDataReport.
     */
    private void bleServiceReport(String status, String errorcode) {
        BusinessDataBean dataBean = new BusinessDataBean();
        dataBean.st = "13501";
        dataBean.sn = "104";
        dataBean.status = status;
        dataBean.errorcode = errorcode;
        dataBean.duration = "" + (System.currentTimeMillis() - mStartTime);
        SinkDataReport.getInstance().publishServiceReport(dataBean);
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
