package com.hpplay.sdk.sink.feature.mediacontroller;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.playercontrol.PlayInfo;

/**
 * Media controller UI supplied by the app in place of the built-in one.
 */
public interface IMediaController {

    /**
     * @return the controller view, or null to use the built-in controller
     */
    View onCreateView(Context context, PlayInfo playInfo);

    /**
     * @return the loading dialog, or null for none
     */
    Dialog onCreateLoading(Context context, PlayInfo playInfo);

    /**
     * @return true when the key was handled
     */
    boolean handleKeyEvent(KeyEvent event);

    void onPrepare();

    /**
     * @param duration media duration in ms
     */
    void onPrepared(int duration);

    void onStart();

    void onPause();

    void onStartBuffering();

    void onStopBuffering();

    void onStop();

    void onVideoSizeChange(int width, int height);
}
