// Stands in for the NanoHTTPD 3 package layout (org.nanohttpd.protocols.http.response.Response)
// over nanohttpd 2.3.1 (fi.iki.elonen.NanoHTTPD.Response).
package com.hpplay.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

/**
 * HTTP response with the NanoHTTPD 3 static factories. Each wraps the 2.3.1 response built by the
 * matching 2.3.1 factory, which also does the sending.
 */
public class Response {
    private final NanoHTTPD.Response mResponse;

    private Response(NanoHTTPD.Response response) {
        mResponse = response;
    }

    /**
     * 200 OK, "text/html", with the given body.
     */
    public static Response newFixedLengthResponse(String msg) {
        return new Response(NanoHTTPD.newFixedLengthResponse(msg));
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String txt) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status.mStatus, mimeType, txt));
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data,
            long totalBytes) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status.mStatus, mimeType, data, totalBytes));
    }

    public static Response newChunkedResponse(Status status, String mimeType, InputStream data) {
        return new Response(NanoHTTPD.newChunkedResponse(status.mStatus, mimeType, data));
    }

    public void addHeader(String name, String value) {
        mResponse.addHeader(name, value);
    }

    /**
     * The wrapped 2.3.1 response, handed back to 2.3.1 for sending.
     */
    public NanoHTTPD.Response getNanoResponse() {
        return mResponse;
    }
}
