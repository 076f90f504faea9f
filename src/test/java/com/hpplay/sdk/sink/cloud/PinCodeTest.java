/*
 * Sets a pin mode and a callback that records each code as "type code" or "error code", then
 * restarts the server so the mode takes effect. It checks that the network-mode code reaches the
 * TV app and text in an activity, that action 24579 replaces it, and that local mode builds it
 * from IP and port.
 */
package com.hpplay.sdk.sink.cloud;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The PIN code from the cloud in network mode, computed from the IP and port in local mode. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeTest extends CastTestBase {

    @Test
    public void theCodeReachesTheTvAppAndThePinViewAndIsRefreshed() throws Exception {
        List<String> codes = new ArrayList<>();
        tv.sdk.setOption(393248, 1); // network mode
        tv.sdk.setOption(393249, new IPinCodeCallback() {
            public void onSuccess(String pinCode, int type) {
                codes.add(type + " " + pinCode);
            }

            public void onError(int errorCode, int extra) {
                codes.add("error " + errorCode);
            }
        });
        tv.sdk.performAction(4099); // the pin mode is taken at the server's start
        waitFor(() -> heard("onStop"));
        tv.sdk.performAction(4098);
        // Only the last entry is checked, so codes from before the restart are skipped; a network
        // code is type 1 and starts with the server port's digits.
        waitFor(() -> heard("onStart") && !codes.isEmpty() && codes.get(codes.size() - 1).startsWith("1 " + tv.serverInfo.serverPort));
        tv.pump(300);
        String code = codes.get(codes.size() - 1);
        sender.close();
        sender = new Sender(tv.serverInfo.serverPort);
        cast("s1", 102, "http://127.0.0.1:9/movie.mp4");
        // substring(2) drops the type digit and the space, leaving the code as the pin view shows
        // it.
        waitFor(() -> textShown(code.substring(2)));

        // The refresh returns 0, and a different code must then become the last entry and be shown
        // on screen.
        assertEquals(0, tv.sdk.performAction(24579));
        waitFor(() -> !code.equals(codes.get(codes.size() - 1)) && textShown(codes.get(codes.size() - 1).substring(2)));

        tv.sdk.setOption(393248, 2); // local mode: 127.0.0.1 gives 0*256+1, as quotient 000 and remainder 01
        tv.sdk.performAction(24579);
        // Type 2, then 800001, two free digits, then the port minus 52244: port 52250 makes the
        // code end in 6.
        waitFor(() -> codes.get(codes.size() - 1).matches("2 800001\\d\\d" + (tv.serverInfo.serverPort - 52244)));
    }

    private boolean textShown(String text) {
        return tv.activities.stream().anyMatch(a -> shows(a.get().getWindow().getDecorView(), text));
    }

    private static boolean shows(View view, String text) {
        return find(view, TextView.class, shown -> shown.getText().toString().contains(text)) != null;
    }
}
