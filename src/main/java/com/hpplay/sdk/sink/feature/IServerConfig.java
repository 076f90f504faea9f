package com.hpplay.sdk.sink.feature;

public interface IServerConfig {

    /**
     * @return network values that override the system ones, or null
     */
    NetworkBean onConfigNet();
}
