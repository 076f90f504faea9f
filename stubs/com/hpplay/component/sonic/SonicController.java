// Stand-in for the maker's closed sonic publishing module (com.hpplay.component), which no registry
// serves. There is no speaker to drive here: it only keeps what is being published.
package com.hpplay.component.sonic;

import android.text.TextUtils;
import android.util.Log;

import com.hpplay.component.common.protocol.ProtocolListener;
import com.hpplay.component.common.sonic.ISonicController;

/**
 * Keeps the published code (the tuning is not used); a non-empty code counts as published.
 */
public class SonicController implements ISonicController {
    private static final String TAG = "SonicController";

    private String mCode;
    private boolean mPublishing;

    @Override
    public synchronized void startSonicPublish(ProtocolListener listener, String code, int[] params) {
        stop();
        boolean ok = !TextUtils.isEmpty(code);
        if (ok) {
            mCode = code;
            mPublishing = true;
        }
        Log.i(TAG, "startSonicPublish code:" + code + " ok:" + ok);
        if (listener != null) {
            listener.onResult(TYPE_PUBLISH_RESULT, ok ? RESULT_SUCCESSFUL : RESULT_FAILED);
        }
    }

    /** The code being published, or null when stopped. */
    public synchronized String publishing() {
        return mPublishing ? mCode : null;
    }

    @Override
    public synchronized void stop() {
        if (mPublishing) {
            Log.i(TAG, "stop code:" + mCode);
        }
        mPublishing = false;
        mCode = null;
    }
}
