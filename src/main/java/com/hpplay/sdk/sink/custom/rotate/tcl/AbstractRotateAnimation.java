/*
 * Holds the last rotation state (angle, X/Y scale, rotating flag and direction) that callers store
 * through either setRotationInfo overload and that getRotationInfoInfo logs and returns as a new
 * RotationInfo, narrowing each double to float.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class AbstractRotateAnimation {
    private static final String TAG = "AbstractRotateAnimation";
    private double mAngle = 0;
    private double mScaleX = 1;
    private double mScaleY = 1;
    private boolean isRotating = false;
    private int mDirection = 0;
    public double mLastRotateAngle = 0;

    /**
     * Scale-only update: it also clears the rotating flag and resets direction to 0, but the
     * previous angle is kept.
     */
    public void setRotationInfo(double scaleX, double scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        isRotating = false;
        mDirection = 0;
    }

    /**
     * The float angle is widened to double here and narrowed back to float in getRotationInfoInfo.
     */
    public void setRotationInfo(float angle, double scaleX, double scaleY, boolean isRotating, int direction) {
        mAngle = angle;
        mScaleX = scaleX;
        mScaleY = scaleY;
        this.isRotating = isRotating;
        mDirection = direction;
    }

    public RotationInfo getRotationInfoInfo() {
        SinkLog.i(TAG, "getRotationInfo mAngle =" + mAngle + "  mScaleX =" + mScaleX + "  mScaleY =" + mScaleY + " isRotating =" + isRotating + "  mDirection =" + mDirection);
        return new RotationInfo((float) mAngle, (float) mScaleX, (float) mScaleY, isRotating, mDirection);
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }
}
