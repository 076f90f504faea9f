package com.hpplay.sdk.sink.multiple;

import android.content.Context;
import android.view.Surface;
import android.widget.FrameLayout;

/**
 * Loads the cast of a key into a container supplied by the host, in multi-cast mode.
 */
public interface IMultipleLoader {

    void loadMirror(String key, Context context, Surface surface, FrameLayout container);

    void loadVideo(String key, Context context, Surface surface, FrameLayout container);

    void loadPhoto(String key, Context context, FrameLayout container);

    void loadAudio(String key, Context context, FrameLayout container);
}
