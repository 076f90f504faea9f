/*
 * Base class that sends encoded audio to connected phones over UDP. Subclasses provide recording
 * through startRecord, stopRecord and isAudioSecretOpen, and must set mParser. createAudioServer
 * opens the AudioServer socket once and starts recording. Phones join with addDevice and leave
 * with removeDevice, and the list never holds more than MAX_CONNECT_DEVICE entries once addDevice
 * returns. sendAudioData puts a 12-byte header on each packet, with a rising sequence number and
 * timestamp, and sends it to every listed device. When isAudioSecretOpen is true, closing tells
 * the connected phone to stop, clears the list, frees the server and stops recording.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AudioCapture {
    private final String TAG = "AudioCapture";
    /**
     * With a limit of 1, each new device with a different cuid replaces the current one.
     */
    private static final int MAX_CONNECT_DEVICE = 1;//最大可同时连接设备数
    private short mSn = 0;
    /**
     * Timestamp base. sendAudioData adds 480 before each send, so the first packet carries 960.
     */
    private int mStartPts = 480;
    private List<AudioDevice> mDeviceList = null;
    private AudioServer mAudioServer = null;
    private OutputStream mDataOutputStream;
    private File mSaveFile = new File(Environment.getExternalStorageDirectory(), "audio-data.aac");
    private boolean saveToSDCard = false;

    protected Parser mParser;

    public void createAudioServer() {
        // The check on mAudioServer means repeat calls neither open a second socket nor start
        // recording again.
        if (mAudioServer == null) {
            SinkLog.i(TAG, "createAudioServer");
            mAudioServer = new AudioServer();
            mAudioServer.createSocket();
            try {
                if (saveToSDCard) {
                    if (mSaveFile.exists()) {
                        mSaveFile.delete();
                    }
                    mSaveFile.createNewFile();
                    mDataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mSaveFile)));
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            startRecord();
        }
    }

    /**
     * 增加手机端连接，与现有列表中的设备比较cuid，相同则先移除旧的再添加；超过最大连接数时断开第一台
     */
    public void addDevice(AudioDevice audioDevice) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        // A device with the same cuid is removed first, so a phone that reconnects replaces its
        // old entry instead of appearing twice.
        Iterator<AudioDevice> iterator = mDeviceList.iterator();
        while (iterator.hasNext()) {
            AudioDevice device = iterator.next();
            if (TextUtils.equals(audioDevice.cuid, device.cuid)) {
                iterator.remove();
                break;
            }
        }
        mDeviceList.add(audioDevice);
        // Example: the list holds phone A and phone B, with another cuid, is added. The size
        // becomes 2, so A is told to stop and removed, leaving only B. mParser must be set before
        // this branch runs.
        if (mDeviceList.size() > MAX_CONNECT_DEVICE) {
            mParser.sendAudioSecretStopMessage(mDeviceList.get(0).cuid);
            mDeviceList.remove(0);
        }
    }

    /**
     * 关闭私密声音：通知已连接的手机端停止，释放资源并提示
     */
    public void closeAudioSecretWithToast(Context context) {
        if (isAudioSecretOpen()) {
            // The stop message is sent only when the list is exactly full; with a limit of 1 that
            // means one phone is connected.
            if (mDeviceList != null && mDeviceList.size() == MAX_CONNECT_DEVICE) {
                mParser.sendAudioSecretStopMessage(mDeviceList.get(0).cuid);
            }
            // release clears the list and frees the server; stopAudioServer then closes the debug
            // stream and finds the server already null.
            release();
            stopAudioServer();
            stopRecord();
            LeboToast.show(context, Resource.getString("quit_secret_voice"), Toast.LENGTH_LONG);
        }
    }

    /**
     * 移除指定cuid的设备，列表为空时停止声音接收
     */
    public void removeDevice(String cuid, Context context) {
        if (mDeviceList != null) {
            Iterator<AudioDevice> iterator = mDeviceList.iterator();
            while (iterator.hasNext()) {
                AudioDevice device = iterator.next();
                if (TextUtils.equals(cuid, device.cuid)) {
                    // The phone is told to stop before its entry is dropped, and only the first
                    // entry with that cuid is removed.
                    mParser.sendAudioSecretStopMessage(device.cuid);
                    iterator.remove();
                    break;
                }
            }
            // An empty list closes everything, but only if the subclass reports that secret audio
            // is open.
            if (mDeviceList.isEmpty()) {
                SinkLog.i(TAG, "removeDevice has no device");
                closeAudioSecretWithToast(context);
            }
        }
    }

    public abstract void startRecord();

    public abstract void stopRecord();

    public abstract boolean isAudioSecretOpen();

    private void stopAudioServer() {
        if (mDataOutputStream != null) {
            try {
                mDataOutputStream.flush();
                mDataOutputStream.close();
                mDataOutputStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (mAudioServer != null) {
            mAudioServer.release();
            mAudioServer = null;
        }
    }


    public void sendAudioData(byte[] buffer, int len) {
        try {
            // Header layout: two fixed bytes, then mSn as 16-bit big-endian in bytes 2-3,
            // mStartPts as 32-bit big-endian in bytes 4-7, and zeros in bytes 8-11. The caller
            // must keep these 12 bytes free in front of len bytes of payload.
            buffer[0] = (byte) 0x80;
            buffer[1] = (byte) 0x60;
            // Example: the first call sets mSn to 1 and mStartPts to 960, so bytes 2-7 are 00 01
            // 00 00 03 C0. mSn is a short, so after 32767 it becomes -32768, and bytes 2-3 then
            // read 80 00.
            mSn++;
            buffer[2] = (byte) (mSn >> 8);
            buffer[3] = (byte) mSn;
            mStartPts += 480;
            buffer[4] = (byte) (mStartPts >> 24);
            buffer[5] = (byte) (mStartPts >> 16);
            buffer[6] = (byte) (mStartPts >> 8);
            buffer[7] = (byte) mStartPts;
            buffer[8] = 0;
            buffer[9] = 0;
            buffer[10] = 0;
            buffer[11] = 0;
            // Total length sent is the 12-byte header plus the payload.
            sendPacket(buffer, 12 + len);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
        }
    }

    private void sendPacket(byte[] data, int length) {
        // Any exception thrown here, including one from a null list, is caught and logged by
        // sendAudioData.
        for (AudioDevice device : mDeviceList) {
            // Devices with no address or with a port that is not positive are skipped, and the
            // debug copy is written once for each device sent to.
            if (device != null && !TextUtils.isEmpty(device.ip) && device.port > 0) {
                try {
                    saveAACFile(data, length);
                    // The address is resolved again for every packet and every device.
                    InetAddress inetAddress = InetAddress.getByName(device.ip);
                    DatagramPacket packet = new DatagramPacket(data, length, inetAddress, device.port);
                    mAudioServer.sendPacket(packet);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    private void saveAACFile(byte[] aacData, int size) {
        if (mDataOutputStream != null) {
            SinkLog.i(TAG, "saveAACFile " + size);
            try {
                mDataOutputStream.write(aacData, 0, size);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public int getMaxConnectDevice() {
        return MAX_CONNECT_DEVICE;
    }

    public int getCurrentConnectDevice() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    public void destroyAudioServer() {
        if (mAudioServer != null) {
            mAudioServer.release();
            mAudioServer = null;
        }
    }

    /**
     * Clears the device list and frees the server, but does not notify phones or stop recording;
     * closeAudioSecretWithToast does those steps.
     */
    public void release() {
        if (mDeviceList != null) {
            mDeviceList.clear();
            mDeviceList = null;
        }
        destroyAudioServer();
    }
}
