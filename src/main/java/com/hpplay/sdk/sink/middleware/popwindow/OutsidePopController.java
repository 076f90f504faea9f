/*
 * Singleton pop-window controller that logs each call and forwards work to the PopBusinessEntity
 * singleton. loadMirror passes its arguments straight through. updateSize first stores the new
 * dimensions through Utils.updateScreenWidth and only then asks the business entity to refresh the
 * display, so the refresh runs after the new size is stored. stopMirror only logs.
 */
package com.hpplay.sdk.sink.middleware.popwindow;

import android.content.Context;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.popwindow.IPopWindowControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class OutsidePopController implements IPopWindowControl {
    private final String Tag = "OutsideMultipleLoader";
    private static OutsidePopController sInstance;

    private OutsidePopController() {
    }

    /**
     * Lazily creates the one instance. As a static synchronized method it locks on the class
     * object, the same monitor that release takes.
     */
    public synchronized static OutsidePopController getInstance() {
        if (sInstance == null) {
            sInstance = new OutsidePopController();
        }
        return sInstance;
    }

    public static void release() {
        synchronized (OutsidePopController.class) {
            sInstance = null;
        }
    }

    /**
     * Unlike release, this clears the instance without taking the class lock.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    @Override
    public void loadMirror(final String pluginType, final Context context, final FrameLayout container) {
        SinkLog.i(Tag, "loadMirror " + pluginType);
        PopBusinessEntity.getInstance().loadMirror(pluginType, context, container);
    }

    @Override
    public void stopMirror(String pluginType, Context context, FrameLayout container) {
        SinkLog.i(Tag, "stopMirror " + pluginType);
    }

    @Override
    public void updateSize(final int width, final int height) {
        SinkLog.i(Tag, "updateSize width:" + width + ", height:" + height);
        Utils.updateScreenWidth(width, height);
        PopBusinessEntity.getInstance().updateDisplay();

    }
}
