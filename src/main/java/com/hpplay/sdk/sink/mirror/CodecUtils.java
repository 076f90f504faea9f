package com.hpplay.sdk.sink.mirror;

/**
 * H.264 Annex-B stream helpers: start code detection and NAL unit type.
 */
public class CodecUtils {

    /**
     * NAL unit type bits of the byte after a start code.
     */
    private static final int NAL_TYPE_MASK = 0x1F;

    /**
     * @return the length of the start code (00 00 01 or 00 00 00 01) beginning at offset, or -1
     * when no start code begins there
     */
    public static int isHead(byte[] data, int offset) {
        if (data == null || offset < 0) {
            return -1;
        }
        if (offset + 3 < data.length && data[offset] == 0 && data[offset + 1] == 0
                && data[offset + 2] == 0 && data[offset + 3] == 1) {
            return 4;
        }
        if (offset + 2 < data.length && data[offset] == 0 && data[offset + 1] == 0
                && data[offset + 2] == 1) {
            return 3;
        }
        return -1;
    }

    /**
     * @return the NAL unit type of the first NAL unit in the frame (e.g. 7 for SPS, 5 for an IDR
     * slice), or -1 when the frame holds no start code followed by data
     */
    public static int getFrameType(byte[] frame) {
        if (frame == null) {
            return -1;
        }
        for (int i = 0; i < frame.length; i++) {
            int head = isHead(frame, i);
            if (head > 0) {
                int nalIndex = i + head;
                return nalIndex < frame.length ? frame[nalIndex] & NAL_TYPE_MASK : -1;
            }
        }
        return -1;
    }
}
