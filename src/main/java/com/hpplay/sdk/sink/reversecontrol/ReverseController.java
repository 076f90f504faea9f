/*
 * Runs a TCP server that accepts connections from a sending device and forwards reverse-control
 * events. Events go to the handler built on the latest accepted socket or, for the
 * PROTOCOL_NET_YIM protocol, to a handler set up for a registered cuid. startRcServer launches a
 * ServerRunnable through AsyncManager; it binds a port, reports to the IRcServerStartListener,
 * then accepts clients in a loop. Transformers call startSend, which routes by
 * OutParameters.protocol. release ends the loop by closing the server socket, and the runnable
 * calls release itself when its loop ends.
 */
package com.hpplay.sdk.sink.reversecontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 屏幕反向控制服务
 */
public class ReverseController {
    private final static String TAG = "ReverseController";
    private static ReverseController sInstance;
    /**
     * First port tried; each failed bind adds one and the value persists. If 53378 and 53379 fail
     * and 53380 binds, getPort returns 53380; if all three fail, the next start begins at 53381.
     */
    public int mServPort = 53378;
    public String mIp;
    private Context mContext;
    private ServerRunnable mSocketRunnable;
    private AsyncTask mAsyncManager;
    private RcSendHandler mRcSendHandler;
    private IMRcSendHandler mIMRcSendHandler;

    /**
     * Set when a new server task is launched and cleared by release; unlike isStart, it does not
     * show whether the bind succeeded.
     */
    private boolean isStartReverseServer = false;

    private IRcServerStartListener mRcServerStartListener;
    private String mCuid;

    private ReverseController() {
        mContext = Session.getInstance().mContext;
    }

    public int getPort() {
        return mServPort;
    }

    public String getIp() {
        return mIp;
    }

    /**
     * 获取单例
     */
    public static synchronized ReverseController getInstance() {
        if (sInstance == null) {
            sInstance = new ReverseController();
        }
        return sInstance;
    }

    /**
     * 启动反向控制服务，用于接受send发送过来的反向控制指令
     *
     * @param listener 启动监听
     */
    public void startRcServer(IRcServerStartListener listener) {
        // The listener is stored first so the server thread can report to it later; an
        // already-listening runnable gets an immediate success instead.
        mRcServerStartListener = listener;
        SinkLog.i(TAG, " startRcServer mSocketRunnable:" + mSocketRunnable);
        if (mSocketRunnable != null && mSocketRunnable.isStartListen()) {
            mRcServerStartListener.onStartSuccess();
        } else {
            if (mAsyncManager != null) {
                mAsyncManager.cancel(true);
            }
            mSocketRunnable = new ServerRunnable();
            isStartReverseServer = true;
            mAsyncManager = AsyncManager.getInstance().exeRunnable(mSocketRunnable, null);
        }

    }

