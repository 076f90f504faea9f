package com.hpplay.sdk.sink;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.util.Utils;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Starts the receiver through the example TV app and connects a sender to the engine stand-in. */
public abstract class CastTestBase {
    protected TvApp tv;
    protected Sender sender;

    @Before
    public void startReceiver() throws Exception {
        // Each test brings a new Application; the SDK's Utils keeps the first it finds, as in one TV process.
        Field application = Utils.class.getDeclaredField("sApplication");
        application.setAccessible(true);
        application.set(null, null);
        tv = new TvApp();
        tv.start();
        waitFor(() -> tv.serverInfo != null);
        sender = new Sender(tv.serverInfo.serverPort);
        tv.pump(100);
    }

    @After
    public void stopReceiver() throws Exception {
        sender.close();
        tv.cloud.stop();
        tv.sdk.performAction(4099);
        tv.pump(300);
        for (int i = 0; i < tv.activities.size(); i++) {
            if (!tv.activities.get(i).get().isDestroyed()) {
                tv.activities.get(i).pause().stop().destroy();
            }
        }
    }

    protected void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            tv.pump(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected boolean heard(String prefix) {
        synchronized (tv.events) {
            return tv.events.stream().anyMatch(e -> e.startsWith(prefix));
        }
    }

    /** The activity opened last, once the SDK has opened one. */
    protected Activity screen() throws Exception {
        waitFor(() -> !tv.activities.isEmpty());
        return tv.activities.get(tv.activities.size() - 1).get();
    }

    protected void cast(String session, int mimeType, String url) throws Exception {
        sender.send("what=203 castType=1 mimeType=" + mimeType + " url=" + url + " sessionID=" + session
                + " urlID=u1 mediaTitle=Title");
    }

    protected void press(int keyCode) throws Exception {
        Activity activity = screen();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        tv.pump(100);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
