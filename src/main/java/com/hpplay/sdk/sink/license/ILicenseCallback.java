/*
 * Interface through which license checks report a failure as an integer code.
 */
package com.hpplay.sdk.sink.license;

public interface ILicenseCallback {

    void onError(int code);


}
