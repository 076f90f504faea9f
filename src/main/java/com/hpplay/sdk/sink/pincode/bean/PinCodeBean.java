package com.hpplay.sdk.sink.pincode.bean;

/**
 * Server reply to a pin code request, filled by JsonWrapper.json2PinCodeBean.
 */
public class PinCodeBean {
    public int status;
    public DataBean data;

    /**
     * code is the pin code and codeTime its lifetime in minutes.
     */
    public static class DataBean {
        public String code;
        public int codeTime;
    }
}
