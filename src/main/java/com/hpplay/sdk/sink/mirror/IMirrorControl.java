package com.hpplay.sdk.sink.mirror;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * A mirror plugin entrance: loads the plugin, runs its server and renders its streams.
 */
public interface IMirrorControl {

    /**
     * @return true when the plugin is loaded
     */
    boolean load(Context context);

    /**
     * @param path directory of the installed plugin
     */
    void init(Context context, String path);

    void startServer(Object... objects);

    /**
     * @param mirrorPlayer the MirrorPlayer that renders the stream
     */
    void startRender(Object mirrorPlayer, OutParameters projectInfo);

    void stopRender(String sessionID, int mimeType);

    void stopServer(Object... objects);

    long getFrameSize(int type);

    String getRoomID();

    void release();
}
