package com.hpplay.sdk.sink.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.popwindow.IPopWindowControl;
import com.hpplay.sdk.sink.service.LelinkCastImpl;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import cloud.CloudStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The TV app's part, and nothing more: it creates the SDK, starts its server and waits for
 * senders, printing what the SDK reports. Robolectric is the Android host: this class keeps the
 * main looper turning and opens the activities the SDK starts, as the system would.
 * Stops on a QUIT line on standard input or after example.seconds (default 600).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class TvApp implements IServerListener {
    /** A 1920x1080 television screen. */
    public static final String TV_SCREEN = "w1920dp-h1080dp-land-television-mdpi";
    public final LelinkCastImpl sdk = new LelinkCastImpl();
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> events = new ArrayList<>();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public volatile ServerInfo serverInfo;
    /** The picture size the TV's decoder reports for the video it plays. */
    public volatile int videoWidth = 1920, videoHeight = 1080;
    /** The maker's cloud, played by the stand-in on this machine. */
    public CloudStandIn cloud;
    private final Set<View> surfaces = new HashSet<>();
    /** The TV app's own screen in the multi-screen (393316) or pop-window (393362) mode, and its containers by cast key. */
    public ActivityController<Activity> home;
    public final Map<String, FrameLayout> containers = new ConcurrentHashMap<>();
    private int ownScreenOption;
    private LinearLayout row;
    /** Keys of the screen mirrors on (onCast 100 to 102). */
    private final Set<String> mirrors = java.util.Collections.synchronizedSet(new HashSet<>());
    private volatile boolean framesPaused;
    private long lastPump = System.currentTimeMillis();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(TvApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start();
        print("cloud stand-in " + cloud.root);
        sdk.setOption(65541, 3); // the SDK keeps its log in files, for the log upload
        long deadline = System.currentTimeMillis() + 1000L * Long.getLong("example.seconds", 600);
        final boolean[] quit = {false};
        Thread input = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String line;
                while ((line = in.readLine()) != null && !"QUIT".equals(line.trim())) {
                    if ("UPLOAD LOG".equals(line.trim())) {
                        uploadLog();
                    }
                }
                quit[0] = line != null;
            } catch (Exception ignored) {
            }
        });
        input.setDaemon(true);
        input.start();
        while (!quit[0] && System.currentTimeMillis() < deadline) {
            pump(50);
        }
        sdk.performAction(4099);
        pump(500);
    }

    /** The cloud's address, setPath, the server listener, init off the main thread, then start the server. */
    public void start() throws Exception {
        // The TV's decoder here is Robolectric's MediaPlayer: it plays any media it is sent.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        // Robolectric's player has no picture size of its own (0x0); each new one reports videoWidth x videoHeight.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
            ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
        });
        // A vendor's build of the TV app picks the SDK's player controls (AbsControllerView.MEDIA_CONTROLLER_*).
        AbsControllerView.FEATURE_MEDIA_CONTROLLER = Integer.getInteger("example.mediaController", AbsControllerView.MEDIA_CONTROLLER_DEFAULT);
        cloud = new CloudStandIn();
        CloudAPI.VERIFY_URL = cloud.root + "/Author/TVAuthor/?";
        sdk.setPath(app, app.getFilesDir().getPath());
        // Set before init, which starts the SDK auth, so its result is heard.
        sdk.setOption(65555, this);
        Thread init = new Thread(() -> sdk.init(app, System.getProperty("example.appKey", "10000"),
                System.getProperty("example.appSecret", "example-secret")));
        init.start();
        while (init.isAlive()) {
            pump(20);
        }
        // The TV's network as the TV app knows it: this machine's loopback, where the stand-ins live.
        sdk.setOption(393300, (IServerConfig) () -> {
            NetworkBean network = new NetworkBean();
            network.ip = "127.0.0.1";
            network.netName = "loopback";
            return network;
        });
        if (Boolean.getBoolean("example.frames")) {
            // The TV app plays mirrors itself: raw video (1000) and PCM (2000) frames, printed.
            sdk.setOption(393224, new IFrameCallback() {
                public void onDecodedVideoFrame(String uid, VideoFrame f) {
                    print("video frame " + uid + " " + f.rawData.width + "x" + f.rawData.height + " "
                            + f.rawData.length + " bytes pts " + f.rawData.pts);
                }

                public void onDecodedAudioFrame(String uid, AudioFrame f) {
                    print("audio frame " + uid + " type " + f.type + " " + f.length + " bytes pts " + f.pts);
                }
            }, 1000, 2000);
        }
        if (Integer.getInteger("example.multiple", 0) > 0) {
            ownScreen(393316, Integer.getInteger("example.multiple"));
        } else if (Boolean.getBoolean("example.pop")) {
            ownScreen(393362, 1);
        }
        sdk.performAction(4098);
    }

    /** The TV app's "send my logs" (performAction 8208): the SDK zips its log files and posts them to the cloud. */
    private void uploadLog() {
        UploadLogBean bean = new UploadLogBean();
        bean.errorCode = "0";
        bean.errorId = "example";
        bean.uploadLogCallback = result -> print("log upload " + (result == null ? "failed" : result.code + " " + result.msg));
        sdk.performAction(8208, bean);
    }

    /**
     * Sets the multi-screen type (393316) or the pop-window mode (393362 = 1) and opens the TV app's
     * own screen: each cast the SDK reports then gets a container there that the TV app hands in.
     */
    public void ownScreen(int option, int value) {
        sdk.setOption(option, value);
        ownScreenOption = option;
        if (home == null) {
            home = Robolectric.buildActivity(Activity.class).setup();
            row = new LinearLayout(home.get());
            home.get().setContentView(row);
            activities.add(home);
        }
    }

    /** Hands a container (multi-screen: and a surface of the TV app's texture) to the SDK's loader. */
    private void handIn(CastInfo info) {
        Activity screen = home.get();
        FrameLayout container = containers.get(info.key);
        if (info.infoType == 102 && container != null) {
            // The cast stopped: the TV app closes its container.
            row.removeView(containers.remove(info.key));
            return;
        }
        boolean multiple = ownScreenOption == 393316 && info.infoType == 101;
        boolean pop = ownScreenOption == 393362 && info.infoType == 100 && info.castType == 2 && info.mimeType == 102;
        if (container != null || !(multiple || pop)) {
            return;
        }
        container = new FrameLayout(screen);
        row.addView(container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        containers.put(info.key, container);
        print("container for " + info.key);
        if (pop) {
            ((IPopWindowControl) sdk.getOption(393361)).loadMirror("", screen, container);
            return;
        }
        IMultipleLoader loader = (IMultipleLoader) sdk.getOption(393313);
        if (info.mimeType == 103) {
            loader.loadPhoto(info.key, screen, container);
        } else if (info.mimeType == 101) {
            loader.loadAudio(info.key, screen, container);
        } else if (info.castType == 2) {
            loader.loadMirror(info.key, screen, new Surface(new SurfaceTexture(0)), container);
        } else {
            loader.loadVideo(info.key, screen, new Surface(new SurfaceTexture(0)), container);
        }
    }

    /** Turns the main looper for a while and opens the activities the SDK started. */
    public void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // A mirror's vsync timer posts a frame callback from each frame; Robolectric's unpaused
            // Choreographer would run them without end, so frames wait for the clock while a mirror
            // is on and until its screens are gone.
            if (framesPaused && mirrors.isEmpty() && activities.stream().allMatch(c -> c.get().isDestroyed())) {
                framesPaused = false;
                ShadowChoreographer.setPaused(false);
            }
            // The main looper's clock follows the real one, so delayed work runs when it is due.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastPump)));
            lastPump = now;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                open(intent);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    // As the system does, a finishing activity is paused, stopped and destroyed.
                    controller.pause().stop().destroy();
                    print("activity " + activity.getClass().getSimpleName() + " closed");
                } else if (!activity.isDestroyed()) {
                    createSurfaces(activity.getWindow().getDecorView());
                }
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Gives each new SurfaceView and TextureView its surface, as the system's compositor would. */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isAttachedToWindow() && surfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
        } else if (view instanceof TextureView && view.isAttachedToWindow() && ((TextureView) view).getSurfaceTextureListener() != null
                && surfaces.add(view)) {
            // A TextureView gets its SurfaceTexture the same way.
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                    Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            print("activity " + type.getSimpleName() + " opened");
        } catch (Exception e) {
            print("activity " + intent + " failed: " + e);
        }
    }

    private void print(String line) {
        synchronized (events) {
            events.add(line);
        }
        System.out.println("[tv] " + line);
    }

    @Override
    public void onStart(int serviceId, ServerInfo info) {
        serverInfo = info;
        print("onStart service " + serviceId + " port " + info.serverPort + " remotePort " + info.remotePort
                + " name " + info.deviceName);
    }

    @Override
    public void onStop(int serviceId) {
        print("onStop service " + serviceId);
    }

    @Override
    public void onError(int serviceId, int what, int extra) {
        print("onError service " + serviceId + " what " + what + " extra " + extra);
    }

    @Override
    public void onAuthSDK(int serviceId, int restCode) {
        print("onAuthSDK " + restCode);
    }

    @Override
    public void onConnect(int serviceId, ClientInfo info) {
        print("onConnect " + info.name);
    }

    @Override
    public void onDisconnect(int serviceId, ClientInfo info) {
        print("onDisconnect " + info.name);
    }

    @Override
    public void onCast(int serviceId, CastInfo info) {
        if (info.castType == 2 && info.infoType == 100) {
            mirrors.add(info.key);
            framesPaused = true;
            ShadowChoreographer.setPaused(true);
        } else if (info.infoType == 102) {
            mirrors.remove(info.key);
        }
        print("onCast " + info.infoType);
        if (home != null) {
            new Handler(Looper.getMainLooper()).post(() -> handIn(info));
        }
    }
}
