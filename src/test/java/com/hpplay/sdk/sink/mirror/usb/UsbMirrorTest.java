package com.hpplay.sdk.sink.mirror.usb;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A USB mirror (protocol 102) comes as an audio and a video half. The rights check (the cloud's
 * rights: unpaid) holds the audio half and refuses the video, and the refusal ends both halves.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbMirrorTest extends CastTestBase {

    private boolean reported(String... parts) {
        return tv.cloud.all().stream().anyMatch(r -> r.startsWith("/mirror?")
                && java.util.Arrays.stream(parts).allMatch(p -> r.matches(".*[?&]" + p + "(&.*|$)")));
    }

    @Test
    public void theRefusalOfTheVideoHalfEndsTheAudioHalfToo() throws Exception {
        waitFor(() -> tv.cloud.find("/VipAuth") != null);
        sender.send("what=203 castType=2 mimeType=101 protocol=102 sessionID=s1 urlID=a1");
        tv.pump(500);
        assertNull(tv.cloud.find("/mirror"));
        sender.send("what=203 castType=2 mimeType=102 protocol=102 sessionID=s1 urlID=v1");
        waitFor(() -> reported("sn=5", "mt=102", "p=102", "s=s1") && reported("sn=5", "mt=101", "p=102", "s=s1"));
        assertTrue(tv.activities.isEmpty());
    }
}
