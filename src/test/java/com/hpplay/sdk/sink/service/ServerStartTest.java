/*
 * Checks the receiver that CastTestBase has started. Start gives a port and SERVER_STARTED. Action
 * 4099 ends in onStop and SERVER_IDLE. Rename and auth-mode actions reach the engine, getOption
 * 65559 returns the ServerInfo, and the HTTP paths on the remote port answer with their codes. The
 * get helper makes its request on a separate thread while the test thread keeps calling tv.pump,
 * so the receiver can answer. It retries while no response code comes back.
 */
package com.hpplay.sdk.sink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The receiver's start and stop, from the TV app's part (the example) and a sender. */
@RunWith(RobolectricTestRunner.class)
public class ServerStartTest extends CastTestBase {

    /**
     * Counts TV app events that start with prefix. The stream runs while holding tv.events'
     * monitor, the lock that guards that list.
     */
    private long count(String prefix) {
        synchronized (tv.events) {
            return tv.events.stream().filter(e -> e.startsWith(prefix)).count();
        }
    }

    @Test
    public void startReportsThePortAndTheSessionIsStarted() {
        assertTrue(tv.serverInfo.serverPort > 0);
        assertEquals(Bridge.SERVER_STARTED, Session.getInstance().mServerState);
    }

    @Test
    public void stopEndsInOnStop() throws Exception {
        tv.sdk.performAction(4099);
        waitFor(() -> heard("onStop"));
        assertEquals(Bridge.SERVER_IDLE, Session.getInstance().mServerState);
    }

    @Test
    public void renameAndAuthModeReachTheEngineAndTheServerComesBack() throws Exception {
        // The rename brings the server back, so the wait below needs a second onStart on top of
        // the one from setup.
        tv.pump(200);
        assertEquals(0, tv.sdk.performAction(4100, "Living Room TV"));
        waitFor(() -> sender.find("_changeDeviceName") != null && count("onStart") >= 2);
        assertTrue(sender.find("_changeDeviceName").contains("Living Room TV"));
        // "info" makes the engine answer with a line starting "info " that lists its state, here
        // the new deviceName.
        sender.send("info");
        waitFor(() -> sender.find("info ") != null);
        assertTrue(sender.find("info ").contains("deviceName=Living Room TV"));

        // Action 4101 takes a mode and a string; the engine's _changeAuthMode line must carry that
        // string, "1234".
        tv.sdk.performAction(4101, 1, "1234");
        waitFor(() -> sender.find("_changeAuthMode") != null);
        assertTrue(sender.find("_changeAuthMode").contains("1234"));
    }

    @Test
    public void serverInfoHoldsPortAndName() {
        ServerInfo info = (ServerInfo) tv.sdk.getOption(65559);
        // The ServerInfo from getOption must match the one the TV app got at start.
        assertEquals(tv.serverInfo.serverPort, info.serverPort);
        assertEquals(tv.serverInfo.deviceName, info.deviceName);
    }

    @Test
    public void httpEndpointsOnTheRemotePort() throws Exception {
        // The HTTP paths are on remotePort, not serverPort; an unknown path gets 400.
        String base = "http://127.0.0.1:" + tv.serverInfo.remotePort;
        assertEquals("OK", get(base + "/AskConnectStatus", 200));
        JSONObject txt = new JSONObject(get(base + "/DnsTxtInfo", 200));
        assertTrue(txt.has("leboPlayTxt"));
        assertTrue(txt.has("leLinkTxt"));
        get(base + "/NoSuchThing", 400);
    }

    @Test
    public void aBroadcastQrPageAskedForWithNoCustomSettingIsAnswered() throws Exception {
        // An older direction QR code scanned while the TV app has set no custom setting.
        get("http://127.0.0.1:" + tv.serverInfo.remotePort + "/direction/broadcast/qr/1700000000000", 400);
    }

    @Test
    public void portErrorFromTheEngineReachesOnError() throws Exception {
        // Engine event what=206 reaches onError as what 30000, keeping extra 98.
        sender.send("what=206 extra=98");
        waitFor(() -> heard("onError service 0 what 30000 extra 98"));
    }

    private String get(String url, int expectedCode) throws Exception {
        return get(url, expectedCode, 0);
    }

    /**
     * Gets the body and checks the status code. attempt counts the retries made while the server
     * gave no code yet.
     */
    private String get(String url, int expectedCode, int attempt) throws Exception {
        // One-element arrays carry the client thread's results back, since the lambda can capture
        // only effectively final locals.
        final String[] body = {null};
        final int[] code = {0};
        Thread client = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                code[0] = connection.getResponseCode();
                // For codes of 400 and up, the body is on getErrorStream, which can be null, so it
                // is checked below.
                InputStream in = code[0] < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(bytes);
                }
                body[0] = bytes.toString("UTF-8");
            } catch (Exception e) {
                // A failed connection leaves code at 0 and puts the exception's text in body.
                body[0] = e.toString();
            }
        });
        client.start();
        // Pumping while the client waits lets the receiver's side run and answer.
        while (client.isAlive()) {
            tv.pump(20);
        }
        // Code 0 means no response yet. Each retry pumps 100 first, and attempt 0 can be followed
        // by up to 150 more tries before the assert.
        if (code[0] == 0 && attempt < 150) {
            // The HTTP server starts on a worker thread beside the engine: try again shortly.
            tv.pump(100);
            return get(url, expectedCode, attempt + 1);
        }
        assertEquals(expectedCode, code[0]);
        assertNotNull(body[0]);
        return body[0];
    }
}
