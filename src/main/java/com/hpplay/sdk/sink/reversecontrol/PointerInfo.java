/*
 * Holds one touch pointer's position ratios, action and pointer ids, and packs them into the fixed
 * 11-byte record that RcEventInfo places after its header. equals and hashCode use all five
 * fields, so two pointers with the same values are equal.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.util.Utils;

public class PointerInfo {
    private final float ratioX;
    private final float ratioY;
    private final int actionType;
    private final int activePointerId;
    private final int pointerId;

    private static final int INDEX_ACTION_TYPE = 8;
    private static final int INDEX_ACTIVE_POINTER_ID = 9;
    private static final int INDEX_POINTER_ID = 10;

    public PointerInfo(float x, float y, int action, int activePointerId, int pointerId) {
        this.ratioX = x;
        this.ratioY = y;
        this.actionType = action;
        this.activePointerId = activePointerId;
        this.pointerId = pointerId;
    }

    /**
     * Bytes 0-3 hold x and bytes 4-7 hold y, as produced by Utils.float2byte. Then come the
     * action, the active pointer id and the pointer id, one byte each. The casts keep only the low
     * 8 bits, so an action of 261 is stored as 5.
     */
    public byte[] getData() {
        byte[] data = new byte[11];
        byte[] x = Utils.float2byte(ratioX);
        System.arraycopy(x, 0, data, 0, 4);
        byte[] y = Utils.float2byte(ratioY);
        System.arraycopy(y, 0, data, 4, 4);
        data[INDEX_ACTION_TYPE] = (byte) actionType;
        data[INDEX_ACTIVE_POINTER_ID] = (byte) activePointerId;
        data[INDEX_POINTER_ID] = (byte) pointerId;
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointerInfo that = (PointerInfo) o;

        if (Float.compare(that.ratioX, ratioX) != 0) return false;
        if (Float.compare(that.ratioY, ratioY) != 0) return false;
        if (actionType != that.actionType) return false;
        if (activePointerId != that.activePointerId) return false;
        return pointerId == that.pointerId;

    }

    @Override
    public int hashCode() {
        // Folds the three ints with a multiplier of 31, then adds the raw bits of both floats.
        int result  = 31 * actionType;
        result = 31 * result + activePointerId;
        result = 31 * result + pointerId;
        result = result + Float.floatToIntBits(ratioX);
        result = result + Float.floatToIntBits(ratioY);
        return result;
    }
}
