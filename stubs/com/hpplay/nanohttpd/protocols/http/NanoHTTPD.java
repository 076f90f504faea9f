// Stands in for the NanoHTTPD 3 package layout (org.nanohttpd.protocols.http.NanoHTTPD)
// over nanohttpd 2.3.1 (fi.iki.elonen.NanoHTTPD).
package com.hpplay.nanohttpd.protocols.http;

import com.hpplay.nanohttpd.protocols.http.request.Method;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.nanohttpd.protocols.http.response.Status;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

/**
 * HTTP server with the NanoHTTPD 3 shape (protected serve(IHTTPSession)), run by a 2.3.1 server.
 * Adds an optional list of allowed ports that start() tries in turn instead of the constructor
 * port, and access to the bound server socket.
 */
public abstract class NanoHTTPD {
    private final int mPort;
    private int[] mAllowedPorts;
    private Server mServer;

    public NanoHTTPD(int port) {
        mPort = port;
    }

    /**
     * Restricts start() to these ports, tried in the given order. Null or empty means the
     * constructor port.
     */
    public void setAllowedPorts(int[] allowedPorts) {
        mAllowedPorts = allowedPorts;
    }

    /**
     * The socket of the last successful start(), or null before that.
     */
    public ServerSocket getMyServerSocket() {
        return mServer == null ? null : mServer.mServerSocket;
    }

    public static String getMimeTypeForFile(String uri) {
        return fi.iki.elonen.NanoHTTPD.getMimeTypeForFile(uri);
    }

    /**
     * Starts listening on a daemon thread. With allowed ports, the first one that binds is used and
     * the last bind error is thrown if none does.
     */
    public void start() throws IOException {
        if (mAllowedPorts == null || mAllowedPorts.length == 0) {
            startOn(mPort);
            return;
        }
        IOException error = null;
        for (int port : mAllowedPorts) {
            try {
                startOn(port);
                return;
            } catch (IOException e) {
                error = e;
            }
        }
        throw error;
    }

    private void startOn(int port) throws IOException {
        Server server = new Server(port);
        try {
            server.start();
        } catch (IOException e) {
            server.stop();
            throw e;
        }
        mServer = server;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * Answers every request with 404 unless overridden.
     */
    protected Response serve(IHTTPSession session) {
        return Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Not Found");
    }

    /**
     * The 2.3.1 server doing the HTTP work. It records the socket it creates and passes each
     * request to the outer serve. Inside this class the simple names IHTTPSession and Response
     * are the inherited 2.3.1 types.
     */
    private final class Server extends fi.iki.elonen.NanoHTTPD {
        private ServerSocket mServerSocket;

        Server(int port) {
            super(port);
            setServerSocketFactory(new ServerSocketFactory() {
                @Override
                public ServerSocket create() throws IOException {
                    mServerSocket = new ServerSocket();
                    return mServerSocket;
                }
            });
        }

        @Override
        public Response serve(IHTTPSession session) {
            com.hpplay.nanohttpd.protocols.http.response.Response response =
                    NanoHTTPD.this.serve(new Session(session));
            return response == null ? null : response.getNanoResponse();
        }
    }

    /**
     * Presents a 2.3.1 session as an {@link IHTTPSession}.
     */
    private static final class Session implements IHTTPSession {
        private final fi.iki.elonen.NanoHTTPD.IHTTPSession mSession;

        Session(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            mSession = session;
        }

        @Override
        public Map<String, String> getHeaders() {
            return mSession.getHeaders();
        }

        @Override
        public Method getMethod() {
            fi.iki.elonen.NanoHTTPD.Method method = mSession.getMethod();
            return method == null ? null : Method.valueOf(method.name());
        }

        @Override
        public String getUri() {
            return mSession.getUri();
        }

        @Override
        public String getRemoteIpAddress() {
            return mSession.getRemoteIpAddress();
        }

        @Override
        public String getRemoteHostName() {
            return mSession.getRemoteHostName();
        }
    }
}
