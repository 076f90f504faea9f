package com.hpplay.sdk.sink.feature;

/**
 * Rotation and scaling of the current video or photo; both return -1 when ignored.
 */
public interface IRotateControl {

    int rotate(RotateBean bean);

    int scale(ScaleBean bean);
}
