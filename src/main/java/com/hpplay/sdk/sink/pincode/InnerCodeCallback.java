/*
 * Receives a generated pin code or an error, tagged with the generator type.
 */
package com.hpplay.sdk.sink.pincode;

public interface InnerCodeCallback {

    void onSuccess(String pinCode, int type);

    void onError(int errorCode, int extra, int type);
}
