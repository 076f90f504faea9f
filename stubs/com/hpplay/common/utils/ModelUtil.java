// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils;

import android.os.Build;

/**
 * Device model name.
 */
public class ModelUtil {

    /**
     * Build.MODEL without surrounding spaces; "" if the build has none.
     */
    public static String getMode() {
        return Build.MODEL == null ? "" : Build.MODEL.trim();
    }
}
