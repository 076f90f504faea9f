/*
 * Builds the byte frame for one remote-control event in one of three payload kinds: a list of
 * pointers, an event record optionally followed by pointers, or a scale record. Every frame starts
 * with a four-byte header: two 0x7F marker bytes, the flag byte and the payload length. The
 * payload records follow in order. The factory methods set the flag for each kind, and getData
 * dispatches on it.
 */
package com.hpplay.sdk.sink.reversecontrol;

import java.util.ArrayList;

public class RcEventInfo {
    public static final String TAG = "RcEventInfo";

    /**
     * The header is two marker bytes, then the flag at INDEX_FLAG and the payload length at
     * INDEX_LEN.
     */
    private static final int HEAD_LENGTH = 4;
    private static final int FLAG_POINTER_INFO = 0;
    private static final int FLAG_EVENT_INFO = 1;
    private static final int FLAG_SCALE_INFO = 2;

    private static final int INDEX_FLAG = 2;
    private static final int INDEX_LEN = 3;

    /**
     * Record sizes in bytes; POINTER_INFO_LEN matches the 11-byte array that PointerInfo.getData
     * builds.
     */
    static final int POINTER_INFO_LEN = 11;
    static final int EVENT_INFO_LEN = 9;
    static final int SCALE_INFO_LEN = 12;

    private final int flag;
    private final ArrayList<PointerInfo> pointerInfos;
    private final EventInfo eventInfo;
    private final ScaleInfo scaleInfo;

    public RcEventInfo(int flag, ArrayList<PointerInfo> pointerInfos, EventInfo eventInfo, ScaleInfo scaleInfo) {
        this.flag = flag;
        this.pointerInfos = pointerInfos;
        this.eventInfo = eventInfo;
        this.scaleInfo = scaleInfo;
    }

    public static RcEventInfo createForPointers(ArrayList<PointerInfo> pointerInfos) {
        return new RcEventInfo(FLAG_POINTER_INFO, pointerInfos, null, null);
    }

    public static RcEventInfo createForEvent(EventInfo data){
        return new RcEventInfo(FLAG_EVENT_INFO, null, data, null);
    }

    public static RcEventInfo createForScale(ScaleInfo data){
        return new RcEventInfo(FLAG_SCALE_INFO, null, null, data);
    }

    /**
     * Uses the event flag, so the frame is an event record with pointer records appended after it.
     */
    public static RcEventInfo createForEventPointers(ArrayList<PointerInfo> pointerInfos, EventInfo eventInfo) {
        return new RcEventInfo(FLAG_EVENT_INFO, pointerInfos, eventInfo, null);
    }
    public byte[] getData() {
        // Any flag other than pointer or event is encoded as a scale frame.
        return flag == FLAG_POINTER_INFO ? getDataForPointers() :
                (flag == FLAG_EVENT_INFO ? getDataForEvent() : getDataForScale());
    }

    /**
     * For two pointers the frame is 4 + 2*11 = 26 bytes, with 22 in the length byte and the
     * pointers at offsets 4 and 15. The length is cast to a byte, so only its low 8 bits are kept.
     * A null list yields null, which the send threads skip.
     */
    private byte[] getDataForPointers() {
        if (pointerInfos == null) return null;
        byte[] data = new byte[pointerInfos.size()*POINTER_INFO_LEN+HEAD_LENGTH];
        data[0] = 0x7F;
        data[1] = 0x7F;
        data[INDEX_FLAG] = (byte) flag;
        data[INDEX_LEN] = (byte) (pointerInfos.size() * POINTER_INFO_LEN);
        for (int i = 0; i < pointerInfos.size(); i++) {
            byte[] pointer = pointerInfos.get(i).getData();
            System.arraycopy(pointer, 0, data, pointer.length * i + HEAD_LENGTH, pointer.length);
        }
        return data;
    }

    /**
     * With one pointer the frame is 4 + 9 + 11 = 24 bytes, with 20 in the length byte, the event
     * at offset 4 and the pointer at offset 13.
     */
    private byte[] getDataForEvent() {
        if (eventInfo == null) return null;
        int length = HEAD_LENGTH + EVENT_INFO_LEN;
        if (pointerInfos != null) {
            length += pointerInfos.size() * POINTER_INFO_LEN;
        }

        byte[] data = new byte[length];
        data[0] = 0x7F;
        data[1] = 0x7F;
        data[INDEX_FLAG] = (byte) flag;
        data[INDEX_LEN] = (byte) (length - HEAD_LENGTH);


        byte[] eventData = eventInfo.getData();
        // Copies exactly 9 bytes, so eventInfo.getData must return at least that many.
        System.arraycopy(eventData, 0, data, HEAD_LENGTH, EVENT_INFO_LEN);

        if (pointerInfos != null) {
            for (int i = 0; i < pointerInfos.size(); i++) {
                byte[] pointer = pointerInfos.get(i).getData();
                System.arraycopy(pointer, 0, data, pointer.length* i+ HEAD_LENGTH+EVENT_INFO_LEN, pointer.length);
            }
        }

        return data;
    }

    private byte[] getDataForScale() {
        if (scaleInfo == null) return null;
        byte[] data = new byte[HEAD_LENGTH+SCALE_INFO_LEN];
        data[0] = 0x7F;
        data[1] = 0x7F;
        data[INDEX_FLAG] = (byte) flag;
        // Scale frames are always 16 bytes with a payload length of 12.
        data[INDEX_LEN] = SCALE_INFO_LEN;

        byte[] scaleData = scaleInfo.getData();
        System.arraycopy(scaleData, 0, data, HEAD_LENGTH, SCALE_INFO_LEN);
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (pointerInfos == null) return false;

        RcEventInfo that = (RcEventInfo) o;

        //特殊逻辑，只比较个数类型的
        if (flag == FLAG_POINTER_INFO && that.flag == FLAG_POINTER_INFO) {
            return pointerInfos.equals(that.pointerInfos);
        }
        return false;
    }



    @Override
    public int hashCode() {
        // Pointer-only events hash by their list, in line with equals; all other events fall back
        // to identity hashing.
        return flag == FLAG_POINTER_INFO && pointerInfos != null ? pointerInfos.hashCode() : super.hashCode();
    }
}
