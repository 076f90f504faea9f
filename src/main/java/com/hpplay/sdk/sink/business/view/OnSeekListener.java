package com.hpplay.sdk.sink.business.view;

/**
 * Seek gestures reported by SeekRelativeLayout, from touch drags and D-pad keys.
 */
public interface OnSeekListener {

    void onSeekStart();

    /**
     * @param distanceX horizontal drag distance from the touch-down point, in pixels
     * @param direction SeekRelativeLayout.SEEK_FF or SEEK_REW
     */
    void onSeekX(double distanceX, int direction);

    /**
     * @param direction SeekRelativeLayout.SEEK_FF or SEEK_REW
     */
    void onSeekByDPAD(int direction);

    void onSeekEnd();

    /**
     * A center key release or a double tap.
     */
    void onSeekClick();
}
