package com.hpplay.sdk.sink.feature;

import java.util.HashMap;

public interface IFpsListener {

    /**
     * Raw per-second counters of the mirror player, may be null.
     */
    void onFpsData(long[] fps);

    void onFps(HashMap<Integer, Integer> fpsData);

    /**
     * Mirror network delay in ms.
     */
    void onNetDelay(int delay);
}
