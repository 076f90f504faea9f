package com.hpplay.sdk.sink.feature;

public interface ICastReadyCallback {

    /**
     * @return 453 when occupied, 10000 for a non-standard request; any other value accepts the cast
     */
    int onCastReady(CastReadyBean bean);
}
