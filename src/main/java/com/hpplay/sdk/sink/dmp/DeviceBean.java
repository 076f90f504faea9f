package com.hpplay.sdk.sink.dmp;

/**
 * A media server found by the native DMP layer. domain identifies the device and is the key
 * OnDMPListener.onRemoveDevice reports when it goes away.
 */
public class DeviceBean {
    public String domain;
    public String name;

    @Override
    public String toString() {
        return "DeviceBean{" +
                "domain='" + domain + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
