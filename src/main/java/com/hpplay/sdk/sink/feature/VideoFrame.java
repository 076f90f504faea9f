package com.hpplay.sdk.sink.feature;

import java.nio.ByteBuffer;

/**
 * Decoded video handed to the app's IFrameCallback. Type 1000 carries rawData, type 1001 carries
 * yuvData; the other member stays null.
 */
public class VideoFrame {
    public int type;
    public RawData rawData;
    public YUVData yuvData;

    /**
     * Frame data as delivered by the native mirror player.
     */
    public static class RawData {
        public byte[] data;
        public int length;
        public int width;
        public int height;
        public long pts;
    }

    /**
     * YUV frame captured from the GL surface.
     */
    public static class YUVData {
        public ByteBuffer byteBuffer;
        public int width;
        public int height;
        public long pts;
    }
}
