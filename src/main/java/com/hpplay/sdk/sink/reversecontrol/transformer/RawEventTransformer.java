/*
 * Forwards each touch event as raw pointer data, skipping any event that RcEventInfo.equals finds
 * equal to the last one sent.
 */
package com.hpplay.sdk.sink.reversecontrol.transformer;

import android.content.Context;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;

public class RawEventTransformer extends BaseEventTransformer {
    private RcEventInfo preEventInfo = null;

    public RawEventTransformer(Context context, MirrorControllerView view, OutParameters info) {
        super(context, view, info);
    }

    @Override
    public void transform(MotionEvent event) {
        RcEventInfo eventInfo = getEventInfo(event);
        // preEventInfo starts null, so the first non-null event is sent; null results from
        // getEventInfo are dropped here.
        if (eventInfo != null && !eventInfo.equals(preEventInfo)) {
            preEventInfo = eventInfo;
            sendEvent(eventInfo);
        }
    }
}
