/*
 * Acts as an AnimationFactory while passing every creation and animate call through to a
 * property-animation factory built in the constructor. Since every method only forwards, the
 * Animation objects it returns come from PropertyAnimationFactory and carry an Animator rather
 * than a tween.
 */
package com.hpplay.sdk.sink.util.anim;

import android.view.View;

import java.util.List;

public class AnimationStrategy extends AnimationFactory {
    private static final String TAG = "AnimationStrategy";
    /**
     * Single delegate for all calls; it is assigned once in the constructor and not replaced
     * afterwards.
     */
    private AnimationFactory mAnimationFactory;

    public AnimationStrategy() {
        // Delegates to property animations
        mAnimationFactory = new PropertyAnimationFactory();
    }

    @Override
    public void animate(View target, Animation animation) {
        mAnimationFactory.animate(target, animation);
    }

    @Override
    public void animate(View target, List<Animation> animationList) {
        mAnimationFactory.animate(target, animationList);
    }

    @Override
    public Animation getAlphaAnimation(float fromAlpha, float toAlpha) {
        return mAnimationFactory.getAlphaAnimation(fromAlpha, toAlpha);
    }

    @Override
    public Animation getScaleXAnimation(float fromScale, float toScale) {
        return mAnimationFactory.getScaleXAnimation(fromScale, toScale);
    }

    @Override
    public Animation getScaleYAnimation(float fromScale, float toScale) {
        return mAnimationFactory.getScaleYAnimation(fromScale, toScale);
    }

    @Override
    public Animation getTransXAnimation(float fromX, float toX) {
        return mAnimationFactory.getTransXAnimation(fromX, toX);
    }

    @Override
    public Animation getTransYAnimation(float fromY, float toY) {
        return mAnimationFactory.getTransYAnimation(fromY, toY);
    }

}
