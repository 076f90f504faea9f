package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;

/**
 * Base of the ad processors. ADDispatcher asks the processor for the controller that shows an ad.
 */
public abstract class BaseProcessor {

    /**
     * Returns the controller that fits the bean's show type, or null when this processor cannot
     * show it.
     */
    public abstract BaseADController createADController(EffectiveBean effectiveBean);
}
