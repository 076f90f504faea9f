package com.hpplay.sdk.sink.popwindow;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Shows mirroring inside a container of the app's pop window.
 */
public interface IPopWindowControl {

    void loadMirror(String pluginType, Context context, FrameLayout container);

    void stopMirror(String pluginType, Context context, FrameLayout container);

    void updateSize(int width, int height);
}
