/*
 * Builds an L-shaped move from startPoint to brokenPoint and on to endPoint, using index 0 of each
 * array for X and index 1 for Y.
 */
package com.hpplay.sdk.sink.business.ads.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

public class BrokenLineAnimation {
    public static AnimationBuilder getAnimation(float[] startPoint, float[] brokenPoint, float[] endPoint) {
        // The first leg eases out over 200 ms on both axes; the second leg accelerates over 200 ms
        // and is delayed by 200 ms, so it starts as the first leg ends, about 400 ms in all.
        return AnimationBuilder.newInstance()
                .transX(startPoint[0], brokenPoint[0])
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .transY(startPoint[1], brokenPoint[1])
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .transX(brokenPoint[0], endPoint[0])
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setDelay(200)
                .transY(brokenPoint[1], endPoint[1])
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setDelay(200);
    }
}
