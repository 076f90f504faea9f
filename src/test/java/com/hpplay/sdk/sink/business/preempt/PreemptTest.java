/*
 * Checks who may cast: the connect dialog, and the allow and black lists it fills, driven by
 * remote-control key presses on the dialog and on the device manager. Every cast comes from
 * castFrom, which sends a what=203 video cast naming the phone as both uid and device name. Before
 * each test the preempt singletons are reset, and only then does the usual receiver start run.
 * With the views hidden, a listener set through setOption gets a PreemptInfo for each refused
 * phone, and the tests check its name and list type.
 */
package com.hpplay.sdk.sink.business.preempt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.view.PreemptBlackUserView;
import com.hpplay.sdk.sink.business.view.PreemptConnectView;
import com.hpplay.sdk.sink.business.view.PreemptDeviceManagerView;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Who may cast: the connect dialog in avoid-harass mode and the lists it keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class PreemptTest extends CastTestBase {

    /**
     * The preempt singletons keep the first Application they are given, as in one TV process; each
     * test here brings a new one, so they start afresh.
     */
    @Before
    @Override
    public void startReceiver() throws Exception {
        // Only static fields typed as the class itself are nulled; Field.set with a null target
        // acts on static fields, so each class builds its instance again with this test's
        // Application.
        for (Class<?> type : new Class<?>[]{PreemptProcessor.class, PreemptManager.class, PreemptSaver.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Runs after the reset, so the receiver's start makes fresh preempt instances.
        super.startReceiver();
    }

    private void castFrom(String session, String phone) throws Exception {
        castFrom(session, phone, "127.0.0.2");
    }

    private void castFrom(String session, String phone, String ip) throws Exception {
        // The phone string is both sourceUid and sourceDeviceName, so the lists and the listener
        // see it as the name.
        sender.send("what=203 castType=1 mimeType=102 url=http://127.0.0.1:9/movie.mp4 sessionID=" + session
                + " urlID=u1 sourceUid=" + phone + " sourceDeviceName=" + phone + " sourceIp=" + ip);
    }

    @Test
    public void aNewDeviceAsksAndABlacklistedOneIsRefusedWithTheTip() throws Exception {
        // Mode 2 for 101 makes an unknown phone's cast wait on the connect dialog instead of
        // starting.
        tv.sdk.setOption(65543, 2, 101);
        castFrom("s1", "Phone1");
        waitFor(() -> !tv.activities.isEmpty());
        assertTrue(screen() instanceof TipActivity);
        assertNotNull(find(screen().getWindow().getDecorView(), PreemptConnectView.class));
        assertNull(sender.find("_start sessionID=s1"));

        // Refuse, then "blacklist" in its panel.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Refusing stops s1, and the tip activity is destroyed before the next cast, so the second
        // cast opens a new activity.
        waitFor(() -> sender.find("_stop sessionID=s1") != null);
        waitFor(() -> tv.activities.get(0).get().isDestroyed());

        castFrom("s2", "Phone1");
        waitFor(() -> sender.find("_stop sessionID=s2") != null);
        // Phone1 is now blacklisted: s2 is stopped without asking, and a second activity shows the
        // black-user view.
        waitFor(() -> tv.activities.size() == 2);
        assertNotNull(find(screen().getWindow().getDecorView(), PreemptBlackUserView.class));
        assertNull(sender.find("_start sessionID=s2"));

        // With the views hidden, the TV app's listener hears the refusal of the blacklisted device.
        List<PreemptInfo> refused = new ArrayList<>();
        // Each refused PreemptInfo is added to the list; refusals arrive here once the views are
        // hidden.
        tv.sdk.setOption(393369, (IPreemptListener) refused::add);
        tv.sdk.setOption(393368, 0);
        castFrom("s3", "Phone1");
        waitFor(() -> sender.find("_stop sessionID=s3") != null);
        assertEquals(1, refused.size());
        assertEquals("Phone1", refused.get(0).name);
        // List type 2 is the same value the device manager test uses to read the black list.
        assertEquals(2, refused.get(0).listType);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theDeviceManagerShowsTheListsAndAMoveSticks() throws Exception {
        tv.sdk.setOption(65543, 2, 101);
        castFrom("s1", "Phone2");
        waitFor(() -> !tv.activities.isEmpty());
        // Allow, then "always allow" in its panel: the cast plays and Phone2 is on the allow list.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> sender.find("_start sessionID=s1") != null);

        tv.sdk.performAction(8198, 101);
        // The device manager opens as a third activity, after the tip and the playing video.
        waitFor(() -> tv.activities.size() == 3);
        assertNotNull(find(screen().getWindow().getDecorView(), PreemptDeviceManagerView.class));
        assertEquals(1, viewsWithText(screen().getWindow().getDecorView(), "Phone2").size());
        // Phone2 is shown once, and list type 1, the allow list, holds exactly one entry.
        assertEquals(1, ((List<?>) tv.sdk.getOption(393472, 101, 1)).size());

        // From the allow list's title: down to Phone2, then right twice to the black list.
        tv.pump(300);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The pumps give the manager's views time between presses, so each press acts on settled
        // focus.
        tv.pump(1000);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.pump(1000);
        List<PreemptInfo> black = (List<PreemptInfo>) tv.sdk.getOption(393472, 101, 2);
        assertEquals("Phone2", black.get(0).name);
        // Phone2 heads the black list and the allow list is empty, so the entry was moved, not
        // copied.
        assertTrue(((List<?>) tv.sdk.getOption(393472, 101, 1)).isEmpty());
    }

    @Test
    public void freeModeLetsAnyCastPlayAndRestrictedModeRefusesASecondDevice() throws Exception {
        // Mode 0 lets both phones, each from its own IP, start without any dialog.
        tv.sdk.setOption(65543, 0, 101);
        castFrom("s1", "Phone1", "127.0.0.2");
        waitFor(() -> sender.find("_start sessionID=s1") != null);
        castFrom("s2", "Phone2", "127.0.0.3");
        waitFor(() -> sender.find("_start sessionID=s2") != null);

        // Restricted, with the views hidden: while Phone2 plays, Phone3 is refused and the TV app hears it.
        assertEquals(0, tv.sdk.setOption(65543, 1, 101));
        List<PreemptInfo> refused = new ArrayList<>();
        tv.sdk.setOption(393369, (IPreemptListener) refused::add);
        tv.sdk.setOption(393368, 0);
        castFrom("s3", "Phone3", "127.0.0.4");
        waitFor(() -> sender.find("_stop sessionID=s3") != null);
        // Phone3 is stopped without ever starting, and exactly one refusal reaches the listener.
        assertNull(sender.find("_start sessionID=s3"));
        assertEquals(1, refused.size());
        assertEquals("Phone3", refused.get(0).name);
    }
}