    /**
     * 开始发送指令
     *
     * @param eventInfo event信息
     * @param info      info信息
     */
    public void startSend(RcEventInfo eventInfo, OutParameters info) {
        // Null event or parameters are logged and dropped, which is also where a null result of
        // getEventInfo passed on by a transformer ends up.
        if (eventInfo != null && info != null) {
            if (info.protocol == Bridge.PROTOCOL_NET_YIM) {
                sendIMControlEvent(eventInfo);
            } else {
                // mRcSendHandler exists only after a client has connected to the server socket;
                // until then events are logged and discarded.
                if (mRcSendHandler == null) {
                    SinkLog.w(TAG, "sender not support reverse controller");
                } else {
                    try {
                        mRcSendHandler.startSend(eventInfo);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }

        } else {
            SinkLog.w(TAG, "value is invalid");
        }
    }

    /**
     * startListen is true from the moment the runnable is built, so this reports true while the
     * bind is still being attempted.
     */
    public boolean isStart() {
        return mSocketRunnable != null && mSocketRunnable.isStartListen();
    }

    /**
     * 关闭socket类
     */
    public synchronized void release() {
        if (mSocketRunnable != null) {
            SinkLog.i(TAG, "stop thread");
            mSocketRunnable.stopListen();
            mSocketRunnable = null;
        }
        if (mRcSendHandler != null) {
            mRcSendHandler.release();
        }
        if (mAsyncManager != null) {
            mAsyncManager.cancel(true);
        }
        isStartReverseServer = false;
    }

    public void registerEventReceiver(String cuid) {
        SinkLog.i(TAG, "registerEventReceiver cuid:" + cuid);
        // A different cuid drops the existing IM handler so a new one is built; the same cuid
        // keeps it and only sets its uid again.
        if (!TextUtils.equals(cuid, mCuid) && mIMRcSendHandler != null) {
            mIMRcSendHandler.release();
            mIMRcSendHandler = null;
        }
        mCuid = cuid;

        if (mIMRcSendHandler == null) {
            mIMRcSendHandler = new IMRcSendHandler();
            try {
                mIMRcSendHandler.start();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        mIMRcSendHandler.setUid(cuid);
    }

    public void unRegisterEventReceiver(String cuid) {
        SinkLog.i(TAG, "unRegisterEventReceiver cuid:" + cuid + "  current:" + mCuid);
        // Only the currently registered cuid can unregister; any other value leaves the handler in
        // place.
        if (TextUtils.equals(cuid, mCuid)) {
            mCuid = null;
            if (mIMRcSendHandler != null) {
                mIMRcSendHandler.release();
                mIMRcSendHandler = null;
            }
        }
    }

    public void sendIMControlEvent(RcEventInfo imEventInfo) {
        if (mIMRcSendHandler != null) {
            mIMRcSendHandler.startSend(imEventInfo);
        }
    }

    /**
     * socket 线程类
     */
    class ServerRunnable implements Runnable {
        private ServerSocket mServerSocket;
        private boolean startListen = true;

        /**
         * Clears the flag and closes the socket so a thread blocked in accept returns with an
         * exception.
         */
        public void stopListen() {
            startListen = false;
            if (mServerSocket != null) {
                try {
                    mServerSocket.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }

        public boolean isStartListen() {
            return startListen;
        }

        public ServerSocket createServer(int port) {
            try {
                mServerSocket = new ServerSocket();
                mServerSocket.setReuseAddress(true);
                mIp = Session.getInstance().getIPAddress(mContext);
                // Binds every local interface; on failure the socket is closed and nulled, so run
                // sees null and moves on to the next port.
                mServerSocket.bind(new InetSocketAddress("0.0.0.0", port));
                return mServerSocket;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                if (mServerSocket != null) {
                    try {
                        mServerSocket.close();
                    } catch (Exception ex) {
                        SinkLog.w(TAG, ex);
                    }
                    mServerSocket = null;
                }
                return null;
            }
        }

        @Override
        public void run() {
            for (int i = 0; i < 3; i++) {
                if (createServer(mServPort) == null) {
                    mServPort++;
                } else {
                    break;
                }
            }
            if (mServerSocket != null) {
                if (mRcServerStartListener != null) {
                    mRcServerStartListener.onStartSuccess();
                }
                SinkLog.i(TAG, "start rc listen");
                // Each accepted client releases and replaces the previous handler, so only the
                // latest sender receives events. Any accept error, including the one caused by
                // closing the socket, leaves the loop.
                while (startListen) {
                    try {
                        Socket mClientSocket = mServerSocket.accept();
                        if (mRcSendHandler != null) {
                            mRcSendHandler.release();
                        }
                        mRcSendHandler = new RcSendHandler(mClientSocket);
                        mRcSendHandler.start();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                        break;
                    }
                }
            } else {
                if (mRcServerStartListener != null) {
                    mRcServerStartListener.onStartFailed();
                }
            }
            // Runs on both outcomes; the outer release clears mSocketRunnable and
            // isStartReverseServer.
            stopListen();
            release();
        }
    }

    /**
     * Drops the singleton reference without calling release; the next getInstance builds a fresh
     * controller.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    public boolean isStartReverseServer() {
        return isStartReverseServer;
    }

    public interface IRcServerStartListener {
        void onStartFailed();

        void onStartSuccess();
    }
}
