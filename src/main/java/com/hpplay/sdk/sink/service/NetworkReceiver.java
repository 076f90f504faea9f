/*
 * Watches network, Wi-Fi hotspot (AP) and screen-on broadcasts and keeps the cast server bound to
 * the current IP through ServerTaskManager. Each broadcast is handed to an AsyncManager worker.
 * Connectivity events are debounced through a main-looper Handler into onReceive(false), which
 * checks for any connected network and then either stops the server or hands off to
 * restartServerIfNecessary on another worker. The server is restarted only when the IP differs
 * from mStartIp, the IP it was started with. mStartIp, mFirstComing and mPreAPState are shared
 * state read and written from these threads. The server-start listener also updates mStartIp
 * whenever ServerTaskManager starts the server.
 */
package com.hpplay.sdk.sink.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.IPManager;
import com.hpplay.sdk.sink.util.NetworkUtils;

import java.lang.reflect.Method;

public class NetworkReceiver extends BroadcastReceiver {
    public static final int WHAT_BROADCAST_COMING = 100;
    /**
     * Debounce window for connectivity broadcasts: each new broadcast cancels the pending message
     * and re-arms it, so only the last one in a 3 s burst is handled.
     */
    public static final int DELAY_BROADCAST_COMING = 3 * 1000;
    public static final int WHAT_RESTART_SERVER = 200;
    /**
     * Restart delays used only on Sharp devices: 2 s by default, 8 s (DELAY_RESTART_SERVER2) on
     * the 65SUMTCCA_B model.
     */
    public static final int DELAY_RESTART_SERVER = 2 * 1000;
    public static final int DELAY_RESTART_SERVER2 = 8 * 1000;
    /**
     * AP打开状态, 正在打开
     */
    public static final int WIFI_AP_STATE_ENABLING = 12;
    /**
     * AP关闭状态,已经关闭
     */
    public static final int WIFI_AP_STATE_DISABLED = 11;
    /**
     * AP打开状态,正在关闭
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    /**
     * AP打开状态,已经打开
     */
    public static final int WIFI_AP_STATE_ENABLED = 13;
    /**
     * Returned by getWifiApState when the reflective call fails, so processReceive treats an
     * unreadable AP state like a closed AP.
     */
    public static final int WIFI_AP_STATE_FAILED = 14;
    private static final String TAG = "NetworkReceiver";
    private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";//亮屏广播
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Lets restartServerIfNecessaryInSubThread skip the first sticky broadcast delivered at
     * registration; cleared after that skip or after one full pass of onReceive(boolean).
     */
    private boolean mFirstComing = true;
    /**
     * Last AP state seen, so repeated WIFI_AP_STATE_CHANGED broadcasts with an unchanged state are
     * ignored.
     */
    private int mPreAPState;
    private ServerTaskManager mServerTaskManager;

    /**
     * Called by ServerTaskManager with the IP the server actually bound to. It runs before
     * mStartIp is overwritten, so the old and new values can still be compared.
     */
    private ServerTaskManager.IServerStartListener mServerStartListener = new ServerTaskManager.IServerStartListener() {
        @Override
        public int onServerStart(String startIP) {
            // Only compares when both IPs are non-empty; an empty previous IP (reset when the
            // network dropped) never triggers a restart here.
            if (!TextUtils.isEmpty(mStartIp) &&
                    !TextUtils.isEmpty(startIP) && !mStartIp.equalsIgnoreCase(startIP)) {//do not equals
                if (Feature.isLeBoDongle()) {//4KDongle，服务IP和网络变化的时候IP不一致,需要重启服务
                    SinkLog.i(TAG, "4k dongle set server ip is not the same real server ip");
                    restartServer();
                }
            }
            mStartIp = startIP;
            SinkLog.i(TAG, "onReceive mStartIp: " + mStartIp);
            return 0;
        }
    };
    private ConnectivityManager mConnectivityManager;
    public String mStartIp;//开启服务时使用的IP
    /**
     * Runs on the main looper, so the debounced onReceive(false) and delayed restartServer calls
     * happen on the UI thread, not on the worker that posted them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_BROADCAST_COMING:
                    onReceive(false);
                    break;
                case WHAT_RESTART_SERVER:
                    restartServer();
                    break;
            }
            return true;
        }
    });

    /**
     * Takes the start IP from Session as the baseline, so the first matching connectivity event
     * does not restart a server already on that IP.
     */
    public NetworkReceiver(Context context) {
        mContext = context;
        SinkLog.i(TAG, "NetworkReceiver context: " + context.getApplicationContext());
        mServerTaskManager = ServerTaskManager.getInstance();
        mServerTaskManager.setServerStartListener(mServerStartListener);
        getWifiManager();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mPreAPState = getWifiApState(getWifiManager());
        mStartIp = Session.getInstance().getIPAddress(context);
        SinkLog.i(TAG, "NetworkReceiver mStartIp: " + mStartIp);
    }

