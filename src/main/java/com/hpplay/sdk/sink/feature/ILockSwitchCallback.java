package com.hpplay.sdk.sink.feature;

public interface ILockSwitchCallback {

    /**
     * @return 1 when the rotation lock feature is on
     */
    int onLockSwitch();
}
