package com.hpplay.sdk.sink.bean.cloud;

/**
 * One service report (publish, pin code, QR code ...) handed to SinkDataReport. All values are
 * sent as strings.
 */
public class BusinessDataBean {
    public String st; // report type
    public String sn; // service number
    public String status; // "1" success, "0" failure
    public String errorcode;
    public String duration; // milliseconds
}
