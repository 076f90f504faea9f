/*
 * Relays AAC frames pushed up from native capture code to whichever AudioCapture the factory
 * currently holds. The native callback wraps each frame and adds it to a concurrent queue. A
 * background loop started by startRecord drains that queue while isCapturing stays true.
 * startRecord launches native capture on another task and calls mute(1); stopRecord stops native
 * capture, calls mute(0) and cancels the drain task.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.os.AsyncTask;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 海思音频采集
 */
public class HisiAudioCapture extends AudioCapture {
    private final static String TAG = "HisiAudioCapture";

    /**
     * Written by startRecord and stopRecord and read by the drain loop on another thread, so it
     * must stay volatile.
     */
    private volatile boolean isCapturing = false;

    private ConcurrentLinkedQueue<AACBean> mFrameList = new ConcurrentLinkedQueue<>();
    private AsyncTask mSendTask = null;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls without sleeping, so this task keeps a thread busy until isCapturing is
            // cleared or the thread is interrupted.
            while (isCapturing && !Thread.currentThread().isInterrupted()) {
                if (!mFrameList.isEmpty()) {
                    final AACBean aacBean = mFrameList.poll();
                    // Frames go to the factory's current capture, which need not be this instance.
                    final AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
                    if (audioCapture != null) {
                        audioCapture.sendAudioData(aacBean.frame, aacBean.size);
                    }
                }
            }
        }
    };

    public HisiAudioCapture(Context context) {
        mParser = Parser.getInstance();
    }

    public static int AUDIO_AAC = 1;
    public static int AUDIO_PCM = 2;

    /**
     * 开始拉流
     */
    @Override
    public void startRecord() {
        SinkLog.i(TAG, "startRecord");
        // Native start runs on a background task, so startRecord returns before capture has begun.
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                startCapture(19200, 48000);
            }
        }, null);
        mute(1);
        // Cancelling the previous drain task before starting another keeps two loops from polling
        // the same queue.
        if (mSendTask != null) {
            mSendTask.cancel(true);
        }
        isCapturing = true;
        mSendTask = AsyncManager.getInstance().exeRunnable(mRunnable, null);
    }

    @Override
    public void stopRecord() {
        SinkLog.i(TAG, "stopRecord");
        // Native stop and mute(0) run only if capture was started, pairing them with startRecord.
        if (isCapturing) {
            stopCapture();
            mute(0);
            SinkLog.i(TAG, "stopRecordFinish");
        }
        isCapturing = false;
        if (mSendTask != null) {
            mSendTask.cancel(true);
            mSendTask = null;
        }
    }

    @Override
    public boolean isAudioSecretOpen() {
        return isCapturing;
    }

    public void startCapture(int aac_bitrate, int channels) {
        _startCapture(aac_bitrate, channels);
    }

    public void stopCapture() {
        _stopCapture();
    }

    public void mute(int gain) {
        _mute(gain);
    }

    int count = 0;

    /**
     * native层数据回调
     *
     * @param type                音频类型
     * @param audio_buffer        音频数据
     * @param audio_buffer_length 音频数据长度
     */
    public void onAudioFrameFromNative(int type, byte[] audio_buffer, int audio_buffer_length) {
        // The counter advances only for AAC frames and is reset when it reaches 100, so it logs
        // roughly once per 100 AAC frames. Non-AAC frames log each time while the counter sits at
        // 0.
        if (count % 100 == 0) {
            SinkLog.i(TAG, "onAudioFrameFromNative " + audio_buffer_length);
            count = 0;
        }
        if (type == AUDIO_AAC) {
            AACBean aacBean = new AACBean();
            // The payload is copied in after 12 leading zero bytes, while size records only the
            // payload length. For example, 300 payload bytes give a 312-byte frame with size 300.
            // If the copy fails, the frame is dropped.
            byte[] frame = new byte[audio_buffer_length + 12];
            try {
                System.arraycopy(audio_buffer, 0, frame, 12, audio_buffer_length);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }
            aacBean.frame = frame;
            aacBean.size = audio_buffer_length;
            mFrameList.add(aacBean);
            count++;
        }
    }

    private native int _startCapture(int aac_bitrate, int channels);

    private native int _stopCapture();

    private native int _mute(int gain);
}
