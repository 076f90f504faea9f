package com.hpplay.sdk.sink.feature;

public interface IPinCodeCallback {

    /**
     * @param type 1 network code, 2 local code
     */
    void onSuccess(String pinCode, int type);

    void onError(int errorCode, int extra);
}
