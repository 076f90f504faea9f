/*
 * Worker thread that writes each queued remote-control frame directly to a socket's output stream.
 * Callers enqueue events with startSend, and run takes them one at a time, encodes each with
 * getData, then writes and flushes the bytes. The loop ends when the stream is null or any
 * exception occurs. release also ends it by closing the stream, clearing and dropping the queue
 * and interrupting the thread.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.OutputStream;
import java.net.Socket;

/**
 * 远端控制指令的数据发送线程
 */
public class RcSendHandler extends Thread {

    private static final String TAG = "RcSendHandler";

    private OutputStream mOutputStream;
    private RcEventQueue protocolQueues = new RcEventQueue();
    /**
     * Result of the last write; false until a first write succeeds.
     */
    private boolean startListen;

    public RcSendHandler(Socket socket) {
        try {
            SinkLog.i(TAG, "new connection come");
            this.mOutputStream = socket.getOutputStream();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public synchronized void startSend(RcEventInfo rcEventInfo) {
        try{
            protocolQueues.enqueue(rcEventInfo);
        }catch (Exception e){
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public void run() {
        SinkLog.i(TAG, "start listen");
        // If getOutputStream failed in the constructor, the stream is null and the loop never
        // runs.
        while (mOutputStream != null) {
            try {
                RcEventInfo protocolInfo = protocolQueues.next();
                if (protocolInfo != null) {
                    // getData rebuilds the frame on each call, so each event is encoded up to
                    // three times.
                    if (protocolInfo.getData() == null) continue;
                    SinkLog.i(TAG, "start sen data len " + protocolInfo.getData().length);
                    // A failed write is only recorded here, and the loop keeps taking events.
                    startListen = tcpSendData(protocolInfo.getData());
                } else {
                    // A null event reaches here only if removing it from the queue threw. The loop
                    // then exits unless the last write succeeded.
                    if (!startListen) {
                        break;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                break;
            }
        }
    }

    /**
     * TCP发送数据
     */
    protected boolean tcpSendData(byte[] datas) {
        boolean isOk = true;
        try {
            if (mOutputStream != null) {
                mOutputStream.write(datas);
                mOutputStream.flush();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            isOk = false;
        }
        return isOk;
    }

    public synchronized void release() {
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } finally {
                mOutputStream = null;
            }
        }
        if (protocolQueues != null) {
            protocolQueues.release();
            protocolQueues = null;
        }
        // The interrupt breaks the wait inside next, and the nulled queue makes any later next
        // call throw, so run exits either way.
        this.interrupt();
    }
}
