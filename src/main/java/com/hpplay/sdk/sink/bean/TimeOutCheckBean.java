package com.hpplay.sdk.sink.bean;

import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

/**
 * A named timeout task.
 */
public class TimeOutCheckBean {
    public String id;
    /**
     * Timeout in milliseconds.
     */
    public long outTime;
    public TimeOutCheckUtil.OnTimeOutListener timeOutListener;
}
