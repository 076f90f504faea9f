/*
 * Slides a view vertically from startY to endY over 500 ms, easing out as it nears the end.
 */
package com.hpplay.sdk.sink.business.ads.anim;

import android.view.animation.DecelerateInterpolator;

import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

public class TransAnimation {

    public static AnimationBuilder getAnimation(float startY, float endY) {
        return AnimationBuilder.newInstance()
                .transY(startY, endY)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator());
    }
}
