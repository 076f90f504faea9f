/*
 * Forwards each display vsync to a listener for as long as the timer is enabled. enable and
 * disable only flip a volatile flag and post a runnable to the main thread. That runnable arms or
 * disarms a one-shot Choreographer frame callback. doFrame then re-arms itself while the flag
 * stays set, so the listener sees a steady stream of frame times.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Reports every display vsync to a listener while enabled, with the frame time in nanoseconds.
 * The frame callbacks run on the main thread's Choreographer; enable and disable may be called
 * from any thread.
 */
public class VideoVsyncTimer implements Choreographer.FrameCallback {
    private static final String TAG = "VideoVsyncTimer";

    public interface IVsyncTimerListener {
        void onVsyncMsg(long timeNanos);
    }

    /**
     * Routes all Choreographer work to the main looper, which lets enable and disable be called
     * from any thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread by the runnables and by doFrame, so a disable from another thread is
     * seen by the next frame.
     */
    private volatile boolean mEnabled = false;
    private volatile IVsyncTimerListener mListener;
    // only touched on the main thread
    private Choreographer mChoreographer;
    /**
     * Keeps at most one frame callback posted, so repeated enable calls do not make doFrame run
     * twice per vsync.
     */
    private boolean mCallbackPosted = false;

    private final Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            // mEnabled is checked again at run time, so enable followed quickly by disable posts
            // nothing.
            if (mEnabled && !mCallbackPosted) {
                getChoreographer().postFrameCallback(VideoVsyncTimer.this);
                mCallbackPosted = true;
            }
        }
    };

    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mEnabled && mCallbackPosted) {
                getChoreographer().removeFrameCallback(VideoVsyncTimer.this);
                mCallbackPosted = false;
            }
        }
    };

    public VideoVsyncTimer(Context context) {
        SinkLog.i(TAG, "VideoVsyncTimer");
    }

    public void setVsyncListener(IVsyncTimerListener listener) {
        mListener = listener;
    }

    public void enable() {
        SinkLog.i(TAG, "enable");
        mEnabled = true;
        mMainHandler.post(mStartRunnable);
    }

    public void disable() {
        SinkLog.i(TAG, "disable");
        mEnabled = false;
        mMainHandler.post(mStopRunnable);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // A Choreographer frame callback fires once, so nothing is pending from here until it is
        // posted again.
        mCallbackPosted = false;
        // If disable came in before its stop runnable ran, the chain ends here, and that runnable
        // then finds nothing to remove.
        if (!mEnabled) {
            return;
        }
        IVsyncTimerListener listener = mListener;
        if (listener != null) {
            listener.onVsyncMsg(frameTimeNanos);
        }
        // re-arm for the next vsync
        if (mEnabled) {
            getChoreographer().postFrameCallback(this);
            mCallbackPosted = true;
        }
    }

    private Choreographer getChoreographer() {
        if (mChoreographer == null) {
            // Only ever called on the main thread, so Choreographer.getInstance returns the main
            // looper's instance.
            mChoreographer = Choreographer.getInstance();
        }
        return mChoreographer;
    }
}
