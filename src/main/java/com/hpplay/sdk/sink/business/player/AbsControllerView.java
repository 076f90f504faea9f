/*
 * Abstract base for the on-screen playback controller: subclasses receive player lifecycle calls
 * (prepare, prepared, start, pause, stop), seek and buffering updates and key events, and draw the
 * matching UI. The STATUS_* and DIRECTION_* constants give shared codes for controller state and
 * seek direction, and formatState turns a state code into text through FormatUtils. The base
 * itself adds only a hit test that checks whether a touch lands inside a given view.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.FormatUtils;

public abstract class AbsControllerView extends FrameLayout {
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_PREPARED = 3;
    public static final int STATUS_START = 4;
    public static final int STATUS_LOADING = 5;
    public static final int STATUS_PAUSE = 6;
    public static final int STATUS_SEEK = 7;
    public static final int STATUS_SEEK_END = 8;
    public static final int STATUS_STOP = 9;
    public static final int DIRECTION_FF = 1;
    public static final int DIRECTION_REW = 2;
    public static final int MEDIA_CONTROLLER_DEFAULT = 1;
    public static final int MEDIA_CONTROLLER_MI = 2;
    public static final int MEDIA_CONTROLLER_SKYWORTH_DONGLE = 3;
    public static final int MEDIA_CONTROLLER_HISENSE = 5;
    /**
     * Static and non-final, so one value applies to every controller in the process; it starts at
     * MEDIA_CONTROLLER_DEFAULT and any code can change it for all controllers at once.
     */
    public static int FEATURE_MEDIA_CONTROLLER = MEDIA_CONTROLLER_DEFAULT;

    public AbsControllerView(Context context, OutParameters playInfo) {
        super(context);
    }

    public abstract void startSeek(int targetPosition);

    public abstract void setProgressPosition(int position);

    public abstract int getProgressPosition();

    public abstract void stopSeek(int targetPosition);

    public abstract void stop();

    public abstract void pause();

    public abstract void start();

    public abstract void prepared();

    public abstract void prepare(IMediaPlayer mediaPlayer);

    public abstract void videoSizeChange(int width, int height);

    public abstract void updateShowProgress(int flag);

    public abstract void updateUiByLanguage();

    public abstract void startBuffering();

    public abstract void stopBuffering();

    public abstract boolean handleKeyEvent(KeyEvent event);

    public String formatState(int state) {
        return FormatUtils.formatControllerState(state);
    }

    /**
     * Raw screen coordinates are used so they compare directly with getLocationOnScreen in
     * isTouchPointInView; a null view always gives false.
     */
    public boolean isClickPlayerStatusView(MotionEvent event, View view) {
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        return isTouchPointInView(view, eventX, eventY);
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        boolean flag = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            // Bounds are inclusive on every side and use the measured size: a view at screen (100,
            // 200) measuring 50 by 40 accepts x from 100 to 150 and y from 200 to 240.
            if (y >= top && y <= bottom && x >= left && x <= right) {
                flag = true;
            }
        }
        return flag;
    }

}
