// Stand-in for the maker's closed publishing modules (com.hpplay.component), which no registry serves.
package com.hpplay.component.common.sonic;

import com.hpplay.component.common.protocol.ProtocolListener;

/**
 * Publishes a code as sound through the speaker.
 */
public interface ISonicController {

    /** Publish result type: params[0] is RESULT_SUCCESSFUL or RESULT_FAILED. */
    int TYPE_PUBLISH_RESULT = 3;
    String RESULT_SUCCESSFUL = "successful";
    String RESULT_FAILED = "failed";

    /**
     * Starts publishing code; the outcome is reported to listener as TYPE_PUBLISH_RESULT.
     *
     * @param params {duration, repeat, frequency, interval, volume} as the caller tunes them
     */
    void startSonicPublish(ProtocolListener listener, String code, int[] params);

    void stop();
}
