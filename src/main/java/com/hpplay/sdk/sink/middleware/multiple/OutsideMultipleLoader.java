/*
 * Creates and hands out the single MultiplePlayController used by the multi-session controls, and
 * loads mirror, video, photo or audio sessions into it. Mirror and video load at once with the
 * Surface the caller supplies. Photo and audio wrap their load in a task that waits until the
 * FrameLayout container has a non-zero size, and that size goes to Utils.updateScreenWidth first.
 * The controller is created lazily by the first load and kept for the life of this loader
 * instance. OutsideMultipleActiveControl reads it through getPlayController.
 */
package com.hpplay.sdk.sink.middleware.multiple;

import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.multiple.MultiplePlayController;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class OutsideMultipleLoader implements IMultipleLoader {
    private final String TAG = "OutsideMultipleLoader";
    private static OutsideMultipleLoader sInstance;
    /**
     * Null until a load method runs; release drops the singleton, so a later getInstance starts
     * without a controller.
     */
    private MultiplePlayController mPlayController;

    private OutsideMultipleLoader() {
    }

    public synchronized static OutsideMultipleLoader getInstance() {
        if (sInstance == null) {
            sInstance = new OutsideMultipleLoader();
        }
        return sInstance;
    }

    public synchronized static void release() {
        sInstance = null;
    }

    public void loadMirror(final String key, final Context context, final Surface surface, final FrameLayout container) {
        SinkLog.i(TAG, "loadMirror " + key + "  " + surface);
        createPlayController();
        mPlayController.loadMirror(key, context, surface, container);
    }

    public void loadVideo(final String key, final Context context, final Surface surface, final FrameLayout container) {
        SinkLog.i(TAG, "loadVideo " + key);
        createPlayController();
        mPlayController.loadVideo(key, context, surface, container);
    }

    public void loadPhoto(final String key, final Context context, final FrameLayout container) {
        SinkLog.i(TAG, "loadPhoto " + key);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The controller is created inside the task, so for a container not yet laid out
                // this happens later, on a layout callback.
                createPlayController();
                mPlayController.loadPhoto(key, context, container);
            }
        };
        checkContainerSize(container, runnable);
    }

    public void loadAudio(final String key, final Context context, final FrameLayout container) {
        SinkLog.i(TAG, "loadAudio " + key);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "loadAudio run " + key);
                createPlayController();
                mPlayController.loadAudio(key, context, container);
            }
        };
        checkContainerSize(container, runnable);
    }

    /**
     * Keeps an existing controller, so repeated loads share one instance.
     */
    public void createPlayController() {
        if (mPlayController == null) {
            mPlayController = new MultiplePlayController();
        }
    }

    // Runs the task now if the container already has a size, otherwise after its first layout
    private boolean checkContainerSize(final FrameLayout container, final Runnable runnable) {
        // Returns true when the task ran immediately and false when it was deferred; the load
        // methods ignore the result.
        boolean result;
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            Utils.updateScreenWidth(container.getWidth(), container.getHeight());
            runnable.run();
            result = true;
        } else {
            ViewTreeObserver observer = container.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    SinkLog.i(TAG, "checkContainerSize " + container);
                    if (container != null) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            // The listener removes itself on the first layout pass, so each call
                            // runs its task at most once; API level 16 introduced this method
                            // name, and older levels use the deprecated one.
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // If that first layout still gives a zero width or height, the task never
                        // runs, because the listener is already removed.
                        if (container.getWidth() > 0 && container.getHeight() > 0) {
                            Utils.updateScreenWidth(container.getWidth(), container.getHeight());
                            runnable.run();
                        }
                    }
                }
            });
            result = false;
        }
        return result;
    }

    public MultiplePlayController getPlayController() {
        return mPlayController;
    }


    public static void releaseInstance() {
        sInstance = null;
    }
}
