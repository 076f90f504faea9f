package com.hpplay.sdk.sink.playercontrol;

import android.app.Activity;

/**
 * Lifecycle of the player activity, reported after the SDK handled each step.
 */
public interface IPlayerActivityCallback {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
