/*
 * Initializes Wi-Fi Direct support only when the P2P feature flag is enabled.
 */
package com.hpplay.sdk.sink.service.publish;

import com.hpplay.sdk.sink.adapter.BuFeature;

public class P2PProxy {
    public static void init() {
        if (BuFeature.isP2PEnable()) {
            P2P.getInstance().init();
        }
    }
}
