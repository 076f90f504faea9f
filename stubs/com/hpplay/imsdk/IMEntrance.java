// Stand-in for the maker's closed cloud messaging client (com.hpplay.imsdk), which no registry serves.
//
// Wire format (TCP, UTF-8): one message per line, each line '\n'-terminated and holding one JSON
// object (JSON escapes newlines inside strings, so a message never spans lines). "type" tells
// what the line is.
//   client -> server
//     {"type":"login","uid":"..","appid":"..","sdkVersion":60044,"token":"..","capability":"<json text>"}
//         first line after the socket opens
//     {"type":"capability","capability":"<json text>"}          capability changed
//     {"type":"msg","action":<int>,"to":"<uid>","appid":"<appid>","msg":"<text>"}
//         message to one sender device (uid / appid of that sender)
//   server -> client
//     {"type":"auth","code":<int>,...}   answer to login; the whole line goes to onAuthCallback
//                                        (the caller treats code 2 as "look up the IM address again")
//     {"type":"msg","action":<long>,"msg":"<text>"}   goes to OnReceiveMessageListener.onMsg
//   Lines of any other type are ignored. Closing the socket ends the session.
// The address is IMConnectBean.imUrl: "host:port" or "scheme://host:port[/...]" (the IM DNS
// answer gets "http://" prefixed); without a port, 443 is used for https and 80 otherwise.
package com.hpplay.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the cloud messaging server: one TCP connection at a time, a reader thread that hands
 * each pushed message to the listener on the main thread, and a send thread that writes outgoing
 * messages in order.
 */
public class IMEntrance {
    private static final String TAG = "IMEntrance";
    /** Connection attempts within one connect round. */
    private static final int ATTEMPTS = 3;
    /** Failed rounds / lost connections after which the client stops reporting them. */
    private static final int MAX_RETRY = 3;
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int RETRY_DELAY = 3 * 1000;

    /**
     * Failed connect rounds and lost connections since the last reset (the caller resets it after
     * each auth). Up to MAX_RETRY each one is reported (onConnectFailed / onRestart) so the caller
     * reconnects; beyond that the client stays down until reset and connect() is called again.
     */
    public static volatile int sRetryCount = 0;

    private static IMEntrance sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();
    private volatile OnReceiveMessageListener mMsgListener;
    private volatile OnConnectServerListener mConnectListener;
    private Connection mConnection;

    private IMEntrance() {
    }

    public static synchronized IMEntrance getInstance() {
        if (sInstance == null) {
            sInstance = new IMEntrance();
        }
        return sInstance;
    }

