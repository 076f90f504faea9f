package com.hpplay.sdk.sink.api;

/**
 * State of one cloud-configured function.
 */
public class FunctionInfo {
    public String functionId;
    public String functionName;
    /**
     * 0 means the function is switched off.
     */
    public int isavailable;
    public String notice;
}
