/*
 * Sends both pinch gestures and raw pointer events for each touch event. transform first feeds the
 * event to a ScaleGestureDetector, whose onScale callback sends a scale event built from the focus
 * point as view ratios and the detector's scale factor. It then sends the raw pointers unless they
 * equal the previous raw event.
 */
package com.hpplay.sdk.sink.reversecontrol.transformer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;
import com.hpplay.sdk.sink.reversecontrol.ScaleInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ScaleAndRawEventTransformer extends BaseEventTransformer {
    private final static String TAG = "WrapEventTransformer";
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * Compared only against raw pointer events; scale events are never deduplicated, so each
     * onScale call sends one.
     */
    private RcEventInfo preEventInfo = null;

    public ScaleAndRawEventTransformer(Context context, MirrorControllerView view, OutParameters info) {
        super(context, view, info);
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
                // Returning true lets the detector go on to report onScale for this gesture.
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
        // The detector sees the event before the raw path, so a scale event from this touch is
        // sent ahead of its raw pointer event.
        mScaleGestureDetector.onTouchEvent(event);
        RcEventInfo eventInfo = getEventInfo(event);
        if (eventInfo != null && !eventInfo.equals(preEventInfo)) {
            preEventInfo = eventInfo;
            sendEvent(eventInfo);
        }
    }
}