    /**
     * LeBo dongles listen for Wi-Fi NETWORK_STATE_CHANGED instead of CONNECTIVITY_ACTION; every
     * build also gets the AP-state and screen-on actions.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        if (Feature.isLeBoDongle()) {
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        } else {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        intentFilter.addAction(WIFI_AP_STATE_CHANGED);
        intentFilter.addAction(ACTION_SCREEN_ON);
        return intentFilter;
    }

    /**
     * Reads the hotspot state through reflection on WifiManager.getWifiApState; any failure,
     * including a null manager, yields WIFI_AP_STATE_FAILED (14).
     */
    public int getWifiApState(WifiManager wifiManager) {
        int state = WIFI_AP_STATE_FAILED;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            state = (int) method.invoke(wifiManager);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return state;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                // Refreshes IPManager's AP state before processReceive, which reads the new state
                // itself through getWifiApState.
                IPManager.getInstance().updateAPState(mContext);
                processReceive(context, intent);
            }
        }, null);
    }

    private void processReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        SinkLog.i(TAG, "onReceive action: " + action);
        // Replaces the constructor context with the broadcast's context for later calls that use
        // mContext.
        mContext = context;
        if (action.equals(WIFI_AP_STATE_CHANGED)) {
            int state = getWifiApState(getWifiManager());
            SinkLog.i(TAG, "state: " + state + "  preState: " + mPreAPState);
            // Example: two broadcasts both reporting ENABLED (13) lead to a single startServer.
            if (mPreAPState == state) {
                SinkLog.i(TAG, "ignore ,reason pre ap state equal current state");
                return;
            }
            mPreAPState = state;
            switch (state) {
                // Closed, closing or unreadable AP: stop the server if there is no other valid
                // network, otherwise re-check the IP with the AP flag set. ENABLING (12) matches
                // no case and does nothing.
                case WIFI_AP_STATE_DISABLED:
                case WIFI_AP_STATE_DISABLING:
                case WIFI_AP_STATE_FAILED:
                    if (!Session.getInstance().hasValidNet(mContext)) {
                        mServerTaskManager.stopServer(true);
                    } else {
                        SinkLog.i(TAG, "onReceive ap restart server");
                        restartServerIfNecessary(true);
                    }
                    break;
                case WIFI_AP_STATE_ENABLED:
                    SinkLog.i(TAG, "onReceive ap startServer");
                    mServerTaskManager.startServer();
                    break;
            }
        } else if (action.equals(CONNECTIVITY_CHANGE)) {
            // Cancels any pending debounce message before re-arming it, so a burst of broadcasts
            // causes one onReceive(false) 3 s after the last one.
            mHandler.removeMessages(WHAT_BROADCAST_COMING);
            mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION ignore");
                return;
            }
            NetworkInfo.DetailedState state = info.getDetailedState();
            SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION state: " + state);
            switch (state) {
                // Only fully CONNECTED or DISCONNECTED Wi-Fi states are acted on; intermediate
                // states such as CONNECTING fall through to default.
                case CONNECTED:
                case DISCONNECTED:
                    mHandler.removeMessages(WHAT_BROADCAST_COMING);
                    mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
                    break;
                default:
                    break;
            }
        } else if (action.equals(ACTION_SCREEN_ON)) {
            // On screen-on the cloud client is dropped and reconnected, in that order, so it
            // reconnects from a fresh state.
            PublicCastClient.getInstance().disconnect();
            PublicCastClient.getInstance().reconnect();
        }
    }

    @SuppressLint("MissingPermission")
    private void onReceive(boolean isApOpenOrClose) {
        SinkLog.i(TAG, "onReceive");
        // Refreshes Session's IP before any decision, so the syncIPAddress compared later reflects
        // the new network.
        Session.getInstance().updateIPAddress(mContext);
        try {
            if (mConnectivityManager == null) {
                mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            // API 21+ walks Network objects; older versions use the deprecated getAllNetworkInfo.
            // Either way the first connected entry ends the scan with a restart check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//api21以上的
                Network[] infos = mConnectivityManager.getAllNetworks();
                if (infos != null) {
                    for (Network network : infos) {
                        if (network != null) {
                            try {
                                NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
                                if (networkInfo != null && networkInfo.isConnected()) {
                                    SinkLog.i(TAG, "onReceive restart in infos1");
                                    restartServerIfNecessary(isApOpenOrClose);
                                    return;
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    }
                }
            } else {
                NetworkInfo[] infos = mConnectivityManager.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo info : infos) {
                        if (info != null && info.isConnected()) {
                            SinkLog.i(TAG, "onReceive restart in infos2");
                            restartServerIfNecessary(isApOpenOrClose);
                            return;
                        }
                    }
                }
            }
            // No connected network: clearing mStartIp makes the equality guard in
            // restartServerIfNecessaryInSubThread fail, so the next connection always restarts the
            // server even if it gets the same IP.
            mStartIp = "";
            SinkLog.i(TAG, "onReceive reset mStartIp");
            // A device acting as a hotspot has no connected client network but can still serve, so
            // the server is re-checked instead of stopped.
            if (NetworkUtils.isWifiApOpen(mContext)) {
                SinkLog.i(TAG, "onReceive restart wifiApOpen");
                restartServerIfNecessary(isApOpenOrClose);
            } else {//网络不可用，停服务，停正在的投屏
                // Marks the session currently playing with stop reason 1 and detail 400 before the
                // server is stopped.
                OutParameters outParameters = UILife.getInstance().getCurrentPlayerInfo();
                if (outParameters != null) {
                    StatusDispatcher.getInstance().setStopReason(outParameters.sessionID, 1);
                    StatusDispatcher.getInstance().setStopDetail(outParameters.sessionID, 400);
                }
                mServerTaskManager.stopServer(true);
            }
            mFirstComing = false;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Hands off to an AsyncManager worker, so callers on the main thread do not block on the IP
     * sync and server restart.
     */
    private void restartServerIfNecessary(final boolean isApOpenOrClose) {
        final boolean isApOpenOrCloseLocal = isApOpenOrClose;
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                restartServerIfNecessaryInSubThread(isApOpenOrCloseLocal);
            }
        }, null);
    }

    private void restartServerIfNecessaryInSubThread(boolean isApOpenOrClose) {
        boolean isAirkanState = isInitialStickyBroadcast();
        SinkLog.i(TAG, "restartServerIfNecessary mFirstComing:" + mFirstComing
                + ", netInitialStickyBroadcast:" + isAirkanState);
        // Skips the check only when this is still the first broadcast and it is the initial sticky
        // one.
        if (mFirstComing && isAirkanState) {
            SinkLog.i(TAG, "ignore first coming network broadcast");
            mFirstComing = false;
            return;
        }
        String currentIP = Session.getInstance().syncIPAddress(mContext);
        SinkLog.i(TAG, "restartServerIfNecessary mStartIp:" + mStartIp + ", currentIp:" + currentIP + " ap:" + isApOpenOrClose);
        if (isApOpenOrClose && (Feature.isLeBoDongle()
                || "XGIMI TV".equalsIgnoreCase(Session.getInstance().getModel()))
                && "192.168.43.1".equalsIgnoreCase(mStartIp)) {//ap,XGIMI TV ap的IP兼容处理下
            restartServer();
            return;
        }
        if (!TextUtils.isEmpty(mStartIp) && mStartIp.equals(currentIP)) {
            return;
        }
        mStartIp = currentIP;
        if (Feature.isSharpDevice()) {
            if (Feature.isSharp65SUMTCCA_B()) {
                SinkLog.i(TAG, "restartServerIfNecessary delay 8s restartServer");
                // Removes any queued restart first, so repeated IP changes within the delay lead
                // to a single restart.
                mHandler.removeMessages(WHAT_RESTART_SERVER);
                mHandler.sendEmptyMessageDelayed(WHAT_RESTART_SERVER, DELAY_RESTART_SERVER2);
            } else {
                SinkLog.i(TAG, "restartServerIfNecessary delay 2s restartServer");
                mHandler.removeMessages(WHAT_RESTART_SERVER);
                mHandler.sendEmptyMessageDelayed(WHAT_RESTART_SERVER, DELAY_RESTART_SERVER);
            }
        } else {
            restartServer();
        }
    }

    /**
     * Lazily caches the system WifiManager from the application context; returns null while
     * mContext is null or if lookup throws, and retries on the next call.
     */
    public WifiManager getWifiManager() {
        if (mWifiManager == null) {
            try {
                if (mContext == null) {
                    SinkLog.i(TAG, "getWifiManager mContext is null, can not getWifiManager");
                } else {
                    mWifiManager = (WifiManager) mContext.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                mWifiManager = null;
            }
        }
        return mWifiManager;
    }

    /**
     * Stops the server, starts it again, and then asks the cloud client to connect.
     */
    private void restartServer() {
        mServerTaskManager.stopServer(true);
        mServerTaskManager.startServer();
        PublicCastClient.getInstance().connect();
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeMessages(WHAT_BROADCAST_COMING);
    }

    public interface NetworkChangeListener {
        void onNetworkChange();
    }
}
