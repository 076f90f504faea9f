package com.hpplay.sdk.sink.conference;

import static org.junit.Assert.assertEquals;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A POST to the SDK's HTTP server (LelinkHTTPD) goes to Conference.handlePostRequest. This build is
 * the public product (BuildConfig.FEATURE_PRODUCT 0, so Feature.getConferenceType() is 0): even with
 * the conference server URL and callback set, no conference client is made and the POST gets 400.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class ConferenceTest extends CastTestBase {

    @Test
    public void conferencePostIsRefusedOutsideTheConferenceProduct() throws Exception {
        assertEquals(0, tv.sdk.setOption(393254, tv.cloud.root + "/"));
        assertEquals(0, tv.sdk.setOption(393255, new IConferenceCallback() {
        }));
        int[] code = {0};
        for (long end = System.currentTimeMillis() + 10000; code[0] == 0 && System.currentTimeMillis() < end; tv.pump(100)) {
            Thread client = new Thread(() -> {
                try {
                    HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:"
                            + tv.serverInfo.remotePort + "/conference/connect").openConnection();
                    post.setDoOutput(true);
                    try (OutputStream out = post.getOutputStream()) {
                        out.write("{\"pin\":\"1234\"}".getBytes("UTF-8"));
                    }
                    code[0] = post.getResponseCode();
                } catch (Exception e) {
                    // The HTTP server may come up just after onStart: tried again below.
                }
            });
            client.start();
            while (client.isAlive()) {
                tv.pump(20);
            }
        }
        assertEquals(400, code[0]);
    }
}
