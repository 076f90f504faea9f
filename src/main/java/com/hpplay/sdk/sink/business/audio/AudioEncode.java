/*
 * Singleton wrapper over native AAC encoder and decoder calls. Each public method passes its
 * arguments to the matching native method and returns 0, whatever the native call returned.
 * Callers initialize the encoder or decoder before encoding or decoding, as AACEncode.init does.
 * releaseInstance only drops the Java reference.
 */
package com.hpplay.sdk.sink.business.audio;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class AudioEncode {
    private static final String TAG = "AudioEncode";
    private static AudioEncode sInstance;

    public static synchronized AudioEncode getInstance() {
        if (sInstance == null) {
            sInstance = new AudioEncode();
        }
        return sInstance;
    }

    private AudioEncode() {
    }

    public int initFdkEncoder(int bitRate, int nSampleRate) {
        _initFdkEncoder(bitRate, nSampleRate);
        return 0;
    }

    public int fdkEncodeAudio(byte[] out_buf, int[] out_size, byte[] input_buf, int input_size) {
        // The encoded length comes back through out_size[0], since the return value is always 0.
        _fdkEncodeAudio(out_buf, out_size, input_buf, input_size);
        return 0;
    }

    public int closeFdkEncoder() {
        _closeFdkEncoder();
        return 0;
    }

    public int initFdkAacDecoder(int nSampleRate) {
        _initFdkAacDecoder(nSampleRate);
        return 0;
    }

    public int fdkDecodeAudio(short[] out_buf, Integer out_size, byte[] input_buf, int input_size) {
        _fdkDecodeAudio(out_buf, out_size, input_buf, input_size);
        return 0;
    }

    public int closeFdkDecoder() {
        _closeFdkDecoder();
        return 0;
    }

    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable throwable) {
            SinkLog.w(TAG, throwable);
        }
    }

    public static void releaseInstance() {
        // Drops the reference only; it closes neither the native encoder nor the decoder.
        sInstance = null;
    }

    private native int _initFdkEncoder(int bitRate, int nSampleRate);

    private native int _fdkEncodeAudio(byte[] out_buf, int[] out_size, byte[] input_buf, int input_size);

    private native int _closeFdkEncoder();

    private native int _initFdkAacDecoder(int nSampleRate);

    private native int _fdkDecodeAudio(short[] out_buf, Integer out_size, byte[] input_buf, int input_size);

    private native int _closeFdkDecoder();

    private native void _finalize();

}
