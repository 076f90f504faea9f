package com.hpplay.sdk.sink.api;

/**
 * Told when a sender is rejected without showing the preempt view.
 */
public interface IPreemptListener {

    void onRejectConnect(PreemptInfo info);
}
