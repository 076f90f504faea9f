/*
 * Logs an image URL and passes the success or failure of showing it to UILife.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/*
  图片显示结果上报
 */
public class OutsideSurfaceControl implements ISurfaceViewActiveControl {
    private final String TAG = "OutsideSurfaceControl";

    @Override
    public void showImageSuccess(String url) {
        SinkLog.i(TAG, "showImageSuccess " + url);
        UILife.getInstance().showSurfaceImageSuccess(url);
    }

    @Override
    public void showImageFailed(String url) {
        SinkLog.i(TAG, "showImageFailed " + url);
        UILife.getInstance().showSurfaceImageFailed(url);
    }
}
