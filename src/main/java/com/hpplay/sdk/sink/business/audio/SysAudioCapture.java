/*
 * Records PCM from the microphone with AudioRecord at 48 kHz, stereo and 16 bit, and feeds every
 * read to AACEncode on a dedicated thread. The constructor computes the minimum buffer size once.
 * startRecord builds the recorder with twice that size, starts recording and launches mRecordTask.
 * stopRecord clears the flag, stops the recorder, joins the thread, and then releases the recorder
 * and encoder. findAudioRecord is a separate probe that startRecord does not call.
 */
package com.hpplay.sdk.sink.business.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 系统音频采集，采集完通过aac编码
 */
public class SysAudioCapture extends AudioCapture {
    private static final String TAG = "SysAudioCapture";
    private int mAudioResource = MediaRecorder.AudioSource.MIC;
    private static final int AUDIO_SAMPLE_RATE = 48000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private int mAudioSampleRate = AUDIO_SAMPLE_RATE;
    private int mChannelConfig = CHANNEL_CONFIG;
    private int mAudioFormat = AUDIO_FORMAT;
    /**
     * Rates probed by findAudioRecord in ascending order.
     */
    private static int[] mSampleRates = new int[]{8000, 11025, 22050, 44100, 48000};
    private AudioRecord mAudioRecord;
    private int mBufferSizeInBytes;
    private AACEncode mAACEncode;
    private Thread mThread;
    /**
     * Read by the record thread and cleared by stopRecord to end its loop.
     */
    private volatile boolean isRecording = false;

    public SysAudioCapture(Context context) {
        mParser = Parser.getInstance();
        init();
    }

    /**
     * 计算AudioRecord最小缓冲区大小
     */
    private void init() {
        try {
            // Error codes are only logged and stay stored; startRecord later refuses any value of
            // zero or less.
            mBufferSizeInBytes = AudioRecord.getMinBufferSize(mAudioSampleRate, mChannelConfig, mAudioFormat);
            if (AudioRecord.ERROR_BAD_VALUE == mBufferSizeInBytes || AudioRecord.ERROR == mBufferSizeInBytes) {
                SinkLog.w(TAG, "Unable to getMinBufferSize");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * 尝试获取AudioRecord对象
     *
     * @return 可用的AudioRecord，没有则返回null
     */
    public AudioRecord findAudioRecord() {
        // Tries every rate, then 8-bit before 16-bit, then mono before stereo, so 8000 Hz, 8-bit
        // mono is tried first. It returns the first REMOTE_SUBMIX recorder that initializes with
        // 10 times its minimum buffer, or null if none do.
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT}) {
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        SinkLog.i(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig + ", size:" + bufferSize);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, rate, channelConfig, audioFormat,
                                    bufferSize * 10);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                return recorder;
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.e(TAG, rate + "Exception, keep trying.", e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 开始拉流
     */
    @Override
    public void startRecord() {
        SinkLog.i(TAG, "startRecord");
        // A restart tears down any previous recorder and thread first.
        if (mAudioRecord != null) {
            stopRecord();
        }
        if (mBufferSizeInBytes <= 0) {
            SinkLog.w(TAG, "invalid min buffer size: " + mBufferSizeInBytes);
            return;
        }
        // The recorder gets twice the minimum buffer, while each read in mRecordTask pulls only
        // the minimum, which leaves headroom.
        this.mAudioRecord = new AudioRecord(mAudioResource, mAudioSampleRate, mChannelConfig, mAudioFormat, mBufferSizeInBytes * 2);
        int recordingState = this.mAudioRecord.getState();
        if (recordingState == AudioRecord.STATE_UNINITIALIZED) {
            SinkLog.w(TAG, "AudioRecord STATE_UNINITIALIZED");
            // stopRecord releases the recorder that failed to initialize.
            stopRecord();
            return;
        }
        mAACEncode = new AACEncode();
        SinkLog.i(TAG, "startRecording");
        mAudioRecord.startRecording();
        // The flag must be set before the thread starts, or its loop would exit at once.
        isRecording = true;
        mThread = new Thread(mRecordTask);
        mThread.start();
    }

    @Override
    public void stopRecord() {
        SinkLog.i(TAG, "stopRecord");
        // Cleared first so the record loop sees it on its next pass and ends before the join
        // below.
        isRecording = false;
        if (this.mAudioRecord != null) {
            try {
                this.mAudioRecord.stop();
                SinkLog.i(TAG, "audioRecord.stop()");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // Skips the join when called from the record thread itself, which would otherwise wait
            // for itself.
            if (mThread != null && mThread != Thread.currentThread()) {
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    SinkLog.w(TAG, e);
                    // Restores the interrupt flag swallowed by the catch so callers can still see
                    // it.
                    Thread.currentThread().interrupt();
                }
                mThread = null;
            }
            try {
                this.mAudioRecord.release();
                SinkLog.i(TAG, "audioRecord.release()");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // The encoder is released after the recorder teardown; startRecord creates a new one each
        // time.
        if (mAACEncode != null) {
            mAACEncode.release();
            mAACEncode = null;
        }
    }

    @Override
    public boolean isAudioSecretOpen() {
        return isRecording;
    }

    private Runnable mRecordTask = new Runnable() {

        @Override
        public void run() {
            SinkLog.i(TAG, "recordTask run");
            // The buffer is sized to the minimum buffer, which is half the recorder's internal
            // buffer.
            final byte[] buffer = new byte[mBufferSizeInBytes];
            while (isRecording) {
                int recordingState = mAudioRecord.getRecordingState();
                // While the recorder is not yet recording, the loop spins without sleeping until
                // the state changes or the flag clears.
                if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                    SinkLog.i(TAG, "recordTask state: " + recordingState);
                    continue;
                }
                int readSize = mAudioRecord.read(buffer, 0, mBufferSizeInBytes);
                // These two error codes skip the pass entirely. Any other value of zero or below
                // waits 10 ms, and a positive count is encoded using only the bytes actually read.
                if (AudioRecord.ERROR_INVALID_OPERATION != readSize && AudioRecord.ERROR_BAD_VALUE != readSize) {
                    try {
                        if (readSize > 0) {
                            mAACEncode.encode(buffer, readSize);
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
            SinkLog.i(TAG, "recordTask end");
        }

    };


}
