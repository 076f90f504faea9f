package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.util.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cloud's rights (none: unpaid) keep paid paths shut. */
@RunWith(RobolectricTestRunner.class)
public class LicenseAndRightsTest extends CastTestBase {

    @Test
    public void anUnpaidUserCannotMirrorOverUsb() throws Exception {
        // The free product refuses the licence mode (4): no setting moves a cast past the licence.
        assertEquals(-1, tv.sdk.setOption(393234, 4));
        VipAuthSetting user = new VipAuthSetting();
        user.uuid = "user1";
        user.ssid = "session1";
        tv.sdk.setOption(393297, user);
        waitFor(() -> tv.cloud.find("/VipAuth") != null);
        tv.pump(300);
        sender.send("what=203 castType=2 mimeType=102 protocol=102 sessionID=s1 urlID=u1");
        waitFor(() -> Resource.getString("usb_mirror_request_error").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(tv.activities.isEmpty());
    }
}
