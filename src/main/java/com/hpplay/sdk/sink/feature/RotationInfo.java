package com.hpplay.sdk.sink.feature;

/**
 * Current rotation state of the video or photo.
 */
public class RotationInfo {
    public float angle;
    public float scaleX;
    public float scaleY;
    public boolean isRotating;
    /**
     * 1 or -1 while rotating, 0 otherwise.
     */
    public int direction;

    public RotationInfo(float angle, float scaleX, float scaleY, boolean isRotating, int direction) {
        this.angle = angle;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.isRotating = isRotating;
        this.direction = direction;
    }
}
