/*
 * Pops a view from scale from up to scale to on both axes, then shrinks it back so that it ends
 * around countdown milliseconds.
 */
package com.hpplay.sdk.sink.business.ads.anim;

import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

public class ScaleAnimation {

    public static AnimationBuilder getAnimation(float from, float to, int countdown) {
        // Every step lasts 450 ms with an overshoot; the shrink is delayed countdown - 450 ms, so
        // with countdown 3000 it runs from 2550 to 3000, on both axes together.
        return AnimationBuilder.newInstance()
                .scaleX(from, to)
                .setDuration(450)
                .setInterpolator(new OvershootInterpolator())
                .scaleY(from, to)
                .setDuration(450)
                .setInterpolator(new OvershootInterpolator())
                .scaleX(to, from)
                .setDuration(450)
                .setInterpolator(new OvershootInterpolator())
                .setDelay(countdown - 450)
                .scaleY(to, from)
                .setDuration(450)
                .setInterpolator(new OvershootInterpolator())
                .setDelay(countdown - 450);
    }
}
