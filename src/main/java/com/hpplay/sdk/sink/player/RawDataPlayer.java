/*
 * Wraps a MirrorPlayer built from the given OutParameters: the constructor creates it and hands it
 * the same parameters as its data source, and start and stop forward to it.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class RawDataPlayer {

    private static final String TAG = "RawDataPlayer";

    private MirrorPlayer mPlayer;

    public RawDataPlayer(Context context, OutParameters outParameters) {
        mPlayer = new MirrorPlayer(context, outParameters);
        try {
            mPlayer.setDataSource(outParameters);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void start() {
        SinkLog.i(TAG, "start");
        mPlayer.prepareAsync();
        mPlayer.start();
    }

    public void stop() {
        SinkLog.i(TAG, "stop");
        mPlayer.stop();
    }

}
