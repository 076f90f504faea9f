package com.hpplay.sdk.sink.api;

/**
 * A log upload request.
 */
public class UploadLogBean {
    public String errorCode;
    public String errorId;
    public String euqid;
    public String telephone;
    public String context;
    /**
     * True when the upload is started on this side rather than asked for by a sender.
     */
    public boolean isDrive;
    public IUploadLogCallback uploadLogCallback;
}
