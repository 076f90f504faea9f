package com.hpplay.sdk.sink.business.monitor.bean;

/**
 * A lag sample caused by the network, with the measured delay in ms.
 */
public class LagNetBean extends LagLevelBean {
    public int netDelay;
}
