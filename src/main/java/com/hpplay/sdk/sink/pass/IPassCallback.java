package com.hpplay.sdk.sink.pass;

/**
 * Set by the app to receive pass-through messages from senders. Parser calls it on the thread that
 * parses the incoming message.
 */
public interface IPassCallback {

    /**
     * A third-party (type 10000) or lebo (type 100) message addressed to the app.
     */
    void onReceivePassMessage(PassBean passBean);

    /**
     * An error reply from the sender; only wrong-appID errors (code 4) are reported.
     */
    void onError(PassErrorBean errorBean);
}
