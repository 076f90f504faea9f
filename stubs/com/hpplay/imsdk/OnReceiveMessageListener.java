// Stand-in for the maker's closed cloud messaging client (com.hpplay.imsdk), which no registry serves.
package com.hpplay.imsdk;

/**
 * Messages pushed by the server, called on the main thread.
 */
public interface OnReceiveMessageListener {

    /**
     * @param action message type, e.g. 0x020001FF
     * @param msg    message body (usually JSON text)
     */
    void onMsg(long action, String msg);
}
