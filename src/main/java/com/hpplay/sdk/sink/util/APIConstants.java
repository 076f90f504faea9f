package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.feature.ILogCallback;

/**
 * Values shared with the host app and the plugins.
 */
public class APIConstants {
    /**
     * Parent class loader of the plugins and the answer to the class-loader query (40001).
     */
    public static ClassLoader sClassLoader = APIConstants.class.getClassLoader();
    /**
     * Log callback set by the host through setOption; null when none.
     */
    public static ILogCallback sLogCallback;
}
