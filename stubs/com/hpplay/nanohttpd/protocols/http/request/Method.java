// Stands in for the NanoHTTPD 3 package layout (org.nanohttpd.protocols.http.request.Method)
// over nanohttpd 2.3.1 (fi.iki.elonen.NanoHTTPD.Method).
package com.hpplay.nanohttpd.protocols.http.request;

/**
 * HTTP request methods, one for each method 2.3.1 parses, so every request maps by name.
 */
public enum Method {
    GET,
    PUT,
    POST,
    DELETE,
    HEAD,
    OPTIONS,
    TRACE,
    CONNECT,
    PATCH,
    PROPFIND,
    PROPPATCH,
    MKCOL,
    MOVE,
    COPY,
    LOCK,
    UNLOCK
}
