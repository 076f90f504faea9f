// Stands in for the NanoHTTPD 3 package layout (org.nanohttpd.protocols.http.IHTTPSession)
// over nanohttpd 2.3.1 (fi.iki.elonen.NanoHTTPD.IHTTPSession).
package com.hpplay.nanohttpd.protocols.http;

import com.hpplay.nanohttpd.protocols.http.request.Method;

import java.util.Map;

/**
 * One parsed HTTP request handed to {@link NanoHTTPD#serve(IHTTPSession)}.
 */
public interface IHTTPSession {

    Map<String, String> getHeaders();

    Method getMethod();

    String getUri();

    String getRemoteIpAddress();

    String getRemoteHostName();
}
