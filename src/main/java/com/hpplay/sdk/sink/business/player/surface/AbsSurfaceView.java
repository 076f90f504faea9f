/*
 * Base for the surface wrappers: it holds the listener that subclasses notify when their drawing
 * surface is created or destroyed.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;

public abstract class AbsSurfaceView implements ISurfaceView {

    protected ISurfaceListener mListener;


    public AbsSurfaceView(Context context, OutParameters playInfo) {

    }

    @Override
    public void setSurfaceListener(ISurfaceListener listener) {
        mListener = listener;
    }
}