    /**
     * Drops any current connection and connects to bean.imUrl in the background.
     */
    public synchronized void connect(IMConnectBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.imUrl)) {
            Log.w(TAG, "connect ignore, no server address");
            return;
        }
        if (mConnection != null) {
            mConnection.close();
        }
        mConnection = new Connection(bean);
        mConnection.start();
    }

    public synchronized void disconnect() {
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    public void setReceiveMessageListener(OnReceiveMessageListener listener) {
        mMsgListener = listener;
    }

    public void setOnConnectListener(OnConnectServerListener listener) {
        mConnectListener = listener;
    }

    /**
     * Keeps the new capability for later logins and sends it on the current connection.
     */
    public void updateCapability(String capability) {
        synchronized (this) {
            if (mConnection == null) {
                Log.w(TAG, "updateCapability ignore, not connected");
                return;
            }
            mConnection.bean.capability = capability;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("type", "capability");
            line.put("capability", capability);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        send(line.toString(), null);
    }

    public void sendSingleMsg(int action, String msg, String toUid, String toAppid) {
        sendSingleMsg(action, msg, toUid, toAppid, null);
    }

    /**
     * Sends one message to the sender device toUid. The listener (if any) is called on the send
     * thread once the line is written (out.resultType 0) or could not be (1).
     */
    public void sendSingleMsg(int action, String msg, String toUid, String toAppid,
                              AsyncHttpRequestListener listener) {
        JSONObject line = new JSONObject();
        try {
            line.put("type", "msg");
            line.put("action", action);
            line.put("to", toUid);
            line.put("appid", toAppid);
            line.put("msg", msg);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        send(line.toString(), listener);
    }

    private void send(final String line, final AsyncHttpRequestListener listener) {
        final Connection connection;
        synchronized (this) {
            connection = mConnection;
        }
        mSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = connection != null && connection.writeLine(line);
                if (!ok) {
                    Log.w(TAG, "send failed, not connected");
                }
                if (listener != null) {
                    AsyncHttpParameter result = new AsyncHttpParameter(
                            connection == null ? null : connection.bean.imUrl, line);
                    result.out.resultType = ok ? AsyncHttpParameter.RESULT_OK : AsyncHttpParameter.RESULT_FAILED;
                    listener.onRequestResult(result);
                }
            }
        });
    }

    /**
     * One connection: opens the socket (with retries), logs in, then reads lines until closed.
     */
    private class Connection extends Thread {
        final IMConnectBean bean;
        /** Guards mWriter, apart from the connection lock so close() never waits on a write. */
        private final Object mWriteLock = new Object();
        private volatile boolean mClosed;
        private Socket mSocket;
        private Writer mWriter;

        Connection(IMConnectBean bean) {
            super("IMEntrance-reader");
            this.bean = bean;
        }

        @Override
        public void run() {
            Socket socket = openWithRetry();
            if (socket == null) {
                if (!mClosed && ++sRetryCount <= MAX_RETRY) {
                    postToListener(new Runnable() {
                        @Override
                        public void run() {
                            OnConnectServerListener l = mConnectListener;
                            if (l != null) {
                                l.onConnectFailed();
                            }
                        }
                    });
                }
                return;
            }
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                synchronized (mWriteLock) {
                    mWriter = new BufferedWriter(
                            new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                }
                if (!writeLine(loginLine())) {
                    throw new IOException("login not sent");
                }
                postToListener(new Runnable() {
                    @Override
                    public void run() {
                        OnConnectServerListener l = mConnectListener;
                        if (l != null) {
                            l.onConnectSuccess();
                        }
                    }
                });
                String line;
                while (!mClosed && (line = reader.readLine()) != null) {
                    dispatch(line);
                }
            } catch (IOException e) {
                if (!mClosed) {
                    Log.w(TAG, "connection lost: " + e);
                }
            }
            if (mClosed) {
                closeQuietly(socket);
                return;
            }
            close();
            if (++sRetryCount > MAX_RETRY) {
                Log.w(TAG, "connection lost, retry count exhausted");
                return;
            }
            try {
                Thread.sleep(RETRY_DELAY);
            } catch (InterruptedException e) {
                return;
            }
            // Closed by ourselves above, so deliver directly instead of through postToListener.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnConnectServerListener l = mConnectListener;
                    if (l != null && isCurrent()) {
                        l.onRestart();
                    }
                }
            });
        }

        private Socket openWithRetry() {
            for (int i = 1; i <= ATTEMPTS && !mClosed; i++) {
                Socket socket = new Socket();
                try {
                    socket.connect(parseAddress(bean.imUrl), CONNECT_TIMEOUT);
                    synchronized (this) {
                        if (mClosed) {
                            socket.close();
                            return null;
                        }
                        mSocket = socket;
                    }
                    Log.i(TAG, "connected to " + bean.imUrl);
                    return socket;
                } catch (Exception e) {
                    Log.w(TAG, "connect " + bean.imUrl + " attempt " + i + " failed: " + e);
                    closeQuietly(socket);
                }
                if (i < ATTEMPTS) {
                    try {
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            return null;
        }

        private String loginLine() {
            JSONObject line = new JSONObject();
            try {
                line.put("type", "login");
                line.put("uid", bean.uid);
                line.put("appid", bean.appid);
                line.put("sdkVersion", bean.sdkVersion);
                line.put("token", bean.token);
                line.put("capability", bean.capability);
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
            return line.toString();
        }

        private void dispatch(final String line) {
            if (TextUtils.isEmpty(line)) {
                return;
            }
            final JSONObject object;
            try {
                object = new JSONObject(line);
            } catch (JSONException e) {
                Log.w(TAG, "bad line ignored: " + line);
                return;
            }
            String type = object.optString("type");
            if ("auth".equals(type)) {
                postToListener(new Runnable() {
                    @Override
                    public void run() {
                        OnConnectServerListener l = mConnectListener;
                        if (l != null) {
                            l.onAuthCallback(line);
                        }
                    }
                });
            } else if ("msg".equals(type)) {
                final long action = object.optLong("action");
                final String msg = object.isNull("msg") ? null : object.optString("msg");
                postToListener(new Runnable() {
                    @Override
                    public void run() {
                        OnReceiveMessageListener l = mMsgListener;
                        if (l != null) {
                            l.onMsg(action, msg);
                        }
                    }
                });
            }
        }

        /** Runs the callback on the main thread unless this connection has been closed by then. */
        private void postToListener(final Runnable callback) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mClosed) {
                        callback.run();
                    }
                }
            });
        }

        private boolean isCurrent() {
            synchronized (IMEntrance.this) {
                return mConnection == this;
            }
        }

        boolean writeLine(String line) {
            synchronized (mWriteLock) {
                if (mClosed || mWriter == null) {
                    return false;
                }
                try {
                    mWriter.write(line);
                    mWriter.write('\n');
                    mWriter.flush();
                    return true;
                } catch (IOException e) {
                    Log.w(TAG, "write failed: " + e);
                    return false;
                }
            }
        }

        void close() {
            mClosed = true;
            Socket socket;
            synchronized (this) {
                socket = mSocket;
                mSocket = null;
            }
            closeQuietly(socket);
            if (Thread.currentThread() != this) {
                interrupt();
            }
        }
    }

    private static InetSocketAddress parseAddress(String imUrl) throws Exception {
        String url = imUrl.trim();
        if (!url.contains("://")) {
            url = "tcp://" + url;
        }
        URI uri = new URI(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("no host in " + imUrl);
        }
        int port = uri.getPort();
        if (port < 0) {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
        return new InetSocketAddress(host, port);
    }

    private static void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
