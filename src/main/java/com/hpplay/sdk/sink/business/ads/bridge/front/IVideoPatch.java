package com.hpplay.sdk.sink.business.ads.bridge.front;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;

import java.util.List;

/**
 * How the video patch (pre-roll) ads of one request are prepared and shown: one ad alone or
 * several combined.
 */
public interface IVideoPatch {

    /**
     * Prepares the ads and hands the one to show to the listener, null when there is none.
     */
    void processADBeans(List<ADBean.DataBean> ads, ProcessResultListener listener);

    void onADPatch(BaseADController controller, int duration);

    BaseADController createADController(EffectiveBean bean);

    interface ProcessResultListener {
        void onResult(ADBean.DataBean readyForShow);
    }
}
