package com.hpplay.sdk.sink.api;

/**
 * Told when the host should clear its activity transition animation.
 */
public interface IActivityClearAnimationListener {

    void onClearAnimationNotify();
}
