package com.hpplay.sdk.sink.business.monitor.bean;

/**
 * A lag sample caused by decoding, with the measured delay in ms.
 */
public class LagDecodeBean extends LagLevelBean {
    public int decodeDelay;
}
