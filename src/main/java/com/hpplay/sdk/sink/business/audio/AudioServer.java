/*
 * Wraps one UDP socket bound to a port the system picks. createSocket must run before sendPacket,
 * which sends packets the caller builds to whatever address they carry. release closes the socket,
 * and a later createSocket can then open a new one.
 */
package com.hpplay.sdk.sink.business.audio;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 通过UDP发送音频数据
 */
public class AudioServer {
    private static final String TAG = "AudioServer";
    private DatagramSocket mAudioSocket = null;
    private DatagramPacket mPacket = null;
    private int mAudioPort = -1;
    /**
     * 4096 * 2 + 2 * 1024 = 10240 bytes, used only as the backing array of mPacket; sendPacket
     * sends the caller's packet and never this buffer.
     */
    private byte[] mPacketData = new byte[4096 * 2 + 2 * 1024];

    /**
     * 创建UDP
     */
    public void createSocket() {
        // A second call while a socket is open keeps the existing socket and port.
        if (mAudioSocket != null) {
            SinkLog.w(TAG, "createSocket ignore");
            return;
        }
        try {
            // Port 0 asks the system for any free port, which is read back so getPort can report
            // it; getPort stays -1 until a socket has been created.
            mAudioSocket = new DatagramSocket(0);
            mAudioPort = mAudioSocket.getLocalPort();
            SinkLog.i(TAG, "createSocket at " + mAudioPort);
            if (mPacket == null) {
                mPacket = new DatagramPacket(mPacketData, mPacketData.length);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public int getPort() {
        return mAudioPort;
    }


    /**
     * 发送数据
     */
    public void sendPacket(DatagramPacket packet) {
        // Without createSocket the packet is dropped with only a log line.
        if (mAudioSocket == null) {
            SinkLog.w(TAG, "sendPacket ignore");
            return;
        }
        try {
            mAudioSocket.send(packet);
            SinkLog.w(TAG, "sendPacket " + packet.getPort());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * 关闭udp
     */
    private void closeSocket() {
        if (mAudioSocket != null) {
            try {
                mAudioSocket.close();
                // Clearing the reference lets createSocket open a fresh socket after release.
                mAudioSocket = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        SinkLog.i(TAG, "release");
        closeSocket();
    }
}
