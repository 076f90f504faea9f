// Stand-in for the maker's closed module loader (com.hpplay.component), which no registry serves.
package com.hpplay.component.modulelinker.api;

import android.util.Log;

import com.hpplay.component.sonic.SonicController;
import com.hpplay.component.wifidirect.WDirectController;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out module controllers by module id. Each module is created once and the same instance is
 * returned on every later load, so state set through one load is seen by the next.
 */
public class ModuleLinker {
    private static final String TAG = "ModuleLinker";
    /** Sonic publishing, an ISonicController. */
    private static final String ID_SONIC = "0659E74D5AD9B7041D071577472F03D7";
    /** Wi-Fi Direct, an IWDirectController. */
    private static final String ID_WIFI_DIRECT = "0D39C3A6EA3BD1AE358BBB3EBD743FC3";

    private static ModuleLinker sInstance;
    private final Map<String, Object> mModules = new HashMap<>();

    private ModuleLinker() {
    }

    public static synchronized ModuleLinker getInstance() {
        if (sInstance == null) {
            sInstance = new ModuleLinker();
        }
        return sInstance;
    }

    /**
     * @return the module's controller, or null for an unknown id
     */
    public synchronized Object loadModule(String id) {
        Object module = mModules.get(id);
        if (module == null) {
            if (ID_SONIC.equals(id)) {
                module = new SonicController();
            } else if (ID_WIFI_DIRECT.equals(id)) {
                module = new WDirectController();
            } else {
                Log.w(TAG, "loadModule unknown id:" + id);
                return null;
            }
            mModules.put(id, module);
        }
        return module;
    }
}
