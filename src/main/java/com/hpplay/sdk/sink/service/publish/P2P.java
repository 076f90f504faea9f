/*
 * Drives a Wi-Fi Direct server through an IWDirectController module loaded by ModuleLinker. init
 * registers a state listener whose results are reposted to the main thread and parsed there: a
 * start result restarts ServerTaskManager and sets the static isSuccess flag, and a failure result
 * clears it. setDnsTxtRecord then publishes this receiver's address, ports, version and identity
 * as a TXT record, but only once that flag is set. startPublish names the server from preferences
 * and starts it.
 */
package com.hpplay.sdk.sink.service.publish;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.component.common.protocol.ProtocolListener;
import com.hpplay.component.common.wifidirect.IWDirectController;
import com.hpplay.component.modulelinker.api.ModuleLinker;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class P2P {
    private static final String TAG = "P2P";
    /**
     * Static, so it is shared by every instance and survives releaseInstance; only wifiP2pCmdParse
     * changes it.
     */
    private static boolean isSuccess = false;
    private static P2P sInstance;
    private IWDirectController mWifiP2pController;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private P2P() {
    }

    public static synchronized P2P getInstance() {
        if (sInstance == null) {
            sInstance = new P2P();
        }
        return sInstance;
    }

    public void init() {
        SinkLog.i(TAG, "int");
        try {
            // If loading fails or yields null, the resulting exception is caught below and only
            // logged, leaving no listener registered.
            mWifiP2pController = (IWDirectController) ModuleLinker.getInstance().loadModule("0D39C3A6EA3BD1AE358BBB3EBD743FC3");
            SinkLog.w(TAG, "init isSupportWifiP2p:" + mWifiP2pController.isSupportWifiP2p());
            if (mWifiP2pController.isSupportWifiP2p()) {
                mWifiP2pController.init(true);
                mWifiP2pController.setWDirectStateListener(new ProtocolListener() {
                    @Override
                    public void onResult(final int cmd, final String... result) {
                        // Module results are reposted to the main looper, so wifiP2pCmdParse and
                        // the flag update run on one thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                wifiP2pCmdParse(cmd, result);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void startPublish(){
        SinkLog.w(TAG, "startPublish ");
        try {
            // Reloads the controller each time instead of reusing the field set by init; failures
            // are printed and not rethrown.
            mWifiP2pController = (IWDirectController) ModuleLinker.getInstance().loadModule("0D39C3A6EA3BD1AE358BBB3EBD743FC3");
            mWifiP2pController.setServerDeviceName(BuPreference.getDeviceName());
            mWifiP2pController.startWifiP2pServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDnsTxtRecord(Context context) {
        SinkLog.i(TAG, "setDnsTxtRecord P2PWifiServer isSuccess:" + isSuccess);
        if (!isSuccess) {
            SinkLog.i(TAG, "setDnsTxtRecord P2PWifiServer is not start");
            return;
        }
        if (mWifiP2pController != null) {
            Session session = Session.getInstance();
            int port = session.serverPort;
            // A negative serverPort aborts without setting a record; 0 still passes this check.
            if (port < 0) {
                SinkLog.w(TAG, "startPublish fail");
                return;
            }
            Map<String, Object> txtMaps = new HashMap<String, Object>();
            txtMaps.put("ip", (Object) session.getIPAddress(context));
            // Every protocol port shares serverPort as an Integer, while remote_port and tmp go in
            // as strings.
            txtMaps.put("port", (Object) port);
            txtMaps.put("raop_port", (Object) port);
            txtMaps.put("airplay_port", (Object) port);
            txtMaps.put("mirror_port", (Object) port);
            txtMaps.put("link_port", (Object) port);
            txtMaps.put("agent_port", (Object) port);
            txtMaps.put("remote_port", "" + BuPreference.getRemotePort());
            txtMaps.put("mac", (Object) MacUtil.getMacMd5(context));
            txtMaps.put("version", (Object) Utils.getAllVersion());
            txtMaps.put("tmp", "" + System.currentTimeMillis());
            txtMaps.put("hostname", (Object) DeviceUtils.getDomain(context));
            txtMaps.put("name", (Object) BuPreference.getDeviceName());
            txtMaps.put("uid", (Object) session.getUid());
            txtMaps.put("hid", (Object) session.getHid());
            txtMaps.put("a", session.mAppId);
            txtMaps.put("pt", (Object) "2");
            mWifiP2pController.setDnsTxtRecord(txtMaps);
        }
    }

    private void wifiP2pCmdParse(int cmd, String... result) {
        switch (cmd) {
            // Cmd 3 reports that the server started: the local server is stopped and started again
            // before isSuccess is set, which lets later setDnsTxtRecord calls proceed.
            case 3:
                SinkLog.i(TAG, "服务端启动成功, 请重新初始化接收端SDK");
                ServerTaskManager.getInstance().stopServer();
                ServerTaskManager.getInstance().startServer();
                isSuccess = true;
                break;
            // Cmd 4 reports a start failure; any other command code is ignored.
            case 4:
                SinkLog.i(TAG, "服务端启动失败");
                isSuccess = false;
                break;
        }
    }


    /**
     * Maps a WifiP2pDevice status constant to a Chinese label, falling back to the "unknown" label
     * for any other value.
     */
    public static String getDeviceStatus(int deviceStatus) {
        String status = "未知";
        switch (deviceStatus) {
            case WifiP2pDevice.AVAILABLE:
                status = "可用的";
                break;
            case WifiP2pDevice.INVITED:
                status = "邀请中";
                break;
            case WifiP2pDevice.CONNECTED:
                status = "已连接";
                break;
            case WifiP2pDevice.FAILED:
                status = "失败的";
                break;
            case WifiP2pDevice.UNAVAILABLE:
                status = "不可用的";
                break;
        }
        return status;
    }

    public void stopPublish() {

    }


    public static void releaseInstance() {
        sInstance = null;
    }
}
