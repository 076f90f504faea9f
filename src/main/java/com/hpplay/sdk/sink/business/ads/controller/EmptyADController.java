/*
 * Controller that shows nothing: showAD stays the inherited no-op, skipping is never allowed, and
 * getADType returns the bean's adType, or ADConstants.TYPE_NONE when no bean has been set.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;

import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class EmptyADController extends BaseADController {
    private final String TAG = "EmptyADController";

    public EmptyADController(Context context) {
        super(context);
    }

    @Override
    public int getADType() {
        if (mEffectiveBean == null) {
            SinkLog.w(TAG, "getADType null EffectiveBean, never should be here");
            return ADConstants.TYPE_NONE;
        }
        return mEffectiveBean.adType;
    }

    @Override
    public boolean canSkipAD() {
        return false;
    }
}
