/*
 * Base for classes that turn touch events on a MirrorControllerView into reverse-control events
 * and send them through the ReverseController singleton together with the play's OutParameters.
 * Subclasses implement transform. The shared helpers map each pointer's view coordinates to ratios
 * through the view and wrap them in an RcEventInfo.
 */
package com.hpplay.sdk.sink.reversecontrol.transformer;

import android.content.Context;
import android.view.MotionEvent;

import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.PointerInfo;
import com.hpplay.sdk.sink.reversecontrol.RcEventInfo;
import com.hpplay.sdk.sink.reversecontrol.ReverseController;

import java.util.ArrayList;

public abstract class BaseEventTransformer {
    protected final Context mContext;
    private final MirrorControllerView mControllerView;
    private final OutParameters mPlayInfo;

    public BaseEventTransformer(Context context, MirrorControllerView view,OutParameters info) {
        mContext = context;
        mControllerView = view;
        mPlayInfo=info;
    }

    /** 将触摸事件转换为反向控制指令并发送 */
    public abstract void transform(MotionEvent event);

    /**
     * Builds one PointerInfo per pointer, each carrying the event's masked action and action index
     * plus that pointer's id. It returns null, dropping the whole event, if any pointer maps to a
     * zero x or y ratio, except on ACTION_UP, so a lift is still delivered.
     */
    ArrayList<PointerInfo> getPointerInfos(MotionEvent event) {
        ArrayList<PointerInfo> pointerInfos = new ArrayList<>();
        for (int i = 0; i < event.getPointerCount(); i++) {
            MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pointerCoords);
            float[] ratios = getCoordRatio(pointerCoords.x, pointerCoords.y);
            float xRatio = ratios[0];
            float yRatio = ratios[1];
            if (xRatio == 0f || yRatio == 0f) {// 坐标比例为0时丢弃该事件（抬起除外）
                if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                    return null;
                }
            }
            PointerInfo pointerInfo = new PointerInfo(xRatio, yRatio, event.getActionMasked(), event.getActionIndex(), event.getPointerId(i));
            pointerInfos.add(pointerInfo);
        }
        return pointerInfos;
    }

    RcEventInfo getEventInfo(MotionEvent event) {
        ArrayList<PointerInfo> pointerInfos = getPointerInfos(event);
        if (pointerInfos == null) return null;
        return RcEventInfo.createForPointers(pointerInfos);
    }

    /**
     * Returns the view's two-element array, which callers read as x ratio at index 0 and y ratio
     * at index 1.
     */
    float[] getCoordRatio(float eventX, float eventY) {
        return mControllerView.getCoordRatio(eventX, eventY);
    }

    protected void sendEvent(RcEventInfo info) {
        ReverseController.getInstance().startSend(info,mPlayInfo);
    }
}
