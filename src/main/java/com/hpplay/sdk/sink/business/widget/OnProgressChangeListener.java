package com.hpplay.sdk.sink.business.widget;

/**
 * Called each time a ProgressView gets a new progress value.
 */
public interface OnProgressChangeListener {

    void onProgressChanged(ProgressView view, long progress);
}
