package com.hpplay.sdk.sink.ad;

/**
 * An ad event handed to the host through IADStatusCallback.
 */
public class ADBean {
    /**
     * 1000 main ad, 1001 sub ad, -1 no ad.
     */
    public int type;
    /**
     * Ad position: 1 video patch, 2 pause, 3 back.
     */
    public int adPos;
    /**
     * How a back ad was closed: -1 not closed, 0 continue, 1 exit.
     */
    public int dismiss = -1;

    public ADBean(int type) {
        this.type = type;
    }
}
