package com.hpplay.sdk.sink;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.example.TvApp;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
        // Nor does a rotate control that an earlier test's TV app asked for turn this one's toasts.
        LeboToast.setToastType(LeboToast.TOAST_SYSTEM);
        // The default remote port, 52288, is among those the system gives client sockets, and a
        // client's TIME_WAIT on it keeps the HTTP server from binding it for a minute: each TV
        // stores a port that is free now.
        int remotePort;
        try (ServerSocket free = new ServerSocket(0)) {
            remotePort = free.getLocalPort();
        }
        Preference.initPreference(RuntimeEnvironment.getApplication());
        BuPreference.saveRemotePort(remotePort);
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
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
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

    /** The decor view of the activity opened last; for waits, as it doesn't wait for one. */
    protected View decor() {
        return tv.activities.get(tv.activities.size() - 1).get().getWindow().getDecorView();
    }

    protected void cast(String session, int mimeType, String url) throws Exception {
        sender.send("what=203 castType=1 mimeType=" + mimeType + " url=" + url + " sessionID=" + session
                + " urlID=u1 mediaTitle=Title");
    }

    /** A pass-through message, framed L[[[[[describe]]]]]LL[[[[[body]]]]]L. */
    protected void pass(String describe, String body) throws Exception {
        sender.send("pass p1 L[[[[[" + describe + "]]]]]LL[[[[[" + body + "]]]]]L");
    }

    /** A pass-through message of handler 2 from the sender c1. */
    protected void pass(int id, int manifestType, String body) throws Exception {
        pass("{\"ver\":1,\"id\":" + id + ",\"handler\":2,\"manifestType\":" + manifestType + ",\"cuid\":\"c1\"}", body);
    }

    protected void press(int keyCode) throws Exception {
        Activity activity = screen();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        tv.pump(100);
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }

    /** The first view of the type, in the tree from root (itself first), that passes the test. */
    protected static <T extends View> T find(View root, Class<T> type, Predicate<? super T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The menu option whose text contains the text. */
    protected static SubMenuView findText(View root, String text) {
        return find(root, SubMenuView.class, option -> option.getText().toString().contains(text));
    }

    /** The views that show the text (View.findViewsWithText). */
    protected static ArrayList<View> viewsWithText(View root, String text) {
        ArrayList<View> shown = new ArrayList<>();
        root.findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        return shown;
    }
}
