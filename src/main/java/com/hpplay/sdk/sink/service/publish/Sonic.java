/*
 * Publishes a code through a sonic controller module loaded at runtime, remembers whether the last
 * publish succeeded, and reports each outcome with how long it took. startPublish records the
 * start time, clamps the timeout read from BuPreference, loads the controller and hands it a
 * listener. That listener sets the success flag, sends a business report and refreshes service
 * info. stopPublish clears the flag, stops any loaded controller and refreshes service info too.
 * One shared instance is handed out by getInstance until releaseInstance drops it.
 */
package com.hpplay.sdk.sink.service.publish;

import android.text.TextUtils;

import com.hpplay.component.common.protocol.ProtocolListener;
import com.hpplay.component.common.sonic.ISonicController;
import com.hpplay.component.modulelinker.api.ModuleLinker;
import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class Sonic {
    private static final String TAG = "Sonic";
    private static Sonic sInstance;
    private ISonicController iSonicController;
    /**
     * Upper bound for the timeout passed to the controller; stored values outside 0..MAX_TIME_OUT
     * are replaced by it.
     */
    private static final int MAX_TIME_OUT = 9999999;
    /**
     * Set to true only by a successful listener callback; reset by startPublish, stopPublish and
     * any failed callback.
     */
    private boolean isPublishSuccess = false;

    /**
     * Static, so the reported duration always counts from the most recent startPublish call on any
     * instance.
     */
    private static long mStartTime = 0;

    private Sonic() {

    }

    public synchronized static Sonic getInstance() {
        if (sInstance == null) {
            sInstance = new Sonic();
        }
        return sInstance;
    }

    public void startPublish(String sonicId) {
        // Taken before the empty-id check, so even a call that returns early resets the start
        // time.
        mStartTime = System.currentTimeMillis();
        isPublishSuccess = false;
        int sonicTimeOut = BuPreference.getSonicTimeOut();
        // Example: a stored -1 or 10000000 becomes 9999999, while 5000 is kept as is.
        if (sonicTimeOut < 0 || sonicTimeOut > MAX_TIME_OUT) {
            sonicTimeOut = MAX_TIME_OUT;
        }
        SinkLog.i(TAG, "sonicPublish code:" + sonicId + ", space:" + sonicTimeOut);
        if (TextUtils.isEmpty(sonicId)) {
            SinkLog.w(TAG, "sonicPublish sonicId is Empty!");
            return;
        }
        try {
            iSonicController = (ISonicController) ModuleLinker.getInstance().loadModule("0659E74D5AD9B7041D071577472F03D7");
            ProtocolListener protocolListener = new ProtocolListener() {
                @Override
                public void onResult(int type, String... params) {
                    if (params != null && params.length > 0) {
                        // Only type 3 with first parameter "successful" counts as success; any
                        // other callback with at least one parameter reports status "0" with error
                        // code 100106006, and callbacks with null or empty parameters are ignored
                        // entirely.
                        if (type == 3 && "successful".equals(params[0])) {
                            isPublishSuccess = true;
                            sonicServiceReport("1", "0");
                        } else {
                            isPublishSuccess = false;
                            sonicServiceReport("0", "100106006");
                        }
                        SinkLog.i(TAG, "startSonicPublish onResult:" + type + " " + params[0]);
                        ServiceUpdater.getInstance().updateServiceInfo();
                    }
                }
            };

            // The first array element is the clamped timeout; the remaining values are passed
            // unchanged on every call.
            iSonicController.startSonicPublish(protocolListener, sonicId,
                    new int[]{sonicTimeOut, 5, 0x4204, 150, 5});

        } catch (Exception e) {
            // A failure while loading or starting is only logged, and the flag stays false from
            // the reset above.
            SinkLog.w(TAG, e);
        }
    }

    public void publishSonicService() {
        String deviceCode = BuPreference.getDeviceCode();
        SinkLog.i(TAG, "publishSonicService deviceCode:" + deviceCode);

        if (!TextUtils.isEmpty(deviceCode)) {
            startPublish(deviceCode);
        }

    }

    public void stopPublish() {
        SinkLog.i(TAG, "stopPublish");
        isPublishSuccess = false;
        // The controller exists only if an earlier startPublish got past the empty-id check.
        if (iSonicController != null) {
            iSonicController.stop();
        }
        ServiceUpdater.getInstance().updateServiceInfo();
    }

    public boolean isPublishSuccess() {
        return isPublishSuccess;
    }

    private void sonicServiceReport(String status, String errorCode) {
        BusinessDataBean businessDataBean = new BusinessDataBean();
        businessDataBean.st = "13501";
        businessDataBean.sn = "105";
        businessDataBean.status = status;
        businessDataBean.errorcode = errorCode;
        // Milliseconds since the last startPublish, sent as a decimal string.
        businessDataBean.duration = System.currentTimeMillis() - mStartTime + "";
        SinkDataReport.getInstance().publishServiceReport(businessDataBean);
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
