package com.hpplay.sdk.sink.api;

/**
 * Receives application-defined IM messages.
 */
public interface IMMsgCallback {

    void onMsgReceived(IMMsgBean bean);
}
