/*
 * Acts as the single entry point for pin codes and picks a generator from the stored pin mode.
 * Mode 2 uses the local generator, and modes 1 and 100 use the network one. The chosen generator
 * reports back to this object, which caches the code, updates the play controller, forwards the
 * result to the listener stored in Session, and sends a service report. In mode 100, a network
 * error switches to the local generator instead of surfacing the error. createPinCode releases the
 * previous generator before making a new one, so only one runs at a time.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 投屏码生成器
 * 总负责人，支持不同的pin码模式
 */

public class PinCodeCreator extends CodeCreator implements InnerCodeCallback {
    private final String TAG = "PinCodeCreator";
    private Session mSession;
    private Context mContext;
    private String mPinCode;
    private CodeCreator mCreator = null;
    private int mPort;
    /**
     * Lazily created singleton, cleared only by releaseInstance.
     */
    private static PinCodeCreator sInstance;

    private PinCodeCreator() {
        this.mSession = Session.getInstance();
    }

    /**
     * Returns null while pin mode is 0, so callers must check; otherwise creates the instance on
     * first use.
     */
    public synchronized static PinCodeCreator getInstance() {
        if (BuPreference.getPinMode() == 0) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new PinCodeCreator();
        }
        return sInstance;
    }

    public String getPinCode() {
        return mPinCode;
    }

    @Override
    public void createPinCode(Context context, int port) {
        Session session = Session.getInstance();
        // Generation needs server state 2 and a listener registered in Session; otherwise the call
        // does nothing.
        if (Session.getInstance().mServerState != 2) {
            SinkLog.w(TAG, "createPinCode mismatch server state: " + Session.getInstance().mServerState);
            return;
        }
        if (session.mPinCodeCallback == null) {
            SinkLog.w(TAG, "createPinCode invalid callback");
            return;
        }
        // Context and port are kept so onError can start the local fallback with the same inputs.
        mContext = context;
        mPort = port;
        releaseCreator();
        int pinMode = BuPreference.getPinMode();
        // Modes 1 and 100 both start with the network generator; mode 0 and unknown values leave
        // mCreator null, so nothing is generated.
        switch (pinMode) {
            case 2:
                mCreator = new LocalCodeCreator();
                break;
            case 1:
                mCreator = new NetCodeCreator();
                break;
            case 100:
                mCreator = new NetCodeCreator();
                break;
            case 0:
                break;
        }
        if (mCreator != null) {
            mCreator.setCodeCallback(this);
            mCreator.createPinCode(context, port);
        }
    }

    @Override
    public void onSuccess(String pinCode, int type) {
        SinkLog.i(TAG, "onSuccess pinCode: " + pinCode);
        mPinCode = pinCode;
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.updatePinCode(pinCode);
        }
        if (mSession.mPinCodeCallback != null) {
            mSession.mPinCodeCallback.onSuccess(pinCode, type);
        }
        pinCodeServiceReport("1", "0");
    }

    @Override
    public void onError(int errorCode, int extra, int type) {
        SinkLog.i(TAG, "onError errorCode: " + errorCode);
        boolean report = true;
        // Only a network failure (type 1) in mode 100 triggers the local fallback; a local failure
        // reports type 2, so it cannot loop back here.
        if (type == 1 &&
                BuPreference.getPinMode() == 100) {
            // use local code
            report = false;
            releaseCreator();
            mCreator = new LocalCodeCreator();
            mCreator.setCodeCallback(this);
            mCreator.createPinCode(mContext, mPort);
        }
        // The Session listener receives the error code and extra but not the type.
        if (report && mSession.mPinCodeCallback != null) {
            mSession.mPinCodeCallback.onError(errorCode, extra);
        }
        // The service report is sent even when the fallback hid the error from the listener.
        pinCodeServiceReport("0", "100106007");
    }

    private void releaseCreator() {
        if (mCreator != null) {
            mCreator.release();
            mCreator = null;
        }
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        releaseCreator();
    }

    // 随码更新服务上报
    private void pinCodeServiceReport(String status, String errcode) {
        BusinessDataBean bean = new BusinessDataBean();
        bean.st = "13501";
        bean.sn = "106";
        bean.status = status;
        bean.errorcode = errcode;
        SinkDataReport.getInstance().publishServiceReport(bean);
    }

    /**
     * Clears only the reference; any running generator is stopped by release, not here.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
