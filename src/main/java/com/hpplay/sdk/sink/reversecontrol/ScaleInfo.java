/*
 * Holds a pinch gesture's focus point as view ratios plus its scale factor, and packs them into 12
 * bytes: x ratio at offsets 0–3, y ratio at 4–7 and scale at 8–11, each converted by
 * Utils.float2byte.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.util.Utils;

public class ScaleInfo {
    private final float centerRatioX;
    private final float centerRatioY;
    private final float scale;

    public ScaleInfo(float centerRatioX, float centerRatioY, float scale) {
        this.centerRatioX = centerRatioX;
        this.centerRatioY = centerRatioY;
        this.scale = scale;
    }

    public byte[] getData() {
        byte[] data = new byte[12];
        byte[] centerRatioXBytes = Utils.float2byte(this.centerRatioX);
        byte[] centerRatioYBytes = Utils.float2byte(this.centerRatioY);
        byte[] scaleBytes = Utils.float2byte(this.scale);
        System.arraycopy(centerRatioXBytes, 0, data, 0, 4);
        System.arraycopy(centerRatioYBytes, 0, data, 4, 4);
        System.arraycopy(scaleBytes, 0, data, 8, 4);
        return data;
    }
}
