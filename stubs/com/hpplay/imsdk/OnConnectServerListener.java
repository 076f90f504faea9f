// Stand-in for the maker's closed cloud messaging client (com.hpplay.imsdk), which no registry serves.
package com.hpplay.imsdk;

/**
 * Connection state of IMEntrance, called on the main thread.
 */
public interface OnConnectServerListener {

    /** The TCP connection is up and the login line has been sent. */
    void onConnectSuccess();

    /** The server's answer to the login line, the whole JSON line (holds an int "code"). */
    void onAuthCallback(String msg);

    /** An established connection was lost; the caller should connect again. */
    void onRestart();

    /** The server could not be reached; the caller may look up the address again. */
    void onConnectFailed();
}
