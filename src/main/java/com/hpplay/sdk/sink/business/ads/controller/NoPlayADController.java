/*
 * Controller for an ad that is not played: showAD fires load, start and end back to back with an
 * elapsed time of 0, so the dispatcher can move on at once.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;

/***
 * 不播放广告的controller
 */
public class NoPlayADController extends BaseADController {
    public NoPlayADController(Context context) {
        super(context);
    }

    @Override
    public int getADType() {
        return mEffectiveBean.adType;
    }

    @Override
    public boolean canSkipAD() {
        return false;
    }

    @Override
    public void showAD() {
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
            mADCallback.onADStart(this);
            mADCallback.onADEnd(this, 0);
        }
    }
}
