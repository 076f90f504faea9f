/*
 * Base for pin code generators: a subclass produces a code for a port and reports the result
 * through the callback set beforehand.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

public abstract class CodeCreator {
    protected InnerCodeCallback mCodeCallback;

    public void setCodeCallback(InnerCodeCallback callback) {
        mCodeCallback = callback;
    }

    public abstract void createPinCode(Context context, int port);

    public abstract void release();
}
