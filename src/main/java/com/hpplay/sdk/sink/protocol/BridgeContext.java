/*
 * Process-wide, lazily created holder of shared protocol state. It holds concurrent maps of input
 * parameters, reverse controls, UI lifecycles and sessions being torn down, plus the active bridge
 * and the latest session.
 */
package com.hpplay.sdk.sink.protocol;

import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.business.UILife;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BridgeContext implements Cloneable {

    private static BridgeContext sInstance;
    public Map<Integer, InParameters> ins;
    public Map<Object, IReverseControl> reverseControls;
    public Map<String, UILife> uiLives;
    public Map<String, OutParameters> dyingSessions;
    public Bridge activeControl;
    public OutParameters latestSession;

    /**
     * Synchronized so concurrent first calls create only one instance. After releaseInstance, the
     * next call builds a new one with empty maps.
     */
    public synchronized static BridgeContext getInstance() {
        if (sInstance == null) {
            sInstance = new BridgeContext();
        }
        return sInstance;
    }

    private BridgeContext() {
        // ConcurrentHashMap rejects null keys and values, so callers must not store either.
        ins = new ConcurrentHashMap<Integer, InParameters>();
        reverseControls = new ConcurrentHashMap<Object, IReverseControl>();
        uiLives = new ConcurrentHashMap<String, UILife>();
        dyingSessions = new ConcurrentHashMap<String, OutParameters>();
    }

    @Override
    public String toString() {
        return "BridgeContext{" +
                "in=" + ins.toString() +
                '}';
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static void releaseInstance() {
        sInstance=null;
    }
}
