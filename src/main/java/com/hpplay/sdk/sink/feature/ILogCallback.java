package com.hpplay.sdk.sink.feature;

/**
 * Log callback the app registers through setOption; kept in APIConstants.sLogCallback.
 */
public interface ILogCallback {
}
