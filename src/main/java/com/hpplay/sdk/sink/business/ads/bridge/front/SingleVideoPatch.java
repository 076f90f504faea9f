/*
 * Serves a front patch made of one ad: processADBeans reports only the first ad of the list,
 * onADPatch just logs, and createADController picks a controller from the effect bean.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.NoPlayADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

public class SingleVideoPatch implements IVideoPatch {
    private final String TAG = "AD_SingleVideoPatch";
    private Context mContext;

    public SingleVideoPatch(Context context) {
        mContext = context;
    }

    /**
     * A null or empty list reports null, ads after the first are ignored, and nothing happens
     * without a listener.
     */
    @Override
    public void processADBeans(List<ADBean.DataBean> ads, ProcessResultListener listener) {
        if (listener != null) {
            if (ads != null && ads.size() > 0) {
                listener.onResult(ads.get(0));
            } else {
                listener.onResult(null);
            }
        }
    }

    /**
     * With no list there is no next ad to move to, so only a log entry is written.
     */
    @Override
    public void onADPatch(BaseADController controller, int duration) {
        SinkLog.i(TAG, "processADPatchData");
    }

    /**
     * A no-play bean gets NoPlayADController whatever its show type; otherwise picture, video and
     * QR interact types get their controllers, and any other type returns null.
     */
    @Override
    public BaseADController createADController(EffectiveBean bean) {
        BaseADController controller = null;
        if (bean.playType == EffectiveBean.PLAY_TYPE_NO_PLAY) {
            controller = new NoPlayADController(mContext);
        } else {
            switch (bean.showType) {
                case ADConstants.AD_TYPE_PIC:
                    controller = new PicADController(mContext);
                    break;
                case ADConstants.AD_TYPE_VIDEO:
                    controller = new VideoADController(mContext);
                    break;
                case ADConstants.AD_TYPE_INTERACT:
                    if (bean.linkShowType == ADConstants.AD_LINK_TYPE_QR)
                        controller = new QRADController(mContext);
                    break;
            }
        }
        return controller;
    }
}
