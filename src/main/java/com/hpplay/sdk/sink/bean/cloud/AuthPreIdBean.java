package com.hpplay.sdk.sink.bean.cloud;

/**
 * Reply of the preId bind and blacklist checks; only the status code is read.
 */
public class AuthPreIdBean {
    public int status;
}
