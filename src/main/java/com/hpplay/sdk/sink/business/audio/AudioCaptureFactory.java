/*
 * Lazily created singleton for the whole process that hands out an AudioCapture; getAudioCapture
 * returns null, so AACEncode.encode sends nothing.
 */
package com.hpplay.sdk.sink.business.audio;

public class AudioCaptureFactory {
    private AudioCapture mAudioCapture = null;
    private static AudioCaptureFactory sInstance = null;

    /**
     * 工厂创建为单例模式
     */
    public static synchronized AudioCaptureFactory getInstance() {
        if (sInstance == null) {
            sInstance = new AudioCaptureFactory();
        }
        return sInstance;
    }

    private AudioCaptureFactory() {
    }

    public AudioCapture getAudioCapture() {
        return null;
    }

    public static void releaseInstance() {
        // Only drops the reference, so the next getInstance builds a new factory.
        sInstance = null;
    }
}
