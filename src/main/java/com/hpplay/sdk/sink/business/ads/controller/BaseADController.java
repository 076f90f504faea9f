/*
 * Base view for every ad controller: a RelativeLayout that holds the ad's EffectiveBean and the
 * IADDispatcherCallback that subclasses notify as an ad loads, starts, fails and ends. Callers set
 * the bean and callback, then call showAD, and call release when the ad is torn down. The base
 * showAD does nothing and the base release only logs, so any behaviour comes from subclass
 * overrides. The two protected factories build white, centred text views in a shared style for
 * subclasses to place on top of the ad.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.IADDispatcherCallback;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

public abstract class BaseADController extends RelativeLayout {
    private final String TAG = "AD_BaseADController";
    protected EffectiveBean mEffectiveBean;
    protected IADDispatcherCallback mADCallback;
    protected final String SPLIT = "|";

    public BaseADController(Context context) {
        super(context);
    }

    public void setEffectiveBean(EffectiveBean bean) {
        mEffectiveBean = bean;
    }

    public EffectiveBean getEffectiveBean() {
        return mEffectiveBean;
    }

    public void setADCallback(IADDispatcherCallback callback) {
        mADCallback = callback;
    }

    /**
     * Does nothing here, so a subclass that does not override it never fires onADLoad, onADStart
     * or onADEnd.
     */
    public void showAD() {

    }

    public abstract int getADType();

    /***
     * 是否可以跳过
     * @return
     */
    public abstract boolean canSkipAD();

    /**
     * Text size comes from Utils.getRelativeWidth(30), so it follows the same relative scale as
     * the layout. The background is a rounded drawable from DrawableUtils, unlike createADFlag,
     * which sets a flat colour of the same value.
     */
    protected TextView createBaseTipView(Context context) {
        TextView tipTxt = new TextView(context);
        tipTxt.setGravity(Gravity.CENTER);
        tipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        tipTxt.setTextColor(Color.WHITE);
        GradientDrawable tipTxtBgDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(8),
                Color.parseColor("#66000000"));
        Utils.setBackgroundDrawable(tipTxt, tipTxtBgDrawable);
        return tipTxt;
    }

    protected TextView createADFlag(Context context) {
        TextView flagTxt = new TextView(context);
        flagTxt.setGravity(Gravity.CENTER);
        flagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        flagTxt.setTextColor(Color.WHITE);
        flagTxt.setBackgroundColor(Color.parseColor("#66000000"));
        return flagTxt;
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }
}
