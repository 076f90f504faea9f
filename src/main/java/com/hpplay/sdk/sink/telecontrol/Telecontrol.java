/*
 * Runs a TCP control server that accepts remote clients, decodes their length-prefixed binary
 * requests into TelecontrolBean objects, passes them to an ITelecontrolListener and writes any
 * reply back in the same framing. startControl binds the port, falling back to random ports on
 * BindException, then acceptData registers each client in mSourceSockets and submits a per-socket
 * receiveData loop that calls parseData again and again. Every frame is a 4-byte big-endian total
 * length that counts itself, then a 1-byte type, then a type-specific payload, and jointSendData
 * builds outgoing frames the same way. The accept loop, the reader loops and the once-a-second
 * syncProgress loop share the mServerStart and mStopServer flags, the listener and the socket map.
 * clearResource resets all of them, so after any stop the listener must be set again before
 * restarting.
 */
package com.hpplay.sdk.sink.telecontrol;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One server per instance; the accept loop, each client reader, syncProgress and the send helpers
 * are all runnables submitted to AsyncManager that read the same fields of this object.
 */
public class Telecontrol {
    private static final String TAG = "Telecontrol";
    private final int COUNT_OF_RETRY = 10; // 端口绑定失败后的重试次数
    private ServerSocket mServerSocket;
    private ITelecontrolListener mControlListener;
    /**
     * Set when acceptData starts and cleared by clearResource; it is the condition of the accept,
     * reader and sync loops, so clearing it ends each of them at its next check.
     */
    private boolean mServerStart = false;
    /**
     * Cleared at the start of startControl and set by clearResource; the bind-retry loop polls it
     * through stopByClient, so a stop during retries ends further attempts.
     */
    private boolean mStopServer = false;
    /**
     * Connected clients, keyed by socket.hashCode(). Entries whose type is 1, meaning the client
     * has sent some message other than 26, receive the broadcasts from syncProgress, sendFileName
     * and sendDataForMsgType. Whether the map is empty also decides whether syncProgress keeps
     * running and whether a new one starts.
     */
    public Map<Integer, TelecontrolSocket> mSourceSockets = new ConcurrentHashMap<Integer, TelecontrolSocket>();
    /**
     * Bound to the main looper and used only by syncVolume to delay and coalesce its sends.
     */
    private Handler mHandler;

    public Telecontrol() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setControlListener(ITelecontrolListener controlListener) {
        // Must be called before startControl and again after any stop, because clearResource sets
        // the listener to null; with no listener, parsed requests are dropped and nothing is
        // replied or broadcast.
        mControlListener = controlListener;
    }

