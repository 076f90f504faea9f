package com.hpplay.sdk.sink.business.monitor.bean;

/**
 * One lag sample: its level (LagBean.LAG_*) and when it was recorded.
 */
public class LagLevelBean {
    public int level;
    public long timeStamp;
}
