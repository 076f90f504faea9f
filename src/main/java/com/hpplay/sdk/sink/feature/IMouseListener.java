package com.hpplay.sdk.sink.feature;

/**
 * Mouse listener the app registers through setOption; kept in Session.mIMouseListener.
 */
public interface IMouseListener {
}
