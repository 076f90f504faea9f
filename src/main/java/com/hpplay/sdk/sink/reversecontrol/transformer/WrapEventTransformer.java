/*
 * Turns touch events into gesture-level reverse-control events. Single tap, double tap and long
 * press send EventInfo codes 0, 1 and 2 at the touch point, pinches send scale events, and scrolls
 * send raw pointers. transform feeds each event to the scale detector, then the gesture detector,
 * then applies per-action rules. isMove, isLongPress and mTouchRepeat carry state across the
 * events of one gesture.
 */
package com.hpplay.sdk.sink.reversecontrol.transformer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.EventInfo;
import com.hpplay.sdk.sink.reversecontrol.PointerInfo;
import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;
import com.hpplay.sdk.sink.reversecontrol.ScaleInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;

public class WrapEventTransformer extends BaseEventTransformer {
    private final static String TAG = "WrapEventTransformer";
    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Set by onScroll and cleared on ACTION_UP; decides whether the final lift is sent as raw
     * pointers.
     */
    private boolean isMove = false;
    /**
     * Set by onLongPress and cleared on ACTION_UP; while set, every incoming event is also sent as
     * raw pointers.
     */
    private boolean isLongPress = false;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN.
     */
    private int mTouchRepeat = 0;

    public WrapEventTransformer(Context context, MirrorControllerView view, OutParameters info) {
        super(context, view, info);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                SinkLog.i(TAG, "onScroll");
                isMove = true;
                sendEvent(getEventInfo(e2));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                SinkLog.i(TAG, " onLongPress");
                isLongPress = true;
                float[] ratios = getCoordRatio(e.getX(), e.getY());
                sendEvent(RcEventInfo.createForEvent(new EventInfo(ratios[0], ratios[1], 2)));
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                SinkLog.i(TAG, " onSingleTapConfirmed");
                float[] ratios = getCoordRatio(e.getX(), e.getY());
                sendEvent(RcEventInfo.createForEvent(new EventInfo(ratios[0], ratios[1], 0)));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                SinkLog.i(TAG, "  onDoubleTap");
                float[] ratios = getCoordRatio(e.getX(), e.getY());
                sendEvent(RcEventInfo.createForEvent(new EventInfo(ratios[0], ratios[1], 1)));
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                SinkLog.i(TAG, " onScale " + detector.getScaleFactor());
                float[] ratios = getCoordRatio(detector.getFocusX(), detector.getFocusY());
                ScaleInfo info = new ScaleInfo(ratios[0], ratios[1], detector.getScaleFactor());
                sendEvent(RcEventInfo.createForScale(info));
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                SinkLog.i(TAG, " onScaleBegin " + detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                SinkLog.i(TAG, " onScaleEnd " + detector.getScaleFactor());

            }
        });
    }


    @Override
    public void transform(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Runs before the switch, so an ACTION_UP ending a long press is sent here and, if a
        // scroll also happened, again in the ACTION_UP case.
        if (isLongPress) {
            sendEvent(getEventInfo(event));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sendEvent(getEventInfo(event));
                mTouchRepeat = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Example: two fingers down, three moves, then one finger lifts: mTouchRepeat is
                // 3, under 5, so a tap is sent. After five or more moves the lift sends nothing.
                if (mTouchRepeat < 5) multiFingerSingleTap(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mTouchRepeat++;
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) sendEvent(getEventInfo(event));
                isMove = false;
                isLongPress = false;
                break;
        }
    }

    /**
     * Sends a code-0 EventInfo at the first pointer's position along with every pointer's data. A
     * single pointer is added twice so the list holds two entries, and a null pointer list sends
     * nothing.
     */
    private void multiFingerSingleTap(MotionEvent event) {
        SinkLog.i(TAG, " multi finger Single tap ");
        float[] ratios = getCoordRatio(event.getX(), event.getY());
        EventInfo eventInfo = new EventInfo(ratios[0], ratios[1], 0);
        ArrayList<PointerInfo> pointerInfos = getPointerInfos(event);
        if (pointerInfos != null) {
            if (pointerInfos.size() == 1) {
                pointerInfos.add(pointerInfos.get(0));
            }
            sendEvent(RcEventInfo.createForEventPointers(pointerInfos, eventInfo));
        }
    }
}
