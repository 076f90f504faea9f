/*
 * Routes keyed playback commands to the multi-session play controller held by
 * OutsideMultipleLoader. Each command fetches the controller from the loader again and looks up
 * the OutParameters for the key. If none is found it logs a warning and returns early. Pause,
 * start and seekStart pass the parameters to updatePlayInfo and the superclass before acting on
 * the controller, while stop calls the superclass first. Queries return -1 when the controller or
 * play info is missing. The instance is a lazily created singleton, and release or releaseInstance
 * clears it so the next getInstance builds a new one.
 */
package com.hpplay.sdk.sink.middleware.multiple;

import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.multiple.MultiplePlayController;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideMultipleActiveControl extends OutsideActiveControl {
    private static final String TAG = "OutsideMultipleActiveControl";
    private static OutsideMultipleActiveControl sInstance;
    /**
     * Every command overwrites this with the loader's current controller, so it holds whatever the
     * last call fetched, which may be null.
     */
    MultiplePlayController mPlayController;

    private OutsideMultipleActiveControl() {
    }

    /**
     * Synchronized on the class so concurrent first calls create only one instance.
     */
    public synchronized static OutsideMultipleActiveControl getInstance() {
        if (sInstance == null) {
            sInstance = new OutsideMultipleActiveControl();
        }
        return sInstance;
    }

    public synchronized static void release() {
        sInstance = null;
    }

    /**
     * Stays null until one of the loader's load methods has created the controller; until then
     * every command here does nothing and queries return -1.
     */
    private MultiplePlayController getPlayController() {
        return OutsideMultipleLoader.getInstance().getPlayController();
    }

    @Override
    public void pause(String key) throws IllegalStateException {
        // A null controller skips the whole command silently, without the warning log used for an
        // unknown key.
        mPlayController = getPlayController();
        if (mPlayController != null) {
            OutParameters outParameters = mPlayController.getPlayInfo(key);
            if (outParameters == null) {
                SinkLog.w(TAG, "pause ignore,find playInfo failed");
                return;
            }
            updatePlayInfo(outParameters);
            super.pause(key);
            mPlayController.pause(outParameters);
        }
    }

    @Override
    public void start(String key) throws IllegalStateException {
        mPlayController = getPlayController();
        if (mPlayController != null) {
            OutParameters outParameters = mPlayController.getPlayInfo(key);
            if (outParameters == null) {
                SinkLog.w(TAG, "pause ignore,find playInfo failed");
                return;
            }
            updatePlayInfo(outParameters);
            super.start(key);
            mPlayController.start(outParameters);
        }
    }

    @Override
    public void seekStart(String key, int msec) {
        mPlayController = getPlayController();
        if (mPlayController != null) {
            OutParameters outParameters = mPlayController.getPlayInfo(key);
            if (outParameters == null) {
                SinkLog.w(TAG, "pause ignore,find playInfo failed");
                return;
            }
            // milliseconds to seconds
            outParameters.position = msec / 1000;
            updatePlayInfo(outParameters);
            // The superclass gets the value in seconds as well, not the original milliseconds; for
            // example 90500 ms becomes 90 through integer division, so the 500 ms are dropped.
            super.seekStart(key, msec / 1000);
            mPlayController.seekTo(outParameters);
        }
    }

    @Override
    public void stop(String key, boolean force) throws IllegalStateException {
        // Runs before the controller lookup, so the superclass is told to stop even when no
        // controller or play info exists.
        super.stop(key, force);
        mPlayController = getPlayController();
        if (mPlayController != null) {
            OutParameters outParameters = mPlayController.getPlayInfo(key);
            if (outParameters == null) {
                SinkLog.w(TAG, "stop ignore,find playInfo failed");
                return;
            }
            mPlayController.stop(outParameters, force);
            // The dispatcher entry for the key is removed only after the controller stop, and only
            // when play info was found.
            MultipleDispatcher.getInstance().remove(key);
        }
    }

    @Override
    public int getCurrentPosition(String key) {
        SinkLog.i(TAG, "getCurrentPosition key:" + key);
        // -1 is returned when there is no controller or the key has no play info.
        int currentPosition = -1;
        mPlayController = getPlayController();
        if (mPlayController != null) {
            OutParameters params = mPlayController.getPlayInfo(key);
            if (params == null) {
                SinkLog.w(TAG, "getCurrentPosition ignore,find playInfo failed");
                return currentPosition;
            }
            currentPosition = mPlayController.getCurrentPosition(params);
        }
        return currentPosition;
    }

    @Override
    public int getDuration(String key) {
        SinkLog.i(TAG, "getDuration key:" + key);
        int duration = -1;
        mPlayController = getPlayController();
        if (mPlayController != null) {
            OutParameters params = mPlayController.getPlayInfo(key);
            if (params == null) {
                SinkLog.w(TAG, "getDuration ignore,find playInfo failed");
                return duration;
            }
            duration = mPlayController.getDuration(params);
        }
        return duration;
    }

    @Override
    public float getPlayerVolume(String key) {
        SinkLog.i(TAG, "getPlayerVolume key:" + key);
        // -1.0f is the result when there is no controller or the key has no play info.
        float volume = -1.0f;
        mPlayController = getPlayController();
        if (mPlayController != null) {
            OutParameters parameters = mPlayController.getPlayInfo(key);
            if (parameters == null) {
                SinkLog.w(TAG, "getPlayerVolume ignore,find playInfo failed");
                return volume;
            }
            volume = mPlayController.getVolume(parameters);
        }
        return volume;
    }

    @Override
    public void setPlayerVolume(String key, float vol) {
        SinkLog.i(TAG, "setPlayerVolume key:" + key + "\n volume:" + vol);
        mPlayController = getPlayController();
        if (mPlayController != null) {
            OutParameters parameters = mPlayController.getPlayInfo(key);
            if (parameters == null) {
                SinkLog.w(TAG, "setPlayerVolume ignore,find playInfo failed");
                return;
            }
            // Only video sessions cast as mirror also store the volume in the parameters,
            // truncated to int (0.8f becomes 0), and get setMirrorVolume; every found session then
            // gets setVolume.
            if (parameters.castType == OutParameters.CAST_TYPE_MIRROR && parameters.mimeType == OutParameters.MIMETYPE_VIDEO) {
                parameters.volume = (int) vol;
                mPlayController.setMirrorVolume(key, vol);
            }
            mPlayController.setVolume(parameters, vol);
        }
    }
	/**
	 * Clears the singleton the same way release does.
	 */
	public static void releaseInstance() {
        sInstance = null;
    }
}
