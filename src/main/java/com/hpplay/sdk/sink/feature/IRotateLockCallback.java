package com.hpplay.sdk.sink.feature;

public interface IRotateLockCallback {

    /**
     * @param state 1 locked, 0 unlocked
     */
    void onLockStateChange(int state);
}
