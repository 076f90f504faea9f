// Stands in for the NanoHTTPD 3 package layout (org.nanohttpd.protocols.http.response.Status)
// over nanohttpd 2.3.1 (fi.iki.elonen.NanoHTTPD.Response.Status).
package com.hpplay.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

/**
 * Response status codes used by the callers, each backed by the 2.3.1 status of the same name.
 */
public enum Status {
    OK(NanoHTTPD.Response.Status.OK),
    PARTIAL_CONTENT(NanoHTTPD.Response.Status.PARTIAL_CONTENT),
    FOUND(NanoHTTPD.Response.Status.FOUND),
    NOT_MODIFIED(NanoHTTPD.Response.Status.NOT_MODIFIED),
    BAD_REQUEST(NanoHTTPD.Response.Status.BAD_REQUEST),
    FORBIDDEN(NanoHTTPD.Response.Status.FORBIDDEN),
    NOT_FOUND(NanoHTTPD.Response.Status.NOT_FOUND),
    RANGE_NOT_SATISFIABLE(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE);

    final NanoHTTPD.Response.Status mStatus;

    Status(NanoHTTPD.Response.Status status) {
        mStatus = status;
    }

    /**
     * Code and reason, for example "400 Bad Request".
     */
    public String getDescription() {
        return mStatus.getDescription();
    }
}
