/*
 * Turns the shared loading view from UILife to an absolute angle with a linear
 * ViewPropertyAnimator, shrinking it to 0.8 at quarter-turn positions and keeping full size at 0
 * and 180; it does nothing when no loading view exists.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.business.UILife;

public class TCLLoadingAnimation {
    private final static String TAG = "LoadingAnimation";

    public void rotate(long duration, float angle) {
        View target = UILife.getInstance().getLoadingView();
        if (target != null) {
            // Normalises any angle to 0–359 before dividing: -90 gives (-90+360)%360/90 = 3, 180
            // gives 2 and 45 gives 0.
            int localRotation = ((int) angle % 360 + 360) % 360 / 90;
            float rotateScale = getBaseAnimationData(target, localRotation);
            objAnimate(target, duration, angle, rotateScale);
        }
    }

    private float getBaseAnimationData(View target, int localRotation) {
        float scale = 1;
        switch (localRotation) {
            case 0:
            case 2:
                scale = 1f;
                break;
            case 1:
            case 3:
                scale = (float) 0.8;
                break;
        }
        return scale;
    }

    private void objAnimate(View target, long duration, final float angle,
                            final float scale) {
        if (target != null) {
            target.clearAnimation();
            target.animate()
                    .rotation(angle)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(duration)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }
    }
}
