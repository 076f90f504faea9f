package com.hpplay.sdk.sink.protocol;

/**
 * The sender asked about in {@link Bridge#isLocalUserDenied(SourceInfo)}.
 */
public class SourceInfo {
    public String sourceUid;
    public String sourceIp;

    @Override
    public String toString() {
        return "SourceInfo{sourceUid='" + sourceUid + "', sourceIp='" + sourceIp + "'}";
    }
}