    /**
     * Submits the whole server lifecycle to AsyncManager and returns at once; the runnable ends
     * only when the accept loop exits or throws, and its finally block then runs clearResource.
     */
    public void startControl(int port) {
        // Reset before the runnable is submitted so that a flag left by a previous stop does not
        // make stopByClient abort the new bind retries.
        setServerStop(false);
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // acceptData blocks in accept until the server socket is closed, so in normal
                    // operation this call only ends by an exception, typically the SocketException
                    // raised when stopControl closes the socket.
                    createServerSocket(port);
                    acceptData();
                } catch (BindException e) {
                    SinkLog.w(TAG, "startControl port is already bind! port = " + port);
                    // Each attempt binds port 0 so the system chooses a free port. An exception
                    // from binding or from the accept loop it then runs is logged and counts as
                    // one failed attempt, so at most ten attempts are made.
                    for (int i = 0; i < COUNT_OF_RETRY; i++) {
                        // Once stopControl or clearResource has set mStopServer, the remaining
                        // attempts are skipped.
                        if (stopByClient()) {
                            return;
                        }
                        try {
                            mServerSocket = new ServerSocket(0); // 随机取端口
                            SinkLog.i(TAG, "startControl random port is : " + mServerSocket.getLocalPort());
                            if (mControlListener != null) {
                                // Reports the port that was actually bound, since clients can no
                                // longer reach the port that was requested.
                                mControlListener.onChangeServerPort(mServerSocket.getLocalPort());
                            }
                            // Blocks for the life of the server; when it ends by an exception, the
                            // catch below logs it and the loop either tries again or stops at the
                            // stopByClient check.
                            acceptData();
                            return;
                        } catch (Exception e1) {
                            SinkLog.w(TAG, "startControl rebind port is error!");
                        }
                    }
                } catch (SocketException e) {
                    SinkLog.w(TAG, "startControl SocketException socket is error!");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                } finally {
                    // Runs on every exit path, including a return from inside the retry loop, so
                    // flags, client sockets and the listener are reset even if stopControl was
                    // never called.
                    clearResource();
                }
            }
        }, null);
    }

    private void setServerStatus(boolean status) {
        SinkLog.w(TAG, "setServerStatus " + status);
        mServerStart = status;
    }

    /**
     * Both flags must agree: mServerStart is set only when acceptData starts and mStopServer is
     * set by clearResource, so this is false while binding and after any stop.
     */
    public boolean isServerStarted() {
        return mServerStart && !mStopServer;
    }

    private void setServerStop(boolean stop) {
        SinkLog.w(TAG, "setServerStop " + stop);
        mStopServer = stop;
    }

    /**
     * Closing the server socket makes the blocking accept in acceptData throw, which unwinds the
     * startControl runnable. clearResource runs here and again in that runnable's finally block;
     * by the second run the map is empty and the socket field is null, so it only resets flags.
     */
    public void stopControl() {
        // Returns early while the server is still binding or retrying, because mServerStart is set
        // only once acceptData begins.
        if (!mServerStart) {
            SinkLog.w(TAG, "stopControl mServerSocket close failed! Because it has not started!");
            return;
        }
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "stopControl mServerSocket close failed!" + e);
        } finally {
            clearResource();
        }
    }

    /**
     * Clearing mServerStart stops every loop at its next check, and closing each client socket
     * makes that reader's blocked read fail so it can exit. The listener is dropped too, which is
     * why a restart needs setControlListener again.
     */
    private void clearResource() {
        setServerStatus(false);
        setServerStop(true);
        mServerSocket = null;
        mControlListener = null;
        for (TelecontrolSocket client : mSourceSockets.values()) {
            try {
                client.socket.close();
            } catch (IOException e) {
                SinkLog.w(TAG, e);
            }
        }
        mSourceSockets.clear();
    }

    /**
     * Throws BindException when the port is already in use, which startControl turns into
     * random-port retries.
     */
    private void createServerSocket(int port) throws IOException {
        SinkLog.w(TAG, "createServerSocket port：" + port);
        mServerSocket = new ServerSocket(port);
    }

    /**
     * Handles one client per accept: the socket is stored, the sync loop is started if this is the
     * first client, and a reader runnable is submitted, so this thread never reads client data
     * itself and can return to accept at once.
     */
    private void acceptData() throws IOException {
        SinkLog.i(TAG, "acceptData ServerSocket create... ");
        setServerStatus(true);
        while (mServerStart) {
            Socket socket = mServerSocket.accept();
            // The size is taken before the put so that size == 0 identifies the first client: with
            // no clients the newcomer sees 0 and syncProgress starts, while a second client sees 1
            // and no extra loop starts.
            int size = mSourceSockets.size();
            // The new entry keeps TelecontrolSocket's initial type until parseData either marks it
            // 1 or removes it as a type 26 connection.
            mSourceSockets.put(socket.hashCode(), new TelecontrolSocket(socket));
            if (size == 0) {
                syncProgress(); // 第一个连接加入时开始同步进度
            }
            receiveData(socket);
        }
    }

    /**
     * True once clearResource has run, which lets the bind-retry loop stop early.
     */
    private boolean stopByClient() {
        if (mStopServer) {
            SinkLog.i(TAG, "stopByClient server is stop by client!");
            return true;
        }
        return false;
    }

    /**
     * Once a second, asks the listener to fill a type 24 request and, when out[0] parses to a
     * value above zero, sends it to every type 1 client. The loop ends when the last client leaves
     * the map, and acceptData starts a new one when a client next joins an empty map.
     */
    private void syncProgress() {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                // Exits when the server stops or the map empties, which can also happen when
                // parseData removes a type 26 client.
                while (mServerStart && mSourceSockets.size() != 0) {
                    try {
                        Thread.sleep(1000);
                        if (mControlListener != null) {
                            // getSendType maps 24 to 76, so jointSendData encodes out[0] and
                            // out[1] as two 4-byte big-endian ints in a 13-byte frame.
                            TelecontrolBean device = getReceiveDevice(24);
                            mControlListener.onExecuteAction(device);

                            // A missing or non-positive out[0] skips the broadcast for this tick;
                            // a non-numeric value throws NumberFormatException, which the catch
                            // inside the loop logs before the next tick.
                            if (device.out != null && Integer.parseInt(device.out[0]) > 0) {
                                for (Map.Entry<Integer, TelecontrolSocket> entry : mSourceSockets.entrySet()) {
                                    // Only clients that parseData has marked type 1 are targets; a
                                    // client that has not yet sent a message is skipped.
                                    if (entry.getValue().type == 1) {
                                        SinkLog.i(TAG, "syncProgress msgType: " + device.msgType + " -- sendType: " + device.sendType
                                                + " -- device.out: " + Arrays.toString(device.out));
                                        sendData(entry.getValue().socket, device);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
        }, null);
    }

    /**
     * Only acts for URL casts; it pushes the type 25 reply and then the type 19 reply to every
     * type 1 client, each through sendDataForMsgType.
     */
    public void syncPlayState() {
        PlayController mPlayController = UILife.getInstance().getPlayController();
        if (mPlayController != null) {
            OutParameters mInParameters = mPlayController.getPlayInfo();
            if (mInParameters != null && mInParameters.castType == OutParameters.CAST_TYPE_URL) {
                sendDataForMsgType(25);
                sendDataForMsgType(19);
            }
        }
    }

    public void syncVolume() {
        // Clearing every pending callback first turns repeated calls into one send: calls at 0 s
        // and 1.5 s cancel the first post and send type 14 once, at 3.5 s. This relies on
        // syncVolume being the only code in this class that posts to mHandler.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendDataForMsgType(14);
            }
        }, 2000);
    }

    /**
     * Pushes the media title only for URL casts with a non-empty title; each missing precondition
     * is logged and ends the call.
     */
    public void syncFileName() {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "syncFileName failed,playController is null");
            return;
        }
        OutParameters outParameters = playController.getPlayInfo();
        if (outParameters == null) {
            SinkLog.w(TAG, "syncFileName failed,playInfo is null");
            return;
        }
        if (outParameters.castType == OutParameters.CAST_TYPE_URL && !TextUtils.isEmpty(outParameters.mediaTitle)) {
            SinkLog.w(TAG, "syncFileName title:" + outParameters.mediaTitle);
            sendFileName(outParameters.mediaTitle);
        }
    }

    /**
     * Unlike sendDataForMsgType it does not consult the listener: the title itself becomes out[0],
     * and type 17 maps to sendType 71, which jointSendData encodes as the string bytes after the
     * 5-byte header.
     */
    private void sendFileName(final String title) {
        // With no clients there is nobody to send to, so no runnable is submitted.
        if(mSourceSockets.isEmpty()){
            return;
        }
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                TelecontrolBean device = getReceiveDevice(17);
                device.out = new String[1];
                device.out[0] = title;
                SinkLog.w(TAG, "sendFileName device.out:" + Arrays.toString(device.out));
                
                if (device.out != null && device.out.length > 0) {
                    for (Map.Entry<Integer, TelecontrolSocket> entry : mSourceSockets.entrySet()) {
                        if (entry.getValue().type == 1) {
                            SinkLog.i(TAG, "sendFileName msgType: " + device.msgType + " -- sendType: " + device.sendType
                                    + " -- device.out: " + Arrays.toString(device.out));
                            sendData(entry.getValue().socket, device);
                        }
                    }
                }
            }
        },null);
    }

    /**
     * Builds a request of the given type, lets the listener fill device.out, and sends the result
     * to every type 1 client; nothing is sent when there are no clients, no listener, or when out
     * is still null or empty after the listener returns.
     */
    public void sendDataForMsgType(final int msgtype) {
        if(mSourceSockets.isEmpty()){
            return;
        }
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                TelecontrolBean device = getReceiveDevice(msgtype);
                if (mControlListener != null) {
                    mControlListener.onExecuteAction(device);

                    if (device.out != null && device.out.length > 0) {
                        for (Map.Entry<Integer, TelecontrolSocket> entry : mSourceSockets.entrySet()) {
                            if (entry.getValue().type == 1) {
                                SinkLog.i(TAG, "sendDataForMsgType msgType: " + device.msgType + " -- sendType: " + device.sendType
                                        + " -- device.out: " + Arrays.toString(device.out));
                                sendData(entry.getValue().socket, device);
                            }
                        }
                    }
                }
            }
        },null);
    }

    // 获取接收deviceBean
    private TelecontrolBean getReceiveDevice(int type) {
        TelecontrolBean device = new TelecontrolBean(type);
        // A type without a mapping in getSendType gets 0, which jointSendData turns into a null
        // frame, so sendData then writes nothing.
        device.sendType = getSendType(type);
        return device;
    }

    /**
     * One reader per client: each pass calls parseData, which blocks until a frame header arrives,
     * then sleeps 5 ms. The loop ends once the socket is closed, for example by parseData after a
     * zero length or a read error, removing the entry from the map, or when the server stops.
     */
    private void receiveData(final Socket socket) {
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                while (mServerStart) {
                    if (socket != null) {
                        if (!socket.isConnected()) {
                            if (mSourceSockets.containsKey(socket.hashCode())) {
                                mSourceSockets.remove(socket.hashCode());
                            }
                            break;
                        }
                        if (!socket.isClosed()) {
                            parseData(socket);
                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        } else {
                            if (mSourceSockets.containsKey(socket.hashCode())) {
                                mSourceSockets.remove(socket.hashCode());
                            }
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        },null);

    }

    /**
     * Reads one frame: a 4-byte big-endian total length, a 1-byte message type, then a payload
     * that depends on the type. The length counts the header, so a string payload is len - 5
     * bytes; a frame starting 00 00 00 0A 03 carries a 5-byte string. A length of 0 or one above
     * 10485760 closes the connection instead of reading on.
     */
    private void parseData(Socket socket) {
        try {
            DataInputStream dis = new DataInputStream(socket.getInputStream());
            byte[] buff = new byte[4];
            dis.read(buff);
            // byteArrayToInt reads the four bytes as a big-endian int.
            int len = byteArrayToInt(buff);
            // After this close, receiveData sees the socket closed on its next pass, removes it
            // from the map and exits.
            if (len == 0) {
                dis.close();
                socket.close();
                SinkLog.i(TAG, "parseData socket close... ");
            } else if (len > 10 * 1024 * 1024) {
                dis.close();
                socket.close();
                SinkLog.w(TAG, "parseData socket close, too much data " + len);
            } else {
                buff = new byte[1];
                dis.read(buff);
                // The byte is signed, so a type byte of 0x80 or above becomes negative and falls
                // through to the default branch with no action.
                int msgType = buff[0];
                SinkLog.i(TAG, "parseData msgType: " + msgType + " " + socket.getRemoteSocketAddress());
                // A type 26 client is dropped from the map so it receives no broadcasts and does
                // not keep syncProgress alive; its reader keeps running because it still holds the
                // socket.
                if (msgType == 26) { // 截屏连接
                    if (mSourceSockets.containsKey(socket.hashCode())) {
                        SinkLog.i(TAG, "parseData remove cut pic socket...");
                        mSourceSockets.remove(socket.hashCode());
                    }
                } else {
                    // Any other message marks the client as type 1, the flag the broadcast methods
                    // use to choose recipients.
                    if (mSourceSockets.containsKey(socket.hashCode())) {
                        mSourceSockets.get(socket.hashCode()).type = 1;
                    }
                }

                // Branches that pass the socket to onExecuteAction send the listener's reply
                // straight back to this client; branches using the one-argument form never reply.
                switch (msgType) {
                    case 1: // 0x01
                    case 2: // 0x02
                    case 4: // 0x04
                    case 5: // 0x05
                    case 6: // 0x06
                    case 7: // 0x07
                    {
                        // These types carry no payload and get no reply.
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        onExecuteAction(device);
                    }
                    break;
                    case 3:  // 0x03
                    case 27: // 0x1b
                    {
                        // Decodes the rest of the frame as a string in the platform default
                        // charset; readFully waits for all len - 5 bytes.
                        buff = new byte[len - 5];
                        dis.readFully(buff);
                        String str = new String(buff);
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[] { str });
                        onExecuteAction(device);
                    }
                    break;
                    case 8:  // 0x08
                    case 9:  // 0x09
                    case 10: // 0x0a
                    {
                        // A 4-byte big-endian int payload, handed to the listener as its decimal
                        // string.
                        buff = new byte[4];
                        dis.read(buff);
                        int value = byteArrayToInt(buff);
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[] { value + "" });
                        onExecuteAction(device);
                    }
                    break;
                    case 11: // 0x0b
                    case 13: // 0x0d
                    {
                        // A single signed byte, so values 128 to 255 reach the listener as
                        // negative numbers.
                        buff = new byte[1];
                        dis.read(buff);
                        int value = buff[0];
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[] { value + "" });
                        onExecuteAction(device);
                    }
                    break;
                    case 12: // 0x0c
                    case 14: // 0x0e
                    {
                        // These requests have no payload; the reply frame is built from device.out
                        // after the listener returns.
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    case 15: // 0x0f
                    case 18: // 0x12
                    {
                        // The byte is a rate gear that exchangeRateToBu turns into a factor, so
                        // gear 4 becomes "1.5" and an unknown gear "1.0". Afterwards a type 19
                        // request is broadcast so every type 1 client learns the resulting rate.
                        buff = new byte[1];
                        dis.read(buff);
                        int value = buff[0];
                        float temp = exchangeRateToBu(value);
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[]{temp + ""});
                        device.sendType = getSendType(msgType);
                        onExecuteAction(device);
                        sendDataForMsgType(19);
                    }
                    break;
                    case 16: // 0x10
                    case 17: // 0x11
                    case 19: // 0x13
                    {
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    case 20: // 0x14
                    {
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    case 21: // 0x15
                    case 29: // 0x1d
                    {
                        // A one-byte payload forwarded as a decimal string, with no reply.
                        buff = new byte[1];
                        dis.read(buff);
                        int type = buff[0];
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[]{type + ""});
                        onExecuteAction(device);
                    }
                    break;
                    case 22: // 0x16
                    case 23: // 0x17
                    {
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    case 24: // 0x18
                    {
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    case 25: // 0x19
                    {
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    case 26: // 0x1a 截图
                    {
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    case 28: // 0x1c
                    {
                        TelecontrolBean sendDevice = new TelecontrolBean(msgType);
                        sendDevice.sendType = getSendType(msgType);
                        onExecuteAction(socket, sendDevice);
                    }
                    break;
                    case 30: // 0x1e
                    case 32: // 0x20
                    case 33: // 0x21
                    case 34: // 0x22
                    case 39: // 0x27
                    case 41: // 0x29
                    {
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    case 31: // 0x1f
                    {
                        // Four consecutive single-byte fields read through one reused buffer and
                        // passed to the listener in the order read.
                        buff = new byte[1];
                        dis.read(buff);
                        int type = buff[0];
                        dis.read(buff);
                        int action = buff[0];
                        dis.read(buff);
                        int alpha = buff[0];
                        dis.read(buff);
                        int delay = buff[0];
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[]{type + "", action + "", alpha + "", delay + ""});
                        onExecuteAction(device);
                    }
                    break;
                    case 35: // 0x23
                    case 36: // 0x24
                    case 37: // 0x25
                    {
                        TelecontrolBean device = new TelecontrolBean(msgType);
                        onExecuteAction(device);
                    }
                    break;
                    case 38: // 0x26 wifi信息
                    {
                        // Six fields follow, each a one-byte length and then that many bytes. The
                        // first three become strings and the last three contribute only their
                        // first byte as a number; a field whose length byte is 0 stays null and
                        // yields an empty string.
                        buff = null;
                        byte[] password = null;
                        byte[] bid = null;
                        byte[] security_type = null;
                        byte[] hidden = null;
                        byte[] hotel_mode = null;
                        buff = readDataByWifi(dis,buff);
                        password = readDataByWifi(dis,password);
                        bid = readDataByWifi(dis,bid);
                        security_type = readDataByWifi(dis,security_type);
                        hidden = readDataByWifi(dis,hidden);
                        hotel_mode = readDataByWifi(dis,hotel_mode);
                        String bName = "";
                        String pwd = "";
                        String bSSID = "";
                        String security = "";
                        String isHidden = "";
                        String hotelMode = "";
                        if (buff != null){
                            bName = new String(buff);
                        }
                        if (password != null){
                            pwd = new String(password);
                        }
                        if (bid != null){
                            bSSID = new String(bid);
                        }
                        if (security_type != null) {
                            security = security_type[0] + "";
                        }
                        if (hidden != null) {
                            isHidden = hidden[0] + "";
                        }
                        if (hotel_mode != null) {
                            hotelMode = hotel_mode[0] + "";
                        }
                        SinkLog.i(TAG, "wifi security:" + security + ",hidden:" + isHidden + ",hotel mode:" + hotelMode);
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[]{bName,pwd,bSSID,security,isHidden,hotelMode});
                        onExecuteAction(device);
                    }
                    break;
                    case 40: // 0x28
                    {
                        // Two bytes are read and only the second is used.
                        buff = new byte[2];
                        dis.read(buff);
                        int type = buff[1];
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[]{type + ""});
                        onExecuteAction(device);
                    }
                    break;
                    case 44: // 0x2c
                    case 45: // 0x2d
                     {
                        // Same string framing as types 3 and 27, but here the listener's reply is
                        // sent back through sendType 88 or 89.
                        buff = new byte[len - 5];
                        dis.readFully(buff);
                        String str = new String(buff);
                        SinkLog.i(TAG, "receive str:" + str);
                        TelecontrolBean device = new TelecontrolBean(msgType, new String[]{str});
                        device.sendType = getSendType(msgType);
                        onExecuteAction(socket, device);
                    }
                    break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            SinkLog.w(TAG, e);
            try {
                socket.close();
            } catch (IOException e1) {
                SinkLog.w(TAG, e1);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Used for messages that are only acted on and never answered.
     */
    private void onExecuteAction(TelecontrolBean device) {
        onExecuteAction(null, device);
    }

    /**
     * The listener runs on the calling reader thread; a reply is written only when a socket was
     * given and the listener left device.out non-null.
     */
    private void onExecuteAction(Socket socket, TelecontrolBean device) {
        if (mControlListener != null) {
            mControlListener.onExecuteAction(device);
            if (socket != null && device.out != null) {
                SinkLog.i(TAG,"onExecuteAction msg type: "+device.msgType + " -- sendType: "+device.sendType+
                        " -- device.out: "+Arrays.toString(device.out));
                sendData(socket, device);
            }
        }
    }

    /**
     * Reads a one-byte length and then that many bytes. A zero length returns the array passed in,
     * which is null at every call site. A length byte of 128 or more is negative, so the
     * allocation throws, the exception is logged and the passed array is returned.
     */
    private byte[] readDataByWifi(DataInputStream dis, byte[] bytes) {
        try {
            byte[] buff = new byte[1];
            dis.read(buff);
            int dataLen = buff[0];
            SinkLog.i(TAG, "readDataByWifi dataLen: " + dataLen);
            if (dataLen != 0) {
                bytes = new byte[dataLen];
            }
            if (bytes != null){
                dis.read(bytes);
            }
        }catch (Exception e){
            SinkLog.w(TAG,e);
        }
        return bytes;
    }

    /**
     * Encodes first and writes only to a connected socket. Write errors are logged and the encoded
     * bytes are still returned, so a non-null result does not prove delivery; null means
     * jointSendData produced no frame for this sendType.
     */
    public byte[] sendData(Socket socket, TelecontrolBean dongleDevice) {
        SinkLog.i(TAG, "sendData");
        byte[] data;
        try {
            data = jointSendData(dongleDevice);
            if (socket != null && socket.isConnected()) {
                try {
                    OutputStream outputStream = socket.getOutputStream();
                    if (outputStream != null && data != null) {
                        outputStream.write(data);
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            data = null;
        }
        return data;
    }

    // 获取发送的Tag
    private int getSendType(int msgType) {
        int tag = 0;
        switch (msgType) {
            case 12:
                tag = 68;
                break;
            case 14:
                tag = 69;
                break;
            case 16:
                tag = 70;
                break;
            case 17:
                tag = 71;
                break;
            case 18:
            case 19:
                tag = 72;
                break;
            case 20:
                tag = 73;
                break;
            case 22:
                tag = 74;
                break;
            case 23:
                tag = 75;
                break;
            case 24:
                tag = 76;
                break;
            case 25:
                tag = 77;
                break;
            case 26:
                tag = 78;
                break;
            case 28:
                tag = 79;
                break;
            case 30:
                tag = 87;
                break;
            case 32:
                tag = 81;
                break;
            case 33:
                tag = 82;
                break;
            case 34:
                tag = 83;
                break;
            case 39:
                tag = 85;
                break;
            case 41:
                tag = 86;
                break;
            case 44:
                tag = 88;
                break;
            case 45:
                tag = 89;
                break;
            default:
                break;
        }
        return tag;
    }

    public static int byteArrayToInt(byte[] bytes) {
        // Big-endian decode of the first four bytes, each masked so signed bytes do not
        // sign-extend: {0, 0, 1, 2} gives 258 and four 0xFF bytes give -1. The array must hold at
        // least four elements.
        return bytes[3] & 0xFF | (bytes[2] & 0xFF) << 8 | (bytes[1] & 0xFF) << 16 | (bytes[0] & 0xFF) << 24;
    }

    /**
     * Builds one outgoing frame for device.sendType: a 4-byte big-endian total length that
     * includes itself, the type byte, then the payload. Each case returns its own bytes; a case
     * that throws only logs and reaches the null return at the end, as does any unknown sendType.
     */
    public byte[] jointSendData(TelecontrolBean device) {
        SinkLog.i(TAG, "jointSendData... ");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        byte[] ret = null;
        switch (device.sendType) {
            case 64: // 0x40
            case 65: // 0x41
            case 66: // 0x42
            case 67: // 0x43
                try {
                    // 5 is 4 length bytes plus the type byte, with no payload.
                    dataOutputStream.writeInt(5);
                    dataOutputStream.write(device.sendType);
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 68: // 0x44
                try {
                    // 6 is 4 + 1 + one value byte; writeByte keeps only the low 8 bits of the
                    // parsed int, so 300 would go out as 44.
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 69: // 0x45
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 70: // 0x46
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 71: // 0x47
                try {
                    if (device.out == null) {
                        return null;
                    }
                    if (device.out[0] == null) {
                        return null;
                    }
                    // The length counts the UTF-8 bytes of the string, so a 10-byte string gives a
                    // total of 15.
                    byte[] zfcChars = device.out[0].getBytes("UTF8");
                    int messageLen = zfcChars.length;
                    int totalLen = messageLen + 5;
                    dataOutputStream.writeInt(totalLen);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(device.out[0].getBytes());
                    ret = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 72: // 0x48
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    // The float rate is turned back into a gear, so "1.5" becomes 4 and any value
                    // outside the table becomes 2.
                    int playMode = exchangeRateToClient(Float.parseFloat(device.out[0]));
                    dataOutputStream.write(playMode);
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 73: // 0x49
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 74: // 0x4a
            case 75: // 0x4b
            case 77: // 0x4d
                try {
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write(device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 76: // 0x4c
                try {
                    if (device.out[0] == null) {
                        return null;
                    } else if (device.out.length < 1) {
                        return null;
                    }
                    // 13 is 4 + 1 + two 4-byte ints; out must hold two numeric strings, and
                    // {"3000", "60000"} are written as 00 00 0B B8 and 00 00 EA 60.
                    dataOutputStream.writeInt(13);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(intToByteArray(Integer.parseInt(device.out[0])));
                    dataOutputStream.write(intToByteArray(Integer.parseInt(device.out[1])));
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 79: // 0x4f
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    }
                    byte[] zfcChars = device.out[0].getBytes("UTF8");
                    int messageLen = zfcChars.length;
                    int totalLen = messageLen + 5;
                    dataOutputStream.writeInt(totalLen);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(device.out[0].getBytes());
                    ret = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 81: // 0x51
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    } else if (device.out.length < 4) {
                        return null;
                    }
                    // 9 is 4 + 1 + four single-byte values taken from out[0] to out[3].
                    int messageLen = 5;
                    dataOutputStream.writeInt(4 + messageLen);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    dataOutputStream.writeByte(Integer.parseInt(device.out[1]));
                    dataOutputStream.writeByte(Integer.parseInt(device.out[2]));
                    dataOutputStream.writeByte(Integer.parseInt(device.out[3]));
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 82: // 0x52
                int messageLen = 0;
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    } else if (device.out.length < 8) {
                        return null;
                    }
                    // Each entry is written as a one-byte length and then its bytes, so the total
                    // adds the 5 header bytes and 8 length bytes: eight 3-byte strings give 24 + 5
                    // + 8 = 37. versionLens holds eight lengths.
                    int versionLen = 0;
                    byte[] temp = null;
                    int[] versionLens = new int[8];
                    for (int i = 0; i < device.out.length; i++) {
                        temp = device.out[i].getBytes("UTF8");
                        versionLen = temp.length;
                        versionLens[i] = versionLen;
                        messageLen = messageLen + versionLen;
                    }
                    int totalLen = messageLen + 5 + 8;
                    dataOutputStream.writeInt(totalLen);
                    dataOutputStream.write((byte) device.sendType);
                    for (int i = 0; i < device.out.length; i++) {
                        dataOutputStream.writeByte(versionLens[i]);
                        dataOutputStream.write(device.out[i].getBytes());
                    }
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 83: // 0x53
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    }
                    byte[] zfcChars1 = device.out[1].getBytes("UTF8");
                    int messageLenDev = zfcChars1.length;
                    byte[] zfcChars2 = device.out[2].getBytes("UTF8");
                    int messageLenDevflag = zfcChars2.length;
                    // The total equals the bytes written: 4 + 1 type + 1 constant + 1 value + 1
                    // length byte + the first string + a 2-byte length + the second string;
                    // strings of 5 and 20 bytes give 10 + 25 = 35.
                    int totalLen = (1 + messageLenDev + 8 + messageLenDevflag) + 1;
                    dataOutputStream.writeInt(totalLen);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.writeByte(1);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    dataOutputStream.writeByte(messageLenDev);
                    dataOutputStream.write(zfcChars1);
                    dataOutputStream.writeShort(messageLenDevflag);
                    dataOutputStream.write(zfcChars2);
                    ret = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + "out:" + device.out[0] + " out1:"
                            + device.out[1] + " out2:" + device.out[2]);
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 78: // 0x4e 截图
                try {
                    // Needs two numeric out entries and picData; the length is the UTF-8 size of
                    // the out strings + 5 + the image size, so out {"1", "0"} with 1000 image
                    // bytes gives 1007, matching 4 + 1 + 1 + 1 + 1000.
                    if (device.out == null || device.out.length < 2) {
                        SinkLog.w(TAG, "jointSendData device.out is error");
                        return null;
                    }
                    if (device.picData == null || device.picData.length < 0) {
                        SinkLog.w(TAG, "jointSendData device.picData is error");
                        return null;
                    }
                    int msgLen = getMsgLength(device) + device.picData.length;
                    dataOutputStream.writeInt(msgLen);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    dataOutputStream.writeByte(Integer.parseInt(device.out[1]));
                    if (device.picData != null) {
                        dataOutputStream.write(device.picData);
                    }
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 84: // 0x54
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    }
                    // 6 is 4 + 1 + one value byte.
                    dataOutputStream.writeInt(6);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    ret = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData TE_SEND_INFO_UPDATE_PRO length: " + ret.length);
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 85: // 0x55
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    } else if (device.out.length < 4) {
                        return null;
                    }
                    int[] singleLen = new int[6];
                    int totalLen = 0;
                    int msgTotalLen = 0;
                    for (int i = 0; i < device.out.length; i++) {
                        byte[] temp = device.out[i].getBytes("UTF8");
                        singleLen[i] = temp.length;
                        totalLen = totalLen + temp.length;
                    }
                    // 3 + 8 = 11 covers the 5-byte header and one length byte for each of six
                    // entries, and totalLen adds the byte counts of the entries; singleLen holds
                    // at most six lengths.
                    msgTotalLen = 3 + totalLen + 8;
                    dataOutputStream.writeInt(msgTotalLen);
                    dataOutputStream.write((byte) device.sendType);
                    // 前三项写字符串，其余写单字节数值
                    for (int i = 0; i < device.out.length; i++) {
                        dataOutputStream.writeByte(singleLen[i]);
                        if (i <= 2) {
                            dataOutputStream.write(device.out[i].getBytes());
                        } else {
                            dataOutputStream.writeByte(Integer.parseInt(device.out[i]));
                        }
                        SinkLog.i(TAG, "jointSendData " + device.sendType + "out:" + device.out[i]);
                    }
                    ret = byteArrayOutputStream.toByteArray();
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 86: // 0x56
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    }
                    // 7 is 4 + 1 type + a constant 0x01 byte + one value byte.
                    dataOutputStream.writeInt(7);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(0x01);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    ret = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 87: // 0x57
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    } else if (device.out[1] == null) {
                        return null;
                    }
                    byte[] listBytes = device.out[1].getBytes("UTF8");
                    int listLen = listBytes.length;
                    // 9 header bytes (4 + 1 + 1 constant + 1 value + a 2-byte list length) plus
                    // the list bytes, so a 100-byte list gives 109.
                    dataOutputStream.writeInt(listLen + 7 + 2);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(0x01);
                    dataOutputStream.writeByte(Integer.parseInt(device.out[0]));
                    dataOutputStream.writeShort(listLen);
                    dataOutputStream.write(listBytes);
                    ret = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " listBytes:" + device.out[1]);
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 88: // 0x58
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    }
                    // Same layout as sendType 71: header then the string, with total = UTF-8
                    // length + 5.
                    byte[] zfcChars = device.out[0].getBytes("UTF8");
                    int messageLen2 = zfcChars.length;
                    messageLen2 = messageLen2 + 5;
                    dataOutputStream.writeInt(messageLen2);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(device.out[0].getBytes());
                    ret = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 89: // 0x59
                try {
                    if (device.out == null) {
                        return null;
                    } else if (device.out[0] == null) {
                        return null;
                    }
                    // Encoded exactly like 88 except for the type byte.
                    byte[] zfcChars = device.out[0].getBytes("UTF8");
                    int messageLen2 = zfcChars.length;
                    messageLen2 = messageLen2 + 5;
                    dataOutputStream.writeInt(messageLen2);
                    dataOutputStream.write((byte) device.sendType);
                    dataOutputStream.write(device.out[0].getBytes());
                    ret = byteArrayOutputStream.toByteArray();
                    SinkLog.i(TAG, "jointSendData " + device.sendType + " out:" + device.out[0]);
                    closeStream(byteArrayOutputStream);
                    closeStream(dataOutputStream);
                    return ret;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            default:
                break;
        }
        // Reached for an unknown sendType or after a case's try block threw; both give null.
        closeStream(byteArrayOutputStream);
        closeStream(dataOutputStream);
        return null;
    }

    /**
     * Close errors are only logged, so cleanup never makes encoding fail.
     */
    private void closeStream(DataOutputStream dataOutputStream) {
        try {
            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void closeStream(ByteArrayOutputStream byteArrayOutputStream) {
        try {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Sums the UTF-8 byte counts of every out entry and adds the 5-byte header, so every entry
     * must be non-null. Only the sendType 78 frame uses it, and its caller adds the image size.
     */
    private int getMsgLength(TelecontrolBean device) throws UnsupportedEncodingException {
        int messageLen = 0;
        byte[] temp = null;
        for (int i = 0; i < device.out.length; i++) {
            temp = device.out[i].getBytes("UTF8");
            messageLen = messageLen + temp.length;
        }
        messageLen = messageLen + 5;
        return messageLen;
    }

    public byte[] intToByteArray(int a) {
        // Inverse of byteArrayToInt, with the most significant byte first: 258 becomes {0, 0, 1,
        // 2}.
        byte[] ret = new byte[4];
        ret[0] = (byte) ((a >> 24) & 0xFF); //大端
        ret[1] = (byte) ((a >> 16) & 0xFF);
        ret[2] = (byte) ((a >> 8) & 0xFF);
        ret[3] = (byte) (a & 0xFF);
        return ret;
    }

    /**
     * 倍速档位换成倍速
     */
    public float exchangeRateToBu(int rate) {
        // Gear 2 and any gear not listed keep this default of 1.0, so every input maps to a usable
        // rate.
        float result = 1.0f;
        switch (rate) {
            case 0: // 0.5
                result = 0.5f;
                break;
            case 1: // 0.75
                result = 0.75f;
                break;
            case 3: // 1.25
                result = 1.25f;
                break;
            case 4: // 1.5
                result = 1.5f;
                break;
            case 5: // 1.75
                result = 1.75f;
                break;
            case 6: // 2
                result = 2.0f;
                break;
        }

        return result;
    }

    public int exchangeRateToClient(float bu) {
        // Reverse of exchangeRateToBu. BigDecimal.compareTo ignores scale, so 1.0 and 1 compare
        // equal. The float is widened to double, and each listed rate is an exact binary fraction,
        // so it matches; any other value, such as 1.1, falls back to gear 2.
        int rate = 2; // 1.0
        BigDecimal data = BigDecimal.valueOf(bu);
        if (data.compareTo(BigDecimal.valueOf(0.5)) == 0) {
            rate = 0;
        } else if (data.compareTo(BigDecimal.valueOf(0.75)) == 0) {
            rate = 1;
        } else if (data.compareTo(BigDecimal.valueOf(1.0)) == 0) {
            rate = 2;
        } else if (data.compareTo(BigDecimal.valueOf(1.25)) == 0) {
            rate = 3;
        } else if (data.compareTo(BigDecimal.valueOf(1.5)) == 0) {
            rate = 4;
        } else if (data.compareTo(BigDecimal.valueOf(1.75)) == 0) {
            rate = 5;
        } else if (data.compareTo(BigDecimal.valueOf(2.0)) == 0) {
            rate = 6;
        }
        return rate;
    }
}
