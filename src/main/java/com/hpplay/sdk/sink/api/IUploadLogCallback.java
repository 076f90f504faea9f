package com.hpplay.sdk.sink.api;

/**
 * Receives the result of a log upload, null when the upload failed.
 */
public interface IUploadLogCallback {

    void uploadLogStatus(UploadLogResult uploadLogResult);
}
