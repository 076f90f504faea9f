/*
 * Slides a view in along X, holds it, then slides it on and fades it out, all timed against
 * countdown in milliseconds.
 */
package com.hpplay.sdk.sink.business.ads.anim;

import android.view.animation.DecelerateInterpolator;

import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

public class MarqueeAnimation {

    public static AnimationBuilder getAnimation(float fromX, float startX, float endX, int countdown) {
        // The second slide is delayed countdown - 700 ms and lasts 700 ms, so its end meets the
        // fade's countdown delay: with countdown 5000 these are 4300 and 5000; a countdown under
        // 700 gives a negative delay.
        return AnimationBuilder.newInstance()
                .transX(fromX, startX)
                .setDuration(1500)
                .setInterpolator(new DecelerateInterpolator())
                .transX(startX, endX)
                .setDuration(700)
                .setInterpolator(new DecelerateInterpolator())
                .setDelay(countdown - 700)
                .alpha(1f, 0f)
                .setDuration(1200)
                .setDelay(countdown);
    }
}
