package com.hpplay.sdk.sink.business.ads;

import com.hpplay.sdk.sink.business.ads.controller.BaseADController;

/**
 * Lifecycle events of one ad controller, raised by the controller and relayed by ADDispatcher to
 * the processor that owns it.
 */
public interface IADDispatcherCallback {

    void onADLoad(BaseADController controller);

    void onADStart(BaseADController controller);

    /**
     * Progress of a playing ad; duration is in seconds, -1 when unknown.
     */
    void onADPatch(BaseADController controller, int duration);

    void onADError(BaseADController controller, String errorCode);

    /**
     * playTime is the shown time in seconds, -1 when unknown.
     */
    void onADEnd(BaseADController controller, int playTime);
}
