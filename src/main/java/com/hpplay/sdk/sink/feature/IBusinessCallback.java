package com.hpplay.sdk.sink.feature;

public interface IBusinessCallback {

    /**
     * @param type 1 cloud authorization message, 2 VIP status change
     * @param data message body, JSON text
     */
    void onActionEvent(int type, String data);
}
