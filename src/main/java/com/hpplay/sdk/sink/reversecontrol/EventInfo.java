package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.util.Utils;

/**
 * A gesture event at a point given as ratios of the view size, serialized to 9 bytes to match
 * RcEventInfo.EVENT_INFO_LEN. Event codes: 0 single tap, 1 double tap, 2 long press.
 */
public class EventInfo {
    private final float ratioX;
    private final float ratioY;
    private final int event;

    private static final int INDEX_EVENT = 8;

    public EventInfo(float ratioX, float ratioY, int event) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.event = event;
    }

    /**
     * Layout: bytes 0–3 hold x, 4–7 hold y (in Utils.float2byte order), 8 the event code.
     */
    public byte[] getData() {
        byte[] data = new byte[RcEventInfo.EVENT_INFO_LEN];
        System.arraycopy(Utils.float2byte(ratioX), 0, data, 0, 4);
        System.arraycopy(Utils.float2byte(ratioY), 0, data, 4, 4);
        data[INDEX_EVENT] = (byte) event;
        return data;
    }
}
