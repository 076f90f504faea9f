// Stand-in for the maker's closed publishing modules (com.hpplay.component), which no registry serves.
package com.hpplay.component.common.wifidirect;

import com.hpplay.component.common.protocol.ProtocolListener;

import java.util.Map;

/**
 * Runs a Wi-Fi Direct group owner ("server") that advertises this receiver.
 */
public interface IWDirectController {

    /** State event: the server started; params[0] is the advertised device name. */
    int STATE_SERVER_STARTED = 3;
    /** State event: the server could not start; params[0] is the reason. */
    int STATE_SERVER_START_FAILED = 4;

    boolean isSupportWifiP2p();

    void init(boolean isServer);

    void setWDirectStateListener(ProtocolListener listener);

    void setServerDeviceName(String name);

    /** Starts the server; the outcome is reported to the state listener. */
    void startWifiP2pServer();

    /** DNS-SD TXT record advertised by the server. */
    void setDnsTxtRecord(Map<String, Object> txtRecord);
}
