/*
 * Hands rotate and scale requests to the play controller that UILife currently holds, returning -1
 * when there is none.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/*
  旋转与缩放控制，转交给当前播放控制器
 */
public class OutsideRotateControl implements IRotateControl {
    private final String TAG = "OutsideRotateControl";

    @Override
    public int rotate(RotateBean bean) {
        int result = -1;
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "rotate ignore");
            result = -1;
        } else {
            result = playController.rotate(bean);
        }
        return result;
    }

    @Override
    public int scale(ScaleBean bean) {
        int result = -1;
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "scale ignore");
            result = -1;
        } else {
            result = playController.scale(bean);
        }
        return result;
    }
}
